/*
 * Adds a note annotation to one page of a document and reports the result as JSON.
 * generateOutputParameterlist does all the work. It reads the request fields and names the
 * annotation group after the step, the logged-in user and the current time. It then sends the
 * add-annotation request through the session bean and maps a non-zero status to a localized error
 * message. generateInputXml is empty, so the inherited inputXml field is filled and used within
 * one call.
 */
package Component.OmniDocsWeb.Annotation;

import Component.ComponentBase;

import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AddNotes extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {

	}

	@Override
	public String generateOutputParameterlist() throws Exception {

		DMSInputXml dmsInputXml = new DMSInputXml();

		try {
			// Every field read below is required: a missing key makes getString throw
			// JSONException, which is logged and rethrown as IOException.
			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			String docId = jsonObject.getString("DocumentIndex");
			String accessType = jsonObject.getString("AccessType");
			String strNoteOnPage = jsonObject.getString("PageNo");
			String notesBuffer = jsonObject.getString("NotesBuffer");
			String loginUserRights = jsonObject.getString("LoginRights");
			String stepName = jsonObject.getString("StepName");

			// The pattern gives 12-hour time with an AM/PM marker, then day/month/year. Its
			// resolution is one second, so two notes added in the same second by the same user at
			// the same step get the same group name.
			String sbAnnotGroupName = new SimpleDateFormat("hh:mm:ss aa, dd/MM/yyyy").format(new Date());
			String finalAnnotationGroupName = "";
			// An empty StepName gives "<user> <time>". Any other value is put in front, giving
			// "<step>-<user> <time>".
			if (("").equals(stepName)) {
				finalAnnotationGroupName = sessionBean.getLoggedInUser().getUserName() + " " + sbAnnotGroupName;

			} else {
				finalAnnotationGroupName = stepName + "-" + sessionBean.getLoggedInUser().getUserName() + " "
						+ sbAnnotGroupName;
			}

			String ownerindex = Integer.toString(sessionBean.getLoggedInUser().getUserIndex());

			inputXml = dmsInputXml.getAddAnnotationXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), docId,
					accessType, strNoteOnPage, finalAnnotationGroupName, sessionBean.getCurrentDateTime(), notesBuffer,
					loginUserRights, "", sessionBean.getLoggedInUser().getUserName(), ownerindex, "N");

		} catch (JSONException e) {
			EWNGLogger.debug("", e, sessionBean.getCabinetName());
			throw new IOException("Error parsing JSON request string");
		}

		String retXml = "";
		retXml = sessionBean.execute(inputXml);
		DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
		JSONObject hookMessage = null;
		try {
			// The message table for the session language sits in the servlet context under
			// "HookMessages_" plus the language. If it is absent or does not parse, the exception
			// is logged, hookMessage stays null and the default message is used.
			hookMessage = new JSONObject((String) session.getServletContext()
					.getAttribute("HookMessages_" + (String) session.getAttribute("LoggedInLanguage")));

		} catch (Exception e) {
			EWNGLogger.debug("", e, sessionBean.getCabinetName());
		}

		String ErrorMessage = "FAILED_TO_ADD_NOTES";
		String SuccessMessage = "Notes_added";
		// On failure, Status carries the response's Error text, and ErrorMessage is looked up in
		// the language table by the raw status code. For example, a status code with no entry in
		// the table falls back to FAILED_TO_ADD_NOTES.
		if (!(outputXml.getVal("Status")).equalsIgnoreCase("0")) {
			JSONObject json = new JSONObject();
			json.put("Status", outputXml.getVal("Error"));

			if (hookMessage != null && hookMessage.has(outputXml.getVal("Status"))) {
				ErrorMessage = hookMessage.getString(outputXml.getVal("Status"));
				json.put("ErrorMessage", ErrorMessage);
			} else {
				json.put("ErrorMessage", ErrorMessage);
			}
			return json.toString();

		} else {
			JSONObject json = new JSONObject();
			json.put("Status", "0");
			json.put("SuccessMessage", SuccessMessage);
			return json.toString();
		}
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
	}

}
