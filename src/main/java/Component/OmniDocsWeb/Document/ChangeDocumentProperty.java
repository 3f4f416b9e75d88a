/*
 * Saves edited document properties and returns the document's global index fields.
 * generateInputXml reads the name, owner, keywords, comment, versioning flag and data-class field
 * values from the JSON request attribute. It builds per-field data-class XML and keyword XML,
 * composes the change-property request into the inherited inputXml, and rejects it if the
 * data-class values fail validation. generateOutputParameterlist runs that request. On failure it
 * reports a localized hook message or a default message key; on success it lists the global index
 * fields, with date values reformatted to the cabinet's DateFormat. The calls must run in order:
 * initializeObject, then generateInputXml, then generateOutputParameterlist.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ChangeDocumentProperty extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
		 // The same builder instance is used to build the request and later to validate the
		 // data-class values, so both steps must share it.
		 DMSInputXml dmsInputXml = new DMSInputXml();
		 boolean isNameChanged = false;
		 String dataDefName = "";
		 String docId = "";
		 String docname = "";
		 String keywords = "";
		 String txtComment = "";
		 String owner = "";
		 String parentId = "";
		 String docExt = "";
		 String autoversionflag = "";
		 String OwnerIndex="";
		 String OwnerType="";
		   JSONArray fieldsArr = new JSONArray();
		  try {

		   JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
		   String fieldList = "";
		   String dataDefXml = "";
		   // Every key is optional. Missing string fields stay "", but OwnerIndex and OwnerType
		   // become null, and accessType stays null, so those slots of the request receive null
		   // rather than empty text.
		   if(jsonObject.has("fieldList")){
			   fieldsArr = jsonObject.getJSONArray("fieldList");
		   }
	
		 if(jsonObject.has("dataDefName")){
		 dataDefName = jsonObject.getString("dataDefName");
		 }
		 if(jsonObject.has("documentIndex")){
		 docId = jsonObject.getString("documentIndex");
		 }
		 if(jsonObject.has("VersionFlag")){
		 autoversionflag = jsonObject.getString("VersionFlag");
		 }		
		 if(jsonObject.has("docname_tosave")){
		 docname = jsonObject.getString("docname_tosave");
		 }
		 
		 if(jsonObject.has("OwnerIndex")){
			 OwnerIndex = jsonObject.getString("OwnerIndex");
			 }
		 else{
			 
			 OwnerIndex=null; 
		 }
		 
		 if(jsonObject.has("OwnerType")){
			 OwnerType = jsonObject.getString("OwnerType");
			 }
		 else{
			 OwnerType=null;
		 }
				 
		 if(jsonObject.has("keywords_tosave")){
		 keywords = jsonObject.getString("keywords_tosave");
		 }
		 if(jsonObject.has("txtComment_tosave")){
		 txtComment = jsonObject.getString("txtComment_tosave");
		 }
		 if(jsonObject.has("Owner")){
		 owner = jsonObject.getString("Owner");		  
		 }
		 if(jsonObject.has("parentId")){
		 parentId = jsonObject.getString("parentId");		  
		  }
		 if(jsonObject.has("docExt")){
		 docExt = jsonObject.getString("docExt");		  
		  }
		 if(jsonObject.has("nameChanged")){
		 // getBoolean accepts a JSON boolean or the strings "true"/"false" in any case; any other
		 // value throws a JSONException, which becomes an IOException.
		 isNameChanged = jsonObject.getBoolean("nameChanged");
		  }
		 String accessType = null;
		 if(jsonObject.has("accessType")){
		 accessType = jsonObject.getString("accessType");
		  }
		 
		  StringBuffer buf = new StringBuffer();
		  // Every entry of fieldList must carry string IndexId, IndexType and IndexValue. The
		  // fragments are appended in array order; with two entries, fieldList becomes fragment 1
		  // followed by fragment 2.
		  for (int i = 0; i < fieldsArr.length(); i++) {
		  JSONObject field = fieldsArr.getJSONObject(i);
		   buf.append(dmsInputXml.getChangeDocPropFieldXml(field.getString("IndexId"), 
		    field.getString("IndexType"), field.getString("IndexValue")));
		  }
		  fieldList = fieldList + buf.toString();
		  dataDefXml = dmsInputXml.getChangeDocPropDataDefXml(dataDefName, fieldList);
		  DMSInputXml dmsKeywordInputXml = new DMSInputXml();
		    String keywordlist=dmsKeywordInputXml.getKeywordDataXml(keywords);
		  // The duplicate-name check runs only when nameChanged is true, using the parent, new
		  // name and extension, and it happens before inputXml is assigned.
		  if (isNameChanged){
			  EWUtility.isInstrumentExistWithSameName( sessionBean, parentId, docname, "D", docExt);
		  }
		  // Long positional list: the nulls fill unused slots, and the last two arguments carry
		  // the owner index and type, which may be null.
		  inputXml = dmsInputXml.getChangeDocumentPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), String.valueOf(sessionBean.getMainGroupId()), 
				  docId, null , docname, owner, null, null, autoversionflag, accessType, null, null, null, null, null, null,null,null,null, txtComment, 
				  null, null, null, null, null,null, keywordlist, dataDefXml, null, null, null, OwnerIndex, OwnerType);
		  
		  // EWException is not a JSONException, so a validation failure propagates unchanged
		  // rather than being rewrapped as an IOException.
		  if(!dmsInputXml.validateDataClassFieldValues()){
		  throw new EWException("Invalid input received.");
		  }
		  
		 } catch (JSONException e) {
		  EWNGLogger.debug("", e, sessionBean.getCabinetName());
		  throw new IOException("Error parsing JSON request string");
		 }
		  
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String SuccessMessage = "SAVE_DOCUMENT_PROPERTIES_SUCCESS";
		String ErrorMessage = "SAVE_DOCUMENT_PROPERTIES_FAILURE";
		// The cabinet's DateFormat setting is used, falling back to "DD/MM/YYYY" when none is
		// configured; it only matters for date fields on success.
		String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(),"DateFormat","DD/MM/YYYY");
		 String retXml = sessionBean.execute(inputXml);
		         JSONObject hookMessage = null;
		         // Hook messages are read from the servlet context under "HookMessages_" plus the
		         // session's language. If that attribute is missing or does not parse, the error
		         // is logged and hookMessage stays null.
		         try {
		        	 hookMessage = new JSONObject((String) session.getServletContext().getAttribute("HookMessages_"+ (String) session.getAttribute("LoggedInLanguage")));
		         } catch (Exception e) {
		          	EWNGLogger.debug("", e, sessionBean.getCabinetName());
		         }
		         
		        JSONObject resultObj = new JSONObject();
			     
		        DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
		         // On failure, Status carries the Error text rather than the numeric code. The
		         // code is used only to look up a hook message, and otherwise the default message
		         // key is returned.
		         if(!outputXml.getVal("Status").equalsIgnoreCase("0")){
		        	 resultObj.put("Status", outputXml.getVal("Error"));
		        	 if (hookMessage != null && hookMessage.has(outputXml.getVal("Status"))) {
		                 ErrorMessage = hookMessage.getString(outputXml.getVal("Status"));
		                 resultObj.put("ErrorMessage", ErrorMessage);
		        	 	}
		              else
			                	 resultObj.put("ErrorMessage", ErrorMessage);
		     }else{
		                 // On success, the GlobalIndexes value is itself parsed as an XML
		                 // document, and its Field entries are listed.
		                 DMSXmlResponse indexFieldsResponse = new DMSXmlResponse(outputXml.getVal("GlobalIndexes"));
		                 DMSXmlList globalIndexList = indexFieldsResponse.createList("Fields", "Field");
		                 
		                 resultObj.put("Status", "0");
		                 resultObj.put("SuccessMessage", SuccessMessage);
		                 JSONArray globalIndexFields = new JSONArray();
		                 globalIndexList.reInitialize();
		                 while (globalIndexList.hasMoreElements()){
		                	 	JSONObject jsonObject = new JSONObject();
			                	jsonObject.put("IndexId", globalIndexList.getVal("IndexId"));
			                	jsonObject.put("IndexName", globalIndexList.getVal("IndexName"));
			                	String indexType = globalIndexList.getVal("IndexType");
			                	String indexValue = globalIndexList.getVal("IndexValue");
                                // Index type "D", in any case, marks a date: the value goes
                                // through dateWithOutTime with the cabinet format. Values of all
                                // other types are returned unchanged.
                                if(indexType.equalsIgnoreCase("D"))
                                {
                           jsonObject.put("IndexValue",  EWUtility.dateWithOutTime(indexValue,dateFormat));
                                }
                                else
                                {
                       jsonObject.put("IndexValue",  indexValue);
                                }
			                	jsonObject.put("IndexType", indexType);
			                	jsonObject.put("IndexLength", globalIndexList.getVal("IndexLength"));
			                	jsonObject.put("IndexFlag", globalIndexList.getVal("IndexFlag"));
			                	// The Pickable flag of each field is reported to the client under
			                	// the name ValueExist.
			                	jsonObject.put("ValueExist", globalIndexList.getVal("Pickable"));
			                	globalIndexFields.put(jsonObject);
			                	globalIndexList.skip();
		                 }
		                 resultObj.put("golbalIndexFields", globalIndexFields);
		     }
		        return resultObj.toString(); 
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		// The comma-separated OptionalParameters are added to requiredParameters; null, "null" or
		// empty adds none.
		String optionalParam = this.request.getParameter("OptionalParameters");

		if (optionalParam == null || optionalParam.equalsIgnoreCase("null") || optionalParam.equals(""))
			return;

		StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
		while (tokenizer.hasMoreElements())
			requiredParameters.add((String) tokenizer.nextElement());
	}

	

}
