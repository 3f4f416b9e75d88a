/*
 * Returns the logged-in user's properties as JSON. initializeObject stores the request objects and
 * optional parameter names. generateInputXml builds the property lookup XML into inputXml for the
 * session's own user. generateOutputParameterlist executes that XML, so the two must run in that
 * order.
 */
package Component.OmniDocsWeb.Common;

import Component.ComponentBase;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetUserProperty extends ComponentBase
{

	public GetUserProperty()
	{
		super();
	}

	public void generateInputXml()  throws Exception
	{
		DMSInputXml dmsInputXml = new DMSInputXml();
		StringBuffer sbInputXml = new StringBuffer();
		

		try
		{
			// The user index comes from the session, not the request. The JSON is still parsed, so
			// malformed JSON makes this method throw an IOException.
			org.json.JSONObject jsonObject = new org.json.JSONObject(request.getAttribute("JSONRequest").toString());
			
			String userIndex = "";
			
			// The index is taken from the session's logged-in user and converted to a string, so
			// the lookup always targets that user.
			userIndex = String.valueOf(sessionBean.getLoggedInUser().getUserIndex());
			
			inputXml = dmsInputXml.getUserPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), userIndex, "Y");
		}
		catch(org.json.JSONException e)
		{
			EWNGLogger.debug("", e, sessionBean.getCabinetName());
			throw new IOException("Error parsing JSON request string");
		}
	}

	public String generateOutputParameterlist()  throws Exception
	{
		String retXml = "";
		
		retXml = sessionBean.execute(inputXml);
		DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
		org.json.JSONObject resultObject = new org.json.JSONObject();
		
		// A non-zero status returns only Status, holding the server's Error value. Status "0"
		// copies the fields below under the same names.
		if(!outputXml.getVal("Status").equalsIgnoreCase("0")){
			resultObject.put("Status", outputXml.getVal("Error"));
		}
		else{
			resultObject.put("Status","0");
			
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
				// DomainUser is passed through as sent when it is "yes" or "no" in any case, e.g.
				// "YES" stays "YES". Any other value, including empty, becomes "No".
				String domainUser = outputXml.getVal("DomainUser");
				if (domainUser.equalsIgnoreCase("yes"))
				{
					resultObject.put("DomainUser", domainUser);
				}
				else if (domainUser.equalsIgnoreCase("no"))
				{
					resultObject.put("DomainUser", domainUser);
				}
				else
				{
					resultObject.put("DomainUser", "No");
				}
			
			
		}
		return resultObject.toString();
	}
	
	@Override
	
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		
		// Names such as "a,b" are added in order, and empty tokens between commas are dropped.
		// Null, empty or "null" in any case adds nothing.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if(optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
		{
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			
			while(tokenizer.hasMoreElements())
			{
				requiredParameters.add((String) tokenizer.nextElement());
			}
		}
	}
}
