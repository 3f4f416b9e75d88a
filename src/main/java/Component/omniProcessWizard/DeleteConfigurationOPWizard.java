/*
 * Deletes a wizard configuration together with the folders made for it, all under System_Criteria.
 * generateOutputParameterlist reads the name, steps and reports from omniprocessData and finds
 * each related folder by name with generateIDFromName. It removes them with deleteFolder in this
 * order: the Upload folder, one folder per step, one per checked report, and last the folder given
 * by folderId. Only that last delete's result is returned, and both helpers overwrite the
 * inherited inputXml field.
 */
package Component.omniProcessWizard;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DeleteConfigurationOPWizard extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {

	}

	@Override
	public String generateOutputParameterlist() throws Exception {

			String line = null;

			StringBuffer sb = new StringBuffer();
			String stepConfigFolderId="";
			JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
			
			// initiateData.name under omniprocessData is the base of every related folder name.
			JSONObject json = inputJson.getJSONObject("omniprocessData");
			String configName = json.getJSONObject("initiateData").getString("name");
			
			String uploadConfigName = configName + " - " + "Upload";
			
			JSONArray step = json.getJSONObject("actionDefinitionData").getJSONArray("step");
			JSONObject stepObj = null ;
			
			String folderIndex = inputJson.getString("folderId");
			// Index of System_Criteria under parent 0; each lookup and delete below uses it as the
			// parent.
			String parentFolderIndex=generateIDFromName("System_Criteria","0");
			

			String uploadFolderConfigID = generateIDFromName(uploadConfigName, parentFolderIndex);
			// Results of deletes before the last are ignored. A call that throws returns a status
			// string instead, so the sequence goes on, but a response with non-zero Status still
			// throws.
			deleteFolder(uploadFolderConfigID, parentFolderIndex);
			
			for(int i=0;i<step.length();i++)
			{
				stepObj = step.getJSONObject(i);
				String stepName = stepObj.getString("stepName");
				// Step folders are named name - stepName, e.g. Claims and Review give Claims -
				// Review.
				String stepConfigFlderName = configName + " - " + stepName;
				stepConfigFolderId = generateIDFromName(stepConfigFlderName, parentFolderIndex);
				deleteFolder(stepConfigFolderId, parentFolderIndex);
				
				
			}
			
			JSONArray reportData =json.getJSONObject("reportData").getJSONArray("report");
			for(int i=0;i<reportData.length();i++)
			{
				// Report folders are named name#reportName and are deleted only when checked is
				// true. User ACL report and Upload status report are skipped in any letter case.
				if(!reportData.getJSONObject(i).getString("reportName").equalsIgnoreCase("User ACL report") 
						&& (!reportData.getJSONObject(i).getString("reportName").equalsIgnoreCase("Upload status report") ) 
						&& (reportData.getJSONObject(i).getString("checked").equalsIgnoreCase("true")))
				deleteFolder(generateIDFromName(configName+"#"+reportData.getJSONObject(i).getString("reportName"), parentFolderIndex), parentFolderIndex);
			}
			
			// The main folder is deleted last, and its JSON status is the component's result.
			return deleteFolder(folderIndex, parentFolderIndex);
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		// Keeps the request, bean and session and adds each comma-separated OptionalParameters
		// token to requiredParameters.
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !(optionalParam.equalsIgnoreCase("null") || optionalParam.equals(""))) {
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements())
				requiredParameters.add((String) tokenizer.nextElement());
		}

	}	
	
	/**
	 * Looks up a folder by name under the given parent. A folder not found gives an empty index;
	 * any other failure is rethrown.
	 */
	public String generateIDFromName(String folderName, String parentFolderIndex) throws EWException { 
		
		DMSInputXml dmsInputXml = new DMSInputXml();
		String foldIndexXml = "";
	
		inputXml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F",
				folderName, parentFolderIndex);
		
		try {
		  foldIndexXml = sessionBean.execute(inputXml);
		}
		catch(Exception e) {
			// a folder not there (a draft has no upload, step or report folders) leaves the response empty
			if (!(e instanceof EWException))
				throw new RuntimeException(e.getMessage(), e);
			if (((EWException) e).getErrorCode() != -50017)
				throw (EWException) e;
		}
		
		DMSXmlResponse xmlresponse = new DMSXmlResponse(foldIndexXml);
		return xmlresponse.getVal("ObjectIndex");
	}
	
	
	/**
	 * Deletes one folder under the given parent. A call that throws yields {"Status": message} as
	 * the return value, while a response with non-zero Status raises an Exception carrying its
	 * Error text. Success returns a Success message.
	 */
	public String deleteFolder(String folderIndex, String parentFolderIndex) throws Exception {
		
		String deleteFold="";
		DMSInputXml dmsInputXml = new DMSInputXml();
		JSONObject statusMessage=new JSONObject();
		
		inputXml=dmsInputXml.getDeleteFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), folderIndex, "Y",
				parentFolderIndex,"Y");
		
					
		try {
			deleteFold = sessionBean.execute(inputXml);
		} catch (Exception e) {
			
			statusMessage.put("Status", e.getMessage());
			return statusMessage.toString();
		}
		
		
		DMSXmlResponse xmlresponse =new DMSXmlResponse(deleteFold);
		
		if (!xmlresponse.getVal("Status").equals("0")) {
			throw new Exception(xmlresponse.getVal("Error"));
			
		}

		return new JSONObject().put("Success", "Search Condition Deleted Successfully").toString();
	}
	

}
