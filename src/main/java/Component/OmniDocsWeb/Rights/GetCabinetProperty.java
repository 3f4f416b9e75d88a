/*
 * Returns the cabinet privileges for the session's user as JSON with Status "0" and Privileges.
 * The request is both built and executed in generateOutputParameterlist, which is why
 * generateInputXml is empty.
 */
package Component.OmniDocsWeb.Rights;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetCabinetProperty extends ComponentBase 
{
	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean,HttpSession session) throws Exception 
	{
		this.request=request;
		this.sessionBean=sessionBean;
		this.session=session;
		// OptionalParameters is split on commas into requiredParameters, so "a,b" adds "a" and
		// "b". A null, empty or literal "null" value adds nothing.
		String optionalParam  = this.request.getParameter("OptionalParameters");
		if(optionalParam !=null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")){
			StringTokenizer str = new StringTokenizer(optionalParam,",");
			while(str.hasMoreElements()){
				requiredParameters.add((String)str.nextElement());
			}
		}
	}

	@Override
	public void generateInputXml() throws Exception 
	{
		

	}

	@Override
	public String generateOutputParameterlist() throws Exception 
	{
		DMSInputXml dmsInputXml = new DMSInputXml();
		JSONObject result = new JSONObject();
		DMSXmlResponse xmlResponse = null;
		String retXml ; 
		 
		try	{
				  // inputXml is set here because generateInputXml leaves it unset.
				  inputXml=dmsInputXml.getGetCabinetPropertyXml(sessionBean.getCabinetName(),sessionBean.getUserDbId());
				  retXml =sessionBean.execute(inputXml);
				  xmlResponse = new DMSXmlResponse(retXml);
				  String Privileges = xmlResponse.getVal("Privileges");
				  result.put("Status","0");
				  result.put("Privileges",Privileges);
				  return result.toString();
		   } 
		catch(EWException eWException)
		{
			JSONObject json = new JSONObject();
			System.out.println("GetCabinetProperty::Session is invalidated.Failed for request");
			eWException.printStackTrace();
			json.put("status", "error");
			json.put("ErrorCode", "-50146");
			json.put("SessionError", "Invalid session.");
			return json.toString();
		}
		    
	}

}
