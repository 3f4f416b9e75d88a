/*
 * Updates the logged-in user's first name, last name and email, then returns the server's view of
 * the user as JSON. generateInputXml builds the change-user-property request into the inherited
 * inputXml field, and generateOutputParameterlist executes it through the session bean. The two
 * must therefore run in that order, after initializeObject. On status "0" the reply carries
 * thirteen keys copied from the response; otherwise it has only Status, holding the Error text.
 */
package Component.OmniDocsWeb.Common;

import Component.ComponentBase;

import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ChangeUserProperty extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {

		DMSInputXml dmsInputXml = new DMSInputXml();
		try {

			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			String userName = jsonObject.getString("userName");
			String FirstName = jsonObject.getString("FirstName");
			String LastName = jsonObject.getString("LastName");
			String Email = jsonObject.getString("Email");
			// The target user index always comes from the session user, not the request. userName,
			// FirstName, LastName and Email come from the JSON, and null is passed in every other
			// position.
			inputXml = dmsInputXml.getChangeUserPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					String.valueOf(sessionBean.getLoggedInUser().getUserIndex()), userName, null, FirstName, LastName,
					null, null, null, null, null, Email, null);

		} catch (JSONException e) {
			EWNGLogger.debug("", e, sessionBean.getCabinetName());
			throw new IOException("Error parsing JSON request string");
		}

	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String retXml = "";
		retXml = sessionBean.execute(inputXml);
		DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
		JSONObject resultObject = new JSONObject();
		if (!(outputXml.getVal("Status")).equalsIgnoreCase("0")) {
			resultObject.put("Status", outputXml.getVal("Error"));

		} else {
			resultObject.put("Status", "0");
			// Each key reuses the response element's own name. For example, the updated email
			// comes back as MailId, not Email, and the first name as PersonalName.
			resultObject.put("UserIndex", outputXml.getVal("UserIndex"));
			resultObject.put("Name", outputXml.getVal("Name"));
			resultObject.put("PersonalName", outputXml.getVal("PersonalName"));
			resultObject.put("FamilyName", outputXml.getVal("FamilyName"));
			resultObject.put("Privileges", outputXml.getVal("Privileges"));
			resultObject.put("Account", outputXml.getVal("Account"));
			resultObject.put("UserAlive", outputXml.getVal("UserAlive"));
			resultObject.put("MailId", outputXml.getVal("MailId"));
			resultObject.put("ParentGroupIndex", outputXml.getVal("ParentGroupIndex"));
			resultObject.put("PasswordNeverExpire", outputXml.getVal("PasswordNeverExpire"));
			resultObject.put("UserLock", outputXml.getVal("UserLock"));
			resultObject.put("UserType", outputXml.getVal("UserType"));
		}
		return resultObject.toString();

	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// Comma-separated OptionalParameters entries are appended to requiredParameters. An absent
		// value, an empty string or "null" in any case adds nothing.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null) {
			if (!optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {

				StringTokenizer str = new StringTokenizer(optionalParam, ",");
				while (str.hasMoreElements()) {
					requiredParameters.add((String) str.nextElement());
				}
			}
		}

	}

}
