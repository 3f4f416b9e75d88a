/*
 * Web API component that searches folders by name. generateInputXml reads the cabinet name, the
 * session's user id and the strName parameter. generateOutputParameterlist then sends one folder
 * search built by DMSInputXml and turns the listed folders into JSON. The controller calls these
 * steps in the same order as for SearchDataClass, and the request values pass between them through
 * instance fields.
 */
package cyneRel.Folder;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import cyneRel.WebApiComponentBase;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SearchFolderName extends WebApiComponentBase {
	String cabinetName = "";
	String userdbid = "";
	String strName="";
	String folderName="";
	String folderId="";
	String parentFolderIndex="";
	String volumeId="";
	public void generateInputXml() throws Exception {
		cabinetName = request.getParameter("cabinetName");
		userdbid = (String) session.getAttribute("userDbId");
		strName=request.getParameter("strName");	
	}
	
	public String generateOutputParameterlist() throws Exception {
		//initiate required variables
		String ipxml = "";
		String outXml = "";
		String lookinFolderXML ="";
		DMSXmlResponse xmlResp = null;
		DMSInputXml ipFolderNameXml = new DMSInputXml();
		lookinFolderXML = ipFolderNameXml.getLookInFolderXml("0");
		ipxml = ipFolderNameXml.getSearchFolderXml(cabinetName, userdbid, lookinFolderXML, "Y", strName, null, null, null, null, null, null, null, null, null, "B", "0", "10", "1", "A",null, "G", "N");
		
		try{
				outXml = DMSCallBroker.execute(ipxml,"127.0.0.1", 3333, "UTF-8", 0, true);
				xmlResp = new DMSXmlResponse(outXml);
				if(!xmlResp.getVal("Error").equals("")){
					return new JSONObject().put("Status",  xmlResp.getVal("Error")).toString();
				}
			}catch (Exception ex) {
					EWNGLogger.debug("", ex, "");
					throw new Exception ("Error in connecting to cabinet");
			}
			JSONObject jsonObject = new JSONObject();
			DMSXmlList dmsfolderXmlList = xmlResp.createList("Folders", "Folder");
			dmsfolderXmlList.reInitialize(true);
			while (dmsfolderXmlList.hasMoreElements(true))
			{
				folderName=dmsfolderXmlList.getVal("FolderName");
				folderId=dmsfolderXmlList.getVal("FolderIndex");
				volumeId=dmsfolderXmlList.getVal("ImageVolumeIndex");
				parentFolderIndex=dmsfolderXmlList.getVal("ParentFolderIndex");
				// accumulate keeps every match. One folder gives plain string values, two or more
				// turn each key into an array in list order, and none gives {}.
				jsonObject.accumulate("FolderName", folderName);
				jsonObject.accumulate("FolderIndex", folderId);
				jsonObject.accumulate("ParentFolderIndex", parentFolderIndex);
				jsonObject.accumulate("ImageVolumeIndex", volumeId);
				dmsfolderXmlList.skip(true);
			}	
			return jsonObject.toString();
	}

	/**
	 * Same setup as in SearchDataClass: the servlet objects go into the base fields, and each
	 * non-empty OptionalParameters entry is added to requiredParameters.
	 */
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session, String appConfigurationXml) throws Exception {
		this.request = request; 
		this.sessionBean = sessionBean;
		this.session = session;
		this.appConfigurationXml = appConfigurationXml;
		String optionalParam = this.request.getParameter("OptionalParameters");
		if(optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")){
			StringTokenizer tokenizer = new StringTokenizer(optionalParam,",");
			while(tokenizer.hasMoreElements()){
				requiredParameters.add((String)tokenizer.nextElement());
			}
		}
	}

}
