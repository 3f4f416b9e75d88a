/*
 * Builds a complete process configuration from the wizard JSON held in the request, then returns a
 * short JSON result. It creates or reuses draft and submit folders under the chosen look-in
 * folder. It can also write a mapping XML file to disk, and it adds an upload configuration folder
 * under the System_Criteria folder. It then makes sure the groups exist, sets folder and
 * data-class ACLs, and creates report configurations, per-step action folders and per-step process
 * configurations. Last, it stores the final JSON in the existing configuration folder. Every
 * server call is an XML request built by DMSInputXml, run through sessionBean.execute and read
 * back with DMSXmlResponse. initializeObject must run first because the instance methods depend on
 * the request and sessionBean it stores.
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
import org.w3c.dom.Text;

/**
 * Uses the request, sessionBean, session, requiredParameters and inputXml fields, which it
 * inherits from ComponentBase.
 */
public class AddConfigurationOPWizard extends ComponentBase {

	/**
	 * Has an empty body; every request is built inside generateOutputParameterlist and its helpers
	 * instead.
	 */
	@Override
	public void generateInputXml() throws Exception {

	}

	/**
	 * Returns a JSON array string with four entries: a success message, the ReloadId,
	 * draftFolderId and submitFolderID. The first two entries are added as already-serialized
	 * strings and the last two as objects. Expects the request attribute JSONRequest to hold the
	 * wizard JSON. Any server error code -50173 or -50124 on an add or change call surfaces as
	 * EWException -90003 or -90006.
	 */
	@Override
	public String generateOutputParameterlist() throws Exception {

		DMSInputXml dmsInputXml = new DMSInputXml();

		// Concatenating with an empty string turns the numeric user index into the owner string
		// that every add-folder call passes on.
		String ownerIndex = sessionBean.getLoggedInUser().getUserIndex() + "";
		StringBuffer opXml = new StringBuffer();
		String finalinputJsonString = "";

		String inputxml = "";
		String outputxml = "";
		String reloadId = "";

		String uploadFolderId = "";

		String processFolderId = "";
		String opConfigFolderId = "";

		String line = null;

		JSONArray uploadData = null;
		JSONArray step = null;
		JSONObject stepObj = null;
		JSONArray checkerGroups = null;
		JSONArray checkerGrpOperations1 = null;
		String submitFolderID = "";
		String actionFoldName = "";
		String actionFoldType = "";
		String actionFoldName1 = "";
		String draftFolderId = "";
		String opxml1 = "";
		String uploadFolderIndex = "";

		String comment = "Tools";

		String actionFolderIndex = "";
		String stepName = "";

		JSONArray actionArr = null;
		JSONObject actionObj = null;

		HashMap<String, String> actionFolderNameIDMap = new HashMap<String, String>();
		HashMap<String, String> checkerGroupStepWise = new HashMap<String, String>();
		HashMap<String, String> finalUploadedGroups = new HashMap<String, String>();
		HashMap<String, String> finalCheckerMultiStepGroups = null;

		// getJSONObject and getString throw JSONException if a key is missing. So omniProcessData
		// must carry initiateData, flags.folderId, dataClassObject, actionDefinitionData and
		// reportData before any folder is created.
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		String configName = "OPConfigurationWizard";
		JSONObject json = inputJson.getJSONObject("omniProcessData");

		String folderName = json.getJSONObject("initiateData").getString("name");
		String processType = json.getJSONObject("initiateData").getString("type");
		String folderIndex = json.getJSONObject("flags").getString("folderId");
		String LookInFolderId = json.getJSONObject("initiateData").getString("lookInFolderId");

		String foldOrDoc = json.getJSONObject("initiateData").getString("type");
		JSONArray uploadMethodsArr = json.getJSONObject("initiateData").getJSONArray("uploadMethods");
		HashMap<String, String> uploadMethodMap = new HashMap<String, String>();
		for (int i = 0; i < uploadMethodsArr.length(); i++) {
			JSONObject uploadMeth = uploadMethodsArr.getJSONObject(i);
			uploadMethodMap.put(uploadMeth.getString("id"), uploadMeth.getString("checked"));
		}
		String csvChecked = uploadMethodMap.get("CSV");
		String omniScanChecked = uploadMethodMap.get("Omniscan");
		
		String dcIndex = inputJson.getJSONObject("omniProcessData").getJSONObject("dataClassObject")
		.getJSONObject("dataClass").getString("dataClassIndex");
		String dcName = inputJson.getJSONObject("omniProcessData").getJSONObject("dataClassObject")
				.getJSONObject("dataClass").getString("dataClassName");
		JSONArray dataClassFieldInfoArray = inputJson.getJSONObject("omniProcessData").getJSONObject("dataClassObject")
				.getJSONObject("dataClass").getJSONArray("dataFields");
		String lookInFolderName = json.getJSONObject("initiateData").getString("lookInFolderName");
		String fileNameConvList = inputJson.getJSONObject("omniProcessData").getJSONObject("dataClassObject")
				.getString("fileNameConvList");
		
		// A type of "Folder" in any case becomes F and anything else becomes D; the letter is
		// handed to addProcessSteps.
		if (foldOrDoc.equalsIgnoreCase("Folder")) {
			foldOrDoc = "F";
		} else {
			foldOrDoc = "D";
		}
		try {

			// The draft folder index replaces uploadStep.draftFolder, so every JSON snapshot
			// stored later records the real folder index rather than whatever the client sent.
			draftFolderId = addConfigurationSupportedFolders(sessionBean, LookInFolderId, ownerIndex, "draft",
					"draft folder");

			inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData").getJSONObject("uploadStep")
					.remove("draftFolder");
			inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData").getJSONObject("uploadStep")
					.put("draftFolder", draftFolderId);

			
			
			// The submit folder is added or reused the same way. Its properties are then fetched
			// only to learn its name, which becomes the last segment of the mapping file's
			// FolderPath.
			submitFolderID = addConfigurationSupportedFolders(sessionBean, LookInFolderId, ownerIndex, "submit",
					"submit folder");
			
			String inputxml1 = dmsInputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(),
					sessionBean.getUserDbId(), null, submitFolderID, "N");
			outputxml = sessionBean.execute(inputxml1);
			DMSXmlResponse xmlFolderResponse = null;
			xmlFolderResponse = new DMSXmlResponse(outputxml);
			String submitFolderName = xmlFolderResponse.getVal("FolderName");
			
			
			inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData").getJSONObject("uploadStep")
			.remove("submitFolder");
			inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData").getJSONObject("uploadStep")
			.put("submitFolder", submitFolderID);

			finalinputJsonString = inputJson.toString();
			
			
			finalinputJsonString = inputJson.toString();
			
			// The mapping file is written only when at least one of the two upload methods read
			// above is checked "true", ignoring case.
			if(csvChecked.equalsIgnoreCase("true") || omniScanChecked.equalsIgnoreCase("true")) {
				createMappingXMLAndCSV(folderName, dcName, dcIndex, dataClassFieldInfoArray, sessionBean, processType,
						lookInFolderName,submitFolderName,fileNameConvList);
			}

		} catch (Exception e) {
			// Logs the failure and rethrows it unchanged, so no upload configuration is added when
			// folder setup or the mapping file step fails.
			EWNGLogger.debug("", e, sessionBean.getCabinetName());
			throw e;
		}
		// For example, name "Invoices" and type "Document" give the configuration type "ToolUpload
		// - Document" and the folder "Invoices - Upload".
		String configName1 = "ToolUpload" + " - " + processType;
		String uploadFolder = folderName + " - " + "Upload";
		String fieldsXml = getFieldConfiguration(finalinputJsonString, sessionBean, configName1, uploadFolder);
		
		// Looks up the System_Criteria folder under parent "0". Its index is the parent of the
		// upload configuration and of every step configuration.
		inputxml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F",
				"System_Criteria", "0", "", "", "");

		opxml1 = sessionBean.execute(inputxml);
		DMSXmlResponse xmlresp1 = new DMSXmlResponse(opxml1);
		String parentFolderIndex = xmlresp1.getVal("ObjectIndex");
		inputxml = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				parentFolderIndex, uploadFolder, null, "S", "", "W", null, null, null, configName1, ownerIndex, null,
				null, null, null, null, null, "50", "0", "0", "N", "", fieldsXml);

		try {
			outputxml = sessionBean.execute(inputxml);
			DMSXmlResponse xmlAddFolderResponse = null;
			xmlAddFolderResponse = new DMSXmlResponse(outputxml);
			uploadFolderId = xmlAddFolderResponse.getVal("FolderIndex");
		} catch (EWException ex) {
			if (ex.getErrorCode() == -50173)
				throw new EWException("Configuration Limit Reached", -90003, ex);
			if (ex.getErrorCode() == -50124)
				throw new EWException("Configuration already exists", -90006, ex);
			throw ex;
		}


		uploadData = json.getJSONObject("actionDefinitionData").getJSONObject("uploadStep")
				.getJSONArray("uploadGroupOperations");
		step = json.getJSONObject("actionDefinitionData").getJSONArray("step");

		// addGroups makes sure the upload groups exist and returns them as a map from name to
		// index, leaving out groupIndex "2".
		finalUploadedGroups = addGroups(sessionBean, uploadData);

		// Upload groups get folder rights on the draft, submit and upload configuration folders.
		// With flag true and type "T", they also get data-class rights on dcIndex.
		rightsOnConfigurationAndSupportingFolders(finalUploadedGroups, draftFolderId, "F", false);

		rightsOnConfigurationAndSupportingFolders(finalUploadedGroups, submitFolderID, "F", false);

		rightsOnConfigurationAndSupportingFolders(finalUploadedGroups, uploadFolderId, "F", false);

		rightsOnConfigurationAndSupportingFolders(finalUploadedGroups, dcIndex, "T", true);

		// add reports
		ArrayList<String> reportIndexList = new ArrayList<String>();

		int repId = 0;
		String systemConfigIndex = getSystemConfigFolderIndex();
		JSONArray reportData = json.getJSONObject("reportData").getJSONArray("report");
		String uploadStatusReportIndex = "-1";

		// Only the first checked UploadStatusReport entry creates a report configuration, bound to
		// the submit folder; the break keeps it to at most one. If none is checked,
		// uploadStatusReportIndex stays "-1".
		for (int i6 = 0; i6 < reportData.length(); i6++) {
			if (reportData.getJSONObject(i6).getString("checked").equalsIgnoreCase("true")
					&& reportData.getJSONObject(i6).getString("id").equalsIgnoreCase("UploadStatusReport")) {

				JSONObject tempObj = new JSONObject();
				tempObj.put("folderIndex", submitFolderID);
				tempObj.put("type", inputJson.getJSONObject("omniProcessData").getJSONObject("initiateData")
						.getString("type"));
				JSONObject dataClassObject = inputJson.getJSONObject("omniProcessData")
						.getJSONObject("dataClassObject");
				JSONObject dataClass = dataClassObject.getJSONObject("dataClass");
				tempObj.put("dataClass", dataClass);
				String fieldXml = getFieldConfiguration(tempObj.toString(), sessionBean, "OmniprocessReports",
						folderName + "#" + reportData.getJSONObject(i6).getString("reportName"));
				uploadStatusReportIndex = addSystemConfiguration(sessionBean,
						folderName + "#" + reportData.getJSONObject(i6).getString("reportName"), systemConfigIndex,
						"OmniprocessReports", ownerIndex, fieldXml);
				break;
			}
		}

		// actionFolderNameIDMap, reportIndexList and repId carry over between steps. This lets a
		// later step resolve folders and reports that earlier steps created.
		for (int i1 = 0; i1 < step.length(); i1++) {
			finalCheckerMultiStepGroups = new HashMap<String, String>();
			actionArr = null;
			stepObj = null;
			stepObj = step.getJSONObject(i1);
			stepName = stepObj.getString("stepName");
			checkerGroups = stepObj.getJSONArray("checkerGroupOperations");

			// Each step gets a fresh group map, so rights granted below go only to that step's
			// checker groups.
			finalCheckerMultiStepGroups = addGroups(sessionBean, checkerGroups);

			rightsOnConfigurationAndSupportingFolders(finalCheckerMultiStepGroups, draftFolderId, "F", false);

			rightsOnConfigurationAndSupportingFolders(finalCheckerMultiStepGroups, dcIndex, "T", true);

			actionArr = inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData")
					.getJSONArray("step").getJSONObject(i1).getJSONArray("action");

			for (int j = 0; j < actionArr.length(); j++) {
				actionObj = actionArr.getJSONObject(j);
				actionFoldName = actionObj.getString("actionName");
				actionFoldType = actionObj.getString("actionType");

				// For "Assign to file plan", the client-supplied actionId is used as the folder as
				// it is. Only "Standard" actions are recorded in the name map, granted rights and
				// paired with a report slot.
				if (actionFoldType.equalsIgnoreCase("Assign to file plan")) {
					actionFolderIndex = actionObj.getString("actionId");
				} else if (actionFoldType.equalsIgnoreCase("Standard")) {
					actionFoldName1 = actionObj.getString("actionPath");

					// Only the first path segment names the folder; for example,
					// "Approved/Archive" becomes "Approved".
					if (actionFoldName1.indexOf("/") >= 0) {
						String[] actionfoldername = actionFoldName1.split("/");
						actionFoldName1 = actionfoldername[0];
					}

					if (inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData")
							.getJSONArray("step").getJSONObject(i1).getJSONArray("action").getJSONObject(j)
							.getString("pathType").equalsIgnoreCase("LoopIn")) {
						if (inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData")
								.getJSONArray("step").getJSONObject(i1).getJSONArray("action").getJSONObject(j)
								.get("actionPath").equals("Upload")) {
							actionFolderIndex = draftFolderId;
						} else {
							for (int stepNumber = 0; stepNumber < i1; stepNumber++) {
								if (inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData")
										.getJSONArray("step").getJSONObject(i1).getJSONArray("action")
										.getJSONObject(j).get("actionPath").equals(step.getJSONObject(stepNumber)
												.getString("stepName"))) {
									actionFolderIndex = step.getJSONObject(stepNumber).getString("includeFolder");
								}
							}
						}
					} else {
						// Any other path type looks up a folder of that name under the look-in
						// folder, or creates it.
						actionFolderIndex = addActionFolders(json, sessionBean, LookInFolderId, actionFoldName1);
					}
					actionFolderNameIDMap.put(stepName + "." + actionFoldName, actionFolderIndex);
					rightsOnConfigurationAndSupportingFolders(finalCheckerMultiStepGroups, actionFolderIndex, "F",
							false);

					// repId advances once per Standard action across all steps. So the n-th
					// Standard action in the whole process is paired with reportData entry n,
					// counting from zero.
					if (reportData.getJSONObject(repId).getString("checked").equalsIgnoreCase("true")) {
						JSONObject tempObj = new JSONObject();
						tempObj.put("folderIndex", actionFolderIndex);
						tempObj.put("type", inputJson.getJSONObject("omniProcessData").getJSONObject("initiateData")
								.getString("type"));
						JSONObject dataClassObject = inputJson.getJSONObject("omniProcessData")
								.getJSONObject("dataClassObject");
						JSONObject dataClass = dataClassObject.getJSONObject("dataClass");
						tempObj.put("dataClass", dataClass);
						String fieldXml = getFieldConfiguration(tempObj.toString(), sessionBean, "OmniprocessReports",
								folderName + "#" + reportData.getJSONObject(repId).getString("reportName"));
						reportIndexList.add(addSystemConfiguration(sessionBean,
								folderName + "#" + reportData.getJSONObject(repId).getString("reportName"),
								systemConfigIndex, "OmniprocessReports", ownerIndex, fieldXml));
					}
					repId++;
				}
				// Re-grants this step's checker groups rights on every report configuration
				// created so far, including those made in earlier steps.
				Iterator itr = reportIndexList.iterator();
				while (itr.hasNext()) {
					rightsOnConfigurationAndSupportingFolders(finalCheckerMultiStepGroups, (String) itr.next(), "F",
							false);
				}

				// The upload status report, when one exists, is shared by the current checkers and
				// the upload groups, so both get rights on it.
				if (!uploadStatusReportIndex.equalsIgnoreCase("-1")) {
					rightsOnConfigurationAndSupportingFolders(finalCheckerMultiStepGroups, uploadStatusReportIndex,
							"F", false);
					rightsOnConfigurationAndSupportingFolders(finalUploadedGroups, uploadStatusReportIndex, "F", false);
				}

				// Writes the resolved folder index back into the action's actionId, so the step
				// configurations and the final configuration store real indexes.
				inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData").getJSONArray("step")
						.getJSONObject(i1).getJSONArray("action").getJSONObject(j).put("actionId", actionFolderIndex);
			}

			// Step 0 always reads from the submit folder. A later step takes its includeFolder
			// from the action folder its source names; if the source does not match any recorded
			// key, includeFolder is left as sent.
			if (i1 == 0) {
				inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData").getJSONArray("step")
						.getJSONObject(0).put("includeFolder", submitFolderID);

				rightsOnConfigurationAndSupportingFolders(finalCheckerMultiStepGroups, submitFolderID, "F", false);

			} else {

				String source = inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData")
						.getJSONArray("step").getJSONObject(i1).getString("source");
				String actionFolderNameID = actionFolderNameIDMap.get(source);

				if (actionFolderNameID != null && !actionFolderNameID.equals("")) {
					inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData")
							.getJSONArray("step").getJSONObject(i1).put("includeFolder", actionFolderNameID);

					rightsOnConfigurationAndSupportingFolders(finalCheckerMultiStepGroups, actionFolderNameID, "F",
							false);
				}
			}

			// The JSON is serialized again after each step, so each step configuration holds every
			// index resolved up to and including that step.
			finalinputJsonString = inputJson.toString();

			// Creates the step configuration "name - stepName" under the System_Criteria folder
			// and then gives this step's checkers rights on it.
			processFolderId = addProcessSteps(stepName, processType, folderName, finalinputJsonString,
					parentFolderIndex, ownerIndex, foldOrDoc);

			rightsOnConfigurationAndSupportingFolders(finalCheckerMultiStepGroups, processFolderId, "F", false);

		}

		DMSXmlResponse xmlResp = new DMSXmlResponse(outputxml);
		uploadFolderIndex = xmlResp.getVal("FolderIndex");

		// The fully resolved JSON is written into the existing configuration folder from
		// flags.folderId, as configuration type OPConfigurationWizard, through a change-property
		// call rather than an add.
		String fieldsXml1 = getFieldConfiguration(finalinputJsonString, sessionBean, configName, folderName);
		inputxml = dmsInputXml.getChangeFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "",
				"", folderIndex, null, "1", "N", "", "", "N", configName, "N", fieldsXml1,
				sessionBean.getLoggedInUser().getUserName(), "N", "255");


		try {
			outputxml = sessionBean.execute(inputxml);
			DMSXmlResponse xmlChangeFolderResponse = null;
			xmlChangeFolderResponse = new DMSXmlResponse(outputxml);
			opConfigFolderId = xmlChangeFolderResponse.getVal("FolderIndex");
		} catch (EWException ex) {
			if (ex.getErrorCode() == -50173)
				throw new EWException("Configuration Limit Reached", -90003, ex);
			if (ex.getErrorCode() == -50124)
				throw new EWException("Configuration already exists", -90006, ex);
			throw ex;
		}
		// reloadId is built as "FolderName#FolderIndex#ParentFolderIndex" from the change-property
		// response.
		DMSXmlResponse xmlResp1 = new DMSXmlResponse(outputxml);
		folderIndex = xmlResp1.getVal("FolderIndex");
		String parentFoldIndex = xmlResp1.getVal("ParentFolderIndex");
		String foldName = xmlResp1.getVal("FolderName");
		reloadId = foldName + "#" + folderIndex + "#" + parentFoldIndex;
		DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
		String status = xmlresponse.getVal("Status");
		// A Status other than "0" becomes an EWException that carries the server's Error text, and
		// the Status value is used as the error code.
		if (!status.equals("0"))
			throw new EWException(xmlresponse.getVal("Error"), Integer.parseInt(status));
		JSONArray jsonArray = new JSONArray();

		jsonArray.put(new JSONObject().put("Success", "Configuration Added Successfully").toString());
		jsonArray.put(new JSONObject().put("ReloadId", reloadId).toString());
		jsonArray.put(new JSONObject().put("draftFolderId", draftFolderId));
		jsonArray.put(new JSONObject().put("submitFolderID", submitFolderID));
		return jsonArray.toString();
	}

	/**
	 * Must run before generateOutputParameterlist. It also splits OptionalParameters on commas
	 * into requiredParameters; a missing value, an empty value or the text "null" adds nothing.
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		// for Optional Parameters
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				this.requiredParameters.add((String) str.nextElement());
			}
		}
	}

	/**
	 * Adds a configuration folder under parentFolderIndex with the given configuration type, owner
	 * and field XML, and returns the new FolderIndex. Server limit and duplicate codes are mapped
	 * as elsewhere.
	 */
	public static String addSystemConfiguration(EWSessionBean sessionBean, String configName, String parentFolderIndex,
			String config, String ownerIndex, String fieldsXml) throws IOException, EWException {

		DMSInputXml dmsInputXml = new DMSInputXml();
		String inputXML = null;

		try {
			inputXML = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					parentFolderIndex, configName, null, "S", "", "W", null, null, null, config, ownerIndex, null, null,
					null, null, null, null, "50", "0", "0", "N", "", fieldsXml);
		} catch (EWException e) {
			EWNGLogger.debug("", e, sessionBean.getCabinetName());
		}

		String outputxml = null;
		try {
			outputxml = sessionBean.execute(inputXML);
			
			DMSXmlResponse xmlAddFolderResponse = null;
			xmlAddFolderResponse = new DMSXmlResponse(outputxml);
			return xmlAddFolderResponse.getVal("FolderIndex");
		} catch (EWException ex) {
			if (ex.getErrorCode() == -50173)
				throw new EWException("Configuration Limit Reached", -90003, ex);
			if (ex.getErrorCode() == -50124)
				throw new EWException("Configuration already exists", -90006, ex);
			throw ex;
		}
	}

	/**
	 * Returns the ObjectIndex of the System_Criteria folder under root "0". Build and execute
	 * errors are only logged, so the response is parsed from whatever output was obtained.
	 */
	public String getSystemConfigFolderIndex() {

		DMSInputXml dmsInputXml = new DMSInputXml();
		String ipxml1 = null;
		try {
			ipxml1 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F",
					"System_Criteria", "0", "", "", "");
		} catch (EWException e1) {
			EWNGLogger.debug("", e1, "");
		}
		String opxml1 = "";
		try {
			opxml1 = sessionBean.execute(ipxml1);
		} catch (EWException e) {
			EWNGLogger.debug("", e, "");
		} catch (IOException e) {
			EWNGLogger.debug("", e, "");
		}
		DMSXmlResponse xmlresp1 = new DMSXmlResponse(opxml1);
		return xmlresp1.getVal("ObjectIndex");
	}

	/**
	 * Makes two server calls: one finds the System_Config data definition and one reads its
	 * fields. The result is a Fields XML fragment that sets CriterionName to folderName,
	 * CriterionType to configName, CriterionCategory to "Tools" and ConfigXML to the escaped JSON
	 * as type T. Any of the four fields that is not found keeps an empty IndexId.
	 */
	public static String getFieldConfiguration(String inputJsonString, EWSessionBean sessionBean, String configName,
			String folderName) throws EWException, IOException {

		String tempString2 = inputJsonString.toString();
		DMSInputXml dmsInputXml = new DMSInputXml();

		String comment = "Tools";
		String opxml2 = "";

		String CriterionNameId = "";
		String ConfigXMLId = "";
		String CriterionTypeId = "";
		String CriterionCategoryId = "";
		String opxml3 = "";

		String ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X",
				"System_Config", "", "", "", "");

		opxml2 = sessionBean.execute(ipxml2);
		DMSXmlResponse xmlresp2 = new DMSXmlResponse(opxml2);
		String datadefIndex = xmlresp2.getVal("ObjectIndex");

		String ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				datadefIndex);

		opxml3 = sessionBean.execute(ipxml3);

		DMSXmlResponse xmlresp3 = new DMSXmlResponse(opxml3);

		DMSXmlList fieldList = xmlresp3.createList("Fields", "Field");

		if (fieldList != null) {
			fieldList.reInitialize(true);
			while (fieldList.hasMoreElements(true)) {
				// Names are matched ignoring case, and if a name repeats, the last IndexId wins.
				// skip(true) moves to the next Field element.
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

		return new StringBuilder().append("<DataDefName>System_Config</DataDefName>")
				.append("<Fields><Field><IndexId>").append(CriterionNameId).append("</IndexId>").append("<IndexValue>")
				.append(escapeXml(folderName)).append("</IndexValue>").append("<IndexType>S</IndexType>")

				.append("</Field>").append("<Field>").append("<IndexId>").append(CriterionTypeId).append("</IndexId>")
				.append("<IndexValue>").append(escapeXml(configName)).append("</IndexValue>").append("<IndexType>S</IndexType>")
				.append("</Field>")

				.append("<Field>").append("<IndexId>").append(CriterionCategoryId).append("</IndexId>")
				.append("<IndexValue>").append(comment).append("</IndexValue>").append("<IndexType>S</IndexType>")
				.append("</Field>")

				.append("<Field>").append("<IndexId>").append(ConfigXMLId).append("</IndexId>").append("<IndexValue>")
				.append(escapeXml(tempString2)).append("</IndexValue>").append("<IndexType>T</IndexType>").append("</Field>")
				.append("</Fields>").toString();

	}

	/**
	 * Replaces & first so the entities added afterwards are not escaped again; for example,
	 * "a<b&c" becomes "a&lt;b&amp;c". A null value is returned as null.
	 */
	private static String escapeXml(String value) {
		if (value == null)
			return null;
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * Creates a helper folder under LookInFolderId and returns its index. When the ini key
	 * CombinedPathSameRootOmniProcess is "Y", it first looks for an existing folder of that name
	 * and reuses it if the lookup returns Status "0". A failed lookup leaves status at "-1", so
	 * the folder is added instead. With any other ini value, it always adds the folder.
	 */
	public static String addConfigurationSupportedFolders(EWSessionBean sessionBean, String LookInFolderId,
			String ownerIndex, String folderName, String comments) throws EWException, IOException {
		String outputxml = "";
		String folderId = "";
		String status = "-1";
		DMSInputXml dmsInputXml = new DMSInputXml();
		DMSXmlResponse xmlResp1 = null;
		String inputxml = null;
		if ("Y".equals(
				EWSessionBean.getIniValue(sessionBean.getCabinetName(), "CombinedPathSameRootOmniProcess", "N"))) {
			inputxml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F",
					folderName, LookInFolderId);
			try {
				outputxml = sessionBean.execute(inputxml);
				xmlResp1 = new DMSXmlResponse(outputxml);
				folderId = xmlResp1.getVal("ObjectIndex");
				status = xmlResp1.getVal("Status");
			} catch (EWException ex) {
				ex.printStackTrace();
			}
			if (!"0".equals(status)) {
				inputxml = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
						LookInFolderId, folderName, null, null, "", null, null, null, null, comments, ownerIndex, null,
						null, "", null, "N", null, null, null, null);
				try {
					outputxml = sessionBean.execute(inputxml);
					xmlResp1 = new DMSXmlResponse(outputxml);
					folderId = xmlResp1.getVal("FolderIndex");
				} catch (EWException ex) {
					if (ex.getErrorCode() == -50173)
						throw new EWException("Configuration Limit Reached", -90003, ex);
					if (ex.getErrorCode() == -50124)
						throw new EWException("Configuration already exists", -90006, ex);
					throw ex;
				}
			}
		} else {

			inputxml = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					LookInFolderId, folderName, null, null, "", null, null, null, null, comments, ownerIndex, null,
					null, "", null, "N", null, null, null, null);
			try {
				outputxml = sessionBean.execute(inputxml);
				xmlResp1 = new DMSXmlResponse(outputxml);
				folderId = xmlResp1.getVal("FolderIndex");
			} catch (EWException ex) {
				if (ex.getErrorCode() == -50173)
					throw new EWException("Configuration Limit Reached", -90003, ex);
				if (ex.getErrorCode() == -50124)
					throw new EWException("Configuration already exists", -90006, ex);
				throw ex;
			}
		}
		return folderId;
	}

	/**
	 * Looks up actionFoldName under LookInFolderId using the user's main group and returns its
	 * ObjectIndex. If the lookup throws EWException, it adds a folder of that name instead,
	 * stamped with the current date and time, and returns the new FolderIndex.
	 */
	public static String addActionFolders(JSONObject json, EWSessionBean sessionBean, String LookInFolderId,
			String actionFoldName) throws JSONException, IOException, EWException {
		DMSInputXml dmsInputXml = new DMSInputXml();
		String ipxml = null;
		String outputxml1 = null;
		DMSXmlResponse xmlAddFolderResponse = null;

		try {
			ipxml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F",
					actionFoldName, LookInFolderId, String.valueOf(sessionBean.getMainGroupId()));
			outputxml1 = sessionBean.execute(ipxml);
			xmlAddFolderResponse = new DMSXmlResponse(outputxml1);
			LookInFolderId = xmlAddFolderResponse.getVal("ObjectIndex");
			return LookInFolderId;
		} catch (EWException ex) {

			ipxml = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), LookInFolderId,
					actionFoldName, sessionBean.getCurrentDateTime(), null, "", "G", null, "G", null, "User Folder",
					null, null, null, "", null, "N", null, null, "0", "0");

			outputxml1 = sessionBean.execute(ipxml);
			xmlAddFolderResponse = new DMSXmlResponse(outputxml1);
			LookInFolderId = xmlAddFolderResponse.getVal("FolderIndex");

			return LookInFolderId;
		}

	}

	/**
	 * Rewrites an object's ACL. It keeps every entry already on the object and appends each given
	 * group with rights "011111" when flag is true or "011111011" otherwise. When flag is false,
	 * an Everyone entry with all zeros is also appended once per group. A group index of "-1" is
	 * resolved by name first. Any failure is logged and rethrown as RuntimeException.
	 */
	public void rightsOnConfigurationAndSupportingFolders(HashMap<String, String> newAddedgroups, String folderID,
			String strObjType, boolean flag) throws JSONException {

		Iterator it = newAddedgroups.entrySet().iterator();
		Map.Entry<String, String> pair = null;
		String groupName = "";
		String groupIndex = "";
		String inputxml = "";
		DMSInputXml dmsInputXml = new DMSInputXml();
		String strObjRts1 = "";
		if (flag)
			strObjRts1 = "011111";
		else
			strObjRts1 = "011111011";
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
				inputxml = inputxml
						+ dmsInputXml.getUserGroupACLList(groupIndex, groupName, strObjType1, strObjRts);
				aclList.skip(true);
			}

			while (it.hasNext()) {
				pair = (Map.Entry<String, String>) it.next();
				groupName = pair.getKey();
				groupIndex = pair.getValue();
				if (!flag)
					inputxml = inputxml + dmsInputXml.getUserGroupACLList("1", "Everyone", "G", "000000000");
				if (groupIndex.equalsIgnoreCase("-1"))
					groupIndex = generateIDFromName(groupName, "");
				inputxml = inputxml + dmsInputXml.getUserGroupACLList(groupIndex, groupName, "G", strObjRts1);
			}

			// For a non-"T" object with no groups, the loop above adds nothing, so this appends
			// the single all-zero Everyone entry.
			if (!"T".equalsIgnoreCase(strObjType) && newAddedgroups.size() == 0)
				inputxml = inputxml + dmsInputXml.getUserGroupACLList("1", "Everyone", "G", "000000000");

			// With flag false, the object type is always sent as "F", whatever strObjType was
			// passed in.
			if (flag)
				strXml = dmsInputXml.getSetACLXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), strObjType,
						folderID, "X", inputxml);
			else
				strXml = dmsInputXml.getSetACLXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", folderID,
						"X", inputxml);
			outputxml = sessionBean.execute(strXml);
		} catch (Exception e) {

			EWNGLogger.debug("", e, "");
			throw new RuntimeException(e);
		}
	}

	/**
	 * Adds the step configuration folder "folderName - stepName" with configuration type
	 * "ToolProcess - processType" under parentFolderIndex and returns its index. Every failure,
	 * including the mapped -90003 and -90006 errors, is wrapped in IllegalStateException with the
	 * same message.
	 */
	public String addProcessSteps(String stepName, String processType, String folderName, String finalinputJsonString,
			String parentFolderIndex, String ownerIndex, String foldOrDoc) {
		String processFolderId = "";
		try {
			DMSInputXml dmsInputXml = new DMSInputXml();

			String configName1 = "ToolProcess" + " - " + processType;
			String processFolder = folderName + " - " + stepName;
			String fieldsXml = getFieldConfiguration(finalinputJsonString, sessionBean, configName1, processFolder);
			String inputxml = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					parentFolderIndex, processFolder, null, "S", "", "W", null, null, null, configName1, ownerIndex,
					null, null, null, null, null, null, "50", "0", "0", "N", "", fieldsXml);

			try {
				String outputxml = sessionBean.execute(inputxml);
				DMSXmlResponse xmlAddFolderResponse = null;
				xmlAddFolderResponse = new DMSXmlResponse(outputxml);
				processFolderId = xmlAddFolderResponse.getVal("FolderIndex");
			} catch (EWException ex) {
				if (ex.getErrorCode() == -50173)
					throw new EWException("Configuration Limit Reached", -90003, ex);
				if (ex.getErrorCode() == -50124)
					throw new EWException("Configuration already exists", -90006, ex);
				throw ex;
			}

		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return processFolderId;
	}
	
	/**
	 * Builds a map from groupName to groupIndex, skipping groupIndex "2"; if a name repeats, the
	 * later index wins. It then tries to add each group with privileges "000000000000". On
	 * success, the server's GroupName and GroupIndex are put back into the map. On failure, the
	 * error is logged and the index from the JSON stays in place.
	 */
	public static HashMap<String, String> addGroups(EWSessionBean sessionBean, JSONArray groupOperationData)
			throws JSONException, EWException, IOException {

		HashMap<String, String> consolidatedGroupMap = new HashMap<String, String>();
		String ipxml = "";
		Map.Entry<String, String> pair = null;
		String groupName = "";
		String grpName = "";
		String grpId = "";
		JSONObject uploadObj = null;
		DMSInputXml inAddGroupXml = new DMSInputXml();
		DMSXmlResponse xmlAddGroupResponse = null;
		String privileges = "000000000000";

		try {
			for (int i = 0; i < groupOperationData.length(); i++) {
				uploadObj = groupOperationData.getJSONObject(i);
				grpName = uploadObj.getString("groupName");
				grpId = uploadObj.getString("groupIndex");

				if (!grpId.equals("2"))
					consolidatedGroupMap.put(grpName, grpId);
			}

			Iterator it = consolidatedGroupMap.entrySet().iterator();
			while (it.hasNext()) {

				try {
					pair = (Map.Entry<String, String>) it.next();
					groupName = pair.getKey();
					ipxml = inAddGroupXml.getAddGroupXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), null,
							groupName, null, null, privileges, "Not Defined", "G", "", "1", "", "U");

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

	/**
	 * Looks up a group (type "G") by name and returns its ObjectIndex. The request is stored in
	 * the inherited inputXml field, and execute errors are ignored, leaving an empty response to
	 * parse.
	 */
	public String generateIDFromName(String folderName, String parentFolderIndex) throws EWException {
		DMSInputXml dmsInputXml = new DMSInputXml();
		String foldIndexXml = "";
		inputXml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "G",
				folderName, parentFolderIndex);
		try {
			foldIndexXml = sessionBean.execute(inputXml);
		} catch (Exception e) {
		}

		DMSXmlResponse xmlresponse = new DMSXmlResponse(foldIndexXml);
		return xmlresponse.getVal("ObjectIndex");
	}
	
	/**
	 * Returns the text of the first child of the first element named tagName, or "" when that
	 * element has no child. It throws when no such element exists.
	 */
	public String getTagData(Element element, String tagName) throws Exception {
		if (element.getElementsByTagName(tagName).item(0) != null) {
			Element ele = (Element) element.getElementsByTagName(tagName).item(0);
			if (ele.getFirstChild() != null) {
				Text text = (Text) ele.getFirstChild();
				return text.getData();
			} else {
				return "";
			}
		} else
			throw new Exception(tagName + "Tag missing in Criteria.xml.");
	}

	/**
	 * Writes a single XML file, <user.dir>\OmniProcessConfiguration\<folderName>.xml, describing
	 * the process, its folder path and its data-class fields. For example, "//Cab/Root" plus
	 * "submit" becomes "Cab/Root/submit", then "/Root/submit" once cabinet "Cab" is removed, then
	 * "\Root\submit". replaceAll treats the cabinet name as a regular expression.
	 */
	public void createMappingXMLAndCSV(String folderName, String dcName, String dcIndex,
			JSONArray dataClassFieldInfoArray, EWSessionBean sessionBean, String processType, String lookInFolderName,
			String submitFolderName,String fileNameConvList) throws DOMException, EWException {

		lookInFolderName = lookInFolderName + "/" + submitFolderName;

		String iniPath = System.getProperty("user.dir");
		String folderPath = lookInFolderName.replaceAll("//", "");

		String cabName = sessionBean.getCabinetName();
		String finalFolderPath = folderPath.replaceAll(cabName, "");
		String finalFolderPath1 = finalFolderPath.replaceAll("/", "\\\\");

		// mkdir creates only this last directory, so user.dir itself must already exist.
		File file = new File(iniPath + "\\OmniProcessConfiguration");
		if (!file.exists()) {
			file.mkdir();
		}
		File csvIntegrationXml = new File(file, folderName + ".xml");
		try {
			// Rejects a folderName that resolves outside the OmniProcessConfiguration directory,
			// such as "..\x". That IOException is caught below and logged, so no file is written
			// and the caller sees no error.
			if (!csvIntegrationXml.getCanonicalFile().toPath().startsWith(file.getCanonicalFile().toPath())) {
				throw new IOException("Invalid process name: " + folderName);
			}
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			String dcFieldIndex1 = "";
			String dcFieldIndexName1 = "";
			String dcFieldIndexType1 = "";
			String dcFieldValueType1 = "";
			String dcFieldIndexLenght1 = "";

			// Builds five comma-terminated lists in step. All five values are read before anything
			// is appended, so a field missing any key is skipped from every list and the lists
			// stay aligned.
			for (int i = 0; i < dataClassFieldInfoArray.length(); i++) {
				try {

					JSONObject dataClassFieldIndex = dataClassFieldInfoArray.getJSONObject(i);

					String dcFieldIndex = dataClassFieldIndex.getString("fieldIndex");
					String dcFieldIndexName = dataClassFieldIndex.getString("fieldName");
					String dcFieldIndexType = dataClassFieldIndex.getString("type");
					String dcFieldValueType = dataClassFieldIndex.getString("isDataEntry");
					String dcFieldIndexLenght = dataClassFieldIndex.getString("indexLength");

					dcFieldIndex1 = dcFieldIndex1 + dcFieldIndex + ",";
					dcFieldIndexName1 = dcFieldIndexName1 + dcFieldIndexName + ",";
					dcFieldIndexType1 = dcFieldIndexType1 + dcFieldIndexType + ",";
					dcFieldValueType1 = dcFieldValueType1 + dcFieldValueType + ",";
					dcFieldIndexLenght1 = dcFieldIndexLenght1 + dcFieldIndexLenght + ",";

				} catch (JSONException je) {

				}
			}

			// root elements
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
			folderPath1.appendChild(doc.createTextNode(finalFolderPath1));
			rootElement.appendChild(folderPath1);
			
			// A processType of "document", ignoring case, stores the naming convention under
			// DocumentName; any other type stores it under FolderName.
			if(processType.equalsIgnoreCase("document")) {
				Element docName = doc.createElement("DocumentName");
				docName.appendChild(doc.createTextNode(fileNameConvList));
				rootElement.appendChild(docName);
			}else {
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

			// Drops the trailing comma, which needs at least one field to have been read; with an
			// empty string, substring(0, -1) throws.
			dcFieldIndex1 = dcFieldIndex1.substring(0, dcFieldIndex1.length() - 1);
			dataClassFieldId.appendChild(doc.createTextNode(dcFieldIndex1));
			rootElement.appendChild(dataClassFieldId);

			Element dataClassFieldName = doc.createElement("DataClassFieldName");

			dcFieldIndexName1 = dcFieldIndexName1.substring(0, dcFieldIndexName1.length() - 1);
			dataClassFieldName.appendChild(doc.createTextNode(dcFieldIndexName1));
			rootElement.appendChild(dataClassFieldName);

			Element dataClassFieldType = doc.createElement("DataClassFieldType");

			dcFieldIndexType1 = dcFieldIndexType1.substring(0, dcFieldIndexType1.length() - 1);
			dataClassFieldType.appendChild(doc.createTextNode(dcFieldIndexType1));
			rootElement.appendChild(dataClassFieldType);
			
			Element dataClassFieldValueType = doc.createElement("DataClassFieldValueType");

			dcFieldValueType1 = dcFieldValueType1.substring(0, dcFieldValueType1.length() - 1);
			dataClassFieldValueType.appendChild(doc.createTextNode(dcFieldValueType1));
			rootElement.appendChild(dataClassFieldValueType);

			Element dataClassFieldLength = doc.createElement("DataClassFieldLength");

			dcFieldIndexLenght1 = dcFieldIndexLenght1.substring(0, dcFieldIndexLenght1.length() - 1);
			dataClassFieldLength.appendChild(doc.createTextNode(dcFieldIndexLenght1));
			rootElement.appendChild(dataClassFieldLength);

			// Output the XML

			// set up a transformer
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();

			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			DOMSource source = new DOMSource(doc);
			// The default transformer serializes the DOM to a string. createNewFile does nothing
			// if the file exists, and FileWriter then overwrites it using the platform default
			// charset.
			transformer.transform(source, result);
			String xmlString = sw.toString();

			csvIntegrationXml.createNewFile();
			FileWriter writer = new FileWriter(csvIntegrationXml);
			writer.write(xmlString);
			writer.close();

		} catch (ParserConfigurationException pce) {
			EWNGLogger.debug("", pce, "");
		} catch (TransformerException tfe) {
			EWNGLogger.debug("", tfe, "");
		} catch (IOException e) {
			EWNGLogger.debug("", e, "");
		}
	}

}
