/*
 * Builds a configuration-criterion XML document from request parameters and stores it, together
 * with a name, type and category, in the data-definition fields of an existing folder.
 * generateOutputParameterlist does the whole job in order: it builds the DOM, serializes it to one
 * line, and checks that the System_Criteria folder exists. It then finds the System_Config data
 * definition, reads that definition's field ids, and finally issues a change-folder-property
 * request. initializeObject must run first, because it stores the request, sessionBean and session
 * fields that the other method reads. The result is either an error JSON object or a JSON array of
 * two JSON strings.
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * This component is used to modify RMS configuration
 * **/
public class modifyRMSConfig extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
		// Not Required
	}

	@Override
	public String generateOutputParameterlist() throws Exception {

		// Builds a Config_Criterion root with name, type and scope attributes and one Search child
		// per setting, each holding a single Operations text node.
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
		Document doc = db.newDocument();
		Element root = doc.createElement("Config_Criterion");
		doc.appendChild(root);

		root.setAttribute("name", request.getParameter("name"));
		root.setAttribute("type", request.getParameter("type"));
		root.setAttribute("scope", request.getParameter("scope"));

		Element child1 = doc.createElement("Search");
		child1.setAttribute("type", "General");
		child1.setAttribute("display", request.getParameter("general"));
		root.appendChild(child1);

		Element operation1 = doc.createElement("Operations");
		child1.appendChild(operation1);
		Text operation1Text = doc.createTextNode(request.getParameter("generaloperations"));
		operation1.appendChild(operation1Text);

		Element child2 = doc.createElement("Search");
		child2.setAttribute("type", "Date");
		child2.setAttribute("display", request.getParameter("date"));
		root.appendChild(child2);

		Element operation2 = doc.createElement("Operations");
		child2.appendChild(operation2);
		Text operation2Text = doc.createTextNode(request.getParameter("dateoperations"));
		operation2.appendChild(operation2Text);

		// The RMSAction and searchOn Search elements are added only when their parameter is
		// present, and their display is fixed at "true". The General, Date and OtherSettings
		// elements are always added.
		if (request.getParameter("rmsAction") != null) {

			Element child3 = doc.createElement("Search");
			child3.setAttribute("type", "RMSAction");
			child3.setAttribute("display", "true");
			root.appendChild(child3);

			Element operation3 = doc.createElement("Operations");
			child3.appendChild(operation3);
			Text operation3Text = doc.createTextNode(request.getParameter("rmsAction"));
			operation3.appendChild(operation3Text);
		}

		if (request.getParameter("searchOn") != null) {

			Element child4 = doc.createElement("Search");
			child4.setAttribute("type", "searchOn");
			child4.setAttribute("display", "true");
			root.appendChild(child4);

			Element operation4 = doc.createElement("Operations");
			child4.appendChild(operation4);
			Text operation4Text = doc.createTextNode(request.getParameter("searchOn"));
			operation4.appendChild(operation4Text);
		}

		Element child5 = doc.createElement("Search");
		child5.setAttribute("type", "OtherSettings");
		child5.setAttribute("display", "true");
		root.appendChild(child5);

		Element operation5 = doc.createElement("Operations");
		child5.appendChild(operation5);
		Text operation5Text = doc.createTextNode(request.getParameter("othersettings"));
		operation5.appendChild(operation5Text);

		TransformerFactory transfac = TransformerFactory.newInstance();
		Transformer trans = transfac.newTransformer();
		// Without the declaration, the output can be nested inside an IndexValue element, since an
		// XML declaration may only appear at the start of a document.
		trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		trans.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		DOMSource source = new DOMSource(doc);
		trans.transform(source, result);

		// Removing CR and LF turns the indented output into one line; the indentation spaces
		// between tags remain. This string goes into IndexValue unescaped, so it is embedded as
		// markup, while the transformer has already escaped the text-node content.
		String xmlString = sw.toString();
		String tempString1 = xmlString.replaceAll("\n", "");
		String tempString2 = tempString1.replaceAll("\r", "");
		DMSInputXml dmsInputXml = new DMSInputXml();

		// Only the failure of this lookup matters, because its response is discarded. Error -50017
		// is rethrown as -90002 "System Folders Not Created", and any other EWException propagates
		// unchanged.
		String ipxml1 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F",
				"System_Criteria", "0", "", "", "");
		try {
			sessionBean.execute(ipxml1);
		} catch (EWException e) {
			if (e.getErrorCode() == -50017)
				throw new EWException("System Folders Not Created", -90002, e);
			else
				throw e;
		}

		// Type "X" looks up the System_Config data definition, with the same -50017 translation.
		// Its ObjectIndex is the definition index used for the property request and inside
		// fieldsXml.
		String ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X",
				"System_Config", "", "", "", "");

		String opxml2 = "";
		try {
			opxml2 = sessionBean.execute(ipxml2);
		} catch (EWException e) {
			if (e.getErrorCode() == -50017)
				throw new EWException("System Folders Not Created", -90002, e);
			else
				throw e;
		}

		DMSXmlResponse xmlresp2 = new DMSXmlResponse(opxml2);
		String datadefIndex = xmlresp2.getVal("ObjectIndex");
		String ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				datadefIndex);
		String opxml3 = "";

		// Unlike the two lookups above, any failure here propagates as it is.
		opxml3 = sessionBean.execute(ipxml3);

		DMSXmlResponse xmlresp3 = new DMSXmlResponse(opxml3);
		// Maps each field's IndexName, compared case-insensitively, to its IndexId for the four
		// known names. A name that is never seen leaves its id as an empty string, and if a name
		// repeats, the last IndexId wins.
		DMSXmlList fieldList = xmlresp3.createList("Fields", "Field");
		String CriterionNameId = "";
		String ConfigXMLId = "";
		String CriterionTypeId = "";
		String CriterionCategoryId = "";

		// folderId names the existing folder whose data-class values are replaced.
		String folderIndex = request.getParameter("folderId");

		if (fieldList != null) {
			fieldList.reInitialize(true);
			while (fieldList.hasMoreElements(true)) {
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionName"))
					CriterionNameId = fieldList.getVal("IndexId");

				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionType"))
					CriterionTypeId = fieldList.getVal("IndexId");

				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionCategory"))
					CriterionCategoryId = fieldList.getVal("IndexId");

				if (fieldList.getVal("IndexName").equalsIgnoreCase("ConfigXML"))
					ConfigXMLId = fieldList.getVal("IndexId");
				fieldList.skip(true);
			}
		}

		// Three string fields (IndexType S) take escaped request values, with configType and
		// category here rather than the type parameter used on the root element. ConfigXML
		// (IndexType T) takes the one-line criterion XML.
		String fieldsXml = "<DataDefinition><DataDefIndex>" + datadefIndex + "</DataDefIndex><DataDefName>System_Config</DataDefName>"
				+ "<Fields><Field><IndexId>" + CriterionNameId + "</IndexId>" + "<IndexValue>"
				+ escapeXml(request.getParameter("name")) + "</IndexValue>" + "<IndexType>S</IndexType>" + "</Field>"
				+ "<Field>" + "<IndexId>" + CriterionTypeId + "</IndexId>" + "<IndexValue>"
				+ escapeXml(request.getParameter("configType")) + "</IndexValue>" + "<IndexType>S</IndexType>"
				+ "</Field>" + "<Field>" + "<IndexId>" + CriterionCategoryId + "</IndexId>" + "<IndexValue>"
				+ escapeXml(request.getParameter("category")) + "</IndexValue>" + "<IndexType>S</IndexType>"
				+ "</Field>" + "<Field>" + "<IndexId>" + ConfigXMLId
				+ "</IndexId>" + "<IndexValue>" + tempString2 + "</IndexValue>" + "<IndexType>T</IndexType>"
				+ "</Field>" + "</Fields>" + "</DataDefinition>";

		String inputxml = dmsInputXml.getChangeFolderPropertyXml(sessionBean.getCabinetName(),
				sessionBean.getUserDbId(), "", "", folderIndex, null, "1", "N", "", "", "N", null, "N", fieldsXml,
				sessionBean.getLoggedInUser().getUserName(), "N", "255");

		// Line breaks are removed from the request XML in the same way as from the criterion
		// string.
		inputxml = inputxml.replaceAll("\n", "");
		inputxml = inputxml.replaceAll("\r", "");

		String outputxml = "";
		String reloadId = "";
		outputxml = sessionBean.execute(inputxml);
		DMSXmlResponse xmlResp = new DMSXmlResponse(outputxml);
		// FolderName, FolderIndex and ParentFolderIndex are joined with '#'; for example, "Cfg",
		// "42" and "7" give "Cfg#42#7". The value is built before the status check but is returned
		// only on success.
		String foldIndex = xmlResp.getVal("FolderIndex");
		String parentFoldIndex = xmlResp.getVal("ParentFolderIndex");
		String foldName = xmlResp.getVal("FolderName");
		reloadId = foldName + "#" + foldIndex + "#" + parentFoldIndex;

		DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
		// A Status other than "0" returns a single object {"Error": ...} rather than the array
		// returned on success.
		if (!xmlresponse.getVal("Status").equals("0")) {
			return "{\"Error\":\"" + xmlresponse.getVal("Error") + "\"}";
		}
		JSONArray jsonArray = new JSONArray();
		// Each element is added as a JSON string, not an object, so the result looks like
		// ["{\"Success\":...}","{\"ReloadId\":...}"].
		jsonArray.put(new JSONObject().put("Success", "Configuration Modified Successfully").toString());
		jsonArray.put(new JSONObject().put("ReloadId", reloadId).toString());
		return jsonArray.toString();
	}

	/**
	 * Escapes the five predefined XML entities; e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 * Null is returned as null, which string concatenation writes as the text "null".
	 */
	private static String escapeXml(String value) {
		if (value == null)
			return null;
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

	/**
	 * Must run before generateOutputParameterlist, which reads the three fields stored here.
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		// OptionalParameters is skipped when it is absent, empty, or the text "null" in any case.
		// Otherwise its comma-separated values are appended to requiredParameters without clearing
		// it first. StringTokenizer drops empty items, so "a,,b" adds a and b.
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {

			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");

			while (tokenizer.hasMoreElements()) {
				requiredParameters.add((String) tokenizer.nextElement());
			}
		}
	}
}
