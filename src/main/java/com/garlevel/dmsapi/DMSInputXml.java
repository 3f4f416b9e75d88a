package com.garlevel.dmsapi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the input XML of each document-server call: &lt;X_Input&gt;&lt;Option&gt;X&lt;/Option&gt;...&lt;/X_Input&gt;.
 * 
 * @see DMSCallBroker
 */
public class DMSInputXml {

	private static String escape(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String tag(String name, String value) {
		return "<" + name + ">" + escape(value) + "</" + name + ">";
	}

	private static String call(String option, String cabinetName, String userDbId, String body) {
		return "<" + option + "_Input><Option>" + option + "</Option>" + tag("CabinetName", cabinetName)
				+ tag("UserDBId", userDbId) + body + "</" + option + "_Input>";
	}

	public String getConnectCabinetXml(String cabinetName, String userName, String userPassword, String currentDateTime,
			String userExist, String mainGroupIndex, String userType, String locale, String applicationName,
			String applicationInfo, String clientIpAddress) {
		return "<NGOConnectCabinet_Input><Option>NGOConnectCabinet</Option>" + tag("CabinetName", cabinetName)
				+ tag("UserName", userName) + tag("UserPassword", userPassword) + tag("CurrentDateTime", currentDateTime)
				+ tag("UserExist", userExist) + tag("MainGroupIndex", mainGroupIndex) + tag("UserType", userType)
				+ tag("Locale", locale) + tag("ApplicationName", applicationName) + tag("ApplicationInfo", applicationInfo)
				+ tag("ClientIPAddress", clientIpAddress) + "</NGOConnectCabinet_Input>";
	}

	public String getDisconnectCabinetXml(String cabinetName, String userDbId) {
		return call("NGODisconnectCabinet", cabinetName, userDbId, "");
	}

	public String getUserPropertyXml(String cabinetName, String userDbId, String userIndex) {
		return call("NGOGetUserProperty", cabinetName, userDbId, tag("UserIndex", userIndex));
	}

	public String getGetCabinetPropertyXml(String cabinetName, String userDbId) {
		return call("NGOGetCabinetProperty", cabinetName, userDbId, "");
	}

	public String getGetIDFromNameXml(String cabinetName, String userDbId, String objectType, String objectName,
			String parentFolderIndex) {
		return call("NGOGetIDFromName", cabinetName, userDbId, tag("ObjectType", objectType) + tag("ObjectName", objectName)
				+ tag("ParentFolderIndex", parentFolderIndex));
	}

	public String getGetDataDefPropertyXml(String cabinetName, String userDbId, String dataDefIndex) {
		return call("NGOGetDataDefProperty", cabinetName, userDbId, tag("DataDefIndex", dataDefIndex));
	}

	public String getRetrieveFormData(String cabinetName, String userDbId, String formId) {
		return call("NGORetrieveFormData", cabinetName, userDbId, tag("FormId", formId));
	}

	public String getGetFolderPropertyXml(String cabinetName, String userDbId, String currentDateTime, String folderIndex,
			String dataAlsoFlag) {
		return call("NGOGetFolderProperty", cabinetName, userDbId, tag("CurrentDateTime", currentDateTime)
				+ tag("FolderIndex", folderIndex) + tag("DataAlsoFlag", dataAlsoFlag));
	}

	public String getGenerateAuditTrailXml(String cabinetName, String userDbId, String actionId, String category,
			String activeObjectId, String activeObjectType, String subsidiaryObjectId, String subsidiaryObjectType,
			String comment) {
		return call("NGOGenerateAuditTrail", cabinetName, userDbId, tag("ActionId", actionId) + tag("Category", category)
				+ tag("ActiveObjectId", activeObjectId) + tag("ActiveObjectType", activeObjectType)
				+ tag("SubsdiaryObjectId", subsidiaryObjectId) + tag("SubsdiaryObjectType", subsidiaryObjectType)
				+ tag("Comment", comment));
	}

	/**
	 * Mode G stores a token for the user session id and answers it in TokenValue; mode D answers
	 * the user session id for a token.
	 */
	public String getManageTokenXml(String cabinetName, String value, String mode) {
		return call("NGOManageToken", cabinetName, "", tag("TokenValue", value) + tag("Mode", mode));
	}

	public String getTwoFactorAuthenticationFieldXml(String userName, String message, String tokenValue) {
		return "<ValidationRequest>" + tag("UserName", userName) + tag("Message", message) + tag("TokenValue", tokenValue)
				+ "</ValidationRequest>";
	}

	/**
	 * An element only for a value given: null leaves the server's value as it is, where "" would
	 * clear it.
	 */
	private static String optionalTag(String name, String value) {
		return value == null ? "" : tag(name, value);
	}

	/** Whether every field value given to this builder suits its field's type (see getChangeDocPropFieldXml). */
	private boolean validFieldValues = true;

	/**
	 * One batch of the folders in a folder, ordered by OrderBy (1 index, 2 name, 3 owner, 5 revised)
	 * in SortOrder (A or D), starting after PreviousIndex / LastSortField.
	 */
	public String getGetFolderListExtXml(String cabinetName, String userDbId, String currentDateTime, String folderIndex,
			String previousIndex, String lastSortField, String noOfRecordsToFetch, String orderBy, String dataAlsoFlag,
			String referenceFlag, String sortOrder, String folderFilter, String rightsFlag) {
		return call("NGOGetFolderListExt", cabinetName, userDbId, tag("CurrentDateTime", currentDateTime)
				+ tag("FolderIndex", folderIndex) + tag("PreviousIndex", previousIndex) + tag("LastSortField", lastSortField)
				+ tag("NoOfRecordsToFetch", noOfRecordsToFetch) + tag("OrderBy", orderBy) + tag("DataAlsoFlag", dataAlsoFlag)
				+ tag("ReferenceFlag", referenceFlag) + tag("SortOrder", sortOrder) + tag("FolderFilter", folderFilter)
				+ tag("RightsFlag", rightsFlag));
	}

	/** Lock flag Y takes the lock on the object (type F or D) for the session's user, N gives it back. */
	public String getProcessLocksXml(String cabinetName, String userDbId, String currentDateTime, String comment,
			String lockFlag, String objectType, String objectIndex) {
		return call("NGOProcessLocks", cabinetName, userDbId, tag("CurrentDateTime", currentDateTime) + tag("Comment", comment)
				+ tag("LockFlag", lockFlag) + tag("ObjectType", objectType) + tag("ObjectIndex", objectIndex));
	}

	public String getMoveFolderXml(String cabinetName, String userDbId, String currentDateTime, String folderIndex,
			String destFolderIndex, String parentFolderIndex, String referenceFlag, String accessMask, String inheritFlag) {
		return call("NGOMoveFolder", cabinetName, userDbId, tag("CurrentDateTime", currentDateTime)
				+ tag("FolderIndex", folderIndex) + tag("DestFolderIndex", destFolderIndex)
				+ tag("ParentFolderIndex", parentFolderIndex) + tag("ReferenceFlag", referenceFlag)
				+ tag("AccessMask", accessMask) + tag("InheritFlag", inheritFlag));
	}

	/** Copies the folder with its sub-folders and documents into destFolderIndex; the answer holds the copy's FolderIndex. */
	public String getCopyFolderXml(String cabinetName, String userDbId, String currentDateTime, String folderIndex,
			String destFolderIndex, String parentFolderIndex, String referenceFlag, String accessMask, String inheritFlag) {
		return call("NGOCopyFolder", cabinetName, userDbId, tag("CurrentDateTime", currentDateTime)
				+ tag("FolderIndex", folderIndex) + tag("DestFolderIndex", destFolderIndex)
				+ tag("ParentFolderIndex", parentFolderIndex) + tag("ReferenceFlag", referenceFlag)
				+ tag("AccessMask", accessMask) + tag("InheritFlag", inheritFlag));
	}

	/** Adds a folder; the answer holds its FolderIndex. */
	public String getAddFolderXml(String cabinetName, String userDbId, String parentFolderIndex, String folderName,
			String creationDateTime, String accessType, String imageVolumeIndex, String folderType, String versionFlag,
			String location, String expiryDateTime, String comment, String ownerIndex, String lockFlag, String lockByUser,
			String finalizedFlag, String inheritFlag, String enableFtsFlag, String ownerType, String useFulData,
			String noOfDocuments, String noOfSubFolders) {
		return call("NGOAddFolder", cabinetName, userDbId, "<Folder>" + tag("ParentFolderIndex", parentFolderIndex)
				+ tag("FolderName", folderName) + tag("CreationDateTime", creationDateTime) + tag("AccessType", accessType)
				+ tag("ImageVolumeIndex", imageVolumeIndex) + tag("FolderType", folderType) + tag("VersionFlag", versionFlag)
				+ tag("Location", location) + tag("ExpiryDateTime", expiryDateTime) + tag("Comment", comment)
				+ tag("OwnerIndex", ownerIndex) + tag("LockFlag", lockFlag) + tag("LockByUser", lockByUser)
				+ tag("FinalizedFlag", finalizedFlag) + tag("InheritFlag", inheritFlag) + tag("EnableFTSFlag", enableFtsFlag)
				+ tag("OwnerType", ownerType) + tag("UseFulData", useFulData) + tag("NoOfDocuments", noOfDocuments)
				+ tag("NoOfSubFolders", noOfSubFolders) + "</Folder>");
	}

	/** One field value of a data definition, for getChangeFolderPropDataDefXml and the document's equivalents. */
	public String getChangeDocPropFieldXml(String indexId, String indexType, String indexValue) {
		if (!validFieldValue(indexType, indexValue)) {
			validFieldValues = false;
		}
		return "<Field>" + tag("IndexId", indexId) + tag("IndexType", indexType) + tag("IndexValue", indexValue) + "</Field>";
	}

	/** The data definition and its field values (made by getChangeDocPropFieldXml) for a property change. */
	public String getChangeFolderPropDataDefXml(String fieldsXml, String dataDefIndex) {
		return "<DataDefinition>" + tag("DataDefIndex", dataDefIndex) + "<Fields>" + (fieldsXml == null ? "" : fieldsXml)
				+ "</Fields></DataDefinition>";
	}

	/**
	 * Whether every field value this builder was given suits its type: I a whole number, F a
	 * number, D a date (yyyy-MM-dd, with or without a time); other types and empty values any.
	 */
	public boolean validateDataClassFieldValues() {
		return validFieldValues;
	}

	private static boolean validFieldValue(String indexType, String indexValue) {
		if (indexType == null || indexValue == null || indexValue.trim().equals("")) {
			return true;
		}
		String value = indexValue.trim();
		switch (indexType.trim().toUpperCase()) {
		case "I":
			return value.matches("[-+]?\\d{1,18}");
		case "F":
			return value.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)");
		case "D":
			return value.matches("\\d{4}-\\d{1,2}-\\d{1,2}( \\d{1,2}:\\d{2}(:\\d{2}(\\.\\d+)?)?)?");
		default:
			return true;
		}
	}

	/**
	 * Changes a folder's properties: only the values given (not null) are changed; dataDefXml
	 * (getChangeFolderPropDataDefXml) sets the data definition and field values.
	 */
	public String getChangeFolderPropertyXml(String cabinetName, String userDbId, String currentDateTime, String accessType,
			String folderIndex, String folderName, String imageVolumeIndex, String lockFlag, String lockByUser,
			String expiryDateTime, String versionFlag, String comment, String location, String dataDefXml, String owner,
			String enableFtsFlag, String useFulData) {
		return getChangeFolderPropertyXml(cabinetName, userDbId, currentDateTime, accessType, folderIndex, folderName,
				imageVolumeIndex, lockFlag, lockByUser, expiryDateTime, versionFlag, comment, location, dataDefXml, owner,
				enableFtsFlag, useFulData, null, null, null);
	}

	public String getChangeFolderPropertyXml(String cabinetName, String userDbId, String currentDateTime, String accessType,
			String folderIndex, String folderName, String imageVolumeIndex, String lockFlag, String lockByUser,
			String expiryDateTime, String versionFlag, String comment, String location, String dataDefXml, String owner,
			String enableFtsFlag, String useFulData, String ownerType, String ownerIndex) {
		return getChangeFolderPropertyXml(cabinetName, userDbId, currentDateTime, accessType, folderIndex, folderName,
				imageVolumeIndex, lockFlag, lockByUser, expiryDateTime, versionFlag, comment, location, dataDefXml, owner,
				enableFtsFlag, useFulData, null, ownerType, ownerIndex);
	}

	public String getChangeFolderPropertyXml(String cabinetName, String userDbId, String currentDateTime, String accessType,
			String folderIndex, String folderName, String imageVolumeIndex, String lockFlag, String lockByUser,
			String expiryDateTime, String versionFlag, String comment, String location, String dataDefXml, String owner,
			String enableFtsFlag, String useFulData, String ownerInheritance, String ownerType, String ownerIndex) {
		return call("NGOChangeFolderProperty", cabinetName, userDbId, tag("CurrentDateTime", currentDateTime) + "<Folder>"
				+ tag("FolderIndex", folderIndex) + optionalTag("AccessType", accessType)
				+ optionalTag("FolderName", folderName) + optionalTag("ImageVolumeIndex", imageVolumeIndex)
				+ optionalTag("LockFlag", lockFlag) + optionalTag("LockByUser", lockByUser)
				+ optionalTag("ExpiryDateTime", expiryDateTime) + optionalTag("VersionFlag", versionFlag)
				+ optionalTag("Comment", comment) + optionalTag("Location", location) + (dataDefXml == null ? "" : dataDefXml)
				+ optionalTag("Owner", owner) + optionalTag("EnableFTSFlag", enableFtsFlag)
				+ optionalTag("UseFulData", useFulData) + optionalTag("OwnerInheritance", ownerInheritance)
				+ optionalTag("OwnerType", ownerType) + optionalTag("OwnerIndex", ownerIndex) + "</Folder>");
	}

	/** The folders from the cabinet down to folderIndex, the cabinet first. */
	public String getGetAncestorListXml(String cabinetName, String userDbId, String folderIndex, String dataAlsoFlag) {
		return call("NGOGetAncestorList", cabinetName, userDbId, tag("FolderIndex", folderIndex)
				+ tag("DataAlsoFlag", dataAlsoFlag));
	}

	/**
	 * One field of a data definition for the add and change calls; an IndexId of 0 asks for a new
	 * field.
	 */
	public String getDataDefFieldXml(String indexId, String indexName, String indexType, String indexLength,
			String indexAttribute, String usefulInfo, String indexPrecision, String indexFlag, String pickable) {
		return getDataDefFieldXml(indexId, indexName, indexType, indexLength, indexAttribute, usefulInfo, indexPrecision,
				indexFlag, null, pickable, null);
	}

	public String getDataDefFieldXml(String indexId, String indexName, String indexType, String indexLength,
			String indexAttribute, String usefulInfo, String indexPrecision, String indexFlag, String rightsCheckFlag,
			String pickable) {
		return getDataDefFieldXml(indexId, indexName, indexType, indexLength, indexAttribute, usefulInfo, indexPrecision,
				indexFlag, rightsCheckFlag, pickable, null);
	}

	public String getDataDefFieldXml(String indexId, String indexName, String indexType, String indexLength,
			String indexAttribute, String usefulInfo, String indexPrecision, String indexFlag, String rightsCheckFlag,
			String pickable, String fieldSecureFlag) {
		return "<Field>" + tag("IndexId", indexId) + tag("IndexName", indexName) + tag("IndexType", indexType)
				+ tag("IndexLength", indexLength) + tag("IndexAttribute", indexAttribute) + tag("UsefulInfoFlag", usefulInfo)
				+ tag("IndexPrecision", indexPrecision) + tag("IndexFlag", indexFlag) + tag("RightsCheckFlag", rightsCheckFlag)
				+ tag("Pickable", pickable) + tag("FieldSecureFlag", fieldSecureFlag) + "</Field>";
	}

	/**
	 * Adds a data definition; fieldList is the fields' XML as getDataDefFieldXml (or a data
	 * definition's answer) gives it, sent as it is.
	 */
	public String getAddDataDefinitionXml(String cabinetName, String userDbId, String checkExistenceOnly,
			String dataDefName, String comment, String enableLogFlag, String type, String groupId, String acl,
			String fieldList) {
		return call("NGOAddDataDefinition", cabinetName, userDbId, tag("CheckExistenceOnly", checkExistenceOnly)
				+ tag("DataDefName", dataDefName) + tag("Comment", comment) + tag("EnableLogFlag", enableLogFlag)
				+ tag("Type", type) + tag("GroupId", groupId) + tag("ACL", acl) + "<Fields>" + (fieldList == null ? "" : fieldList)
				+ "</Fields>");
	}

	/**
	 * Changes a data definition: its name, comment and type, and its fields, which become those in
	 * fieldList (fields kept by IndexId, IndexId 0 for new ones). Other empty values than the comment keep what
	 * it has.
	 */
	public String getChangeDataDefinitionXml(String cabinetName, String userDbId, String dataDefIndex,
			String dataDefName, String comment, String type, String enableLogFlag, String groupId, String fieldList,
			String acl) {
		return call("NGOChangeDataDefinition", cabinetName, userDbId, tag("DataDefIndex", dataDefIndex)
				+ tag("DataDefName", dataDefName) + tag("Comment", comment) + tag("Type", type)
				+ tag("EnableLogFlag", enableLogFlag) + tag("GroupId", groupId) + tag("ACL", acl) + "<Fields>"
				+ (fieldList == null ? "" : fieldList) + "</Fields>");
	}

	/**
	 * Deletes a data definition. With deleteOption 1 the folders and documents that use it lose it
	 * and their values; otherwise a data definition in use is refused.
	 */
	public String getDeleteDataDefinitionXml(String cabinetName, String userDbId, String dataDefIndex, String deleteOption) {
		return call("NGODeleteDataDefinition", cabinetName, userDbId, tag("DataDefIndex", dataDefIndex)
				+ tag("DeleteOption", deleteOption));
	}

	/**
	 * One batch of data definitions of a type (G general, S system) and group (0 any), ordered by
	 * index (1) or name (2), ascending (A) or descending (D), after the previous batch's last index
	 * and sort field.
	 */
	public String getGetDataDefListExtXml(String cabinetName, String userDbId, String orderBy, String sortOrder,
			String prevIndex, String lastSortField, String noOfRecordsToFetch, String type, String groupId) {
		return call("NGOGetDataDefListExt", cabinetName, userDbId, tag("OrderBy", orderBy) + tag("SortOrder", sortOrder)
				+ tag("PreviousIndex", prevIndex) + tag("LastSortField", lastSortField)
				+ tag("NoOfRecordsToFetch", noOfRecordsToFetch) + tag("Type", type) + tag("GroupId", groupId));
	}

	public String getGetDataDefIdForNameXml(String cabinetName, String userDbId, String dataDefName) {
		return call("NGOGetDataDefIdForName", cabinetName, userDbId, tag("DataDefName", dataDefName));
	}

	/**
	 * Puts the fields of a data definition in the order of fieldOrder, comma-separated IndexIds;
	 * fields not named follow in their old order.
	 */
	public String setDataClassFieldOrder(String cabinetName, String userDbId, String dataDefIndex, String fieldOrder) {
		return call("NGOSetDataFieldOrder", cabinetName, userDbId, tag("DataDefIndex", dataDefIndex)
				+ tag("FieldOrder", fieldOrder));
	}

	/**
	 * Adds (actionType A) or deletes (D) a value of a pickable field's pick list for documents (D)
	 * or folders (F); data definition 0 names a global index. With checkDuplicate Y a value that is
	 * there already is refused.
	 */
	public String setPickList(String cabinetName, String userDbId, String dataDefIndex, String objectType,
			String fieldIndex, String fieldValue, String actionType, String checkDuplicate) {
		return call("NGOSetPickList", cabinetName, userDbId, tag("DataDefIndex", dataDefIndex)
				+ tag("ObjectType", objectType) + tag("IndexId", fieldIndex) + tag("FieldValue", fieldValue)
				+ tag("ActionType", actionType) + tag("CheckDuplicate", checkDuplicate));
	}

	/**
	 * One page of a field's pick-list values that start with prefix, from startFrom (1-based).
	 */
	public String getPickListValues(String cabinetName, String userDbId, String dataDefIndex, String fieldIndex,
			String objectType, String prefix, String startFrom, String noOfRecords) {
		return call("NGOGetPickListValues", cabinetName, userDbId, tag("DataDefIndex", dataDefIndex)
				+ tag("IndexId", fieldIndex) + tag("ObjectType", objectType) + tag("Prefix", prefix)
				+ tag("StartFrom", startFrom) + tag("NoOfRecordsToFetch", noOfRecords));
	}

	/**
	 * One field value for the calls that set data-definition or global-index values.
	 */
	/**
	 * Adds global index values to a document; fieldList is getChangeDocPropFieldXml fragments.
	 */
	public String getAddGlobalIndexToDocumentXml(String cabinetName, String userDbId, String documentIndex,
			String fieldList) {
		return call("NGOAddGlobalIndexToDocument", cabinetName, userDbId, tag("DocumentIndex", documentIndex)
				+ "<Fields>" + fieldList + "</Fields>");
	}

	public String getDeleteGlobalIndexFromDocumentXml(String cabinetName, String userDbId, String documentIndex,
			String indexId, String indexValue, String indexType) {
		return call("NGODeleteGlobalIndexFromDocument", cabinetName, userDbId, tag("DocumentIndex", documentIndex)
				+ tag("IndexId", indexId) + tag("IndexValue", indexValue) + tag("IndexType", indexType));
	}

	/**
	 * The inside of one Field of getModifyGlobalIndexToDocumentXml: the old value becomes the new
	 * one.
	 */
	public String getModifyGlobalIndexFieldXml(String indexId, String indexType, String indexValue, String oldValue) {
		return tag("IndexId", indexId) + tag("IndexType", indexType) + tag("IndexValue", indexValue)
				+ tag("OldIndexValue", oldValue);
	}

	public String getModifyGlobalIndexToDocumentXml(String cabinetName, String userDbId, String documentIndex,
			String fieldList) {
		return call("NGOModifyGlobalIndexToDocument", cabinetName, userDbId, tag("DocumentIndex", documentIndex)
				+ "<Fields>" + fieldList + "</Fields>");
	}

	/**
	 * Global indexes with this flag, of this type when one is given, after prevIndex.
	 */
	public String getGetGlobalIndexListXml(String cabinetName, String userDbId, String indexFlag, String indexType,
			String prevIndex, String noOfRecords) {
		return call("NGOGetGlobalIndexList", cabinetName, userDbId, tag("IndexFlag", indexFlag)
				+ tag("IndexType", indexType) + tag("PreviousIndex", prevIndex) + tag("NoOfRecordsToFetch", noOfRecords));
	}

	/**
	 * One batch of the keyword dictionary: keywords of a group (0 any) with an authorization flag
	 * (* any) that start with query, ordered by index (1) or keyword (2), after the previous batch.
	 */
	public String getGetAllKeyWordFromDictExtXml(String cabinetName, String userDbId, String groupId,
			String authorizationFlag, String query, String orderBy, String sortOrder, String prevIndex,
			String lastSortField, String batchSize) {
		return call("NGOGetAllKeyWordFromDictExt", cabinetName, userDbId, tag("GroupId", groupId)
				+ tag("AuthorizationFlag", authorizationFlag) + tag("Query", query) + tag("OrderBy", orderBy)
				+ tag("SortOrder", sortOrder) + tag("PreviousIndex", prevIndex) + tag("LastSortField", lastSortField)
				+ tag("NoOfRecordsToFetch", batchSize));
	}

	/**
	 * Adds the users of a list ("#" between user indexes) to a group.
	 */
	public String getAddMemberToGroupExtXml(String cabinetName, String userDbId, String groupIndex, String userIndexList,
			String comment) {
		return call("NGOAddMemberToGroupExt", cabinetName, userDbId, tag("GroupIndex", groupIndex)
				+ tag("UserIndexList", userIndexList) + tag("Comment", comment));
	}

	public String getDeleteMemberFromGroupXml(String cabinetName, String userDbId, String groupIndex, String userIndex) {
		return call("NGODeleteMemberFromGroup", cabinetName, userDbId, tag("GroupIndex", groupIndex) + tag("UserIndex", userIndex));
	}

	/**
	 * Changes a user's properties; a null value leaves that property as it is.
	 */
	public String getChangeUserPropertyXml(String cabinetName, String userDbId, String userIndex, String userName,
			String userPassword, String personalName, String familyName, String privileges, String account,
			String userAlive, String expiryDateTime, String comment, String mailId, String parentGroupIndex) {
		return call("NGOChangeUserProperty", cabinetName, userDbId, tag("UserIndex", userIndex)
				+ optionalTag("UserName", userName) + optionalTag("UserPassword", userPassword)
				+ optionalTag("PersonalName", personalName) + optionalTag("FamilyName", familyName)
				+ optionalTag("Privileges", privileges) + optionalTag("Account", account)
				+ optionalTag("UserAlive", userAlive) + optionalTag("ExpiryDateTime", expiryDateTime)
				+ optionalTag("Comment", comment) + optionalTag("MailId", mailId)
				+ optionalTag("ParentGroupIndex", parentGroupIndex));
	}

	/**
	 * A user's properties; with dataAlsoFlag Y also the account, lock and group details.
	 */
	public String getUserPropertyXml(String cabinetName, String userDbId, String userIndex, String dataAlsoFlag) {
		return call("NGOGetUserProperty", cabinetName, userDbId, tag("UserIndex", userIndex) + tag("DataAlsoFlag", dataAlsoFlag));
	}

	public String getGroupPropertyXml(String cabinetName, String userDbId, String groupIndex) {
		return call("NGOGetGroupProperty", cabinetName, userDbId, tag("GroupIndex", groupIndex));
	}

	/**
	 * Groups whose name matches groupName ("*" for any run of characters), a page of
	 * noOfRecordsToFetch from record startFrom (1-based), sorted by orderBy (1 index, 2 name).
	 */
	public String getsearchGrouplistExtXml(String cabinetName, String userDbId, String previousIndex, String groupName,
			String lastValue, String mainGroupIndex, String sortOrder, String orderBy, String noOfRecordsToFetch,
			String startFrom, String groupType) {
		return call("NGOSearchGroupListExt", cabinetName, userDbId, tag("PreviousIndex", previousIndex)
				+ tag("GroupName", groupName) + tag("LastValue", lastValue) + tag("MainGroupIndex", mainGroupIndex)
				+ tag("SortOrder", sortOrder) + tag("OrderBy", orderBy) + tag("NoOfRecordsToFetch", noOfRecordsToFetch)
				+ tag("StartFrom", startFrom) + tag("GroupType", groupType));
	}

	/**
	 * One role; with associationFlag Y its groups are listed in RoleInfo.
	 */
	public String getGetRoleXml(String cabinetName, String userDbId, String roleIndex, String associationFlag) {
		return call("NGOGetRole", cabinetName, userDbId, tag("RoleIndex", roleIndex) + tag("AssociationFlag", associationFlag));
	}

	/**
	 * The roles after previousIndex, sorted by orderBy (1 index, 2 name) in sortOrder.
	 */
	public String getGetRoleListXml(String cabinetName, String userDbId, String previousIndex, String lastRoleName,
			String orderBy, String sortOrder, String noOfRecordsToFetch) {
		return call("NGOGetRoleList", cabinetName, userDbId, tag("PreviousIndex", previousIndex)
				+ tag("LastValue", lastRoleName) + tag("OrderBy", orderBy) + tag("SortOrder", sortOrder)
				+ tag("NoOfRecordsToFetch", noOfRecordsToFetch));
	}

	/**
	 * The roles a group (objectType G) or a user (U, through the user's groups) holds.
	 */
	public String getGroupRolesXml(String cabinetName, String userDbId, String objectIndex, String objectType,
			String previousIndex, String lastValue, String orderBy, String sortOrder, String noOfRecordsToFetch) {
		return getGroupRolesXml(cabinetName, userDbId, objectIndex, objectType, previousIndex, lastValue, orderBy, sortOrder,
				noOfRecordsToFetch, "");
	}

	/**
	 * As above, only roles whose name matches roleName ("*" for any run of characters).
	 */
	public String getGroupRolesXml(String cabinetName, String userDbId, String objectIndex, String objectType,
			String previousIndex, String lastValue, String orderBy, String sortOrder, String noOfRecordsToFetch,
			String roleName) {
		return call("NGOGetGroupRoles", cabinetName, userDbId, tag("ObjectIndex", objectIndex) + tag("ObjectType", objectType)
				+ tag("PreviousIndex", previousIndex) + tag("LastValue", lastValue) + tag("OrderBy", orderBy)
				+ tag("SortOrder", sortOrder) + tag("NoOfRecordsToFetch", noOfRecordsToFetch) + tag("RoleName", roleName));
	}

	/**
	 * The users' and groups' rights on a folder (objectType F) or a document (D).
	 */
	public String getGetRightsXml(String cabinetName, String userDbId, String objectType, String objectIndex) {
		return call("NGOGetRights", cabinetName, userDbId, tag("ObjectType", objectType) + tag("ObjectIndex", objectIndex));
	}

	/**
	 * One entry of a rights list for getSetACLXml.
	 */
	public String getUserGroupACLList(String userGroupIndex, String userGroupName, String userGroupType, String rights) {
		return "<UserGroupACL>" + tag("UserGroupIndex", userGroupIndex) + tag("UserGroupName", userGroupName)
				+ tag("UserGroupType", userGroupType) + tag("Rights", rights) + "</UserGroupACL>";
	}

	/**
	 * Gives one user (userGroupType U) or group (G) the rights on a folder or document: getSetACLXml
	 * with that one entry; mode A adds it to the list, X replaces the list. inheritFlag Y lets the
	 * objects inside take the rights too.
	 */
	public String getSetRightsXml(String cabinetName, String userDbId, String objectType, String objectIndex, String mode,
			String inheritFlag, String userGroupIndex, String userGroupType, String rights) {
		return call("NGOSetACL", cabinetName, userDbId, tag("ObjectType", objectType) + tag("ObjectIndex", objectIndex)
				+ tag("Mode", mode) + tag("InheritFlag", inheritFlag) + "<UserGroupACLs>"
				+ getUserGroupACLList(userGroupIndex, "", userGroupType, rights) + "</UserGroupACLs>");
	}

	/**
	 * Sets the rights on a folder or document to the entries of aclList (from getUserGroupACLList);
	 * mode X replaces the whole list, A adds to it.
	 */
	public String getSetACLXml(String cabinetName, String userDbId, String objectType, String objectIndex, String mode,
			String aclList) {
		return call("NGOSetACL", cabinetName, userDbId, tag("ObjectType", objectType) + tag("ObjectIndex", objectIndex)
				+ tag("Mode", mode) + "<UserGroupACLs>" + (aclList == null ? "" : aclList) + "</UserGroupACLs>");
	}

	/**
	 * Changes a user's password; needs no session, the old password proves the user.
	 */
	public String getChangeUserPasswordXML(String cabinetName, String userName, String oldPassword, String newPassword) {
		return call("NGOChangeUserPassword", cabinetName, "", tag("UserName", userName) + tag("OldPassword", oldPassword)
				+ tag("NewPassword", newPassword));
	}

	public String getPasswordRequestXML(String cabinetName, String userName, String mailId, String clientIpAddress) {
		return getPasswordRequestXML(cabinetName, userName, mailId, clientIpAddress, "N");
	}

	/**
	 * Checks that the user's mail id is mailId; with validateOnly N the answer also holds the
	 * user's password, for a reset through the mailed link.
	 */
	public String getPasswordRequestXML(String cabinetName, String userName, String mailId, String clientIpAddress,
			String validateOnly) {
		return call("NGOPasswordRequest", cabinetName, "", tag("UserName", userName) + tag("MailId", mailId)
				+ tag("ClientIPAddress", clientIpAddress) + tag("ValidateOnly", validateOnly));
	}

	/**
	 * The logged-in user's stored preferences, answered in PreferenceXML.
	 */
	public String getUserSqlInputXml(String cabinetName, String userDbId) {
		return call("NGOGetUserPreference", cabinetName, userDbId, "");
	}

	/**
	 * Stores preferenceXml as the preferences of the user userIndex.
	 */
	public String setUserSqlInputXml(String cabinetName, String userDbId, String userIndex, String preferenceXml) {
		return call("NGOSetUserPreference", cabinetName, userDbId, tag("UserIndex", userIndex)
				+ tag("PreferenceXML", preferenceXml));
	}

	/**
	 * A summary report (ReportType ULIR, DDACLR, FACLR, UDR, DWDDR, ULR, GPR, GRPR, DUR, FLAR...):
	 * the answer holds Columns (Column and LocaleColumn pairs) and ReportData (one Rows a row).
	 */
	public String generateSummaryReport(String cabinetName, String userDbId, String dateFrom, String dateTo,
			String objectType, String lookInFolder, String level, String includeLeafFlag, String includeSubFolder,
			String groupIndexList, String reportType) {
		return call("NGOGenerateSummaryReport", cabinetName, userDbId, tag("DateFrom", dateFrom) + tag("DateTo", dateTo)
				+ tag("ObjectType", objectType) + tag("LookInFolder", lookInFolder) + tag("Level", level)
				+ tag("IncludeLeafFlag", includeLeafFlag) + tag("IncludeSubFolder", includeSubFolder)
				+ tag("GroupIndexList", groupIndexList) + tag("ReportType", reportType));
	}

	public String getGetGenerateSummaryReportXml(String cabinetName, String userDbId, String dateFrom, String dateTo,
			String objectType, String lookInFolder, String level, String includeLeafFlag, String includeSubFolder,
			String groupIndexList, String reportType) {
		return generateSummaryReport(cabinetName, userDbId, dateFrom, dateTo, objectType, lookInFolder, level,
				includeLeafFlag, includeSubFolder, groupIndexList, reportType);
	}

	/** Log-ins a day and application: the answer's Applications hold one Application a row. */
	public String generateSystemAccessReport(String cabinetName, String userDbId, String dateFrom, String dateTo,
			String applicationName, String reportType, String loginDuration) {
		return call("NGOGenerateSystemAccessReport", cabinetName, userDbId, tag("DateFrom", dateFrom) + tag("DateTo", dateTo)
				+ tag("ApplicationName", applicationName) + tag("ReportType", reportType)
				+ tag("LoginDuration", loginDuration));
	}

	/**
	 * The access log of users (UserIndexList) or of groups' members (GroupIndexList); the server
	 * writes the report workbook and answers its ReportFileName.
	 */
	public String getGenerateAccessLogSummaryReportXml(String cabinetName, String userDbId, String dateFrom,
			String dateTo, String userIndexList, String groupIndexList, String reportType) {
		return call("NGOGenerateAccessLogSummaryReport", cabinetName, userDbId, tag("DateFrom", dateFrom)
				+ tag("DateTo", dateTo) + tag("UserIndexList", userIndexList) + tag("GroupIndexList", groupIndexList)
				+ tag("ReportType", reportType));
	}

	/** Licence use of an application (ALUR) or its violations (ALVR), written to ReportLocation. */
	public String generateApplicationLicenseSummaryReport(String cabinetName, String userDbId, String dateFrom,
			String dateTo, String applicationName, String reportType, String reportLocation) {
		return call("NGOGenerateApplicationLicenseSummaryReport", cabinetName, userDbId, tag("DateFrom", dateFrom)
				+ tag("DateTo", dateTo) + tag("ApplicationName", applicationName) + tag("ReportType", reportType)
				+ tag("ReportLocation", reportLocation));
	}

	/** The folder to search in (its index; 0 for the whole cabinet). */
	public String getLookInFolderXml(String folderIndex) {
		return tag("LookInFolder", folderIndex);
	}

	public String getObjectTypeXml(String objectType) {
		return tag("ObjectType", objectType);
	}

	/** Limits a search to one data definition; none when the index is empty. */
	public String getDataDefXml(String dataDefIndex) {
		if (dataDefIndex == null || dataDefIndex.trim().equals("")) {
			return "";
		}
		return "<DataDefinitions>" + tag("DataDefIndex", dataDefIndex) + "</DataDefinitions>";
	}

	/** One condition on a data definition field, joined to the next by joinCondition (AND, OR). */
	public String getDataDefCriteriaXml(String dataDefIndex, String indexId, String operator, String indexValue,
			String joinCondition) {
		return "<DataDefCriteria>" + tag("DataDefIndex", dataDefIndex) + tag("IndexId", indexId) + tag("Operator", operator)
				+ tag("IndexValue", indexValue) + tag("JoinCondition", joinCondition) + "</DataDefCriteria>";
	}

	/** The conditions of getDataDefCriteriaXml on one data definition. */
	public String getDataDefCriterionXml(String dataDefIndex, String dataDefCriteriaXml) {
		return "<DataDefCriterion>" + tag("DataDefIndex", dataDefIndex) + (dataDefCriteriaXml == null ? "" : dataDefCriteriaXml)
				+ "</DataDefCriterion>";
	}

	/**
	 * Folders by name, owner, dates (each "BETWEEN,from,to" or empty) and data definition
	 * criteria; lookInFolderXml, dataDefXml and dataDefCriterionXml are parts built by the
	 * methods above. Paged by startFrom (1-based) and noOfRecordsToFetch.
	 */
	public String getSearchFolderXml(String cabinetName, String userDbId, String lookInFolderXml, String includeSubFolder,
			String name, String owner, String creationDateRange, String expiryDateRange, String accessedDateRange,
			String revisedDateRange, String dataDefXml, String dataDefCriterionXml, String searchScope,
			String prevFolderIndex, String objectType, String startFrom, String noOfRecordsToFetch, String orderBy,
			String sortOrder, String dataAlsoFlag, String searchPolicy, String includeTrashFlag, String searchOption,
			String recursiveFlag, int referenceFlag) {
		return call("NGOSearchFolder", cabinetName, userDbId, (lookInFolderXml == null ? "" : lookInFolderXml)
				+ tag("IncludeSubFolder", includeSubFolder) + tag("Name", name) + tag("Owner", owner)
				+ tag("CreationDateRange", creationDateRange) + tag("ExpiryDateRange", expiryDateRange)
				+ tag("AccessedDateRange", accessedDateRange) + tag("RevisedDateRange", revisedDateRange)
				+ (dataDefXml == null ? "" : dataDefXml) + (dataDefCriterionXml == null ? "" : dataDefCriterionXml)
				+ tag("SearchScope", searchScope) + tag("PrevFolderIndex", prevFolderIndex) + tag("ObjectType", objectType)
				+ tag("StartFrom", startFrom) + tag("NoOfRecordsToFetch", noOfRecordsToFetch) + tag("OrderBy", orderBy)
				+ tag("SortOrder", sortOrder) + tag("DataAlsoFlag", dataAlsoFlag) + tag("SearchPolicy", searchPolicy)
				+ tag("IncludeTrashFlag", includeTrashFlag) + tag("SearchOption", searchOption)
				+ tag("RecursiveFlag", recursiveFlag) + tag("ReferenceFlag", String.valueOf(referenceFlag)));
	}

	/** The ancestors of folderIndex; includeSelf Y lists the folder itself last. */
	public String getGetAncestorListXml(String cabinetName, String userDbId, String folderIndex, String dataAlsoFlag,
			String includeSelf) {
		return call("NGOGetAncestorList", cabinetName, userDbId, tag("FolderIndex", folderIndex)
				+ tag("DataAlsoFlag", dataAlsoFlag) + tag("IncludeSelf", includeSelf));
	}

	/**
	 * Object index for a name, as the five-argument form; mainGroupIndex, documentExt and pageNo
	 * narrow a document look-up (empty for other objects).
	 */
	public String getGetIDFromNameXml(String cabinetName, String userDbId, String objectType, String objectName,
			String parentFolderIndex, String mainGroupIndex, String documentExt, String pageNo) {
		return call("NGOGetIDFromName", cabinetName, userDbId, tag("ObjectType", objectType) + tag("ObjectName", objectName)
				+ tag("ParentFolderIndex", parentFolderIndex) + tag("MainGroupIndex", mainGroupIndex)
				+ tag("DocumentExt", documentExt) + tag("PageNo", pageNo));
	}

	/**
	 * Adds a folder with a data definition: dataDefName names it (or dataDefinition, the data
	 * definition's name or index and its Fields, given as XML, carries it with the field values).
	 */
	public String getAddFolderXml(String cabinetName, String userDbId, String parentFolderIndex, String folderName,
			String creationDateTime, String accessType, String imageVolumeIndex, String folderType, String versionFlag,
			String location, String expiryDateTime, String comment, String ownerIndex, String lockFlag, String lockByUser,
			String dataDefName, String finalizedFlag, String inheritFlag, String ownerType, String useFulData,
			String noOfDocuments, String noOfSubFolders, String enableFtsFlag, String dataDefinition) {
		return getAddFolderXml(cabinetName, userDbId, parentFolderIndex, folderName, creationDateTime, accessType,
				imageVolumeIndex, folderType, versionFlag, location, expiryDateTime, comment, ownerIndex, lockFlag, lockByUser,
				finalizedFlag, inheritFlag, enableFtsFlag, ownerType, useFulData, noOfDocuments, noOfSubFolders)
				.replace("</Folder>", optionalTag("DataDefName", dataDefName)
						+ (dataDefinition == null || dataDefinition.equals("") ? "" : "<DataDefinition>" + dataDefinition
								+ "</DataDefinition>") + "</Folder>");
	}

	/**
	 * Adds a configuration folder: as the twenty-four-argument form with the folder's limits
	 * (noOfDocuments, noOfSubFolders) and the data definition with its values as XML.
	 */
	public String getAddFolderXml(String cabinetName, String userDbId, String parentFolderIndex, String folderName,
			String creationDateTime, String accessType, String imageVolumeIndex, String folderType, String versionFlag,
			String location, String expiryDateTime, String comment, String ownerIndex, String lockFlag, String lockByUser,
			String finalizedFlag, String inheritFlag, String ownerType, String useFulData, String maxDocuments,
			String noOfDocuments, String noOfSubFolders, String enableFtsFlag, String dataDefName, String dataDefinition) {
		return getAddFolderXml(cabinetName, userDbId, parentFolderIndex, folderName, creationDateTime, accessType,
				imageVolumeIndex, folderType, versionFlag, location, expiryDateTime, comment, ownerIndex, lockFlag, lockByUser,
				"".equals(dataDefName) ? null : dataDefName, finalizedFlag, inheritFlag, ownerType, useFulData,
				noOfDocuments, noOfSubFolders, enableFtsFlag, dataDefinition).replace("</Folder>",
						tag("MaxDocuments", maxDocuments) + "</Folder>");
	}

	/** As the twenty-argument form, without the owner's type and index. */
	public String getChangeFolderPropertyXml(String cabinetName, String userDbId, String currentDateTime, String accessType,
			String folderIndex, String folderName, String imageVolumeIndex, String lockFlag, String lockByUser,
			String expiryDateTime, String versionFlag, String comment, String location, String dataDefXml, String owner,
			String enableFtsFlag, String useFulData, String ownerInheritance) {
		return getChangeFolderPropertyXml(cabinetName, userDbId, currentDateTime, accessType, folderIndex, folderName,
				imageVolumeIndex, lockFlag, lockByUser, expiryDateTime, versionFlag, comment, location, dataDefXml, owner,
				enableFtsFlag, useFulData, ownerInheritance, null, null);
	}

	/**
	 * Deletes a folder with its sub-folders and documents; parentFolderIndex, when given, must be its
	 * parent.
	 */
	public String getDeleteFolderXml(String cabinetName, String userDbId, String folderIndex, String referenceFlag,
			String parentFolderIndex, String checkOutFlag) {
		return call("NGODeleteFolder", cabinetName, userDbId, tag("FolderIndex", folderIndex)
				+ tag("ReferenceFlag", referenceFlag) + tag("ParentFolderIndex", parentFolderIndex)
				+ tag("CheckOutFlag", checkOutFlag));
	}

	/**
	 * A folder search: lookInFolderXml holds LookInFolder elements, dataDefCriterion the
	 * DataDefCriteria; OrderBy 1 index, 2 name; batches of noOfRecordsToFetch from startFrom.
	 */
	public String getSearchFolderXml(String cabinetName, String userDbId, String lookInFolderXml,
			String includeSubFolder, String name, String owner, String creationDateRange, String expiryDateRange,
			String accessDateRange, String revisedDateRange, String dataDefinitions, String dataDefCriterion,
			String searchScope, String prevFolderList, String referenceFlag, String startFrom, String noOfRecordsToFetch,
			String orderBy, String sortOrder, String maximumHitCountFlag, String folderType, String includeTrashFlag,
			String reportFlag, String showPath, String dataAlsoFlag, int sortDataDefField) {
		return call("NGOSearchFolder", cabinetName, userDbId, (lookInFolderXml == null ? "" : lookInFolderXml)
				+ tag("IncludeSubFolder", includeSubFolder) + tag("DataAlsoFlag", dataAlsoFlag) + tag("Name", name)
				+ tag("Owner", owner) + tag("CreationDateRange", creationDateRange) + tag("ExpiryDateRange", expiryDateRange)
				+ tag("AccessDateRange", accessDateRange) + tag("RevisedDateRange", revisedDateRange)
				+ (dataDefinitions == null ? "" : dataDefinitions) + "<DataDefCriterion>"
				+ (dataDefCriterion == null ? "" : dataDefCriterion) + "</DataDefCriterion>" + tag("SearchScope", searchScope)
				+ tag("PrevFolderList", prevFolderList) + tag("ReferenceFlag", referenceFlag) + tag("StartFrom", startFrom)
				+ tag("NoOfRecordsToFetch", noOfRecordsToFetch) + tag("OrderBy", orderBy) + tag("SortOrder", sortOrder)
				+ tag("MaximumHitCountFlag", maximumHitCountFlag) + tag("FolderType", folderType)
				+ tag("IncludeTrashFlag", includeTrashFlag) + tag("ReportFlag", reportFlag) + tag("ShowPath", showPath)
				+ (sortDataDefField > 0 ? tag("SortDDTfield", String.valueOf(sortDataDefField)) : ""));
	}

	/**
	 * Log-in without the client's address and application: as the eleven-argument form.
	 */
	public String getConnectCabinetXml(String cabinetName, String userName, String userPassword, String currentDateTime,
			String userExist, String mainGroupIndex, String userType, String locale) {
		return getConnectCabinetXml(cabinetName, userName, userPassword, currentDateTime, userExist, mainGroupIndex,
				userType, locale, "", "", "");
	}

	/**
	 * The multilingual values (the names of objects in other locales) of an object (ObjectIndex,
	 * empty for all) of a Type in a Locale (empty for all), ordered by OrderBy (1 object index, 2
	 * value), a batch after PreviousValue.
	 */
	public String getMultilingualDefinitionData(String cabinetName, String userDbId, String orderBy, String objectIndex,
			String type, String previousValue, String locale, String noOfRecordsToFetch) {
		return call("NGOGetMultilingualData", cabinetName, userDbId, tag("OrderBy", orderBy) + tag("ObjectIndex", objectIndex)
				+ tag("Type", type) + tag("PreviousValue", previousValue) + tag("Locale", locale)
				+ tag("NoOfRecordsToFetch", noOfRecordsToFetch));
	}

	/** Sets the value of an object of a Type in a Locale; the answer repeats what was stored. */
	public String setMultilingualDefinitionData(String cabinetName, String userDbId, String objectIndex, String type,
			String value, String locale) {
		return call("NGOSetMultilingualData", cabinetName, userDbId, tag("OperationType", "S")
				+ tag("ObjectIndex", objectIndex) + tag("Type", type) + tag("Value", value) + tag("Locale", locale));
	}

	/** Operation type D deletes the value of an object of a Type in a Locale. */
	public String deleteMultilingualDefinitionData(String cabinetName, String userDbId, String operationType,
			String objectIndex, String type, String value, String locale) {
		return call("NGOSetMultilingualData", cabinetName, userDbId, tag("OperationType", operationType)
				+ tag("ObjectIndex", objectIndex) + tag("Type", type) + tag("Value", value) + tag("Locale", locale));
	}

	/** The password policy of the cabinet for a user (0 the cabinet's own); needs no session. */
	public String getConfigurationInfoForUsersXml(String cabinetName, String userIndex) {
		return call("NGOGetConfigurationInfoForUsers", cabinetName, "", tag("UserIndex", userIndex));
	}

	/** The cabinet's services, a batch after lastServiceId. */
	public String getServiceList(String cabinetName, String userDbId, String lastServiceId, String noOfRecordsToFetch) {
		return call("NGOGetServiceList", cabinetName, userDbId, tag("LastServiceId", lastServiceId)
				+ tag("NoOfRecordsToFetch", noOfRecordsToFetch));
	}

	/**
	 * The web-API configuration of an application (its configuration folder under System_Criteria)
	 * of a configuration type; needs no session.
	 */
	public String getWebAPIConfigurationXml(String cabinetName, String applicationName, String configurationType) {
		return call("NGOGetWebAPIConfiguration", cabinetName, "", tag("ApplicationName", applicationName)
				+ tag("ConfigurationType", configurationType));
	}

	/**
	 * One alarm of a set-alarms call: on the object (objectType D or F, objectId) the user
	 * (userType U, userIndex) is alarmed when actionType (an audit action id) happens to it.
	 */
	public String getAlarmXml(String userType, String objectType, String objectId, String actionType, String userIndex,
			String alarmType, String informFlag) {
		return getAlarmXml(userType, objectType, objectId, actionType, userIndex, alarmType, informFlag, "N");
	}

	/**
	 * A folder alarm; with includeSubFolders Y it also rings for what happens to the folder's
	 * documents and sub-folders.
	 */
	public String getAlarmXml(String userType, String objectType, String objectId, String actionType, String userIndex,
			String alarmType, String informFlag, String includeSubFolders) {
		return "<Alarm>" + tag("UserType", userType) + tag("ObjectType", objectType) + tag("ObjectId", objectId)
				+ tag("ActionType", actionType) + tag("SetForUser", userIndex) + tag("AlarmType", alarmType)
				+ tag("InformFlag", informFlag) + tag("IncludeSubFolders", includeSubFolders) + "</Alarm>";
	}

	/**
	 * One alarm, by index, of a delete or acknowledge call.
	 */
	public String getAlarmXml(String alarmIndex) {
		return "<Alarm>" + tag("AlarmIndex", alarmIndex) + "</Alarm>";
	}

	public String getSetAlarmsXml(String cabinetName, String userDbId, String alarmList) {
		return call("NGOSetAlarms", cabinetName, userDbId, "<Alarms>" + alarmList + "</Alarms>");
	}

	public String getDeleteAlarmsXml(String cabinetName, String userDbId, String alarmList) {
		return call("NGODeleteAlarms", cabinetName, userDbId, "<Alarms>" + alarmList + "</Alarms>");
	}

	/**
	 * Acknowledges rung alarms: they stay set but are no longer counted as rung.
	 */
	public String getAcknowledgeAlarmsXml(String cabinetName, String userDbId, String alarmList) {
		return call("NGOAcknowledgeAlarms", cabinetName, userDbId, "<Alarms>" + alarmList + "</Alarms>");
	}

	/**
	 * The alarms set for the user userIndex: with allAlarms Y all of them, else those on the object
	 * (objectType D, F or B for both, objectIndex); actionType limits them to one action; with
	 * alarmGenerated Y only rung ones; countFlag Y also answers AlarmCount. A page of
	 * noOfRecordsToFetch after previousIndex in sortOrder (A or D).
	 */
	public String getGetAllAlarmsXml(String cabinetName, String userDbId, String allAlarms, String actionType,
			String objectType, String objectIndex, String alarmStatus, String countFlag, String alarmGenerated,
			String userIndex, String previousIndex, String noOfRecordsToFetch, String sortOrder) {
		return call("NGOGetAllAlarms", cabinetName, userDbId, tag("AllAlarms", allAlarms) + tag("ActionType", actionType)
				+ tag("ObjectType", objectType) + tag("ObjectIndex", objectIndex) + tag("AlarmStatus", alarmStatus)
				+ tag("CountFlag", countFlag) + tag("AlarmGenerated", alarmGenerated) + tag("UserIndex", userIndex)
				+ tag("PreviousIndex", previousIndex) + tag("NoOfRecordsToFetch", noOfRecordsToFetch)
				+ tag("SortOrder", sortOrder));
	}

	/**
	 * One reminder of a set-reminders call, for the user userIndex at reminderDateTime on the
	 * document documentIndex ("0": a notification on the cabinet).
	 */
	public String getRemindersList(String userIndex, String reminderDateTime, String comment, String reminderType,
			String documentIndex) {
		return "<Reminder>" + tag("UserIndex", userIndex) + tag("ReminderDateTime", reminderDateTime)
				+ tag("Comment", comment) + tag("ReminderType", reminderType) + tag("DocumentIndex", documentIndex)
				+ "</Reminder>";
	}

	/**
	 * A reminder on another kind of object (objectType F: the folder folderIndex).
	 */
	public String getRemindersList(String userIndex, String reminderDateTime, String comment, String reminderType,
			String documentIndex, String folderIndex, String objectType) {
		return "<Reminder>" + tag("UserIndex", userIndex) + tag("ReminderDateTime", reminderDateTime)
				+ tag("Comment", comment) + tag("ReminderType", reminderType) + tag("DocumentIndex", documentIndex)
				+ tag("FolderIndex", folderIndex) + tag("ObjectType", objectType) + "</Reminder>";
	}

	public String getSetReminderXml(String cabinetName, String userDbId, String reminderList) {
		return call("NGOSetReminder", cabinetName, userDbId, "<Reminders>" + reminderList + "</Reminders>");
	}

	public String getReminderIndex(String reminderIndex) {
		return "<Reminder>" + tag("ReminderIndex", reminderIndex) + "</Reminder>";
	}

	public String getDeleteReminderXml(String cabinetName, String userDbId, String reminderIndexList) {
		return call("NGODeleteReminder", cabinetName, userDbId, "<Reminders>" + reminderIndexList + "</Reminders>");
	}

	/**
	 * Pending reminders of any object type (objectType A) or of one (C cabinet, D document, F
	 * folder), see the fourteen-argument form.
	 */
	public String getGetPendingRemindersXml(String cabinetName, String userDbId, String currentDateTime,
			String reminderFor, String dueFlag, String objectIndex, String previousIndex, String objectType,
			String lastSortField, String noOfRecordsToFetch, String reminderStatus, String countFlag,
			String flatRemindersAlso) {
		return getGetPendingRemindersXml(cabinetName, userDbId, currentDateTime, reminderFor, dueFlag, objectIndex,
				previousIndex, "A", lastSortField, noOfRecordsToFetch, reminderStatus, countFlag, flatRemindersAlso,
				objectType);
	}

	/**
	 * Reminders for the user (reminderFor T), set by the user (B) or for anybody (Y, A); due ones
	 * only when dueFlag is B (due by currentDateTime, else by now) or currentDateTime is given; of
	 * the objectType (C, D, F; A any), on objectIndex when given. A page of noOfRecordsToFetch
	 * after previousIndex by date in sortOrder (A or D).
	 */
	public String getGetPendingRemindersXml(String cabinetName, String userDbId, String currentDateTime,
			String reminderFor, String dueFlag, String objectIndex, String previousIndex, String sortOrder,
			String lastSortField, String noOfRecordsToFetch, String reminderStatus, String countFlag,
			String flatRemindersAlso, String objectType) {
		return getGetPendingRemindersXml(cabinetName, userDbId, currentDateTime, reminderFor, dueFlag, objectIndex,
				previousIndex, sortOrder, lastSortField, noOfRecordsToFetch, reminderStatus, countFlag, flatRemindersAlso,
				objectType, "", "");
	}

	/**
	 * As the fourteen-argument form, limited to reminders dated from fromDate to toDate when given.
	 */
	public String getGetPendingRemindersXml(String cabinetName, String userDbId, String currentDateTime,
			String reminderFor, String dueFlag, String objectIndex, String previousIndex, String sortOrder,
			String lastSortField, String noOfRecordsToFetch, String reminderStatus, String countFlag,
			String flatRemindersAlso, String objectType, String fromDate, String toDate) {
		return call("NGOGetPendingReminders", cabinetName, userDbId, tag("CurrentDateTime", currentDateTime)
				+ tag("ReminderFor", reminderFor) + tag("DueFlag", dueFlag) + tag("ObjectIndex", objectIndex)
				+ tag("PreviousIndex", previousIndex) + tag("SortOrder", sortOrder) + tag("LastSortField", lastSortField)
				+ tag("NoOfRecordsToFetch", noOfRecordsToFetch) + tag("ReminderStatus", reminderStatus)
				+ tag("CountFlag", countFlag) + tag("FlatRemindersAlso", flatRemindersAlso) + tag("ObjectType", objectType)
				+ tag("FromDate", fromDate) + tag("ToDate", toDate));
	}

	public String getAddressListXml(String addressListName, String addressListIndex) {
		return "<AddressList>" + tag("AddressListName", addressListName) + tag("AddressListIndex", addressListIndex)
				+ "</AddressList>";
	}

	public String getGetMembersOfAddressListXml(String cabinetName, String userDbId, String orderBy, String addressList) {
		return call("NGOGetMembersOfAddressList", cabinetName, userDbId, tag("OrderBy", orderBy) + addressList);
	}

	/**
	 * Adds an annotation group (notes) to a page of a document.
	 */
	public String getAddAnnotationXml(String cabinetName, String userDbId, String documentIndex, String accessType,
			String pageNo, String annotationGroupName, String creationDateTime, String annotationBuffer,
			String loginUserRights, String annotationType, String ownerName, String ownerIndex, String finalizedFlag) {
		return call("NGOAddAnnotation", cabinetName, userDbId, tag("DocumentIndex", documentIndex)
				+ tag("AccessType", accessType) + tag("PageNo", pageNo) + tag("AnnotationGroupName", annotationGroupName)
				+ tag("CreationDateTime", creationDateTime) + tag("AnnotationBuffer", annotationBuffer)
				+ tag("LoginUserRights", loginUserRights) + tag("AnnotationType", annotationType)
				+ tag("Owner", ownerName) + tag("OwnerIndex", ownerIndex) + tag("FinalizedFlag", finalizedFlag));
	}

	/**
	 * The annotation groups of a document (of one page when pageNo is given, of one type when
	 * annotationType is given), a page of noOfRecordsToFetch after previousIndex in sortOrder.
	 */
	public String getGetAnnotationGroupListXml(String cabinetName, String userDbId, String documentIndex, String pageNo,
			String previousIndex, String versionNo, String noOfRecordsToFetch, String sortOrder, String annotationType) {
		return call("NGOGetAnnotationGroupList", cabinetName, userDbId, tag("DocumentIndex", documentIndex)
				+ tag("PageNo", pageNo) + tag("PreviousIndex", previousIndex) + tag("VersionNo", versionNo)
				+ tag("NoOfRecordsToFetch", noOfRecordsToFetch) + tag("SortOrder", sortOrder)
				+ tag("AnnotationType", annotationType));
	}

	/**
	 * The stamp image of a document page (AnnotationData, in the encoded text form).
	 */
	public String getGetDocPageBinDataXml(String cabinetName, String userDbId, String pageNo, String versionNo,
			String documentIndex) {
		return call("NGOGetDocPageBinData", cabinetName, userDbId, tag("PageNo", pageNo) + tag("VersionNo", versionNo)
				+ tag("DocumentIndex", documentIndex));
	}

	/**
	 * Registers a stamp image (stampData in the encoded text form) under stampName, global (access
	 * type G) or the user's own (P); additionalInfo is the web application's address.
	 */
	public String registerStamp(String cabinetName, String userDbId, String stampName, String stampType, String ownerType,
			String accessType, String comment, String stampData, String additionalInfo) {
		return call("NGORegisterStamp", cabinetName, userDbId, tag("StampName", stampName) + tag("StampType", stampType)
				+ tag("OwnerType", ownerType) + tag("AccessType", accessType) + tag("Comment", comment)
				+ tag("StampData", stampData) + tag("AdditionalInfo", additionalInfo));
	}

	public String unregisterStamp(String cabinetName, String userDbId, String stampIndex, String comment) {
		return call("NGOUnregisterStamp", cabinetName, userDbId, tag("StampIndex", stampIndex) + tag("Comment", comment));
	}

	/**
	 * The registered stamps (accessType G global, P the user's own, B both) as a list and as a stamp
	 * ini (StampIni).
	 */
	public String getStampListIni(String cabinetName, String userDbId, String accessType) {
		return call("NGOGetStampListIni", cabinetName, userDbId, tag("AccessType", accessType));
	}

	/**
	 * The image of a stamp (StampBuffer); the stamp index goes as the stamp list hands it out,
	 * Base64-encoded.
	 */
	public String getStampImage(String cabinetName, String encodedStampIndex) {
		return call("NGOGetStampImage", cabinetName, "", tag("StampIndex", encodedStampIndex));
	}

	/**
	 * The audit trail of the category (C cabinet, F folder, D document, U user...), of the object
	 * (activeObjectId, activeObjectType) when given, dated from fromDate to toDate when given; a
	 * page of noOfRecordsToFetch after lastAuditLogId in sortOrder (A or D).
	 */
	public String getFetchAuditTrailXml(String cabinetName, String userDbId, String category, String activeObjectId,
			String activeObjectType, String subsidiaryObjectId, String fromDate, String toDate, String lastAuditLogId,
			String noOfRecordsToFetch, String sortOrder) {
		return call("NGOFetchAuditTrail", cabinetName, userDbId, tag("Category", category)
				+ tag("ActiveObjectId", activeObjectId) + tag("ActiveObjectType", activeObjectType)
				+ tag("SubsdiaryObjectId", subsidiaryObjectId) + tag("FromDate", fromDate) + tag("ToDate", toDate)
				+ tag("LastAuditLogId", lastAuditLogId) + tag("NoOfRecordsToFetch", noOfRecordsToFetch)
				+ tag("SortOrder", sortOrder));
	}

	/**
	 * The users of a group, sorted by orderBy (1 index, 2 name) in sortOrder, a page of
	 * noOfRecordsToFetch after previousIndex (lastValue: the last name of the page before).
	 */
	public String getUserListExtXml(String cabinetName, String userDbId, String groupIndex, String orderBy,
			String sortOrder, String previousIndex, String lastValue, String noOfRecordsToFetch) {
		return call("NGOGetUserListExt", cabinetName, userDbId, tag("GroupIndex", groupIndex) + tag("OrderBy", orderBy)
				+ tag("SortOrder", sortOrder) + tag("PreviousIndex", previousIndex) + tag("LastValue", lastValue)
				+ tag("NoOfRecordsToFetch", noOfRecordsToFetch));
	}

	/**
	 * A document's properties; dataAlsoFlag Y adds its data definition values, a versionNo names an
	 * older version.
	 */
	public String getGetDocumentPropertyXml(String cabinetName, String userDbId, String currentDateTime,
			String documentIndex, String dataAlsoFlag, String versionNo) {
		return call("NGOGetDocumentProperty", cabinetName, userDbId, tag("CurrentDateTime", currentDateTime)
				+ tag("DocumentIndex", documentIndex) + tag("DataAlsoFlag", dataAlsoFlag) + optionalTag("VersionNo", versionNo));
	}

	/** One document of a check-in or check-out; null leaves a value out. */
	public String getCheckinCheckoutIndexList(String documentIndex, String isIndex, String noOfPages, String documentSize,
			String createdByAppName, String versionComment, String majorVersion) {
		return "<Document>" + tag("DocumentIndex", documentIndex) + optionalTag("ISIndex", isIndex)
				+ optionalTag("NoOfPages", noOfPages) + optionalTag("DocumentSize", documentSize)
				+ optionalTag("CreatedByAppName", createdByAppName) + optionalTag("VersionComment", versionComment)
				+ optionalTag("MajorVersion", majorVersion) + "</Document>";
	}

	/**
	 * Checks the documents of documentList out (checkInOutFlag Y), back in (N) or undoes a
	 * check-out (U).
	 */
	public String getCheckinCheckoutExtXml(String cabinetName, String userDbId, String currentDateTime, String limitCount,
			String checkInOutFlag, String supAnnotVersion, String documentList) {
		return call("NGOCheckinCheckoutExt", cabinetName, userDbId, tag("CurrentDateTime", currentDateTime)
				+ tag("LimitCount", limitCount) + tag("CheckInOutFlag", checkInOutFlag) + tag("SupAnnotVersion", supAnnotVersion)
				+ "<Documents>" + documentList + "</Documents>");
	}

	/** The data definition (by name) and its field values (getChangeDocPropFieldXml) for a document. */
	public String getChangeDocPropDataDefXml(String dataDefName, String fieldList) {
		return "<DataDefinition>" + tag("DataDefName", dataDefName) + "<Fields>" + (fieldList == null ? "" : fieldList)
				+ "</Fields></DataDefinition>";
	}

	/** A document's keywords, given comma-separated. */
	public String getKeywordDataXml(String keywords) {
		StringBuilder list = new StringBuilder("<Keywords>");
		if (keywords != null) {
			for (String keyword : keywords.split(",")) {
				if (!keyword.trim().equals("")) {
					list.append("<KeywordProperty>").append(tag("Keyword", keyword.trim())).append("</KeywordProperty>");
				}
			}
		}
		return list.append("</Keywords>").toString();
	}

	public String getChangeDocumentPropertyXml(String cabinetName, String userDbId, String groupIndex, String documentIndex,
			String currentDateTime, String documentName, String owner, String documentType, String createdByAppName,
			String versionFlag, String accessType, String noOfPages, String documentSize, String isIndex,
			String expiryDateTime, String finalizedFlag, String lockFlag, String lockByUser, String useFulData,
			String annotationFlag, String comment, String textImageIndex, String dataDefIndex, String author,
			String enableLog, String location, String checkoutStatus, String keywords, String dataDefXml,
			String retainAnnotation, String documentOrderNo, String enableSecure) {
		return getChangeDocumentPropertyXml(cabinetName, userDbId, groupIndex, documentIndex, currentDateTime,
				documentName, owner, documentType, createdByAppName, versionFlag, accessType, noOfPages, documentSize, isIndex,
				expiryDateTime, finalizedFlag, lockFlag, lockByUser, useFulData, annotationFlag, comment, textImageIndex,
				dataDefIndex, author, enableLog, location, checkoutStatus, keywords, dataDefXml, retainAnnotation,
				documentOrderNo, enableSecure, null, null);
	}

	/**
	 * Changes a document's properties: only the values given (not null) are changed; keywords
	 * (getKeywordDataXml) and dataDefXml (getChangeDocPropDataDefXml) replace the document's.
	 */
	public String getChangeDocumentPropertyXml(String cabinetName, String userDbId, String groupIndex, String documentIndex,
			String currentDateTime, String documentName, String owner, String documentType, String createdByAppName,
			String versionFlag, String accessType, String noOfPages, String documentSize, String isIndex,
			String expiryDateTime, String finalizedFlag, String lockFlag, String lockByUser, String useFulData,
			String annotationFlag, String comment, String textImageIndex, String dataDefIndex, String author,
			String enableLog, String location, String checkoutStatus, String keywords, String dataDefXml,
			String retainAnnotation, String documentOrderNo, String enableSecure, String ownerIndex, String ownerType) {
		return call("NGOChangeDocumentProperty", cabinetName, userDbId, tag("GroupIndex", groupIndex)
				+ optionalTag("CurrentDateTime", currentDateTime) + "<Document>" + tag("DocumentIndex", documentIndex)
				+ optionalTag("DocumentName", documentName) + optionalTag("Owner", owner)
				+ optionalTag("DocumentType", documentType) + optionalTag("CreatedByAppName", createdByAppName)
				+ optionalTag("VersionFlag", versionFlag) + optionalTag("AccessType", accessType)
				+ optionalTag("NoOfPages", noOfPages) + optionalTag("DocumentSize", documentSize) + optionalTag("ISIndex", isIndex)
				+ optionalTag("ExpiryDateTime", expiryDateTime) + optionalTag("FinalizedFlag", finalizedFlag)
				+ optionalTag("LockFlag", lockFlag) + optionalTag("LockByUser", lockByUser) + optionalTag("UseFulData", useFulData)
				+ optionalTag("AnnotationFlag", annotationFlag) + optionalTag("Comment", comment)
				+ optionalTag("TextImageIndex", textImageIndex) + optionalTag("DataDefIndex", dataDefIndex)
				+ optionalTag("Author", author) + optionalTag("EnableLog", enableLog) + optionalTag("Location", location)
				+ optionalTag("CheckoutStatus", checkoutStatus) + (keywords == null ? "" : keywords)
				+ (dataDefXml == null ? "" : dataDefXml) + optionalTag("RetainAnnotation", retainAnnotation)
				+ optionalTag("DocumentOrderNo", documentOrderNo) + optionalTag("EnableSecure", enableSecure)
				+ optionalTag("OwnerIndex", ownerIndex) + optionalTag("OwnerType", ownerType) + "</Document>");
	}

	/** One document of a move: the document and the folder it is moved from. */
	public String getMoveDocumentIndexList(String documentIndex, String parentFolderIndex) {
		return "<Document>" + tag("DocumentIndex", documentIndex) + tag("ParentFolderIndex", parentFolderIndex) + "</Document>";
	}

	/** Moves the documents of documentList (getMoveDocumentIndexList) into destFolderIndex. */
	public String getMoveDocumentExt(String cabinetName, String userDbId, String documentList, String destFolderIndex,
			String accessType, String versionComment, String inheritFolderRights, String moveReferences) {
		return call("NGOMoveDocumentExt", cabinetName, userDbId, "<Documents>" + documentList + "</Documents>"
				+ tag("DestFolderIndex", destFolderIndex) + tag("AccessType", accessType)
				+ tag("VersionComment", versionComment) + tag("InheritFolderRights", inheritFolderRights)
				+ tag("MoveReferences", moveReferences));
	}

	/** One document of a copy: the document and the folder it is in. */
	public String getCopyDocumentIndexList(String documentIndex, String parentFolderIndex) {
		return "<Document>" + tag("DocumentIndex", documentIndex) + tag("ParentFolderIndex", parentFolderIndex) + "</Document>";
	}

	/** Copies the documents of documentList (getCopyDocumentIndexList), content too, into destFolderIndex. */
	public String getCopyDocumentExt(String cabinetName, String userDbId, String documentList, String destFolderIndex,
			String accessMask, String versionComment, String inheritFolderRights) {
		return call("NGOCopyDocumentExt", cabinetName, userDbId, "<Documents>" + documentList + "</Documents>"
				+ tag("DestFolderIndex", destFolderIndex) + tag("AccessMask", accessMask)
				+ optionalTag("VersionComment", versionComment) + tag("InheritFolderRights", inheritFolderRights));
	}

	public String getGetDocumentListExtXml(String cabinetName, String userDbId, String currentDateTime, String folderIndex,
			String documentIndex, String previousIndex, String lastSortField, String startPos, String noOfRecordsToFetch,
			String orderBy, String sortOrder, String dataAlsoFlag, String previousRefIndex, String lastRefField,
			String refOrderBy, String refSortOrder, String noOfReferenceToFetch, String documentType, String recursiveFlag,
			String thumbnailAlsoFlag, String annotationFlag, String linkDocFlag, String checkoutByFlag) {
		return getGetDocumentListExtXml(cabinetName, userDbId, currentDateTime, folderIndex, documentIndex, previousIndex,
				lastSortField, startPos, noOfRecordsToFetch, orderBy, sortOrder, dataAlsoFlag, previousRefIndex, lastRefField,
				refOrderBy, refSortOrder, noOfReferenceToFetch, documentType, recursiveFlag, thumbnailAlsoFlag, annotationFlag,
				linkDocFlag, checkoutByFlag, "N", "N");
	}

	/**
	 * One batch of the documents in a folder (its sub-folders too with recursiveFlag Y), ordered by
	 * orderBy (1 index, 2 name, 3 owner, 4 type, 5 revised, 11 size) in sortOrder (A or D) after
	 * previousIndex / lastSortField; then a batch of the folder's folder shortcuts in the same way.
	 */
	public String getGetDocumentListExtXml(String cabinetName, String userDbId, String currentDateTime, String folderIndex,
			String documentIndex, String previousIndex, String lastSortField, String startPos, String noOfRecordsToFetch,
			String orderBy, String sortOrder, String dataAlsoFlag, String previousRefIndex, String lastRefField,
			String refOrderBy, String refSortOrder, String noOfReferenceToFetch, String documentType, String recursiveFlag,
			String thumbnailAlsoFlag, String annotationFlag, String linkDocFlag, String checkoutByFlag,
			String metaDataAlsoFlag, String recordAlsoFlag) {
		return call("NGOGetDocumentListExt", cabinetName, userDbId, tag("CurrentDateTime", currentDateTime)
				+ tag("FolderIndex", folderIndex) + tag("DocumentIndex", documentIndex) + tag("PreviousIndex", previousIndex)
				+ tag("LastSortField", lastSortField) + tag("StartPos", startPos) + tag("NoOfRecordsToFetch", noOfRecordsToFetch)
				+ tag("OrderBy", orderBy) + tag("SortOrder", sortOrder) + tag("DataAlsoFlag", dataAlsoFlag)
				+ tag("PreviousRefIndex", previousRefIndex) + tag("LastRefField", lastRefField) + tag("RefOrderBy", refOrderBy)
				+ tag("RefSortOrder", refSortOrder) + tag("NoOfReferenceToFetch", noOfReferenceToFetch)
				+ tag("DocumentType", documentType) + tag("RecursiveFlag", recursiveFlag)
				+ tag("ThumbnailAlsoFlag", thumbnailAlsoFlag) + tag("AnnotationFlag", annotationFlag)
				+ tag("LinkDocFlag", linkDocFlag) + tag("CheckoutByFlag", checkoutByFlag)
				+ tag("MetaDataAlsoFlag", metaDataAlsoFlag) + tag("RecordAlsoFlag", recordAlsoFlag));
	}

	/**
	 * Documents in lookInFolderXml (getLookInFolderXml; its sub-folders too with includeSubFolder Y)
	 * by name, owner and data definitions (getDataDefXml), a page of noOfRecordsToFetch from
	 * startFrom (1-based) ordered by orderBy in sortOrder.
	 */
	public String getSearchDocumentExtXml(String cabinetName, String userDbId, String lookInFolderXml,
			String includeSubFolder, String name, String owner, String fullTextFlag, String fullText, String annotationFlag,
			String annotation, String keywordFlag, String keywordXml, String globalIndexXml, String dataDefXml,
			String dataDefCriterionXml, String prevDocIndex, String lastSortField, String checkOutFlag,
			String checkOutByUser, String documentTypeFlag, String documentType, String sortOrder, String groupIndex,
			String startFrom, String noOfRecordsToFetch, String orderBy, String creationDateRange,
			String expiryDateRange, String accessedDateRange, String revisedDateRange, String createdByAppName,
			String includeTrashFlag, String comment, String author, String thumbnailAlsoFlag, String metaDataXml,
			String linkDocFlag, String searchPolicy, String allVersionsFlag, String dataAlsoFlag, String metaDataAlsoFlag,
			boolean referenceFlag) {
		return call("NGOSearchDocumentExt", cabinetName, userDbId, (lookInFolderXml == null ? "" : lookInFolderXml)
				+ tag("IncludeSubFolder", includeSubFolder) + tag("Name", name) + tag("Owner", owner)
				+ tag("FullTextFlag", fullTextFlag) + tag("FullText", fullText) + tag("AnnotationFlag", annotationFlag)
				+ tag("Annotation", annotation) + tag("KeywordFlag", keywordFlag) + (keywordXml == null ? "" : keywordXml)
				+ (globalIndexXml == null ? "" : globalIndexXml) + (dataDefXml == null ? "" : dataDefXml)
				+ (dataDefCriterionXml == null ? "" : dataDefCriterionXml) + tag("PrevDocIndex", prevDocIndex)
				+ tag("LastSortField", lastSortField) + tag("CheckOutFlag", checkOutFlag) + tag("CheckOutByUser", checkOutByUser)
				+ tag("DocumentTypeFlag", documentTypeFlag) + tag("DocumentType", documentType)
				+ tag("SortOrder", sortOrder) + tag("GroupIndex", groupIndex) + tag("StartFrom", startFrom)
				+ tag("NoOfRecordsToFetch", noOfRecordsToFetch) + tag("OrderBy", orderBy)
				+ tag("CreationDateRange", creationDateRange) + tag("ExpiryDateRange", expiryDateRange)
				+ tag("AccessedDateRange", accessedDateRange) + tag("RevisedDateRange", revisedDateRange)
				+ tag("CreatedByAppName", createdByAppName) + tag("IncludeTrashFlag", includeTrashFlag)
				+ tag("Comment", comment) + tag("Author", author) + tag("ThumbnailAlsoFlag", thumbnailAlsoFlag)
				+ (metaDataXml == null ? "" : metaDataXml) + tag("LinkDocFlag", linkDocFlag)
				+ tag("SearchPolicy", searchPolicy) + tag("AllVersionsFlag", allVersionsFlag)
				+ tag("DataAlsoFlag", dataAlsoFlag) + tag("MetaDataAlsoFlag", metaDataAlsoFlag)
				+ tag("ReferenceFlag", referenceFlag ? "Y" : "N"));
	}

	/** The index of the folder named folderName directly in parentFolderIndex. */
	public String getGetFolderIdForNameXml(String cabinetName, String userDbId, String parentFolderIndex, String folderName) {
		return call("NGOGetFolderIdForName", cabinetName, userDbId, tag("ParentFolderIndex", parentFolderIndex)
				+ tag("FolderName", folderName));
	}

	/** Shows the object (objectType D or F) in folderIndex too, as a shortcut. */
	public String getCreateReferencesXml(String cabinetName, String userDbId, String currentDateTime, String objectIndex,
			String objectType, String folderIndex) {
		return call("NGOCreateReferences", cabinetName, userDbId, tag("CurrentDateTime", currentDateTime)
				+ tag("ObjectIndex", objectIndex) + tag("ObjectType", objectType) + tag("FolderIndex", folderIndex));
	}

	/** One object of getDeleteReferencesXml. */
	public String getObjectIndexXml(String objectIndex) {
		return "<Object>" + tag("ObjectIndex", objectIndex) + "</Object>";
	}

	/** Removes the shortcuts to the objects of objectList (getObjectIndexXml) from folderIndex. */
	public String getDeleteReferencesXml(String cabinetName, String userDbId, String currentDateTime, String folderIndex,
			String objectType, String checkOutFlag, String objectList) {
		return call("NGODeleteReferences", cabinetName, userDbId, tag("CurrentDateTime", currentDateTime)
				+ tag("FolderIndex", folderIndex) + tag("ObjectType", objectType) + tag("CheckOutFlag", checkOutFlag)
				+ "<Objects>" + objectList + "</Objects>");
	}

	/** Moves the shortcut to the object from folder fromFolderIndex into toFolderIndex. */
	public String getMoveReferencesXml(String cabinetName, String userDbId, String currentDateTime, String objectIndex,
			String objectType, String fromFolderIndex, String toFolderIndex) {
		return call("NGOMoveReferences", cabinetName, userDbId, tag("CurrentDateTime", currentDateTime)
				+ tag("ObjectIndex", objectIndex) + tag("ObjectType", objectType) + tag("FromFolderIndex", fromFolderIndex)
				+ tag("ToFolderIndex", toFolderIndex));
	}

	/** The versions of a document, from versionNo on, at most noOfRecordsToFetch. */
	public String getGetVersionListXml(String cabinetName, String userDbId, String documentIndex, String versionNo,
			String noOfRecordsToFetch) {
		return call("NGOGetVersionList", cabinetName, userDbId, tag("DocumentIndex", documentIndex)
				+ tag("VersionNo", versionNo) + tag("NoOfRecordsToFetch", noOfRecordsToFetch));
	}

	/**
	 * Keeps the document's content as a new version (a major one with majorVersion Y); the caller
	 * must hold the document's lock.
	 */
	public String getCreateDocumentVersionXml(String cabinetName, String userDbId, String currentDateTime,
			String documentIndex, String isIndex, String versionComment, String majorVersion) {
		return call("NGOCreateDocumentVersion", cabinetName, userDbId, tag("CurrentDateTime", currentDateTime)
				+ tag("DocumentIndex", documentIndex) + optionalTag("ISIndex", isIndex) + tag("VersionComment", versionComment)
				+ tag("MajorVersion", majorVersion));
	}

	/** Makes an older version's content the document's latest version. */
	public String getSetAsLatestVersionXml(String cabinetName, String userDbId, String currentDateTime,
			String documentIndex, String versionNo, String versionComment) {
		return call("NGOSetAsLatestVersion", cabinetName, userDbId, optionalTag("CurrentDateTime", currentDateTime)
				+ tag("DocumentIndex", documentIndex) + tag("VersionNo", versionNo) + tag("VersionComment", versionComment));
	}

	/** Deletes an older version; the answer's ISIndex is the version's content on the image server. */
	public String getDeleteDocumentVersionXml(String cabinetName, String userDbId, String documentIndex, String versionNo,
			String deleteContentFlag) {
		return call("NGODeleteDocumentVersion", cabinetName, userDbId, tag("DocumentIndex", documentIndex)
				+ tag("VersionNo", versionNo) + tag("DeleteContentFlag", deleteContentFlag));
	}

	public String getModifyDocumentVersionXml(String cabinetName, String userDbId, String documentIndex, String versionNo,
			String versionComment) {
		return call("NGOModifyDocumentVersion", cabinetName, userDbId, tag("DocumentIndex", documentIndex)
				+ tag("VersionNo", versionNo) + tag("VersionComment", versionComment));
	}

	/**
	 * Users (of groupIndex when given) whose user, personal or family name matches ("*" for any run
	 * of characters), a page of noOfRecordsToFetch from startFrom (1-based), sorted by orderBy (1
	 * index, 2 name).
	 */
	public String getsearchUserlistExtXml(String cabinetName, String userDbId, String groupIndex, String userName,
			String personalName, String familyName, String previousIndex, String sortOrder, String orderBy,
			String noOfRecordsToFetch, String startFrom, String userType) {
		return call("NGOSearchUserListExt", cabinetName, userDbId, tag("GroupIndex", groupIndex) + tag("UserName", userName)
				+ tag("PersonalName", personalName) + tag("FamilyName", familyName) + tag("PreviousIndex", previousIndex)
				+ tag("SortOrder", sortOrder) + tag("OrderBy", orderBy) + tag("NoOfRecordsToFetch", noOfRecordsToFetch)
				+ tag("StartFrom", startFrom) + tag("UserType", userType));
	}

	/**
	 * A query on a user-defined table: queryType S selects columnNames (comma-separated) of the rows
	 * that whereCondition (a WhereCriteria element) picks, I inserts valueList (comma-separated).
	 */
	public String getUserSql(String queryType, String tableName, String columnNames, String valueList,
			String whereCondition, String cabinetName, String userDbId) {
		return call("NGOExecuteUserSQL", cabinetName, userDbId, tag("QueryType", queryType) + tag("TableName", tableName)
				+ tag("ColumnNames", columnNames) + tag("Values", valueList)
				+ (whereCondition == null ? "" : whereCondition));
	}

	/**
	 * One condition on a data definition field with the field's type, which the server reads the
	 * value by (S text, I and F numbers, D dates as yyyy-MM-dd); see getDataDefCriteriaXml.
	 */
	public String getDataDefCriteriaXml(String dataDefIndex, String indexId, String operator, String fieldSecure,
			String indexValue, String indexType, String joinCondition) {
		if (indexValue != null && !indexValue.matches("\\**") && !validFieldValue(indexType, indexValue)) {
			validFieldValues = false;
		}
		return "<DataDefCriteria>" + tag("DataDefIndex", dataDefIndex) + tag("IndexId", indexId) + tag("Operator", operator)
				+ tag("IndexType", indexType) + tag("SecureFlag", fieldSecure) + tag("IndexValue", indexValue)
				+ tag("JoinCondition", joinCondition) + "</DataDefCriteria>";
	}

	public String getDataDefCriteriaXml(String dataDefIndex, String indexId, String operator, String fieldSecure,
			String indexValue, String joinCondition) {
		return "<DataDefCriteria>" + tag("DataDefIndex", dataDefIndex) + tag("IndexId", indexId) + tag("Operator", operator)
				+ tag("SecureFlag", fieldSecure) + tag("IndexValue", indexValue) + tag("JoinCondition", joinCondition)
				+ "</DataDefCriteria>";
	}

	/**
	 * Whether the data definition criteria of a search (built by getDataDefCriteriaXml, within
	 * the given request part) hold values that suit their fields' types.
	 */
	public boolean validateDataClassFieldValues(String criterionXml) {
		if (!validFieldValues) {
			return false;
		}
		Matcher criteria = Pattern.compile("<DataDefCriteria>(.*?)</DataDefCriteria>", Pattern.DOTALL)
				.matcher(criterionXml == null ? "" : criterionXml);
		while (criteria.find()) {
			DMSXmlResponse criterion = new DMSXmlResponse(criteria.group(1));
			String value = criterion.getVal("IndexValue").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
			if (!value.matches("\\**") && !validFieldValue(criterion.getVal("IndexType"), value)) {
				return false;
			}
		}
		return true;
	}

	/** One condition on a global index (a field of no data definition). */
	public String getGlobIdCriteriaXml(String indexType, String indexId, String operator, String indexValue,
			String joinCondition) {
		return "<GlobalIndexCriteria>" + tag("IndexId", indexId) + tag("IndexType", indexType) + tag("Operator", operator)
				+ tag("IndexValue", indexValue) + tag("JoinCondition", joinCondition) + "</GlobalIndexCriteria>";
	}

	public String getKeywordXml(String keyword) {
		return tag("Keyword", keyword);
	}

	/** One condition on a media meta-data item (name, such as Duration) of a document. */
	public String getMetaDataDefCriteriaXml(String name, String operator, String value, String joinCondition) {
		return "<MetaDataCriteria>" + tag("Name", name) + tag("Operator", operator) + tag("Value", value)
				+ tag("JoinCondition", joinCondition) + "</MetaDataCriteria>";
	}

	public String getMetaDataDefCriterionXml(String metaDataCriteriaXml) {
		return "<MetaDataCriterion>" + (metaDataCriteriaXml == null ? "" : metaDataCriteriaXml) + "</MetaDataCriterion>";
	}

	/**
	 * A folder search as the twenty-six-argument form: showPath Y answers each folder's path,
	 * sortDataDefField a data definition field ("dataDefIndex,fieldIndex") to sort on.
	 */
	public String getSearchFolderXml(String cabinetName, String userDbId, String lookInFolderXml,
			String includeSubFolder, String name, String owner, String creationDateRange, String expiryDateRange,
			String accessDateRange, String revisedDateRange, String dataDefinitions, String dataDefCriterion,
			String searchScope, String prevFolderList, String referenceFlag, String startFrom, String noOfRecordsToFetch,
			String orderBy, String sortOrder, String maximumHitCountFlag, String folderType, String includeTrashFlag,
			String showPath, String dataAlsoFlag, String sortDataDefField) {
		return getSearchFolderXml(cabinetName, userDbId, lookInFolderXml, includeSubFolder, name, owner, creationDateRange,
				expiryDateRange, accessDateRange, revisedDateRange, dataDefinitions, dataDefCriterion, searchScope,
				prevFolderList, referenceFlag, startFrom, noOfRecordsToFetch, orderBy, sortOrder, maximumHitCountFlag,
				folderType, includeTrashFlag, "N", showPath, dataAlsoFlag, 0).replace("</NGOSearchFolder_Input>",
						optionalTag("SortDDTfield", "".equals(sortDataDefField) ? null : sortDataDefField)
								+ "</NGOSearchFolder_Input>");
	}

	/** As above, sorting on field fieldIndex of data definition dataDefIndex. */
	public String getSearchFolderXml(String cabinetName, String userDbId, String lookInFolderXml,
			String includeSubFolder, String name, String owner, String creationDateRange, String expiryDateRange,
			String accessDateRange, String revisedDateRange, String dataDefinitions, String dataDefCriterion,
			String searchScope, String prevFolderList, String referenceFlag, String startFrom, String noOfRecordsToFetch,
			String orderBy, String sortOrder, String maximumHitCountFlag, String folderType, String includeTrashFlag,
			String showPath, String dataAlsoFlag, String dataDefIndex, String fieldIndex) {
		return getSearchFolderXml(cabinetName, userDbId, lookInFolderXml, includeSubFolder, name, owner, creationDateRange,
				expiryDateRange, accessDateRange, revisedDateRange, dataDefinitions, dataDefCriterion, searchScope,
				prevFolderList, referenceFlag, startFrom, noOfRecordsToFetch, orderBy, sortOrder, maximumHitCountFlag,
				folderType, includeTrashFlag, showPath, dataAlsoFlag, dataDefIndex + "," + fieldIndex);
	}

	/** A folder search of the first batch by name and the other criteria given (null for none). */
	public String getSearchFolderXml(String cabinetName, String userDbId, String lookInFolderXml,
			String includeSubFolder, String name, String owner, String creationDateRange, String expiryDateRange,
			String accessDateRange, String revisedDateRange, String dataDefinitions, String dataDefCriterion,
			String searchScope, String prevFolderList, String referenceFlag, String prevFolderIndex,
			String noOfRecordsToFetch, String orderBy, String sortOrder, String maximumHitCountFlag, String folderType,
			String includeTrashFlag) {
		return getSearchFolderXml(cabinetName, userDbId, lookInFolderXml, includeSubFolder, name, owner, creationDateRange,
				expiryDateRange, accessDateRange, revisedDateRange, dataDefinitions, dataDefCriterion, searchScope,
				prevFolderList, referenceFlag, "1", noOfRecordsToFetch, orderBy, sortOrder, maximumHitCountFlag, folderType,
				includeTrashFlag, "N", "N", "N", 0).replace("</NGOSearchFolder_Input>",
						tag("PrevFolderIndex", prevFolderIndex) + "</NGOSearchFolder_Input>");
	}

	/**
	 * A folder search whose name may start with a wildcard (starPrefixInName); reportDataDefColumns
	 * (DataClassOutputField elements) and reportColumns name the columns of a report.
	 */
	public String getSearchFolderXmlExtWithStarPrefix(String cabinetName, String userDbId, String lookInFolderXml,
			String includeSubFolder, String name, String owner, String creationDateRange, String expiryDateRange,
			String accessDateRange, String revisedDateRange, String dataDefinitions, String dataDefCriterion,
			String searchScope, String prevFolderList, String referenceFlag, String startFrom, String noOfRecordsToFetch,
			String orderBy, String sortOrder, String maximumHitCountFlag, String folderType, String includeTrashFlag,
			String showPath, String dataAlsoFlag, String sortDataDefField, String reportDataDefColumns,
			String reportColumns, boolean starPrefixInName) {
		return withSearchTail(getSearchFolderXml(cabinetName, userDbId, lookInFolderXml, includeSubFolder, name, owner,
				creationDateRange, expiryDateRange, accessDateRange, revisedDateRange, dataDefinitions, dataDefCriterion,
				searchScope, prevFolderList, referenceFlag, startFrom, noOfRecordsToFetch, orderBy, sortOrder,
				maximumHitCountFlag, folderType, includeTrashFlag, showPath, dataAlsoFlag, sortDataDefField),
				"NGOSearchFolder", reportColumnsXml(reportDataDefColumns, reportColumns, starPrefixInName));
	}

	public String getSearchFolderXmlExtWithStarPrefix(String cabinetName, String userDbId, String lookInFolderXml,
			String includeSubFolder, String name, String owner, String creationDateRange, String expiryDateRange,
			String accessDateRange, String revisedDateRange, String dataDefinitions, String dataDefCriterion,
			String searchScope, String prevFolderList, String referenceFlag, String startFrom, String noOfRecordsToFetch,
			String orderBy, String sortOrder, String maximumHitCountFlag, String folderType, String includeTrashFlag,
			String showPath, String dataAlsoFlag, String dataDefIndex, String fieldIndex, String reportDataDefColumns,
			String reportColumns, boolean starPrefixInName) {
		return getSearchFolderXmlExtWithStarPrefix(cabinetName, userDbId, lookInFolderXml, includeSubFolder, name, owner,
				creationDateRange, expiryDateRange, accessDateRange, revisedDateRange, dataDefinitions, dataDefCriterion,
				searchScope, prevFolderList, referenceFlag, startFrom, noOfRecordsToFetch, orderBy, sortOrder,
				maximumHitCountFlag, folderType, includeTrashFlag, showPath, dataAlsoFlag, dataDefIndex + "," + fieldIndex,
				reportDataDefColumns, reportColumns, starPrefixInName);
	}

	/** A folder report (reportFlag Y) written to reportLocation, with the columns named. */
	public String getSearchFolderXmlExtWithStarPrefix(String cabinetName, String userDbId, String lookInFolderXml,
			String includeSubFolder, String name, String owner, String creationDateRange, String expiryDateRange,
			String accessDateRange, String revisedDateRange, String dataDefinitions, String dataDefCriterion,
			String searchScope, String prevFolderList, String referenceFlag, String startFrom, String noOfRecordsToFetch,
			String orderBy, String sortOrder, String maximumHitCountFlag, String folderType, String includeTrashFlag,
			String reportFlag, String showPath, String dataAlsoFlag, int sortDataDefField, String reportLocation,
			String reportDataDefColumns, String reportColumns, boolean starPrefixInName) {
		return withSearchTail(getSearchFolderXml(cabinetName, userDbId, lookInFolderXml, includeSubFolder, name, owner,
				creationDateRange, expiryDateRange, accessDateRange, revisedDateRange, dataDefinitions, dataDefCriterion,
				searchScope, prevFolderList, referenceFlag, startFrom, noOfRecordsToFetch, orderBy, sortOrder,
				maximumHitCountFlag, folderType, includeTrashFlag, reportFlag, showPath, dataAlsoFlag, sortDataDefField),
				"NGOSearchFolder", tag("ReportLocation", reportLocation)
						+ reportColumnsXml(reportDataDefColumns, reportColumns, starPrefixInName));
	}

	private static String reportColumnsXml(String reportDataDefColumns, String reportColumns, boolean starPrefixInName) {
		return "<ReportDataDefColumnList>" + (reportDataDefColumns == null ? "" : reportDataDefColumns)
				+ "</ReportDataDefColumnList>" + tag("ReportColumnList", reportColumns)
				+ tag("StarPrefixInName", starPrefixInName ? "Y" : "N");
	}

	private static String withSearchTail(String inputXml, String option, String tail) {
		return inputXml.replace("</" + option + "_Input>", tail + "</" + option + "_Input>");
	}

	/**
	 * A document search: lookInFolderXml and objectTypeXml are parts built by getLookInFolderXml
	 * and getObjectTypeXml, keywordXml by getKeywordXml, globalIndexCriteriaXml by
	 * getGlobIdCriteriaXml; dates are "BETWEEN,from,to"; size "<=,bytes" or ">=,bytes"; a full-text
	 * text is matched against the content. The overloads add their own elements in tail.
	 */
	private static String searchDocumentXml(String cabinetName, String userDbId, String lookInFolderXml,
			String includeSubFolder, String name, String owner, String nameSearchFlag, String fullText,
			String fullTextOnlyFlag, String creationDateRange, String expiryDateRange, String accessDateRange,
			String revisedDateRange, String dataDefinitions, String dataDefCriterion, String searchScope,
			String prevDocList, String annotationFlag, String keywordXml, String globalIndexCriteriaXml,
			String referenceFlag, String sortOrder, String mainGroupIndex, String startFrom, String noOfRecordsToFetch,
			String orderBy, String checkOutByUser, String checkOutStatus, String author, String versionComment,
			String comment, String maximumHitCountFlag, String linkDocFlag, String objectTypeXml, String dataAlsoFlag,
			String size, String documentType, String createdByAppName, String latestVersionFlag, String usefulInfoFlag,
			String prevDocIndex, String includeSystemFolder, String tail) {
		return call("NGOSearchDocumentExt", cabinetName, userDbId, (lookInFolderXml == null ? "" : lookInFolderXml)
				+ tag("IncludeSubFolder", includeSubFolder) + tag("Name", name) + tag("Owner", owner)
				+ tag("NameSearchFlag", nameSearchFlag) + tag("FullTextSearch", fullText)
				+ tag("FullTextOnlyFlag", fullTextOnlyFlag) + tag("CreationDateRange", creationDateRange)
				+ tag("ExpiryDateRange", expiryDateRange) + tag("AccessDateRange", accessDateRange)
				+ tag("RevisedDateRange", revisedDateRange) + (dataDefinitions == null ? "" : dataDefinitions)
				+ (dataDefCriterion == null ? "" : dataDefCriterion) + tag("SearchScope", searchScope)
				+ tag("PrevDocList", prevDocList) + tag("AnnotationFlag", annotationFlag) + "<Keywords>"
				+ (keywordXml == null ? "" : keywordXml) + "</Keywords><GlobalIndexCriterion>"
				+ (globalIndexCriteriaXml == null ? "" : globalIndexCriteriaXml) + "</GlobalIndexCriterion>"
				+ tag("ReferenceFlag", referenceFlag) + tag("SortOrder", sortOrder) + tag("MainGroupIndex", mainGroupIndex)
				+ tag("StartFrom", startFrom) + tag("NoOfRecordsToFetch", noOfRecordsToFetch) + tag("OrderBy", orderBy)
				+ optionalTag("CheckOutByUser", checkOutByUser) + optionalTag("CheckOutStatus", checkOutStatus)
				+ optionalTag("Author", author) + optionalTag("VersionComment", versionComment) + tag("Comment", comment)
				+ tag("MaximumHitCountFlag", maximumHitCountFlag) + tag("LinkDocFlag", linkDocFlag) + "<ObjectTypes>"
				+ (objectTypeXml == null ? "" : objectTypeXml) + "</ObjectTypes>" + tag("DataAlsoFlag", dataAlsoFlag)
				+ optionalTag("Size", size) + tag("DocumentType", documentType) + tag("CreatedByAppName", createdByAppName)
				+ tag("LatestVersionFlag", latestVersionFlag) + tag("UsefulInfoFlag", usefulInfoFlag)
				+ tag("PrevDocIndex", prevDocIndex) + tag("IncludeSystemFolder", includeSystemFolder) + tail);
	}

	private static String searchFlagsXml(boolean enableThesaurus, boolean recordAlsoFlag) {
		return tag("ThesaurusFlag", enableThesaurus ? "Y" : "N") + tag("RecordAlsoFlag", recordAlsoFlag ? "Y" : "N");
	}

	private static String metaDataXml(String metaDataAlsoFlag, String metaDataCriterion) {
		return tag("MetaDataAlsoFlag", metaDataAlsoFlag) + (metaDataCriterion == null ? "" : metaDataCriterion);
	}

	public String getSearchDocumentExtXml(String cabinetName, String userDbId, String lookInFolderXml,
			String includeSubFolder, String name, String owner, String nameSearchFlag, String fullText,
			String fullTextOnlyFlag, String creationDateRange, String expiryDateRange, String accessDateRange,
			String revisedDateRange, String dataDefinitions, String dataDefCriterion, String searchScope,
			String prevDocList, String annotationFlag, String keywordXml, String globalIndexCriteriaXml,
			String referenceFlag, String sortOrder, String mainGroupIndex, String startFrom, String noOfRecordsToFetch,
			String orderBy, String checkOutByUser, String checkOutStatus, String author, String versionComment,
			String comment, String maximumHitCountFlag, String linkDocFlag, String objectTypeXml, String dataAlsoFlag,
			String size, String documentType, String createdByAppName, String latestVersionFlag, String usefulInfoFlag,
			String prevDocIndex, String includeSystemFolder, boolean enableThesaurus, boolean recordAlsoFlag) {
		return searchDocumentXml(cabinetName, userDbId, lookInFolderXml, includeSubFolder, name, owner, nameSearchFlag,
				fullText, fullTextOnlyFlag, creationDateRange, expiryDateRange, accessDateRange, revisedDateRange,
				dataDefinitions, dataDefCriterion, searchScope, prevDocList, annotationFlag, keywordXml,
				globalIndexCriteriaXml, referenceFlag, sortOrder, mainGroupIndex, startFrom, noOfRecordsToFetch, orderBy,
				checkOutByUser, checkOutStatus, author, versionComment, comment, maximumHitCountFlag, linkDocFlag,
				objectTypeXml, dataAlsoFlag, size, documentType, createdByAppName, latestVersionFlag, usefulInfoFlag,
				prevDocIndex, includeSystemFolder, searchFlagsXml(enableThesaurus, recordAlsoFlag));
	}

	/** With media meta-data criteria (getMetaDataDefCriterionXml). */
	public String getSearchDocumentExtXml(String cabinetName, String userDbId, String lookInFolderXml,
			String includeSubFolder, String name, String owner, String nameSearchFlag, String fullText,
			String fullTextOnlyFlag, String creationDateRange, String expiryDateRange, String accessDateRange,
			String revisedDateRange, String dataDefinitions, String dataDefCriterion, String searchScope,
			String prevDocList, String annotationFlag, String keywordXml, String globalIndexCriteriaXml,
			String referenceFlag, String sortOrder, String mainGroupIndex, String startFrom, String noOfRecordsToFetch,
			String orderBy, String checkOutByUser, String checkOutStatus, String author, String versionComment,
			String comment, String maximumHitCountFlag, String linkDocFlag, String objectTypeXml, String dataAlsoFlag,
			String size, String documentType, String createdByAppName, String latestVersionFlag, String usefulInfoFlag,
			String prevDocIndex, String includeSystemFolder, boolean enableThesaurus, boolean recordAlsoFlag,
			String metaDataAlsoFlag, String metaDataCriterion) {
		return getSearchDocumentExtXml(cabinetName, userDbId, lookInFolderXml, includeSubFolder, name, owner,
				nameSearchFlag, fullText, fullTextOnlyFlag, creationDateRange, expiryDateRange, accessDateRange,
				revisedDateRange, dataDefinitions, dataDefCriterion, searchScope, prevDocList, annotationFlag, keywordXml,
				globalIndexCriteriaXml, referenceFlag, sortOrder, mainGroupIndex, startFrom, noOfRecordsToFetch, orderBy,
				checkOutByUser, checkOutStatus, author, versionComment, comment, maximumHitCountFlag, linkDocFlag,
				objectTypeXml, dataAlsoFlag, size, documentType, createdByAppName, latestVersionFlag, usefulInfoFlag,
				prevDocIndex, includeSystemFolder, enableThesaurus, recordAlsoFlag).replace("</NGOSearchDocumentExt_Input>",
						metaDataXml(metaDataAlsoFlag, metaDataCriterion) + "</NGOSearchDocumentExt_Input>");
	}

	/** Sorting on field fieldIndex of data definition dataDefIndex. */
	public String getSearchDocumentExtXml(String cabinetName, String userDbId, String lookInFolderXml,
			String includeSubFolder, String name, String owner, String nameSearchFlag, String fullText,
			String fullTextOnlyFlag, String creationDateRange, String expiryDateRange, String accessDateRange,
			String revisedDateRange, String dataDefinitions, String dataDefCriterion, String searchScope,
			String prevDocList, String annotationFlag, String keywordXml, String globalIndexCriteriaXml,
			String referenceFlag, String sortOrder, String mainGroupIndex, String startFrom, String noOfRecordsToFetch,
			String orderBy, String checkOutByUser, String checkOutStatus, String author, String versionComment,
			String comment, String maximumHitCountFlag, String linkDocFlag, String objectTypeXml, String dataAlsoFlag,
			String size, String documentType, String createdByAppName, String latestVersionFlag, String usefulInfoFlag,
			String prevDocIndex, String includeSystemFolder, String dataDefIndex, String fieldIndex,
			boolean enableThesaurus, boolean recordAlsoFlag, String versionNo, String checkInComment, String location) {
		return searchDocumentXml(cabinetName, userDbId, lookInFolderXml, includeSubFolder, name, owner, nameSearchFlag,
				fullText, fullTextOnlyFlag, creationDateRange, expiryDateRange, accessDateRange, revisedDateRange,
				dataDefinitions, dataDefCriterion, searchScope, prevDocList, annotationFlag, keywordXml,
				globalIndexCriteriaXml, referenceFlag, sortOrder, mainGroupIndex, startFrom, noOfRecordsToFetch, orderBy,
				checkOutByUser, checkOutStatus, author, versionComment, comment, maximumHitCountFlag, linkDocFlag,
				objectTypeXml, dataAlsoFlag, size, documentType, createdByAppName, latestVersionFlag, usefulInfoFlag,
				prevDocIndex, includeSystemFolder, tag("SortDDTfield", dataDefIndex + "," + fieldIndex)
						+ searchFlagsXml(enableThesaurus, recordAlsoFlag) + tag("VersionNo", versionNo)
						+ tag("CheckInComment", checkInComment) + tag("Location", location));
	}

	/** A report of the documents found (reportFlag Y) instead of a batch of them. */
	public String getSearchDocumentExtXml(String cabinetName, String userDbId, String lookInFolderXml,
			String includeSubFolder, String name, String owner, String nameSearchFlag, String fullText,
			String fullTextOnlyFlag, String creationDateRange, String expiryDateRange, String accessDateRange,
			String revisedDateRange, String dataDefinitions, String dataDefCriterion, String searchScope,
			String prevDocList, String annotationFlag, String keywordXml, String globalIndexCriteriaXml,
			String referenceFlag, String sortOrder, String mainGroupIndex, String startFrom, String noOfRecordsToFetch,
			String orderBy, String checkOutByUser, String checkOutStatus, String author, String versionComment,
			String comment, String maximumHitCountFlag, String linkDocFlag, String objectTypeXml, String dataAlsoFlag,
			String size, String documentType, String createdByAppName, String latestVersionFlag, String usefulInfoFlag,
			String prevDocIndex, String includeSystemFolder, String dataDefIndex, String fieldIndex, String reportFlag,
			boolean enableThesaurus, boolean recordAlsoFlag, String versionNo, String checkInComment, String location) {
		return searchDocumentXml(cabinetName, userDbId, lookInFolderXml, includeSubFolder, name, owner, nameSearchFlag,
				fullText, fullTextOnlyFlag, creationDateRange, expiryDateRange, accessDateRange, revisedDateRange,
				dataDefinitions, dataDefCriterion, searchScope, prevDocList, annotationFlag, keywordXml,
				globalIndexCriteriaXml, referenceFlag, sortOrder, mainGroupIndex, startFrom, noOfRecordsToFetch, orderBy,
				checkOutByUser, checkOutStatus, author, versionComment, comment, maximumHitCountFlag, linkDocFlag,
				objectTypeXml, dataAlsoFlag, size, documentType, createdByAppName, latestVersionFlag, usefulInfoFlag,
				prevDocIndex, includeSystemFolder, (dataDefIndex == null ? "" : tag("SortDDTfield", dataDefIndex + "," + fieldIndex))
						+ tag("ReportFlag", reportFlag) + searchFlagsXml(enableThesaurus, recordAlsoFlag)
						+ tag("VersionNo", versionNo) + tag("CheckInComment", checkInComment) + tag("Location", location));
	}

	/** A report with media meta-data criteria. */
	public String getSearchDocumentExtXml(String cabinetName, String userDbId, String lookInFolderXml,
			String includeSubFolder, String name, String owner, String nameSearchFlag, String fullText,
			String fullTextOnlyFlag, String creationDateRange, String expiryDateRange, String accessDateRange,
			String revisedDateRange, String dataDefinitions, String dataDefCriterion, String searchScope,
			String prevDocList, String annotationFlag, String keywordXml, String globalIndexCriteriaXml,
			String referenceFlag, String sortOrder, String mainGroupIndex, String startFrom, String noOfRecordsToFetch,
			String orderBy, String checkOutByUser, String checkOutStatus, String author, String versionComment,
			String comment, String maximumHitCountFlag, String linkDocFlag, String objectTypeXml, String dataAlsoFlag,
			String size, String documentType, String createdByAppName, String latestVersionFlag, String usefulInfoFlag,
			String prevDocIndex, String includeSystemFolder, String dataDefIndex, String fieldIndex, String reportFlag,
			boolean enableThesaurus, boolean recordAlsoFlag, String versionNo, String checkInComment, String location,
			String metaDataAlsoFlag, String metaDataCriterion) {
		return getSearchDocumentExtXml(cabinetName, userDbId, lookInFolderXml, includeSubFolder, name, owner,
				nameSearchFlag, fullText, fullTextOnlyFlag, creationDateRange, expiryDateRange, accessDateRange,
				revisedDateRange, dataDefinitions, dataDefCriterion, searchScope, prevDocList, annotationFlag, keywordXml,
				globalIndexCriteriaXml, referenceFlag, sortOrder, mainGroupIndex, startFrom, noOfRecordsToFetch, orderBy,
				checkOutByUser, checkOutStatus, author, versionComment, comment, maximumHitCountFlag, linkDocFlag,
				objectTypeXml, dataAlsoFlag, size, documentType, createdByAppName, latestVersionFlag, usefulInfoFlag,
				prevDocIndex, includeSystemFolder, dataDefIndex, fieldIndex, reportFlag, enableThesaurus, recordAlsoFlag,
				versionNo, checkInComment, location).replace("</NGOSearchDocumentExt_Input>",
						metaDataXml(metaDataAlsoFlag, metaDataCriterion) + "</NGOSearchDocumentExt_Input>");
	}

	/** Sorting on a data definition field, with the report columns and a leading wildcard allowed in the name. */
	public String getSearchDocumentExtXmlExtWithStarPrefix(String cabinetName, String userDbId, String lookInFolderXml,
			String includeSubFolder, String name, String owner, String nameSearchFlag, String fullText,
			String fullTextOnlyFlag, String creationDateRange, String expiryDateRange, String accessDateRange,
			String revisedDateRange, String dataDefinitions, String dataDefCriterion, String searchScope,
			String prevDocList, String annotationFlag, String keywordXml, String globalIndexCriteriaXml,
			String referenceFlag, String sortOrder, String mainGroupIndex, String startFrom, String noOfRecordsToFetch,
			String orderBy, String checkOutByUser, String checkOutStatus, String author, String versionComment,
			String comment, String maximumHitCountFlag, String linkDocFlag, String objectTypeXml, String dataAlsoFlag,
			String size, String documentType, String createdByAppName, String latestVersionFlag, String usefulInfoFlag,
			String prevDocIndex, String includeSystemFolder, String dataDefIndex, String fieldIndex,
			boolean enableThesaurus, boolean recordAlsoFlag, String versionNo, String checkInComment, String location,
			String reportDataDefColumns, String reportColumns, boolean starPrefixInName) {
		return withSearchTail(getSearchDocumentExtXml(cabinetName, userDbId, lookInFolderXml, includeSubFolder, name, owner,
				nameSearchFlag, fullText, fullTextOnlyFlag, creationDateRange, expiryDateRange, accessDateRange,
				revisedDateRange, dataDefinitions, dataDefCriterion, searchScope, prevDocList, annotationFlag, keywordXml,
				globalIndexCriteriaXml, referenceFlag, sortOrder, mainGroupIndex, startFrom, noOfRecordsToFetch, orderBy,
				checkOutByUser, checkOutStatus, author, versionComment, comment, maximumHitCountFlag, linkDocFlag,
				objectTypeXml, dataAlsoFlag, size, documentType, createdByAppName, latestVersionFlag, usefulInfoFlag,
				prevDocIndex, includeSystemFolder, dataDefIndex, fieldIndex, enableThesaurus, recordAlsoFlag, versionNo,
				checkInComment, location), "NGOSearchDocumentExt",
				reportColumnsXml(reportDataDefColumns, reportColumns, starPrefixInName));
	}

	/** With media meta-data criteria, the report columns and a leading wildcard allowed in the name. */
	public String getSearchDocumentExtXmlExtWithStarPrefix(String cabinetName, String userDbId, String lookInFolderXml,
			String includeSubFolder, String name, String owner, String nameSearchFlag, String fullText,
			String fullTextOnlyFlag, String creationDateRange, String expiryDateRange, String accessDateRange,
			String revisedDateRange, String dataDefinitions, String dataDefCriterion, String searchScope,
			String prevDocList, String annotationFlag, String keywordXml, String globalIndexCriteriaXml,
			String referenceFlag, String sortOrder, String mainGroupIndex, String startFrom, String noOfRecordsToFetch,
			String orderBy, String checkOutByUser, String checkOutStatus, String author, String versionComment,
			String comment, String maximumHitCountFlag, String linkDocFlag, String objectTypeXml, String dataAlsoFlag,
			String size, String documentType, String createdByAppName, String latestVersionFlag, String usefulInfoFlag,
			String prevDocIndex, String includeSystemFolder, boolean enableThesaurus, boolean recordAlsoFlag,
			String metaDataAlsoFlag, String metaDataCriterion, String reportDataDefColumns, String reportColumns,
			boolean starPrefixInName) {
		return withSearchTail(getSearchDocumentExtXml(cabinetName, userDbId, lookInFolderXml, includeSubFolder, name, owner,
				nameSearchFlag, fullText, fullTextOnlyFlag, creationDateRange, expiryDateRange, accessDateRange,
				revisedDateRange, dataDefinitions, dataDefCriterion, searchScope, prevDocList, annotationFlag, keywordXml,
				globalIndexCriteriaXml, referenceFlag, sortOrder, mainGroupIndex, startFrom, noOfRecordsToFetch, orderBy,
				checkOutByUser, checkOutStatus, author, versionComment, comment, maximumHitCountFlag, linkDocFlag,
				objectTypeXml, dataAlsoFlag, size, documentType, createdByAppName, latestVersionFlag, usefulInfoFlag,
				prevDocIndex, includeSystemFolder, enableThesaurus, recordAlsoFlag, metaDataAlsoFlag, metaDataCriterion),
				"NGOSearchDocumentExt", reportColumnsXml(reportDataDefColumns, reportColumns, starPrefixInName));
	}

	/** A report written to reportLocation, with the columns named. */
	public String getSearchDocumentExtXmlExtWithStarPrefix(String cabinetName, String userDbId, String lookInFolderXml,
			String includeSubFolder, String name, String owner, String nameSearchFlag, String fullText,
			String fullTextOnlyFlag, String creationDateRange, String expiryDateRange, String accessDateRange,
			String revisedDateRange, String dataDefinitions, String dataDefCriterion, String searchScope,
			String prevDocList, String annotationFlag, String keywordXml, String globalIndexCriteriaXml,
			String referenceFlag, String sortOrder, String mainGroupIndex, String startFrom, String noOfRecordsToFetch,
			String orderBy, String checkOutByUser, String checkOutStatus, String author, String versionComment,
			String comment, String maximumHitCountFlag, String linkDocFlag, String objectTypeXml, String dataAlsoFlag,
			String size, String documentType, String createdByAppName, String latestVersionFlag, String usefulInfoFlag,
			String prevDocIndex, String includeSystemFolder, String dataDefIndex, String fieldIndex, String reportFlag,
			boolean enableThesaurus, boolean recordAlsoFlag, String versionNo, String checkInComment, String location,
			String reportLocation, String reportDataDefColumns, String reportColumns, boolean starPrefixInName) {
		return withSearchTail(getSearchDocumentExtXml(cabinetName, userDbId, lookInFolderXml, includeSubFolder, name, owner,
				nameSearchFlag, fullText, fullTextOnlyFlag, creationDateRange, expiryDateRange, accessDateRange,
				revisedDateRange, dataDefinitions, dataDefCriterion, searchScope, prevDocList, annotationFlag, keywordXml,
				globalIndexCriteriaXml, referenceFlag, sortOrder, mainGroupIndex, startFrom, noOfRecordsToFetch, orderBy,
				checkOutByUser, checkOutStatus, author, versionComment, comment, maximumHitCountFlag, linkDocFlag,
				objectTypeXml, dataAlsoFlag, size, documentType, createdByAppName, latestVersionFlag, usefulInfoFlag,
				prevDocIndex, includeSystemFolder, dataDefIndex, fieldIndex, reportFlag, enableThesaurus, recordAlsoFlag,
				versionNo, checkInComment, location), "NGOSearchDocumentExt", tag("ReportLocation", reportLocation)
						+ reportColumnsXml(reportDataDefColumns, reportColumns, starPrefixInName));
	}

	/** A report with media meta-data criteria, written to reportLocation. */
	public String getSearchDocumentExtXmlExtWithStarPrefix(String cabinetName, String userDbId, String lookInFolderXml,
			String includeSubFolder, String name, String owner, String nameSearchFlag, String fullText,
			String fullTextOnlyFlag, String creationDateRange, String expiryDateRange, String accessDateRange,
			String revisedDateRange, String dataDefinitions, String dataDefCriterion, String searchScope,
			String prevDocList, String annotationFlag, String keywordXml, String globalIndexCriteriaXml,
			String referenceFlag, String sortOrder, String mainGroupIndex, String startFrom, String noOfRecordsToFetch,
			String orderBy, String checkOutByUser, String checkOutStatus, String author, String versionComment,
			String comment, String maximumHitCountFlag, String linkDocFlag, String objectTypeXml, String dataAlsoFlag,
			String size, String documentType, String createdByAppName, String latestVersionFlag, String usefulInfoFlag,
			String prevDocIndex, String includeSystemFolder, String dataDefIndex, String fieldIndex, String reportFlag,
			boolean enableThesaurus, boolean recordAlsoFlag, String versionNo, String checkInComment, String location,
			String metaDataAlsoFlag, String metaDataCriterion, String reportLocation, String reportDataDefColumns,
			String reportColumns, boolean starPrefixInName) {
		return withSearchTail(getSearchDocumentExtXml(cabinetName, userDbId, lookInFolderXml, includeSubFolder, name, owner,
				nameSearchFlag, fullText, fullTextOnlyFlag, creationDateRange, expiryDateRange, accessDateRange,
				revisedDateRange, dataDefinitions, dataDefCriterion, searchScope, prevDocList, annotationFlag, keywordXml,
				globalIndexCriteriaXml, referenceFlag, sortOrder, mainGroupIndex, startFrom, noOfRecordsToFetch, orderBy,
				checkOutByUser, checkOutStatus, author, versionComment, comment, maximumHitCountFlag, linkDocFlag,
				objectTypeXml, dataAlsoFlag, size, documentType, createdByAppName, latestVersionFlag, usefulInfoFlag,
				prevDocIndex, includeSystemFolder, dataDefIndex, fieldIndex, reportFlag, enableThesaurus, recordAlsoFlag,
				versionNo, checkInComment, location, metaDataAlsoFlag, metaDataCriterion), "NGOSearchDocumentExt",
				tag("ReportLocation", reportLocation) + reportColumnsXml(reportDataDefColumns, reportColumns, starPrefixInName));
	}

	/** A batch of documents found, each with its thumbnail (ImageData) when thumbnailAlsoFlag. */
	public String getSearchDocumentWithThumbnailFlagXmlAndStarPrefix(String cabinetName, String userDbId,
			String lookInFolderXml, String includeSubFolder, String name, String owner, String nameSearchFlag,
			String fullText, String fullTextOnlyFlag, String creationDateRange, String expiryDateRange,
			String accessDateRange, String revisedDateRange, String dataDefinitions, String dataDefCriterion,
			String searchScope, String prevDocList, String annotationFlag, String keywordXml,
			String globalIndexCriteriaXml, String referenceFlag, String sortOrder, String mainGroupIndex, String startFrom,
			String noOfRecordsToFetch, String orderBy, String checkOutByUser, String checkOutStatus, String author,
			String versionComment, String comment, String maximumHitCountFlag, String linkDocFlag, String objectTypeXml,
			String dataAlsoFlag, String size, String documentType, String createdByAppName, String latestVersionFlag,
			String usefulInfoFlag, String prevDocIndex, String includeSystemFolder, boolean enableThesaurus,
			boolean recordAlsoFlag, String reportDataDefColumns, String reportColumns, boolean thumbnailAlsoFlag,
			boolean starPrefixInName) {
		return withSearchTail(getSearchDocumentExtXml(cabinetName, userDbId, lookInFolderXml, includeSubFolder, name, owner,
				nameSearchFlag, fullText, fullTextOnlyFlag, creationDateRange, expiryDateRange, accessDateRange,
				revisedDateRange, dataDefinitions, dataDefCriterion, searchScope, prevDocList, annotationFlag, keywordXml,
				globalIndexCriteriaXml, referenceFlag, sortOrder, mainGroupIndex, startFrom, noOfRecordsToFetch, orderBy,
				checkOutByUser, checkOutStatus, author, versionComment, comment, maximumHitCountFlag, linkDocFlag,
				objectTypeXml, dataAlsoFlag, size, documentType, createdByAppName, latestVersionFlag, usefulInfoFlag,
				prevDocIndex, includeSystemFolder, enableThesaurus, recordAlsoFlag), "NGOSearchDocumentExt",
				tag("ThumbnailAlsoFlag", thumbnailAlsoFlag ? "Y" : "N")
						+ reportColumnsXml(reportDataDefColumns, reportColumns, starPrefixInName));
	}

	/**
	 * The text of a document for full-text highlighting: PagesCount, and for each page n from 0
	 * "Data n" (its words, space-separated) and "Page n" (one "left,top,right,bottom#" box a word).
	 */
	public String getGetFTSTextXml(String cabinetName, String userDbId, String documentIndex) {
		return call("NGOGetFTSText", cabinetName, userDbId, tag("DocumentIndex", documentIndex));
	}

	/**
	 * Object index for a name under parentFolderIndex, as the five-argument form, narrowed to the
	 * objects of mainGroupIndex.
	 */
	public String getGetIDFromNameXml(String cabinetName, String userDbId, String objectType, String objectName,
			String parentFolderIndex, String mainGroupIndex) {
		return getGetIDFromNameXml(cabinetName, userDbId, objectType, objectName, parentFolderIndex, mainGroupIndex, "", "");
	}

	/**
	 * Adds a group named groupName with the given privileges; the answer carries its GroupIndex and
	 * GroupName.
	 */
	public String getAddGroupXml(String cabinetName, String userDbId, String creationDateTime, String groupName,
			String expiryDateTime, String parentGroupIndex, String privileges, String comment, String groupType,
			String ownerIndex, String siteId, String userIndexList, String ownerType) {
		return call("NGOAddGroup", cabinetName, userDbId, tag("CreationDateTime", creationDateTime)
				+ tag("GroupName", groupName) + tag("ExpiryDateTime", expiryDateTime)
				+ tag("ParentGroupIndex", parentGroupIndex) + tag("Privileges", privileges) + tag("Comment", comment)
				+ tag("GroupType", groupType) + tag("OwnerIndex", ownerIndex) + tag("SiteId", siteId)
				+ tag("UserIndexList", userIndexList) + tag("OwnerType", ownerType));
	}

	/**
	 * The cabinet's groups (those of userIndex, when given) ordered by orderBy (1 index, 2 name) in
	 * sortOrder, the page after previousIndex and lastValue.
	 */
	public String getGetGroupListExtXml(String cabinetName, String userDbId, String userIndex, String orderBy,
			String sortOrder, String previousIndex, String lastValue, String noOfRecordsToFetch, String mainGroupIndex) {
		return call("NGOGetGroupListExt", cabinetName, userDbId, tag("UserIndex", userIndex) + tag("OrderBy", orderBy)
				+ tag("SortOrder", sortOrder) + tag("PreviousIndex", previousIndex) + tag("LastValue", lastValue)
				+ tag("NoOfRecordsToFetch", noOfRecordsToFetch) + tag("MainGroupIndex", mainGroupIndex));
	}

	/**
	 * Object index for a name under parentFolderIndex, as the six-argument form; documentExt narrows
	 * a document look-up to that extension.
	 */
	public String getGetIDFromNameXml(String cabinetName, String userDbId, String objectType, String objectName,
			String parentFolderIndex, String mainGroupIndex, String documentExt) {
		return getGetIDFromNameXml(cabinetName, userDbId, objectType, objectName, parentFolderIndex, mainGroupIndex,
				documentExt, "");
	}

	/**
	 * Moves the documents of documentList (getMoveDocumentIndexList) into destFolderIndex, as the
	 * eight-argument form, at currentDateTime.
	 */
	public String getMoveDocumentExt(String cabinetName, String userDbId, String documentList, String destFolderIndex,
			String accessType, String currentDateTime, String inheritFolderRights) {
		return call("NGOMoveDocumentExt", cabinetName, userDbId, "<Documents>" + documentList + "</Documents>"
				+ tag("DestFolderIndex", destFolderIndex) + tag("AccessType", accessType)
				+ tag("CurrentDateTime", currentDateTime) + tag("InheritFolderRights", inheritFolderRights));
	}

	/**
	 * Deletes documentIndex from parentFolderIndex; referenceFlag Y removes only its reference
	 * there.
	 */
	public String getDeleteDocumentXml(String cabinetName, String userDbId, String documentIndex, String referenceFlag,
			String parentFolderIndex) {
		return call("NGODeleteDocumentExt", cabinetName, userDbId, tag("DocumentIndex", documentIndex)
				+ tag("ReferenceFlag", referenceFlag) + tag("ParentFolderIndex", parentFolderIndex));
	}

	/**
	 * Adds a document whose content the image server holds at isIndex ("docIndex#volumeId") to
	 * parentFolderIndex. Values left null are not sent and take the server's defaults; dataDefinition
	 * and mediaMetaData are XML fragments (DataDefIndex and Fields; Fields of DisplayName and Value).
	 */
	public String getAddDocumentXml(String cabinetName, String userDbId, String groupIndex, String parentFolderIndex,
			String noOfPages, String accessType, String documentName, String documentType, String comment,
			String versionFlag, String textAlsoFlag, String documentSize, String ownerIndex, String createdByAppName,
			String isIndex, String keywords, String dataDefinition, String mediaMetaData, String expiryDateTime,
			String documentAlias, String enableLog, String ftsDocumentIndex, String odmaDocumentIndex, String location) {
		return call("NGOAddDocument", cabinetName, userDbId, optionalTag("GroupIndex", groupIndex)
				+ "<Document>" + tag("ParentFolderIndex", parentFolderIndex) + tag("NoOfPages", noOfPages)
				+ optionalTag("AccessType", accessType) + tag("DocumentName", documentName)
				+ optionalTag("DocumentType", documentType) + optionalTag("Comment", comment)
				+ optionalTag("VersionFlag", versionFlag) + optionalTag("TextAlsoFlag", textAlsoFlag)
				+ tag("DocumentSize", documentSize) + optionalTag("OwnerIndex", ownerIndex)
				+ optionalTag("CreatedByAppName", createdByAppName) + tag("ISIndex", isIndex)
				+ optionalTag("Keywords", keywords)
				+ (dataDefinition == null ? "" : "<DataDefinition>" + dataDefinition + "</DataDefinition>")
				+ (mediaMetaData == null ? "" : "<MediaMetaData>" + mediaMetaData + "</MediaMetaData>")
				+ optionalTag("ExpiryDateTime", expiryDateTime) + optionalTag("DocumentAlias", documentAlias)
				+ optionalTag("EnableLog", enableLog) + optionalTag("FTSDocumentIndex", ftsDocumentIndex)
				+ optionalTag("ODMADocumentIndex", odmaDocumentIndex) + optionalTag("Location", location)
				+ "</Document>");
	}

	/**
	 * Checks in content the image server holds at isIndex as the new latest version of documentIndex
	 * (checked out by the caller): the next major version when majorVersion is Y, else the next
	 * minor one.
	 */
	public String getCheckInDocumentXml(String cabinetName, String userDbId, String documentIndex, String isIndex,
			String noOfPages, String documentSize, String documentType, String createdByAppName, String versionComment,
			String majorVersion, String comment, String mediaMetaData) {
		return call("NGOCheckInDocument", cabinetName, userDbId, tag("DocumentIndex", documentIndex) + tag("ISIndex", isIndex)
				+ tag("NoOfPages", noOfPages) + tag("DocumentSize", documentSize) + tag("DocumentType", documentType)
				+ tag("CreatedByAppName", createdByAppName) + tag("VersionComment", versionComment)
				+ tag("MajorVersion", majorVersion) + optionalTag("Comment", comment)
				+ (mediaMetaData == null ? "" : "<MediaMetaData>" + mediaMetaData + "</MediaMetaData>"));
	}

	/**
	 * The thumbnails of the pages of documentIndex (of versionNo, the latest when empty), each an
	 * image in ImageData; pageNo names one page, empty all of them.
	 */
	public String getThumbnail(String cabinetName, String userDbId, String documentIndex, String pageNo, String versionNo) {
		return call("NGOGetThumbNail", cabinetName, userDbId, tag("DocumentIndex", documentIndex) + tag("PageNo", pageNo)
				+ tag("VersionNo", versionNo));
	}

	/**
	 * Adds a document (content at isIndexDoc on volume isIndexVol) to the folder folderName under
	 * parentFolderIndex, which is made when missing; documentDataDefList and folderDataDefList are
	 * the data-class fragments of the document and of a new folder.
	 */
	public String getBulkUploadXml(String cabinetName, String userDbId, String folderName, String parentFolderIndex,
			String documentName, String isIndexDoc, String isIndexVol, String accessType, String extension,
			String documentSize, String noOfPages, String createFolder, String documentType, String documentDataDefList,
			String folderDataDefList, String comment) {
		return getBulkUploadXml(cabinetName, userDbId, folderName, parentFolderIndex, documentName, isIndexDoc, isIndexVol,
				accessType, extension, documentSize, noOfPages, createFolder, documentType, documentDataDefList,
				folderDataDefList, null, comment);
	}

	/** As above; duplicateDocument tells what to do with a name the folder holds already (see the server). */
	public String getBulkUploadXml(String cabinetName, String userDbId, String folderName, String parentFolderIndex,
			String documentName, String isIndexDoc, String isIndexVol, String accessType, String extension,
			String documentSize, String noOfPages, String createFolder, String documentType, String documentDataDefList,
			String folderDataDefList, String duplicateDocument, String comment) {
		return call("NGOBlkLoad", cabinetName, userDbId, tag("FolderName", folderName)
				+ tag("ParentFolderIndex", parentFolderIndex) + tag("CreateFolder", createFolder)
				+ (folderDataDefList == null ? "" : "<FolderDataDefinition>" + folderDataDefList + "</FolderDataDefinition>")
				+ "<Document>" + tag("DocumentName", documentName) + tag("ISIndex", isIndexDoc + "#" + isIndexVol)
				+ tag("AccessType", accessType) + tag("CreatedByAppName", extension) + tag("DocumentSize", documentSize)
				+ tag("NoOfPages", noOfPages) + tag("DocumentType", documentType)
				+ optionalTag("DuplicateDocument", duplicateDocument) + tag("Comment", comment)
				+ (documentDataDefList == null ? "" : "<DataDefinition>" + documentDataDefList + "</DataDefinition>")
				+ "</Document>");
	}

	/**
	 * One annotation group (by its index; a document and page given narrow it to that page).
	 */
	public String getGetAnnotationGroupPropertyXml(String cabinetName, String userDbId, String documentIndex,
			String pageNo, String annotGroupIndex) {
		return call("NGOGetAnnotationGroupProperty", cabinetName, userDbId, optionalTag("DocumentIndex", documentIndex)
				+ optionalTag("PageNo", pageNo) + tag("AnnotGroupIndex", annotGroupIndex));
	}

	/**
	 * Changes an annotation group of a document page: the values given (not null or empty) replace
	 * the group's.
	 */
	public String getModifyAnnotationXml(String cabinetName, String userDbId, String documentIndex, String owner,
			String ownerIndex, String accessType, String annotGroupIndex, String pageNo, String annotGroupName,
			String annotationBuffer, String annotationType, String loginUserRights, String revisedDateTime,
			String finalizedFlag) {
		return call("NGOModifyAnnotation", cabinetName, userDbId, tag("DocumentIndex", documentIndex)
				+ tag("Owner", owner) + tag("OwnerIndex", ownerIndex) + tag("AccessType", accessType)
				+ tag("AnnotGroupIndex", annotGroupIndex) + tag("PageNo", pageNo) + tag("AnnotGroupName", annotGroupName)
				+ tag("AnnotationBuffer", annotationBuffer) + tag("AnnotationType", annotationType)
				+ tag("LoginUserRights", loginUserRights) + optionalTag("RevisedDateTime", revisedDateTime)
				+ tag("FinalizedFlag", finalizedFlag));
	}

	/**
	 * Sets the annotation groups of annotationType on a document page to those of annotationGroups
	 * (AnnotationGroup elements, as they are; AnnotGroupIndex 0 adds a group): the page's other
	 * groups of that type are removed.
	 */
	public String getSetAnnotationsXml(String cabinetName, String userDbId, String documentIndex, String pageNo,
			String versionNo, String annotationGroups, String supAnnotVersion, String annotationType, String comment,
			String lockFlag) {
		return call("NGOSetAnnotations", cabinetName, userDbId, tag("DocumentIndex", documentIndex) + tag("PageNo", pageNo)
				+ tag("VersionNo", versionNo) + tag("SupAnnotVersion", supAnnotVersion)
				+ tag("AnnotationType", annotationType) + tag("Comment", comment) + tag("LockFlag", lockFlag)
				+ "<AnnotationGroups>" + annotationGroups + "</AnnotationGroups>");
	}

	/**
	 * As getSetAnnotationsXml for the image annotations (type A) of the page the groups (or a
	 * PageNo element among them) name.
	 */
	public String getSetImageAnnotationsXml(String cabinetName, String userDbId, String documentIndex,
			String annotationGroups) {
		return call("NGOSetAnnotations", cabinetName, userDbId, tag("DocumentIndex", documentIndex)
				+ tag("AnnotationType", "A") + "<AnnotationGroups>" + annotationGroups + "</AnnotationGroups>");
	}

	/**
	 * Stores the stamp image of a document page (annotationData, in the encoded text form).
	 */
	public String getSetDocPageBinDataXml(String cabinetName, String userDbId, String pageNo, String documentIndex,
			String versionNo, String annotationData) {
		return call("NGOSetDocPageBinData", cabinetName, userDbId, tag("PageNo", pageNo)
				+ tag("DocumentIndex", documentIndex) + tag("VersionNo", versionNo) + tag("AnnotationData", annotationData));
	}
}
