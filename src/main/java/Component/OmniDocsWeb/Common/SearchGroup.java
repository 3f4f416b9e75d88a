/*
 * Runs a paged group search and returns the matching groups as JSON. It reads the "SearchGroup"
 * object from the JSON text in the request attribute "JSONRequest" and turns the requested batch
 * into a 1-based start record, using a fixed page size of ten. It then builds a group-list request
 * XML, runs it through the session bean, and converts each returned Group entry and the batching
 * counters into a JSON string. initializeObject must run before generateOutputParameterlist, which
 * reads the fields it sets; the request XML is built inside generateOutputParameterlist because
 * generateInputXml is empty.
 */
package Component.OmniDocsWeb.Common;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SearchGroup extends ComponentBase {

	/**
	 * Only stores the request, session bean and session in the inherited fields; unlike other
	 * components, this one reads no OptionalParameters.
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
	}

	@Override
	public void generateInputXml() throws Exception {
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		
		
		String retGroupListXml, ipXml = "";
		String line=null;
		String currentBatch = "1";
		String startFrom = "1";
		String groupAddName = "";
		String numberOfRecToFetch = "10";
		int batch = 1;		

		// The "JSONRequest" attribute must be set, and the parsed object must contain
		// "SearchGroup", or getJSONObject throws a JSONException.
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		
		if(inputJson.getJSONObject("SearchGroup").has("groupName")){
			groupAddName = inputJson.getJSONObject("SearchGroup").getString("groupName");
		}
		
		
		// An absent or empty currentBatch stays "1"; a non-numeric value makes the parseInt below
		// throw NumberFormatException.
		if(inputJson.getJSONObject("SearchGroup").has("currentBatch")){
			currentBatch = inputJson.getJSONObject("SearchGroup").getString("currentBatch");
			if(currentBatch.equals(""))
				currentBatch = "1";
		}
		
		batch = Integer.parseInt(currentBatch);
		
		// Worked example: batch 3 with ten records per page gives startFrom (10 * 2) + 1 = 21.
		// Batch 1, zero or a negative number keeps startFrom at "1".
		if (batch>1){
			int sFrom = (Integer.parseInt(numberOfRecToFetch)*(batch-1)) +1;
			startFrom = String.valueOf(sFrom);
		}

		DMSInputXml inGroupListXml = new DMSInputXml();
		// The group name from the request goes in as the search text, while the page size and
		// start record come from the values computed above.
		ipXml = inGroupListXml.getsearchGrouplistExtXml(
				sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", 
				groupAddName,"", "", "A", "2", numberOfRecToFetch, startFrom, "");

		retGroupListXml = sessionBean.execute(ipXml);

		DMSXmlResponse xmlResponse = new DMSXmlResponse(retGroupListXml);
		DMSXmlList groupList = xmlResponse.createList("Groups", "Group");
		
		

		JSONObject finalObject = new JSONObject();
		JSONObject batching = new JSONObject();
		// The counters are copied as returned, and currentBatch is echoed back after the
		// empty-to-"1" default.
		batching.put("NoOfRecordsFetched", xmlResponse.getVal("NoOfRecordsFetched"));
		batching.put("TotalNoOfRecords", xmlResponse.getVal("TotalNoOfRecords"));
		batching.put("currentBatch",currentBatch);
		finalObject.put("BatchingInfo", batching);
		
		JSONArray jsonArray = new JSONArray();

		// The list is reset to its first Group before the loop, and each pass calls skip after
		// reading the current entry's seven fields.
		groupList.reInitialize(true);
		while(groupList.hasMoreElements(true)){
			
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("GroupName", groupList.getVal("GroupName"));
			jsonObject.put("GroupIndex", groupList.getVal("GroupIndex"));
			jsonObject.put("GroupType", groupList.getVal("GroupType"));
			jsonObject.put("CreationDateTime", groupList.getVal("CreationDateTime"));
			jsonObject.put("ExpiryDateTime", groupList.getVal("ExpiryDateTime"));
			jsonObject.put("Privileges", groupList.getVal("Privileges"));
			jsonObject.put("ParentGroupIndex", groupList.getVal("ParentGroupIndex"));
			jsonArray.put(jsonObject);
			groupList.skip(true);
			
		}
	
		
		// GroupInfo is an empty array when the response lists no groups; BatchingInfo is still
		// present.
		finalObject.put("GroupInfo", jsonArray);
		
		return finalObject.toString();
}
}
