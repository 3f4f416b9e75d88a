/*
 * Removes references to objects from their parent folders, making one server call per
 * '#'-separated id, and returns a single JSON Status. All the work is in
 * generateOutputParameterlist, which reads the request JSON under the key "DeleteReferecne";
 * generateInputXml does nothing.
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

public class DeleteReferences extends ComponentBase {

	/* (non-Javadoc)
	 * @see Component.ComponentBase#generateInputXml()
	 */
	public void generateInputXml() throws Exception {
	}

	/* (non-Javadoc)
	 * @see Component.ComponentBase#generateOutputParameterlist()
	 */
	public String generateOutputParameterlist() throws Exception 
	{
		String outputxml = "";
		String errorcode = "";
		boolean flag = true;
		DMSXmlResponse xmlResponse = new DMSXmlResponse();
		JSONObject result = new JSONObject();
		String line=null;
		String retXml = "";
		
		JSONObject inputjson = new JSONObject(request.getAttribute("JSONRequest").toString());
		 String objectIndex=inputjson.getJSONObject("DeleteReferecne").getString("objectIndex"); 
		 sessionBean.getLoggedInUser().getTrashFolderId();
		 String parentIndex=inputjson.getJSONObject("DeleteReferecne").getString("parentId");
		 String ObjectType=inputjson.getJSONObject("DeleteReferecne").getString("objectType");
		DMSInputXml dmsInputXml = new DMSInputXml();
		String ObjectList = "";
		String ObjIDs = "";
		String parentId = "";
		StringTokenizer st = new StringTokenizer(objectIndex, "#");
		StringTokenizer st1 = new StringTokenizer(parentIndex, "#");
		
		// Parents pair with ids the same way as in DeleteDocument: by position when there are
		// several, or one parent string shared by every id.
		boolean multipleParent = st1.countTokens()>1;
		while (st.hasMoreTokens()) {
			try{
			ObjIDs = st.nextToken();
			parentId = multipleParent?st1.nextToken():parentIndex;
			// Each call carries exactly one object id, so one id's failure does not stop the
			// remaining calls.
			ObjectList = dmsInputXml.getObjectIndexXml(ObjIDs);
			inputXml=dmsInputXml.getDeleteReferencesXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(), parentId, ObjectType, "N", ObjectList);
			 outputxml = sessionBean.execute(inputXml);
			 xmlResponse = new DMSXmlResponse(outputxml);
			 // Once flag is false, later statuses are not checked, so errorcode keeps the first
			 // failing server Status unless an exception replaces it.
			 if (flag) {
					if ("0".equals(xmlResponse.getVal("Status"))) {
					
						flag = true;
					} 
					else {
						
						flag = false;
						errorcode = xmlResponse.getVal("Status");
					}
				}
			
			}
			catch(EWException ex)
			{
				// Both branches overwrite errorcode with the exception's code. The Status put here
				// is always replaced at the end by errorcode, because flag is now false.
				if(ex.getErrorCode()==50015)
				{
					flag = false;
					errorcode = String.valueOf(ex.getErrorCode());
					result.put("Status", ex.getErrorCode());
				}
				else
				{
					flag = false;
					errorcode = String.valueOf(ex.getErrorCode());
					result.put("Status", ex);
				}
			}
			
			
			
	}
	
	
		
	
		
		
		// Example: ids "a#b" where a returns "-5" and b throws EWException 50015 give Status
		// "50015". With no ids, Status is "0".
		if (flag) {
			result.put("Status", "0");
		} 
		else {
			result.put("Status", errorcode);
		} 
		return result.toString();

	}
	

	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// OptionalParameters is split on commas into requiredParameters; null, "null" or empty
		// adds nothing.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null")
				&& !optionalParam.equals("")) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				requiredParameters.add((String) str.nextElement());
			}
		}
	}

}
