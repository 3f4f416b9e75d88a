/*
 * Creates a new version of a document between two process-lock calls and writes an audit trail
 * entry when the version step succeeds. All the work is in generateOutputParameterlist, and
 * generateInputXml does nothing, so the caller only needs initializeObject first. The reply JSON
 * carries Status and Error from the lock step if that step failed, otherwise from the version
 * step.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class CreateNewVersion extends ComponentBase {
	DMSInputXml dmsInputXml;

	public void generateInputXml() throws Exception 
	{
	}

	public String generateOutputParameterlist() throws Exception {
		String retXml = "";
		String strXml = "";
		String sDocIndex = "";
		String sVersionComment = "";
		String majorVersion = "";

		DMSInputXml dmsInputXml = new DMSInputXml();
		// The same day-granular date string goes to the lock, version and release calls.
		String sDateTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

		JSONObject inputjson = new JSONObject(request.getAttribute("JSONRequest").toString());
		
		// Each key is optional, and a missing key leaves its value as the empty string.
		if (inputjson.getJSONObject("createVersion").has("DocId")) 
		sDocIndex = inputjson.getJSONObject("createVersion").getString("DocId");
		
		if (inputjson.getJSONObject("createVersion").has("MajorVersion")) 
		majorVersion = inputjson.getJSONObject("createVersion").getString("MajorVersion");
		
		if (inputjson.getJSONObject("createVersion").has("VersionComment")) 
		{
			sVersionComment = inputjson.getJSONObject("createVersion").getString("VersionComment");
			// CR-LF pairs in the comment become single spaces, so "a\r\nb" is sent as "a b".
			sVersionComment = sessionBean.Replace(sVersionComment,"\r\n", " ");
		}

		

		// Sent here with "Y". The finally block below sends the same call with "N" after the
		// version step.
		strXml = dmsInputXml.getProcessLocksXml(
				sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				sDateTime, "0.0", "Y", "D",
				sDocIndex);
		try {
			retXml = sessionBean.execute(strXml);
		} catch (Exception e) {
			// Rethrowing keeps only the message and drops the original exception type and stack.
			throw new Exception(e.getMessage());
		}
		DMSXmlResponse lockResponse = new DMSXmlResponse(retXml);
		// A failure here returns at once, so neither the version call nor the "N" call in finally
		// is made.
		if (!"0".equalsIgnoreCase(lockResponse.getVal("Status"))) {
			JSONObject lockResult = new JSONObject();
			lockResult.put("Status", lockResponse.getVal("Status"));
			lockResult.put("Error", lockResponse.getVal("Error"));
			return lockResult.toString();
		}
		DMSXmlResponse xmlResponse1;
		try {
			retXml = sessionBean.execute(dmsInputXml
					.getCreateDocumentVersionXml(sessionBean.getCabinetName(),
							sessionBean.getUserDbId(), sDateTime, sDocIndex,
							null, sVersionComment, majorVersion));

			 DMSXmlResponse xmlResponse = new DMSXmlResponse(retXml);
			           // Kept separately because xmlResponse is reassigned to the property lookup
			           // below, and the final reply must report the version call's Status.
			           xmlResponse1 = new DMSXmlResponse(retXml);
			if (xmlResponse.getVal("Status").equalsIgnoreCase("0")) {
				String actionId = "307";
				strXml = dmsInputXml.getGetDocumentPropertyXml(
						sessionBean.getCabinetName(),
						sessionBean.getUserDbId(), null,
						sDocIndex, "Y", null);
				retXml = sessionBean.execute(strXml);

				xmlResponse = new DMSXmlResponse(retXml);
				// The audit text is the version number, a pipe and the name, for example
				// "1.1|Report".
				String docName = xmlResponse
						.getVal("DocumentName");
				docName = xmlResponse
						.getVal("DocumentVersionNo")
						+ "|" + docName;
				sessionBean.generateAuditTrail(actionId,
						"D", sDocIndex,
						"D", "-1", "", docName);

			}
		}// try_3_Close
		catch (Exception e) {
			throw new Exception(e.getMessage());
		} finally {
			// Runs whether the version step succeeded, failed or threw, so every "Y" call that
			// succeeded is followed by an "N" call.
			strXml = dmsInputXml.getProcessLocksXml(
					sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					sDateTime, "0.0", "N",
					"D", sDocIndex);
			retXml = sessionBean.execute(strXml);
		}// finally_Close
		// Reached only when no exception occurred; Status "0" here means the version was created.
		JSONObject resultObj = new JSONObject();
		resultObj.put("Status", xmlResponse1.getVal("Status"));
		resultObj.put("Error", xmlResponse1.getVal("Error"));
		return resultObj.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest httpservletrequest,
			EWSessionBean ewsessionbean, HttpSession httpsession)
			throws Exception {
		this.request = httpservletrequest;
		this.sessionBean = ewsessionbean;
		this.session = httpsession;
	}
}
