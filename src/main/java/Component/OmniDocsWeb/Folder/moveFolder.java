/*
 * Moves one or more folders. If isCallFromOmniProcess is "Y", each folder's target is resolved
 * under the base toId with EWUtility.findTargetFolderID and OmniProcessTargetFolderPath. The
 * folder is then moved with EWUtility.moveInstrumentFolder, and the returned ids are joined into
 * TargetFolderId. Otherwise a move-folder XML is executed straight to toId. fromId holds
 * '|'-separated "folderId,value" entries, and parentId is '#'-separated and paired by position.
 * initializeObject must run first to set the request, session bean and session.
 */
package Component.OmniDocsWeb.Folder;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class moveFolder extends ComponentBase {


	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session) throws Exception {
		this.request =  request;
		this.sessionBean = sessionBean;
		this.session = session;
		
		String optionalParam = this.request.getParameter("OptionalParameters");
		if(optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("") )
		{	
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while(str.hasMoreElements())
			{
				this.requiredParameters.add((String) str.nextElement());				
			}
		}
	}


	public void generateInputXml() throws Exception 
	{
	}

	public String generateOutputParameterlist() throws Exception 
	{
		String SuccessMessage = "MOVE_FOLDER_SUCCESS";
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		EWNGLogger.debug("moveFolder::generateOutputParameterlist::"+this.sessionBean.getLoggedInUser().getUserName()+"::inputJson::"+inputJson.toString(),this.sessionBean.getCabinetName());
		
		String fromID = inputJson.getJSONObject("MoveFolder").getString("fromId");
		String toId = inputJson.getJSONObject("MoveFolder").getString("toId");
		String parentId = inputJson.getJSONObject("MoveFolder").getString("parentId");
		String omniProcessTargetFolderPath = null;
		// The default "N" selects the plain move; only the exact value "Y" selects the
		// resolve-and-move path.
		String isCallFromOmniProcess="N";
		if(inputJson.getJSONObject("MoveFolder").has("OmniProcessTargetFolderPath")){
			omniProcessTargetFolderPath = inputJson.getJSONObject("MoveFolder").getString("OmniProcessTargetFolderPath");}	

		if(inputJson.getJSONObject("MoveFolder").has("isCallFromOmniProcess")){
			isCallFromOmniProcess = inputJson.getJSONObject("MoveFolder").getString("isCallFromOmniProcess");}
	
		
		JSONObject result = new JSONObject();

		// With fromId "12,A|15,B" and parentId "3#4", folder 12 (value A) moves from parent 3 and
		// folder 15 (value B) from parent 4.
		StringTokenizer st = new StringTokenizer(fromID, "|");
		StringTokenizer st1 = new StringTokenizer(parentId, "#");
		boolean multipleParent = st1.countTokens()>1;

		// count puts a comma only between returned ids, so two moves give "101,102" rather than a
		// leading comma.
		StringBuffer instrumentIDInTargetFolder = new StringBuffer("");
		int count = 0;
		String baseToId = toId;
		while(st.hasMoreElements()){
			try{
				String folder = st.nextToken();
				String parent = multipleParent?st1.nextToken():parentId;				
				// Only the resolve-and-move path reads folderParam[1]. An entry with no comma then
				// throws, and the generic catch reports it.
				String[] folderParam = folder.split(",");
				String targetFolderId = folderParam[0];
				 if("Y".equals(isCallFromOmniProcess)){
					 if(count>0)
					 {
						 instrumentIDInTargetFolder.append(",");
					 }					
					// Each lookup starts from the requested base folder.
					toId = EWUtility.findTargetFolderID(sessionBean,baseToId,omniProcessTargetFolderPath,folderParam[0],"F");
					
					EWNGLogger.debug("moveFolder::generateOutputParameterlist::"+this.sessionBean.getLoggedInUser().getUserName()+"::returned toId::"+toId,this.sessionBean.getCabinetName());
					
					targetFolderId = EWUtility.moveInstrumentFolder(sessionBean,parent,toId,folderParam[0],folderParam[1]);	
					instrumentIDInTargetFolder.append(targetFolderId);
					count++;

				}else{
					DMSInputXml dmsInputXml = new DMSInputXml();
					// On this path, only an exception from execute marks the folder as failed.
					this.inputXml = dmsInputXml.getMoveFolderXml(this.sessionBean.getCabinetName(), this.sessionBean.getUserDbId(), "", folderParam[0], toId, parent, "N", null, null);
					this.sessionBean.execute(this.inputXml);					
				}				
				// Success is recorded only while no earlier folder has failed, so the final JSON
				// keeps the error status of any failed folder.
				if(!result.has("ErrorMessage")){
					result.put("Status","0");
					result.put("SuccessMessage",SuccessMessage);
				}
			}catch(EWException eWException){
				EWNGLogger.debug("Error 4 while moving folder.",this.sessionBean.getCabinetName());
				EWNGLogger.debug("", eWException,this.sessionBean.getCabinetName());
				// Each later failure overwrites Status and ErrorMessage, so the final JSON holds
				// the last failure's message.
				result.put("Status","Error:"+eWException.getMessage().toString());
				result.put("ErrorMessage",eWException.getMessage().toString());

			}catch(Exception e){
				EWNGLogger.debug("Error 5 while moving folder.",this.sessionBean.getCabinetName());
				EWNGLogger.debug("", e,this.sessionBean.getCabinetName());
				result.put("Status","Error:"+String.valueOf(e.getMessage()));
				result.put("ErrorMessage",String.valueOf(e.getMessage()));
			}
		}
		// TargetFolderId is always present and stays empty on the plain move path.
		result.put("TargetFolderId",instrumentIDInTargetFolder.toString());
	
		return result.toString();

	}

}
