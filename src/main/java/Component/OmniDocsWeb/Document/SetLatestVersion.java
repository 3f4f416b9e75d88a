/*
 * Makes a chosen version of a document its latest version while the document is locked. The steps
 * run in order: lock the document, call set-as-latest, re-read the document name for an audit
 * entry on status 0, and then release the lock. Once the lock call has returned, the finally block
 * releases the lock whether set-latest succeeds or throws. The reply JSON carries the Status and
 * Error of the set-latest response. initializeObject stores the request, session bean and session
 * read here.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SetLatestVersion extends ComponentBase {

	DMSInputXml dmsInputXml;

	@Override
	public void generateInputXml() throws Exception {

	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String retXml = "";
		String strXml = "";
		String docId = "";
		String versionComment = "";
		String versionNo = "";
		String line = null;
		
		DMSInputXml dmsInputXml = new DMSInputXml();
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		
		// setLatestVersion must be present in the request JSON, while DocId and VersionNo default
		// to empty strings.
		if (inputJson.getJSONObject("setLatestVersion").has("DocId")) {
			docId = inputJson.getJSONObject("setLatestVersion").getString("DocId");
		}
		
		if (inputJson.getJSONObject("setLatestVersion").has("VersionNo")) {
			versionNo = inputJson.getJSONObject("setLatestVersion").getString("VersionNo");
		}
		
		// For example, version 2.0 gives the comment "Version-No 2.0 set-latest".
		versionComment = "Version-No "+versionNo+" set-latest";
		
		// The "Y" flag here and the "N" flag in the finally block take and release the lock on
		// docId.
		strXml = dmsInputXml.getProcessLocksXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), null,
				"0.0", "Y", "D", docId);

		try {
			retXml = sessionBean.execute(strXml);
		} catch (Exception e) {
			// This call sits before the try, so if locking fails the finally release is skipped;
			// only the message is kept in the rethrown exception.
			throw new Exception(e.getMessage());
		}
		DMSXmlResponse xmlResponse;
		// Response of the set-latest call, returned to the caller
		DMSXmlResponse xmlResponse1;
		try {
			strXml = dmsInputXml.getSetAsLatestVersionXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), null,
					docId, versionNo, versionComment);
			retXml = sessionBean.execute(strXml);
			xmlResponse = new DMSXmlResponse(retXml);
			// Two wrappers are built from the same reply because xmlResponse is reused for the
			// property call below, while xmlResponse1 keeps the set-latest reply for the final
			// JSON.
			xmlResponse1 = new DMSXmlResponse(retXml);
			String actionId = "309";
			// Any non-empty Error becomes an exception. For status -50027 its LockMessage is used
			// instead, unless that message is empty.
			String strError = xmlResponse.getVal("Error") == null ? "" : xmlResponse.getVal("Error");
			if (!strError.equalsIgnoreCase("")) {
				String strMsg = "";
				if (xmlResponse.getVal("Status").equalsIgnoreCase("-50027"))
					strMsg = xmlResponse.getVal("LockMessage");
				if (strMsg.equalsIgnoreCase(""))
					strMsg = strError;
				
				throw new Exception(strMsg);

			}
			// Only status 0 writes an audit entry; any other status without an Error returns
			// normally with no entry.
			if (xmlResponse.getVal("Status").equalsIgnoreCase("0")) {

				strXml = dmsInputXml.getGetDocumentPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
						null, docId, "Y", null);

				retXml = sessionBean.execute(strXml);
				xmlResponse = new DMSXmlResponse(retXml);
				String comment = "";
				// The audit comment is the version and the document name joined by "|", for
				// example "2.0|Report".
				comment = versionNo + "|" + xmlResponse.getVal("DocumentName");
				sessionBean.generateAuditTrail(actionId, "D", docId, "D", "-1", "", comment);
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
		finally
		{
			// Runs on both success and failure, so the lock taken above does not outlive this
			// call.
			strXml = dmsInputXml.getProcessLocksXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), null,
					"0.0", "N", "D", docId);
			
			retXml = sessionBean.execute(strXml);
		}

		JSONObject resultObj = new JSONObject();
		// If Error is null, JSONObject.put leaves the key out of the reply.
		resultObj.put("Status", xmlResponse1.getVal("Status"));
		resultObj.put("Error", xmlResponse1.getVal("Error"));
		return resultObj.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
	}

}
