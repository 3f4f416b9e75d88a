/*
 * Saves an RMS configuration sent as JSON onto an existing folder. generateOutputParameterlist
 * parses the request and derives a search flag and a type comment. It then asks the DMS, through
 * the session bean, for the System_Config data definition and its field index IDs, and sends one
 * ChangeFolderProperty call that writes the name, comment, category and whole request JSON into
 * those fields. initializeObject must run first, because it stores the request, session bean and
 * session that generateOutputParameterlist reads. On success the result is JSON carrying a
 * ReloadId built from the DMS response.
 */
package Component.rms.api;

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

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AddConfigurationRMS extends ComponentBase {

    @Override
    public void generateInputXml() throws Exception {
    }

    @Override
    public String generateOutputParameterlist() throws Exception {
        String inputxml = "";
        DMSInputXml dmsInputXml = new DMSInputXml();
        String outputxml;
        String reloadId;
        try {
            // The request JSON comes from the JSONRequest request attribute, not from a parameter.
            // Any missing key in getString, getJSONObject, getJSONArray or getBoolean throws
            // JSONException, which ends in the IOException below.
            JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
            JSONObject configJson = jsonObject.getJSONObject("rmsConfiguration");
            String configurationName = configJson.getString("configurationName");
            JSONObject flags = configJson.getJSONObject("flags");
            String folderIndex = flags.getString("folderId");
            JSONArray searchOn = configJson.getJSONArray("searchOn");
            String flag = "";
            // Entries are read in array order, and a later checked entry can overwrite the result
            // of an earlier one. Record then Filepart gives R then X, and Filepart then Record
            // gives P then X. Record then File gives F, while X stays X when File follows.
            // Unchecked entries leave the flag alone.
            for (int i=0;i<searchOn.length();i++){
                JSONObject obj = searchOn.getJSONObject(i);
                if(obj.getString("value").equalsIgnoreCase("Record") && obj.getBoolean("checked")){
                    if(flag.equalsIgnoreCase("P"))
                        flag = "X";
                    else
                        flag = "R";
                }
                if(obj.getString("value").equalsIgnoreCase("Filepart") && obj.getBoolean("checked")){
                    if(flag.equalsIgnoreCase("R"))
                        flag = "X";
                    else
                        flag = "P";
                }
                if(obj.getString("value").equalsIgnoreCase("File") && obj.getBoolean("checked")){
                    if(flag.equalsIgnoreCase("X"))
                        flag = "X";
                    else
                        flag = "F";
                }
                // Box replaces whatever was set so far with B, though a checked entry after it in
                // the array can still overwrite it.
                if(obj.getString("value").equalsIgnoreCase("Box") && obj.getBoolean("checked"))
                    flag = "B";
            }
            String folderName = configurationName;
            // A draft comment carries only the type, for example "RMSProcessFileDraft -
            // Retention". Otherwise the flag is appended, so type Retention with Record and
            // Filepart checked gives "RMSProcessFile - Retention - X".
            String comment = "RMSProcessFileDraft - "+configJson.getString("type");
            if(!flags.getBoolean("isDraft"))
                comment = "RMSProcessFile - "+configJson.getString("type")+" - "+flag;
            String ownerIndex = "" + sessionBean.getLoggedInUser().getUserIndex();
            //Getting System_Config Index
            String ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(),
                    sessionBean.getUserDbId(), "X", "System_Config", "", "", "", "");
            String opxml2 = "";
            // Each DMS call is a synchronous execute on the session bean. An EWException thrown
            // here is not caught by the JSONException handler and leaves the method directly.
            opxml2 = sessionBean.execute(ipxml2);
            DMSXmlResponse xmlresp2 = new DMSXmlResponse(opxml2);
            // The ObjectIndex of the System_Config data definition is needed to request its field
            // list next.
            String datadefIndex = xmlresp2.getVal("ObjectIndex");

            //Get CriterionName, CriterionType, CriterionCategory and ConfigXML field index
            String ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(),
                    sessionBean.getUserDbId(), datadefIndex);
            String opxml3 = "";
            opxml3 = sessionBean.execute(ipxml3);
            DMSXmlResponse xmlresp3 = new DMSXmlResponse(opxml3);
            DMSXmlList fieldList = xmlresp3.createList("Fields", "Field");
            String CriterionNameId = "";
            String ConfigXMLId = "";
            String CriterionTypeId = "";
            String CriterionCategoryId = "";
            // If the list is null or a field name is absent, that ID stays empty and is written as
            // an empty IndexId. If a name appears twice, the last match wins.
            if (fieldList != null) {
                fieldList.reInitialize(true);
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
                    // skip moves the list cursor to the next field; without it, hasMoreElements
                    // would keep seeing the same field.
                    fieldList.skip(true);
                }
            }

            // Three string fields (IndexType S) hold the configuration name, the comment and the
            // fixed category Tools. The text field (IndexType T) holds the full request JSON, not
            // only rmsConfiguration. Each user-supplied value goes through escapeXml, so &, < and
            // > become entities. This block is passed to getChangeFolderPropertyXml together with
            // the folderId from flags and the comment.
            String fieldsXml = "<DataDefName>System_Config</DataDefName>"
                    + "<Fields>"
                    + "<Field>"
                    + "<IndexId>" + CriterionNameId + "</IndexId>"
                    + "<IndexValue>" + escapeXml(configurationName) + "</IndexValue>"
                    + "<IndexType>S</IndexType>"
                    + "</Field>"
                    + "<Field>"
                    + "<IndexId>" + CriterionTypeId + "</IndexId>"
                    + "<IndexValue>" + escapeXml(comment) + "</IndexValue>"
                    + "<IndexType>S</IndexType>"
                    + "</Field>"
                    + "<Field>"
                    + "<IndexId>" + CriterionCategoryId + "</IndexId>"
                    + "<IndexValue>" + "Tools" + "</IndexValue>"
                    + "<IndexType>S</IndexType>"
                    + "</Field>"
                    + "<Field>"
                    + "<IndexId>" + ConfigXMLId + "</IndexId>"
                    + "<IndexValue>" + escapeXml(jsonObject.toString()) + "</IndexValue>"
                    + "<IndexType>T</IndexType>"
                    + "</Field>"
                    + "</Fields>";

            // ChangeFolderProperty input xml
            inputxml = dmsInputXml.getChangeFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
                    "",
                    "",
                    folderIndex,
                    null,
                    "1",
                    "N",
                    "",
                    "",
                    "N",
                    comment,
                    "N",
                    fieldsXml,
                    sessionBean.getLoggedInUser().getUserName(),
                    "N",
                    "255");
        } catch (JSONException e) {
            // The parse error is logged at debug level and replaced by a generic IOException
            // message.
            EWNGLogger.debug("", e, "");
            throw new IOException("Error parsing JSON request string");
        } finally{
            // The finally block runs on every path, so both variables are definitely assigned and
            // start empty before the execute step below.
            outputxml = "";
            reloadId = "";
        }
        try {
            // Sends the ChangeFolderProperty request built above; this line is reached only if the
            // try block finished normally.
            outputxml = sessionBean.execute(inputxml);
        } catch (EWException ex) {
            // Two DMS codes are mapped to application codes with readable messages, keeping the
            // original exception as cause. -50173 becomes -90003 and -50124 becomes -90006; any
            // other code is rethrown unchanged.
            if (ex.getErrorCode() == -50173) {
                throw new EWException("Configuration Limit Reached", -90003, ex);
            } else if (ex.getErrorCode() == -50124) {
                throw new EWException("Configuration already exists", -90006, ex);
            } else {
                throw ex;
            }
        }
        DMSXmlResponse xmlResp = new DMSXmlResponse(outputxml);
        String folderIndex = xmlResp.getVal("FolderIndex");
        String parentFoldIndex = xmlResp.getVal("ParentFolderIndex");
        String foldName = xmlResp.getVal("FolderName");
        // ReloadId joins name, folder index and parent index with #, so Cfg1, 120 and 45 give
        // "Cfg1#120#45". It is built before the status check but returned only on success.
        reloadId=foldName+"#"+folderIndex+"#"+parentFoldIndex;
        DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
        String status = xmlresponse.getVal("Status");
        // A nonzero Status in a response that did not throw is raised as an EWException, with the
        // response's Error text as message and the status as code. A non-numeric status would
        // throw NumberFormatException instead.
        if (!status.equals("0")) {
            throw new EWException(xmlresponse.getVal("Error"), Integer.parseInt(status));
        }
        JSONObject resultObj = new JSONObject();
        resultObj.put("Success", "Configuration Added Successfully");
        resultObj.put("ReloadId", reloadId);
        return resultObj.toString();
    }

    /**
     * Replaces &, < and > with their entities and copies every other character, quotes included,
     * so "a<b&c" becomes "a&lt;b&amp;c". A null value throws NullPointerException at
     * value.length().
     */
    private static String escapeXml(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '&') {
                sb.append("&amp;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        // Stores the three objects in inherited fields that generateOutputParameterlist reads
        // later.
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        String optionalParam = this.request.getParameter("OptionalParameters");
        // OptionalParameters is split on commas into requiredParameters. It is skipped when
        // absent, empty, or the text null in any case. StringTokenizer drops empty tokens, so
        // "a,,b" adds only a and b.
        if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
            StringTokenizer str = new StringTokenizer(optionalParam, ",");
            while (str.hasMoreElements()) {
                requiredParameters.add((String) str.nextElement());
            }
        }
    }
}
