package com.garlevel.eworkstyle.mapdb;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.poolmanager.PoolManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 *
 * <p>
 * This class extends class
 * <code>com.garlevel.poolmanager.PoolManager</code>
 * to create new connections and allocate them to the users or requesting
 * threads as and when required by the database operations.
 * </p>
 */
public class EWConnectionManager extends PoolManager {

    private String strDriverUrl = "";

    /**
     * Only the values 1 and 2 turn on call logging in getNConnection.
     */
    int debug;
    /**
     * These credentials are sent with every connection made in createConn.
     */
    Properties props = new Properties();
    /**
     * Creates a new instance of
     * <code>EWConnectionManager</code> to initialize the parameters required
     * for the creation of database connections and to retrieve the available
     * connection from the pool of connections.
     *
     * @param strDriverUrl  The connection string to make a jdbc
     *                      connection to the database.
     * @param noOfConn      The number of connections contained in the pool.
     *                      This is the total number of connections that can be
     *                      shared among the users or requesting threads.
     * @param timeOut       The time for which the requesting process should
     *                      wait for a free connection.
     */
    public EWConnectionManager(String strDriverName, String strDriverUrl,
                             int noOfConn, int timeOut, String userName,
                             String password,String databaseName, int debug,String strDataBaseType) {
        // The pool is sized before the driver is loaded, because the super call must come first.
        super(noOfConn, timeOut);
        // The URL, debug level and credentials are assigned before Class.forName, so a driver
        // class that cannot load is only logged and DriverManager may still find the driver.
        try {
            this.strDriverUrl = strDriverUrl;
            this.debug = debug;
            props.put("user",userName);
            props.put("password",password);
            // Matches "POSTGRES" in any letter case. A null database type adds no charSet.
            if( strDataBaseType != null && strDataBaseType.equalsIgnoreCase("POSTGRES") )
                props.put("charSet","ISO8859_1");
            Class.forName(strDriverName);
        }
        catch (ClassNotFoundException e) {
            EWNGLogger.debug("", e,"");
        } catch(NoClassDefFoundError e){
            EWNGLogger.debug("", e,"");
        } catch(Exception e){
            EWNGLogger.debug("", e,"");
        }
            
        
    }

    /**
     * Returns the string identifying the pool of connections.
     *
     * @return Name of the connection pool as "MapDbPool".
     */
    public String toString() {
        // Fixed name that identifies this pool.
        return("MapDbPool");
    }

    /**
     * Frees the connection by returning it to the pool and making
     * it available for other users of the pool.
     * @param ewc
     *            Connection to be returned to the pool.
     */
    public void freeNConnection(com.garlevel.poolmanager.NConnection ewc) {
        super.freeNConnection(ewc);
    }

    /**
     * Creates a new connection to the database.
     * This newly made connection will be usable for all the operations.
     *
     * @return  Newly made connection to the database.
     */
    public com.garlevel.poolmanager.NConnection createConn() {
      // Returns null on any failure. Errors are only logged, never thrown.
      try {
          Connection con  = DriverManager.getConnection(strDriverUrl,props);
          // The JDBC connection is wrapped in EWNewConnection so callers can cast the pooled
          // NConnection back and reach its conn field.
          return(new EWNewConnection(con));
      } catch(NoClassDefFoundError e){
          EWNGLogger.debug("", e,"");
      } catch(Exception e){
          EWNGLogger.debug("", e,"");
      }
      
      return null;
    }

    /**
     * Returns a connection from the pool, logging the caller to
     * "calls.txt" when debugging is enabled.
     *
     * @return  Connection object from the pool.
     */
    public com.garlevel.poolmanager.NConnection getNConnection(String authString) {
        // authString is a caller label, such as "EWFax : getFaxInfo()". With debugging on, it is
        // appended to calls.txt with a CRLF.
        if(debug == 1 || debug == 2) {
            EWUtility.generateLog("calls.txt", authString + "\r\n");
        }
        return super.getNConnection(authString);
    }
}
