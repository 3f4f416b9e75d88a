/*
 * Searches users, optionally within a group and by a name filter, and returns one page of results
 * as JSON. The getOwner object of the request JSON supplies the group, the name and the wanted
 * batch. The batch number becomes a 1-based start position for a fixed page size of 10, in
 * ascending order on order field 2. The list reply provides the batch counts under BatchingInfo
 * and one UserInfo entry per user, with each creation date cut to the cabinet's date format.
 * initializeObject only stores the request, session bean and session that this method reads.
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

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SearchUser extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {

	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		// The cabinet's DateFormat setting, defaulting to DD/MM/YYYY, controls how each creation
		// date is written.
		String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");
		String ipXml = "";
		String line = null;
		String startFrom = "1";
		String sortOrder = "A";
		String orderBy = "2";
		String noOfRecordsTofetch = "10";
		String currentBatch = "1";
		int batch = 1;
		String retUserListXml = "";
		String groupIndex = "", userName = "", personalName = "", familyName = "";
		// getOwner must be present: getJSONObject throws JSONException when it is missing, and
		// nothing here catches it.
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());

		if (inputJson.getJSONObject("getOwner").has("groupAddName")) {
			groupIndex = inputJson.getJSONObject("getOwner").getString("groupAddName");
		}
		if (inputJson.getJSONObject("getOwner").has("UserName")) {
			userName = inputJson.getJSONObject("getOwner").getString("UserName");
		}
		/*
		 * Pagination: batch requested by the user
		 */
		if (inputJson.getJSONObject("getOwner").has("currentBatch")) {
			currentBatch = inputJson.getJSONObject("getOwner").getString("currentBatch");
			// An empty currentBatch is treated as batch 1, the same as when the key is absent.
			if(currentBatch.equals(""))
				currentBatch ="1";

		}
		// A non-numeric batch throws NumberFormatException straight to the caller.
		batch = Integer.parseInt(currentBatch);
		if (batch > 1) {
			// With 10 records per page, batch 3 gives 10 * (3 - 1) + 1 = 21. Batch 1 or below
			// keeps startFrom at 1.
			int sFrom = (Integer.parseInt(noOfRecordsTofetch)) * (batch - 1) + 1;
			startFrom = String.valueOf(sFrom);
			
		}
		// A lone "*" is sent as an empty name filter.
		if (userName.contentEquals("*"))

			userName = "";


		DMSInputXml inUserListXml = new DMSInputXml();

		// The single name value fills all three name arguments of the list call.
		ipXml = inUserListXml.getsearchUserlistExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				groupIndex, userName, userName, userName, null, sortOrder, orderBy, noOfRecordsTofetch, startFrom,
				null);
		retUserListXml = sessionBean.execute(ipXml);
		DMSXmlResponse xmlResponse = new DMSXmlResponse(retUserListXml);
		DMSXmlList userList = xmlResponse.createList("Users", "User");
		JSONObject finalObject = new JSONObject();
		JSONObject batching = new JSONObject();
		/*
		 * Batching info so that pagination can be shown in the UI.
		 */
		batching.put("NoOfRecordsFetched", xmlResponse.getVal("NoOfRecordsFetched"));
		batching.put("TotalNoOfRecords", xmlResponse.getVal("TotalNoOfRecords"));
		// currentBatch is echoed as the caller sent it, or as "1" when it was absent or empty.
		batching.put("currentBatch", currentBatch);
		finalObject.put("BatchingInfo",batching);

		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject;
		// Resets the cursor to the first User element; skip at the end of each pass advances it,
		// so each user is read once.
		userList.reInitialize(true);

		while (userList.hasMoreElements(true)) {
			jsonObject = new JSONObject();
			jsonObject.put("UserName", userList.getVal("UserName"));
			jsonObject.put("UserIndex", userList.getVal("UserIndex"));
			jsonObject.put("MailId", userList.getVal("MailId"));
			jsonObject.put("UserType", userList.getVal("UserType"));
			// The key spelling CreationdDateTime is used both for the reply lookup and for the
			// output JSON.
			jsonObject.put("CreationdDateTime", EWUtility.dateWithOutTime(userList.getVal("CreationdDateTime"), dateFormat));
			jsonArray.put(jsonObject);
			userList.skip(true);

		}


		finalObject.put("UserInfo", jsonArray);
		return finalObject.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {

		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
	}

}
