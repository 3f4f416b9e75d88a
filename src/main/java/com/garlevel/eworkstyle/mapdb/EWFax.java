/*
 * Holds one row of the fax transaction table as a plain record with public mutable fields, and
 * loads such rows. getFaxInfo builds a query for one cabinet and main group and borrows a pooled
 * connection from EWMapCabinet.ConnManager. It reads each result row by column position into a new
 * EWFax and collects the rows in a Vector. It closes the statement, always returns the connection
 * to the pool in a finally block and wraps SQL errors in EWException.
 */
package com.garlevel.eworkstyle.mapdb;

import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 *
 * <p>
 * This class of virtual
 * <code>Fax</code>
 * item have methods to retrieve the fax related information.
 * </p>
 *
 */
public class EWFax {

    public int CustomerFaxId;
    public int CabinetId;
    public int UserIndex;
    public int MainGroupID;
    public int DocumentIndex;
    public String FromUser = "";
    public String ToName = "";
    public int NoOfPages;
    public String Stage = "";
    public int Duration;
    public String FaxDate;
    public String Comments;
    public String FromNumber;
    public String ToNumber;
    public String ErrorLog;

    /**
     * The package-private no-argument constructor leaves the int fields at 0, FromUser, ToName and
     * Stage at "", and the other strings null.
     */
    EWFax() {
    }

    /**
     * The parameter order differs from the column order. CabinetId is the second parameter here
     * but the fourteenth column in getFaxInfo.
     */
    public EWFax (int CustomerFaxId,    int CabinetId,      int UserIndex,      int MainGroupID,
                int DocumentIndex,      String FromUser,    String ToName,       int NoOfPages,
                String Stage,           int Duration,       String FaxDate,      String Comments,
                String FromNumber,      String ToNumber,    String ErrorLog     ){

                this.CustomerFaxId   =CustomerFaxId;
                this.UserIndex       =UserIndex;
                this.MainGroupID     =MainGroupID;
                this.DocumentIndex   =DocumentIndex;
                this.FromUser        =FromUser;
                this.ToName          =ToName;
                this.NoOfPages       =NoOfPages;
                this.Stage           =Stage;
                this.Duration        =Duration;
                this.FaxDate         =FaxDate;
                this.Comments        =Comments;
                this.FromNumber      =FromNumber;
                this.ToNumber        =ToNumber;
                this.CabinetId       =CabinetId;
                this.ErrorLog        =ErrorLog;

     }

    /**
     * To retrieve the fax information for the given maingroup id in the cabinet.
     *
     * @param MainGroupId   The maingroup id of the fax for which detail has to be retrieved.
     * @param CabinetId     Cabinet id in which the fax item exists.
     * @return Returns faxinfo.
     **/

     public static Vector<EWFax> getFaxInfo(int MainGroupId, int CabinetId) throws EWException {

         EWNewConnection userConn = null;
         Vector<EWFax> faxInfo = new Vector<EWFax>();
         int tempCustomerFaxId ;
         int tempUserIndex ;
         int tempMainGroupID ;
         int tempDocumentIndex ;
         String tempFromUser = "" ;
         String tempToName = "" ;
         int tempNoOfPages ;
         String tempStage = "";
         int tempDuration ;
         String tempFaxDate ;
         String tempComments ;
         String tempFromNumber ;
         String tempToNumber ;
         int tempCabinetId ;
         String tempErrorLog ;

         String queryStr = null;
         Statement stmt = null;

        try {
              // Both ids are ints joined straight into the SQL, so the query returns only rows
              // that match both the cabinet and the main group.
              queryStr = "select * from NDFaxTranTable where NDFaxTranTable.CabinetId "
                                         + " = " +  CabinetId
                                         + " AND NDFaxTranTable.MainGroupId "
                                         + " = " +  MainGroupId;
           // The string argument labels the caller for the pool, and the result is cast to
           // EWNewConnection so that its conn field can be used.
           userConn = (EWNewConnection)EWMapCabinet.ConnManager.getNConnection("EWFax : getFaxInfo()");
           stmt = userConn.conn.createStatement();
           ResultSet rs  = stmt.executeQuery(queryStr);

           // CustomerFaxId, UserIndex, MainGroupID, DocumentIndex, FromUser
           // ToName, NoOfPages, Stage, Duration, FaxDate, Comments, FromNumber,
           // ToNumber, CabinetId, ErrorLog

          while(rs.next() ){

                // The columns are read by position from "select *", so this mapping holds only
                // while the table's column order matches the list in the comment above.
                tempCustomerFaxId = rs.getInt(1);
                tempUserIndex = rs.getInt(2);
                tempMainGroupID = rs.getInt(3);
                tempDocumentIndex = rs.getInt(4);
                tempFromUser = rs.getString(5);
                tempToName = rs.getString(6);
                tempNoOfPages = rs.getInt(7);
                tempStage = rs.getString(8);
                tempDuration = rs.getInt(9);
                tempFaxDate = rs.getString(10);
                tempComments = rs.getString(11);
                tempFromNumber = rs.getString(12);
                tempToNumber = rs.getString(13);
                tempCabinetId = rs.getInt(14);
                tempErrorLog = rs.getString(15);

                 // tempCabinetId is passed second to match the constructor, even though it was
                 // read from column 14.
                 faxInfo.addElement(new EWFax(tempCustomerFaxId, tempCabinetId, tempUserIndex, tempMainGroupID,
                                                     tempDocumentIndex, tempFromUser, tempToName, tempNoOfPages,
                                                     tempStage, tempDuration, tempFaxDate, tempComments, tempFromNumber,
                                                     tempToNumber, tempErrorLog));
           }

        } catch (SQLException sqle) {
            // Only the message is carried into EWException, and the full stack trace goes to the
            // debug log alone.
            EWNGLogger.debug("", sqle,"");
            throw new EWException(sqle.getMessage());
        } finally {
           try {
               // The inner finally returns the connection to the pool even when stmt.close()
               // throws.
               try {
                   if (stmt != null)
                       stmt.close();
               } finally {
                   EWMapCabinet.ConnManager.freeNConnection(userConn);
               }
               userConn=null;
           } catch (SQLException sqle) {
               EWNGLogger.debug("", sqle,"");
               throw new EWException(sqle.getMessage());
            }
        }

         // When no row matches, the result is an empty Vector, not null.
         return faxInfo;
     }
}
