/*
 * Turns a JSON request into a DMS call that lists annotation groups for one page of a document,
 * then turns the XML reply into JSON. initializeObject stores the request, session bean and
 * session and must run first, since generateInputXml reads them. generateInputXml builds the call
 * into the inherited inputXml field. generateOutputParameterlist then executes that call through
 * the session bean and returns either an error object or an object holding BatchingInfo and a
 * groupList array.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetAnnotationGroupList extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
		// Needs the request attribute JSONRequest to be set; getString throws JSONException if
		// documentId, pageNo or annotationType is missing or not a value it can read as a string.
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());

		String documentId = inputJson.getString("documentId");
		String pageNo = inputJson.getString("pageNo");
		String annotationType = inputJson.getString("annotationType");

		DMSInputXml dmsInputXml = new DMSInputXml();
		// Cabinet name and user DB id come from the session bean; the four literal arguments are
		// always sent unchanged, and only annotationType varies the filter.
		inputXml = dmsInputXml.getGetAnnotationGroupListXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				documentId, pageNo, "0", "0", "255", "A", annotationType);

	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String outputxml = "";
		outputxml = sessionBean.execute(inputXml);
		DMSXmlResponse outputXml = new DMSXmlResponse(outputxml);
		// Status 50015 gives an error object whose Status is just "Error:" with no message; any
		// other status except "0" appends the reply's Error text, e.g.
		// {"ErrorCode":"x","Status":"Error:msg"}.
		if (outputXml.getVal("Status").equalsIgnoreCase("50015")) {
			JSONObject json = new JSONObject();
			json.put("ErrorCode", outputXml.getVal("Status"));
			json.put("Status", "Error:" + "");
			return json.toString();
		} else if (!outputXml.getVal("Status").equalsIgnoreCase("0")) {
			JSONObject json = new JSONObject();
			json.put("ErrorCode", outputXml.getVal("Status"));
			json.put("Status", "Error:" + outputXml.getVal("Error"));
			return json.toString();
		}

		JSONObject finalObject = new JSONObject();
		JSONObject jsonObject1 = new JSONObject();
		// Both batching counts are copied as the strings the reply holds, so an absent tag gives
		// whatever getVal returns for it.
		jsonObject1.put("NoOfRecordsFetched", outputXml.getVal("NoOfRecordsFetched"));

		jsonObject1.put("TotalNoOfRecords", outputXml.getVal("TotalNoOfRecords"));
		finalObject.put("BatchingInfo", jsonObject1);
		JSONArray jsonArray = new JSONArray();

		DMSXmlResponse dmsXmlResponse = new DMSXmlResponse(outputXml.toString());
		DMSXmlList dmsXmlList = dmsXmlResponse.createList("AnnotationGroups", "AnnotationGroup");
		DMSXmlList annotationGroupList = outputXml.createList("AnnotationGroups", "AnnotationGroup");
		// reInitialize resets the cursor before the first read, and skip at the end moves it
		// forward; without skip, hasMoreElements stays true and the loop never ends.
		for (annotationGroupList.reInitialize(); annotationGroupList.hasMoreElements();) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("PageNo", annotationGroupList.getVal("PageNo"));
			jsonObject.put("AnnotGroupIndex", annotationGroupList.getVal("AnnotGroupIndex"));
			jsonObject.put("AnnotGroupName", annotationGroupList.getVal("AnnotGroupName"));
			jsonObject.put("AccessType", annotationGroupList.getVal("AccessType"));
			jsonObject.put("AnnotationBuffer", annotationGroupList.getVal("AnnotationBuffer"));
			jsonObject.put("AnnotationType", annotationGroupList.getVal("AnnotationType"));
			jsonObject.put("CreationDateTime", annotationGroupList.getVal("CreationDateTime"));
			jsonObject.put("Owner", annotationGroupList.getVal("Owner"));
			jsonObject.put("LoginUserRights", annotationGroupList.getVal("LoginUserRights"));
			jsonObject.put("RevisedDateTime", annotationGroupList.getVal("RevisedDateTime"));
			jsonObject.put("FinalizedFlag", annotationGroupList.getVal("FinalizedFlag"));
			jsonObject.put("FinalizedDateTime", annotationGroupList.getVal("FinalizedDateTime"));
			jsonObject.put("FinalizedBy", annotationGroupList.getVal("FinalizedBy"));
			jsonArray.put(jsonObject);
			annotationGroupList.skip();
		}

		finalObject.put("groupList", jsonArray);

		return finalObject.toString();

	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// OptionalParameters is split on commas into requiredParameters; null, the literal text
		// "null" in any case, or an empty value add nothing, and StringTokenizer drops empty
		// pieces, so "a,,b" adds a and b.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements()) {
				requiredParameters.add((String) tokenizer.nextElement());
			}
		}

	}

}
