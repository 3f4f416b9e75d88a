/*
 * Registers uploaded image files as stamps. generateOutputParameterlist parses the multipart
 * request, and for each file part it reads the bytes, encodes them as stamp data and sends a
 * registerStamp request directly through NGOEjbApi. The form field name becomes the stamp title,
 * and a base URL is derived from the request. A reply carrying an Error value is classified into
 * exceptions, which the two catch blocks turn into error JSON; the file-size status is instead
 * returned as JSON directly. initializeObject must run first to set the request, session and
 * session bean.
 */
package Component.Stamp;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.DISSecurity.EncodeImage;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.omni.jts.client.NGOEjbApi;

import java.io.InputStream;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class RegisterStamp extends ComponentBase{
           
       public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session)throws Exception{
                this.sessionBean=sessionBean;
                this.request=request;
                this.session= session;
        }
     
   public void generateInputXml() throws Exception{}
   public String generateOutputParameterlist() throws Exception{
        
        String stampTitle= "";
        String stampData1= "";
        boolean isAdmin = false;
        String fieldName = "";
        DMSXmlResponse xmlResponse=null;
        ResourceBundle webGenRSB = EWUtility.getResourceBundle(session,"odwebgen");
        
        JSONObject jsonObj;
       
       try{
            		
            	String cabinetName = sessionBean.getCabinetName();
			String accessType = "";
			// Admin uploads get access type "G" and others get "P". A missing parameter parses as
			// false and so gives "P".
			isAdmin = Boolean.parseBoolean(request.getParameter("isAdmin"));

			if (isAdmin){
				accessType = "G";
			}else{
				accessType = "P";
			}	
            
            		String url = "";
			url = request.getRequestURL().toString();
			String uri = request.getRequestURI();
			url = url.replaceAll(uri, "");
			url = url + "/"	+ EWSessionBean.getIniValue(sessionBean.getCabinetName(),"ContextName", "omnidocs") + "/";
                        
              List<FileItem> items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);
              	    for (FileItem item : items) {
					InputStream fileContent = item.getInputStream();
					// The buffer is sized from the part's reported size. The loop keeps reading
					// until the buffer is full or the stream ends, because a single read may
					// return fewer bytes.
					byte[] bFile = new byte[(int) item.getSize()];

					byte[] bFile1 = new byte[fileContent.available()];;
					try {
						int off = 0;
						int n;
						while (off < bFile.length && (n = fileContent.read(bFile, off, bFile.length - off)) != -1) {
							off += n;
						}
					} finally {
						fileContent.close();
					}
					bFile1 = bFile;
					// The part's field name, not its file name, becomes the stamp title.
					stampTitle = item.getFieldName();
                                        

                            // encode the stamp image
                                StringBuffer strStampTemp = new StringBuffer();
                                strStampTemp = EncodeImage.encodeImageData(bFile1);
                                stampData1 = strStampTemp.toString();
					DMSInputXml dmsinputxml = new DMSInputXml();

					// Every stamp is registered as type "I" with owner type "U".
					String stampType = "I";
					String ownerType = "U";
					String comment = "New Stamp has been registered";
					
					if (null != url) {
						String urlProtocol = EWSuperSessionBean.getIniValue(cabinetName, "urlProtocol", "http");
						if (urlProtocol.equals("https")) {
							if (!url.contains("https")) {
								url = url.replaceAll("http", "https");
							}
						} else {
							if (url.contains("https")) {
								url = url.replaceAll("https", "http");
							}
						}
					}
                                        
					String inputXml = dmsinputxml.registerStamp(sessionBean.getCabinetName(), sessionBean.getUserDbId(),stampTitle, stampType, ownerType,accessType, comment, stampData1, url);
					String outputxml = "";
                    NGOEjbApi ngoEjbApi = new NGOEjbApi();
                    outputxml = ngoEjbApi.ngoExecuteCall(inputXml);
                    
                   
                    xmlResponse = new DMSXmlResponse(outputxml);
                    
                    // An empty or absent Error value means this file registered, and the loop
                    // moves on to the next part.
                    String errStr = xmlResponse.getVal("Error");
                    if (errStr != null && !errStr.equals("")) {
                        if (errStr.indexOf(("not available.")) != -1 || errStr.indexOf(("Cannot use a CONTAINS or FREETEXT")) != -1) {
                            throw new EWException(webGenRSB.getString("FTS_SERVICE_ERR"));
                        }
                        if (errStr.indexOf(("query contained only ignored words")) != -1 || errStr.indexOf(("Syntax error in search condition")) != -1) {

                            throw new EWException("The specified search criteria is not supported at present. Please click Help to see the supported search criteria.");
                        }
                        if ((errStr.indexOf(("[ODBC SQL Server Driver][SQL Server]Syntax error")) != -1)) {
                            throw new EWException("Invalid Search Condition");
                        }
                         // Status -50291 is answered with a file-size error JSON instead of an
                         // exception, which ends the request. Files registered earlier in the loop
                         // stay registered.
                         if (("-50291".equals(xmlResponse.getVal("Status")))){
                            JSONObject statusMessage = new JSONObject();
                            statusMessage = new JSONObject();
                            statusMessage.put("OperationError", EWUtility.getResourceBundle(session, "odadmingen").getString("ErrFileSizeIsGreaterError"));            
                            statusMessage.put("ErrorCode", -50291);
                            statusMessage.put("ErrorMessage", EWUtility.getResourceBundle(session, "odadmingen").getString("ErrFileSizeIsGreaterError"));			
				return statusMessage.toString();   
                       }
                      else if ((errStr.indexOf(("Invalid parameters.")) != -1)) {
                            throw new Exception(errStr);
                        }
                        else{
                        throw new Exception(EWUtility.getResourceBundle(session, "odadmingen").getString("Error_Uploading_Stamp"));                       
                        }  
                    }   	
                        	}
			
                }catch(EWException excp){
            			// Handles the mapped EWExceptions by reporting the raw Error and Status
            			// values of the last reply, not the mapped message.
            			JSONObject jsonObj1;
					jsonObj1 = new JSONObject();                                                 
					jsonObj1.put("OperationError",xmlResponse.getVal("Error"));
					jsonObj1.put("ErrorCode", xmlResponse.getVal("Status"));
					jsonObj1.put("ErrorMessage", xmlResponse.getVal("Error"));
			
			return jsonObj1.toString();   
        } 
        catch(Exception ex){
                // Any other failure, including a multipart parse error or an unrecognized Error
                // value, is reported with the generic upload message and error code "-1".
                JSONObject jsonObj1;
				jsonObj1 = new JSONObject();
				jsonObj1.put("OperationError", EWUtility.getResourceBundle(session, "odadmingen").getString("Error_Uploading_Stamp"));
				jsonObj1.put("ErrorCode", "-1");
				jsonObj1.put("ErrorMessage", EWUtility.getResourceBundle(session, "odadmingen").getString("Error_Uploading_Stamp"));
			
			return jsonObj1.toString();    
        }
                // Reached only when every file part registered without an error; a request with no
                // parts also ends here.
                jsonObj= new JSONObject();
                jsonObj.put("Status", "Stamp Registered Successfully");
        
        return jsonObj.toString();
    }
}
