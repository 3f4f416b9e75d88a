/*
 * Deletes one or more folders by moving each into the logged-in user's trash folder with a
 * move-folder call through the session bean, then returns one JSON status for the whole batch.
 * initializeObject must run first, because it stores the request, session bean and session that
 * generateOutputParameterlist reads. generateInputXml does nothing; the move XML is built per
 * folder inside generateOutputParameterlist. The request's fromId and parentId are '#'-separated
 * lists, paired by position when more than one parent is given.
 */
package Component.OmniDocsWeb.Folder;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class deleteFolder extends ComponentBase {

	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session) throws Exception {
		this.request =  request;
		this.sessionBean = sessionBean;
		this.session = session;
		// If OptionalParameters is absent, the literal "null" in any case, or empty,
		// requiredParameters is left unchanged; "a,b" adds "a" and then "b".
		String optionalParam = this.request.getParameter("OptionalParameters");
		if(optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("") )
		{	
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while(str.hasMoreElements())
				this.requiredParameters.add((String) str.nextElement());
		}
	} 

	public void generateInputXml() throws Exception 
	{
	}

	public String generateOutputParameterlist() throws Exception 
	{
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		String fromID = inputJson.getJSONObject("DeleteFolder").getString("fromId");
		// Deleting a folder moves it into the logged-in user's trash folder
		String toId = this.sessionBean.getLoggedInUser().getTrashFolderId();
		DMSInputXml dmsInputXml = new DMSInputXml();
		String parentId = inputJson.getJSONObject("DeleteFolder").getString("parentId");
		JSONObject result = new JSONObject();

		// With fromId "12#15" and parentId "3#4", folder 12 is moved out of 3 and folder 15 out of
		// 4; a single parentId such as "3" is used as the parent of every folder.
		StringTokenizer st = new StringTokenizer(fromID, "#");
		StringTokenizer st1 = new StringTokenizer(parentId, "#");
		boolean multipleParent = st1.countTokens()>1;
		// flag stays true only while every response so far has Status "0". After the first
		// non-zero status, later responses stop updating errorcode, though a later exception still
		// overwrites it.
		boolean flag = true;


		String errorcode ="";
		String outputxml ="";
		String SuccessMessage = "Folder(s) deleted successfully";
		String ErrorMessage = "Failed to delete folder";
		JSONObject hookMessage  = null;

		try {
			// Status codes are mapped to texts in the logged-in language through a servlet-context
			// JSON entry. If that entry is missing or fails to parse, hookMessage stays null and
			// the generic ErrorMessage is used.
			hookMessage = new JSONObject((String) this.session.getServletContext().getAttribute("HookMessages_"+(String)this.session.getAttribute("LoggedInLanguage")));
		} catch (Exception e) {
			EWNGLogger.debug("", e,this.sessionBean.getCabinetName());
		}

		DMSXmlResponse xmlResponse = new  DMSXmlResponse(); 
		xmlResponse = null;
		while(st.hasMoreElements()){
			try{
				String folder = st.nextToken();
				String parent = multipleParent?st1.nextToken():parentId;
				this.inputXml = dmsInputXml.getMoveFolderXml(this.sessionBean.getCabinetName(), this.sessionBean.getUserDbId(), "", folder, toId, parent, "N", "255", "Y");
				outputxml=this.sessionBean.execute(this.inputXml);
				xmlResponse = new DMSXmlResponse(outputxml);
				if(flag){
					if ("0".equals(xmlResponse.getVal("Status"))) {
						flag=true;
					}else{
						flag=false;
						errorcode = xmlResponse.getVal("Status");
					}
				}

			}catch(EWException eWException){
				flag =false;
				errorcode = String.valueOf(eWException.getErrorCode());
				result.put("Status","Error:"+eWException.getMessage().toString());
				result.put("ErrorMessage",eWException.getMessage().toString());

			}catch(Exception e){
				flag =false;
				if (xmlResponse!=null) 
				{ 
					errorcode =xmlResponse.getVal("Status");
				}
				result.put("Status","Error:"+String.valueOf(e.getMessage()));
				result.put("ErrorMessage",String.valueOf(e.getMessage()));
			}
		}
		// The result becomes Status "0" with the success text only if no folder failed; otherwise
		// Status carries errorcode.
		if (flag) {
			result.put("Status","0");
			result.put("SuccessMessage",SuccessMessage);
		}
		else{
			result.put("Status",errorcode);
			// The hook text is looked up by the status of the last parsed response. If no response
			// was ever parsed, ErrorMessage is only the exception message set in a catch block.
			if(xmlResponse != null){
			    	if(hookMessage != null && hookMessage.has(xmlResponse.getVal("Status")))
			    	{
			    		ErrorMessage =  hookMessage.getString(xmlResponse.getVal("Status"));
					 	result.put("ErrorMessage",ErrorMessage);
			    	}
			    	else
			    		result.put("ErrorMessage",ErrorMessage);
			}
		}
		return result.toString();
	}

}
