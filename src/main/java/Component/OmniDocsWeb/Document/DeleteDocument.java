/*
 * Deletes documents by moving them into the logged-in user's trash folder with one server request.
 * generateInputXml pairs each '#'-separated document id with a parent folder, builds a single move
 * request and stores it in the inherited inputXml. generateOutputParameterlist then sends it and
 * maps the result to JSON. Success and exception replies are JSON objects, while a non-zero server
 * Status is returned as an array holding one object.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DeleteDocument extends ComponentBase {

	/* (non-Javadoc)
	 * @see Component.ComponentBase#generateInputXml()
	 */
	public void generateInputXml() throws Exception 
	{
		JSONObject inputjson = new JSONObject(request.getAttribute("JSONRequest").toString());
		 String documentIndex=inputjson.getJSONObject("DeleteDocument").getString("documentId"); 
		 // The destination is never read from the request; it is always the user's trash folder.
		 String toId=sessionBean.getLoggedInUser().getTrashFolderId();
		 String parentIndex=inputjson.getJSONObject("DeleteDocument").getString("parentId");
		DMSInputXml dmsInputXml = new DMSInputXml();
		String documentList = "";
		String DocID = "";
		String parentId = "";
		StringTokenizer st = new StringTokenizer(documentIndex, "#");
		StringTokenizer st1 = new StringTokenizer(parentIndex, "#");
		Date date=new Date();
		 DateFormat format = new SimpleDateFormat("HH:mm");
		String timeForVersion=format.format(date).toString();
		// When there is more than one parent id, parents are paired with documents by position:
		// "d1#d2" with "p1#p2" moves d1 from p1 and d2 from p2. When there is only one, that whole
		// string is used for every document, so "d1#d2" with "p1" uses p1 for both. A parent list
		// shorter than the document list makes nextToken throw NoSuchElementException.
		boolean multipleParent = st1.countTokens()>1;
		while (st.hasMoreTokens()) {
			DocID = st.nextToken();
			parentId = multipleParent?st1.nextToken():parentIndex;
			documentList += dmsInputXml.getMoveDocumentIndexList(DocID,
					parentId);
		}
		timeForVersion="";
		inputXml = dmsInputXml.getMoveDocumentExt(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				documentList, toId, "", timeForVersion, "Y", "");
		
	}

	/* (non-Javadoc)
	 * @see Component.ComponentBase#generateOutputParameterlist()
	 */
	public String generateOutputParameterlist() throws Exception {
		JSONArray jsonarray = new JSONArray();
		String SuccessMessage = "Document(s) deleted successfully";
		String ErrorMessage = "Failed to delete document";
		JSONObject HookMessage = null;
		try {
			// Same localized map lookup as in the copy component; any failure leaves HookMessage
			// null and the fixed text is used.
			HookMessage = new JSONObject((String) session.getServletContext()
					.getAttribute(
							"HookMessages_"
									+ (String) session
											.getAttribute("LoggedInLanguage")));
		} catch (Exception e) {
			EWNGLogger.debug("", e, "");
		}
		String outputxml = "";
		DMSXmlResponse xmlResponse = new DMSXmlResponse();
		// A null value marks that no server response was parsed, which the check below uses to
		// choose the exception reply.
		xmlResponse = null;
		JSONObject result = new JSONObject();
		try {
			// Only EWException is caught here; any other exception from execute propagates to the
			// caller.
			outputxml = sessionBean.execute(inputXml);
			xmlResponse = new DMSXmlResponse(outputxml);
		} catch (EWException ex) {
			result.put("Status", "Error:" + ex.getErrorCode());
			result.put("ErrorMessage", ex.getMessage().toString());
		}
		if (xmlResponse != null) {
			// For a non-zero Status, ErrorMessage comes from the hook map when it has that code as
			// a key, otherwise it is the fixed failure text.
			if (!xmlResponse.getVal("Status").equalsIgnoreCase("0")) {

				JSONObject json = new JSONObject();

				if (HookMessage != null && HookMessage.has(xmlResponse.getVal("Status"))) {
					ErrorMessage = HookMessage.getString(xmlResponse
							.getVal("Status"));
					json.put("ErrorMessage", ErrorMessage);
				}

				else
					json.put("ErrorMessage", ErrorMessage);

				json.put("Status", "Error:" + xmlResponse.getVal("Error"));
				json.put("StatusCode", xmlResponse.getVal("Status"));
				// This failure reply is wrapped in a JSON array, for example
				// [{"ErrorMessage":"...","Status":"Error:...","StatusCode":"-5"}], unlike the
				// other two replies.
				jsonarray.put(json);
				return jsonarray.toString();
			}

			JSONObject json = new JSONObject();
			json.put("Status", "0");
			json.put("SuccessMessage", SuccessMessage);
			return json.toString();
		}

		// Reached only when execute threw EWException; result then holds Status "Error:<code>" and
		// the exception message.
		return result.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// OptionalParameters is split on commas into requiredParameters; null, "null" or empty
		// adds nothing.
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
