/*
 * Saves a folder's properties and data-class field values without touching its lock.
 * generateInputXml parses the JSON request and stores the complete change-folder-property request
 * in the inherited inputXml field. generateOutputParameterlist sends that field through the
 * session bean and maps the returned status to a JSON reply, using per-language hook messages when
 * they exist. initializeObject must run first, since both steps use the request, session bean and
 * session it stores.
 */
package Component.OmniDocsWeb.Folder;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class changeFolderProperty extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {

		DMSInputXml dmsInputXml = new DMSInputXml();
		String OwnerIndex = "";
		String OwnerType = "";
		try {
			String fieldListXML = "";
			String dataDefXml = "";
			String indexValue = "";
			StringBuffer buf = new StringBuffer();
			JSONArray fieldList = new JSONArray();
			JSONObject accessType = new JSONObject();
			String access = null;

			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());

			// Without dataFieldsList the array stays empty, so the data-definition XML carries no
			// field fragments but is still built.
			if (jsonObject.has("dataFieldsList")) {
				fieldList = jsonObject.getJSONArray("dataFieldsList");
			}

			// datadefIndex, folderDetailsObj and folderId are all required. A missing one throws
			// JSONException, which the catch below turns into an IOException.
			JSONObject datadefIndex = jsonObject.getJSONObject("datadefIndex");
			JSONObject folderDetailsObj = jsonObject.getJSONObject("folderDetailsObj");
			JSONObject folderId = jsonObject.getJSONObject("folderId");

			// An absent accessType leaves an empty object, so access stays null and null is passed
			// as the access value.
			if (jsonObject.has("accessType"))
				accessType = jsonObject.getJSONObject("accessType");
			if (accessType.has("accessType"))
				access = accessType.getString("accessType");


			// OwnerIndex is read only from folderDetailsObj. OwnerType prefers a top-level key,
			// then folderDetailsObj, then null.
			if (jsonObject.getJSONObject("folderDetailsObj").has("OwnerIndex")) {

				OwnerIndex = jsonObject.getJSONObject("folderDetailsObj").getString("OwnerIndex");

			} else {
				OwnerIndex = null;
			}

			if (jsonObject.has("OwnerType")) {
				OwnerType = jsonObject.getString("OwnerType");
			} else {
				if (jsonObject.getJSONObject("folderDetailsObj").has("OwnerType")) {
					OwnerType = jsonObject.getJSONObject("folderDetailsObj").getString("OwnerType");
				} else {
					OwnerType = null;
				}
			}


			// Field values are sent exactly as received; unlike the lock and unlock components,
			// date fields are not reordered here.
			for (int i = 0; i < fieldList.length(); i++) {
				JSONObject field = fieldList.getJSONObject(i);

				indexValue = field.getString("IndexValue");

				buf.append(dmsInputXml.getChangeDocPropFieldXml(field.getString("IndexId"), field.getString("IndexType"), indexValue));
			}
			fieldListXML = fieldListXML + buf.toString();

			dataDefXml = dmsInputXml.getChangeFolderPropDataDefXml(fieldListXML, datadefIndex.getString("DataDefIndex"));

			// The folder id comes from the folderId object's own folderId key. The image volume,
			// the lock positions and several other arguments are null.
			inputXml = dmsInputXml.getChangeFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), null, access,

					folderId.getString("folderId"), folderDetailsObj.getString("FolderName"), null, null, null, null,
					folderDetailsObj.getString("VersionFlag"), folderDetailsObj.getString("Comment"), null,
					dataDefXml, folderDetailsObj.getString("Owner"), folderDetailsObj.getString("EnableFTSFlag"), null,
					OwnerType, OwnerIndex);



			// Validation runs after the XML is built, on the same DMSInputXml instance. A failure
			// throws an EWException carrying an error code; it is not a JSONException, so it
			// passes through the catch unchanged.
			if (!dmsInputXml.validateDataClassFieldValues()) {
				EWException ewException = new EWException("Invalid input received.");
				System.out.println("changeFolderProperty::Invalid input received.Failed for request");
				ewException.setErrorCode(-50146);
				throw ewException;
			}

		} catch (JSONException e) {
			// Any JSON failure is logged and replaced by an IOException with a fixed message that
			// does not carry the original exception.
			EWNGLogger.debug("", e, sessionBean.getCabinetName());
			throw new IOException("Error parsing JSON request string");
		}

	}

	/**
	 * This method executes the create xml & generates JSONObject for response
	 *
	 * @return response string for the request
	 */
	@Override
	public String generateOutputParameterlist() throws Exception {

		// Making server call and parse response.
		String retXml = sessionBean.execute(inputXml);
		String SuccessMessage = "SAVE_FOLDER_PROPERTIES_SUCCESS";
		String ErrorMessage = "SAVE_FOLDER_PROPERTIES_FAILURE";
		JSONObject hookMessage = null;

		try {

			// Hook messages are a JSON string stored in the servlet context under HookMessages_
			// plus the session's LoggedInLanguage. If that is missing or not valid JSON, the error
			// is logged and hookMessage stays null.
			hookMessage = new JSONObject((String) session.getServletContext()
					.getAttribute("HookMessages_" + (String) session.getAttribute("LoggedInLanguage")));
		} catch (Exception e) {
			EWNGLogger.debug("", e, sessionBean.getCabinetName());
		}
		DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
		if (!outputXml.getVal("Status").equalsIgnoreCase("0")) {


			JSONObject json = new JSONObject();

			json.put("Status", outputXml.getVal("Status"));
			// The server status is the lookup key into the hook messages. With no hook messages or
			// no match, the fixed SAVE_FOLDER_PROPERTIES_FAILURE key is returned instead.
			if (hookMessage != null && hookMessage.has(outputXml.getVal("Status"))) {

				ErrorMessage = hookMessage.getString(outputXml.getVal("Status"));
				json.put("ErrorMessage", ErrorMessage);
			} else {
				json.put("ErrorMessage", ErrorMessage);
			}

			return json.toString();

		} else {
			// Success replies carry the status 0 and the fixed success message key, with no hook
			// lookup.
			JSONObject json = new JSONObject();
			json.put("Status", outputXml.getVal("Status"));
			json.put("SuccessMessage", SuccessMessage);
			return json.toString();

		}

	}

	/**
	 * This method initializes the request
	 *
	 * @param request
	 *            request object received from form servlet
	 * @param sessionBean
	 *            session Bean object
	 * @param session
	 *            HttpsessionObject
	 * @throws Exception
	 *             on exception in initialise process
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {

		this.request = request;
		this.sessionBean = sessionBean;

		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				requiredParameters.add((String) str.nextElement());
			}
		}

	}

}
