package com.garlevel.eworkstyle.workitem;

import com.garlevel.eworkstyle.supportbeans.EWException;

import java.util.Hashtable;

/**
 * This is the <b>Master</b> Work item Object.<br>
 * It is a object with all the information associated with a Work item.
 */
public class EWActionItem
{
	/**
	 * Index of the Data Definition in the EWServer database
	 */
	public String sDataDefIndex;
	/**
	 * Document Index in the EWServer database
	 */
	public String sDocIndex;
	/**
	 * Name of the Action item
	 */
	public String sAIName;
	/**
	 * Send On SystemActionItemID
	 */
	public String sSentOnID;
	/**
	 * Send On Display Name
	 */
	public String sSentOn;
	/**
	 * From SystemActionItemID
	 */
	public String sFromUserID;
	/**
	 * Actual User Name <UserIndex/Username> Who sent this Work Item is contained in this field.
	 */
	public String sFromUser;
	/**
	 * To whom it was sent.
	 */
	public String sToUserID;
	/**
	 * Actual User Name <UserIndex/User Name> To whom it was sent.
	 */
	public String sToUser;
	/**
	 * SystemActionItemID
	 */
	public String sSubjectID;
	/**
	 * Display Name
	 */
	public String sSubject;
	/**
	 * CopyToID
	 */
	public String sCopyToID;
	/**
	 * Actual User Name <UserIndex/User Name> To whom it was copied.
	 */
	public String sCopyTo;
	/**
	 * CurrentStageID
	 */
	public String sCurrentStageID;
	/**
	 * Current stage of the work item.
	 */
	public String sCurrentStage;
	/**
	 * CurrentRouteSeqID
	 */
	public String sCurrentRouteSeqID;
	/**
	 * Current route sequence.
	 */
	public String sCurrentRouteSeq;
	/**
	 * TrackNumberID
	 */
	public String sTrackNumberID;
	/**
	 * Track Number
	 */
	public String sTrackNumber;
	/**
	 * InitiatedByID
	 */
	public String sInitiatedByID;
	/**
	 * InitiatedBy username: Display Name
	 */
	public String sInitiatedBy;
	/**
	 * InitiatedOnID
	 */
	public String sInitiatedOnID;
	/**
	 * InitiatedOn: Display Name
	 */
	public String sInitiatedOn;
	/**
	 * ResponseExistsID
	 */
	public String sResponseExistsID;
	/**
	 * ResponseExists
	 */
	public String sResponseExists;
	/**
	 * AcknowledgementExistsID
	 */
	public String sAcknowledgementExistsID;
	/**
	 * AcknowledgementExists
	 */
	public String sAcknowledgementExists;
	/**
	 * CoordinatorID
	 */
	public String sCoordinatorID;
	/**
	 * Coordinator : Coordinator/Delegated To Username
	 */
	public String sCoordinator;
	/**
	 * CurrentlyHeldWithID
	 */
	public String sCurrentlyHeldWithID;
	/**
	 * Currently held with the user.
	 */
	public String sCurrentlyHeldWith;
	/**
	 * CompleteID
	 */
	public String sCompleteID;
	/**
	 * Complete : in process / complete
	 */
	public String sComplete;
	/**
	 * AlarmsID
	 */
	public String sAlarmsID;
	/**
	 * Alarms : This is only Display Name.
	 */
	public String sAlarms;
	/**
	 * ExtrasID
	 */
	public String sExtrasID;
	/**
	 * Extras
	 */
	public String sExtras;
	/**
	 * ImportanceID
	 */
	public String sImportanceID;
	/**
	 * Importance
	 */
	public String sImportance;
	/**
	 * SensitivityID
	 */
	public String sSensitivityID;
	/**
	 * Sensitivity
	 */
	public String sSensitivity;
	/**
	 * LSizeID
	 */
	public String sLSizeID;
	/**
	 * LSize : Size in bytes as a String
	 */
	public String sLSize;
	/**
	 * AttachmentCountID
	 */
	public String sAttachmentCountID;
	/**
	 * AttachmentCount : An integer value as a String
	 */
	public String sAttachmentCount;
	/**
	 * CompleteAnyTimeID
	 */
	public String sCompleteAnyTimeID;
	/**
	 * CompleteAnyTime
	 */
	public String sCompleteAnyTime;
	/**
	 * LastAccessed
	 */
	public String sLastAccessed;
	/**
	 * SystemActionItemID
	 */
	public String sSystemActionItemID;
	/**
	 * SystemActionMessage
	 */
	public String sSystemActionMessage;
	/**
	 * SystemActionMessageText
	 */
	public String sSystemActionMessageText;
	/**
	 * SystemActionResponse
	 */
	public String sSystemActionResponse;
	/**
	 * SystemActionTrackInfo
	 */
	public String sSystemActionTrackInfo;
	/**
	 * SystemActionAttachmentData
	 */
	public String sSystemActionAttachmentData;
	/**
	 * SystemActionStageInfo
	 */
	public String sSystemActionStageInfo;
	/**
	 * SystemActionRouteInfo
	 */
	public String sSystemActionRouteInfo;
	/**
	 * SystemActionForwardingNote
	 */
	public String sSystemActionForwardingNote;
	/**
	 * SystemActionRights
	 */
	public String sSystemActionRights;
	/**
	 * SystemActionReferAllow
	 */
	public String sSystemActionReferAllow;
	/**
	 * SystemActionReferList
	 */
	public String sSystemActionReferList;
	/**
	 * Additional fields added for a document type in the EWServer Database.
	 */
	public Hashtable hAddedFields;
	/**
	 * Creates a new <tt>EWActionItem</tt> object.
	 * Sets its fields to blank string (""), the size and attachment count to "0".
	 * <br/><br/>
	 * Added fields are kept in a Hashtable.
	 */
	public EWActionItem()
	{
		// Every field starts non-null, so a fresh item can be concatenated or compared with equals
		// without null checks.
		sDataDefIndex = "";
		sDocIndex = "";
		sAIName = "";
		sSentOnID = "";
		sSentOn = "";
		sFromUserID = "";
		sFromUser = "";
		sToUserID = "";
		sToUser = "";
		sSubjectID = "";
		sSubject = "";
		sCopyToID = "";
		sCopyTo = "";
		sCurrentStageID = "";
		sCurrentStage = "";
		sCurrentRouteSeqID = "";
		sCurrentRouteSeq = "";
		sTrackNumberID = "";
		sTrackNumber = "";
		sInitiatedByID = "";
		sInitiatedBy = "";
		sInitiatedOnID = "";
		sInitiatedOn = "";
		sResponseExistsID = "";
		sResponseExists = "";
		sAcknowledgementExistsID = "";
		sAcknowledgementExists = "";
		sCoordinatorID = "";
		sCoordinator = "";
		sCurrentlyHeldWithID = "";
		sCurrentlyHeldWith = "";
		sCompleteID = "";
		sComplete = "";
		sAlarmsID = "";
		sAlarms = "";
		sExtrasID = "";
		sExtras = "";
		sImportanceID = "";
		sImportance = "";
		sSensitivityID = "";
		sSensitivity = "";
		// Most values come as an ID field and a display field; each is set on its own, so sLSizeID
		// stays blank while sLSize is "0".
		sLSizeID = "";
		// Size and attachment count start at "0" rather than blank: Integer.parseInt("0") succeeds
		// where Integer.parseInt("") throws NumberFormatException.
		sLSize = "0";
		sAttachmentCountID ="";
		sAttachmentCount = "0";
		sCompleteAnyTimeID = "";
		sCompleteAnyTime = "";
		// sLastAccessed has no matching ID field, unlike the pairs above it.
		sLastAccessed = "";
		// The SystemAction fields below have no ID/display pairing and all start blank.
		sSystemActionItemID = "";
		sSystemActionMessage = "";
		sSystemActionMessageText = "";
		sSystemActionResponse = "";
		sSystemActionTrackInfo = "";
		sSystemActionAttachmentData = "";
		sSystemActionStageInfo = "";
		sSystemActionRouteInfo = "";
		sSystemActionForwardingNote = "";
		sSystemActionRights = "";
		sSystemActionReferAllow = "";
		sSystemActionReferList = "";
		// Hashtable rejects null keys and values with a NullPointerException, so every added field
		// needs a non-null name and value; a new item has none.
		hAddedFields = new Hashtable();
	}

	/**
	 * Returns an empty String.
	 * @return an empty String.
	 */
	public String toString()
	{
		// Concatenating an item into a larger string adds nothing; its data has to be read from
		// the fields.
		return "";
	}

	/**
	 * Does nothing with the given XML.
	 * @param sActionItemXml The XML input.
	 * @exception EWException
	 */
	public void parseActionItem( String sActionItemXml ) throws EWException
	{
	}
}
