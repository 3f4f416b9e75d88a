/*
 * Returns a folder's properties as JSON. The folder comes from FolderIndex, which is decrypted
 * first when isEncrypted is "true". One call fetches the folder's properties and data-definition
 * fields, and a second call fetches the parent's ancestors to build a display path. The result
 * holds dataDefObj, accessTypeObj, folderDetailsObj and the dataDefFields array. initializeObject
 * must set the request, session bean and session before generateOutputParameterlist runs, and
 * generateInputXml is empty.
 */
package Component.OmniDocsWeb.Folder;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.encryption.DataEncryption;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class folderProperty extends ComponentBase{

	public void generateInputXml() throws Exception {
	}

	public String generateOutputParameterlist() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();
		// The cabinet's DateFormat ini value, defaulting to DD/MM/YYYY, formats the revised and
		// creation times and every date-type field value.
		String dateFormat = EWSuperSessionBean.getIniValue(this.sessionBean.getCabinetName(),"DateFormat", "DD/MM/YYYY");
		String isEncrypted = "false";
		try{
			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			String folderIndex = jsonObject.getString("FolderIndex");
			if(jsonObject.has("isEncrypted"))
				isEncrypted = jsonObject.getString("isEncrypted");
			// Only the exact string "true" triggers decryption; any other isEncrypted value uses
			// FolderIndex as sent.
			if("true".equals(isEncrypted))
				folderIndex = DataEncryption.decrypt(folderIndex);
			this.inputXml = dmsInputXml.getGetFolderPropertyXml(this.sessionBean.getCabinetName(), this.sessionBean.getUserDbId(), null, folderIndex, "Y");
		}catch(JSONException e){
			EWNGLogger.debug("", e,this.sessionBean.getCabinetName());
			// A request without FolderIndex, or with malformed JSON, is logged at debug level and
			// surfaces as an IOException.
			throw new IOException("Error parsing JSON request string");
		}
		String dataDefName="";

		String retXml = this.sessionBean.execute(this.inputXml);

		DMSXmlResponse outputXml = new DMSXmlResponse(retXml);

		// On a non-zero Status the caller gets only {"Status": <Error value>}, with none of the
		// property groups.
		if(!outputXml.getVal("Status").equalsIgnoreCase("0"))
			return new JSONObject().put("Status", outputXml.getVal("Error")).toString();

		// The field list is built here but walked only at the end, after reInitialize, once the
		// ancestor lookup has run.
		DMSXmlList fieldsList = outputXml.createList("Fields", "Field");
		JSONObject resultObject = new JSONObject();
		JSONObject dataDefObj = new JSONObject();

		dataDefObj.put("DataDefIndex", outputXml.getVal("DataDefIndex"));
		resultObject.put("dataDefObj", dataDefObj);

		JSONObject accessTypeObj = new JSONObject();
		accessTypeObj.put("AccessType", outputXml.getVal("AccessType"));
		resultObject.put("accessTypeObj", accessTypeObj);

		JSONObject jsonObject = new JSONObject();

		// A DataDefIndex of "0" is reported as DataDefName "None"; any other value reports the
		// server's DataDefName.
		if(!(outputXml.getVal("DataDefIndex")).equalsIgnoreCase("0"))
			dataDefName = outputXml.getVal("DataDefName");
		else{
			dataDefName="None";
		}

		jsonObject.put("DataDefName", dataDefName);
		jsonObject.put("Owner", outputXml.getVal("Owner"));
		jsonObject.put("OwnerIndex", outputXml.getVal("Index"));
		jsonObject.put("OwnerType", outputXml.getVal("OwnerType"));
		jsonObject.put("FolderName", outputXml.getVal("FolderName"));
		jsonObject.put("FolderIndex", outputXml.getVal("FolderIndex"));
		jsonObject.put("FolderType", outputXml.getVal("FolderType"));
		jsonObject.put("ImageVolumeIndex", outputXml.getVal("ImageVolumeIndex"));
		jsonObject.put("ParentFolderIndex", outputXml.getVal("ParentFolderIndex"));
		jsonObject.put("NoOfSubFolders", outputXml.getVal("NoOfSubFolders"));
		jsonObject.put("NoOfDocuments", outputXml.getVal("NoOfDocuments"));
		jsonObject.put("RevisedDateTime", EWUtility.dateAndTimeWithOutMilliSec(outputXml.getVal("RevisedDateTime"), dateFormat));
		jsonObject.put("CreationDateTime", EWUtility.dateAndTimeWithOutMilliSec(outputXml.getVal("CreationDateTime"), dateFormat));
		jsonObject.put("AccessDateTime", outputXml.getVal("AccessDateTime"));
		jsonObject.put("EnableFTSFlag", outputXml.getVal("EnableFTSFlag"));
		jsonObject.put("OwnerInheritance", outputXml.getVal("OwnerInheritance"));
		jsonObject.put("FolderLock", outputXml.getVal("FolderLock"));
		jsonObject.put("ISSecureFlag", outputXml.getVal("ISSecureFlag"));
		// LockByUserID is added only when FolderLock is "Y", ignoring case.
		if(outputXml.getVal("FolderLock").equalsIgnoreCase("Y"))
			jsonObject.put("LockByUserID", outputXml.getVal("LockByUserID"));
		jsonObject.put("VersionFlag",outputXml.getVal("VersionFlag"));
		jsonObject.put("Comment", outputXml.getVal("Comment"));
		jsonObject.put("LoginUserRights", outputXml.getVal("LoginUserRights"));
		jsonObject.put("OwnerType", outputXml.getVal("OwnerType"));
		jsonObject.put("ACL", outputXml.getVal("ACL"));

		String parentFolderIndex = outputXml.getVal("ParentFolderIndex");
		String folderPath = "";
		String ft = "";
		// If the ancestor call or parsing throws, the error is dropped and folderPath keeps
		// whatever was built so far, possibly empty; the properties are still returned.
		try 
		{
			this.inputXml = dmsInputXml.getGetAncestorListXml(this.sessionBean.getCabinetName(), this.sessionBean.getUserDbId(), parentFolderIndex, "N");
			String retAncestorListXml = this.sessionBean.execute(this.inputXml);
			DMSXmlResponse xmlAncestorResponse = new DMSXmlResponse(retAncestorListXml);
			DMSXmlList ancestorfolderList = xmlAncestorResponse.createList("Folders", "Folder");
			while(ancestorfolderList.hasMoreElements())
			{
				String temp1FolderIndex = ancestorfolderList.getVal("FolderIndex");
				String tempParentFolderIndex =  ancestorfolderList.getVal("ParentFolderIndex");
				if (!temp1FolderIndex.equals("0") && tempParentFolderIndex.equals("0") ) {}
				// Each ancestor name is prefixed with "/" unless it is the session's start folder.
				// Ancestors A, B, C give "/A/B/C", cut to "A/B/C"; if A is the start folder,
				// "A/B/C" is cut to "B/C".
				if (!ancestorfolderList.getVal("FolderIndex").equals(Integer.toString(this.sessionBean.getStartFolderId())) )
					folderPath+="/";
				ft = ancestorfolderList.getVal("FolderType");
				folderPath+=ancestorfolderList.getVal("FolderName");
				ancestorfolderList.skip();
			}
			// Everything up to and including the first "/" is removed, dropping a leading
			// separator or the first ancestor's name.
			if (folderPath.indexOf("/")!=-1) 
			{
				folderPath=folderPath.substring(folderPath.indexOf("/") + 1);

			}

		}catch (Exception e) { }

		// Any path inside System_Trash/User_Trash is shown simply as "Trash".
		if(folderPath.contains("System_Trash/User_Trash"))
			folderPath = "Trash";

		jsonObject.put("FolderPath",folderPath);
		resultObject.put("folderDetailsObj",jsonObject);

		String indexType="";
		String indexValue="";

		JSONArray dataDefFields = new JSONArray();

		fieldsList.reInitialize();
		while (fieldsList.hasMoreElements()) {
			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put("IndexId", fieldsList.getVal("IndexId"));
			jsonObject1.put("IndexName", fieldsList.getVal("IndexName"));
			indexType=fieldsList.getVal("IndexType");
			indexValue=fieldsList.getVal("IndexValue");
			// Date-type fields ("D", any case) are shown without time using dateFormat; other
			// types keep the raw IndexValue.
			if(indexType.equalsIgnoreCase("D")) 
			{
				jsonObject1.put("IndexValue", EWUtility.dateWithOutTime(indexValue, dateFormat));

			}
			else
				jsonObject1.put("IndexValue", fieldsList.getVal("IndexValue"));

			jsonObject1.put("IndexType", fieldsList.getVal("IndexType"));
			jsonObject1.put("IndexLength", fieldsList.getVal("IndexLength"));
			jsonObject1.put("IndexAttribute", fieldsList.getVal("IndexAttribute"));
			jsonObject1.put("IndexFlag", fieldsList.getVal("IndexFlag"));
			// ValueExist is taken from the field's pickable value, and ISFieldSecured from
			// FieldSecureFlag.
			jsonObject1.put("ValueExist", fieldsList.getVal("pickable"));
			jsonObject1.put("ISFieldSecured", fieldsList.getVal("FieldSecureFlag"));
			dataDefFields.put(jsonObject1);

			fieldsList.skip();
		}
		resultObject.put("dataDefFields",dataDefFields);
		return resultObject.toString();
	}

	/**
	 * Blank, missing or literal "null" OptionalParameters leave requiredParameters unchanged;
	 * otherwise each comma-separated part is added.
	 */
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session) throws Exception {
		this.request =  request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		if(optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("") )
		{	
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while(str.hasMoreElements())
				this.requiredParameters.add((String) str.nextElement());
		}
	}
}
