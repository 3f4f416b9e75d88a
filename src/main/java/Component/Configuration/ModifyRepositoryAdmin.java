/*
 * Saves a repository configuration, sent as JSON, into the System_Config data class fields of a
 * given folder. initializeObject stores the request, session bean and session, and
 * generateOutputParameterlist depends on them, so it must be called first; generateInputXml does
 * nothing here. generateOutputParameterlist first checks that the System_Criteria folder exists
 * and then looks up the System_Config data definition and the ids of its fields. It builds a field
 * XML with four values and sends a change-folder-property request for the folder named in the
 * JSON. It returns either {"Error": ...} or a success object carrying a ReloadId.
 */
package Component.Configuration;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ModifyRepositoryAdmin extends ComponentBase{

	@Override
	public void generateInputXml() throws Exception {
	}

	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		
		// The "JSONRequest" attribute must hold JSON with a "RepositoryConfiguration" object that
		// has a string "FolderId", or the org.json getters below throw JSONException.
		JSONObject inputJson= new JSONObject(request.getAttribute("JSONRequest").toString());
		DMSInputXml dmsInputXml= new DMSInputXml();
		/* system folder is fetched to check whether all needed folders are created or not*/
		String ipxml1=dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", "System_Criteria", "0", "", "", "");
		try{
			// The response is discarded because this call is only an existence check: error -50017
			// is rethrown as -90002 "System Folders Not Created", and any other EWException
			// propagates unchanged.
			sessionBean.execute(ipxml1);
		}catch(EWException e){
			if(e.getErrorCode()==-50017){
				throw new EWException("System Folders Not Created",-90002,e);	
			}else throw e;
		}
		/*configuration data definition is fetched to resolve the ids of its fields*/
		String ipxml2= dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X", "System_Config", "", "", "", "");
		String opxml2="";
		try{
			opxml2=sessionBean.execute(ipxml2);
		}catch(EWException e){
			if(e.getErrorCode()==-50017){
				throw new EWException("System Folders Not Created",-90002,e);	
			}else throw e;
		}
		DMSXmlResponse xmlresp2= new DMSXmlResponse(opxml2);
		// The data definition's ObjectIndex is used twice: to fetch its field list and as the
		// DataDefIndex of the field XML built below.
		String datadefIndex= xmlresp2.getVal("ObjectIndex");
		String ipxml3= dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), datadefIndex);
		String opxml3="";
		opxml3=sessionBean.execute(ipxml3);
		DMSXmlResponse xmlresp3= new DMSXmlResponse(opxml3);
		DMSXmlList fieldList= xmlresp3.createList("Fields", "Field");
		String CriterionNameId="";
		String ConfigXMLId="";
		String CriterionTypeId="";
		String CriterionCategoryId="";
		String configName="DesktopSettings - Repository";
		String comment="Repository";
		JSONObject configObject = inputJson.getJSONObject("RepositoryConfiguration");
		String folderId = configObject.getString("FolderId");
		if(fieldList!=null){
			fieldList.reInitialize(true);
			// Each Field entry is compared by IndexName, ignoring case, to capture the IndexId of
			// the four fields the request fills in; a field that is not found keeps "" and goes
			// into the XML as an empty IndexId.
			while(fieldList.hasMoreElements(true)){
				if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionName")){
					CriterionNameId= fieldList.getVal("IndexId");
				}
				if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionType")){
					CriterionTypeId= fieldList.getVal("IndexId");
				}
				if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionCategory")){
					CriterionCategoryId= fieldList.getVal("IndexId");
				}
				if(fieldList.getVal("IndexName").equalsIgnoreCase("ConfigXML")){
					ConfigXMLId= fieldList.getVal("IndexId");
				}
				// Moves on to the next Field entry so that hasMoreElements is tested against the
				// following element.
				fieldList.skip(true);
			}
		}
		// The CriterionName, CriterionType and CriterionCategory values are fixed literals, and
		// the ConfigXML value is the whole configuration object serialized as text with type T, so
		// only that value passes through escapeXmlText.
		String fieldsXml = "<DataDefinition><DataDefIndex>" + datadefIndex + "</DataDefIndex>"+
							  "<DataDefName>System_Config</DataDefName>"+
							  "<Fields>"+
							  "<Field>"+
							  	"<IndexId>" + CriterionNameId + "</IndexId>"+
							  	"<IndexValue>" + "Folder Tree" + "</IndexValue>"+
							  	"<IndexType>S</IndexType>"+
							  "</Field>"+
							  "<Field>"+
							    "<IndexId>" + CriterionTypeId + "</IndexId>"+
							    "<IndexValue>" + configName + "</IndexValue>"+
							    "<IndexType>S</IndexType>"+
							  "</Field>"+
							  "<Field>"+
							    "<IndexId>" + CriterionCategoryId + "</IndexId>"+
							    "<IndexValue>" + comment + "</IndexValue>"+
							    "<IndexType>S</IndexType>"+
							  "</Field>"+
							  "<Field>"+
							    "<IndexId>" + ConfigXMLId + "</IndexId>"+
							    "<IndexValue>" + escapeXmlText(configObject.toString()) + "</IndexValue>"+
							    "<IndexType>T</IndexType>"+
							  "</Field>"+
							 "</Fields>"+
							"</DataDefinition>";
		// folder property change request, with line breaks stripped
  		String inputxml = dmsInputXml.getChangeFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", "", folderId, null, "1", "N", "", "", "N", null, "N", fieldsXml, sessionBean.getLoggedInUser().getUserName(), "N", "255");
		inputxml=inputxml.replaceAll("\n","");
		inputxml=inputxml.replaceAll("\r","");
		String outputxml="";
		String reloadId="";
		outputxml=sessionBean.execute(inputxml);
		DMSXmlResponse xmlResp= new DMSXmlResponse(outputxml);
		String foldIndex=xmlResp.getVal("FolderIndex");
		String parentFoldIndex=xmlResp.getVal("ParentFolderIndex");
		String foldName=xmlResp.getVal("FolderName");
		// Joins the folder name, index and parent index with '#', so a folder "Docs" with index 12
		// under parent 3 gives "Docs#12#3".
		reloadId=foldName+"#"+foldIndex+"#"+parentFoldIndex;
		DMSXmlResponse xmlresponse= new DMSXmlResponse(outputxml);
		// Any Status other than "0" returns the server's Error text instead of the success object,
		// and reloadId is then not returned.
		if(!(xmlresponse.getVal("Status").equals("0"))){
			JSONObject errObj=new JSONObject();
			errObj.put("Error",xmlresponse.getVal("Error"));
			return errObj.toString();
			}
		JSONObject resObj=new JSONObject();
		resObj.put("Success","Configuration Modified Successfully").toString();
		resObj.put("ReloadId",reloadId).toString();
		return resObj.toString();
	}

	/**
	 * Returns "" for null. Only &, < and > are replaced, so "a<b&c" becomes "a&lt;b&amp;c". Quotes
	 * pass through unchanged, which is enough for element text.
	 */
	private static String escapeXmlText(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Each character is copied as it is or replaced by its entity, so the builder grows
			// past its initial capacity whenever '&', '<' or '>' occur.
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
