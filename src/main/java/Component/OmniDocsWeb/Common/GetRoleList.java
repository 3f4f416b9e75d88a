/*
 * Lists roles for the session's cabinet in one server call. It returns JSON holding batching
 * counts and an array of RoleId and RoleName pairs. Only generateOutputParameterlist does any
 * work, and it takes no input from the request body.
 */
package Component.OmniDocsWeb.Common;

import Component.ComponentBase;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetRoleList extends ComponentBase
{
	
	public GetRoleList()
	{
		super();
	
	}
	
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
	}


	public void generateInputXml()  throws Exception
	{
		
	}


	public String generateOutputParameterlist()  throws Exception
	{
		
		DMSXmlResponse xmlRoleResponse = null;

		// The request starts at index 0 with an empty last name and asks for up to 10000 records
		// in this single call; no further batch is requested. BatchingInfo passes on both
		// NoOfRecordsFetched and TotalNoOfRecords, so a caller can compare them.
		String prevIndex = "0";
		String sortOrder = "D";
		String orderBy = "2";
		String lastRoleName = "";
		String noOfRecordsToFetch = "10000";
		DMSInputXml inRoleListXml = new DMSInputXml();
		String ipXml = inRoleListXml.getGetRoleListXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),prevIndex,lastRoleName,orderBy,sortOrder,noOfRecordsToFetch);
		
		String retRoleListXml = sessionBean.execute(ipXml);
		xmlRoleResponse = new DMSXmlResponse(retRoleListXml);
		org.json.JSONObject finalObject = new org.json.JSONObject();
		org.json.JSONObject batching = new org.json.JSONObject();
	
		batching.put("NoOfRecordsFetched", xmlRoleResponse.getVal("NoOfRecordsFetched"));
		batching.put("TotalNoOfRecords", xmlRoleResponse.getVal("TotalNoOfRecords"));
		finalObject.put("BatchingInfo",batching);
		
		DMSXmlList roleList = xmlRoleResponse.createList("RoleList","Role");
		org.json.JSONArray jsonArray = new org.json.JSONArray(); 
		roleList.reInitialize(true);
		// skip(true) is the only call in the body that moves on through the list, once per Role
		// entry; each entry adds one object to the array.
		while(roleList.hasMoreElements(true)){
			org.json.JSONObject jsonObject = new org.json.JSONObject();
			jsonObject.put("RoleId",roleList.getVal("RoleId"));
			jsonObject.put("RoleName",roleList.getVal("RoleName"));	
			jsonArray.put(jsonObject);
			roleList.skip(true);
		}
		finalObject.put("RoleInfo",jsonArray);
		
		return finalObject.toString();
	}
}
