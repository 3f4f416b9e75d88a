/*
 * Requests the annotation groups of one document page and reports only whether the call succeeded.
 * generateInputXml reads DocId and pageNo from the "ThumbnailView" object of the JSON request
 * attribute and builds the request into the inherited inputXml. generateOutputParameterlist runs
 * it and maps the status to one of three small JSON replies; no annotation data is returned. The
 * calls must run in order: initializeObject, then generateInputXml, then
 * generateOutputParameterlist.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ChangeViewThumbnail extends ComponentBase {
	@Override
	public void generateInputXml() throws Exception {
		String retXml = "";
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		// Both keys are required; a missing DocId or pageNo throws a JSONException, which is not
		// caught here.
		String DocId = inputJson.getJSONObject("ThumbnailView").getString("DocId");
		String PageNo=inputJson.getJSONObject("ThumbnailView").getString("pageNo");
		DMSInputXml dmsInputXml = new DMSInputXml();
		
		// Only the cabinet, user, document and page vary; every other argument is a fixed literal.
		inputXml = dmsInputXml.getGetAnnotationGroupListXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), DocId, PageNo, "0", "0", "255", "A", "A");
		
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String outputxml = "";
		
		outputxml = sessionBean.execute(inputXml);
		DMSXmlResponse outputXml = new DMSXmlResponse(outputxml);
		
			// Status 50015 is tested first so that it gets its own reply with an ErrorCode field;
			// any other non-zero status falls to the next branch.
			if (outputXml.getVal("Status").equalsIgnoreCase("50015")) {
				JSONObject json = new JSONObject();
				json.put("ErrorCode", outputXml.getVal("Status"));
				json.put("Status", "Error:");
				return json.toString();
			}
			else if(!outputXml.getVal("Status").equalsIgnoreCase("0"))
			{
			 // For other failures, the error text from the response is appended after "Error:" in
			 // the Status field.
			 return new JSONObject().put("Status", "Error:" + outputXml.getVal("Error")).toString();
			}
		
				// Success reports Status "0" with no other fields.
				return new JSONObject().put("Status", "0").toString();
				
	}
			

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		String optionalParam = this.request.getParameter("OptionalParameters");

		// Null, the literal "null" in any case, or an empty value adds nothing. Otherwise each
		// comma-separated token is added, and empty tokens are dropped.
		if (optionalParam == null || optionalParam.equalsIgnoreCase("null") || optionalParam.equals(""))
			return;

		StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
		while (tokenizer.hasMoreElements())
			requiredParameters.add((String) tokenizer.nextElement());
	}
}
