/*
 * Creates references to each '#'-separated object inside a target folder, making one server call
 * per id. All the work is in generateOutputParameterlist, which counts successes and failures and
 * returns them with the most recent failing status code. initializeObject must run first to supply
 * the request, session bean and session.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class CreateShortcut extends ComponentBase {

	/* (non-Javadoc)
	 * @see Component.ComponentBase#generateInputXml()
	 */
	public void generateInputXml() throws Exception 
	{
	}

	public String generateOutputParameterlist() throws Exception{
		String retXml = "";
JSONObject inputjson=new JSONObject(request.getAttribute("JSONRequest").toString());
		
		 String objectIndex=inputjson.getJSONObject("CreateShortcut").getString("objectId");//document or folder IDs delimited by #
		 String toId=inputjson.getJSONObject("CreateShortcut").getString("toId");
		
		 String objectType=inputjson.getJSONObject("CreateShortcut").getString("objectType");
		 DMSInputXml dmsInputXml = new DMSInputXml();
			JSONObject result = new JSONObject();
			String documentList = "";
			String docIDs = "";
			StringTokenizer st = new StringTokenizer(objectIndex, "#");
			
			boolean flag = true;
			String errorcode = "";
			String outputxml = "";
			int count1 = 0;
			int count2 = 0;
			DMSXmlResponse xmlResponse = new DMSXmlResponse();
			while (st.hasMoreElements()) {
				boolean called = false;
				try {
					// Reset before each call so the generic catch reads errorcode from this
					// iteration's response, not from the previous token's.
					xmlResponse = new DMSXmlResponse("");
					String object = st.nextToken();
					inputXml = dmsInputXml.getCreateReferencesXml(
							sessionBean.getCabinetName(), sessionBean.getUserDbId(),sessionBean.getCurrentDateTime(), 
							object,objectType,  toId);
					outputxml = sessionBean.execute(inputXml);
					xmlResponse = new DMSXmlResponse(outputxml);
					// Set only after execute and parsing both succeed, so a thrown call is counted
					// once in a catch and skipped by the status check below.
					called = true;
				} catch (EWException err) {
					count2++;
					flag = false;
					errorcode = String.valueOf(err.getErrorCode());
					// ErrorCode holds the exception's text, and a later exception overwrites it,
					// so only the last one is reported.
					result.put("ErrorCode", err.toString());
				} // Status_Check_Catch_2_Close
				catch (Exception e) {
					count2++;
					flag = false;
					errorcode = xmlResponse.getVal("Status");
					result.put("ErrorCode", e.toString());
				} // Status_Check_Catch_3_Close

				// The status of every response received is checked. Once flag is false it stays false.
				if (called) {
					if ("0".equals(xmlResponse.getVal("Status"))) {
						count1++;
					} // Status_Text_If_4_Close
					else {
						count2++;
						flag = false;
						errorcode = xmlResponse.getVal("Status");
					} // Status_Text_Else_4_Close
				} // Status_Flag_If_3_Close
			} // While_Loop_3_Close

			
			// Example: ids "1#2#3" where id 2 returns Status "-5" give success 2, failure 1 and
			// Status "-5". If every call succeeds the failure key is left out, and with no tokens
			// success is 0 with Status "0".
			if (flag) {
				result.put("success", count1);
				result.put("Status", "0");
			} // Flag_If_5_Close
			else {
				result.put("success", count1);
				result.put("failure", count2);
				result.put("Status", errorcode);
			} // Flag_Else_5_Close
			return result.toString();

	
	
	}

	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// Same comma-list handling as the other components: null, "null" or empty adds nothing to
		// requiredParameters.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null")
				&& !optionalParam.equals("")) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				requiredParameters.add((String) str.nextElement());
			}
		}
	}

}
