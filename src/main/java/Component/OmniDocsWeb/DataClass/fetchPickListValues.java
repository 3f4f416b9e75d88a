/*
 * Fetches the pick-list values of a data-class field and returns them as JSON.
 * generateOutputParameterlist reads the field identifiers, paging values and a decoded prefix from
 * the top level of the JSON request attribute. It builds the pick-list request into the inherited
 * inputXml and runs it through the session bean. On status "0" it returns the values with their
 * counts; otherwise it returns just the status. initializeObject must run first: it stores the
 * request context and collects the comma-separated OptionalParameters into requiredParameters.
 * generateInputXml is left empty.
 */
package Component.OmniDocsWeb.DataClass;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class fetchPickListValues extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
	}

	/**
	 * The request XML is built here, not in generateInputXml, so this method does both steps and
	 * depends only on initializeObject having run.
	 */
	@Override
	public String generateOutputParameterlist() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();
		String currentBatch = "";
		// currentBatch is optional and defaults to "". datadefIndex, dataFieldIndex, objectType,
		// startFrom, noOfRecords and prefixString are required. A missing key is logged and
		// surfaces as an IOException, so execution is never reached.
		try {

			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			if (jsonObject.has("currentBatch")){
				currentBatch = jsonObject.getString("currentBatch");
			}
			String datadefIndex = jsonObject.getString("datadefIndex");
			String dataFieldIndex = jsonObject.getString("dataFieldIndex");
			String objectType = jsonObject.getString("objectType");
			String startFrom = jsonObject.getString("startFrom");
			String noOfRecords = jsonObject.getString("noOfRecords");
			String prefixString= jsonObject.getString("prefixString");
			// The prefix arrives encoded and is decoded with EWUtility before it is placed in the
			// request.
			prefixString=EWUtility.decode(prefixString);
			inputXml=dmsInputXml.getPickListValues(sessionBean.getCabinetName(), sessionBean.getUserDbId(),datadefIndex,dataFieldIndex,objectType,prefixString,startFrom,noOfRecords);
		} catch (JSONException e) {
			  EWNGLogger.debug("", e, sessionBean.getCabinetName());
			  throw new IOException("Error parsing JSON request string");
		  }
		
		String returnXml = "";
		// Runs the inputXml set in the try block; this line is only reached when every required
		// key was present.
		returnXml = sessionBean.execute(inputXml);
		
		DMSXmlResponse xmlResponse = new DMSXmlResponse(returnXml); 
		JSONObject responseObject = new JSONObject();
		
		// This response uses a lowercase "status" key, unlike the "Status" key checked by the
		// document components.
		if (xmlResponse.getVal("status").equals("0")) 
		{

			// parsing the pick list data in response xml and adding the data to response json	
			DMSXmlList pageList = xmlResponse.createList("Fields", "PickListValue");
			// Each PickListValue becomes an object holding its PickListIndex and FieldValue, in
			// response order.
			JSONArray pickList = new JSONArray(); 
			pageList.reInitialize(true);
			while (pageList.hasMoreElements(true)) {  

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("PickListIndex", pageList.getVal("PickListIndex"));
				jsonObject.put("FieldValue", pageList.getVal("FieldValue"));
				pickList.put(jsonObject);  
				pageList.skip(true); 
			}

			// The counts sit at the top level of the response, while currentBatch is nested under
			// "batching"; this shape differs from the BatchingInfo object of the search
			// components.
			JSONObject batching = new JSONObject();
			responseObject.put("pickList", pickList);
			responseObject.put("NoOfRecordsFetched", xmlResponse.getVal("NoOfRecordsFetched"));
			responseObject.put("TotalNoOfRecords", xmlResponse.getVal("TotalNoOfRecords"));
			batching.put("currentBatch", currentBatch);
			responseObject.put("batching", batching);
		}
		else {
		new JSONObject();
		// On failure the reply carries only the status code, with no pick list or counts.
		responseObject.put("status" , xmlResponse.getVal("status"));
		return responseObject.toString();
		}
		
		return responseObject.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		// Null, the literal text "null" in any case, or an empty value adds nothing. Worked
		// example: "a,b" adds "a" and "b". StringTokenizer drops empty tokens, so "a,,b" adds the
		// same two names.
		String optionalParam = this.request.getParameter("OptionalParameters");

		if (optionalParam == null || optionalParam.equalsIgnoreCase("null") || optionalParam.equals(""))
			return;

		StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
		while (tokenizer.hasMoreElements())
			requiredParameters.add((String) tokenizer.nextElement());
	}

}
