/*
 * Builds a Config_Criterion XML from request parameters and stores it as a new folder under
 * System_Criteria, with the System_Config data class fields filled in. The XML holds a destination
 * folder and two Config entries, DocumentName and DataClass. generateOutputParameterlist
 * serialises that XML to one line and runs four session-bean calls in a fixed order: it finds the
 * parent folder, then the data definition, then reads that definition's field ids, then adds the
 * folder. initializeObject must run first, because it stores the request, session bean and session
 * that the other method reads. The result is a JSON array naming the created folder.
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
 * Only generateOutputParameterlist does work; generateInputXml is left empty.
 */
public class AddConfigurationImport extends ComponentBase {

    @Override
    public void generateInputXml() throws Exception {

    }

    /**
     * Returns a JSON array of two strings, each a serialised JSON object, for example
     * ["{\"Success\":\"Configuration Added Successfully\"}","{\"ReloadId\":\"Cfg1#120#45\"}"].
     * Only three server error codes are remapped; every other EWException propagates unchanged.
     */
    @Override
    public String generateOutputParameterlist() throws Exception {

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
        org.w3c.dom.Document doc = db.newDocument();
        // destinationFoldInfo is copied verbatim into the root attribute, with no check for
        // absence.
        String destinationFolder = this.request.getParameter("destinationFoldInfo");
        org.w3c.dom.Element root = doc.createElement("Config_Criterion");
        doc.appendChild(root);
        root.setAttribute("name", this.request.getParameter("name"));
        root.setAttribute("type", this.request.getParameter("type"));
        root.setAttribute("scope", this.request.getParameter("scope"));
        root.setAttribute("destinationFoldInfo", destinationFolder);

        // Each Config child pairs a display parameter with an Info parameter: cdocumentName with
        // documentNameval, and dataclass with dataclassoperations.
        org.w3c.dom.Element child1 = doc.createElement("Config");
        child1.setAttribute("type", "DocumentName");
        child1.setAttribute("display", this.request.getParameter("cdocumentName"));
        child1.setAttribute("Info", this.request.getParameter("documentNameval"));
        root.appendChild(child1);

        org.w3c.dom.Element child2 = doc.createElement("Config");
        child2.setAttribute("type", "DataClass");
        child2.setAttribute("display", request.getParameter("dataclass"));
        child2.setAttribute("Info", request.getParameter("dataclassoperations"));
        root.appendChild(child2);
        TransformerFactory transfac = TransformerFactory.newInstance();
        Transformer trans = transfac.newTransformer();
        // The declaration is omitted so the serialised text can be embedded directly inside an
        // IndexValue element further down.
        trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        trans.setOutputProperty(OutputKeys.INDENT, "yes");
        StringWriter sw = new StringWriter();
        StreamResult result = new StreamResult(sw);
        DOMSource source = new DOMSource(doc);

        trans.transform(source, result);
        String xmlString = sw.toString();
        // Line breaks are removed so the XML becomes one line; CR is stripped separately, so
        // "<a>\r\n<b/>" becomes "<a><b/>".
        String tempString1 = xmlString.replaceAll("\n", "");
        String tempString2 = tempString1.replaceAll("\r", "");


        // The name parameter is both the new folder's name and the CriterionName value, and
        // configtype is both the folder comment and the CriterionType value.
        String folderName = this.request.getParameter("name");
        String comment = this.request.getParameter("configtype");
        String ownerIndex = "" + this.sessionBean.getLoggedInUser().getUserIndex();

        DMSInputXml dmsInputXml = new DMSInputXml();

        // The first lookup passes type "F", the name System_Criteria and "0" as the parent, and
        // its ObjectIndex becomes the parent of the new folder.
        String ipxml1 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(),
                sessionBean.getUserDbId(), "F", "System_Criteria", "0", "", "", "");
        String opxml1 = "";
        try {
            opxml1 = sessionBean.execute(ipxml1);
        }
        catch (EWException excp) {
            // Error -50017 is rethrown as -90002 "System Folders Not Created", with the original
            // kept as the cause.
            if (excp.getErrorCode() == -50017) {
                throw new EWException ("System Folders Not Created", -90002, excp);
            }
            else {
                throw excp;
            }
        }

        DMSXmlResponse xmlresp1 = new DMSXmlResponse(opxml1);
        String parentFolderIndex = xmlresp1.getVal("ObjectIndex");

        // The second lookup passes type "X" and the name System_Config, and its ObjectIndex is the
        // data definition whose fields are read next.
        String ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(),
                sessionBean.getUserDbId(), "X", "System_Config", "", "", "", "");
        String opxml2 = "";

        try{
            opxml2 = sessionBean.execute(ipxml2);
        }
        catch (EWException excp) {
            // This lookup remaps -50028 rather than -50017 to the same -90002 error.
            if (excp.getErrorCode() == -50028) {
                throw new EWException ("System Folders Not Created", -90002, excp);
            }
            else {
                throw excp;
            }
        }

        DMSXmlResponse xmlresp2 = new DMSXmlResponse(opxml2);
        String datadefIndex = xmlresp2.getVal("ObjectIndex");

        //property call
        String ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), datadefIndex);
        String opxml3 = "";
        // The property call has no remapping, so any EWException from it propagates as thrown.
        opxml3 = sessionBean.execute(ipxml3);

        DMSXmlResponse xmlresp3 = new DMSXmlResponse(opxml3);
        // Each returned field is matched on IndexName, ignoring case, to capture the IndexId of
        // the four System_Config fields. If a name repeats, the last match wins, and a name that
        // is never found leaves its id as "".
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

        // Four fields are sent. Name and configtype pass through escapeXml, the category is the
        // fixed value "Tools", and the ConfigXML field (type T) receives the one-line
        // Config_Criterion markup as it stands, not escaped.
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
                "Tools" +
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

        // The folder is added under the System_Criteria index with the request name, the comment,
        // the current user as owner and the fields XML; the remaining positional arguments are
        // fixed.
        String inputxml = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(),
                sessionBean.getUserDbId(), parentFolderIndex, folderName, null, "S", "", "W", null, null, null, comment, ownerIndex, null, null, null, null, null, null, "50", "0", "0", "N", "", fieldsXml);

        String outputxml = "";
        String reloadId = "";
        try{
        outputxml = sessionBean.execute(inputxml);
        DMSXmlResponse xmlResp = new DMSXmlResponse(outputxml);

        String folderIndex = xmlResp.getVal("FolderIndex");
        String parentFoldIndex = xmlResp.getVal("ParentFolderIndex");
        String foldName = xmlResp.getVal("FolderName");
        // reloadId joins name, index and parent with '#', e.g. "Cfg1#120#45".
        reloadId = foldName + "#" + folderIndex + "#" + parentFoldIndex;
        } catch (EWException ex) {
            // Error -50173 from the add call becomes -90003 "Configuration Limit Reached".
            if (ex.getErrorCode() == -50173) {
                throw new EWException ("Configuration Limit Reached", -90003, ex);
            }
            else {
                throw ex;
            }
        }

        // A Status other than "0" is thrown as an EWException carrying the Error text, with the
        // status parsed as its code; a non-numeric status makes parseInt throw
        // NumberFormatException instead.
        DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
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
     * Must be called before generateOutputParameterlist. Each comma-separated token of
     * OptionalParameters is appended to requiredParameters. The value is skipped when absent,
     * empty or the literal "null" in any case, and StringTokenizer drops empty tokens, so "a,,b"
     * adds only a and b.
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
     * Scans each character once, writes an entity for the five XML-special characters and copies
     * every other character. Null is returned as null.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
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
