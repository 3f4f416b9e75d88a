/*
 * Seeds a document repository with default configuration objects by sending XML requests through
 * DMSCallBroker to the server at jtsIp and jtsPort. AddDefaultConfig is the entry point: it copies
 * its arguments into the instance fields that the request helpers read, so those helpers depend on
 * the fields having been set first. It looks up System_Criteria, probes each named configuration
 * folder under it, creates and shares a System_Config data class, and adds every folder the probe
 * did not find. Each added folder is then stamped with that data class, holding a name, type,
 * category and JSON configuration text. Most requests choose one of two execute overloads by
 * isJ2ee and pass the reply to checkOutputXmlStatus, which turns a disallowed negative status into
 * an EWException; a failed stamping step deletes the folder just added and the run continues.
 */
package Component.webaccess;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * All connection settings live in plain, unsynchronized instance fields. Two overlapping
 * AddDefaultConfig calls on one instance would therefore overwrite each other's cabinet and server
 * settings midway. Every helper reads the fields as they stand at the moment it is called.
 */
public class defaultConfig {
	/**
	 * Cabinet name placed in every request built from the fields and in the "//" look-in paths
	 * written into the JSON configurations; it is empty until AddDefaultConfig assigns it.
	 */
	String strcabinetName = "";
	/**
	 * User database id sent with each request built from the fields; assigned from
	 * AddDefaultConfig's userDBID argument.
	 */
	String userdbId = "";
	/**
	 * Server address handed to every DMSCallBroker.execute call, and concatenated into several of
	 * the web-API metaData blocks as jtsIp.
	 */
	String jtsIp = "";
	/**
	 * Kept as text and parsed with Short.parseShort on every request, so it must be a decimal
	 * within -32768..32767. For example, "3333" works, but "40000" or the initial empty string
	 * throws NumberFormatException before any request is sent.
	 */
	String jtsPort = "";
	/**
	 * Image volume id; only changeFolderProperty reads it.
	 */
	String imageVolId = "";
	/**
	 * Id of the logged-in user, placed into each add-folder request that getAddFolder builds.
	 */
	String loggedInUerId = "";
	/**
	 * Parent under which System_Criteria is created when the first lookup does not report it as
	 * present.
	 */
	String parentId = "";
	/**
	 * Only the exact string "1" selects the six-argument execute overload. Any other value,
	 * including "", "true" or " 1", takes the four-argument overload.
	 */
	String isJ2ee = "";

	/**
	 * Builds an add-folder request for folderName under parentfolderIndex, using the cabinet, user
	 * database and logged-in user from the fields. It sends the request and wraps the reply.
	 * folderType is passed through unchanged; this class passes "W" or "G". The caller either gets
	 * a response, from which it reads the new id as FolderIndex, or an exception. A transport
	 * IOException becomes EWException -90004, and a disallowed status becomes the EWException
	 * raised by checkOutputXmlStatus.
	 */
	public DMSXmlResponse getAddFolder(String parentfolderIndex, String folderName, String strComment,
			String dataDefName, String folderType) throws Exception {
		DMSXmlResponse xmlAddFolderResponse = null;
		DMSInputXml inAddFolderXml = new DMSInputXml();
		// The optional slots are filled positionally and mostly with null. A change here has to
		// keep each value aligned with getAddFolderXml's parameter order, because nothing in the
		// call names the slots.
		String ipXml = inAddFolderXml.getAddFolderXml(strcabinetName, userdbId, parentfolderIndex, folderName, null,
				null, "1", folderType, null, null, null, strComment, loggedInUerId, null, null, dataDefName, null, "",
				null, null, null, null, "Y", null);
		String retAddFolderXml = "";
		// The same two-way dispatch appears in every request method that checks status. Both
		// branches run the status check before the reply is wrapped, so a response object is never
		// built from a rejected reply.
		if (isJ2ee.equals("1")) {
			try {
				retAddFolderXml = DMSCallBroker.execute(ipXml, jtsIp, Short.parseShort(jtsPort), "", 0, true);
				// The catch below lists only IOException. A disallowed status is reported through
				// the EWException that checkOutputXmlStatus throws, not through this catch.
				checkOutputXmlStatus(retAddFolderXml);
			} catch (IOException ioex) {
				// Every caught IOException in this class is mapped to code -90004, and only the
				// Document QC data-class step uses a different message. The code alone therefore
				// does not tell which request lost its connection.
				throw new EWException("Unable to create Default Configurations", -90004, ioex);
			}
		} else {
			try {
				retAddFolderXml = DMSCallBroker.execute(ipXml, jtsIp, Short.parseShort(jtsPort), 0);
				checkOutputXmlStatus(retAddFolderXml);
			} catch (IOException ioex) {
				throw new EWException("Unable to create Default Configurations", -90004, ioex);
			}
		}
		// Reached only when the status check passed; the response is parsed from the raw reply
		// text.
		xmlAddFolderResponse = new DMSXmlResponse(retAddFolderXml);
		return xmlAddFolderResponse;
	}

	/**
	 * Updates a folder's comment and attaches data-class values in one request.
	 * appendChangeDataDefinition is a <DataDefinition> fragment such as the one
	 * applyDataClassToFolder builds. imageVolId comes from the fields, so AddDefaultConfig must
	 * have set it. Error handling matches getAddFolder: IOException becomes EWException -90004, a
	 * disallowed status becomes EWException, and otherwise the reply is wrapped and returned.
	 */
	public DMSXmlResponse changeFolderProperty(String folderIndex, String comment, String appendChangeDataDefinition)
			throws Exception {
		DMSInputXml inputXml = new DMSInputXml();
		String ipXml = "";
		String outputXml = "";
		ipXml = inputXml.getChangeFolderPropertyXml(strcabinetName, userdbId, null, null, folderIndex, "", imageVolId,
				"", "", null, "", comment, null, appendChangeDataDefinition, "", "", null, "");

		if (isJ2ee.equals("1")) {
			try {
				outputXml = DMSCallBroker.execute(ipXml, jtsIp, Short.parseShort(jtsPort), "", 0, true);
				checkOutputXmlStatus(outputXml);
			} catch (IOException ioex) {
				throw new EWException("Unable to create Default Configurations", -90004, ioex);
			}
		} else {
			try {
				outputXml = DMSCallBroker.execute(ipXml, jtsIp, Short.parseShort(jtsPort), 0);
				checkOutputXmlStatus(outputXml);
			} catch (IOException ioex) {
				throw new EWException("Unable to create Default Configurations", -90004, ioex);
			}
		}
		return new DMSXmlResponse(outputXml);
	}

	/**
	 * Scans the Fields/Field entries of a data-definition reply and returns the IndexId of the
	 * first entry whose IndexName matches, ignoring case, so "criterionname" finds CriterionName.
	 * It returns "" when nothing matches or the reply lists no fields. Callers pass that empty id
	 * straight into the DataDefinition XML.
	 */
	public String getIndexIdForName(DMSXmlResponse resp, String IndexName) {
		DMSXmlList list = resp.createList("Fields", "Field");
		// Rewinds the list so the scan starts at the first Field, whatever position createList
		// left it in.
		list.reInitialize();
		while (list.hasMoreElements()) {
			if (IndexName.equalsIgnoreCase(list.getVal("IndexName")))
				return list.getVal("IndexId");
			// The loop relies on skip to move past the current Field. A match and hasMoreElements
			// turning false are the only ways out.
			list.skip();
		}
		return "";
	}

	/**
	 * Sends a set-ACL request for one object: objType is the object-kind code passed through (this
	 * class calls it with "F"), objId is the object's index, retainPrev is passed as given, and
	 * userGroupAcls holds one or more <UserGroupACL> elements. Unlike the other helpers, it takes
	 * the cabinet and user database as arguments. The server, port and isJ2ee choice still come
	 * from the fields. Error handling matches getAddFolder.
	 */
	public DMSXmlResponse getSetACL(String cabinetName, String userDBId, String objType, String objId,
			String retainPrev, String userGroupAcls) throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();
		DMSXmlResponse xmlAclResponse = null;
		String setAclInput = "";

		setAclInput = dmsInputXml.getSetACLXml(cabinetName, userDBId, objType, objId, retainPrev, userGroupAcls);
		String retAclXml = "";
		if (isJ2ee.equals("1")) {
			try {
				retAclXml = DMSCallBroker.execute(setAclInput, jtsIp, Short.parseShort(jtsPort), "", 0, true);
				checkOutputXmlStatus(retAclXml);
			} catch (IOException ioex) {
				throw new EWException("Unable to create Default Configurations", -90004, ioex);
			}
		} else {
			try {
				retAclXml = DMSCallBroker.execute(setAclInput, jtsIp, Short.parseShort(jtsPort), 0);
				checkOutputXmlStatus(retAclXml);
			} catch (IOException ioex) {
				throw new EWException("Unable to create Default Configurations", -90004, ioex);
			}
		}
		xmlAclResponse = new DMSXmlResponse(retAclXml);

		return xmlAclResponse;
	}

	/**
	 * Entry point. It stores its arguments in the fields and then runs fixed steps: look up
	 * System_Criteria, probe every configuration folder, create and share System_Config, create
	 * System_Criteria if needed and share it, resolve the field ids, then add and stamp each
	 * folder the probe did not find. Because all probes run before anything is created, a folder
	 * present at the start is left untouched. It returns "0" on reaching the end. Failures while
	 * looking up, adding or sharing escape as exceptions, while an EWException during stamping is
	 * answered by deleting that folder.
	 */
	public String AddDefaultConfig(String cabinetName, String userDBID, String isj2ee, String jtsIP, String jtsport,
			String imageVolIndex, String loggedInUserIndex, String parentIndex) throws Exception {

		DMSXmlResponse resp = null;
		DMSXmlResponse DDTResp = null;
		DMSXmlResponse retXml = null;
		String parentFolderId = "";
		String folderIndex = "";
		String DCInfo = "";

		// Must come first: every helper called below reads these fields rather than taking the
		// values as arguments.
		strcabinetName = cabinetName;
		userdbId = userDBID;
		jtsIp = jtsIP;
		jtsPort = jtsport;
		imageVolId = imageVolIndex;
		parentId = parentIndex;
		loggedInUerId = loggedInUserIndex;
		isJ2ee = isj2ee;
		// Generated once per run and concatenated, unquoted, as externalOD_UID into the web-API
		// configurations that use it, so all of those folders share one value. A long such as -42
		// appears in the JSON as the bare number -42.
		String omnidocsUID = MakeUniqueNumber();
		DMSInputXml existFolderXml = new DMSInputXml();
		// Looks up System_Criteria by name under parent "0". This lookup, the doesFolderExist
		// probes and the later Document Search id lookup use the six-argument execute overload
		// whatever isJ2ee holds. Their replies are not passed to checkOutputXmlStatus, and an
		// IOException from them propagates unwrapped.
		String system_criteriaXML = existFolderXml.getGetIDFromNameXml(cabinetName, userdbId, "F", "System_Criteria",
				"0");
		String system_criteriaOutput = DMSCallBroker.execute(system_criteriaXML, jtsIp, Short.parseShort(jtsPort), "",
				0, true);
		// resp is reused below for the add-folder and ACL replies, so the two values needed from
		// this lookup are copied out first.
		resp = new DMSXmlResponse(system_criteriaOutput);
		// ObjectIndex is the folder's id when it exists. Status decides below whether
		// System_Criteria has to be created: "0" counts as found, and any other text, error codes
		// included, counts as absent.
		String system_criteriaID = resp.getVal("ObjectIndex");
		String isSystemCriteriaExist = resp.getVal("Status");
		// Defaults the parent of all configuration folders to the folder just looked up. It is
		// replaced by the new folder's index if System_Criteria has to be created.
		parentFolderId = system_criteriaID;
		// Each probe returns the lookup Status. Later, only "0" skips a folder, so any other reply
		// leads to an attempt to create it. The probes search under system_criteriaID as returned,
		// before any System_Criteria is created.
		String searchFolderExist = doesFolderExist("Folder Search", system_criteriaID);
		String searchDocumentExist = doesFolderExist("Document Search", system_criteriaID);
		String OPConfigurationExist = doesFolderExist("Document QC", system_criteriaID);
		String repositoryConfigExist = doesFolderExist("RepositoryConfiguration", system_criteriaID);
		String repositoryTabExist = doesFolderExist("Repository Tab", system_criteriaID);
		String searchTabExist = doesFolderExist("Search Tab", system_criteriaID);
		String omniprocessTabExist = doesFolderExist("OmniProcess Tab", system_criteriaID);
		String reportsTabExist = doesFolderExist("Reports Tab", system_criteriaID);
		String trashTabExist = doesFolderExist("Trash Tab", system_criteriaID);
		String rmsTabExist = doesFolderExist("RMS Tab", system_criteriaID);
		String landingPageConfigurationExist = doesFolderExist("LandingPageConfiguration", system_criteriaID);
		String PHCCWebAPIConfigurationExist = doesFolderExist("PHCC", system_criteriaID);
		String SharePointViewWebAPIConfigurationExist = doesFolderExist("SharePointViewWebAPI", system_criteriaID);
		String ExternalPHCCWebAPIConfigurationExist = doesFolderExist("ExternalPHCC", system_criteriaID);
		String SystemEasySearchWebAPIConfigurationExist = doesFolderExist("SystemEasySearchWebAPI", system_criteriaID);
		String forwardFolderWebAPIConfigurationExist = doesFolderExist("ForwardFolderWebApi", system_criteriaID);
		String externalUserForwardFolderWebApiConfigurationExist = doesFolderExist("ExternalUserForwardFolderWebApi",
				system_criteriaID);
		String SSOUserForwardFolderWebApiConfigurationExist = doesFolderExist("SSOUserForwardFolderWebApi",
				system_criteriaID);
		resp = null;

		// Field layout of the System_Config data class: CriterionName, CriterionType and
		// CriterionCategory are strings of length 255, and ConfigXML is type T with no length and
		// carries the JSON text. Each IndexId is sent as 0. The ids actually used later are read
		// back from the creation reply by getIndexIdForName.
		String fieldList = "<Fields><Field><IndexId>0</IndexId><IndexName>CriterionName</IndexName><IndexType>S</IndexType><IndexLength>255</IndexLength><IndexAttribute>0</IndexAttribute><UsefulInfoFlag>N</UsefulInfoFlag><UsefulInfoSize>255</UsefulInfoSize><IndexFlag>D</IndexFlag></Field><Field><IndexId>0</IndexId><IndexName>CriterionType</IndexName><IndexType>S</IndexType><IndexLength>255</IndexLength><IndexAttribute>0</IndexAttribute><UsefulInfoFlag>N</UsefulInfoFlag><UsefulInfoSize>255</UsefulInfoSize><IndexFlag>D</IndexFlag></Field><Field><IndexId>0</IndexId><IndexName>CriterionCategory</IndexName><IndexType>S</IndexType><IndexLength>255</IndexLength><IndexAttribute>0</IndexAttribute><UsefulInfoFlag>N</UsefulInfoFlag><UsefulInfoSize>255</UsefulInfoSize><IndexFlag>D</IndexFlag></Field><Field><IndexId>0</IndexId><IndexName>ConfigXML</IndexName><IndexType>T</IndexType><IndexLength></IndexLength><IndexAttribute>0</IndexAttribute><UsefulInfoFlag>N</UsefulInfoFlag><UsefulInfoSize>255</UsefulInfoSize><IndexFlag>D</IndexFlag></Field></Fields>";

		DMSInputXml inCreateDataDefinitionXml = new DMSInputXml();
		// Requests the data class itself. Its DataDefIndex and field list feed every stamping step
		// below, so an exception here stops the run before any configuration folder is touched.
		// Statuses on the allow list of checkOutputXmlStatus pass without an exception.
		String ipXml = inCreateDataDefinitionXml.getAddDataDefinitionXml(strcabinetName, userdbId, null, "System_Config",
				"DataClass for criterion and configuration", null, "W", null, null, fieldList);
		String createDataDefinitionXml = "";
		if (isJ2ee.equals("1")) {
			try {
				createDataDefinitionXml = DMSCallBroker.execute(ipXml, jtsIp, Short.parseShort(jtsPort), "", 0, true);
				checkOutputXmlStatus(createDataDefinitionXml);
			} catch (IOException ioex) {
				throw new EWException("Unable to create Default Configurations", -90004, ioex);
			}
		} else {
			try {
				createDataDefinitionXml = DMSCallBroker.execute(ipXml, jtsIp, Short.parseShort(jtsPort), 0);
				checkOutputXmlStatus(createDataDefinitionXml);
			} catch (IOException ioex) {
				throw new EWException("Unable to create Default Configurations", -90004, ioex);
			}
		}
		// DDTResp is reassigned later to the Document QC reply. The four System_Config field ids
		// are therefore extracted from it further down, before that reassignment.
		DDTResp = new DMSXmlResponse(createDataDefinitionXml);
		// Index of the new class; every applyDataClassToFolder call stamps this id onto a folder,
		// and the ACL request just below targets it.
		String dataClassIndex = DDTResp.getVal("DataDefIndex");
		DMSInputXml inSetDatadefRights = new DMSInputXml();
		// Grants group index 1, named Everyone, a six-character rights string on the data class.
		// The request is built with object type "T" and the data-class index, and the same ACL
		// text is reused later for the Document QC objects.
		String groupACL = "<UserGroupACL><UserGroupIndex>1</UserGroupIndex><UserGroupName>Everyone</UserGroupName><UserGroupType>G</UserGroupType><Rights>111111</Rights></UserGroupACL>";
		String setDataclassRights = inSetDatadefRights.getSetACLXml(strcabinetName, userdbId, "T", dataClassIndex, "",
				groupACL);
		// The ACL reply overwrites createDataDefinitionXml, which is safe because the data-class
		// reply was already parsed into DDTResp.
		if (isJ2ee.equals("1")) {
			try {
				createDataDefinitionXml = DMSCallBroker.execute(setDataclassRights, jtsIp, Short.parseShort(jtsPort), "",
						0, true);
				checkOutputXmlStatus(createDataDefinitionXml);
			} catch (IOException ioex) {
				throw new EWException("Unable to create Default Configurations", -90004, ioex);
			}
		} else {
			try {
				createDataDefinitionXml = DMSCallBroker.execute(setDataclassRights, jtsIp, Short.parseShort(jtsPort), 0);
				checkOutputXmlStatus(createDataDefinitionXml);
			} catch (IOException ioex) {
				throw new EWException("Unable to create Default Configurations", -90004, ioex);
			}
		}
		// A Status other than "0" from the first lookup means System_Criteria is created under
		// parentId with type "W". Its new FolderIndex then becomes the parent of every
		// configuration folder added below.
		if (!"0".equals(isSystemCriteriaExist)) {
			resp = getAddFolder(parentId, "System_Criteria", "Configuration", "", "W");
			// Overrides the looked-up id, so the configuration folders are created under the newly
			// added System_Criteria.
			parentFolderId = resp.getVal("FolderIndex");
		}
		resp = null;

		// Shares the configuration parent with group index 1, using a nine-character rights string
		// and retainPrev "N". This runs whether System_Criteria was found or just created, and a
		// failure here ends the run.
		resp = getSetACL(strcabinetName, userdbId, "F", parentFolderId, "N",
				"<UserGroupACL><UserGroupIndex>1</UserGroupIndex><UserGroupType>G</UserGroupType><Rights>111111111</Rights></UserGroupACL>");
		resp = null;

		// Resolves the four System_Config field ids from the creation reply. If the reply lists no
		// fields, each id comes back "" and every DataDefinition fragment built later carries
		// empty IndexId elements.
		String CriterionNameIndex = getIndexIdForName(DDTResp, "CriterionName");
		String CriterionTypeIndex = getIndexIdForName(DDTResp, "CriterionType");
		String CriterionCategoryIndex = getIndexIdForName(DDTResp, "CriterionCategory");
		String ConfigXMLIndex = getIndexIdForName(DDTResp, "ConfigXML");

		// Each block below follows one pattern. It skips the folder if the probe returned "0";
		// otherwise it adds the folder with the criterion type as its comment and stamps it with
		// name, type, category and JSON. The folder is added first because its new index is
		// concatenated into the JSON as folderId. An EWException while stamping deletes the folder
		// and the run continues. Other exceptions, and failures while adding or deleting, end the
		// run.
		if (!"0".equals(searchFolderExist)) {
			// The Folder Search JSON embeds the new folderIndex under flags.folderId and the
			// look-in path "//" plus the cabinet name; the folder itself is a child of
			// parentFolderId.
			folderIndex = addFolderAndGetFolderIndex(parentFolderId, "Folder Search", "SearchConfiguration - Folder");
			try {
				applyDataClassToFolder(dataClassIndex, CriterionNameIndex, "Folder Search", CriterionTypeIndex,
						"SearchConfiguration - Folder", CriterionCategoryIndex, "Search", ConfigXMLIndex,
						"{ \"searchConfiguration\": { \"result\": { \"outputField\": [ { \"isPickable\": false, \"id\": \"Name\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Name\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"ModifiedDate\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"ModifiedDate\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Owner\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Owner\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"DataClass\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"DataClass\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"AccessedDate\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"AccessedDate\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"CreatedDate\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"CreatedDate\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" } ], \"operationsOnDocument\": [ { \"isPickable\": false, \"id\": \"Properties\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Properties\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Print\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Print\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"MoveCopy\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Move/Copy\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Delete\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Delete\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Sharing\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Sharing\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Links\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Links\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"AlarmsReminder\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Alarms/Reminder\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"CheckinCheckout\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Checkin/Checkout\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Download\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Download\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Versions\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Versions\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Duplicate\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Duplicate\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Forward\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Forward\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"AuditLog\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Audit Log\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" },"
								+ "{ \"isPickable\": false, \"id\": \"Request\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Request\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" },"
								+ "{ \"isPickable\": false, \"id\": \"AssignToFilePlan\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Assign to FilePlan\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }"
								+ "], \"operationsOnFolder\": [ { \"isPickable\": false, \"id\": \"Properties\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Properties\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"MoveCopy\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Move/Copy\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Delete\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Delete\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Sharing\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Sharing\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"AlarmsReminder\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Alarms/Reminder\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"AuditLog\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Audit Log\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" },"
								+ "{ \"isPickable\": false, \"id\": \"Request\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Request\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }"
								+ " ] }, \"includeFullTextSearch\": false, \"flags\": { \"isDraft\": false, \"isDefaultSearch\": true, \"isNew\": false, \"activeTab\": { \"id\": 4, \"route\": \"settings\", \"value\": \"Settings\" }, \"folderId\": "
								+ folderIndex
								+ " }, \"includeSubFolder\": true, \"settings\": { \"zoomPercentage\": \"FitToPage\", \"sortOrder\": \"Ascending\", \"docViewProp\": [ { \"isPickable\": false, \"id\": \"Property\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Property\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Notes\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Notes\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Menubar\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Menubar\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Thumbnail\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Thumbnails\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" } ], \"sortOn\": { \"id\": \"Name\", \"name\": \"Name\" }, \"batchSize\": \"10\", \"docViewToolBarProp\": [ { \"isPickable\": false, \"id\": \"Toolbar\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Toolbar\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Annotation\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Annotations\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Printing\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Printing\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" } ], \"groups\": [ { \"isPickable\": false, \"id\": \"1\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Everyone\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" } ] }, \"type\": \"Folder\", \"inputFields\": { \"keywords\": [ ], \"globalIndex\": [ ], \"advanceSetting\": false, \"date\": [ { \"isPickable\": false, \"id\": \"CreatedDate\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Creation Date\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"All\" }, { \"isPickable\": false, \"id\": \"ModifiedDate\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Modified Date\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"All\" } ], \"dataClass\": { \"dataClassId\": \"\", \"sortDDTField\": \"N\", \"dataClassName\": \"\", \"dataClassFields\": [ ] }, \"general\": [ { \"isPickable\": false, \"id\": \"GENERAL_FIELD_NAME\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Name\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_OWNER\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Owner\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_TYPE\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Type\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_SIZE\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Size\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_KEYWORDS\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Keywords\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_CREATION_DATE\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"CreatedDate\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"equals\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_MODIFIED_DATE\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"ModifiedDate\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"equals\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_ACCESSED_DATE\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"AccessedDate\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"equals\" } ] }, \"lookinfolderid\": \"0\", \"lookInFolderName\": \"//"
								+ strcabinetName
								+ "\", \"lookinfolder\": true, \"ftsIS\": false, \"name\": \"Folder Search\", \"ftsAS\": false } }",
						folderIndex);
			} catch (EWException objEWException) {
				// Removes the folder added above, so a later run's probe does not find a folder
				// that carries no configuration. The exception is not rethrown.
				deleteFolder(folderIndex, parentFolderId);
			}
		}
		// Holds the id that the landing-page configuration points at. It is filled whether
		// Document Search is created now or already existed.
		String documentSearchFolderIndex = "";
		if (!"0".equals(searchDocumentExist)) {
			// Created like Folder Search, but its JSON has type Document, a document-oriented
			// output field list, and full-text search switched on.
			folderIndex = addFolderAndGetFolderIndex(parentFolderId, "Document Search",
					"SearchConfiguration - Document");
			try {
				applyDataClassToFolder(dataClassIndex, CriterionNameIndex, "Document Search", CriterionTypeIndex,
						"SearchConfiguration - Document", CriterionCategoryIndex, "Search", ConfigXMLIndex,
						"{ \"searchConfiguration\": { \"result\": { \"outputField\": [ { \"isPickable\": false, \"id\": \"Name\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Name\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"ModifiedDate\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"ModifiedDate\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Type\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Type\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Owner\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Owner\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"DataClass\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"DataClass\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"AccessedDate\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"AccessedDate\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"CreatedDate\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"CreatedDate\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Size\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Size\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Author\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Author\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Pages\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Pages\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" } ], \"operationsOnDocument\": [ { \"isPickable\": false, \"id\": \"Properties\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Properties\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Print\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Print\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"MoveCopy\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Move/Copy\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Delete\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Delete\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Sharing\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Sharing\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Links\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Links\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"AlarmsReminder\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Alarms/Reminder\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"CheckinCheckout\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Checkin/Checkout\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Download\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Download\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Versions\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Versions\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Duplicate\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Duplicate\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Forward\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Forward\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"AuditLog\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Audit Log\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" },"
								+ "{ \"isPickable\": false, \"id\": \"Request\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Request\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" },"
								+ "{ \"isPickable\": false, \"id\": \"AssignToFilePlan\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Assign to FilePlan\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }"
								+ "], \"operationsOnFolder\": [ { \"isPickable\": false, \"id\": \"-1\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" } ] }, \"flags\": { \"isDraft\": false, \"isDefaultSearch\": true, \"isNew\": false, \"activeTab\": { \"id\": 4, \"route\": \"settings\", \"value\": \"Settings\" }, \"folderId\": "
								+ folderIndex + " }, \"includeSubFolder\": true, \"lookInFolderName\": \"//"
								+ strcabinetName
								+ "\", \"settings\": { \"zoomPercentage\": \"FitToPage\", \"sortOrder\": \"Ascending\", \"docViewProp\": [ { \"isPickable\": false, \"id\": \"Property\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Property\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Notes\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Notes\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Menubar\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Menubar\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Thumbnail\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Thumbnails\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" } ], \"sortOn\": { \"id\": \"Name\", \"name\": \"Name\" }, \"batchSize\": \"10\", \"docViewToolBarProp\": [ { \"isPickable\": false, \"id\": \"Toolbar\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Toolbar\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Annotation\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Annotations\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Printing\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Printing\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" } ], \"groups\": [ { \"isPickable\": false, \"id\": \"1\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Everyone\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" } ] }, \"type\": \"Document\", \"inputFields\": { \"keywords\": [ ], \"globalIndex\": [ ], \"advanceSetting\": false, \"date\": [ { \"isPickable\": false, \"id\": \"CreatedDate\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Creation Date\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"All\" }, { \"isPickable\": false, \"id\": \"ModifiedDate\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Modified Date\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"All\" } ], \"dataClass\": { \"dataClassId\": \"\", \"sortDDTField\": \"N\", \"dataClassName\": \"\", \"dataClassFields\": [ ] }, \"general\": [ { \"isPickable\": false, \"id\": \"GENERAL_FIELD_NAME\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Name\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_OWNER\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Owner\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_TYPE\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Type\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_SIZE\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Size\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_KEYWORDS\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Keywords\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_CREATION_DATE\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"CreatedDate\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"equals\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_MODIFIED_DATE\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"ModifiedDate\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"equals\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_ACCESSED_DATE\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"AccessedDate\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"equals\" } ] }, \"lookinfolderid\": \"0\", \"lookinfolder\": true, \"includeFullTextSearch\": true, \"ftsIS\": true, \"name\": \"Document Search\", \"ftsAS\": true } }",
						folderIndex);
			} catch (EWException objEWException) {
				deleteFolder(folderIndex, parentFolderId);
				// Clearing the index after the rollback makes the landing-page JSON carry an empty
				// folderId instead of the id of the deleted folder.
				folderIndex = "";
			}
			documentSearchFolderIndex = folderIndex;
		} else {
			// For an existing Document Search folder, the id is fetched by name under
			// system_criteriaID in a fresh lookup, because the probe kept only the Status.
			existFolderXml = new DMSInputXml();
			String existFolder = existFolderXml.getGetIDFromNameXml(strcabinetName, userdbId, "F", "Document Search",
					system_criteriaID);
			String existFoldXml = DMSCallBroker.execute(existFolder, jtsIp, Short.parseShort(jtsPort), "", 0, true);
			retXml = new DMSXmlResponse(existFoldXml);
			documentSearchFolderIndex = retXml.getVal("ObjectIndex");
		}
		// Document QC sets up a second data class, a general-type folder tree under root "0", and
		// three configuration folders whose JSON refers to that tree. All of it is skipped when
		// the probe found the Document QC folder.
		if (!"0".equals(OPConfigurationExist)) {
			// Two string fields, Document ID and Department. Their server ids are collected in
			// reply order, and the first two are taken as these two fields in this order.
			fieldList = "<Fields><Field><IndexId>0</IndexId><IndexName>Document ID</IndexName><IndexType>S</IndexType><IndexLength>255</IndexLength><IndexAttribute>0</IndexAttribute><UsefulInfoFlag>N</UsefulInfoFlag><UsefulInfoSize>255</UsefulInfoSize><IndexFlag>D</IndexFlag></Field><Field><IndexId>0</IndexId><IndexName>Department</IndexName><IndexType>S</IndexType><IndexLength>255</IndexLength><IndexAttribute>0</IndexAttribute><UsefulInfoFlag>N</UsefulInfoFlag><UsefulInfoSize>255</UsefulInfoSize><IndexFlag>D</IndexFlag></Field></Fields>";
			// Created with type "G", where System_Config used "W". A transport failure here gets
			// its own message but the same -90004 code.
			ipXml = inCreateDataDefinitionXml.getAddDataDefinitionXml(strcabinetName, userdbId, null, "Document QC",
					"Document QC", null, "G", null, null, fieldList);

			createDataDefinitionXml = "";
			if (isJ2ee.equals("1")) {
				try {
					createDataDefinitionXml = DMSCallBroker.execute(ipXml, jtsIp, Short.parseShort(jtsPort), "", 0,
							true);
					checkOutputXmlStatus(createDataDefinitionXml);
				} catch (IOException ioex) {
					throw new EWException(
							"Unable to create Default data class for omniprocess default configuration", -90004, ioex);
				}
			} else {
				try {
					createDataDefinitionXml = DMSCallBroker.execute(ipXml, jtsIp, Short.parseShort(jtsPort), 0);
					checkOutputXmlStatus(createDataDefinitionXml);
				} catch (IOException ioex) {
					throw new EWException(
							"Unable to create Default data class for omniprocess default configuration", -90004, ioex);
				}
			}
			DDTResp = new DMSXmlResponse(createDataDefinitionXml);
			// Index of the Document QC class. It is written into the JSON as dataClassIndex, while
			// the folders themselves are still stamped with the System_Config class.
			String defaultDataClassIndex = DDTResp.getVal("DataDefIndex");
			DMSXmlList fieldList1 = DDTResp.createList("Fields", "Field");
			ArrayList<String> arrayList = new ArrayList<String>();

			// Walks every Field of the Document QC reply and collects the IndexId values in order.
			// The boolean overloads of reInitialize, hasMoreElements and skip are used here,
			// unlike in getIndexIdForName.
			fieldList1.reInitialize(true);
			while (fieldList1.hasMoreElements(true)) {
				arrayList.add(fieldList1.getVal("IndexId"));
				fieldList1.skip(true);
			}
			// Needs at least two collected ids. With fewer, ArrayList.get throws
			// IndexOutOfBoundsException, and the run stops after the data class exists but before
			// any Document QC folder is made.
			String dataFieldIndexValue1 = arrayList.get(0);
			String dataFieldIndexValue2 = arrayList.get(1);

			inSetDatadefRights = new DMSInputXml();
			groupACL = "<UserGroupACL><UserGroupIndex>1</UserGroupIndex><UserGroupName>Everyone</UserGroupName><UserGroupType>G</UserGroupType><Rights>111111</Rights></UserGroupACL>";
			// Shares the Document QC data class with the same group ACL. provideRights sends it
			// and raises an exception on a disallowed status.
			setDataclassRights = inSetDatadefRights.getSetACLXml(strcabinetName, userdbId, "T", defaultDataClassIndex,
					"", groupACL);
			// Not wrapped in a local catch, so a rights failure ends AddDefaultConfig with the
			// data class already created.
			provideRights(setDataclassRights);

			// Creates the general-type Document folder under root "0", not under the configuration
			// parent, and shares it with the same ACL. The ids of this folder and its four
			// children are concatenated into the Document QC JSON below.
			String documentFolderID = addFolderAndGetFolderIndexForGeneralFolderType("0", "Document",
					"default folder");
			// The same DMSInputXml instance and groupACL serve every folder ACL; only the object
			// type "F" and the folder id change between requests.
			setDataclassRights = inSetDatadefRights.getSetACLXml(strcabinetName, userdbId, "F", documentFolderID, "",
					groupACL);
			provideRights(setDataclassRights);

			// The draft and submit folder ids fill draftFolder, submitFolder and the step's
			// includeFolder in the JSON.
			String draftFolderID = addFolderAndGetFolderIndexForGeneralFolderType(documentFolderID, "draft",
					"draft folder");
			setDataclassRights = inSetDatadefRights.getSetACLXml(strcabinetName, userdbId, "F", draftFolderID, "",
					groupACL);
			provideRights(setDataclassRights);
			String submitFolderID = addFolderAndGetFolderIndexForGeneralFolderType(documentFolderID, "submit",
					"submit folder");
			setDataclassRights = inSetDatadefRights.getSetACLXml(strcabinetName, userdbId, "F", submitFolderID, "",
					groupACL);
			provideRights(setDataclassRights);

			// The two result folders use the comment "User Folder". Their ids become the actionId
			// values, and their names appear again in the actionPath strings as "//" plus the
			// cabinet name plus the folder name.
			String acceptFolderID = addFolderAndGetFolderIndexForGeneralFolderType(documentFolderID,
					"Document Check-Accept", "User Folder");
			setDataclassRights = inSetDatadefRights.getSetACLXml(strcabinetName, userdbId, "F", acceptFolderID, "",
					groupACL);
			provideRights(setDataclassRights);
			String rejectFolderID = addFolderAndGetFolderIndexForGeneralFolderType(documentFolderID,
					"Document Check-Reject", "User Folder");
			setDataclassRights = inSetDatadefRights.getSetACLXml(strcabinetName, userdbId, "F", rejectFolderID, "",
					groupACL);
			provideRights(setDataclassRights);

			// The wizard, upload and check folders differ in name and criterion type, but their
			// JSON bodies are identical apart from the embedded folderId. Each body names this
			// run's submit, draft, accept and reject folders, the two field ids and the Document
			// QC class index.
			folderIndex = addFolderAndGetFolderIndex(parentFolderId, "Document QC", "OPConfigurationWizard");
			try {
				applyDataClassToFolder(
						dataClassIndex, CriterionNameIndex, "Document QC", CriterionTypeIndex, "OPConfigurationWizard",
						CriterionCategoryIndex, "Tools", ConfigXMLIndex,
						"{\"omniProcessData\":{\"initiateData\":{\"newFolderName\":\"\",\"name\":\"Document QC\",\"lookInFolderName\":\"//"
								+ strcabinetName
								+ "\",\"lookInFolderId\":\"0\",\"type\":\"Document\",\"uploadMethods\":[{\"id\":\"Omniscan\",\"checked\":false},{\"id\":\"MSADDIN\",\"checked\":false},{\"id\":\"Email\",\"checked\":false},{\"id\":\"CSV\",\"checked\":false}]},\"flags\":{\"isDraft\":true,\"isNew\":false,\"parentFolderId\":\"14\",\"activeTab\":{\"id\":6,\"route\":\"/admin/adminDesktop/main/adminOmniprocess/summary\",\"value\":\"Summary\"},\"folderId\":\""
								+ folderIndex
								+ "\"},\"actionDefinitionData\":{\"uploadStep\":{\"submitFolder\":\"" + submitFolderID
								+ "\",\"draftFolder\":\"" + draftFolderID
								+ "\",\"newGroup\":{\"groupName\":\"\"},\"uploadGroupOperations\":[{\"groupIndex\":\"1\",\"groupName\":\"Everyone\"}]},\"step\":[{\"includeFolder\":\""
								+ submitFolderID
								+ "\",\"source\":\"\",\"newGroup\":{\"groupName\":\"\"},\"action\":[{\"physicalCopy\":\"With Me\",\"actionName\":\"Accept\",\"actionId\":\""
								+ acceptFolderID + "\",\"actionType\":\"Standard\",\"actionPath\":\"//" + strcabinetName
								+ "/Document Check-Accept\"},{\"physicalCopy\":\"With Me\",\"actionName\":\"Reject \",\"actionId\":\""
								+ rejectFolderID + "\",\"actionType\":\"Standard\",\"actionPath\":\"//" + strcabinetName
								+ "/Document Check-Reject \"}],\"checkerGroupOperations\":[{\"groupIndex\":\"2\",\"groupName\":\"Supervisors\"}],\"stepId\":\"1\",\"stepName\":\"Document Check\"}]},\"dataClassObject\":{\"fileNameConvList\":\"@Document ID@\",\"dataClass\":{\"dataFields\":[{\"fieldIndex\":\""
								+ dataFieldIndexValue1
								+ "\",\"type\":\"S\",\"fieldName\":\"Document ID\",\"isDataEdit\":false,\"isDataEntry\":true},{\"fieldIndex\":\""
								+ dataFieldIndexValue2
								+ "\",\"type\":\"S\",\"fieldName\":\"Department\",\"isDataEdit\":false,\"isDataEntry\":true}],\"dataClassIndex\":\""
								+ defaultDataClassIndex
								+ "\",\"dataClassName\":\"Document QC\"}},\"reportData\":{\"report\":[{\"id\":\"Accept_1\",\"data\":\"This report will provide administrator the data related to actions configured during a specific time range.\",\"actionName\":\"Accept\",\"checked\":true,\"reportName\":\"Document Check Accept report\",\"stepName\":\"Document Check\"},{\"id\":\"Reject _1\",\"data\":\"This report will provide administrator the data related to actions configured during a specific time range.\",\"actionName\":\"Reject \",\"checked\":true,\"reportName\":\"Document Check Reject  report\",\"stepName\":\"Document Check\"},{\"id\":\"UserACLReport\",\"data\":\" This report will generate report for user rights on configured OmniProcess.\",\"actionName\":\"\",\"checked\":false,\"reportName\":\"User ACL report\",\"stepName\":\"\"},{\"id\":\"UploadStatusReport\",\"data\":\"This report will provide the number of files uploaded by the user.\",\"actionName\":\"\",\"checked\":false,\"reportName\":\"Upload status report\",\"stepName\":\"\"}]},\"settingsData\":{\"zoomPercentage\":\"FitToWidth\",\"docViewSettings\":[{\"id\":\"MenuBar\",\"checked\":true},{\"id\":\"Notes\",\"checked\":true},{\"id\":\"Printing\",\"checked\":true}],\"docViewSettingsForToolBar\":[{\"id\":\"Toolbar\",\"checked\":true},{\"id\":\"Annotation\",\"checked\":true}],\"sortOrder\":\"Ascending\",\"sortOn\":{\"id\":\"Name\",\"value\":\"Name\"}}}}",
						folderIndex);
			} catch (EWException objEWException) {
				// Only the wizard folder is removed. The Document tree, its ACLs and the Document
				// QC data class stay, and the upload and check folders are still attempted.
				deleteFolder(folderIndex, parentFolderId);
			}
			// The upload folder is stamped with criterion type ToolUpload - Document in category
			// Tools.
			folderIndex = addFolderAndGetFolderIndex(parentFolderId, "Document QC - Upload", "ToolUpload - Document");
			try {
				applyDataClassToFolder(
						dataClassIndex, CriterionNameIndex, "Document QC - Upload", CriterionTypeIndex,
						"ToolUpload - Document", CriterionCategoryIndex, "Tools", ConfigXMLIndex,
						"{\"omniProcessData\":{\"initiateData\":{\"newFolderName\":\"\",\"name\":\"Document QC\",\"lookInFolderName\":\"//"
								+ strcabinetName
								+ "\",\"lookInFolderId\":\"0\",\"type\":\"Document\",\"uploadMethods\":[{\"id\":\"Omniscan\",\"checked\":false},{\"id\":\"MSADDIN\",\"checked\":false},{\"id\":\"Email\",\"checked\":false},{\"id\":\"CSV\",\"checked\":false}]},\"flags\":{\"isDraft\":true,\"isNew\":false,\"parentFolderId\":\"14\",\"activeTab\":{\"id\":6,\"route\":\"/admin/adminDesktop/main/adminOmniprocess/summary\",\"value\":\"Summary\"},\"folderId\":\""
								+ folderIndex
								+ "\"},\"actionDefinitionData\":{\"uploadStep\":{\"submitFolder\":\"" + submitFolderID
								+ "\",\"draftFolder\":\"" + draftFolderID
								+ "\",\"newGroup\":{\"groupName\":\"\"},\"uploadGroupOperations\":[{\"groupIndex\":\"1\",\"groupName\":\"Everyone\"}]},\"step\":[{\"includeFolder\":\""
								+ submitFolderID
								+ "\",\"source\":\"\",\"newGroup\":{\"groupName\":\"\"},\"action\":[{\"physicalCopy\":\"With Me\",\"actionName\":\"Accept\",\"actionId\":\""
								+ acceptFolderID + "\",\"actionType\":\"Standard\",\"actionPath\":\"//" + strcabinetName
								+ "/Document Check-Accept\"},{\"physicalCopy\":\"With Me\",\"actionName\":\"Reject \",\"actionId\":\""
								+ rejectFolderID + "\",\"actionType\":\"Standard\",\"actionPath\":\"//" + strcabinetName
								+ "/Document Check-Reject \"}],\"checkerGroupOperations\":[{\"groupIndex\":\"2\",\"groupName\":\"Supervisors\"}],\"stepId\":\"1\",\"stepName\":\"Document Check\"}]},\"dataClassObject\":{\"fileNameConvList\":\"@Document ID@\",\"dataClass\":{\"dataFields\":[{\"fieldIndex\":\""
								+ dataFieldIndexValue1
								+ "\",\"type\":\"S\",\"fieldName\":\"Document ID\",\"isDataEdit\":false,\"isDataEntry\":true},{\"fieldIndex\":\""
								+ dataFieldIndexValue2
								+ "\",\"type\":\"S\",\"fieldName\":\"Department\",\"isDataEdit\":false,\"isDataEntry\":true}],\"dataClassIndex\":\""
								+ defaultDataClassIndex
								+ "\",\"dataClassName\":\"Document QC\"}},\"reportData\":{\"report\":[{\"id\":\"Accept_1\",\"data\":\"This report will provide administrator the data related to actions configured during a specific time range.\",\"actionName\":\"Accept\",\"checked\":true,\"reportName\":\"Document Check Accept report\",\"stepName\":\"Document Check\"},{\"id\":\"Reject _1\",\"data\":\"This report will provide administrator the data related to actions configured during a specific time range.\",\"actionName\":\"Reject \",\"checked\":true,\"reportName\":\"Document Check Reject  report\",\"stepName\":\"Document Check\"},{\"id\":\"UserACLReport\",\"data\":\" This report will generate report for user rights on configured OmniProcess.\",\"actionName\":\"\",\"checked\":false,\"reportName\":\"User ACL report\",\"stepName\":\"\"},{\"id\":\"UploadStatusReport\",\"data\":\"This report will provide the number of files uploaded by the user.\",\"actionName\":\"\",\"checked\":false,\"reportName\":\"Upload status report\",\"stepName\":\"\"}]},\"settingsData\":{\"zoomPercentage\":\"FitToWidth\",\"docViewSettings\":[{\"id\":\"MenuBar\",\"checked\":true},{\"id\":\"Notes\",\"checked\":true},{\"id\":\"Printing\",\"checked\":true}],\"docViewSettingsForToolBar\":[{\"id\":\"Toolbar\",\"checked\":true},{\"id\":\"Annotation\",\"checked\":true}],\"sortOrder\":\"Ascending\",\"sortOn\":{\"id\":\"Name\",\"value\":\"Name\"}}}}",
						folderIndex);

				setDataclassRights = inSetDatadefRights.getSetACLXml(strcabinetName, userdbId, "W", folderIndex, "",
						groupACL);
			} catch (EWException objEWException) {
				// A failed upload stamp deletes only this folder; the check-tool folder below is
				// still added.
				deleteFolder(folderIndex, parentFolderId);
			}

			// The check folder is stamped with criterion type ToolProcess - Document, and like the
			// other two it is rolled back on its own if stamping fails.
			folderIndex = addFolderAndGetFolderIndex(parentFolderId, "Document QC - Document Check",
					"ToolProcess - Document");
			try {
				applyDataClassToFolder(
						dataClassIndex, CriterionNameIndex, "Document QC - Document Check", CriterionTypeIndex,
						"ToolProcess - Document", CriterionCategoryIndex, "Tools", ConfigXMLIndex,
						"{\"omniProcessData\":{\"initiateData\":{\"newFolderName\":\"\",\"name\":\"Document QC\",\"lookInFolderName\":\"//"
								+ strcabinetName
								+ "\",\"lookInFolderId\":\"0\",\"type\":\"Document\",\"uploadMethods\":[{\"id\":\"Omniscan\",\"checked\":false},{\"id\":\"MSADDIN\",\"checked\":false},{\"id\":\"Email\",\"checked\":false},{\"id\":\"CSV\",\"checked\":false}]},\"flags\":{\"isDraft\":true,\"isNew\":false,\"parentFolderId\":\"14\",\"activeTab\":{\"id\":6,\"route\":\"/admin/adminDesktop/main/adminOmniprocess/summary\",\"value\":\"Summary\"},\"folderId\":\""
								+ folderIndex
								+ "\"},\"actionDefinitionData\":{\"uploadStep\":{\"submitFolder\":\"" + submitFolderID
								+ "\",\"draftFolder\":\"" + draftFolderID
								+ "\",\"newGroup\":{\"groupName\":\"\"},\"uploadGroupOperations\":[{\"groupIndex\":\"1\",\"groupName\":\"Everyone\"}]},\"step\":[{\"includeFolder\":\""
								+ submitFolderID
								+ "\",\"source\":\"\",\"newGroup\":{\"groupName\":\"\"},\"action\":[{\"physicalCopy\":\"With Me\",\"actionName\":\"Accept\",\"actionId\":\""
								+ acceptFolderID + "\",\"actionType\":\"Standard\",\"actionPath\":\"//" + strcabinetName
								+ "/Document Check-Accept\"},{\"physicalCopy\":\"With Me\",\"actionName\":\"Reject \",\"actionId\":\""
								+ rejectFolderID + "\",\"actionType\":\"Standard\",\"actionPath\":\"//" + strcabinetName
								+ "/Document Check-Reject \"}],\"checkerGroupOperations\":[{\"groupIndex\":\"2\",\"groupName\":\"Supervisors\"}],\"stepId\":\"1\",\"stepName\":\"Document Check\"}]},\"dataClassObject\":{\"fileNameConvList\":\"@Document ID@\",\"dataClass\":{\"dataFields\":[{\"fieldIndex\":\""
								+ dataFieldIndexValue1
								+ "\",\"type\":\"S\",\"fieldName\":\"Document ID\",\"isDataEdit\":false,\"isDataEntry\":true},{\"fieldIndex\":\""
								+ dataFieldIndexValue2
								+ "\",\"type\":\"S\",\"fieldName\":\"Department\",\"isDataEdit\":false,\"isDataEntry\":true}],\"dataClassIndex\":\""
								+ defaultDataClassIndex
								+ "\",\"dataClassName\":\"Document QC\"}},\"reportData\":{\"report\":[{\"id\":\"Accept_1\",\"data\":\"This report will provide administrator the data related to actions configured during a specific time range.\",\"actionName\":\"Accept\",\"checked\":true,\"reportName\":\"Document Check Accept report\",\"stepName\":\"Document Check\"},{\"id\":\"Reject _1\",\"data\":\"This report will provide administrator the data related to actions configured during a specific time range.\",\"actionName\":\"Reject \",\"checked\":true,\"reportName\":\"Document Check Reject  report\",\"stepName\":\"Document Check\"},{\"id\":\"UserACLReport\",\"data\":\" This report will generate report for user rights on configured OmniProcess.\",\"actionName\":\"\",\"checked\":false,\"reportName\":\"User ACL report\",\"stepName\":\"\"},{\"id\":\"UploadStatusReport\",\"data\":\"This report will provide the number of files uploaded by the user.\",\"actionName\":\"\",\"checked\":false,\"reportName\":\"Upload status report\",\"stepName\":\"\"}]},\"settingsData\":{\"zoomPercentage\":\"FitToWidth\",\"docViewSettings\":[{\"id\":\"MenuBar\",\"checked\":true},{\"id\":\"Notes\",\"checked\":true},{\"id\":\"Printing\",\"checked\":true}],\"docViewSettingsForToolBar\":[{\"id\":\"Toolbar\",\"checked\":true},{\"id\":\"Annotation\",\"checked\":true}],\"sortOrder\":\"Ascending\",\"sortOn\":{\"id\":\"Name\",\"value\":\"Name\"}}}}",
						folderIndex);
			} catch (EWException objEWException) {
				deleteFolder(folderIndex, parentFolderId);
			}
		}
		// The repository settings JSON is a fixed literal: unlike the other blocks, neither
		// folderIndex nor the cabinet name is concatenated into it.
		if (!"0".equals(repositoryConfigExist)) {
			folderIndex = addFolderAndGetFolderIndex(parentFolderId, "RepositoryConfiguration",
					"DesktopSettings - Repository");
			try {
				applyDataClassToFolder(dataClassIndex, CriterionNameIndex, "RepositoryConfiguration",
						CriterionTypeIndex, "DesktopSettings - Repository", CriterionCategoryIndex, "Repository",
						ConfigXMLIndex,
						"{\"flags\":{\"validObj\":{\"displayFields\":true,\"batchSize\":true,\"foldOperations\":true,\"docOperations\":true}},\"displayFields\":[{\"pickable\":true,\"sortable\":false,\"name\":\"DataDefName\",\"type\":\"S\"},{\"pickable\":false,\"sortable\":true,\"name\":\"Owner\",\"type\":\"S\"},{\"pickable\":false,\"sortable\":true,\"name\":\"ModifiedDate\",\"type\":\"D\"}],\"batchSize\":\"10\",\"FolderId\":\"43\",\"type\":\"\",\"columnNames\":[{\"pickable\":false,\"sortable\":true,\"name\":\"Pages\",\"type\":\"S\"},{\"pickable\":false,\"sortable\":true,\"name\":\"Size\",\"type\":\"S\"},{\"pickable\":false,\"sortable\":false,\"name\":\"Version\",\"type\":\"S\"},{\"pickable\":false,\"sortable\":false,\"name\":\"UsefulInfo\",\"type\":\"S\"},{\"pickable\":false,\"sortable\":false,\"name\":\"Linked\",\"type\":\"S\"},{\"pickable\":false,\"sortable\":false,\"name\":\"Annotated\",\"type\":\"S\"},{\"pickable\":false,\"sortable\":false,\"name\":\"OrderNo\",\"type\":\"S\"}],\"foldOperations\":[{\"id\":\"Properties\",\"name\":\"Properties\"},{\"id\":\"Sharing\",\"name\":\"Sharing\"},{\"id\":\"Delete\",\"name\":\"Delete\"},{\"id\":\"MoveCopy\",\"name\":\"Move/Copy\"},{\"id\":\"AlarmsReminder\",\"name\":\"Alarms/Reminder\"},{\"id\":\"AuditLog\",\"name\":\"Audit Log\"},{\"id\":\"Forward\",\"name\":\"Forward\"},{\"id\":\"AddFolder\",\"name\":\"Add Folder\"},{\"id\":\"AddDocument\",\"name\":\"Add Document\"}],\"docOperations\":[{\"id\":\"Print\",\"name\":\"Print\"},{\"id\":\"Properties\",\"name\":\"Properties\"},{\"id\":\"MoveCopy\",\"name\":\"Move/Copy\"},{\"id\":\"Delete\",\"name\":\"Delete\"},{\"id\":\"Sharing\",\"name\":\"Sharing\"},{\"id\":\"Links\",\"name\":\"Links\"},{\"id\":\"AlarmsReminder\",\"name\":\"Alarms/Reminder\"},{\"id\":\"CheckinCheckout\",\"name\":\"Checkin/Checkout\"},{\"id\":\"Versions\",\"name\":\"Versions\"},{\"id\":\"Duplicate\",\"name\":\"Duplicate\"},{\"id\":\"Forward\",\"name\":\"Forward\"},{\"id\":\"Download\",\"name\":\"Download\"},{\"id\":\"AuditLog\",\"name\":\"Audit Log\"},{\"id\":\"OpenInNewTab\",\"name\":\"OpenInNewTab\"}]}",
						folderIndex);
			} catch (EWException objEWException) {
				deleteFolder(folderIndex, parentFolderId);
			}
		}
		// Each system-tab block below builds the same small JSON. tabName is set to the folder
		// name, FolderId to the new index, user, group and role selections are empty, and option
		// is Groups. All of them use criterion type SystemTabConfiguration in category SystemTab.
		if (!"0".equals(repositoryTabExist)) {
			folderIndex = addFolderAndGetFolderIndex(parentFolderId, "Repository Tab", "SystemTabConfiguration");
			try {
				applyDataClassToFolder(dataClassIndex, CriterionNameIndex, "Repository Tab", CriterionTypeIndex,
						"SystemTabConfiguration", CriterionCategoryIndex, "SystemTab", ConfigXMLIndex,
						"{\"selectedRoles\":[],\"selectedUsers\":[],\"selectedGroups\":[],\"isNew\":\"\",\"urlToOpen\":\"\",\"tabName\":\"Repository Tab\",\"FolderId\":\""
								+ folderIndex
								+ "\",\"tabType\":\"SystemTab\",\"iconURL\":\"\",\"option\":\"Groups\"}",
						folderIndex);
			} catch (EWException objEWException) {
				// As in every tab block, only this tab's folder is deleted; tabs added earlier
				// stay configured.
				deleteFolder(folderIndex, parentFolderId);
			}
		}

		if (!"0".equals(searchTabExist)) {
			folderIndex = addFolderAndGetFolderIndex(parentFolderId, "Search Tab", "SystemTabConfiguration");
			try {
				applyDataClassToFolder(dataClassIndex, CriterionNameIndex, "Search Tab", CriterionTypeIndex,
						"SystemTabConfiguration", CriterionCategoryIndex, "SystemTab", ConfigXMLIndex,
						"{\"selectedRoles\":[],\"selectedUsers\":[],\"selectedGroups\":[],\"isNew\":\"\",\"urlToOpen\":\"\",\"tabName\":\"Search Tab\",\"FolderId\":\""
								+ folderIndex
								+ "\",\"tabType\":\"SystemTab\",\"iconURL\":\"\",\"option\":\"Groups\"}",
						folderIndex);
			} catch (EWException objEWException) {
				deleteFolder(folderIndex, parentFolderId);
			}
		}
		if (!"0".equals(omniprocessTabExist)) {
			folderIndex = addFolderAndGetFolderIndex(parentFolderId, "OmniProcess Tab", "SystemTabConfiguration");
			try {
				applyDataClassToFolder(dataClassIndex, CriterionNameIndex, "OmniProcess Tab", CriterionTypeIndex,
						"SystemTabConfiguration", CriterionCategoryIndex, "SystemTab", ConfigXMLIndex,
						"{\"selectedRoles\":[],\"selectedUsers\":[],\"selectedGroups\":[],\"isNew\":\"\",\"urlToOpen\":\"\",\"tabName\":\"OmniProcess Tab\",\"FolderId\":\""
								+ folderIndex
								+ "\",\"tabType\":\"SystemTab\",\"iconURL\":\"\",\"option\":\"Groups\"}",
						folderIndex);
			} catch (EWException objEWException) {
				deleteFolder(folderIndex, parentFolderId);
			}

		}
		if (!"0".equals(reportsTabExist)) {
			folderIndex = addFolderAndGetFolderIndex(parentFolderId, "Reports Tab", "SystemTabConfiguration");
			try {
				applyDataClassToFolder(dataClassIndex, CriterionNameIndex, "Reports Tab", CriterionTypeIndex,
						"SystemTabConfiguration", CriterionCategoryIndex, "SystemTab", ConfigXMLIndex,
						"{\"selectedRoles\":[],\"selectedUsers\":[],\"selectedGroups\":[],\"isNew\":\"\",\"urlToOpen\":\"\",\"tabName\":\"Reports Tab\",\"FolderId\":\""
								+ folderIndex
								+ "\",\"tabType\":\"SystemTab\",\"iconURL\":\"\",\"option\":\"Groups\"}",
						folderIndex);
			} catch (EWException objEWException) {
				deleteFolder(folderIndex, parentFolderId);
			}

		}
		if (!"0".equals(trashTabExist)) {
			folderIndex = addFolderAndGetFolderIndex(parentFolderId, "Trash Tab", "SystemTabConfiguration");
			try {
				applyDataClassToFolder(dataClassIndex, CriterionNameIndex, "Trash Tab", CriterionTypeIndex,
						"SystemTabConfiguration", CriterionCategoryIndex, "SystemTab", ConfigXMLIndex,
						"{\"selectedRoles\":[],\"selectedUsers\":[],\"selectedGroups\":[],\"isNew\":\"\",\"urlToOpen\":\"\",\"tabName\":\"Trash Tab\",\"FolderId\":\""
								+ folderIndex
								+ "\",\"tabType\":\"SystemTab\",\"iconURL\":\"\",\"option\":\"Groups\"}",
						folderIndex);
			} catch (EWException objEWException) {
				deleteFolder(folderIndex, parentFolderId);
			}

		}
		if (!"0".equals(rmsTabExist)) {
			folderIndex = addFolderAndGetFolderIndex(parentFolderId, "RMS Tab", "SystemTabConfiguration");
			try {
				applyDataClassToFolder(dataClassIndex, CriterionNameIndex, "RMS Tab", CriterionTypeIndex,
						"SystemTabConfiguration", CriterionCategoryIndex, "SystemTab", ConfigXMLIndex,
						"{\"selectedRoles\":[],\"selectedUsers\":[],\"selectedGroups\":[],\"isNew\":\"\",\"urlToOpen\":\"\",\"tabName\":\"RMS Tab\",\"FolderId\":\""
								+ folderIndex
								+ "\",\"tabType\":\"SystemTab\",\"iconURL\":\"\",\"option\":\"Groups\"}",
						folderIndex);
			} catch (EWException objEWException) {
				deleteFolder(folderIndex, parentFolderId);
			}

		}
		// The landing page JSON points at Document Search through documentSearchFolderIndex, so it
		// depends on the Document Search block having run first. If that folder was rolled back,
		// the folderId written here is empty.
		if (!"0".equals(landingPageConfigurationExist)) {
			folderIndex = addFolderAndGetFolderIndex(parentFolderId, "LandingPageConfiguration",
					"LandingPageConfigurationAdmin");
			try {
				applyDataClassToFolder(dataClassIndex, CriterionNameIndex, "LandingPageConfiguration",
						CriterionTypeIndex, "LandingPageConfigurationAdmin", CriterionCategoryIndex, "LandingPage",
						ConfigXMLIndex,
						"{\"selectedOptionPath\":{\"module\":\"search\",\"component\":\"Document Search\",\"folderName\":\"\",\"subModule\":\"\",\"step\":\"\",\"folderId\":\""
								+ documentSearchFolderIndex + "\"}}",
						folderIndex);
			} catch (EWException objEWException) {
				deleteFolder(folderIndex, parentFolderId);
			}
		}
		// The web-API configuration blocks start here. This one concatenates jtsIp, jtsPort, the
		// cabinet name, folderIndex and the run's omnidocsUID into the JSON. jtsPort and
		// folderIndex go in unquoted, so they need to be numeric text for the result to stay valid
		// JSON.
		if (!"0".equals(PHCCWebAPIConfigurationExist)) {
			folderIndex = addFolderAndGetFolderIndex(parentFolderId, "PHCC", "WebApiConfiguration");
			try {
				applyDataClassToFolder(dataClassIndex, CriterionNameIndex, "PHCC", CriterionTypeIndex,
						"WebApiConfiguration", CriterionCategoryIndex, "WebApi", ConfigXMLIndex,
						"{\"webApiConfiguration\":{\"securitySettings\":{\"restrictOption\":\"Restrict\",\"encryptedFields\":\"IP,RNO\",\"timeSlice\":5000,\"restrictAccessIPs\":\"\",\"restrictAccess\":false,\"enableEncryption\":false,\"timeout\":5000},\"docViewSetting\":{\"displayAnnotations\":true,\"zoomPercentage\":\"FitToWidth\",\"enableVersion\":false,\"enableToolbar\":true,\"enableMenuBar\":true,\"enableAnnotationToolBar\":true,\"allowPrinting\":false},\"searchCriteria\":{\"customSortMethod\":\" \",\"configType\":\"Basic\",\"customSortClass\":\" \",\"lookInFolderIndex\":0,\"orderBy\":\"Modified\",\"showDataClassInfo\":false,\"enableCustomSort\":false,\"sortOrder\":\"Descending\",\"lookInFolderName\":\"//"
								+ strcabinetName
								+ "\",\"intergrationType\":\"Document View\",\"searchOption\":\"ObjectId\"},\"connectionDetails\":{\"userName\":\"\",\"loginOption\":\"ExternalLogin\",\"password\":\"\",\"externalOD_UID\":"
								+ omnidocsUID
								+ "},\"displaySettings\":{\"enableAddDocument\":false,\"displayType\":\"List view\",\"operationsOnDocument\":[{\"id\":\"Properties\",\"name\":\"Properties\"},{\"id\":\"Print\",\"name\":\"Print\"}],\"batchSize\":\"5\",\"editProperties\":true,\"addDocumentAdditionalSettings\":{\"dataClassId\":\"-1\",\"documentType\":\"<None>\",\"dataClassName\":\"<None>\"}},\"configurationSettings\":{\"title\":\"PHCC\",\"cabinetName\":\""
								+ strcabinetName
								+ "\",\"applicationName\":\"PHCC\",\"comments\":\"This is system generated Web API.\"},\"themeColor\":{\"firstTimeCustom\":\"\",\"baseColor\":\"\",\"baseCustomColor\":\"\",\"applyThemeColor\":\"\",\"customThemeColor\":\"\",\"appliedTheme\":\"\"},\"metaData\":{\"jtsIp\":\""
								+ jtsIp + "\",\"isDraft\":false,\"siteId\":1,\"encryptedIP\":\"\",\"isNew\":false,"
								+ "\"totalNoOfRecordToFetch\":\"50\",\"openFileOption\":true,"
								+ "\"activeTab\":{\"id\":5,\"route\":\"displaySettings\",\"value\":\"Display Settings\"},"
								+ "\"encryptedRno\":\"V-C;HnPw-D;Wv-C;W-D;ks-C;I-C;M:m\",\"dataBaseType\":\"PHCC\","
								+ "\"folderId\":" + folderIndex + ",\"jtsPort\":" + jtsPort + "}}}",
						folderIndex);

			} catch (EWException objEWException) {
				deleteFolder(folderIndex, parentFolderId);
			}
		}
		// Second web-API block. It concatenates the same run values, writes externalOD_UID from
		// omnidocsUID, and marks restrictOption as Allow instead of Restrict.
		if (!"0".equals(SharePointViewWebAPIConfigurationExist)) {
			folderIndex = addFolderAndGetFolderIndex(parentFolderId, "SharePointViewWebAPI", "WebApiConfiguration");
			try {
				applyDataClassToFolder(dataClassIndex, CriterionNameIndex, "SharePointViewWebAPI", CriterionTypeIndex,
						"WebApiConfiguration", CriterionCategoryIndex, "WebApi", ConfigXMLIndex,
						"{\"webApiConfiguration\":{\"configurationSettings\":{\"cabinetName\":\"" + strcabinetName
								+ "\",\"applicationName\":\"SharePointViewWebAPI\",\"comments\":\"SharePointViewWebAPI\",\"title\":\"SharePointViewWebAPI\"},"
								+ "\"connectionDetails\":{\"loginOption\":\"ExternalLogin\",\"userName\":\"\",\"password\":\"\",\"externalOD_UID\":"
								+ omnidocsUID + "},"
								+ "\"securitySettings\":{\"restrictAccess\":false,\"restrictAccessIPs\":\"\",\"restrictOption\":\"Allow\",\"timeout\":5000,\"enableEncryption\":false,\"timeSlice\":\"\",\"encryptedFields\":\"\"},"
								+ "\"searchCriteria\":{\"configType\":\"Basic\",\"intergrationType\":\"Document View\",\"searchOption\":\"ObjectId\",\"showDataClassInfo\":true,\"dataClassName\":\"\",\"dataClassId\":\"\",\"dataClassFields\":\"\","
								+ "\"sortOrder\":\"Ascending\",\"orderBy\":\"Name\",\"enableCustomSort\":false,\"customSortClass\":\" \",\"customSortMethod\":\" \",\"lookInFolderIndex\":0,\"lookInFolderName\":\"//"
								+ strcabinetName + "\"},"
								+ "\"displaySettings\":{\"displayType\":\"Combo box\",\"viewListDocument\":\"Manual\",\"outputFields\":[],\"batchSize\":\"10\",\"operationsOnDocument\":[{\"id\":\"Properties\",\"name\":\"Properties\"},{\"id\":\"Print\",\"name\":\"Print\"},{\"id\":\"Download\",\"name\":\"Download\"}],\"editProperties\":false,\"enableAddDocument\":false,\"addDocumentAdditionalSettings\":{\"dataClassName\":\"\",\"dataClassId\":\"\",\"documentType\":\"<None>\"}},"
								+ "\"docViewSetting\":{\"zoomPercentage\":\"FitToWidth\",\"enableMenuBar\":true,\"enableToolbar\":true,\"displayAnnotations\":false,\"enableAnnotationToolBar\":false,\"allowPrinting\":true,\"enableVersion\":false,\"viewThumbnail\":false,\"viewNotes\":false},"
								+ "\"metaData\":{\"totalNoOfRecordToFetch\":\"\",\"dataBaseType\":\"mssql\",\"jtsPort\":" + jtsPort
								+ ",\"jtsIp\":\"" + jtsIp + "\",\"siteId\":1,\"openFileOption\":false,\"folderId\":" + folderIndex
								+ ",\"isDraft\":false,\"isNew\":false,\"activeTab\":"
								+ "{\"id\":5,\"value\":\"Display Settings\",\"route\":\"displaySettings\"},\"encryptedRno\":\"\",\"encryptedIP\":\"\"},"
								+ "\"themeColor\":{\"baseColor\":\"\",\"customThemeColor\":\"\",\"applyThemeColor\":\"\",\"appliedTheme\":\"\",\"baseCustomColor\":\"\",\"firstTimeCustom\":\"\"}}}",
						folderIndex);
			} catch (EWException objEWException) {
				deleteFolder(folderIndex, parentFolderId);
			}
		}
		// This configuration and the easy-search one below write fixed metaData server values and
		// a fixed externalOD_UID literal instead of the fields and the generated number. Only the
		// cabinet name and folderIndex come from this run.
		if (!"0".equals(ExternalPHCCWebAPIConfigurationExist)) {
			folderIndex = addFolderAndGetFolderIndex(parentFolderId, "ExternalPHCC", "WebApiConfiguration");
			try {

				applyDataClassToFolder(dataClassIndex, CriterionNameIndex, "ExternalPHCC", CriterionTypeIndex,
						"WebApiConfiguration", CriterionCategoryIndex, "WebApi", ConfigXMLIndex,
						"{\"webApiConfiguration\":{\"metaData\":{\"encryptedIP\":\"V-C;A:n-D;3-D;9:G-C;d:p-C;9\",\"dataBaseType\":\"mssql\",\"totalNoOfRecordToFetch\":\"\",\"isDraft\":false,\"siteId\":1,\"openFileOption\":false,\"jtsPort\":\"3333\",\"isNew\":false,\"jtsIp\":\"127.0.0.1\","
								+ "\"encryptedRno\":\"V-C;HnD-C;w-C;rx:P:j:0-C;t-D;g-C;A\",\"folderId\":" + folderIndex
								+ ",\"activeTab\":{\"route\":\"displaySettings\",\"id\":5,\"value\":\"Display Settings\"}},"
								+ "\"displaySettings\":{\"addDocumentAdditionalSettings\":{\"documentType\":\"\",\"dataClassName\":\"\",\"dataClassId\":\"\"},\"editProperties\":false,\"displayType\":\"Combo box\",\"enableAddDocument\":false,\"operationsOnDocument\":[{\"name\":\"Print\",\"id\":\"Print\"},{\"name\":\"Properties\",\"id\":\"Properties\"}],\"viewListDocument\":\"Manual\",\"batchSize\":\"10\"},"
								+ "\"searchCriteria\":{\"lookInFolderName\":\"//"
								+ strcabinetName
								+ "\",\"showDataClassInfo\":false,\"customSortClass\":null,\"customSortMethod\":null,\"orderBy\":\"Name\",\"configType\":\"Basic\",\"intergrationType\":\"Document View\",\"enableCustomSort\":false,\"dataClassName\":\"\",\"dataClassFields\":\"\",\"sortOrder\":\"Ascending\",\"lookInFolderIndex\":0,\"searchOption\":\"ObjectId\",\"dataClassId\":\"\"},"
								+ "\"themeColor\":{\"customThemeColor\":\"\",\"applyThemeColor\":\"\",\"baseCustomColor\":\"\",\"appliedTheme\":\"\",\"firstTimeCustom\":\"\",\"baseColor\":\"\"},"
								+ "\"configurationSettings\":{\"cabinetName\":\"" + strcabinetName
								+ "\",\"comments\":\"ExternalPHCC\",\"title\":\"ExternalPHCC\",\"applicationName\":\"ExternalPHCC\"},"
								+ "\"securitySettings\":{\"restrictOption\":\"Allow\",\"timeSlice\":null,\"restrictAccessIPs\":\"\",\"encryptedFields\":null,\"restrictAccess\":false,\"enableEncryption\":false,\"timeout\":11000},"
								+ "\"connectionDetails\":{\"password\":\"km{l/,-*+(\",\"loginOption\":\"UserName\",\"userName\":\"supervisor\",\"externalOD_UID\":\"EXTERNAL_OD_UID_PLACEHOLDER\"},"
								+ "\"docViewSetting\":{\"displayAnnotations\":true,\"allowPrinting\":true,\"zoomPercentage\":\"100\",\"enableAnnotationToolBar\":true,\"enableVersion\":false,\"enableToolbar\":true,\"enableMenuBar\":true}}}",
								folderIndex);
			} catch (EWException objEWException) {
				deleteFolder(folderIndex, parentFolderId);
			}
		}
		// The easy-search configuration differs from the previous block in its integration type,
		// its document operations, a shorter timeout and the UserDBId login option.
		if (!"0".equals(SystemEasySearchWebAPIConfigurationExist)) {
			folderIndex = addFolderAndGetFolderIndex(parentFolderId, "SystemEasySearchWebAPI", "WebApiConfiguration");
			try {
				applyDataClassToFolder(dataClassIndex, CriterionNameIndex, "SystemEasySearchWebAPI",
						CriterionTypeIndex, "WebApiConfiguration", CriterionCategoryIndex, "WebApi", ConfigXMLIndex,
						"{\"webApiConfiguration\":{\"metaData\":{\"encryptedIP\":\"V-C;A:n-D;3-D;9:G-C;d:p-C;9\",\"dataBaseType\":\"mssql\",\"totalNoOfRecordToFetch\":\"\",\"isDraft\":false,\"siteId\":1,\"openFileOption\":false,\"jtsPort\":\"3333\",\"isNew\":false,\"jtsIp\":\"127.0.0.1\","
								+ "\"encryptedRno\":\"V-C;HnD-C;x-D;S-D;y-C;x-C;CR-C;p-C;Ai\",\"folderId\":" + folderIndex
								+ ",\"activeTab\":{\"route\":\"displaySettings\",\"id\":5,\"value\":\"Display Settings\"}},"
								+ "\"displaySettings\":{\"addDocumentAdditionalSettings\":{\"documentType\":\"\",\"dataClassName\":\"\",\"dataClassId\":\"\"},\"editProperties\":false,\"displayType\":\"Combo box\",\"enableAddDocument\":false,\"operationsOnDocument\":[{\"name\":\"Download\",\"id\":\"Download\"},{\"name\":\"Properties\",\"id\":\"Properties\"}],\"viewListDocument\":\"\",\"batchSize\":\"10\"},"
								+ "\"searchCriteria\":{\"lookInFolderName\":\"//"
								+ strcabinetName
								+ "\",\"showDataClassInfo\":false,\"customSortClass\":null,\"customSortMethod\":null,\"orderBy\":\"Name\",\"configType\":\"\",\"intergrationType\":\"Easy Search\",\"enableCustomSort\":false,\"dataClassName\":\"\",\"dataClassFields\":\"\",\"sortOrder\":\"Ascending\",\"lookInFolderIndex\":0,\"searchOption\":\"ObjectId\",\"dataClassId\":\"\"},"
								+ "\"themeColor\":{\"customThemeColor\":\"\",\"applyThemeColor\":\"\",\"baseCustomColor\":\"\",\"appliedTheme\":\"\",\"firstTimeCustom\":\"\",\"baseColor\":\"\"},"
								+ "\"configurationSettings\":{\"cabinetName\":\"" + strcabinetName
								+ "\",\"comments\":\"SystemEasySearchWebAPI\",\"title\":\"SystemEasySearchWebAPI\",\"applicationName\":\"SystemEasySearchWebAPI\"},"
								+ "\"securitySettings\":{\"restrictOption\":\"Allow\",\"timeSlice\":\"\",\"restrictAccessIPs\":\"\",\"encryptedFields\":\"\",\"restrictAccess\":false,\"enableEncryption\":false,\"timeout\":600},"
								+ "\"connectionDetails\":{\"password\":\"\",\"loginOption\":\"UserDBId\",\"userName\":\"\",\"externalOD_UID\":\"EXTERNAL_OD_UID_PLACEHOLDER\"},"
								+ "\"docViewSetting\":{\"displayAnnotations\":true,\"allowPrinting\":false,\"zoomPercentage\":\"100\",\"enableAnnotationToolBar\":true,\"enableVersion\":false,\"enableToolbar\":true,\"enableMenuBar\":true}}}",
								folderIndex);
			} catch (EWException objEWException) {
				deleteFolder(folderIndex, parentFolderId);
			}
		}
		// The three forward-folder configurations take jtsIp, jtsPort and folderIndex from this
		// run. The first and the SSO one write omnidocsUID as externalOD_UID, while the
		// external-user one writes a fixed literal.
		if (!"0".equals(forwardFolderWebAPIConfigurationExist)) {
			folderIndex = addFolderAndGetFolderIndex(parentFolderId, "ForwardFolderWebApi", "WebApiConfiguration");
			try {
				applyDataClassToFolder(dataClassIndex, CriterionNameIndex, "ForwardFolderWebApi",
						CriterionTypeIndex, "WebApiConfiguration", CriterionCategoryIndex, "WebApi", ConfigXMLIndex,
						"{\"webApiConfiguration\":{\"metaData\":{\"encryptedIP\":\"V-C;A:n-D;3-D;9:G-C;d:p-C;9\",\"dataBaseType\":\"ForwardFolderWebApi\",\"totalNoOfRecordToFetch\":\"\",\"isDraft\":false,\"siteId\":1,\"openFileOption\":false,\"jtsPort\":"
						+ jtsPort
						+ ",\"isNew\":false,\"jtsIp\":\""
						+ jtsIp
						+ "\",\"encryptedRno\":\"V-C;Ho:Ge-D;wKS-D;K-D;c:KTv\",\"folderId\":"
						+ folderIndex
						+ ",\"activeTab\":{\"route\":\"displaySettings\",\"id\":5,\"value\":\"Display Settings\"}},"
						+ "\"displaySettings\":{\"addDocumentAdditionalSettings\":{\"documentType\":\"<None>\",\"dataClassName\":\"\",\"dataClassId\":\"\"},\"editProperties\":true,\"displayType\":\"List view\",\"enableAddDocument\":false,\"operationsOnDocument\":[{\"name\":\"Properties\",\"id\":\"Properties\"},{\"name\":\"Print\",\"id\":\"Print\"},{\"name\":\"Move/Copy\",\"id\":\"MoveCopy\"},{\"name\":\"Delete\",\"id\":\"Delete\"},{\"name\":\"Sharing\",\"id\":\"Sharing\"},{\"name\":\"Links\",\"id\":\"Links\"},{\"name\":\"Alarms/Reminder\",\"id\":\"AlarmsReminder\"},{\"name\":\"Audit Log\",\"id\":\"AuditLog\"},{\"name\":\"Checkin/Checkout\",\"id\":\"CheckinCheckout\"},{\"name\":\"Download\",\"id\":\"Download\"},{\"name\":\"Versions\",\"id\":\"Versions\"},{\"name\":\"Duplicate\",\"id\":\"Duplicate\"},{\"name\":\"Forward\",\"id\":\"Forward\"},"
						+ "{\"name\":\"Assign to FilePlan\",\"id\":\"Assign to FilePlan\"},{\"name\":\"Request\",\"id\":\"Request\"}],\"viewListDocument\":\"Left\",\"batchSize\":\"10\"},"
						+ "\"searchCriteria\":{\"lookInFolderName\":\"//"
						+ strcabinetName
						+ "\",\"showDataClassInfo\":true,\"customSortClass\":\"\",\"customSortMethod\":\" \",\"orderBy\":\"Name\",\"configType\":\"Basic\",\"intergrationType\":\"Advance Folder View\",\"enableCustomSort\":false,\"dataClassName\":\"\",\"dataClassFields\":\"\",\"sortOrder\":\"Ascending\",\"lookInFolderIndex\":0,\"searchOption\":\"ObjectId\",\"dataClassId\":\"\"},"														+ "\"themeColor\":{\"customThemeColor\":\"\",\"applyThemeColor\":\"\",\"baseCustomColor\":\"\",\"appliedTheme\":\"\",\"firstTimeCustom\":\"\",\"baseColor\":\"\"},"
							+ "\"configurationSettings\":{\"cabinetName\":\"" + strcabinetName
							+ "\",\"comments\":\"This is system generated Web API.\",\"title\":\"ForwardFolderWebApi\",\"applicationName\":\"ForwardFolderWebApi\"},"
							+ "\"securitySettings\":{\"restrictOption\":\"Allow\",\"timeSlice\":\"\",\"restrictAccessIPs\":\"\",\"encryptedFields\":\"\",\"restrictAccess\":false,\"enableEncryption\":false,\"timeout\":11000},"
							+ "\"connectionDetails\":{\"password\":\"\",\"loginOption\":\"ExternalLogin\",\"userName\":\"\",\"externalOD_UID\":"
							+ omnidocsUID
							+ "},"
							+ "\"docViewSetting\":{\"displayAnnotations\":true,\"allowPrinting\":true,\"zoomPercentage\":\"100\",\"enableAnnotationToolBar\":true,\"enableVersion\":false,\"enableToolbar\":true,\"enableMenuBar\":true}}}",
							folderIndex);
				} catch (EWException objEWException) {
					deleteFolder(folderIndex, parentFolderId);
				}
			}
			if (!"0".equals(externalUserForwardFolderWebApiConfigurationExist)) {
				folderIndex = addFolderAndGetFolderIndex(parentFolderId, "ExternalUserForwardFolderWebApi",
						"WebApiConfiguration");
				try {
					applyDataClassToFolder(dataClassIndex, CriterionNameIndex, "ExternalUserForwardFolderWebApi",
							CriterionTypeIndex, "WebApiConfiguration", CriterionCategoryIndex, "WebApi", ConfigXMLIndex,
							"{\"webApiConfiguration\":{\"metaData\":{\"encryptedIP\":\"V-C;A:n-D;3-D;9:G-C;d:p-C;9\",\"dataBaseType\":\"ExternalUserForwardFolderWebApi\",\"totalNoOfRecordToFetch\":\"\",\"isDraft\":false,\"siteId\":1,\"openFileOption\":false,\"jtsPort\":"
							+ jtsPort
							+ ",\"isNew\":false,\"jtsIp\":\""
							+ jtsIp
							+ "\",\"encryptedRno\":\"V-C;Ho:J-C;m0K:l-C;C:g:d:JA\",\"folderId\":"
							+ folderIndex
							+ ",\"activeTab\":{\"route\":\"displaySettings\",\"id\":5,\"value\":\"Display Settings\"}},"
							+ "\"displaySettings\":{\"addDocumentAdditionalSettings\":{\"documentType\":\"<None>\",\"dataClassName\":\"\",\"dataClassId\":\"\"},\"editProperties\":true,\"displayType\":\"List view\",\"enableAddDocument\":false,\"operationsOnDocument\":[{\"name\":\"Properties\",\"id\":\"Properties\"},{\"name\":\"Print\",\"id\":\"Print\"},{\"name\":\"Move/Copy\",\"id\":\"MoveCopy\"},{\"name\":\"Delete\",\"id\":\"Delete\"},"
							+ "{\"name\":\"Sharing\",\"id\":\"Sharing\"},{\"name\":\"Links\",\"id\":\"Links\"},{\"name\":\"Alarms/Reminder\",\"id\":\"AlarmsReminder\"},{\"name\":\"Checkin/Checkout\",\"id\":\"CheckinCheckout\"},{\"name\":\"Download\",\"id\":\"Download\"},{\"name\":\"Versions\",\"id\":\"Versions\"},{\"name\":\"Duplicate\",\"id\":\"Duplicate\"},{\"name\":\"Forward\",\"id\":\"Forward\"},{\"name\":\"Audit Log\",\"id\":\"AuditLog\"},{\"name\":\"Assign to FilePlan\",\"id\":\"Assign to FilePlan\"},{\"name\":\"Request\",\"id\":\"Request\"}],\"viewListDocument\":\"Left\",\"batchSize\":\"10\"},"
							+ "\"searchCriteria\":{\"lookInFolderName\":\"//"
							+ strcabinetName
							+ "\",\"showDataClassInfo\":true,\"customSortClass\":\"\",\"customSortMethod\":\"\",\"orderBy\":\"Name\",\"configType\":\"Basic\",\"intergrationType\":\"Advance Folder View\",\"enableCustomSort\":false,\"dataClassName\":\"\",\"dataClassFields\":\"\",\"sortOrder\":\"Ascending\",\"lookInFolderIndex\":0,\"searchOption\":\"ObjectId\",\"dataClassId\":\"\"},"
							+ "\"themeColor\":{\"customThemeColor\":\"\",\"applyThemeColor\":\"\",\"baseCustomColor\":\"\",\"appliedTheme\":\"\",\"firstTimeCustom\":\"\",\"baseColor\":\"\"},"
							+ "\"configurationSettings\":{\"cabinetName\":\"" + strcabinetName
							+ "\",\"comments\":\"This is system generated Web API.\",\"title\":\"ExternalUserForwardFolderWebApi\",\"applicationName\":\"ExternalUserForwardFolderWebApi\"},"
							+ "\"securitySettings\":{\"restrictOption\":\"Allow\",\"timeSlice\":\"\",\"restrictAccessIPs\":\"\",\"encryptedFields\":\"\",\"restrictAccess\":false,\"enableEncryption\":false,\"timeout\":11000},"
							+ "\"connectionDetails\":{\"password\":\"jli|kopjvk*,(\",\"loginOption\":\"UserName\",\"userName\":\"supervisor\",\"externalOD_UID\":\"EXTERNAL_OD_UID_PLACEHOLDER\"},"
							+ "\"docViewSetting\":{\"displayAnnotations\":true,\"allowPrinting\":true,\"zoomPercentage\":\"100\",\"enableAnnotationToolBar\":true,\"enableVersion\":false,\"enableToolbar\":true,\"enableMenuBar\":true}}}",
							folderIndex);
				} catch (EWException objEWException) {
					deleteFolder(folderIndex, parentFolderId);
				}
			}
			if (!"0".equals(SSOUserForwardFolderWebApiConfigurationExist)) {
				folderIndex = addFolderAndGetFolderIndex(parentFolderId, "SSOUserForwardFolderWebApi",
						"WebApiConfiguration");
				try {
					applyDataClassToFolder(dataClassIndex, CriterionNameIndex, "SSOUserForwardFolderWebApi",
							CriterionTypeIndex, "WebApiConfiguration", CriterionCategoryIndex, "WebApi", ConfigXMLIndex,
							"{\"webApiConfiguration\":{\"metaData\":{\"encryptedIP\":\"V-C;A:n-D;3-D;9:G-C;d:p-C;9\",\"dataBaseType\":\"SSOUserForwardFolderWebApi\",\"totalNoOfRecordToFetch\":\"\",\"isDraft\":false,\"siteId\":1,\"openFileOption\":false,\"jtsPort\":"
							+ jtsPort
							+ ",\"isNew\":false,\"jtsIp\":\""
							+ jtsIp
							+ "\",\"encryptedRno\":\"V-C;Ho:Ge-D;wKR-C;jC-D;+Ay\",\"folderId\":"
							+ folderIndex
							+ ",\"activeTab\":{\"route\":\"displaySettings\",\"id\":5,\"value\":\"Display Settings\"}},"
							+ "\"displaySettings\":{\"addDocumentAdditionalSettings\":{\"documentType\":\"<None>\",\"dataClassName\":\"\",\"dataClassId\":\"\"},\"editProperties\":true,\"displayType\":\"List view\",\"enableAddDocument\":false,\"operationsOnDocument\":[{\"name\":\"Properties\",\"id\":\"Properties\"},{\"name\":\"Print\",\"id\":\"Print\"},{\"name\":\"Move/Copy\",\"id\":\"MoveCopy\"},{\"name\":\"Delete\",\"id\":\"Delete\"},{\"name\":\"Sharing\",\"id\":\"Sharing\"},{\"name\":\"Links\","
							+ "\"id\":\"Links\"},{\"name\":\"Alarms/Reminder\",\"id\":\"AlarmsReminder\"},{\"name\":\"Checkin/Checkout\",\"id\":\"CheckinCheckout\"},{\"name\":\"Download\",\"id\":\"Download\"},{\"name\":\"Versions\",\"id\":\"Versions\"},{\"name\":\"Duplicate\",\"id\":\"Duplicate\"},{\"name\":\"Forward\",\"id\":\"Forward\"},{\"name\":\"Audit Log\",\"id\":\"AuditLog\"},{\"name\":\"Assign to FilePlan\",\"id\":\"Assign to FilePlan\"},{\"name\":\"Request\",\"id\":\"Request\"}],\"viewListDocument\":\"Left\",\"batchSize\":\"10\"},"
							+ "\"searchCriteria\":{\"lookInFolderName\":\"//"
							+ strcabinetName
							+ "\",\"showDataClassInfo\":true,\"customSortClass\":\"\",\"customSortMethod\":\"\",\"orderBy\":\"Name\",\"configType\":\"Basic\",\"intergrationType\":\"Advance Folder View\",\"enableCustomSort\":false,\"dataClassName\":\"\",\"dataClassFields\":\"\",\"sortOrder\":\"Ascending\",\"lookInFolderIndex\":0,\"searchOption\":\"ObjectId\",\"dataClassId\":\"\"},"
							+ "\"themeColor\":{\"customThemeColor\":\"\",\"applyThemeColor\":\"\",\"baseCustomColor\":\"\",\"appliedTheme\":\"\",\"firstTimeCustom\":\"\",\"baseColor\":\"\"},"
							+ "\"configurationSettings\":{\"cabinetName\":\"" + strcabinetName
							+ "\",\"comments\":\"This is system generated Web API.\",\"title\":\"SSOUserForwardFolderWebApi\",\"applicationName\":\"SSOUserForwardFolderWebApi\"},"
							+ "\"securitySettings\":{\"restrictOption\":\"Allow\",\"timeSlice\":\"\",\"restrictAccessIPs\":\"\",\"encryptedFields\":\"\",\"restrictAccess\":false,\"enableEncryption\":false,\"timeout\":11000},"
							+ "\"connectionDetails\":{\"password\":\"\",\"loginOption\":\"UserDBId\",\"userName\":\"\",\"externalOD_UID\":"
							+ omnidocsUID
							+ "},"
							+ "\"docViewSetting\":{\"displayAnnotations\":true,\"allowPrinting\":true,\"zoomPercentage\":\"100\",\"enableAnnotationToolBar\":true,\"enableVersion\":false,\"enableToolbar\":true,\"enableMenuBar\":true}}}",
							folderIndex);
				} catch (EWException objEWException) {
					deleteFolder(folderIndex, parentFolderId);
				}
			}
			// The only return in the method. Reaching it means no exception escaped, but folders
			// rolled back after a stamping failure are not reported to the caller.
			return "0";
		}

		/**
		 * Looks up folderName by name under the given parent and returns the reply's Status text
		 * unchanged. Callers treat "0" as found and anything else as absent. No status check is
		 * applied, so an error reply yields its code as text rather than an exception. An
		 * IOException from execute propagates to the caller.
		 */
		private String doesFolderExist(String folderName, String system_criteriaID) throws IOException {
			DMSInputXml existFolderXml = new DMSInputXml();
			String existFolder = existFolderXml.getGetIDFromNameXml(strcabinetName, userdbId, "F", folderName,
					system_criteriaID);
			String existFoldXml = DMSCallBroker.execute(existFolder, jtsIp, Short.parseShort(jtsPort), "", 0, true);
			return new DMSXmlResponse(existFoldXml).getVal("Status");
		}

		/**
		 * Lets a reply pass when its <Status> is zero, positive or one of four listed negative
		 * codes. For any other negative value it throws EWException carrying the <Error> text and
		 * the numeric code. A reply without a <Status> tag also passes. For example,
		 * <Status>-50153</Status> passes, while <Status>-7</Status> with <Error>msg</Error> throws
		 * EWException("msg", -7). A non-numeric status raises NumberFormatException from
		 * Integer.parseInt.
		 */
		private void checkOutputXmlStatus(String outputXml) throws EWException {
			// indexOf returns -1 when the tag is absent, and the test below uses that to let such
			// a reply through untouched.
			int startPos = outputXml.indexOf("<Status>");
			int endPos = -1;
			if (startPos > -1) {
				String tagName = "<Status>";
				String tagName1 = "<Error>";
				endPos = outputXml.indexOf("</Status>");
				// Takes the text between the first <Status> and the first </Status>, so only the
				// first status in the reply is judged.
				String stat = outputXml.substring(startPos + tagName.length(), endPos);
				int errorCode = Integer.parseInt(stat);
				// Positive codes skip the allow list entirely; only zero and negative codes are
				// compared against it.
				if (errorCode <= 0) {
					// 0 and the four listed negative codes are accepted without reading any
					// <Error> element.
					if (!stat.equals("0") && !stat.equals("-50122") && !stat.equals("-50153") && !stat.equals("-50127")
							&& !stat.equals("-50241")) {
						startPos = outputXml.indexOf("<Error>");
						endPos = outputXml.indexOf("</Error>");
						// The exception carries the server's error text together with the same
						// code that was parsed from <Status>.
						throw new EWException(outputXml.substring(startPos + tagName1.length(), endPos), errorCode);
					}
				}
			}
		}

		/**
		 * Sends an already built request, which in this class is always set-ACL XML, through the
		 * overload chosen by isJ2ee and applies the status check. Unlike getSetACL, it neither
		 * builds the XML nor returns the reply.
		 */
		public void provideRights(String setDataclassRights) throws Exception {

			String rightsOutputXml = "";
			if (isJ2ee.equals("1")) {

				try {

					rightsOutputXml = DMSCallBroker.execute(setDataclassRights, jtsIp,
							Short.parseShort(jtsPort), "", 0, true);
					checkOutputXmlStatus(rightsOutputXml);
				} catch (IOException ioex) {
					throw new EWException("Unable to create Default Configurations", -90004, ioex);
				}
			} else {
				try {
					rightsOutputXml = DMSCallBroker.execute(setDataclassRights, jtsIp,
							Short.parseShort(jtsPort), 0);
					checkOutputXmlStatus(rightsOutputXml);
				} catch (IOException ioex) {
					throw new EWException("Unable to create Default Configurations", -90004, ioex);
				}
			}
		}

		/**
		 * Builds a <DataDefinition> fragment that gives the folder four field values and passes it
		 * to changeFolderProperty with criterionType as the new folder comment. Name, type and
		 * category are type S, and configXML is type T. Every failure surfaces as an exception,
		 * and AddDefaultConfig answers an EWException by deleting the folder.
		 */
		private void applyDataClassToFolder(String dataClassIndex, String criterionNameIndex, String criterionName,
				String criterionTypeIndex, String criterionType, String criterionCategoryIndex,
				String criterionCategory, String configXMLIndex, String configXML, String folderIndex) throws Exception {
			// Field order is CriterionName, CriterionType, CriterionCategory, ConfigXML. Each
			// IndexId is the id that AddDefaultConfig resolved from the System_Config reply.
			String DCInfo = new StringBuilder().append("<DataDefinition><DataDefIndex>").append(dataClassIndex)
					.append("</DataDefIndex>").append("<Fields>").append("<Field>").append("<IndexId>")
					.append(criterionNameIndex).append("</IndexId>").append("<IndexType>S</IndexType>")
					.append("<IndexValue>").append(criterionName).append("</IndexValue>").append("</Field>")
					.append("<Field>").append("<IndexId>").append(criterionTypeIndex).append("</IndexId>")
					.append("<IndexType>S</IndexType>").append("<IndexValue>").append(criterionType)
					.append("</IndexValue>").append("</Field>").append("<Field>").append("<IndexId>")
					.append(criterionCategoryIndex).append("</IndexId>").append("<IndexType>S</IndexType>")
					.append("<IndexValue>").append(criterionCategory).append("</IndexValue>").append("</Field>")
					.append("<Field>").append("<IndexId>").append(configXMLIndex).append("</IndexId>")
					.append("<IndexType>T</IndexType>").append("<IndexValue>").append(configXML).append("</IndexValue>")
					.append("</Field></Fields></DataDefinition>").toString();
			// criterionType is also the folder comment here, matching the comment the folder was
			// given when it was added.
			changeFolderProperty(folderIndex, criterionType, DCInfo);
		}

		/**
		 * Adds a folder of type "W" with no data-definition name and returns the FolderIndex from
		 * the reply. Any exception from getAddFolder passes straight to the caller.
		 */
		private String addFolderAndGetFolderIndex(String parentFolderId, String folderName, String comment)
				throws Exception {
			return getAddFolder(parentFolderId, folderName, comment, "", "W").getVal("FolderIndex");
		}

		/**
		 * Rollback helper. It sends a delete request for folderIndex under parentFolderIndex, with
		 * both flags "Y", using the same overload choice and status check as the other helpers. An
		 * exception here escapes the calling catch block and ends AddDefaultConfig.
		 */
		private void deleteFolder(String folderIndex, String parentFolderIndex) throws Exception {

			DMSXmlResponse xmlDeleteFolderResponse = null;
			DMSInputXml inDeleteFolderXml = new DMSInputXml();
			String ipXml = inDeleteFolderXml.getDeleteFolderXml(strcabinetName, userdbId, folderIndex, "Y",
					parentFolderIndex, "Y");
			String retDeleteFolderXml = "";
			if (isJ2ee.equals("1")) {
				try {
					retDeleteFolderXml = DMSCallBroker.execute(ipXml, jtsIp, Short.parseShort(jtsPort), "", 0, true);
					checkOutputXmlStatus(retDeleteFolderXml);
				} catch (IOException ioex) {
					throw new EWException("Unable to create Default Configurations", -90004, ioex);
				}
			} else {
				try {
					retDeleteFolderXml = DMSCallBroker.execute(ipXml, jtsIp, Short.parseShort(jtsPort), 0);
					checkOutputXmlStatus(retDeleteFolderXml);
				} catch (IOException ioex) {
					throw new EWException("Unable to create Default Configurations", -90004, ioex);
				}
			}
		}

		/**
		 * Same as addFolderAndGetFolderIndex but with folder type "G"; only the Document QC folder
		 * tree is created through it.
		 */
		private String addFolderAndGetFolderIndexForGeneralFolderType(String parentFolderId, String folderName,
				String comment) throws Exception {
			return getAddFolder(parentFolderId, folderName, comment, "", "G").getVal("FolderIndex");
		}

		/**
		 * Returns SecureRandom's next long as decimal text, anywhere from -9223372036854775808 to
		 * 9223372036854775807. The result may therefore start with '-' and be up to 20 characters
		 * long. A new SecureRandom is created on each call, and as a static method it reads no
		 * instance state.
		 */
		public static String MakeUniqueNumber() {

			// to get random number
			SecureRandom rnd = new SecureRandom();
			return (Long.toString(rnd.nextLong()));
		}

	

}
