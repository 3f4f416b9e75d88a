/*
 * Lists a document's annotation groups and returns them as a JSON array with record counts.
 * generateOutputParameterlist reads the filter and paging fields, builds the annotation-group-list
 * request and runs it through the session bean. On status "0" it walks the AnnotationGroup entries
 * under AnnotationGroups in ascending order and copies thirteen fields of each into a JSON object.
 * On any other status only the response's Error text is returned, under Status. generateInputXml
 * is empty, so building and sending the request happen in one call.
 */
package Component.OmniDocsWeb.Annotation;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ViewNotes extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {

	}

	@Override
	public String generateOutputParameterlist() throws Exception {

		String retXml = "";
		DMSInputXml dmsInputXml = new DMSInputXml();
		try {
			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());			
			String docIndex = jsonObject.getString("DocumentIndex");
			// PageNo is optional and is passed as null when absent. Every other field is required:
			// a missing one raises JSONException, which is rethrown as IOException.
			String pageNo = null;
			if (jsonObject.has("PageNo")) {
				pageNo = jsonObject.getString("PageNo");
			}
			String prevAnnotIndex = jsonObject.getString("PrevAnnotIndex");
			String versionNo = jsonObject.getString("VersionNo");
			String noOfRecordsToFetch = jsonObject.getString("NoOfRecordsToFetch");
			String sortOrder = jsonObject.getString("SortOrder");
			String annotationType = jsonObject.getString("AnnotationType");

			inputXml = dmsInputXml.getGetAnnotationGroupListXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					docIndex, pageNo, prevAnnotIndex, versionNo, noOfRecordsToFetch, sortOrder, annotationType);
		} catch (JSONException e) {
			EWNGLogger.debug("", e, sessionBean.getCabinetName());
			throw new IOException("Error parsing JSON request string");
		}
		retXml = sessionBean.execute(inputXml);

		DMSXmlResponse outputXml = new DMSXmlResponse(retXml);

		if (!(outputXml.getVal("Status")).equalsIgnoreCase("0")) {
			// The failure reply has only a Status key, with no list or counts. Callers must check
			// for it before reading AnnotationsList.
			return new JSONObject().put("Status", outputXml.getVal("Error")).toString();
		}

		DMSXmlList annotationList = outputXml.createList("AnnotationGroups", "AnnotationGroup");
		JSONObject resultObject = new JSONObject();
		boolean isAscending = true;
		JSONArray annotationArray = new JSONArray();
		// reInitialize, hasMoreElements and skip all take the same isAscending flag. The skip at
		// the end of each pass is what moves the cursor to the next group.
		annotationList.reInitialize(isAscending);
		while (annotationList.hasMoreElements(isAscending)) {
			JSONObject obj = new JSONObject();
			obj.put("PageNo", annotationList.getVal("PageNo"));
			obj.put("AnnotGroupIndex", annotationList.getVal("AnnotGroupIndex"));
			obj.put("AnnotGroupName", annotationList.getVal("AnnotGroupName"));
			obj.put("AccessType", annotationList.getVal("AccessType"));
			obj.put("AnnotationBuffer", annotationList.getVal("AnnotationBuffer"));
			obj.put("AnnotationType", annotationList.getVal("AnnotationType"));
			obj.put("CreationDateTime", annotationList.getVal("CreationDateTime"));
			obj.put("LoginUserRights", annotationList.getVal("LoginUserRights"));
			obj.put("Owner", annotationList.getVal("Owner"));
			obj.put("RevisedDateTime", annotationList.getVal("RevisedDateTime"));
			obj.put("FinalizedFlag", annotationList.getVal("FinalizedFlag"));
			obj.put("FinalizedDateTime", annotationList.getVal("FinalizedDateTime"));
			obj.put("FinalizedBy", annotationList.getVal("FinalizedBy"));
			annotationArray.put(obj);
			annotationList.skip(isAscending);
		}
		resultObject.put("AnnotationsList", annotationArray);
		// Both counts are copied from the response as strings, not computed from the array length.
		resultObject.put("NoOfRecordsFetched", outputXml.getVal("NoOfRecordsFetched"));
		resultObject.put("TotalNoOfRecords", outputXml.getVal("TotalNoOfRecords"));
		return resultObject.toString();

	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
	}

}
