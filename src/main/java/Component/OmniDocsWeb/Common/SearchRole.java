/*
 * Lists the roles of a group, page by page, and returns them as JSON. It reads the group index,
 * role name, previous index and batch number from the "SearchRole" object of the JSON request
 * attribute. It builds a group-roles request with a page size of ten, runs it through the session
 * bean, and maps each returned Role to a JSON object beside the batching counters. Paging here
 * relies on the previous index from the client. initializeObject must run before
 * generateOutputParameterlist, because generateInputXml is empty.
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

public class SearchRole extends ComponentBase {

	/**
	 * Stores the request, session bean and session for the later call; no optional parameters are
	 * collected.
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
		
		
		String ipXml = "";
		String line=null;
		String groupIndex = "";
		String currentBatch = "1";
		String startFrom = "1";
		String roleAddName = "";
		String numberOfRecToFetch = "10";
		String previousIndex="";
		int batch = 1;		

		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		
		// The request key "groupAddName" supplies the group index passed to the roles call, not a
		// name.
		if(inputJson.getJSONObject("SearchRole").has("groupAddName")){
			groupIndex = inputJson.getJSONObject("SearchRole").getString("groupAddName");
		}
		
		if(inputJson.getJSONObject("SearchRole").has("RoleName")){
			roleAddName = inputJson.getJSONObject("SearchRole").getString("RoleName");
		}
		
		// prevIndex is forwarded unchanged and stays empty when absent, which is the value used
		// for the first page.
		if(inputJson.getJSONObject("SearchRole").has("prevIndex")){
			previousIndex = inputJson.getJSONObject("SearchRole").getString("prevIndex");
		}
		
		if(inputJson.getJSONObject("SearchRole").has("currentBatch")){
			currentBatch = inputJson.getJSONObject("SearchRole").getString("currentBatch");
			if(currentBatch.equals(""))
				currentBatch = "1";
		}
		
		// currentBatch must be numeric even though only the previous index drives paging; "abc"
		// throws NumberFormatException here, before any request is sent.
		batch = Integer.parseInt(currentBatch);
		
		if (batch>1){
			int i = (Integer.parseInt(numberOfRecToFetch)*(batch-1)) +1;
			
		}
	

		DMSInputXml inRoleListXml = new DMSInputXml();
		// Arguments are positional: the group index, the literal "G", the previous index, the page
		// size and the role name filter fill the slots shown.
		ipXml = inRoleListXml.getGroupRolesXml(
				sessionBean.getCabinetName(), sessionBean.getUserDbId(), groupIndex, "G", previousIndex, "", "1", "A", numberOfRecToFetch,roleAddName);
		
		String retRoleListXml = sessionBean.execute(ipXml);
		DMSXmlResponse xmlResponse = new DMSXmlResponse(retRoleListXml);
		DMSXmlList roleList = xmlResponse.createList("RoleInfo", "Role");	
		
		// Writes the list object to standard output on every call; the response is unaffected.
		System.out.println("ROle List:"+roleList);
		
		JSONObject finalObject = new JSONObject();
		JSONObject batching = new JSONObject();
		// The counters come from the top of the response, and currentBatch is echoed back as
		// received (after the empty-to-"1" default).
		batching.put("NoOfRecordsFetched", xmlResponse.getVal("NoOfRecordsFetched"));
		batching.put("TotalNoOfRecords", xmlResponse.getVal("TotalNoOfRecords"));
		batching.put("currentBatch", currentBatch);
		finalObject.put("BatchingInfo", batching);
		
		
		JSONArray jsonArray = new JSONArray();

		// Each Role contributes RoleId, RoleName, GroupRoleId and Privileges, and each value is
		// also printed to standard output before skip moves on.
		roleList.reInitialize(true);
		while(roleList.hasMoreElements(true)){
		JSONObject jsonObject = new JSONObject();
		
		jsonObject.put("RoleId",roleList.getVal("RoleId"));
		System.out.println("ROle ID: "+roleList.getVal("RoleId"));
		jsonObject.put("RoleName",roleList.getVal("RoleName"));
		System.out.println("ROle Name: "+roleList.getVal("RoleName"));
		jsonObject.put("GroupRoleId",roleList.getVal("GroupRoleId"));
		System.out.println("ROle Name: "+roleList.getVal("GroupRoleId"));
		jsonObject.put("Privileges",roleList.getVal("Privileges"));
		System.out.println("ROle Name: "+roleList.getVal("Privileges"));
		jsonArray.put(jsonObject);	
				
		roleList.skip(true);
	
		}

	
		// RoleInfo is an empty array when no Role elements are returned.
		finalObject.put("RoleInfo", jsonArray);
		return finalObject.toString();
}
}
