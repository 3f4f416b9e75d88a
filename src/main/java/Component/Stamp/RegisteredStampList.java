/*
 * Lists the image stamps available to the user as JSON. generateOutputParameterlist reads an
 * optional "isAdmin" flag from the "JSONRequest" attribute, requests the stamp list through the
 * session bean and maps failures to exceptions. It then walks the "Stamps"/"Stamp" entries, builds
 * an image URL for each and keeps only type "I" entries. The kept entries are emitted in list
 * order as objects with stampId, stampTitle and stampURL. initializeObject must run first.
 */
package Component.Stamp;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RegisteredStampList extends ComponentBase{
           
       public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session)throws Exception{
                this.sessionBean=sessionBean;
                this.request=request;
                this.session= session;
        }
     
   public void generateInputXml() throws Exception{}
   public String generateOutputParameterlist() throws Exception{

        
        JSONArray stampArray    =new JSONArray();
       
        HashMap stampMap = new HashMap();
        boolean isAdmin = false;
       ResourceBundle webGenRSB = EWUtility.getResourceBundle(session,"odwebgen");
        try {
			
            String servletName = request.getRequestURI();
	    String accessType = "";
            JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());

            // isAdmin is optional and read as a string. Without it accessType is "B"; with "true"
            // it is "G".
            if(inputJson.has("isAdmin")){
                isAdmin     = Boolean.parseBoolean(inputJson.getString("isAdmin"));
            }
	    if (isAdmin){
            accessType = "G";
	    }else{
		accessType = "B";
	    }
	
	    String url = "";
                      
					DMSInputXml dmsinputxml = new DMSInputXml();

					String inputXml = dmsinputxml.getStampListIni(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
                                       accessType);
		
		String outputxml = "";
                DMSXmlResponse xmlResponse = null;
                try {
                    outputxml= sessionBean.execute(inputXml);
                    xmlResponse = new DMSXmlResponse(outputxml);
                	} catch (EWException excp) {
                    String errStr = excp.getMessage();
                    // Uses the same substring classification as the other stamp operations:
                    // full-text search, search phrasing and SQL syntax errors get user messages,
                    // and "Invalid parameters." is rethrown. Everything else falls back to the
                    // Error_reading_Stamp_ini message.
                    if ((errStr.indexOf(("not available.")) != -1) || (errStr.indexOf(("Cannot use a CONTAINS or FREETEXT")) != -1)) {
                        throw new EWException(webGenRSB.getString("FTS_SERVICE_ERR"));
                    } else if ((errStr.indexOf(("query contained only ignored words")) != -1) || (errStr.indexOf(("Syntax error in search condition")) != -1)) {
                        throw new EWException("The specified search criteria is not supported at present. Please click Help to see the supported search criteria.");
                    } else if ((errStr.indexOf(("[ODBC SQL Server Driver][SQL Server]Syntax error")) != -1)) {
                        throw new EWException("Invalid Search Condition");
                    } else if ((errStr.indexOf(("Invalid parameters.")) != -1)) {
                        throw excp;
                    } else {
                        throw new Exception(EWUtility.getResourceBundle(session,"odadmingen").getString("Error_reading_Stamp_ini"));
                    }
                   
                }
                
       
			String StampList = xmlResponse.getVal("StampIni");
			
			DMSXmlList stampList;
			stampList = xmlResponse.createList("Stamps", "Stamp");
			Vector v = new Vector();
			boolean isAscending = true;
			stampList.reInitialize(isAscending);
			// Each entry fills a fresh vector with the index, name and URL in that order. The
			// later loop reads them back by positions 0, 1 and 2.
			while (stampList.hasMoreElements(isAscending)){
				v.add(stampList.getVal("StampIndex"));
                                v.add(stampList.getVal("StampName"));
				String stampType = stampList.getVal("StampType");
                                
				// AdditionalInfo is used as the URL prefix, and the stamp name is URL-encoded with
				// UTF-8, so "My Stamp" becomes "My+Stamp".
				url = stampList.getVal("AdditionalInfo") +
								"servlet/GetStampImage?stampFileName=" +
								URLEncoder.encode(stampList.getVal("StampName"), "UTF-8") + "&stampIndex=";
				String parameterInfo = stampList.getVal("StampIndex");
				// the stamp index is passed Base64-encoded
				String encodedString = Base64.getEncoder().encodeToString(parameterInfo.getBytes());
				url = url + encodedString;
				v.add(url);
				if (stampType.equalsIgnoreCase("I")){
					// Keys are the map's current size as a string, so kept stamps get "0", "1",
					// "2" in list order, and the loop below can read them back by counter. Entries
					// of other types are discarded when v is replaced.
					stampMap.put( "" + stampMap.size(), v);
				}
				v = new Vector();
				stampList.skip(isAscending);
			}	
                        
                              String stampId = "";
                              String stampTitle = "";
                              String stampURL = "";
				for(int i=0; i<stampMap.size(); i++){
					Vector stampDataVector = (Vector) stampMap.get(i + "");
										
					if(stampDataVector!= null){
                        JSONObject jsonObject = new JSONObject();
						stampId = stampDataVector.elementAt(0) + "";
						stampTitle = stampDataVector.elementAt(1) + "";
						stampURL = stampDataVector.elementAt(2) + "";
						// The cabinet name is appended without encoding.
						stampURL += "&cabinetName="+sessionBean.getCabinetName();
                        jsonObject.put("stampId", stampId);
						jsonObject.put("stampTitle", stampTitle);
						jsonObject.put("stampURL", (stampURL));
                        stampArray.put(jsonObject);
					}
				}
        } catch (Exception ex) {
            // Both handlers rethrow unchanged, so any failure propagates to the caller.
            throw ex;
        } catch (Throwable e) { 
            throw e;
        }
              
        
        return stampArray.toString();
    }
}
