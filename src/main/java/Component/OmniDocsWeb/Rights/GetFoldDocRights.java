/*
 * Lists the users and groups that hold rights on one folder or document. generateInputXml reads
 * the object from the JSONRequest attribute and stores the rights request in inputXml.
 * generateOutputParameterlist executes that request through the session and maps each returned
 * access entry to a JSON object, so it relies on generateInputXml having run first.
 */
package Component.OmniDocsWeb.Rights;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetFoldDocRights extends ComponentBase {

	@Override
	public void initializeObject(HttpServletRequest request,
            EWSessionBean sessionBean,HttpSession session) throws Exception{
		this.request=request;
		this.sessionBean=sessionBean;
		this.session=session;
		// Comma-separated optional parameter names are collected. A null, empty or "null" value is
		// skipped.
		String optionalParam  = this.request.getParameter("OptionalParameters");
		if(optionalParam !=null && !"null".equalsIgnoreCase(optionalParam) && !"".equals(optionalParam)){
			StringTokenizer str = new StringTokenizer(optionalParam,",");
			while(str.hasMoreElements()){
				requiredParameters.add((String)str.nextElement());
			}
		}
	}

	@Override
	public void generateInputXml() throws Exception {
		String retXml="";
		DMSInputXml dmsInputXml = new DMSInputXml();
		// The JSONRequest attribute must hold a GetRights object whose SelectedSearchType and
		// ObjectId are strings. Other JSON types fail the String cast.
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		String objectType = (String) inputJson.getJSONObject("GetRights").get("SelectedSearchType");
		String objectId= (String) inputJson.getJSONObject("GetRights").get("ObjectId");
		inputXml = dmsInputXml.getGetRightsXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),objectType,objectId);
		
	}

	@Override
    public String generateOutputParameterlist() throws Exception {

        String retXml = sessionBean.execute(inputXml);
        DMSXmlResponse rightsOutput = new DMSXmlResponse(retXml);
        // Each UserGroupACL under UserGroupACLs becomes an object with name, index, type and
        // rights. The list is reset before walking it, and skip advances to the next entry. A
        // reply with no entries yields "[]".
        DMSXmlList rightsList = rightsOutput.createList("UserGroupACLs","UserGroupACL");
        JSONArray jsonArray = new JSONArray();
        rightsList.reInitialize(true);
        while(rightsList.hasMoreElements(true)) 
        {
        	JSONObject jsonObject=new JSONObject();
        	jsonObject.put("UserGroupName",rightsList.getVal("UserGroupName"));
        	jsonObject.put("UserGroupIndex",rightsList.getVal("UserGroupIndex"));
        	jsonObject.put("UserGroupType",rightsList.getVal("UserGroupType"));
        	jsonObject.put("Rights",rightsList.getVal("Rights"));
        	jsonArray.put(jsonObject);
            rightsList.skip(true);
        }
		return jsonArray.toString();
    }

}
