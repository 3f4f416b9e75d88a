/*
 * Fetches one group's properties for the session's cabinet and returns them as a JSON string.
 * initializeObject stores the request, session bean and session and collects optional parameter
 * names. generateInputXml then reads GroupIndex from the JSON held in the request attribute
 * "JSONRequest" and builds the lookup XML into inputXml. generateOutputParameterlist executes that
 * XML, so it must run after generateInputXml.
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

public class GetGroupProperty extends ComponentBase
{

	public GetGroupProperty()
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
			
			// GroupIndex is required: getString raises JSONException for a missing key, and the
			// catch below logs it and turns it into an IOException with a fixed message.
			String groupIndex = jsonObject.getString("GroupIndex");
		
		
			inputXml = dmsInputXml.getGroupPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), groupIndex);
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
		
		// On a non-zero status, Status carries the server's Error value instead of a code, and no
		// other keys are set. On "0" the fields below are copied, with GroupName exposed as Name.
		if(!outputXml.getVal("Status").equalsIgnoreCase("0")){
			resultObject.put("Status", outputXml.getVal("Error"));
		}
		else{
			resultObject.put("Status","0");
			resultObject.put("GroupIndex",outputXml.getVal("GroupIndex"));
			resultObject.put("MainGroupIndex",outputXml.getVal("MainGroupIndex"));
			resultObject.put("Name",outputXml.getVal("GroupName"));
			resultObject.put("Privileges",outputXml.getVal("Privileges"));
			resultObject.put("OwnerIndex", outputXml.getVal("OwnerIndex"));
			resultObject.put("GroupType",outputXml.getVal("GroupType"));
			resultObject.put("Comment",outputXml.getVal("Comment"));
			resultObject.put("OwnerName", outputXml.getVal("OwnerName"));
			resultObject.put("ParentGroupIndex", outputXml.getVal("ParentGroupIndex"));
			resultObject.put("OwnerType", outputXml.getVal("OwnerType"));
		}
		
		return resultObject.toString();
	}
	
	@Override
	
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		
		
		// Names are comma-separated, so "A,B" adds "A" and then "B". Null, empty or the text
		// "null" in any case adds nothing, and StringTokenizer drops empty tokens, so "A,,B" also
		// adds just two.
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
