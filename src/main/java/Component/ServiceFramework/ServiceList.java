/*
 * Fetches the service list from the server and turns each ServiceInfo entry into a JSON object
 * with its name, ids, status, start time, whole-hour duration and a computed end time. A final
 * object holding NoOfRecordsFetched is appended after the entries. A failed call, or a Status
 * other than "0", ends in an Exception carrying the message or the server's Error text.
 */
package Component.ServiceFramework;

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

public class ServiceList extends ComponentBase {

	public void generateInputXml() throws Exception {}

	public String generateOutputParameterlist() throws Exception {		
		DMSInputXml inputXml = new DMSInputXml();
		String input = inputXml.getServiceList(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", "10000");
		String outputXml = "";
		DMSXmlResponse xmlResp; 
		try{
			outputXml  = sessionBean.execute(input);
			xmlResp = new DMSXmlResponse(outputXml);
		}catch (Exception e) {
			// Only the message is kept; the original exception's type and stack are dropped.
			throw new Exception(e.getMessage());
		}
		String status = xmlResp.getVal("Status");
		if (!status.equalsIgnoreCase("0")) {
			throw new Exception(xmlResp.getVal("Error"));
		}
		DMSXmlList dmsxmlList = xmlResp.createList("Services", "ServiceInfo");
		String serviceName = "",serviceId = "",serviceDescription = "",serviceTypeName = "",serviceStatus = "",serviceTypeId = "",
				startTime = "", duration = "", hrs = null, mts = null, endTime = null;
		int time = 0, tempInt = 0;
		JSONArray jsonArray = new JSONArray();
		dmsxmlList.reInitialize(true);
		while (dmsxmlList.hasMoreElements(true)) {
			serviceName = dmsxmlList.getVal("ServiceName");
			serviceId = dmsxmlList.getVal("ServiceId");
			serviceDescription = dmsxmlList.getVal("ServiceTypeDescription");
			serviceTypeName = dmsxmlList.getVal("ServiceTypeName");
			serviceStatus = dmsxmlList.getVal("ServiceStatus");
			serviceTypeId = dmsxmlList.getVal("ServiceTypeId");
			startTime = dmsxmlList.getVal("StartTime");
			// StartTime must begin with "HH:MM": hrs takes characters 0–1 and mts takes characters
			// 3–4, and a shorter value throws StringIndexOutOfBoundsException.
			startTime = startTime.substring(0, 5); 
			hrs = startTime.substring(0, 2);
			mts = startTime.substring(3, 5);
			duration = dmsxmlList.getVal("Duration");
			// Keeps the integer part, so "3.5" becomes "3"; a duration with no "." makes indexOf
			// return -1 and substring throw.
			duration = duration.substring(0,duration.indexOf("."));
			/*to calculate end time*/
			tempInt = 24 - Integer.parseInt(hrs);
			if(tempInt <= Integer.parseInt(duration)){
				time = Integer.parseInt(duration)-tempInt;
				endTime = time + ":" + mts;
			}else{
				time = Integer.parseInt(hrs)+Integer.parseInt(duration);
				endTime = time + ":" + mts;
			}
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("ServiceName", serviceName);
			jsonObject.put("ServiceId", serviceId);
			jsonObject.put("ServiceTypeDescription", serviceDescription);
			jsonObject.put("ServiceTypeName", serviceTypeName);
			jsonObject.put("ServiceStatus", serviceStatus);
			jsonObject.put("ServiceTypeId", serviceTypeId);
			jsonObject.put("StartTime", startTime);
			jsonObject.put("Duration", duration);
			jsonObject.put("EndTime", endTime);
			jsonArray.put(jsonObject);
			dmsxmlList.skip(true);
		}
		// The last array element is this count object, not a service, so callers must read it
		// apart from the entries.
		jsonArray.put(new JSONObject()
					.put("TotalNoOfRecords", xmlResp.getVal("NoOfRecordsFetched")));
		return jsonArray.toString();
	}

	/**
	 * Stores the request context; comma-separated OptionalParameters go into requiredParameters
	 * unless the value is null, "null" or empty.
	 */
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean, HttpSession session) throws Exception {
		String optionalParam = null;
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		optionalParam = this.request.getParameter("OptionalParameters");
		if (null != optionalParam && !optionalParam.equalsIgnoreCase("null")
				&& !optionalParam.equals("")) {
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements()) {
				requiredParameters.add((String) tokenizer.nextElement());
			}
		}
	}
}
