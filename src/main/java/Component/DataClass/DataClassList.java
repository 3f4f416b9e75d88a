/*
 * Lists data classes, one batch at a time, as a JSON array of names and indexes. generateInputXml
 * reads paging and sort parameters plus the JSON request body and stores the list request in
 * inputXml. generateOutputParameterlist runs that request and walks the result in the direction
 * held in sortOrder. sortOrder and batchEnable are fields because the second method reads what the
 * first set, so the calls must run as initializeObject, generateInputXml, then
 * generateOutputParameterlist.
 */
package Component.DataClass;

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

import util.CustomEncoder;

public class DataClassList extends ComponentBase {

	/**
	 * These defaults apply when the request omits SortOrder or BatchEnable.
	 */
	String sortOrder = "A";
	String batchEnable = "N";

	@Override
	public void generateInputXml() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();

		// Defaults used when a parameter is absent: order column "2", start index "0", up to 5000
		// records, type "G" and group "0".
		String orderBy = "2";
		String prevIndex = "0";
		String lastSortField = null;
		String noOfRecordsToFetch = "5000";
		String type = "G";
		String groupId = "0";
		String prevOrNext="";

		if(request.getParameter("OrderBy") != null){
			orderBy = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("OrderBy"));
		}

		if(request.getParameter("SortOrder") != null){
			sortOrder = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("SortOrder"));			// A - Ascending , D - Descending
		}

		if(request.getParameter("PrevIndex") != null){
			prevIndex = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("PrevIndex"));
		}

		if(request.getParameter("LastSortField") != null){
			lastSortField = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("LastSortField"));
		}

		if(request.getParameter("BatchSize") != null){
			noOfRecordsToFetch = CustomEncoder.TO_SANITIZE_STRING(request.getParameter("BatchSize"));
		}

		if(request.getParameter("BatchEnable") != null){
			batchEnable = request.getParameter("BatchEnable");
		}

		// BatchOption adjusts sortOrder after SortOrder has been read. "Prev" swaps it (D to A,
		// anything else to D), and "Next" keeps "A" and turns anything else into "D". An empty
		// value resets it to "A". For example, SortOrder=A with BatchOption=Prev requests "D"
		// order.
		if(request.getParameter("BatchOption") != null){
			prevOrNext=request.getParameter("BatchOption");
			if(prevOrNext != null && !prevOrNext.equals("")){

				if(prevOrNext.equals("Prev"))
				{
					if(sortOrder.equals("D"))
						sortOrder="A";
					else
						sortOrder="D";
				}
				else if(prevOrNext.equals("Next"))
				{
					if(sortOrder.equals("A"))
						sortOrder="A";
					else
						sortOrder="D";
				}

			}else{
				sortOrder="A";
			}
		}

		// The JSONRequest attribute must be present, since toString is called on it. An empty
		// string keeps type "G".
		if(request.getAttribute("JSONRequest").toString().length() != 0)
		{

			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			
			// Type is read from the body only when systemDefinedDC is "Y" in any case; the body
			// must then carry a Type key, or getString throws.
			type = 	jsonObject != null && jsonObject.has("systemDefinedDC") && "Y".equalsIgnoreCase(jsonObject.getString("systemDefinedDC"))  ? CustomEncoder.TO_SANITIZE_STRING(jsonObject.getString("Type"))  : "G";
		}
		inputXml = dmsInputXml.getGetDataDefListExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), orderBy, sortOrder, prevIndex, lastSortField, noOfRecordsToFetch, type, groupId);
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		// Any sortOrder other than "D" walks the list with isAscending true.
		boolean isAscending = true;
		if (sortOrder.equals("D")) {
			isAscending = false;
		}

		String dataClassList = "";
		JSONObject jsonObject1;
		JSONObject jsonObject;
		JSONObject statusMessage = new JSONObject();
		DMSXmlResponse dataClassListResponse; 


		try
		{
			// calling the service
			dataClassList = sessionBean.execute(inputXml);		
			dataClassListResponse = new DMSXmlResponse(dataClassList);
		}
		catch (Exception e)
		{
			statusMessage.put("Status", e.getMessage());
			return statusMessage.toString();
		}

		DMSXmlList dmsxmlList = dataClassListResponse.createList("DataDefinitions", "DataDefinition");

		JSONArray jsonArray = new JSONArray();

		// With batching on, the first array element is a count object holding TotalNoOfRecords and
		// noOfRecordsFetched, placed ahead of the records.
		if (batchEnable == "Y" || "Y".equals(batchEnable)) {

			jsonObject1 = new JSONObject();
			jsonObject1.put("TotalNoOfRecords", dataClassListResponse.getVal("TotalNoOfRecords"));
			jsonObject1.put("noOfRecordsFetched", dataClassListResponse.getVal("NoOfRecordsFetched"));
			jsonArray.put(jsonObject1);
		}

		// The same direction flag goes to reInitialize, hasMoreElements and skip, so all three use
		// one direction.
		dmsxmlList.reInitialize(isAscending);

		while (dmsxmlList.hasMoreElements(isAscending)) {
			jsonObject = new JSONObject();

			// Each entry carries only DataDefName and DataDefIndex.
			jsonObject.put("DataDefName",dmsxmlList.getVal("DataDefName"));
			jsonObject.put("DataDefIndex", dmsxmlList.getVal("DataDefIndex"));
			jsonArray.put(jsonObject);
			dmsxmlList.skip(isAscending);
		}

		return jsonArray.toString();
	}

	/**
	 * Stores the request, session bean and session, then adds each comma-separated
	 * OptionalParameters entry to requiredParameters.
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		String optionalParam = this.request.getParameter("OptionalParameters");
		if(!(optionalParam == null || optionalParam.equalsIgnoreCase("null") || optionalParam.equals("")))
		{
			StringTokenizer optionalTokens = new StringTokenizer(optionalParam,",");
			while(optionalTokens.hasMoreElements())
				this.requiredParameters.add((String)optionalTokens.nextElement());
		}
	}

}
