/*
 * Applies an edited process configuration to the repository. generateOutputParameterlist reads the
 * JSON payload, finds folders by name, takes rights away from the groups listed before the edit
 * and grants rights to the groups listed now, reuses or creates report configurations, and then
 * rewrites the stored configuration XML on the upload folder, on each step folder and on the main
 * folder. The JSON tree is changed in place while steps run: action folder indexes and
 * includeFolder values are written back into it. Later steps and the saved ConfigXML read those
 * values, so steps must be handled in array order.
 */
package Component.omniProcessWizard;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Request handling runs in generateOutputParameterlist, which relies on initializeObject having
 * stored the request, session bean and session first.
 */
public class ModifyExistingOPConfiguration extends ComponentBase {

	/**
	 * Left empty: every repository request is built and executed inside
	 * generateOutputParameterlist instead.
	 */
	@Override
	public void generateInputXml() throws Exception {
	}

	/*
	 * Updates the configuration folders, group rights and reports of an existing process configuration.
	 */
	@Override
	public String generateOutputParameterlist() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();
		// The logged-in user's index is turned into a string because addSystemConfiguration takes
		// the owner as text.
		String ownerIndex = "" + sessionBean.getLoggedInUser().getUserIndex();
		StringBuffer inputXml = new StringBuffer();
		String tempString2 = "" , inputxml = "";
		String outputxml = "", reloadId = "" , uploadFolderId = "", processFolderId = "", opConfigFolderId = "";
		String line = null;
		JSONArray uploadData = null , uploadAlreadyAddedData = null, stepData = null, step = null, alreadyAddedcheckerGroups  = null, checkerGrpOperations1 = null;
		JSONObject stepObj = null, prevStepObj = null, tempStepObj = null ;
		JSONArray checkerGroups = null , previousStepcheckerGroups = null , sourceStepcheckerGroups = null, loopInStepcheckerGroups = null;
		JSONArray checkerGroupsWithUploadFolderRights = null;
		String submitFolderID = "" ;
		String actionFoldName = "", actionFoldType = "",actionFoldName1 = "", draftFolderId = "";
		String opxml1 = "";
		String uploadFolderIndex = "";
		String comment = "Tools";
		String actionFolderIndex = "", stepName = "";
		boolean flag = false , toUpload = false, isLoopIn = false;
		JSONArray actionArr = null , tempActionArr = null;
		JSONObject actionObj = null, tempActionObj = null ;
		HashMap<String, String> newAddedgroups = new HashMap<String, String>(), actionFolderNameIDMap = new HashMap<String, String>();
				
		HashMap<String, String> finalUploadedGroups = new HashMap<String, String>();
		HashMap<String, String> alreadyUploadedGroups = new HashMap<String, String>();
		HashMap<String, String> finalCheckerMultiStepGroups = null;
		HashMap<String, String> alreadyAddedCheckerMultiStepGroups = null;
		HashMap<String, String> previousStepMultiStepGroups = null;
		HashMap<String, String> previousMultiStepGroupsForUploadReport = new HashMap<String, String>();
		HashMap<String, String> sourceStepMultiStepGroups = new HashMap<String, String>();
		HashMap<String, String> loopInStepMultiStepGroups = null;
		HashMap<String, String> checkerStepGroupsWithUploadFolderRights = new HashMap<String, String>(),checkerStepGroupsWithSourceRights = new HashMap<String, String>(),
				checkerStepGroupsWithLoopInRights = new HashMap<String, String>();;
		
		// The whole payload comes from the "JSONRequest" request attribute; a missing attribute
		// throws NullPointerException here, before any repository call is made.
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());  //request payload as a JSON object
		
		String configName = "OPConfigurationWizard";
		JSONObject json = inputJson.getJSONObject("omniProcessData");
		String folderName = json.getJSONObject("initiateData").getString("name");
		String processType = json.getJSONObject("initiateData").getString("type");
		String folderIndex = json.getJSONObject("flags").getString("folderId");
		String LookInFolderId =  json.getJSONObject("initiateData").getString("lookInFolderId");
		
		String foldOrDoc = json.getJSONObject("initiateData").getString("type");		
		String toolProcessConfigName = "ToolProcess - " + processType;
		
		JSONArray uploadMethodsArr = json.getJSONObject("initiateData").getJSONArray("uploadMethods");
		HashMap<String, String> uploadMethodMap = new HashMap<String, String>();
		// Maps each upload method id to its "checked" flag string; a duplicate id keeps the last
		// entry.
		for (int i = 0; i < uploadMethodsArr.length(); i++) {
			JSONObject uploadMeth = uploadMethodsArr.getJSONObject(i);
			uploadMethodMap.put(uploadMeth.getString("id"), uploadMeth.getString("checked"));
		}
		// Both lookups return null when the payload lacks that method id. The null is only
		// dereferenced inside the try below, so the resulting exception is logged rather than
		// thrown.
		String csvChecked = uploadMethodMap.get("CSV");
		String omniScanChecked = uploadMethodMap.get("Omniscan");
		
		String dcIndex = inputJson.getJSONObject("omniProcessData").getJSONObject("dataClassObject").getJSONObject("dataClass").getString("dataClassIndex") ;
		String dcName = inputJson.getJSONObject("omniProcessData").getJSONObject("dataClassObject").getJSONObject("dataClass").getString("dataClassName") ;
		JSONArray dataClassFieldInfoArray = inputJson.getJSONObject("omniProcessData").getJSONObject("dataClassObject").getJSONObject("dataClass").getJSONArray("dataFields");
		String lookInFolderName = json.getJSONObject("initiateData").getString("lookInFolderName");
		String fileNameConvList = inputJson.getJSONObject("omniProcessData").getJSONObject("dataClassObject").getString("fileNameConvList");
		if(foldOrDoc.equalsIgnoreCase("Folder")) {
			foldOrDoc = "F" ;
		}
		else {
			foldOrDoc = "D" ;
		}
		// Failures in this block are only logged. draftFolderId and submitFolderID then keep
		// whatever value was set before the failure, possibly "", and every later rights call
		// still runs with them.
		try{
			
			 draftFolderId = json.getJSONObject("actionDefinitionData").getJSONObject("uploadStep").getString("draftFolder");
			 submitFolderID = json.getJSONObject("actionDefinitionData").getJSONObject("uploadStep").getString("submitFolder");
			
			 // Reads the submit folder's properties only to get its name, which becomes the last
			 // segment of the FolderPath written into the mapping file.
			 String inputxml1 = dmsInputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), null, submitFolderID, "N");

			outputxml = sessionBean.execute(inputxml1);
			DMSXmlResponse xmlFolderResponse = null;
			
			xmlFolderResponse = new DMSXmlResponse(outputxml);
			String submitFolderName  = xmlFolderResponse.getVal("FolderName");
			// tempString2 holds the JSON text saved as ConfigXML. It is refreshed after each step
			// so that it carries the folder indexes written back into the tree.
			tempString2 = inputJson.toString();
			// The mapping XML is written when either upload method flag equals "true" in any
			// letter case.
			if(csvChecked.equalsIgnoreCase("true") || omniScanChecked.equalsIgnoreCase("true")) {
				createMappingXMLAndCSV(folderName,dcName, dcIndex, dataClassFieldInfoArray, sessionBean, processType, lookInFolderName, submitFolderName, fileNameConvList );
			}
		}
		catch(Exception e){
			EWNGLogger.debug("", e, sessionBean.getCabinetName());
		}		
		
		String configName1 = "ToolUpload - " + processType; 
		String uploadFolder = folderName + " - Upload";		
		String stepName1 = "";
		// Only the first step's name is kept; with an empty step array stepName1 stays "".
		stepData = json.getJSONObject("actionDefinitionData").getJSONArray("step");
		for (int i = 0; i < stepData.length(); i++) {

			if (i == 0) {
				stepName1 = stepData.getJSONObject(i).getString("stepName");
			}
		}
		
		String StepFolderName = folderName + " - " + stepName1;
		getFieldConfiguration(tempString2, sessionBean, configName1, uploadFolder);
		
		// Resolves the System_Criteria folder directly under root "0". Its index is the parent
		// used for looking up the upload folder, the step folders and the report configurations by
		// name.
		String ipxml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F",
				"System_Criteria", "0", "", "", "");
		
		String opxml = sessionBean.execute(ipxml);
		DMSXmlResponse xmlresp = new DMSXmlResponse(opxml);
		String parentFolderIndex = xmlresp.getVal("ObjectIndex");
		// The upload folder is found by the name "<process name> - Upload", for example "Claims -
		// Upload".
		uploadFolderId = GetIDFromName(uploadFolder, parentFolderIndex);

		uploadData = json.getJSONObject("actionDefinitionData").getJSONObject("uploadStep").getJSONArray("uploadGroupOperations");

		step = json.getJSONObject("actionDefinitionData").getJSONArray("step");
		// The group lists from before the edit ("alreadyAddedGroupOperations") are revoked first.
		// The current lists are granted afterwards, so groups dropped by the edit end up with zero
		// rights while kept groups are granted again.
		uploadAlreadyAddedData = json.getJSONObject("actionDefinitionData").getJSONObject("uploadStep").getJSONArray("alreadyAddedGroupOperations");
		
		alreadyUploadedGroups = addGroups(sessionBean, uploadAlreadyAddedData);
		removeRightsOnConfigurationAndSupportingFolders(alreadyUploadedGroups, draftFolderId, "F", false);
		removeRightsOnConfigurationAndSupportingFolders(alreadyUploadedGroups, submitFolderID, "F", false);
		removeRightsOnConfigurationAndSupportingFolders(alreadyUploadedGroups, uploadFolderId, "F", false);
		
		finalUploadedGroups = addGroups(sessionBean, uploadData);
		rightsOnConfigurationAndSupportingFolders(finalUploadedGroups, draftFolderId, "F", false);
		rightsOnConfigurationAndSupportingFolders(finalUploadedGroups, submitFolderID, "F", false);
		rightsOnConfigurationAndSupportingFolders(finalUploadedGroups, uploadFolderId, "F", false);
		// The data class is addressed as object type "T" with flag true. This selects the
		// six-character rights string and sends the ACL with type "T" instead of "F".
		rightsOnConfigurationAndSupportingFolders(finalUploadedGroups, dcIndex, "T", true);
				
		// reportIndexList is declared outside the step loop and so grows across steps. Each step's
		// checker groups are therefore granted rights on every report index collected so far,
		// including those from earlier steps.
		ArrayList<String> reportIndexList = new ArrayList<String>();
		int repId = 0;
		String systemConfigIndex = getSystemConfigFolderIndex();

		JSONArray reportData = json.getJSONObject("reportData").getJSONArray("report");
		// "-1" means no checked UploadStatusReport entry was found; the later upload-report rights
		// blocks test for it and are skipped.
		String uploadStatusReportIndex = "-1";
		
		for (int i = 0; i < reportData.length(); i++) {

			if (reportData.getJSONObject(i).getString("checked").equalsIgnoreCase("true")) {
				// Only the first checked entry with id UploadStatusReport is used; the loop breaks
				// after it.
				if (reportData.getJSONObject(i).getString("id").equalsIgnoreCase("UploadStatusReport")) {
										
					JSONObject tempObj = new JSONObject();
					tempObj.put("folderIndex", submitFolderID);
					tempObj.put("type", inputJson.getJSONObject("omniProcessData").getJSONObject("initiateData").getString("type"));
					JSONObject dataClassObject = inputJson.getJSONObject("omniProcessData").getJSONObject("dataClassObject");
					JSONObject dataClass = dataClassObject.getJSONObject("dataClass");
					tempObj.put("dataClass", dataClass);
					
					String fieldXml = getFieldConfiguration(tempObj.toString(), sessionBean, "OmniprocessReports", folderName + "#" + reportData.getJSONObject(i).getString("reportName"));
					// Reuse the report configuration if it already exists.
					String reportIndex = "";
					// GetIDFromName returns "" when the lookup fails, and that "" is what selects
					// creating a new configuration below.
					reportIndex = GetIDFromName(folderName + "#" + reportData.getJSONObject(i).getString("reportName"), parentFolderIndex);
					
					if ("".equals(reportIndex)) {
						flag = true;
						reportIndex = addSystemConfiguration(sessionBean, folderName + "#" + reportData.getJSONObject(i).getString("reportName"), systemConfigIndex, "OmniprocessReports", ownerIndex, fieldXml);
						
					} 

					uploadStatusReportIndex = reportIndex;
					break;
				}
			}
		}
		
		// `step` is the same JSONArray instance as inputJson's nested step array, because json was
		// taken from inputJson. Values put through inputJson in earlier iterations, such as
		// includeFolder, can therefore be read here through step.getJSONObject(i1).
		for (int i = 0; i < step.length(); i++) {

			// These maps are rebuilt for each step. checkerStepGroupsWithUploadFolderRights and
			// checkerStepGroupsWithLoopInRights are not reset, so they collect groups across all
			// steps.
			finalCheckerMultiStepGroups = new HashMap<String, String>();
			alreadyAddedCheckerMultiStepGroups = new HashMap<String, String>();
			previousStepMultiStepGroups = new HashMap<String, String>();
			checkerStepGroupsWithSourceRights = new HashMap<String, String>();
			actionArr = null;
			stepObj = step.getJSONObject(i);
			stepName = stepObj.getString("stepName");

			checkerGroups = stepObj.getJSONArray("checkerGroupOperations");
			// addGroups issues an AddGroup request for each listed group, so the same groups may
			// be submitted again in later iterations.
			finalCheckerMultiStepGroups = addGroups(sessionBean, checkerGroups);

			// previousMultiStepGroupsForUploadReport is never cleared. By step i it holds the
			// checker groups of steps 0 to i-1; with three steps, step 2 sees the groups of steps
			// 0 and 1.
			if (i > 0) {
				prevStepObj = step.getJSONObject(i - 1);
				previousStepcheckerGroups = prevStepObj.getJSONArray("checkerGroupOperations");

				previousStepMultiStepGroups = addGroups(sessionBean, previousStepcheckerGroups);

				Iterator itr3 = previousStepMultiStepGroups.entrySet().iterator();

				while (itr3.hasNext()) {

					java.util.Map.Entry<String, String> pair = null;
					String groupName = "", grpId = "";

					pair = (Map.Entry<String, String>) itr3.next();
					groupName = pair.getKey();
					grpId = pair.getValue();
					previousMultiStepGroupsForUploadReport.put(groupName, grpId);
				}
			}
			
			alreadyAddedcheckerGroups = stepObj.getJSONArray("alreadyAddedGroupOperations");
			alreadyAddedCheckerMultiStepGroups = addGroups(sessionBean, alreadyAddedcheckerGroups);
			
			// This step's new checker groups get folder rights on the draft folder and rights on
			// the data class, just as the uploaders did.
			rightsOnConfigurationAndSupportingFolders(finalCheckerMultiStepGroups, draftFolderId, "F", false);
			rightsOnConfigurationAndSupportingFolders(finalCheckerMultiStepGroups, dcIndex, "T", true);

			actionArr = inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData")
					.getJSONArray("step").getJSONObject(i).getJSONArray("action");

				// stepWiseReportIndexList holds only the report indexes found for this step's
				// actions and is used to revoke the old groups on them.
				ArrayList<String> stepWiseReportIndexList = new ArrayList<String>();
				// The braces run past the "Standard" branch, so the report revoke and grant blocks
				// and the actionId write-back below all execute once per action, not once per
				// step.
				for (int j = 0; j < actionArr.length(); j++) {
								
					actionObj = actionArr.getJSONObject(j);
					actionFoldName = actionObj.getString("actionName");
					actionFoldType = actionObj.getString("actionType");

					// A file-plan action uses its actionId as the target folder as it stands. No
					// rights are changed and repId is not advanced for it.
					if (actionFoldType.equalsIgnoreCase("Assign to file plan")) {

						actionFolderIndex = actionObj.getString("actionId");

					} 
					else if (actionFoldType.equalsIgnoreCase("Standard")) {
						actionFoldName1 = actionObj.getString("actionPath");	
						// A LoopIn action points back either to "Upload" or to the name of an
						// earlier step. Both cases read the path from inputJson, which is the same
						// object as actionObj.
						if(inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData")
								.getJSONArray("step").getJSONObject(i).getJSONArray("action").getJSONObject(j)
								.getString("pathType").equalsIgnoreCase("LoopIn"))
					    {	
							isLoopIn = true;
							if(inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData")
									.getJSONArray("step").getJSONObject(i).getJSONArray("action").getJSONObject(j)
									.get("actionPath").equals("Upload")) {
								
								// Loop-back to upload targets the draft folder. This step's
								// checker groups are added to a map that keeps growing, and the
								// map is later granted on that folder together with the uploaders.
								Iterator itr2 = finalCheckerMultiStepGroups.entrySet().iterator();
								while (itr2.hasNext()) {

									java.util.Map.Entry<String, String> pair = null;
									String groupName = "", grpId = "";

									pair = (Map.Entry<String, String>) itr2.next();
									groupName = pair.getKey();
									grpId = pair.getValue();
									checkerStepGroupsWithUploadFolderRights.put(groupName, grpId);
								}
								
								actionFolderIndex = draftFolderId;
								toUpload = true;
							}
							else {
								// Searches only steps before i for a stepName equal to actionPath
								// and does not break, so the last match wins. It takes that step's
								// includeFolder, set in its own earlier iteration, and its checker
								// groups. With no match, actionFolderIndex stays "".
								loopInStepMultiStepGroups = new HashMap<String, String>();
								actionFolderIndex = "";
								for(int i1 = 0; i1 < i; i1++)
								{
									if(inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData")
											.getJSONArray("step").getJSONObject(i).getJSONArray("action").getJSONObject(j)
											.get("actionPath").equals(step.getJSONObject(i1).getString("stepName")))
											{
												actionFolderIndex = step.getJSONObject(i1).getString("includeFolder");
												
												loopInStepcheckerGroups = step.getJSONObject(i1).getJSONArray("checkerGroupOperations");
							
												loopInStepMultiStepGroups = addGroups(sessionBean, loopInStepcheckerGroups);

												Iterator itr2 = loopInStepMultiStepGroups.entrySet().iterator();
												while (itr2.hasNext()) {

													java.util.Map.Entry<String, String> pair = null;
													String groupName = "", grpId = "";

													pair = (Map.Entry<String, String>) itr2.next();
													groupName = pair.getKey();
													grpId = pair.getValue();
													checkerStepGroupsWithLoopInRights.put(groupName, grpId);
												}
											}
								}
								
							}
					    }
					    else
					    {	actionFolderIndex = actionObj.getString("actionId");
					    	// Only the first path segment names the action folder: actionPath
					    	// "Approved/Batch" is looked up as "Approved" under the look-in
					    	// folder.
					    	String parentActionFolder = actionFoldName1;
					    	
							try {
								if (actionFoldName1 != null && !("").equals(actionFoldName1)) {
									String[] folderTemplateArray = actionFoldName1.split("/");
									parentActionFolder = folderTemplateArray[0];
								}
							} catch (Exception e) {
								EWNGLogger.debug("", e, sessionBean.getCabinetName());
							}
						
							actionFolderIndex = GetIDFromName(parentActionFolder, LookInFolderId);
					    }	
						
						// Keys use "stepName.actionName", for example "Review.Approve". Later
						// steps find their source folder through this key in their "source" value.
						actionFolderNameIDMap.put(stepName + "." + actionFoldName, actionFolderIndex);
					
						// Old checker groups of this step are revoked on the action folder before
						// any grant, so the grants below are the last change made to its ACL.
						removeRightsOnConfigurationAndSupportingFolders(alreadyAddedCheckerMultiStepGroups, actionFolderIndex, "F", false);
						
						if(isLoopIn)
						{
							// Both flags are cleared once used, so a later non-LoopIn action does
							// not repeat the LoopIn grants.
							isLoopIn = false;
							if(toUpload) {
								toUpload = false;
								rightsOnConfigurationAndSupportingFolders(finalUploadedGroups, actionFolderIndex, "F", false);
								rightsOnConfigurationAndSupportingFolders(checkerStepGroupsWithUploadFolderRights, actionFolderIndex, "F", false);
							}
							else {
								rightsOnConfigurationAndSupportingFolders(loopInStepMultiStepGroups, actionFolderIndex, "F", false);
							}
						}
						
						rightsOnConfigurationAndSupportingFolders(finalCheckerMultiStepGroups, actionFolderIndex, "F", false);
					

						// repId counts Standard actions across all steps and selects the report
						// entry at the same position. A report array shorter than the number of
						// Standard actions makes getJSONObject throw JSONException.
						if (reportData.getJSONObject(repId).getString("checked").equalsIgnoreCase("true")) {

							DMSXmlResponse xmlFolderDetailsResponse = null;

							String reportIndex = "";

							JSONObject tempObj = new JSONObject();
							tempObj.put("folderIndex", actionFolderIndex);
							tempObj.put("type",
									inputJson.getJSONObject("omniProcessData").getJSONObject("initiateData")
											.getString("type"));
							JSONObject dataClassObject = inputJson.getJSONObject("omniProcessData")
									.getJSONObject("dataClassObject");
							JSONObject dataClass = dataClassObject.getJSONObject("dataClass");
							tempObj.put("dataClass", dataClass);

							// Reuse the report configuration if it already exists.
							reportIndex = GetIDFromName(folderName + "#" + reportData.getJSONObject(repId).getString("reportName"), parentFolderIndex);

							String fieldXml = getFieldConfiguration(tempObj.toString(), sessionBean,"OmniprocessReports", folderName + "#" + reportData.getJSONObject(repId).getString("reportName"));

							if ("".equals(reportIndex)) {

								reportIndex = addSystemConfiguration(sessionBean, folderName + "#" + reportData.getJSONObject(repId).getString("reportName"), systemConfigIndex, "OmniprocessReports", ownerIndex, fieldXml);

								
							} 
							reportIndexList.add(reportIndex);
							stepWiseReportIndexList.add(reportIndex);
						}
					
						repId++;
					} 
				
				// Revokes old groups only on this step's reports, then grants the current groups
				// on every report collected so far.
				Iterator itr1 = stepWiseReportIndexList.iterator();
				while (itr1.hasNext()) {
					removeRightsOnConfigurationAndSupportingFolders(alreadyAddedCheckerMultiStepGroups, (String) itr1.next(), "F", false);
				}

	
				Iterator itr = reportIndexList.iterator();
				while (itr.hasNext()) {
					rightsOnConfigurationAndSupportingFolders(finalCheckerMultiStepGroups, (String) itr.next(), "F", false);
				}
				
				// On the upload status report the old checker and upload groups are revoked first.
				// Then the groups of all earlier steps, this step's checker groups and the current
				// uploaders are granted, so every stage keeps access to that report.
				if(!uploadStatusReportIndex.equalsIgnoreCase("-1"))
				{
					removeRightsOnConfigurationAndSupportingFolders(alreadyAddedCheckerMultiStepGroups, uploadStatusReportIndex, "F", false);
					removeRightsOnConfigurationAndSupportingFolders(alreadyUploadedGroups, uploadStatusReportIndex, "F", false);
				}


				if (!uploadStatusReportIndex.equalsIgnoreCase("-1")) {
					
					if (i > 0)
						rightsOnConfigurationAndSupportingFolders(previousMultiStepGroupsForUploadReport, uploadStatusReportIndex, "F", false);
					
					rightsOnConfigurationAndSupportingFolders(finalCheckerMultiStepGroups, uploadStatusReportIndex, "F", false);
					rightsOnConfigurationAndSupportingFolders(finalUploadedGroups, uploadStatusReportIndex, "F", false);
				}	
				
				// Writes the resolved folder index back as the action's actionId. It therefore
				// ends up in the ConfigXML text, and for LoopIn actions it is the draft folder or
				// the matched step's includeFolder.
				inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData").getJSONArray("step")
				.getJSONObject(i).getJSONArray("action").getJSONObject(j).put("actionId", actionFolderIndex);

			}

			
			// The first step's input folder is the submit folder. Both uploaders and the first
			// step's checkers get rights on it.
			if (i == 0) {

				inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData").getJSONArray("step")
						.getJSONObject(0).put("includeFolder", submitFolderID);
				
				removeRightsOnConfigurationAndSupportingFolders(alreadyAddedCheckerMultiStepGroups, submitFolderID, "F", false);
				
				rightsOnConfigurationAndSupportingFolders(finalUploadedGroups, submitFolderID, "F", false);
				rightsOnConfigurationAndSupportingFolders(finalCheckerMultiStepGroups, submitFolderID, "F", false);

			}
			else {

				// A later step's source names an earlier action as "stepName.actionName". When the
				// map has no folder for it, or the folder is "", includeFolder and rights are left
				// unchanged.
				String source = inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData")
						.getJSONArray("step").getJSONObject(i).getString("source");
				String actionFolderNameID = actionFolderNameIDMap.get(source);

				if (!(actionFolderNameID == null || actionFolderNameID.equals(""))) {
					inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData").getJSONArray("step")
							.getJSONObject(i).put("includeFolder", actionFolderNameID);
					removeRightsOnConfigurationAndSupportingFolders(alreadyAddedCheckerMultiStepGroups, actionFolderNameID, "F", false);


					// Walks earlier steps from nearest to first. It collects the checker groups of
					// any step that owns the source action, or that shares the same source, so
					// those groups keep rights on the shared input folder.
					for (int i1 = i-1; i1 >= 0 ; i1--) {

						tempStepObj = step.getJSONObject(i1);
						tempActionArr = inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData").getJSONArray("step").getJSONObject(i1).getJSONArray("action");
						for (int k = 0; k < tempActionArr.length(); k++) {

							tempActionObj = tempActionArr.getJSONObject(k);
							String tempStepName = tempStepObj.getString("stepName");

							String sourceName = tempStepObj.getString("stepName") + "." + tempActionObj.getString("actionName");
							String source1 = tempStepObj.getString("source");
							if (source.equals(sourceName) || source.equals(source1)) {

								sourceStepcheckerGroups = tempStepObj.getJSONArray("checkerGroupOperations");
								sourceStepMultiStepGroups = addGroups(sessionBean, sourceStepcheckerGroups);

								Iterator iterator = sourceStepMultiStepGroups.entrySet().iterator();

								while (iterator.hasNext()) {

									java.util.Map.Entry<String, String> pair = null;
									String groupName = "", grpId = "";

									pair = (Map.Entry<String, String>) iterator.next();
									groupName = pair.getKey();
									grpId = pair.getValue();
									checkerStepGroupsWithSourceRights.put(groupName, grpId);
								}
							}
						}
					}

					
						rightsOnConfigurationAndSupportingFolders(checkerStepGroupsWithSourceRights, actionFolderNameID, "F", false);
				

					rightsOnConfigurationAndSupportingFolders(finalCheckerMultiStepGroups, actionFolderNameID, "F", false);
				}
			}
								
			// Refreshes the saved JSON text after each step so that the final ConfigXML includes
			// every written-back actionId and includeFolder.
			tempString2 = inputJson.toString();
			// Each step has a process folder named "<process name> - <step name>" under
			// System_Criteria, and only that step's checker groups are changed on it.
			String processFolderName = folderName + " - " + stepName;
			processFolderId = GetIDFromName(processFolderName, parentFolderIndex);
			removeRightsOnConfigurationAndSupportingFolders(alreadyAddedCheckerMultiStepGroups, processFolderId, "F", false);

			rightsOnConfigurationAndSupportingFolders(finalCheckerMultiStepGroups, processFolderId, "F", false);
		}

		// With the updated JSON, rewrites the ConfigXML on the upload folder under type
		// "ToolUpload - <process type>".
		String fieldsXml1 = getFieldConfiguration(tempString2, sessionBean, configName1, uploadFolder);

		inputxml = dmsInputXml.getChangeFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", "",
				uploadFolderId, null, "1", "N", "", "", "N", configName1, "N", fieldsXml1,
				sessionBean.getLoggedInUser().getUserName(), "N", "255");
		

		try {
			outputxml = sessionBean.execute(inputxml);
			DMSXmlResponse xmlChnageFolderResponse1 = null;
			
			xmlChnageFolderResponse1 = new DMSXmlResponse(outputxml);
			uploadFolderIndex = xmlChnageFolderResponse1.getVal("FolderIndex");
			
		} catch (EWException ex) {
			// The service error -50173 becomes -90003 "Configuration Limit Reached" and -50124
			// becomes -90006 "Configuration already exists"; any other code is rethrown unchanged.
			if (ex.getErrorCode() == -50173) {
				throw new EWException("Configuration Limit Reached", -90003, ex);
			} else if (ex.getErrorCode() == -50124) {
				throw new EWException("Configuration already exists", -90006, ex);
			} else {
				throw ex;
			}
		}
		
		stepData = json.getJSONObject("actionDefinitionData").getJSONArray("step");
		
		// Each step folder gets the same JSON text as ConfigXML but with type "ToolProcess -
		// <process type>" and its own folder name as CriterionName.
		for (int i = 0; i < stepData.length(); i++) {
			
			stepName = stepData.getJSONObject(i).getString("stepName");
			StepFolderName = folderName + " - " + stepName;
			String StepFolderIndex = GetIDFromName(StepFolderName, parentFolderIndex);
			String opStepFolderId = "";
			String fieldsXml2 = getFieldConfiguration(tempString2, sessionBean, toolProcessConfigName, StepFolderName);

			inputxml = dmsInputXml.getChangeFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "",
					"", StepFolderIndex, null, "1", "N", "", "", "N", toolProcessConfigName, "N", fieldsXml2,
					sessionBean.getLoggedInUser().getUserName(), "N", "255");

			try {
				outputxml = sessionBean.execute(inputxml);
				DMSXmlResponse xmlChnageFolderResponse1 = null;
				xmlChnageFolderResponse1 = new DMSXmlResponse(outputxml);
				opStepFolderId = xmlChnageFolderResponse1.getVal("FolderIndex");
				
			} catch (EWException ex) {
				if (ex.getErrorCode() == -50173) {
					throw new EWException("Configuration Limit Reached", -90003, ex);
				} else if (ex.getErrorCode() == -50124) {
					throw new EWException("Configuration already exists", -90006, ex);
				} else {
					throw ex;
				}
			}				
		}
		
		// The main folder, found by the "folderId" flag, is updated last, so its response is the
		// one parsed for the reload id.
		String fieldsXml3 = getFieldConfiguration(tempString2, sessionBean, configName, folderName);

		inputxml = dmsInputXml.getChangeFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", "",
				folderIndex, null, "1", "N", "", "", "N", configName, "N", fieldsXml3,
				sessionBean.getLoggedInUser().getUserName(), "N", "255");

		try {
			outputxml = sessionBean.execute(inputxml);
			DMSXmlResponse xmlChnageFolderResponse1 = null;
			xmlChnageFolderResponse1 = new DMSXmlResponse(outputxml);
			opConfigFolderId = xmlChnageFolderResponse1.getVal("FolderIndex");
			
		} catch (EWException ex) {
			if (ex.getErrorCode() == -50173) {
				throw new EWException("Configuration Limit Reached", -90003, ex);
			} else if (ex.getErrorCode() == -50124) {
				throw new EWException("Configuration already exists", -90006, ex);
			} else {
				throw ex;
			}
		}
				
		DMSXmlResponse xmlResp1 =  new DMSXmlResponse(outputxml);
		folderIndex = xmlResp1.getVal("FolderIndex");
		String parentFoldIndex = xmlResp1.getVal("ParentFolderIndex");
		String foldName = xmlResp1.getVal("FolderName");

		// reloadId joins name, index and parent index with "#", for example "Claims#120#45".
		reloadId = foldName + "#" + folderIndex + "#" + parentFoldIndex;
				
		DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
		String status = xmlresponse.getVal("Status");

		// A non-"0" Status becomes an EWException carrying the reply's Error text and the status
		// as its code; a non-numeric status throws NumberFormatException.
		if (!status.equals("0"))
			throw new EWException(xmlresponse.getVal("Error"), Integer.parseInt(status));
		
		JSONArray jsonArray = new JSONArray();

		// Each array element is a JSON string, not an object, so the result looks like
		// ["{\"Success\":...}","{\"ReloadId\":...}"].
		jsonArray.put(new JSONObject().put("Success", "Configuration Modified Successfully").toString());

		jsonArray.put(new JSONObject().put("ReloadId", reloadId).toString());
		return jsonArray.toString();
	}

	
	
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// Splits OptionalParameters on commas and appends each token to requiredParameters. The
		// literal text "null" is treated the same as a missing parameter.
		String optionalParam = this.request.getParameter("OptionalParameters");

		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements()) {
				this.requiredParameters.add((String) tokenizer.nextElement());
			}
		}
	}
	
	/*
	 * This method is used for fetching system config id .
	 */
	public String getSystemConfigFolderIndex() {

		// Issues the same System_Criteria lookup as generateOutputParameterlist. Checked failures
		// are logged and rethrown as RuntimeException, which stops the caller.
		DMSInputXml dmsInputXml = new DMSInputXml();
		String ipxml1 = null, opxml1 = "";

		try {
			ipxml1 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F",
					"System_Criteria", "0", "", "", "");
		} catch (EWException e1) {
			EWNGLogger.debug("", e1, "");
			throw new RuntimeException(e1);
		}

		try {
			opxml1 = sessionBean.execute(ipxml1);
		} catch (EWException e) {
			EWNGLogger.debug("", e, "");
			throw new RuntimeException(e);
		} catch (IOException e) {
			EWNGLogger.debug("", e, "");
			throw new RuntimeException(e);
		}

		DMSXmlResponse xmlresp1 = new DMSXmlResponse(opxml1);
		return xmlresp1.getVal("ObjectIndex");
	}

	/**
	 * "&" is replaced first so that the ampersands of the entities added afterwards are not
	 * escaped again: "a<b" becomes "a&lt;b", not "a&amp;lt;b". Null is passed through, and string
	 * concatenation then writes it as the text "null".
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return value;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	// Builds the System_Config field XML for a configuration.
	public static String getFieldConfiguration(String inputJsonString, EWSessionBean sessionBean, String configName,
			String folderName) throws EWException, IOException {
		// Looks up the System_Config data definition and its field list to learn the IndexId of
		// four named fields. These are assembled into a Fields block holding the name, the type,
		// the fixed category "Tools" and the escaped JSON. A field not found keeps an empty
		// IndexId.
		String tempString2 = inputJsonString.toString();
		DMSInputXml dmsInputXml = new DMSInputXml();
		String comment = "Tools";
		String opxml2 = "", ipxml2, opxml3, datadefIndex, CriterionNameId = "", ConfigXMLId = "",
				CriterionTypeId = "", CriterionCategoryId = "";

		ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X",
				"System_Config", "", "", "", "");

		opxml2 = sessionBean.execute(ipxml2);
		DMSXmlResponse xmlresp2 = new DMSXmlResponse(opxml2);
		datadefIndex = xmlresp2.getVal("ObjectIndex");
		String ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				datadefIndex);

		opxml3 = sessionBean.execute(ipxml3);
		DMSXmlResponse xmlresp3 = new DMSXmlResponse(opxml3);
		DMSXmlList fieldList = xmlresp3.createList("Fields", "Field");

		if (fieldList != null) {

			fieldList.reInitialize(true);
			// The list is walked once; each IndexName is compared case-insensitively, so a
			// duplicate name keeps its last IndexId.
			while (fieldList.hasMoreElements(true)) {

				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionName")) {
					CriterionNameId = fieldList.getVal("IndexId");
				}
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionType")) {
					CriterionTypeId = fieldList.getVal("IndexId");
				}
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionCategory")) {
					CriterionCategoryId = fieldList.getVal("IndexId");
				}
				if (fieldList.getVal("IndexName").equalsIgnoreCase("ConfigXML")) {
					ConfigXMLId = fieldList.getVal("IndexId");
				}
				fieldList.skip(true);
			}
		}

		return "<DataDefName>" + "System_Config" + "</DataDefName><Fields>" + "<Field>" + "<IndexId>"
				+ CriterionNameId + "</IndexId>" + "<IndexValue>" + escapeXml(folderName) + "</IndexValue>"
				+ "<IndexType>S</IndexType>" + "</Field>" + "<Field>" + "<IndexId>" + CriterionTypeId + "</IndexId>"
				+ "<IndexValue>" + escapeXml(configName) + "</IndexValue>" + "<IndexType>S</IndexType>" + "</Field>" + "<Field>"
				+ "<IndexId>" + CriterionCategoryId + "</IndexId>" + "<IndexValue>" + comment + "</IndexValue>"
				+ "<IndexType>S</IndexType>" + "</Field>" + "<Field>" + "<IndexId>" + ConfigXMLId + "</IndexId>"
				+ "<IndexValue>" + escapeXml(tempString2) + "</IndexValue>" + "<IndexType>T</IndexType>" + "</Field>"
				+ "</Fields>";

	}

	/*
	 * Adds a configuration folder under the given parent folder and returns its index.
	 */
	 public static String addSystemConfiguration(EWSessionBean sessionBean, String configName, String parentFolderIndex,
	 String config, String ownerIndex, String fieldsXml) throws IOException, EWException {

	 // Creates a folder under parentFolderIndex whose configuration fields come from fieldsXml and
	 // returns the new FolderIndex from the reply. The known limit and duplicate error codes are
	 // mapped exactly as in generateOutputParameterlist.
	 DMSInputXml dmsInputXml = new DMSInputXml();
	 String inputXML = null;

	 try {
		 inputXML = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), parentFolderIndex, configName, null, "S", "", "W", null, null, null, config, ownerIndex, null, null, null, null, null, null, "50", "0", "0", "N", "", fieldsXml);
	 } catch (EWException e) {
		 EWNGLogger.debug("", e, "");
	 }

	 String outputxml = null;

	 try {
		 outputxml = sessionBean.execute(inputXML);

		 DMSXmlResponse xmlAddFolderResponse = null;

		 xmlAddFolderResponse = new DMSXmlResponse(outputxml);

		 return xmlAddFolderResponse.getVal("FolderIndex");

	 } catch (EWException ex) {

		 if (ex.getErrorCode() == -50173) {
			 throw new EWException("Configuration Limit Reached", -90003, ex);
		 } else if (ex.getErrorCode() == -50124) {
			 throw new EWException("Configuration already exists", -90006, ex);
		 } else {
			 throw ex;
		 }
	 }
	 }	 
	
		/*
		 * Collects the given groups (except group index 2) and resolves their
		 * indexes through an AddGroup call.
		 */

		public static HashMap<String, String> addGroups(EWSessionBean sessionBean, JSONArray groupOperationData)
				throws JSONException, EWException, IOException {

			// Group index "2" is never collected. Because the map is keyed by name, a duplicate
			// groupName keeps the last index listed.
			HashMap<String, String> consolidatedGroupMap = new HashMap<String, String>();
			String ipxml = "";

			java.util.Map.Entry<String, String> pair = null;
			String groupName = "", grpName = "", grpId = "";
			JSONObject uploadObj = null;
			
			DMSInputXml inAddGroupXml = new DMSInputXml();
			DMSXmlResponse xmlAddGroupResponse = null;
			String privileges = "000000000000";

			try {

				for (int i = 0; i < groupOperationData.length(); i++) {
					uploadObj = groupOperationData.getJSONObject(i);
					grpName = uploadObj.getString("groupName");
					grpId = uploadObj.getString("groupIndex");
					
					if (!(grpId.equals("2")))
						consolidatedGroupMap.put(grpName, grpId);
				}

				// Iterates over a copy because each reply may put a different group name into
				// consolidatedGroupMap, and adding a key during iteration would fail the iterator.
				Iterator it = new HashMap<String, String>(consolidatedGroupMap).entrySet().iterator();
				while (it.hasNext()) {
					try {

						pair = (Map.Entry<String, String>) it.next();
						groupName = pair.getKey();
						// Every AddGroup request carries all-zero privileges. A failing request is
						// only logged and leaves the index from the JSON in the map, while a
						// successful one replaces it with the returned GroupIndex.
						ipxml = inAddGroupXml.getAddGroupXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
								null, groupName, null, null, privileges, "Not Defined", "G", "", "1", "","U");
						String retAddGroupXml = sessionBean.execute(ipxml);
						xmlAddGroupResponse = new DMSXmlResponse(retAddGroupXml);
						consolidatedGroupMap.put(xmlAddGroupResponse.getVal("GroupName"),
								xmlAddGroupResponse.getVal("GroupIndex"));
					} catch (Exception e) {
						EWNGLogger.debug("", e, "");
					}
				}
			} catch (Exception e) {
				EWNGLogger.debug("", e, "");
			}
			return consolidatedGroupMap;
		}

		/*
		 * Keeps the existing ACL entries of the object and grants the given groups rights on it.
		 */
		public void rightsOnConfigurationAndSupportingFolders(HashMap<String, String> newAddedgroups, String folderID,
				String strObjType, boolean flag) throws JSONException {
					
			// Reads the object's current ACL and copies each entry into the new list, then appends
			// one entry per given group. Folder rights are "011111011", and the data-class form
			// with flag true uses "011111". A group index of "-1" is first resolved by a
			// group-name lookup.
			Iterator it = newAddedgroups.entrySet().iterator();
			Map.Entry<String, String> pair = null;
			String groupName = "", groupIndex = "";
			
			String inputxml = "";
			
			DMSInputXml dmsInputXml = new DMSInputXml();
			String strObjRts1 ="";
			
			if(flag)
				strObjRts1="011111";
			else
				strObjRts1="011111011";

			String strObjRts = "";
			String outputxml = "";
			String strXml = "";
			
			String strObjType1 = "";

			try {
				
				DMSXmlResponse xmlGetRightsResponse = null;
				DMSInputXml inGetRightsXml = new DMSInputXml();
				String ipXml = inGetRightsXml.getGetRightsXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
						strObjType, folderID);

				String retGetRightsXml = sessionBean.execute(ipXml);
				xmlGetRightsResponse = new DMSXmlResponse(retGetRightsXml);

				DMSXmlList aclList = xmlGetRightsResponse.createList("UserGroupACLs", "UserGroupACL");
				
				aclList.reInitialize(true);
				while (aclList.hasMoreElements(true)) {
					
					groupName = aclList.getVal("UserGroupName");
					groupIndex = aclList.getVal("UserGroupIndex");
					strObjRts = aclList.getVal("Rights");
					strObjType1 = aclList.getVal("UserGroupType");

					inputxml = inputxml + dmsInputXml.getUserGroupACLList(groupIndex, groupName, strObjType1, strObjRts);
				
					aclList.skip(true);
					
				}

					while (it.hasNext()) {

						pair = (Map.Entry<String, String>) it.next();
						groupName = pair.getKey();
						groupIndex = pair.getValue();

						if (groupIndex.equalsIgnoreCase("-1")) {
							groupIndex = new DMSXmlResponse(sessionBean.execute(dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(),
									sessionBean.getUserDbId(), "G", groupName, ""))).getVal("ObjectIndex");
						}

						inputxml = inputxml + dmsInputXml.getUserGroupACLList(groupIndex, groupName, "G", strObjRts1);
					}
				
				
				// with no groups given, Everyone gets no rights (except on "T" objects)
				if (!("T".equalsIgnoreCase(strObjType)) && newAddedgroups.size() == 0) {
					inputxml = inputxml + dmsInputXml.getUserGroupACLList("1", "Everyone", "G", "000000000");
				}
				
				// flag true sends the caller's object type, and otherwise the ACL is always set on
				// type "F".
				if(flag)
					strXml = dmsInputXml.getSetACLXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), strObjType, folderID, "X", inputxml);
				else
					strXml = dmsInputXml.getSetACLXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", folderID, "X", inputxml);
					
				outputxml = sessionBean.execute(strXml);
			} catch (Exception e) {
				EWNGLogger.debug("", e, "");
				// Any failure becomes a RuntimeException, so a failed grant stops
				// generateOutputParameterlist. A failed revoke in the method below is only logged.
				throw new RuntimeException(e);
			}
		}


		/*
		 * This method is used for removing rights on Configuration 
		 */
		public void removeRightsOnConfigurationAndSupportingFolders(HashMap<String, String> newAddedgroups, String folderID,
				String strObjType, boolean flag) throws JSONException {
			
			// With flag false the existing ACL is copied, and each given group is appended with
			// all-zero rights together with an "Everyone" entry with zero rights. With flag true
			// nothing is copied, and every call in this class passes false.
			Iterator it = newAddedgroups.entrySet().iterator();
			Map.Entry<String, String> pair = null;
			
			String groupName = "", groupIndex = "";
			
			String inputxml = "";
			
			DMSInputXml dmsInputXml = new DMSInputXml();
			
			String strObjRts1 ="";
			
			if(flag)
				strObjRts1="000000";
			else
				strObjRts1="000000000";

			String strObjRts = "";
			String outputxml = "";
			String strXml = "";
			
			String strObjType1 = "";

			try {
				
				DMSXmlResponse xmlGetRightsResponse = null;
				DMSInputXml inGetRightsXml = new DMSInputXml();
				String ipXml = inGetRightsXml.getGetRightsXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
						strObjType, folderID);

				String retGetRightsXml = sessionBean.execute(ipXml);
				xmlGetRightsResponse = new DMSXmlResponse(retGetRightsXml);

				DMSXmlList aclList = xmlGetRightsResponse.createList("UserGroupACLs", "UserGroupACL");
				

				
				if(!flag)
				{
					aclList.reInitialize(true);
					while (aclList.hasMoreElements(true)) {
						groupName = aclList.getVal("UserGroupName");
						groupIndex = aclList.getVal("UserGroupIndex");
						strObjRts = aclList.getVal("Rights");
						strObjType1 = aclList.getVal("UserGroupType");
						
						inputxml = inputxml + dmsInputXml.getUserGroupACLList(groupIndex, groupName, strObjType1, strObjRts);
					
						aclList.skip(true);
						
					}
					while (it.hasNext()) {

						pair = (Map.Entry<String, String>) it.next();
						groupName = pair.getKey();
						groupIndex = pair.getValue();
						if(!flag)
							inputxml = inputxml + dmsInputXml.getUserGroupACLList("1", "Everyone", "G", "000000000");
							if (groupIndex.equalsIgnoreCase("-1")) {
								// A group index of "-1" is replaced through GetIDFromName with an
								// empty parent, which returns "" if the request fails.
								groupIndex = GetIDFromName(groupName, "");
							}
							inputxml = inputxml + dmsInputXml.getUserGroupACLList(groupIndex, groupName, "G", strObjRts1);

					}
				}
								
				if (!("T".equalsIgnoreCase(strObjType)) && newAddedgroups.size() == 0) {
					inputxml = inputxml + dmsInputXml.getUserGroupACLList("1", "Everyone", "G", "000000000");
				}
				
				if(flag)
					strXml = dmsInputXml.getSetACLXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), strObjType, folderID, "X", inputxml);
				else
					strXml = dmsInputXml.getSetACLXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", folderID, "X", inputxml);
				
				outputxml = sessionBean.execute(strXml);
			} catch (Exception e) {
				EWNGLogger.debug("", e, "");
			}
		}

		/*
		 * This method is used for fetching folder id by using name .
		 */
		public String GetIDFromName(String folderName, String parentFolderIndex) throws EWException {
			// Looks up a folder by name under the given parent and returns its ObjectIndex. If the
			// request fails it returns "", which callers use to decide whether a report
			// configuration still has to be created.
			DMSInputXml dmsInputXml = new DMSInputXml();
			String foldIndexXml = "";

			inputXml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F",
					folderName, parentFolderIndex);

			try {
				foldIndexXml = sessionBean.execute(inputXml);
			} catch (Exception e) {
				return "";
			}
			DMSXmlResponse xmlresponse = new DMSXmlResponse(foldIndexXml);
			return xmlresponse.getVal("ObjectIndex");
		}
		
		public void createMappingXMLAndCSV(String folderName,String dcName,String dcIndex, JSONArray dataClassFieldInfoArray, EWSessionBean sessionBean, String processType, String lookInFolderName, String submitFolderName, String fileNameConvList)throws DOMException, EWException {


			// The target path is the look-in path plus the submit folder's name. For look-in
			// "Cab/Inbox", submit folder "Done" and cabinet "Cab", the steps give
			// "Cab/Inbox/Done", then "/Inbox/Done", then "\Inbox\Done". The cabinet name is
			// applied as a regular expression.
			lookInFolderName = lookInFolderName + "/" + submitFolderName;
			
			String iniPath = System.getProperty("user.dir");
			String folderPath = lookInFolderName.replaceAll("//","");
			
			String cabName = sessionBean.getCabinetName();
			String finalFolderPath = folderPath.replaceAll(cabName,"");
			finalFolderPath = finalFolderPath.replaceAll("/","\\\\");

			// The output directory is "OmniProcessConfiguration" under the JVM working directory
			// and is created when it does not exist; mkdir creates only the last level.
			File file = new File(iniPath + "\\OmniProcessConfiguration");
	
			if(!file.exists()) {
				file.mkdir();
			}
			File csvIntegrationXml = new File(file, folderName + ".xml");
			try {

				String basePath = file.getCanonicalPath();
				// A process name whose canonical file path falls outside that directory, such as
				// one containing "../", throws IOException. The exception is caught below and
				// logged, so no file is written.
				if (!csvIntegrationXml.getCanonicalPath().startsWith(basePath + File.separator)) {
					throw new IOException("Invalid process name: " + folderName);
				}

				DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

				String dcFieldIndex1 = "";
				String dcFieldIndexName1 = "";
				String dcFieldIndexType1 = "";
				String dcFieldValueType1 = "";
				String dcFieldIndexLenght1 = "";
				

				// All five getString calls run before any value is appended. An entry missing a
				// key is therefore skipped entirely, and the five comma lists stay aligned
				// position by position.
				for(int i=0; i<dataClassFieldInfoArray.length(); i++) 
				{
					try {
						JSONObject dataClassFieldIndex = dataClassFieldInfoArray.getJSONObject(i);
						String dcFieldIndex = dataClassFieldIndex.getString("fieldIndex");
						String dcFieldIndexName = dataClassFieldIndex.getString("fieldName");
						String dcFieldIndexType = dataClassFieldIndex.getString("type");
						String dcFieldValueType = dataClassFieldIndex.getString("isDataEntry");
						String dcFieldIndexLenght = dataClassFieldIndex.getString("indexLength");
						
						dcFieldIndex1 = dcFieldIndex1+dcFieldIndex+",";
						dcFieldIndexName1 = dcFieldIndexName1+dcFieldIndexName+",";
						dcFieldIndexType1 = dcFieldIndexType1+dcFieldIndexType+",";
						dcFieldValueType1 = dcFieldValueType1+dcFieldValueType+",";
						dcFieldIndexLenght1 = dcFieldIndexLenght1+dcFieldIndexLenght+",";
						
					} catch (JSONException e) {
						
					}
				}
				
			
				Document doc = docBuilder.newDocument();
				Element rootElement = doc.createElement("OmniprocessInformation");
				doc.appendChild(rootElement);

				Element cabinetName = doc.createElement("CabinetName");
				cabinetName.appendChild(doc.createTextNode(sessionBean.getCabinetName()));
				rootElement.appendChild(cabinetName);
				
				Element processType1 = doc.createElement("ProcessType");
				processType1.appendChild(doc.createTextNode(processType));
				rootElement.appendChild(processType1);
				
				Element processName = doc.createElement("ProcessName");
				processName.appendChild(doc.createTextNode(folderName));
				rootElement.appendChild(processName);
				
				Element folderPath1 = doc.createElement("FolderPath");
				folderPath1.appendChild(doc.createTextNode(finalFolderPath));
				rootElement.appendChild(folderPath1);
				
				// A process type of "document" in any case stores the file-name convention as
				// DocumentName; any other type stores it as FolderName.
				if(processType.equalsIgnoreCase("document")) {
					Element docName = doc.createElement("DocumentName");
					docName.appendChild(doc.createTextNode(fileNameConvList));
					rootElement.appendChild(docName);
				}
				else {
					Element foldName = doc.createElement("FolderName");
					foldName.appendChild(doc.createTextNode(fileNameConvList));
					rootElement.appendChild(foldName);
				}
			
				Element dataClassName = doc.createElement("DataClassName");
				dataClassName.appendChild(doc.createTextNode(dcName));
				rootElement.appendChild(dataClassName);
				
				Element dataClassId = doc.createElement("DataClassId");
				dataClassId.appendChild(doc.createTextNode(dcIndex));
				rootElement.appendChild(dataClassId);
		
				Element dataClassFieldId = doc.createElement("DataClassFieldId");
				// Strips the one trailing comma left by the loop, so "3,7," becomes "3,7"; with no
				// fields the value is "".
				dcFieldIndex1 = dcFieldIndex1.replaceAll(",$", "");
				dataClassFieldId.appendChild(doc.createTextNode(dcFieldIndex1));
				rootElement.appendChild(dataClassFieldId);
			
				Element dataClassFieldName = doc.createElement("DataClassFieldName");
				dcFieldIndexName1 = dcFieldIndexName1.replaceAll(",$", "");
				dataClassFieldName.appendChild(doc.createTextNode(dcFieldIndexName1));
				rootElement.appendChild(dataClassFieldName);
				
				Element dataClassFieldType = doc.createElement("DataClassFieldType");
				dcFieldIndexType1 = dcFieldIndexType1.replaceAll(",$", "");
				dataClassFieldType.appendChild(doc.createTextNode(dcFieldIndexType1));
				rootElement.appendChild(dataClassFieldType);
				
				Element dataClassFieldValueType = doc.createElement("DataClassFieldValueType");
				dcFieldValueType1 = dcFieldValueType1.replaceAll(",$", "");
				dataClassFieldValueType.appendChild(doc.createTextNode(dcFieldValueType1));
				rootElement.appendChild(dataClassFieldValueType);
				
				Element dataClassFieldLength = doc.createElement("DataClassFieldLength");
				dcFieldIndexLenght1 = dcFieldIndexLenght1.replaceAll(",$", "");
				dataClassFieldLength.appendChild(doc.createTextNode(dcFieldIndexLenght1));
				rootElement.appendChild(dataClassFieldLength);
				
				TransformerFactory transformerFactory = TransformerFactory.newInstance();			  
				Transformer transformer = transformerFactory.newTransformer();
				StringWriter sw = new StringWriter();
				StreamResult result = new StreamResult(sw);
				DOMSource source = new DOMSource(doc);
				transformer.transform(source, result);
								
				String xmlString = sw.toString();
				
				// The serialized document replaces any existing file for this process name. The
				// writer is closed in finally, even if writing fails.
				csvIntegrationXml.createNewFile();
				FileWriter writer = new FileWriter(csvIntegrationXml);
				try {
					writer.write(xmlString);
				} finally {
					writer.close();
				}
			} catch (ParserConfigurationException pce) {
				EWNGLogger.debug("", pce, "");
			} catch (TransformerException tfe) {
				EWNGLogger.debug("", tfe, "");
			} catch (IOException e) {
				EWNGLogger.debug("", e, "");
			}
		}
		
}
