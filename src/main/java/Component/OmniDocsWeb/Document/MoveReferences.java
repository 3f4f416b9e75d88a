/*
 * Moves the references of one or more objects to a folder, with one server call per object, and
 * counts the outcomes. Objects and their current parents arrive as '#'-separated lists in the
 * MoveReferences JSON object and are paired by position. The reply always reports the number of
 * successes. On any failure it also reports the failure count and the first failure's code.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class MoveReferences extends ComponentBase{

	@Override
	public void generateInputXml() throws Exception {
		// input xml is built per object in generateOutputParameterlist
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String retXml = "";
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		String objectIndex =  inputJson.getJSONObject("MoveReferences").getString("objectId");
		String toId =  inputJson.getJSONObject("MoveReferences").getString("toId");
		String objectType =  inputJson.getJSONObject("MoveReferences").getString("objectType");
		String fromId =  inputJson.getJSONObject("MoveReferences").getString("parentId");
		DMSInputXml dmsInputXml = new DMSInputXml();
		JSONObject result = new JSONObject();
		String documentList = ""; 
		String docIDs = "";
		// Objects and parents are paired by position: "a#b#c" with parents "p#q" gives (a,p) and
		// (b,q). The third nextToken on the parent list then throws NoSuchElementException, which
		// the generic catch counts as a failure.
		StringTokenizer st = new StringTokenizer(objectIndex, "#");
		StringTokenizer st1 = new StringTokenizer(fromId, "#");
		// flag stays true until the first failure, which fixes errorcode.
		boolean flag = true;
		String errorcode = "";
		String outputxml="";
		int count1 = 0;
		int count2 = 0;
		DMSXmlResponse xmlResponse = new DMSXmlResponse();
		while(st.hasMoreTokens())
		{
			try
			{
				String object  = st.nextToken();
				String objectParent = st1.nextToken();
				// inputXml is overwritten for each object, so the shared field ends up holding the
				// last request built.
				inputXml = dmsInputXml.getMoveReferencesXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(), object, objectType, objectParent, toId);
				outputxml= sessionBean.execute(inputXml);
				xmlResponse = new DMSXmlResponse(outputxml);
				// Every reply is counted: count1 the successes, count2 the failures. Status keeps
				// the first failure's code.
	 			if("0".equals(xmlResponse.getVal("Status")))
	 			{
	 				count1 ++;
	 			}
				else 
				{
					count2 ++;
					if(flag)
						errorcode = xmlResponse.getVal("Status");
					flag = false;
				}	

			}
			catch(EWException eWException)
			{
				count2 ++;
				if(flag)
					errorcode = String.valueOf(eWException.getErrorCode());
				flag = false;
				// ErrorCode is overwritten by each exception, so it holds the last exception's
				// text, while Status keeps the first failure's code.
				result.put("ErrorCode", eWException.toString());
			}
			catch(Exception e)
			{
				count2 ++;
				if(flag)
					errorcode = "Error:" + e.toString();
				flag = false;
				result.put("ErrorCode", e.toString());
			}
		}
		// For example, three objects with the second replying Status 5 give {success:2, failure:1,
		// Status:"5"}; if all succeed, only success and Status "0" are set.
		if(flag)
		{
			result.put("success", count1);
			result.put("Status", "0");
		}
		else
		{
			result.put("success", count1);
			result.put("failure", count2);
			result.put("Status", errorcode);
		}
		return result.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
    	this.sessionBean = sessionBean;
    	this.session = session;
    	// Comma-separated OptionalParameters go into requiredParameters; null, "null" in any case,
    	// and empty input add nothing.
    	String optionalParam = this.request.getParameter("OptionalParameters");
    	if(optionalParam!=null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")){
    		StringTokenizer tokenizer = new StringTokenizer(optionalParam,",");
    		while(tokenizer.hasMoreElements()){
    			this.requiredParameters.add((String)tokenizer.nextElement());
    		}
    	}
	}

}
