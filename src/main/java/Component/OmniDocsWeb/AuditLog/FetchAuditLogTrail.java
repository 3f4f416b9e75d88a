/*
 * Turns an audit-trail query into a JSON reply. generateOutputParameterlist reads the AuditLog
 * object from the request's JSONRequest attribute, builds a fetch request with DMSInputXml, runs
 * it through the session bean and converts each returned AuditLog element into one JSON entry.
 * Each entry gets a label from getActionForId and a remark from GetRemarks, which hands
 * pipe-delimited comments to generateRemarks and cleans folder names with rectifyFolderName.
 * getActionForId, GetRemarks and generateRemarks all read auditLogRSB, which is loaded only at the
 * start of generateOutputParameterlist, so they must not run before it. initializeObject has to
 * run first because it supplies the request, session bean and session used by the fetch.
 */
package Component.OmniDocsWeb.AuditLog;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.JsonObject;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Returns its whole result as one JSON string from generateOutputParameterlist, using the request,
 * session bean and session stored by initializeObject.
 */
public class FetchAuditLogTrail extends ComponentBase {

    /**
     * Bundle of labels and phrase fragments that stays null until generateOutputParameterlist
     * loads it; every getString call in the helpers depends on that load, so calling them on a
     * fresh instance fails on the null field.
     */
    ResourceBundle auditLogRSB = null;

    /**
     * The fetch request is assembled inside generateOutputParameterlist, so this override builds
     * nothing.
     */
    @Override
    public void generateInputXml() throws Exception {

    }

    /**
     * Returns a string with BatchingInfo (the record counts) and AuditLogInfo (one object per
     * audit entry, in list order), or null when the JSONRequest attribute is not valid JSON.
     */
    @Override
    public String generateOutputParameterlist() throws Exception {
        boolean bFold = true;
        String sFold = null;
        // The five filters default to empty strings, so any key absent from the AuditLog object is
        // sent on as an empty value rather than null.
        String category = "";
        String objectId = "";
        String lastAuditLogId = "";
        String sortOrder = "";
        String noOfRecordsToFetch = "";

        bFold = false;
        // Loaded here, before any parsing or entry building, because the label and remark helpers
        // read this field for every entry.
        auditLogRSB = EWUtility.getResourceBundle(this.session, "odauditlog");

        StringBuffer inputXml = new StringBuffer();
        DMSInputXml dmsInputXml = new DMSInputXml();
        JSONObject inputJson = null;

        try {
            // Only a JSONException from parsing is caught, and it ends the call with null; errors
            // further down propagate out of the method.
            inputJson = new JSONObject(this.request.getAttribute("JSONRequest").toString());
        } catch (JSONException je) {
            return null;
        }
        // getJSONObject("AuditLog") sits outside the try, so a request without an AuditLog object
        // raises a JSONException to the caller instead of returning null.
        if (inputJson.getJSONObject("AuditLog").has("Category")) {
            category = inputJson.getJSONObject("AuditLog").getString("Category");
        }
        if (inputJson.getJSONObject("AuditLog").has("ObjectId")) {
            objectId = inputJson.getJSONObject("AuditLog").getString("ObjectId");
        }

        if (inputJson.getJSONObject("AuditLog").has("LastAuditLogId")) {
            lastAuditLogId = inputJson.getJSONObject("AuditLog").getString("LastAuditLogId");
        }

        if (inputJson.getJSONObject("AuditLog").has("SortOrder")) {
            sortOrder = inputJson.getJSONObject("AuditLog").getString("SortOrder");
        }

        if (inputJson.getJSONObject("AuditLog").has("NoOfRecordsToFetch")) {
            noOfRecordsToFetch = inputJson.getJSONObject("AuditLog").getString("NoOfRecordsToFetch");
        }

        // bFold is false until here and becomes true only when SortOrder is "D" in any case.
        // The same flag is passed to reInitialize, hasMoreElements and skip, so all three calls on
        // the list use one setting.
        if (sortOrder.equalsIgnoreCase("D")) {
            bFold = true;
        }

        // Category "c" in any case sends nulls for the object id and the fifth argument, so the
        // request is not tied to one object; every other category passes objectId and repeats
        // category in that fifth slot. Both branches pass the same three paging values last.
        if (category.equalsIgnoreCase("c")) {
            this.inputXml = dmsInputXml.getFetchAuditTrailXml(this.sessionBean.getCabinetName(),
                    this.sessionBean.getUserDbId(), category, null, null, null, null, null, lastAuditLogId, noOfRecordsToFetch,
                    sortOrder);
        } else {
            this.inputXml = dmsInputXml.getFetchAuditTrailXml(this.sessionBean.getCabinetName(),
                    this.sessionBean.getUserDbId(), category, objectId, category, null, null, null, lastAuditLogId, noOfRecordsToFetch,
                    sortOrder);
        }

        // The session bean sends the XML and returns the reply XML, which DMSXmlResponse parses
        // for the counts and the entry list below.
        String retXml = this.sessionBean.execute(this.inputXml);
        DMSXmlResponse auditLogXml = new DMSXmlResponse(retXml);
        JSONObject batching = new JSONObject();
        JSONObject finalObject = new JSONObject();
        // Preparing output for batching
        batching.put("NoOfRecordsFetched", auditLogXml.getVal("NoOfRecordsFetched"));
        batching.put("TotalNoOfRecords", auditLogXml.getVal("TotalNoOfRecords"));
        // Object creation and initialization
        JsonObject jsObject;
        JSONObject jsonObject = null;
        JSONArray auditListArray;
        String actionId = null;
        String remark = null;
        String actionName = "";
        String comment = null;
        String dataClassName = null;

        // The cabinet's DateFormat setting is read once for all entries, with DD/MM/YYYY as the
        // fallback, and each ActionDateTime below is reformatted with it.
        String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");
        // Each AuditLog element under AuditLogs becomes one entry in auditListArray, in the order
        // the list yields them.
        DMSXmlList auditLogList = auditLogXml.createList("AuditLogs", "AuditLog");
        auditListArray = new JSONArray();
        jsObject = new JsonObject();
        auditLogList.reInitialize(bFold);
        while (auditLogList.hasMoreElements(bFold)) {
            jsonObject = new JSONObject();
            jsonObject.put("AuditLogId", auditLogList.getVal("AuditLogId"));
            // ActionId drives both the label and the remark branch; getActionForId and GetRemarks
            // parse it as a base-10 int, so a non-numeric value ends the whole call with a
            // NumberFormatException.
            actionId = auditLogList.getVal("ActionId");
            jsonObject.put("ActionId", actionId);
            actionName = getActionForId(auditLogList.getVal("ActionId"));
            jsonObject.put("ActionName", actionName);
            jsonObject.put("ActiveObjectId", auditLogList.getVal("ActiveObjectId"));
            jsonObject.put("ActiveObjectName", auditLogList.getVal("ActiveObjectName"));
            jsonObject.put("ActionDoneBy", auditLogList.getVal("UserName"));
            jsonObject.put("ActionDateTime",
                    EWUtility.dateAndTimeWithOutMilliSec(auditLogList.getVal("ActionDateTime"), dateFormat));
            remark = "";
            comment = auditLogList.getVal("Comment");
            // The group name from Comment and the user name from ActiveObjectName are joined with
            // "#", the separator GetRemarks splits on; Comment "Sales" and name "u1" give
            // "Sales#u1", so u1 becomes the user and Sales the group.
            if (actionId.equalsIgnoreCase("108") || actionId.equalsIgnoreCase("109")) {// add/remove user to group
                remark = GetRemarks(actionId, comment + "#" + auditLogList.getVal("ActiveObjectName"));
            } else if (actionId.equalsIgnoreCase("635")) { // Associate Data Define to Folder

                dataClassName = auditLogList.getVal("NewValue");
                // Keeps only the text after the first "=" of NewValue; "Class=Invoice" gives
                // "Invoice", and a value without "=" is kept whole because indexOf returns -1 and
                // the start becomes 0.
                dataClassName = dataClassName.substring(dataClassName.indexOf("=") + 1, dataClassName.length());
                remark = GetRemarks(actionId, dataClassName);

            } else if (actionId.equalsIgnoreCase("637") || actionId.equalsIgnoreCase("645")) {

                // GetRemarks returns the comment unchanged for both ids, so the remark is exactly
                // this "Old Value : ... New Value : ..." text.
                remark = GetRemarks(actionId,
                        "Old Value : " + auditLogList.getVal("OldValue") + " New Value : " + auditLogList.getVal("NewValue"));

            } else if (actionId.equalsIgnoreCase("636")) {

                // For 636 the old value, not the comment, is what GetRemarks cleans with
                // rectifyFolderName and suffixes with " Disassociated".
                remark = GetRemarks(actionId, auditLogList.getVal("OldValue"));

            } else if (actionId.equalsIgnoreCase("644")) {

                // GetRemarks passes 644 through unchanged, so the remark reads as the comment, " :
                // " and the old value.
                remark = GetRemarks(actionId, comment + " : " + auditLogList.getVal("OldValue"));

            } else {

                // All other ids pass the raw Comment; ids with no case in GetRemarks, or an empty
                // Comment, end up with an empty remark.
                remark = GetRemarks(actionId, comment);

            }
            // The key "Comment" holds the built remark, not the raw Comment value from the reply.
            jsonObject.put("Comment", remark);
            auditListArray.put(jsonObject);
            // Ends each pass; the loop relies on this call to move to the next entry before
            // hasMoreElements is checked again.
            auditLogList.skip(bFold);
        } //End while loop
         // Construction of final array object that we will be passing in the final output
        // i.e. Batching details and AuditLogs array
        finalObject.put("BatchingInfo", batching);
        finalObject.put("AuditLogInfo", auditListArray);

        // Counts and entries go out together under BatchingInfo and AuditLogInfo.
        return finalObject.toString();
    }

    // Overriding the init method of ComponentBase class
    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        // The three fields are stored for generateOutputParameterlist, which reads the JSON body
        // from the request and runs the fetch through the session bean.
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        String optionalParam = this.request.getParameter("OptionalParameters");
        // Absent, empty, or the literal text "null" in any case means no optional parameters,
        // leaving requiredParameters as it was.
        if (optionalParam != null && !"null".equalsIgnoreCase(optionalParam) && !"".equals(optionalParam)) {

            // Each non-empty comma token is added to the inherited requiredParameters; "A,,B" adds
            // just "A" and "B" because StringTokenizer treats adjacent commas as one separator.
            StringTokenizer str = new StringTokenizer(optionalParam, ",");

            while (str.hasMoreElements()) {
                requiredParameters.add((String) str.nextElement());
            }
        }
    }

    /*
     * To Get Action for given ActionId
     */
    public String getActionForId(String actionId) {
        // Maps a numeric action id to its label from auditLogRSB; parseInt throws
        // NumberFormatException on non-numeric text, and the caller does not catch it.
        int id = Integer.parseInt(actionId, 10);

        String strAction = "";

        // Ids with no case, such as 639, 640, 647, 648 and 654, return an empty label.
        // ResourceBundle.getString throws MissingResourceException when a key is absent from the
        // bundle, so every key named here must exist in odauditlog.
        switch (id) {
        case 101:
            strAction = auditLogRSB.getString("LOG_IN");
            break;

        case 102:
            strAction = auditLogRSB.getString("LOG_OUT");
            break;

        case 103:
            strAction = auditLogRSB.getString("ATTEMPT_OF_CHANGING_PASSWORD");
            break;

        case 104:
            strAction = auditLogRSB.getString("USER_CREATED");
            break;

        case 105:
            strAction = auditLogRSB.getString("USER_DELETED");
            break;

        case 106:
            strAction = auditLogRSB.getString("GROUP_CREATED");
            break;

        case 107:
            strAction = auditLogRSB.getString("GROUP_DELETED");
            break;

        case 108:
            strAction = auditLogRSB.getString("USER_ADDED_TO_GROUP");
            break;

        case 109:
            strAction = auditLogRSB.getString("USER_DELETED_FROM_GROUP");
            break;

        case 110:
            strAction = auditLogRSB.getString("DATACLASS_CREATED");
            break;

        case 111:
            strAction = auditLogRSB.getString("DATACLASS_DELETED");
            break;

        case 112:
            strAction = auditLogRSB.getString("DATACLASS_MODIFIED");
            break;

        case 113:
            strAction = auditLogRSB.getString("GLOBAL_INDEX_CREATED");
            break;

        case 114:
            strAction = auditLogRSB.getString("GLOBAL_INDEX_DELETED");
            break;

        case 115:
            strAction = auditLogRSB.getString("GLOBAL_INDEX_MODIFIED");
            break;

        case 116:
            strAction = auditLogRSB.getString("CABINET_MANAGED");
            break;

        case 117:
            strAction = auditLogRSB.getString("PRIVILEGE_CHANGED");
            break;

        case 118:
            strAction = auditLogRSB.getString("CABINET_PROPERTIES_MODIFIED");
            break;

        case 119:
            strAction = auditLogRSB.getString("USER_PROPERTIES_MODIFIED");
            break;

        case 120:
            strAction = auditLogRSB.getString("GROUP_PROPERTIES_MODIFIED");
            break;

        case 201:
            strAction = auditLogRSB.getString("FOLDER_ADDED_IN_THIS_FOLDER");
            break;

        case 202:
            strAction = auditLogRSB.getString("FOLDER_DELETED_FROM_THIS_FOLDER");
            break;

        case 203:
            strAction = auditLogRSB.getString("DOCUMENT_ADDED");
            break;

        case 204:
            strAction = auditLogRSB.getString("FOLDER_PROPERTIES_CHANGED");
            break;

        case 205:
            strAction = auditLogRSB.getString("FOLDER_EXPORTED");
            break;

        case 206:
            strAction = auditLogRSB.getString("FOLDER_CONTENTS_PRINTED");
            break;

        case 207:
            strAction = auditLogRSB.getString("SEARCH_PERFORMED_ON_FOLDER");
            break;

        case 208:
            strAction = auditLogRSB.getString("FOLDER_MOVED_OUT_OF_THIS_FOLDER");
            break;

        case 209:

            strAction = auditLogRSB.getString("FOLDER_MOVED_IN_THIS_FOLDER");
            break;

        case 210:
            strAction = auditLogRSB.getString("FOLDER_MOVED");
            break;

        case 211:
            strAction = auditLogRSB.getString("DOCUMENT_MOVED_OUT_OF_THIS_FOLDER");
            break;

        case 212:

            strAction = auditLogRSB.getString("DOCUMENT_MOVED_IN_THIS_FOLDER");
            break;

        case 213:
            strAction = auditLogRSB.getString("FOLDER_COPIED_TO_THIS_FOLDER");
            break;

        case 214:
            strAction = auditLogRSB.getString("FOLDER_COPIED");
            break;

        case 215:
            strAction = auditLogRSB.getString("DOCUMENT_COPIED_IN_THIS_FOLDER");
            break;

        case 216:
            strAction = auditLogRSB.getString("FOLDER_REFERENCES_CREATED_INSIDE_THIS_FOLDER");
            break;

        case 217:
            strAction = auditLogRSB.getString("REFERENCE_CREATED_OF_THIS_FOLDER");
            break;
        case 218:
            strAction = auditLogRSB.getString("FOLDER_REFERENCE_DELETED_INSIDE_THIS_FOLDER");
            break;
        case 219:
            strAction = auditLogRSB.getString("DOCUMENTS_DELETED_FROM_THIS_FOLDER");
            break;

        case 220:
            strAction = auditLogRSB.getString("NOTE_ADDED_ON_FOLDER");
            break;

        case 221:
            strAction = auditLogRSB.getString("DOCUMENT_SEARCHED");
            break;

        case 222:
            strAction = auditLogRSB.getString("DOCUMENT_REFERENCE_CREATED");
            break;

        case 223:
            strAction = auditLogRSB.getString("DOCUMENT_DUPLICATED");
            break;

        case 224:
            strAction = auditLogRSB.getString("FOLDER_CREATED");
            break;

        case 301:
            strAction = auditLogRSB.getString("DOCUMENT_OPENED");
            break;
        case 302:
            strAction = auditLogRSB.getString("DOCUMENT_PRINTED");
            break;

        case 303:
            strAction = auditLogRSB.getString("DOCUMENT_ANNOTATED");
            break;

        case 304:
            strAction = auditLogRSB.getString("DOCUMENT_PROPERTIES_MODIFIED");
            break;

        case 305:
            strAction = auditLogRSB.getString("NOTES_ADDED_ON_DOCUMENT");
            break;

        case 306:
            strAction = auditLogRSB.getString("DOCUMENT_EXPORTED");
            break;

        case 307:
            strAction = auditLogRSB.getString("DOCUMENT_VERSION_CREATED");
            break;

        case 308:
            strAction = auditLogRSB.getString("DOCUMENT_VERSION_DELETED");
            break;

        case 309:
            strAction = auditLogRSB.getString("DOCUMENT_VERSION_SET_AS_LATEST");
            break;

        case 310:
            strAction = auditLogRSB.getString("DOCUMENT_LINKED");
            break;

        case 311:
            strAction = auditLogRSB.getString("DOCUMENT_DELINKED");
            break;

        case 312:
            strAction = auditLogRSB.getString("DOCUMENT_POSTED");
            // 313 reuses the DOCUMENT_DUPLICATED key of 223, but the remarks differ: 313 shows the
            // whole comment, while 223 keeps only the text after the first pipe.
            break;

        case 313:
            strAction = auditLogRSB.getString("DOCUMENT_DUPLICATED");
            break;

        case 314:
            strAction = auditLogRSB.getString("DOCUMENT_CHECKED_OUT");
            break;

        case 315:
            strAction = auditLogRSB.getString("DOCUMENT_CHECKED_IN");
            break;

        case 316:
            strAction = auditLogRSB.getString("DOCUMENT_REFERENCE_CREATED");
            break;
        case 317:
            strAction = auditLogRSB.getString("DOCUMENT_MOVED");
            break;

        case 318:

            strAction = auditLogRSB.getString("DOCUMENT_COPIED");
            break;

        case 319:
            strAction = auditLogRSB.getString("UNDO_CHECKOUT_DOCUMENT");
            break;

        case 320:
            strAction = auditLogRSB.getString("DOCUMENT_IMAGE_CHANGED");
            break;

        case 321:
            strAction = auditLogRSB.getString("DOCUMENT_CREATED");
            break;

        case 322:
            strAction = auditLogRSB.getString("DOCUMENT_FORWARDED");
            break;

        // 501 reuses the NOTE_ADDED_ON_FOLDER key of 220, yet GetRemarks gives 501 a remark with
        // the folder name and 220 none.
        case 501:
            strAction = auditLogRSB.getString("NOTE_ADDED_ON_FOLDER");

            break;

        case 502:
            strAction = auditLogRSB.getString("NOTE_DELETED_FROM_FOLDER");
            break;

        case 503:
            strAction = auditLogRSB.getString("MERGE_FOLDER");
            break;

        case 504:
            strAction = auditLogRSB.getString("PRINT_NOTES");
            break;
        // 633 and 634 share one label, and GetRemarks has no case for either, so their remark is
        // always empty.
        case 633:
            strAction = auditLogRSB.getString("PROPERTY_MODIFIED");
            break;
        case 634:
            strAction = auditLogRSB.getString("PROPERTY_MODIFIED");
            break;
        case 635:
            strAction = auditLogRSB.getString("Associate_DataDef_Folder");
            break;
        case 636:
            strAction = auditLogRSB.getString("Dissociate_DataDef");
            break;
        case 637:
            strAction = auditLogRSB.getString("Set_Data_Def_Folder");
            break;
        case 638:
            strAction = auditLogRSB.getString("Folder_Shared");
            break;
        case 641:
            strAction = auditLogRSB.getString("Document_Locked");
            break;
        case 642:
            strAction = auditLogRSB.getString("Document_UnLocked");
            break;
        case 643:
            strAction = auditLogRSB.getString("DOCUMENT_DATACLASS_ADDED");
            break;
        case 644:
            strAction = auditLogRSB.getString("DOCUMENT_DATACLASS_REMOVED");
            break;
        case 645:
            strAction = auditLogRSB.getString("DOCUMENT_DATACLASS_MODIFIED");
            break;
        case 646:
            strAction = auditLogRSB.getString("Document_Shared");
            break;
        case 649:
            strAction = auditLogRSB.getString("VERSION_COMMENT_MODIFIED");
            break;
        case 650:
            strAction = auditLogRSB.getString("DOCUMENT_GLOBALINDEX_ADDED");
            break;
        case 651:
            strAction = auditLogRSB.getString("DOCUMENT_GLOBALINDEX_MODIFIED");
            break;
        case 652:
            strAction = auditLogRSB.getString("DOCUMENT_GLOBALINDEX_REMOVED");
            break;
        case 653:
            strAction = auditLogRSB.getString("DOCUMENT_KEYWORD_MODIFIED");
            break;
        case 655:
            strAction = auditLogRSB.getString("DOCUMENT_RESHUFFLED");
            break;
        }

        return strAction;

    }

    /**
     * This method creates the comment for actionid corresponding to comment string.
     *
     */
    public String GetRemarks(String actionId, String comment) {
        // Builds the remark by wrapping the comment in bundle phrases joined by single spaces;
        // composite ids go to generateRemarks with a count that selects how the pipe-separated
        // comment is parsed.
        String space = " ";
        int id = Integer.parseInt(actionId, 10);
        String username = "";
        String groupname = "";

        int pos = -1;
        String remarks = "";

        // Checked before the switch, so an empty comment gives an empty remark for every id,
        // including the pass-through ids.
        if ("".equals(comment)) {
            return remarks;
        }
        // Ids without a case here, for example 102, 118, 633, 634, 641 and 655, keep the empty
        // remark.
        switch (id) {
        case 101: // login
        case 117:// PRIVILEGE_CHANGED
        {
            // 101 and 117 show the comment exactly as stored.
            remarks = comment;
            break;
        }
        case 103:// PASSWORD_CHANGED_FOR_USER
        {
            remarks = auditLogRSB.getString("PASSWORD_CHANGED_FOR_USER") + space + comment;
            break;
        }
        case 104:// USER_CREATED
        {
            // Simple ids put the comment between a subject label and a verb label; 104 with "u1"
            // gives the USER text, " u1 ", then the CREATED text.
            remarks = auditLogRSB.getString("USER") + space + comment + space + auditLogRSB.getString("CREATED");
            break;
        }
        case 105:// USER_DELETED
        {
            remarks = auditLogRSB.getString("USER") + space + comment + space + auditLogRSB.getString("DELETED");
            break;
        }
        case 106:// GROUP_CREATED
        {
            remarks = auditLogRSB.getString("GROUP") + space + comment + space + auditLogRSB.getString("CREATED");
            break;
        }
        case 107:// GROUP_DELETED
        {
            remarks = auditLogRSB.getString("GROUP") + space + comment + space + auditLogRSB.getString("DELETED");
            break;
        }
        case 108:// USER_ADDED_TO_GROUP
        {

            // Expects "group#user" as built by generateOutputParameterlist: text after the first
            // "#" is the user and text before it the group; without "#" the remark stays empty.
            pos = comment.indexOf("#");
            if (pos != -1) {
                username = comment.substring(pos + 1, comment.length());
                groupname = comment.substring(0, pos);

                remarks = auditLogRSB.getString("USER") + space + username + space + auditLogRSB.getString("ADDED_TO_GROUP") + space + groupname;
            }
            break;
        }
        case 109:// USER_DELETED_FROM_GROUP
        {
            // Same split as 108, with the REMOVED_FROM_GROUP phrase in the middle.
            pos = comment.indexOf("#");
            if (pos != -1) {
                username = comment.substring(pos + 1, comment.length());
                groupname = comment.substring(0, pos);
                remarks = auditLogRSB.getString("USER") + space + username + space + auditLogRSB.getString("REMOVED_FROM_GROUP") + space
                        + groupname;
            }
            break;
        }
        case 110:// DATACLASS_CREATED
        {
            remarks = auditLogRSB.getString("DATACLASS") + space + comment + space + auditLogRSB.getString("CREATED");
            break;
        }
        case 111:// DATACLASS_DELETED
        {
            remarks = auditLogRSB.getString("DATACLASS") + space + comment + space + auditLogRSB.getString("DELETED");
            break;
        }
        case 112:// DATACLASS_MODIFIED
        {
            remarks = auditLogRSB.getString("DATACLASS") + space + comment + space + auditLogRSB.getString("MODIFIED");
            break;
        }
        case 113:// GLOBAL_INDEX_CREATED
        {
            remarks = auditLogRSB.getString("GLOBALINDEX") + space + comment + space + auditLogRSB.getString("CREATED");
            break;
        }

        case 114:// GLOBAL_INDEX_DELETED
        {
            remarks = auditLogRSB.getString("GLOBALINDEX") + space + comment + space + auditLogRSB.getString("DELETED");
            break;
        }

        case 115:// GLOBAL_INDEX_MODIFIED
        {
            remarks = auditLogRSB.getString("GLOBALINDEX") + space + comment + space + auditLogRSB.getString("MODIFIED");
            break;
        }

        case 116:// CABINET_MANAGED
        {
            // 116 expects three pipe-separated fields: a folder, a cabinet name and a second
            // folder; see count 3 in generateRemarks.
            remarks = generateRemarks(comment, id, 3);
            break;
        }

        case 119:// USER_PROPERTIES_MODIFIED
        case 120:// GROUP_PROPERTIES_MODIFIED
        {
            // 119 and 120 expect two pipe fields: the first follows the USER or GROUP label, the
            // second follows the PROPERTIES_ARE_MODIFIED_BY_USER phrase.
            remarks = generateRemarks(comment, id, 2);
            break;
        }
        // Folder
        case 201:// FOLDER_ADDED_IN_THIS_FOLDER
        {
            // Folder names go through rectifyFolderName, while document names (203, 301 and
            // others) are used as given.
            remarks = auditLogRSB.getString("FOLDER") + space + rectifyFolderName(comment) + space + auditLogRSB.getString("ADDED");
            break;
        }
        case 202:// FOLDER_DELETED_FROM_THIS_FOLDER
        {
            remarks = auditLogRSB.getString("FOLDER") + space + rectifyFolderName(comment) + space + auditLogRSB.getString("DELETED");
            break;
        }
        case 203:// DOCUMENT_ADDED
        {
            remarks = auditLogRSB.getString("DOCUMENT") + space + comment + space + auditLogRSB.getString("ADDED");
            break;
        }
        case 204:// FOLDER_PROPERTIES_CHANGED
        {
            remarks = auditLogRSB.getString("FOLDER") + space + rectifyFolderName(comment) + space + auditLogRSB.getString("PROPERTIES_MODIFIED");
            break;
        }
        case 205:// FOLDER_EXPORTED
        {
            remarks = auditLogRSB.getString("FOLDER") + space + rectifyFolderName(comment) + space + auditLogRSB.getString("EXPORTED");
            break;
        }
        case 206:// FOLDER_CONTENTS_PRINTED
        {
            remarks = auditLogRSB.getString("FOLDER") + space + rectifyFolderName(comment) + space + auditLogRSB.getString("PRINTED");
            break;
        }
        case 207:// SEARCH_PERFORMED_ON_FOLDER
        {
            // 207, 220 and 221 always give an empty remark, even when the comment has text.
            remarks = "";

            break;
        }
        case 208:// FOLDER_MOVED_OUT_OF_THIS_FOLDER
        case 209:// FOLDER_MOVED_IN_THIS_FOLDER
        case 210:// FOLDER_MOVED
        case 211: // DOCUMENT_MOVED_OUT_OF_THIS_FOLDER
        {
            // Both this group and the next use count 4, and generateRemarks then picks a separate
            // parse for each id.
            remarks = generateRemarks(comment, id, 4);
            break;
        }

        case 212:// DOCUMENT_MOVED_IN_THIS_FOLDER
        case 213:// FOLDER_COPIED_TO_THIS_FOLDER
        case 215:// DOCUMENT_COPIED_IN_THIS_FOLDER
        {
            remarks = generateRemarks(comment, id, 4);
            break;
        }
        case 214:// FOLDER_COPIED
        {
            // 214 uses count 5, whose parse splits the first pipe field on "#" rather than reading
            // further pipe fields.
            remarks = generateRemarks(comment, id, 5);
            break;
        }

        case 216:// FOLDER_REFERENCES_CREATED_INSIDE_THIS_FOLDER
        case 217:// REFERENCE_CREATED_OF_THIS_FOLDER
        case 218:// FOLDER_REFERENCE_DELETED_INSIDE_THIS_FOLDER
        case 219:// DOCUMENTS_DELETED_FROM_THIS_FOLDER
        case 222:// DOCUMENT_REFERENCE_CREATED
        case 223:// DOCUMENT_DUPLICATED
        {
            // Two-field ids: generateRemarks splits at the first "|" and chooses the phrase by id.
            remarks = generateRemarks(comment, id, 2);
            break;
        }

        case 220:// NOTE_ADDED_ON_FOLDER
        {
            remarks = "";

            break;
        }

        case 221:// DOCUMENT_SEARCHED
        {
            remarks = "";

            break;
        }
        case 224:// FOLDER_CREATED
        {
            remarks = auditLogRSB.getString("FOLDER") + space + rectifyFolderName(comment) + space + auditLogRSB.getString("CREATED");
            break;
        }

        // Document
        case 301:// DOCUMENT_OPENED
        {
            remarks = auditLogRSB.getString("DOCUMENT") + space + comment + space + auditLogRSB.getString("OPENED");
            break;
        }
        case 302:// DOCUMENT_PRINTED
        {
            remarks = auditLogRSB.getString("DOCUMENT") + space + comment + space + auditLogRSB.getString("PRINTED");
            break;
        }
        case 303:// DOCUMENT_ANNOTATED
        {
            remarks = auditLogRSB.getString("DOCUMENT") + space + comment + space + auditLogRSB.getString("ANNOTATED");
            break;
        }
        case 304:// DOCUMENT_PROPERTIES_MODIFIED
        {
            remarks = auditLogRSB.getString("PROPERTIES_OF_DOCUMENT") + space + comment + space + auditLogRSB.getString("MODIFIED");
            break;
        }
        case 305:// NOTES_ADDED_ON_DOCUMENT

        {
            remarks = auditLogRSB.getString("NOTES_ADDED_TO_THE_DOCUMENT") + space + comment;
            break;
        }
        case 306:// DOCUMENT_EXPORTED
        {
            remarks = auditLogRSB.getString("DOCUMENT") + space + comment + space + auditLogRSB.getString("EXPORTED");
            break;
        }
        case 307:
            // DOCUMENT_VERSION_CREATED
        case 308:
            // DOCUMENT_VERSION_DELETED
        case 309:
            // DOCUMENT_VERSION_SET_AS_LATEST
        case 310:
            // DOCUMENT_LINKED
        case 311:
            // DOCUMENT_DELINKED
        case 312:
            // DOCUMENT_POSTED
        case 316:// DOCUMENT_REFERENCE_CREATED
        {
            // Version, link and post ids also take two fields, the first placed after the subject
            // label and the second after the verb phrase.
            remarks = generateRemarks(comment, id, 2);
            break;
        }
        case 313:// DOCUMENT_DUPLICATED
        {
            remarks = auditLogRSB.getString("DOCUMENT") + space + comment + space + auditLogRSB.getString("DUPLICATED");
            break;
        }
        case 314:// DOCUMENT_CHECKED_OUT
        {
            remarks = auditLogRSB.getString("DOCUMENT") + space + comment + space + auditLogRSB.getString("CHECKED_OUT");
            break;
        }
        case 315:// DOCUMENT_CHECKED_IN
        {
            remarks = auditLogRSB.getString("DOCUMENT") + space + comment + space + auditLogRSB.getString("CHECKED_IN");
            break;

        }
        case 317:// DOCUMENT_MOVED
        {
            // 317 expects "x|document|from|to"; the part before the first pipe is dropped by the
            // count 4 parse.
            remarks = generateRemarks(comment, id, 4);
            break;
        }

        case 318:// DOCUMENT_COPIED
        {
            // 318 uses the same four-field layout as 317, parsed by count 6 with the
            // COPIED_FROM_FOLDER phrase.
            remarks = generateRemarks(comment, id, 6);
            break;
        }

        case 319:// UNDO_CHECKOUT_DOCUMENT
        {
            remarks = auditLogRSB.getString("DOCUMENT") + space + comment + space + auditLogRSB.getString("UNDO_CHECKED_OUT");
            break;
        }
        case 320:// DOCUMENT_IMAGE_CHANGED
        {
            remarks = auditLogRSB.getString("DOCUMENT") + space + comment + space + auditLogRSB.getString("MODIFIED");
            break;
        }
        case 321:// DOCUMENT_CREATED
        {
            remarks = auditLogRSB.getString("DOCUMENT") + space + comment + space + auditLogRSB.getString("CREATED");
            break;
        }
        case 322:// DOCUMENT_FORWARDED
        {
            remarks = auditLogRSB.getString("DOCUMENT") + space + comment + space + auditLogRSB.getString("FORWARDED");
            break;
        }

        // Folder
        case 501:// NOTE_ADDED_ON_FOLDER
        {
            remarks = auditLogRSB.getString("NOTE_ADDED_ON_FOLDER") + space + rectifyFolderName(comment);
            break;
        }
        case 502:// NOTE_DELETED_FROM_FOLDER
        {
            remarks = auditLogRSB.getString("NOTE_DELETED_FROM_FOLDER") + space + rectifyFolderName(comment);
            break;
        }
        case 503:// MERGE_FOLDER
        {
            // 503 takes two folder fields, and both are cleaned by rectifyFolderName.
            remarks = generateRemarks(comment, id, 2);
            break;
        }
        case 504:// PRINT_NOTES
        {
            remarks = auditLogRSB.getString("PRINT_THE_NOTES_OF_FOLDER") + space + rectifyFolderName(comment);
            break;
        }

        case 635:// Associate Data Define to Folder
        {
            // For 635 the caller passes only the text after "=" in NewValue, and it is cleaned
            // like a folder name here.
            remarks = auditLogRSB.getString("DATACLASS") + space + rectifyFolderName(comment) + space + auditLogRSB.getString("ASSOCIATED");
            break;
        }
        case 636:// Dissociate Data Define to Folder
        {
            // 636 uses a fixed English suffix instead of a bundle key.
            remarks = rectifyFolderName(comment) + " Disassociated";
            break;
        }
        case 637:// Set Data Define on Folder
        {
            // Ids from 637 onward mostly pass the comment through; only 638, 646 and 653 prefix a
            // bundle phrase.
            remarks = comment;
            break;
        }
        case 638:// Folder Shared
        {
            remarks = auditLogRSB.getString("Folder_Shared") + space + comment;
            break;
        }
        case 642:// UnLock Document
        {
            remarks = comment;
            break;
        }
        case 643:// Add DataClass
        {
            remarks = comment;
            break;
        }
        case 644:// Delete Data Class
        {
            remarks = comment;
            break;
        }
        case 645:// Modify Data Class
        {
            remarks = comment;
            break;
        }
        case 646:// Document Shared
        {
            remarks = auditLogRSB.getString("Document_Shared") + space + comment;
            break;
        }
        case 649:// Version comment modified
        {
            remarks = comment;
            break;
        }
        case 650:// Global Index add
        {
            remarks = comment;
            break;
        }
        case 651:// Global Index Modify
        {
            remarks = comment;
            break;
        }
        case 652:// Global Index Delete
        {
            remarks = comment;
            break;
        }
        case 653:// Modify Keyword for Document
        {
            remarks = auditLogRSB.getString("KEYWORD_MODIFIED_FOR_DOC") + space + comment;
            break;
        }
        }
        return remarks;
    }

    /**
     * This method returns the remarks for actionid.
     *
     */

    public String generateRemarks(String comment, int id, int cnt) {
        // The comment is split at its first "|" into str1 and the rest, and cnt selects how the
        // rest is read; a comment without any "|" returns an empty string for every count.
        String str1 = "";
        String str2 = "";
        String str3 = "";
        String str4 = "";
        String str5 = "";
        String str6 = "";
        String strRemark = "";
        String space = " ";
        int pos = 0;

        pos = comment.indexOf("|", 0);
        if (pos != -1) {
            str1 = comment.substring(0, pos);
            comment = comment.substring(pos + 1);

            // With count 2 the whole rest, including any further pipes, becomes str2; 503 with
            // "F1|F2" gives the FOLDER text, F1, MERGED_WITH_FOLDER and F2.
            if (cnt == 2) {
                str2 = comment;
                switch (id) {
                case 119:// USER_PROPERTIES_MODIFIED
                {
                    strRemark = auditLogRSB.getString("USER") + space + str1 + space + auditLogRSB.getString("PROPERTIES_ARE_MODIFIED_BY_USER")
                            + space + str2;
                    break;
                }
                case 120:// GROUP_PROPERTIES_MODIFIED
                {
                    strRemark = auditLogRSB.getString("GROUP") + space + str1 + space + auditLogRSB.getString("PROPERTIES_ARE_MODIFIED_BY_USER")
                            + space + str2;
                    break;
                }
                case 216:// FOLDER REFERENCES CREATED INSIDE THIS FOLDER
                {
                    strRemark = auditLogRSB.getString("REFERENCE_OF_FOLDER") + space + rectifyFolderName(str1) + space
                            + auditLogRSB.getString("CREATED_IN_FOLDER") + space + rectifyFolderName(str2);
                    break;
                }
                case 217:// REFERENCE_CREATED_OF_THIS_FOLDER
                {
                    strRemark = auditLogRSB.getString("REFERENCE_OF_FOLDER") + space + rectifyFolderName(str1) + space
                            + auditLogRSB.getString("CREATED_IN_FOLDER") + space + rectifyFolderName(str2);
                    break;
                }
                case 218:// REFERENCE_DELETED_FROM_FOLDER
                {
                    strRemark = auditLogRSB.getString("REFERENCE_OF_FOLDER") + space + rectifyFolderName(str1) + space
                            + auditLogRSB.getString("DELETED_FROM_FOLDER") + space + rectifyFolderName(str2);
                    break;
                }
                case 219:// DOCUMENTS DELETED FROM THIS FOLDER
                {
                    strRemark = auditLogRSB.getString("DOCUMENT") + space + str1 + space + auditLogRSB.getString("DELETED_FROM_FOLDER") + space
                            + rectifyFolderName(str2);
                    break;
                }
                case 222:// REFERENCE_CREATED_OF_THIS_DOCUMENT
                {
                    strRemark = auditLogRSB.getString("REFERENCE_OF_DOCUMENT") + space + str1 + space
                            + auditLogRSB.getString("CREATED_IN_FOLDER") + space + rectifyFolderName(str2);
                    break;
                }
                case 223:// DOCUMENT_DUPLICATED
                {
                    // 223 uses only the second field and drops the first.
                    strRemark = auditLogRSB.getString("DOCUMENT") + space + str2 + space + auditLogRSB.getString("DUPLICATED");
                    break;
                }
                case 307:// DOCUMENT_VERSION_CREATED
                {
                    strRemark = auditLogRSB.getString("VERSION") + space + str1 + space + auditLogRSB.getString("CREATED_FOR_DOCUMENT") + space
                            + str2;
                    break;
                }
                case 308:// DOCUMENT_VERSION_DELETED
                {
                    strRemark = auditLogRSB.getString("VERSION") + space + str1 + space + auditLogRSB.getString("DELETED_FOR_DOCUMENT") + space
                            + str2;
                    break;
                }
                case 309:// DOCUMENT_VERSION_SET_AS_LATEST
                {
                    strRemark = auditLogRSB.getString("VERSION") + space + str1 + space + auditLogRSB.getString("SET_AS_THE_LATEST_VERSION")
                            + space + str2;
                    break;
                }
                case 310:// DOCUMENT_LINKED
                {
                    strRemark = auditLogRSB.getString("DOCUMENT") + space + str1 + space + auditLogRSB.getString("LINKED_WITH_DOCUMENT") + space
                            + str2;
                    break;
                }
                case 311:// DOCUMENT_DELINKED
                {
                    strRemark = auditLogRSB.getString("DOCUMENT") + space + str1 + space + auditLogRSB.getString("DELINKED_FROM_DOCUMENT")
                            + space + str2;
                    break;
                }
                case 312:// DOCUMENT_POSTED
                {
                    strRemark = auditLogRSB.getString("DOCUMENT") + space + str1 + space + auditLogRSB.getString("POSTED_TO_USER") + space
                            + str2;
                    break;
                }
                case 316:// DOCUMENT_REFERENCE_CREATED
                {
                    strRemark = auditLogRSB.getString("REFERENCE_OF_DOCUMENT") + space + str1 + space
                            + auditLogRSB.getString("CREATED_IN_FOLDER") + space + rectifyFolderName(str2);
                    break;
                }

                case 503:// MERGE_FOLDER
                {
                    strRemark = auditLogRSB.getString("FOLDER") + space + rectifyFolderName(str1) + space
                            + auditLogRSB.getString("MERGED_WITH_FOLDER") + space + rectifyFolderName(str2);
                    break;
                }
                }

                // Any id not listed under count 2 returns an empty remark.
                return strRemark;
            } else if (cnt == 3) {
                // The rest is split at its next pipe: "F1|Cab|F2" gives str1 F1, str2 Cab and str3
                // F2; without a second pipe str2 stays empty and str3 takes the rest.
                str3 = comment;
                if (comment.indexOf("|", 0) != -1) {
                    str2 = comment.substring(0, comment.indexOf("|", 0));
                    str3 = comment.substring(comment.indexOf("|", 0) + 1);
                }
                switch (id) {
                case 116:// CABINET_MANAGED
                {
                    // Only 116 uses count 3; both folders are cleaned, but the cabinet name in
                    // str2 is used as given.
                    strRemark = auditLogRSB.getString("FOLDER") + space + rectifyFolderName(str1) + space
                            + auditLogRSB.getString("MANAGED_TO_CABINET") + space + str2 + space + auditLogRSB.getString("IN_FOLDER") + space
                            + rectifyFolderName(str3);
                    break;
                }
                }
                return strRemark;
            } else if (cnt == 4) {
                // str4 starts as everything after the first pipe; these cases either overwrite
                // str1 (208 to 210) or do not use it.
                str4 = comment;

                switch (id) {
                case 208:// FOLDER_MOVED_OUT_OF_THIS_FOLDER
                case 209:// FOLDER_MOVED_IN_THIS_FOLDER
                case 210: // FOLDER_MOVED
                {
                    // Reads three more fields from the rest: "x|F1|F2|F3" gives folder F1 moved
                    // from F2 to F3. Once one pipe is found in the rest a second one must follow,
                    // because the second indexOf result goes straight into substring.
                    int temp = comment.indexOf("|", 0);
                    if (temp != -1) {
                        str1 = comment.substring(0, temp);
                        comment = comment.substring(temp + 1);

                        temp = comment.indexOf("|", 0);
                        str3 = comment.substring(0, temp);
                        comment = comment.substring(temp + 1);
                        str4 = comment;

                    }
                    // If the rest has no pipe, str1 keeps the first field, str3 stays empty and
                    // str4 holds the rest.
                    strRemark = auditLogRSB.getString("FOLDER") + space + rectifyFolderName(str1) + space + auditLogRSB.getString("MOVED_FROM")
                            + space + rectifyFolderName(str3) + space + auditLogRSB.getString("TO") + space + rectifyFolderName(str4);
                    break;
                }
                case 211:// DOCUMENT_MOVED_OUT_OF_THIS_FOLDER
                {
                    // The split result is indexed directly, so the rest must yield at least three
                    // fields; split drops trailing empty strings, so "a|b|" gives only two. The
                    // middle field is not passed through rectifyFolderName.
                    String[] arrOfStr = str4.split("\\|");
                    strRemark = auditLogRSB.getString("DOCUMENT") + space + arrOfStr[0] + space + auditLogRSB.getString("MOVED_FROM_FOLDER")
                            + space + arrOfStr[1] + space + auditLogRSB.getString("TO") + space + rectifyFolderName(arrOfStr[2]);
                    break;
                }
                case 212:// DOCUMENT_MOVED_IN_THIS_FOLDER
                {
                    // With fewer than three fields, str2 and str3 stay empty and str4 keeps the
                    // whole rest; "x|Doc|F1|F2" gives document Doc moved from F1 to F2.
                    String[] parts = str4.split("\\|");
                    if (parts.length >= 3) {
                        str2 = parts[0];
                        str3 = parts[1];
                        str4 = parts[2];
                    }
                    strRemark = auditLogRSB.getString("DOCUMENT") + space + str2 + space + auditLogRSB.getString("MOVED_FROM_FOLDER") + space
                            + rectifyFolderName(str3) + space + auditLogRSB.getString("TO") + space + rectifyFolderName(str4);
                    break;
                }
                case 213:// FOLDER_COPIED_TO_THIS_FOLDER
                case 214:// FOLDER_COPIED
                {
                    // Only the first and last fields of the rest are used: "x|F1|mid|F2" gives F1
                    // copied to F2. Without a pipe, str3 stays empty and str4 is the whole rest.
                    if (str4.indexOf("|") != -1) {
                        str3 = str4.substring(0, str4.indexOf("|"));
                        str4 = str4.substring(str4.lastIndexOf("|") + 1);
                    }
                    strRemark = auditLogRSB.getString("FOLDER") + space + rectifyFolderName(str3) + space
                            + auditLogRSB.getString("COPIED_TO_FOLDER") + space + rectifyFolderName(str4);
                    break;
                }
                case 215:// DOCUMENT_COPIED_IN_THIS_FOLDER
                {
                    if (str4.indexOf("|") != -1) {
                        str3 = str4.substring(0, str4.indexOf("|"));
                        str4 = str4.substring(str4.lastIndexOf("|") + 1);
                    }
                    strRemark = auditLogRSB.getString("DOCUMENT") + space + str3 + space + auditLogRSB.getString("COPIED_TO") + space
                            + rectifyFolderName(str4);
                    break;
                }
                case 317:// DOCUMENT_MOVED
                {
                    String[] parts = str4.split("\\|");
                    if (parts.length >= 3) {
                        str2 = parts[0];
                        str3 = parts[1];
                        str4 = parts[2];
                    }
                    strRemark = auditLogRSB.getString("DOCUMENT") + space + str2 + space + auditLogRSB.getString("MOVED_FROM_FOLDER") + space
                            + rectifyFolderName(str3) + space + auditLogRSB.getString("TO_FOLDER") + space + rectifyFolderName(str4);
                    break;
                }
                }

                return strRemark;
            } else if (cnt == 5) {
                // Reads only the first pipe field: "F1#F2|x" gives F1 copied to F2, and without
                // "#" both names stay empty.
                int delimiterPos = str1.indexOf("#");
                if (delimiterPos != -1) {
                    str3 = str1.substring(0, delimiterPos);
                    str4 = str1.substring(delimiterPos + 1);
                }
                switch (id) {
                case 214:// FOLDER_COPIED
                {
                    strRemark = auditLogRSB.getString("FOLDER") + space + rectifyFolderName(str3) + space + auditLogRSB.getString("COPIED_TO")
                            + space + rectifyFolderName(str4);
                    break;
                }
                }

                return strRemark;
            } else if (cnt == 6) {

                // Parsed like 317 but into str4 to str6: "x|Doc|F1|F2" gives Doc copied from F1 to
                // F2; with fewer than three fields str4 and str5 stay empty and str6 is the rest.
                str6 = comment;
                switch (id) {
                case 318: // DOCUMENT_COPIED
                {
                    String[] parts = str6.split("\\|");
                    if (parts.length >= 3) {
                        str4 = parts[0];
                        str5 = parts[1];
                        str6 = parts[2];
                    }
                    strRemark = auditLogRSB.getString("DOCUMENT") + space + str4 + space + auditLogRSB.getString("COPIED_FROM_FOLDER") + space
                            + rectifyFolderName(str5) + space + auditLogRSB.getString("TO_FOLDER") + space + rectifyFolderName(str6);
                    break;
                }
                }

                return strRemark;
            }
        }
        // Reached when the comment has no "|" or the count is not 2 to 6.
        return strRemark;
    }

    /**
     * This method rectify foldername.
     * 
     */
    public String rectifyFolderName(String foldername) {
        // Case-insensitive: any name containing "_trash" becomes " TRASH", otherwise any
        // containing "_inbox" becomes " INBOX"; "_trash" is tested first, so a name holding both
        // shows TRASH. The replacement keeps a leading space, so after a caller's separator two
        // spaces precede it; "u1_Inbox" becomes " INBOX", and other names are returned unchanged.
        if (foldername.toLowerCase().indexOf("_trash") != -1) {
            foldername = " TRASH";
        } else if (foldername.toLowerCase().indexOf("_inbox") != -1) {
            foldername = " INBOX";
        }
        return foldername;
    }
}
