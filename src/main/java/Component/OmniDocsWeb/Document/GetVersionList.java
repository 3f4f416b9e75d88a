/*
 * Lists the versions of one document as JSON in two steps. generateInputXml builds a version-list
 * request for the DocId in the JSON request, using an empty id when it is missing.
 * generateOutputParameterlist runs that request and maps each Version element to a JSON object,
 * with batching counts alongside. initializeObject must run before both.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetVersionList extends ComponentBase{
	DMSInputXml dmsInputXml;
	public void generateInputXml() throws Exception {
		// "0.01" and "500" are the same arguments the checkout component passes when it checks a
		// document's versions.
		String versionNo = "0.01";
		String line = null;
		String DocIndex="";
		
		dmsInputXml=new DMSInputXml();
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		if (inputJson.getJSONObject("GetVersionList").has("DocId"))
			DocIndex = inputJson.getJSONObject("GetVersionList").getString("DocId");
		inputXml=dmsInputXml.getGetVersionListXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),DocIndex,versionNo,"500");
	}

	public String generateOutputParameterlist() throws Exception {

		// The cabinet's DateFormat setting, default DD/MM/YYYY, shapes CreationDateTime, which is
		// reduced to a date without time.
		String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");
		String xmlresponse = sessionBean.execute(inputXml);
		DMSXmlResponse res = new DMSXmlResponse(xmlresponse);
		JSONObject Batching = new JSONObject();
		JSONArray  VersionListArray = new JSONArray();
		JSONObject finalObject = new JSONObject();
		// The counts are copied as the response strings, not parsed to numbers.
		Batching.put("NoOfRecordsFetched", res.getVal("NoOfRecordsFetched"));
		Batching.put("TotalNoOfRecords", res.getVal("TotalNoOfRecords"));		
		DMSXmlList versionList = res.createList("Versions", "Version");
		// skip moves to the next Version element; without it the loop would never end.
		while(versionList.hasMoreElements()){
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("VersionNo", versionList.getVal("VersionNo"));
			jsonObject.put("CreatedByUser", versionList.getVal("CreatedByUser"));
			jsonObject.put("CreationDateTime", EWUtility.dateWithOutTime(versionList.getVal("CreationDateTime"),dateFormat));
			jsonObject.put("CreatedByAppName", versionList.getVal("CreatedByAppName"));
			jsonObject.put("VersionComment", versionList.getVal("VersionComment"));			
			jsonObject.put("ISIndex", versionList.getVal("ISIndex"));
			VersionListArray.put(jsonObject);
			versionList.skip();
		}
	
		finalObject.put("BatchingInfo", Batching);
		finalObject.put("VersionListInfo", VersionListArray);
		return finalObject.toString();
	}
	/**
	 * Stores the request objects used by the other methods; OptionalParameters is split on commas
	 * into requiredParameters, and a missing, empty or literal "null" value adds nothing.
	 */
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean,
			HttpSession session) throws Exception {
			this.request = request;
			this.sessionBean = sessionBean;
			this.session = session;
			StringTokenizer tempToken;
			String strInputParams = "";

			strInputParams = this.request.getParameter("OptionalParameters");
			if (!(strInputParams == null)) {
				if (strInputParams != null && !strInputParams.equalsIgnoreCase("null") && !strInputParams.equals("")) {
					tempToken = new StringTokenizer(strInputParams, ",");
					while (tempToken.hasMoreElements()) {
						this.requiredParameters.add((String) tempToken.nextElement());
					}
				}
			}
	}
}
