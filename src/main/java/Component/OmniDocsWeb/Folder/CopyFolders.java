/*
 * Copies each folder in a "#"-separated list into the target folder, first reading each folder's
 * current parent from its properties. Successful copies and thrown exceptions are tallied
 * separately, and the JSON result reports the counts and a status code. Error text comes from the
 * hook messages stored in the servlet context for the session language, with a fixed fallback key.
 * initializeObject must run first.
 */
package Component.OmniDocsWeb.Folder;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class CopyFolders extends ComponentBase {
	@Override
	public void generateInputXml() throws Exception {
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		// Expects a "CopyFolders" object holding FolderId, toId and parentId; getString throws if
		// any of them is missing.
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		String folderIndex = inputJson.getJSONObject("CopyFolders").getString("FolderId");
		String toId = inputJson.getJSONObject("CopyFolders").getString("toId");
		String parentId = inputJson.getJSONObject("CopyFolders").getString("parentId");
		JSONObject result = new JSONObject();

		StringTokenizer folderTokens = new StringTokenizer(folderIndex, "#");
		StringTokenizer parentTokens = new StringTokenizer(parentId, "#");
		boolean multipleParent = parentTokens.countTokens() > 1 ? true : false;

		// Becomes false at the first failure and never resets. After that, later responses with
		// Status "0" no longer raise count1 and later status codes no longer replace errorcode.
		boolean flag = true;
		String errorcode = "";
		String outputxml = "";
		int count1 = 0;
		int count2 = 0;

		DMSXmlResponse xmlResponse = new DMSXmlResponse();
		DMSInputXml dmsInputXml = new DMSInputXml();

		String SuccessMessage = "COPY_FOLDER_SUCCESS";
		String ErrorMessage = "COPY_FOLDER_FAILURE";

		JSONObject hookMessage = null;
		try {
			// If the hook message JSON is absent or unparsable, the error is logged and
			// hookMessage stays null, so the default texts are used.
			hookMessage = new JSONObject((String) session.getServletContext()
					.getAttribute("HookMessages_" + (String) session.getAttribute("LoggedInLanguage")));
		} catch (Exception e) {
			EWNGLogger.debug("", e, sessionBean.getCabinetName());
		}
		String HookErrorMessage = "";
		String HookErrorCode = "";
		// Stays null until the first copy response arrives; the catch blocks use this to decide
		// whether to write the error text into the result.
		xmlResponse = null;
		while (folderTokens.hasMoreElements()) {
			try {
				String folder = folderTokens.nextToken();
				// The copy call receives the folder's current parent from its properties, not the
				// parentId value sent in the request.
				inputXml = dmsInputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(),
						sessionBean.getUserDbId(), null, folder, "Y");
				String retXml = sessionBean.execute(inputXml);
				DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
				String parent = outputXml.getVal("ParentFolderIndex");

				inputXml = dmsInputXml.getCopyFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "",
						folder, toId, parent, "Y", "255", "Y");

				outputxml = sessionBean.execute(inputXml);
				xmlResponse = new DMSXmlResponse(outputxml);

				if (flag) {
					// A non-zero Status counts as neither a success nor a failure. For three
					// folders returning "0", "7" and "0", the tally is count1 = 1 and count2 = 0,
					// but flag is false.
					if ("0".equals(xmlResponse.getVal("Status"))) {
						flag = true;
						count1++;
					} else {
						flag = false;
						errorcode = xmlResponse.getVal("Status");
					}
				}
			} catch (EWException eWException) {
				// Thrown errors are counted in count2. Status and ErrorMessage are written into
				// the result only if no copy response has been received yet in this request.
				count2++;
				flag = false;
				HookErrorCode = String.valueOf(eWException.getErrorCode());
				errorcode = HookErrorCode;
				if (xmlResponse == null) {
					if (hookMessage != null && hookMessage.has(HookErrorCode)) {
						HookErrorMessage = hookMessage.getString(HookErrorCode);
						result.put("Status", "Error:" + HookErrorMessage);
						result.put("ErrorMessage", HookErrorMessage);
					} else {
						result.put("Status", "Error:" + eWException.getMessage().toString());
						result.put("ErrorMessage", eWException.getMessage().toString());
					}
				}
			} catch (Exception e) {
				count2++;
				flag = false;
				if (xmlResponse != null) {
					errorcode = xmlResponse.getVal("Status");
				}
				result.put("Status", "Error:" + e.getMessage().toString());
				result.put("ErrorMessage", e.getMessage().toString());
			}

		}

		// Success requires every response to have Status "0" and no exceptions. For example, three
		// clean copies give success 3 and Status "0".
		if (flag && (count2 == 0)) {
			result.put("success", count1);
			result.put("Status", "0");
			result.put("SuccessMessage", SuccessMessage);
		} else {
			result.put("success", count1);
			result.put("failure", count2);
			// Status becomes either the first non-zero status or the code of the most recent
			// exception, whichever was set last.
			result.put("Status", errorcode);
			
			if (xmlResponse != null) {
				// The message is looked up by the last response's Status, falling back to
				// "COPY_FOLDER_FAILURE". When no response was ever received, the ErrorMessage set
				// in a catch block remains.
				if (hookMessage != null && hookMessage.has(xmlResponse.getVal("Status"))) {
					ErrorMessage = hookMessage.getString(xmlResponse.getVal("Status"));
					result.put("ErrorMessage", ErrorMessage);
				} else
					result.put("ErrorMessage", ErrorMessage);

			}

		}

		return result.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// OptionalParameters is split on commas into requiredParameters; the literal "null" and
		// the empty string are ignored.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements()) {
				requiredParameters.add((String) tokenizer.nextElement());
			}
		}
	}

}
