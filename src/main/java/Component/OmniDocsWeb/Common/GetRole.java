/*
 * Fetches one role's details and returns them as JSON. initializeObject stores the request objects
 * and optional parameter names. generateInputXml builds the role lookup XML from RoleIndex in the
 * "JSONRequest" attribute into inputXml. generateOutputParameterlist executes that XML, so
 * generateInputXml must have run first.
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

public class GetRole extends ComponentBase
{

	public GetRole()
	{
		super();
	}

	public void generateInputXml()  throws Exception
	{
		DMSInputXml dmsInputXml = new DMSInputXml();
		StringBuffer sbInputXml = new StringBuffer();
		
		

		try
		{
			org.json.JSONObject jsonObject = new org.json.JSONObject(request.getAttribute("JSONRequest").toString());
			
			// A missing RoleIndex raises JSONException, which the catch logs and turns into an
			// IOException with a fixed message.
			String roleIndex = jsonObject.getString("RoleIndex");
		
		
			inputXml = dmsInputXml.getGetRoleXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), roleIndex, "Y");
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
		
		// A non-zero status puts the server's Error value under Status and returns nothing else.
		// Status "0" copies the role fields, with RoleName exposed as Name.
		if(!outputXml.getVal("Status").equalsIgnoreCase("0")){
			resultObject.put("Status", outputXml.getVal("Error"));
		}
		else{
			resultObject.put("Status","0");
			resultObject.put("RoleId",outputXml.getVal("RoleId"));
			resultObject.put("Name",outputXml.getVal("RoleName"));
			resultObject.put("RoleDescription",outputXml.getVal("RoleDescription"));
			resultObject.put("ManyUserFlag", outputXml.getVal("ManyUserFlag"));
			resultObject.put("RoleInfo", outputXml.getVal("RoleInfo"));
		}
		
		return resultObject.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		
		
		// "R1,R2" adds "R1" and then "R2", and empty tokens are dropped. Null, empty or "null" in
		// any case adds nothing.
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
