/*
 * Fetches one document's properties from the document-management server and turns the reply into a
 * JSON string for the web client. initializeObject stores the request, session bean and HTTP
 * session in inherited fields and collects optional parameter names. generateInputXml reads the
 * JSON request attribute, decrypts the document index when asked, and builds the request XML into
 * the inherited inputXml. generateOutputParameterlist runs that XML through the session bean and
 * maps the reply into nested JSON, so it must be called after generateInputXml.
 */
package Component.OmniDocsWeb.Document;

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

public class GetDocumentProperty extends ComponentBase {
	public GetDocumentProperty() {

	}

	/**
	 * Splits OptionalParameters on commas into requiredParameters: "A,B" adds "A" and "B", and
	 * "A,,B" also adds only "A" and "B" because StringTokenizer skips empty tokens. A missing
	 * value, an empty string or the text "null" in any case adds nothing.
	 */
	public void initializeObject(HttpServletRequest req,
			EWSessionBean eSessionBean, HttpSession http) throws Exception {
		request = req;
		sessionBean = eSessionBean;
		session = http;

		String optionalParam = request.getParameter("OptionalParameters");

		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null")
				&& !optionalParam.equals("")) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				requiredParameters.add((String) str.nextElement());
			}
		}
	}

	/**
	 * Reads DocumentIndex (required), isEncrypted and VersionNo (both optional) from the JSON held
	 * in the "JSONRequest" request attribute.
	 */
	public void generateInputXml() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();
		String DocIndex="";
		String versionNo = null;
		String isEncrypted="false";
		
		try{

			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			// getString throws JSONException when DocumentIndex is absent; the catch below logs it
			// and rethrows it as an IOException.
			DocIndex = jsonObject.getString("DocumentIndex");
			if(jsonObject.has("isEncrypted")){
				isEncrypted = jsonObject.getString("isEncrypted");
			}
			// Only the exact lowercase string "true" triggers decryption; "TRUE" or "yes" leave
			// the index as sent.
			if("true".equals(isEncrypted))
				DocIndex = DataEncryption.decrypt(DocIndex);
			
			if(jsonObject.has("VersionNo")){
				versionNo = jsonObject.getString("VersionNo");
			}

			// Stores the built XML in the inherited inputXml field, which
			// generateOutputParameterlist sends to the server.
			inputXml = dmsInputXml.getGetDocumentPropertyXml(
					sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					null,
					DocIndex, "Y",versionNo);
		}
		catch (JSONException e)
		{
			EWNGLogger.debug("", e, sessionBean.getCabinetName());
			throw new IOException("Error parsing JSON request string");
		}
	}

	public String generateOutputParameterlist() throws Exception {
		// Date format comes from the cabinet's INI settings, defaulting to "DD/MM/YYYY", and is
		// applied to every date value emitted below.
		String dateFormat = EWSuperSessionBean.getIniValue(sessionBean
				.getCabinetName(), "DateFormat", "DD/MM/YYYY");
		String retXml = sessionBean.execute(inputXml);
		String metadata = "";
		String metaDataFieldName = "";
		String metaDataFieldValue = "";

		DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
		// Any status other than "0" returns a JSON object holding only "Status" set to the
		// server's error text, and none of the other keys.
		if (!outputXml.getVal("Status").equalsIgnoreCase("0"))
			return new JSONObject().put("Status",outputXml.getVal("Error")).toString();

		// DataDefinition and GlobalIndexes arrive as nested XML strings, so each is parsed into
		// its own response before its Field list is built; Keywords are listed straight from the
		// main reply.
		DMSXmlResponse dataDefXmlResp = new DMSXmlResponse(outputXml
				.getVal("DataDefinition"));
		DMSXmlList fieldsList = dataDefXmlResp.createList("Fields", "Field");

		DMSXmlList keywordList = outputXml.createList("Keywords",
				"KeywordProperty");
		DMSXmlResponse globalIndicesXmlResp = new DMSXmlResponse(outputXml
				.getVal("GlobalIndexes"));
		DMSXmlList globalIndexList = globalIndicesXmlResp.createList("Fields",
				"Field");

		JSONObject resultObject = new JSONObject();
		JSONObject dataDefObj = new JSONObject();
		dataDefObj.put("DataDefIndex", outputXml.getVal("DataDefIndex"));
		resultObject.put("dataDefObj", dataDefObj);
		
		JSONObject accessTypeObj = new JSONObject();
		accessTypeObj.put("AccessType", outputXml.getVal("AccessType"));
		resultObject.put("accessTypeObj", accessTypeObj);
		
		JSONObject VersionDefObj = new JSONObject();
		VersionDefObj.put("VersionFlag", outputXml.getVal("VersionFlag"));
		resultObject.put("VersionDefObj", VersionDefObj);
		
		JSONObject jsonObject = new JSONObject();
		// DataDefName is "None" when DataDefIndex is "0"; otherwise the server's name is added
		// further down.
		if (outputXml.getVal("DataDefIndex").equalsIgnoreCase("0")) {
			jsonObject.put("DataDefName", "None");
		}

		jsonObject.put("Owner", outputXml.getVal("Owner"));
		jsonObject.put("DocumentName", outputXml.getVal("DocumentName"));
		jsonObject.put("DocumentIndex", outputXml.getVal("DocumentIndex"));
		jsonObject.put("RevisedDateTime", EWUtility.dateAndTimeWithOutMilliSec(
				outputXml.getVal("RevisedDateTime"), dateFormat));
		jsonObject.put("Comment", outputXml.getVal("Comment"));
		String docSize = outputXml.getVal("DocumentSize");
		docSize = EWUtility.size(docSize);
		jsonObject.put("DocumentSize", docSize);
		jsonObject
				.put("CreatedByAppName", outputXml.getVal("CreatedByAppName"));
		jsonObject.put("NoOfPages", outputXml.getVal("NoOfPages"));
		jsonObject.put("Owner", outputXml.getVal("Owner"));
		jsonObject.put("OwnerType", outputXml.getVal("OwnerType"));
		if (!outputXml.getVal("DataDefIndex").equalsIgnoreCase("0"))
			jsonObject.put("DataDefName", outputXml.getVal("DataDefName"));
		jsonObject.put("LoginUserRights", outputXml.getVal("LoginUserRights"));
		jsonObject.put("CheckoutStatus", outputXml.getVal("CheckoutStatus"));
		jsonObject.put("ReferenceFlag", outputXml.getVal("ReferenceFlag"));
		jsonObject.put("DocVersion", outputXml.getVal("DocumentVersionNo"));
		jsonObject.put("OrderNo", outputXml.getVal("DocOrderNo"));
		jsonObject.put("UsefulInfo", outputXml.getVal("UsefulInfo"));
		jsonObject.put("Annotated", outputXml.getVal("AnnotationFlag"));
		
		jsonObject.put("Linked", outputXml.getVal("LinkDocFlag"));
		jsonObject.put("ParentFolderIndex", outputXml.getVal("ParentFolderIndex"));
		jsonObject.put("OwnerIndex", outputXml.getVal("OwnerIndex"));
		
		jsonObject.put("CreationDateTime",
				EWUtility.dateAndTimeWithOutMilliSec(
						outputXml.getVal("CreationDateTime"), dateFormat));
		jsonObject.put("ExpiryDateTime", outputXml.getVal("ExpiryDateTime"));
		jsonObject.put("ISSecureFlag", outputXml.getVal("ISSecureFlag"));
		
		String strIsOwner = "N";
		// The owner check compares the owner name with the logged-in user name, ignoring case.
		if(outputXml.getVal("Owner").equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName()))
			strIsOwner = "Y";
		
		jsonObject.put("IsOwner", strIsOwner);
		
		// The owner or the user who checked the document out may check it in
		String strIsCheckoutBy = "";
		String strDocCheckoutBy = outputXml.getVal("CheckoutBy");
		strIsCheckoutBy = "N";
		// Because of the owner test, IsCheckoutBy is "Y" for the owner even when CheckoutStatus is
		// not "Y".
		if(strDocCheckoutBy.equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName()) || strIsOwner.equalsIgnoreCase("Y"))
			strIsCheckoutBy = "Y";
		
		jsonObject.put("IsCheckoutBy", strIsCheckoutBy);
		
		// CheckoutBy shows a name only while CheckoutStatus is "Y"; otherwise it is "None",
		// whatever the reply's CheckoutBy holds.
		if(outputXml.getVal("CheckoutStatus").equalsIgnoreCase("Y"))
			jsonObject.put("CheckoutBy", outputXml.getVal("CheckoutBy"));
		else{
			jsonObject.put("CheckoutBy", "None");
		}

		jsonObject.put("DocumentLock", outputXml.getVal("DocumentLock"));
		// LockByUserInfo is nested XML; the lock owner's name and index are added only when
		// DocumentLock is "Y".
		if (outputXml.getVal("DocumentLock").equalsIgnoreCase("Y")){
			jsonObject.put("LockByUserName", new DMSXmlResponse(outputXml.getVal("LockByUserInfo")).getVal("Name"));
			jsonObject.put("LockByUserIndex", new DMSXmlResponse(outputXml.getVal("LockByUserInfo")).getVal("Index"));
		}
		
		jsonObject.put("DocumentType",outputXml.getVal("DocumentType"));
		jsonObject.put("DocumentAuthor",outputXml.getVal("DocumentAuthor"));
		jsonObject.put("ISIndex", outputXml.getVal("ISIndex"));
		jsonObject.put("DocumentVersionNo", outputXml.getVal("DocumentVersionNo"));
		// RecordFlag is compared case-sensitively, so anything but an exact "Y" reports
		// "Document".
		if (outputXml.getVal("RecordFlag").equals("Y"))
			jsonObject.put("RecordStatus", "Record");
		else
			jsonObject.put("RecordStatus", "Document");
		resultObject.put("DocumentDetailsObj", jsonObject);

		JSONArray dataDefFields = new JSONArray();
		// The list is reset before iterating; each pass reads the current Field and skip() moves
		// to the next.
		fieldsList.reInitialize();
		while (fieldsList.hasMoreElements()) {
			jsonObject = new JSONObject();
			jsonObject.put("IndexId", fieldsList.getVal("IndexId"));
			jsonObject.put("IndexName", fieldsList.getVal("IndexName"));
			String indexType = fieldsList.getVal("IndexType");
			String indexValue = fieldsList.getVal("IndexValue");
			// Values of type "D" are reformatted by dateWithOutTime using the INI date format;
			// every other type is copied unchanged.
			if (indexType.equalsIgnoreCase("D"))
				jsonObject.put("IndexValue", EWUtility.dateWithOutTime(
						indexValue, dateFormat));
			else 
				jsonObject.put("IndexValue", fieldsList.getVal("IndexValue"));
			jsonObject.put("IndexType", fieldsList.getVal("IndexType"));
			jsonObject.put("IndexLength", fieldsList.getVal("IndexLength"));
			jsonObject.put("IndexAttribute", fieldsList
					.getVal("IndexAttribute"));
			jsonObject.put("IndexFlag", fieldsList.getVal("IndexFlag"));
			// Data-definition fields read the tag "pickable" in lowercase, while global index
			// fields below read "Pickable".
			jsonObject.put("ValueExist", fieldsList.getVal("pickable"));
			dataDefFields.put(jsonObject);
			fieldsList.skip();
		}
		resultObject.put("dataDefFields", dataDefFields);


		JSONArray keywordFields = new JSONArray();
		keywordList.reInitialize();
		while (keywordList.hasMoreElements()) {
			// Decode the escaped characters in each keyword
			String keywords = EWUtility.Replace(keywordList.getVal("Keyword"),"&lt;", "<");
			keywords=EWUtility.Replace(keywords,"&gt;", ">");
			keywords=EWUtility.Replace(keywords,"&#40;", "(");
			keywords=EWUtility.Replace(keywords,"&#41;", ")");
			keywordFields.put(keywords);
			keywordList.skip();
		}
		resultObject.put("keywords", keywordFields);

		JSONArray globalIndexFields = new JSONArray();
		globalIndexList.reInitialize();
		while (globalIndexList.hasMoreElements()) {
			jsonObject = new JSONObject();
			jsonObject.put("IndexId", globalIndexList.getVal("IndexId"));
			jsonObject.put("IndexName", globalIndexList.getVal("IndexName"));
			String indexType = globalIndexList.getVal("IndexType");
			String indexValue = globalIndexList.getVal("IndexValue");
			if (indexType.equalsIgnoreCase("D"))
				jsonObject.put("IndexValue", EWUtility.dateWithOutTime(
						indexValue, dateFormat));
			else
				jsonObject.put("IndexValue", indexValue);
			jsonObject.put("IndexType", indexType);
			jsonObject.put("IndexLength", globalIndexList.getVal("IndexLength"));
			jsonObject.put("IndexFlag", globalIndexList.getVal("IndexFlag"));
			jsonObject.put("ValueExist", globalIndexList.getVal("Pickable"));
			globalIndexFields.put(jsonObject);
			globalIndexList.skip();
		}
		// Clients read the global index array under this exact key.
		resultObject.put("golbalIndexFields", globalIndexFields);
		JSONObject jsObject;
		// Media metadata is returned for document types U and V
		if(outputXml.getVal("DocumentType").equals("U") || outputXml.getVal("DocumentType").equals("V"))
		{
			// Each metadata field's DisplayName becomes a JSON key; if two fields share a name,
			// put keeps the later value.
			metadata = outputXml.getVal("MediaMetaData");
			jsObject = new JSONObject();
			DMSXmlResponse metaDataFieldListXmlResp = new DMSXmlResponse(metadata);
			DMSXmlList metaDataFieldsList = metaDataFieldListXmlResp.createList("Fields", "Field");
			metaDataFieldsList.reInitialize();
			while(metaDataFieldsList.hasMoreElements())
			{		
				metaDataFieldName=metaDataFieldsList.getVal("DisplayName");
				metaDataFieldValue = metaDataFieldsList.getVal("Value");
				// A field named DURATION in any letter case has its value passed through
				// convertDuration before it is stored.
				if(metaDataFieldName.toString().toUpperCase().equalsIgnoreCase("DURATION"))
					metaDataFieldValue = EWUtility.convertDuration(metaDataFieldValue);
				jsObject.put(metaDataFieldName, metaDataFieldValue);
				metaDataFieldsList.skip();	
			}
			resultObject.put("MediaMetaData", jsObject);
		}
		return resultObject.toString();
	}
}
