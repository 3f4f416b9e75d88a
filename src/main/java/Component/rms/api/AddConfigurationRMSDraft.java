/*
 * Creates a new draft RMS configuration folder from JSON. generateOutputParameterlist parses the
 * request and derives a Record/Filepart flag and a draft comment. Through the session bean it
 * looks up the System_Criteria parent folder, the System_Config data definition and its field IDs.
 * It then sends one AddFolder call that names the folder after the configuration and fills the
 * data definition fields. initializeObject must run first, because it stores the request, session
 * bean and session used here. DMS limit and duplicate errors are mapped to application codes, and
 * success returns JSON with a ReloadId taken from the response.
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

public class AddConfigurationRMSDraft extends ComponentBase {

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
            JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
            JSONObject configJson = jsonObject.getJSONObject("rmsConfiguration");
            String configurationName = configJson.getString("configurationName");
            // There is no flags object on this path, so the request needs only configurationName,
            // type and searchOn inside rmsConfiguration.
            JSONArray searchOn = configJson.getJSONArray("searchOn");
            String flag = "";
            // Only checked Record and Filepart entries count here; File and Box entries are
            // ignored. Record then Filepart gives R then X, Filepart alone gives P, and no checked
            // entry leaves the flag empty.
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
            }
            String folderName = configurationName;
            // The flag is always appended, even when empty. Type Retention with Record only gives
            // "RMSProcessFileDraft - Retention - R"; with nothing checked the text ends in " - ".
            String comment = "RMSProcessFileDraft - "+configJson.getString("type")+" - "+flag;
            String ownerIndex = "" + sessionBean.getLoggedInUser().getUserIndex();

            //Get Parent Folder Index
            String ipxml1 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(),
                    sessionBean.getUserDbId(), "F", "System_Criteria", "0", "", "", "");
            String opxml1 = "";
            // The lookup uses type F and parent 0 to find System_Criteria by name, and its
            // ObjectIndex becomes the parent of the new folder.
            opxml1 = sessionBean.execute(ipxml1);
            DMSXmlResponse xmlresp1 = new DMSXmlResponse(opxml1);
            String parentFolderIndex = xmlresp1.getVal("ObjectIndex");

            //Getting System_Config Index
            String ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(),
                    sessionBean.getUserDbId(), "X", "System_Config", "", "", "", "");
            String opxml2 = "";
            opxml2 = sessionBean.execute(ipxml2);
            DMSXmlResponse xmlresp2 = new DMSXmlResponse(opxml2);
            // The data definition's ObjectIndex is required by the property request that follows,
            // which returns its fields.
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
            // A null list or a missing field name leaves that ID empty in the XML below. A field
            // name seen twice keeps the later IndexId.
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
                    // Advances the cursor; the loop relies on this to reach the end of the list.
                    fieldList.skip(true);
                }
            }

            // The name, the comment and the fixed category Tools go in as string fields, and the
            // full escaped request JSON goes in as a text field. The block is then passed to
            // getAddFolderXml with the parent index, the configuration name as folder name, the
            // comment and the owner's user index.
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

            // AddFolderIpXml
            inputxml = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
                    parentFolderIndex,
                    folderName,
                    null,
                    "S",
                    "",
                    "W",
                    null,
                    null,
                    null,
                    comment,
                    ownerIndex,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    "50",
                    "0",
                    "0",
                    "N",
                    "",
                    fieldsXml);
        } catch (JSONException e) {
            // A malformed or incomplete request is logged at debug level and reported only as a
            // generic IOException.
            EWNGLogger.debug("", e, "");
            throw new IOException("Error parsing JSON request string");
        } finally{
            // Runs on every exit from the try, giving both variables an empty start before the
            // AddFolder call.
            outputxml = "";
            reloadId = "";
        }
        try {
            // Sends the AddFolder request; reached only if the try block completed without
            // exception.
            outputxml = sessionBean.execute(inputxml);
        } catch (EWException ex) {
            // -50173 is rethrown as -90003 "Configuration Limit Reached" and -50124 as -90006
            // "Configuration already exists", each with the original as cause. Other codes
            // propagate unchanged.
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
        // For example, folder Draft1 with index 300 under parent 45 yields "Draft1#300#45".
        reloadId=foldName+"#"+folderIndex+"#"+parentFoldIndex;
        DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
        String status = xmlresponse.getVal("Status");
        // A non-"0" status is turned into an EWException using the Error text and the parsed
        // status; a non-numeric status fails in Integer.parseInt.
        if (!status.equals("0")) {
            throw new EWException(xmlresponse.getVal("Error"), Integer.parseInt(status));
        }
        JSONObject resultObj = new JSONObject();
        resultObj.put("Success", "Configuration Added Successfully");
        resultObj.put("ReloadId", reloadId);
        return resultObj.toString();
    }

    /**
     * Only &, < and > are replaced, so "x>y" becomes "x&gt;y"; other characters pass through. A
     * null argument fails at value.length().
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
        // Keeps the request, session bean and session for generateOutputParameterlist.
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        String optionalParam = this.request.getParameter("OptionalParameters");
        // Each comma-separated token of OptionalParameters is added to requiredParameters. Nothing
        // is added when the parameter is missing, empty or equals null ignoring case.
        if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
            StringTokenizer str = new StringTokenizer(optionalParam, ",");
            while (str.hasMoreElements()) {
                requiredParameters.add((String) str.nextElement());
            }
        }
    }
}
