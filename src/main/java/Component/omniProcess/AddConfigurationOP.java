/*
 * Builds a Config_Criterion search configuration from request parameters and stores it as a new
 * folder under System_Criteria, with the System_Config data class fields filled in. The root
 * carries folder and scope attributes. Its children are Search elements, each holding an
 * Operations text node: General, Date, DataClass and OtherSettings are always present, and
 * GlobalIndex, RMSAction, searchOn, CustomSettings and Fullcustomsettings appear only when their
 * parameters are sent. generateOutputParameterlist serialises this XML to one line, looks up the
 * parent folder, the data definition and its field ids, then adds the folder and reports it as
 * JSON. initializeObject must run first to store the request and session objects.
 */
package Component.omniProcess;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.StringWriter;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * generateOutputParameterlist carries all of the logic; generateInputXml is left empty.
 */
public class AddConfigurationOP extends ComponentBase{

    @Override
    public void generateInputXml() throws Exception {

    }

    /**
     * Returns a two-element JSON array of serialised objects, a success message and a ReloadId in
     * the form "name#folderIndex#parentIndex". Apart from the two codes remapped on the add call,
     * any EWException propagates unchanged.
     */
    @Override
    public String generateOutputParameterlist() throws Exception {

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
        org.w3c.dom.Document doc = db.newDocument();
        // Each of the four folder values falls back to "" when its parameter is absent or equals
        // "undefined" in any case. For example, lookInFolderName=undefined yields
        // lookinfoldername="".
        String LookInFolderId = "";
        if (this.request.getParameter("LookInFolderId") != null && !this.request.getParameter("LookInFolderId").equalsIgnoreCase("undefined")) {
            LookInFolderId = this.request.getParameter("LookInFolderId");
        }
        String LookInFolderName = "";
        if (this.request.getParameter("lookInFolderName") != null && !this.request.getParameter("lookInFolderName").equalsIgnoreCase("undefined")) {
            LookInFolderName = this.request.getParameter("lookInFolderName");
        }
        String submissionFolderId = "";
        if (this.request.getParameter("submissionFolderId") != null && !this.request.getParameter("submissionFolderId").equalsIgnoreCase("undefined")) {
            submissionFolderId = this.request.getParameter("submissionFolderId");
        }
        String submissionFolderName = "";
        if (this.request.getParameter("submissionFolderName") != null && !this.request.getParameter("submissionFolderName").equalsIgnoreCase("undefined")) {
            submissionFolderName = this.request.getParameter("submissionFolderName");
        }
        org.w3c.dom.Element root = doc.createElement("Config_Criterion");
        doc.appendChild(root);
        // These attributes, including lookinfolder next to the normalised lookinfolderid, take
        // request values as they stand, with no "undefined" check.
        root.setAttribute("name", this.request.getParameter("name"));
        root.setAttribute("type", this.request.getParameter("type"));
        root.setAttribute("scope", this.request.getParameter("scope"));
        root.setAttribute("lookinfolder", this.request.getParameter("lookinfolder"));
        root.setAttribute("lookinfolderid", LookInFolderId);
        root.setAttribute("lookinfoldername", LookInFolderName);
        root.setAttribute("submissionfolderid", submissionFolderId);
        root.setAttribute("submissionfoldername", submissionFolderName);
        root.setAttribute("includereferences", this.request.getParameter("includereferences"));
        root.setAttribute("includesubfolder", this.request.getParameter("includesubfolder"));

        // Each Search element takes its display attribute from one parameter and its Operations
        // text from a companion parameter; the transformer escapes that text when the document is
        // serialised.
        org.w3c.dom.Element child1 = doc.createElement("Search");
        child1.setAttribute("type", "General");
        child1.setAttribute("display", this.request.getParameter("general"));
        root.appendChild(child1);

        org.w3c.dom.Element operation1 = doc.createElement("Operations");
        child1.appendChild(operation1);
        org.w3c.dom.Text operation1Text = doc.createTextNode(this.request.getParameter("generaloperations"));
        operation1.appendChild(operation1Text);

        // The Date block pairs the date parameter with dateoperations.
        org.w3c.dom.Element child2 = doc.createElement("Search");
        child2.setAttribute("type", "Date");
        child2.setAttribute("display", this.request.getParameter("date"));
        root.appendChild(child2);

        org.w3c.dom.Element operation2 = doc.createElement("Operations");
        child2.appendChild(operation2);
        org.w3c.dom.Text operation2Text = doc.createTextNode(this.request.getParameter("dateoperations"));
        operation2.appendChild(operation2Text);

        org.w3c.dom.Element child3 = doc.createElement("Search");
        child3.setAttribute("type", "DataClass");
        child3.setAttribute("display", this.request.getParameter("dataclass"));
        root.appendChild(child3);

        org.w3c.dom.Element operation3 = doc.createElement("Operations");
        child3.appendChild(operation3);
        // dataclassoperations must be present, because replaceAll is called on it directly and an
        // absent parameter would throw NullPointerException.
        String dataFields = this.request.getParameter("dataclassoperations");
        // strip NAK control characters from the data class operations
        dataFields = dataFields.replaceAll("\u0015", "");
        org.w3c.dom.Text operation3Text = doc.createTextNode(dataFields);
        operation3.appendChild(operation3Text);

        // OtherSettings is always added with display fixed at "true"; only its operations text
        // comes from the request.
        org.w3c.dom.Element child5 = doc.createElement("Search");
        child5.setAttribute("type", "OtherSettings");
        child5.setAttribute("display", "true");
        root.appendChild(child5);

        org.w3c.dom.Element operation5 = doc.createElement("Operations");
        child5.appendChild(operation5);
        org.w3c.dom.Text operation5Text = doc.createTextNode(this.request.getParameter("othersettings"));
        operation5.appendChild(operation5Text);

        // GlobalIndex is added only when both globalindex and globalindexoperations are present;
        // if either is missing the whole block is left out.
        if (this.request.getParameter("globalindex") != null && this.request.getParameter("globalindexoperations") != null) {
            org.w3c.dom.Element child6 = doc.createElement("Search");
            child6.setAttribute("type", "GlobalIndex");
            child6.setAttribute("display", this.request.getParameter("globalindex"));
            root.appendChild(child6);

            org.w3c.dom.Element operation6 = doc.createElement("Operations");
            child6.appendChild(operation6);
            org.w3c.dom.Text operation6Text = doc.createTextNode(this.request.getParameter("globalindexoperations"));
            operation6.appendChild(operation6Text);
        }
        // RMSAction needs only rmsAction, which becomes the operations text, with display fixed at
        // "true".
        if (this.request.getParameter("rmsAction") != null) {
            org.w3c.dom.Element child6 = doc.createElement("Search");
            child6.setAttribute("type", "RMSAction");
            child6.setAttribute("display", "true");
            root.appendChild(child6);

            org.w3c.dom.Element operation6 = doc.createElement("Operations");
            child6.appendChild(operation6);
            org.w3c.dom.Text operation6Text = doc.createTextNode(this.request.getParameter("rmsAction"));
            operation6.appendChild(operation6Text);
        }
        // The type attribute here is lowercase "searchOn", unlike the other Search types, and its
        // display is fixed at "true".
        if (this.request.getParameter("searchOn") != null) {
            org.w3c.dom.Element child6 = doc.createElement("Search");
            child6.setAttribute("type", "searchOn");
            child6.setAttribute("display", "true");
            root.appendChild(child6);

            org.w3c.dom.Element operation6 = doc.createElement("Operations");
            child6.appendChild(operation6);
            org.w3c.dom.Text operation6Text = doc.createTextNode(this.request.getParameter("searchOn"));
            operation6.appendChild(operation6Text);
        }
        // CustomSettings needs both customsettings and customsettingsoperations.
        if (this.request.getParameter("customsettings") != null && this.request.getParameter("customsettingsoperations") != null) {
            org.w3c.dom.Element child7 = doc.createElement("Search");
            child7.setAttribute("type", "CustomSettings");
            child7.setAttribute("display", this.request.getParameter("customsettings"));
            root.appendChild(child7);

            org.w3c.dom.Element operation7 = doc.createElement("Operations");
            child7.appendChild(operation7);
            org.w3c.dom.Text operation7Text = doc.createTextNode(this.request.getParameter("customsettingsoperations"));
            operation7.appendChild(operation7Text);
        }
        // Fullcustomsettings likewise needs both of its parameters, so the optional blocks appear
        // in a fixed order after OtherSettings.
        if (this.request.getParameter("fullcustomsettings") != null && this.request.getParameter("fullcustomsettingsoperations") != null) {
            org.w3c.dom.Element child8 = doc.createElement("Search");
            child8.setAttribute("type", "Fullcustomsettings");
            child8.setAttribute("display", this.request.getParameter("fullcustomsettings"));
            root.appendChild(child8);

            org.w3c.dom.Element operation8 = doc.createElement("Operations");
            child8.appendChild(operation8);
            org.w3c.dom.Text operation8Text = doc.createTextNode(this.request.getParameter("fullcustomsettingsoperations"));
            operation8.appendChild(operation8Text);
        }

        TransformerFactory transfac = TransformerFactory.newInstance();
        Transformer trans = transfac.newTransformer();
        // With the declaration omitted and line breaks stripped below, the XML fits as a single
        // IndexValue, e.g. "<a>\r\n<b/>" becomes "<a><b/>".
        trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        trans.setOutputProperty(OutputKeys.INDENT, "yes");
        StringWriter sw = new StringWriter();
        StreamResult result = new StreamResult(sw);
        DOMSource source = new DOMSource(doc);

        trans.transform(source, result);
        String xmlString = sw.toString();
        String tempString1 = xmlString.replaceAll("\n", "");
        String tempString2 = tempString1.replaceAll("\r", "");


        // The name parameter is both the folder name and the CriterionName value, and configtype
        // is both the folder comment and the CriterionType value.
        String folderName = this.request.getParameter("name");
        String comment = this.request.getParameter("configtype");
        String ownerIndex = "" + this.sessionBean.getLoggedInUser().getUserIndex();

        DMSInputXml dmsInputXml = new DMSInputXml();

        // Looks up System_Criteria with type "F" and parent "0"; its ObjectIndex becomes the
        // parent of the new folder, and errors propagate without remapping.
        String ipxml1 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(),
                sessionBean.getUserDbId(), "F", "System_Criteria", "0", "", "", "");
        String opxml1 = "";
        opxml1 = sessionBean.execute(ipxml1);

        DMSXmlResponse xmlresp1 = new DMSXmlResponse(opxml1);
        String parentFolderIndex = xmlresp1.getVal("ObjectIndex");

        // Looks up System_Config with type "X"; its ObjectIndex identifies the data definition
        // read by the property call.
        String ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(),
                sessionBean.getUserDbId(), "X", "System_Config", "", "", "", "");
        String opxml2 = "";
        opxml2 = sessionBean.execute(ipxml2);

        DMSXmlResponse xmlresp2 = new DMSXmlResponse(opxml2);
        String datadefIndex = xmlresp2.getVal("ObjectIndex");

        //property call
        String ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), datadefIndex);
        String opxml3 = "";
        opxml3 = sessionBean.execute(ipxml3);

        DMSXmlResponse xmlresp3 = new DMSXmlResponse(opxml3);
        // Records the IndexId for each of the four wanted field names, matched on IndexName
        // ignoring case; the last match wins, and a name that is never found stays "".
        DMSXmlList fieldList = xmlresp3.createList("Fields", "Field");
        String CriterionNameId = "";
        String ConfigXMLId = "";
        String CriterionTypeId = "";
        String CriterionCategoryId = "";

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
                fieldList.skip(true);
            }
        }

        // CriterionCategory takes the escaped category parameter. The ConfigXML field (type T)
        // embeds the one-line Config_Criterion markup without escaping.
        String fieldsXml = "<DataDefName>System_Config</DataDefName>" +
                "<Fields>" +
                "<Field>" +
                "<IndexId>" +
                CriterionNameId +
                "</IndexId>" +
                "<IndexValue>" +
                escapeXml(this.request.getParameter("name")) +
                "</IndexValue>" +
                "<IndexType>S</IndexType>" +
                "</Field>" +
                "<Field>" +
                "<IndexId>" +
                CriterionTypeId +
                "</IndexId>" +
                "<IndexValue>" +
                escapeXml(comment) +
                "</IndexValue>" +
                "<IndexType>S</IndexType>" +
                "</Field>" +
                "<Field>" +
                "<IndexId>" +
                CriterionCategoryId +
                "</IndexId>" +
                "<IndexValue>" +
                escapeXml(this.request.getParameter("category")) +
                "</IndexValue>" +
                "<IndexType>S</IndexType>" +
                "</Field>" +
                "<Field>" +
                "<IndexId>" +
                ConfigXMLId +
                "</IndexId>" +
                "<IndexValue>" +
                tempString2 +
                "</IndexValue>" +
                "<IndexType>T</IndexType>" +
                "</Field>" +
                "</Fields>";

        // Adds the folder under System_Criteria with the request name, the comment, the logged-in
        // user as owner and the four-field XML; the other arguments are fixed.
        String inputxml = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), parentFolderIndex, folderName, null, "S", "", "W", null, null, null, comment, ownerIndex, null, null, null, null, null, null, "50", "0", "0", "N", "", fieldsXml);

        String outputxml = "";
        String reloadId = "";

        // Two server codes are translated: -50173 becomes -90003 "Configuration Limit Reached" and
        // -50124 becomes -90006 "Configuration already exists", each keeping the original as the
        // cause.
        try {
            outputxml = sessionBean.execute(inputxml);
        } catch (EWException ex) {
            if (ex.getErrorCode() == -50173) {
                throw new EWException ("Configuration Limit Reached", -90003, ex);
            } else if (ex.getErrorCode() == -50124) {
                throw new EWException ("Configuration already exists", -90006, ex);
            } else {
                throw ex;
            }
        }

        // The ReloadId joins FolderName, FolderIndex and ParentFolderIndex with '#', e.g.
        // "Cfg1#120#45".
        DMSXmlResponse xmlResp = new DMSXmlResponse(outputxml);
        String folderIndex = xmlResp.getVal("FolderIndex");
        String parentFoldIndex = xmlResp.getVal("ParentFolderIndex");
        String foldName = xmlResp.getVal("FolderName");
        reloadId = foldName + "#" + folderIndex + "#" + parentFoldIndex;

        DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
        // Only Status "0" counts as success. Any other value is thrown with the Error text and the
        // status as the code, and a non-numeric status makes parseInt throw NumberFormatException.
        String status = xmlresponse.getVal("Status");
        if (status.equals("0")) {

        } else {
            throw new EWException (xmlresponse.getVal("Error"), Integer.parseInt(status));

        }

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(new JSONObject().put("Success", "Configuration Added Successfully").toString());
        jsonArray.put(new JSONObject().put("ReloadId", reloadId).toString());
        return jsonArray.toString();
    }

    /**
     * Stores the request, session bean and session used by generateOutputParameterlist, then
     * appends each comma-separated OptionalParameters token to requiredParameters. An absent
     * value, an empty value or "null" in any case adds nothing, and empty tokens such as those in
     * "a,,b" are dropped.
     */
    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        String optionalParam = this.request.getParameter("OptionalParameters");
        if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
            StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
            while (tokenizer.hasMoreElements()) {
                this.requiredParameters.add((String) tokenizer.nextElement());
            }
        }
    }

    /**
     * Replaces &, <, >, " and ' with entity references. For example, "a&b" becomes "a&amp;b". A
     * null input returns null unchanged.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // The builder starts at the input length and grows as entities replace single characters.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
