/*
 * Builds a Config_Criterion XML document from request parameters, flattens it to a single line,
 * and stores it as a new folder under the System_Criteria folder, tagged with System_Config data
 * class fields. The DMS calls run in a fixed order. First the parent folder index is looked up,
 * then the data definition index, then that definition's field ids, and the add-folder request
 * needs all of these. initializeObject must run first, because generateOutputParameterlist reads
 * the request and sessionBean it stores. The result is a JSON array of two serialized objects: a
 * success message and a reload id built from the add-folder response.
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

public class AddConfigurationRMS extends ComponentBase
{

	@Override
	public void generateInputXml() throws Exception
	{
	}

	@Override
	public String generateOutputParameterlist() throws Exception
	{
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
		Document doc = db.newDocument();

		Element root = doc.createElement("Config_Criterion");
		doc.appendChild(root);

		// The root attributes and the General and Date Search elements come straight from request
		// parameters, and these two elements are always added.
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
		
		// RMSAction and searchOn elements are added only when their parameters are present, so the
		// criterion holds either four, five or six Search children, with OtherSettings always
		// last.
		if (request.getParameter("rmsAction") != null)
		{
			Element child3 = doc.createElement("Search");
			child3.setAttribute("type", "RMSAction");
			child3.setAttribute("display", "true");
			root.appendChild(child3);

			Element operation3 = doc.createElement("Operations");
			child3.appendChild(operation3);
			Text operation3Text = doc.createTextNode(request.getParameter("rmsAction"));
			operation3.appendChild(operation3Text);
		}

		if (request.getParameter("searchOn") != null)
		{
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
		trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		trans.setOutputProperty(OutputKeys.INDENT, "yes");

		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		DOMSource source = new DOMSource(doc);
		trans.transform(source, result);
		String xmlString = sw.toString();

		// Line breaks added by INDENT are stripped so the XML fits on one line inside the
		// ConfigXML IndexValue below.
		String tempString1 = xmlString.replaceAll("\n", "");
		String tempString2 = tempString1.replaceAll("\r", "");

		String folderName = request.getParameter("name");
		String comment = request.getParameter("configtype");
		String ownerIndex = sessionBean.getLoggedInUser().getUserIndex() + "";

		DMSInputXml dmsInputXml = new DMSInputXml();

		// The ObjectIndex of this lookup becomes the parent folder of the new configuration
		// folder.
		String ipxml1 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", "System_Criteria", "0", "",
				"", "");
		String opxml1 = "";
		opxml1 = sessionBean.execute(ipxml1);

		DMSXmlResponse xmlresp1 = new DMSXmlResponse(opxml1);
		String parentFolderIndex = xmlresp1.getVal("ObjectIndex");

		// The ObjectIndex of this lookup is the data definition index, which the property request
		// below needs in order to list the definition's fields.
		String ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X", "System_Config", "", "",
				"", "");
		String opxml2 = "";
		opxml2 = sessionBean.execute(ipxml2);

		DMSXmlResponse xmlresp2 = new DMSXmlResponse(opxml2);
		String datadefIndex = xmlresp2.getVal("ObjectIndex");

		String ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), datadefIndex);

		String opxml3 = "";
		opxml3 = sessionBean.execute(ipxml3);
		DMSXmlResponse xmlresp3 = new DMSXmlResponse(opxml3);
		DMSXmlList fieldList = xmlresp3.createList("Fields", "Field");
		
		String CriterionNameId = "";
		String ConfigXMLId = "";
		String CriterionTypeId = "";
		String CriterionCategoryId = "";
		
		// Each Field entry is matched by IndexName, ignoring case, to find the id of the data
		// class field it names. A name that never matches leaves its id as an empty string, and a
		// repeated name keeps the id from the last match.
		if (fieldList != null)
		{
			for (fieldList.reInitialize(true); fieldList.hasMoreElements(true); fieldList.skip(true))
			{
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionName"))
					CriterionNameId = fieldList.getVal("IndexId");

				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionType"))
					CriterionTypeId = fieldList.getVal("IndexId");

				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionCategory"))
					CriterionCategoryId = fieldList.getVal("IndexId");

				if (fieldList.getVal("IndexName").equalsIgnoreCase("ConfigXML"))
					ConfigXMLId = fieldList.getVal("IndexId");
			}
		}

		// Name, configtype and category are escaped, but the ConfigXML value is inserted as raw
		// markup, so the Config_Criterion element nests inside its IndexValue. In Java, a null
		// parameter passed through escapeXml is concatenated as the text "null".
		String fieldsXml = "<DataDefName>System_Config</DataDefName>" + "<Fields>" +

				"<Field>" + "<IndexId>" + CriterionNameId + "</IndexId>" + "<IndexValue>" + escapeXml(request.getParameter("name")) + "</IndexValue>"
				+ "<IndexType>S</IndexType>" + "</Field>"
				
				+ "<Field>" + "<IndexId>" + CriterionTypeId + "</IndexId>" + "<IndexValue>" + escapeXml(comment) + "</IndexValue>"
				+ "<IndexType>S</IndexType>" + "</Field>"
				
				+ "<Field>" + "<IndexId>" + CriterionCategoryId + "</IndexId>" + "<IndexValue>" + escapeXml(request.getParameter("category")) + "</IndexValue>"
				+ "<IndexType>S</IndexType>" + "</Field>"
				
				+ "<Field>" + "<IndexId>" + ConfigXMLId + "</IndexId>" + "<IndexValue>" + tempString2 + "</IndexValue>"
				+ "<IndexType>T</IndexType>" + "</Field>"
								
				+ "</Fields>";

		// The folder takes its name from the name parameter, its comment from configtype, and its
		// owner from the logged-in user's index.
		String inputxml = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), parentFolderIndex, folderName, null,
				"S", "", "W", null, null, null, comment, ownerIndex, null, null, null, null, null, null, "50", "0", "0", "N", "", fieldsXml);

		String outputxml = "";
		String reloadId = "";
		try
		{
			// Only EWException is caught here. The code turns two DMS error codes into
			// configuration-specific codes: -50173 becomes -90003 and -50124 becomes -90006. Any
			// other code is rethrown unchanged.
			outputxml = sessionBean.execute(inputxml);
		}
		catch (EWException ex)
		{
			if (ex.getErrorCode() == -50173)
			{
				throw new EWException("Configuration Limit Reached", -90003, ex);
			}
			if (ex.getErrorCode() == -50124)
			{
				throw new EWException("Configuration already exists", -90006, ex);
			}
			else
			{
				throw ex;
			}
		}

		// The reload id joins name, folder index and parent index with '#'. For example,
		// FolderName Cfg1, FolderIndex 105 and ParentFolderIndex 12 give "Cfg1#105#12".
		DMSXmlResponse xmlResp = new DMSXmlResponse(outputxml);
		String folderIndex = xmlResp.getVal("FolderIndex");

		String parentFoldIndex = xmlResp.getVal("ParentFolderIndex");
		String foldName = xmlResp.getVal("FolderName");
		reloadId = foldName + "#" + folderIndex + "#" + parentFoldIndex;

		DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
		String status = xmlresponse.getVal("Status");
		// A non-zero Status is thrown as an EWException with the response's Error text.
		// Integer.parseInt throws NumberFormatException if Status is not numeric.
		if (!status.equals("0"))
		{
			throw new EWException(xmlresponse.getVal("Error"), Integer.parseInt(status));
		}

		// Each array element is a JSON object turned into a string, so the array holds two strings
		// rather than two nested objects.
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(new JSONObject().put("Success", "Configuration Added Successfully").toString());
		jsonArray.put(new JSONObject().put("ReloadId", reloadId).toString());

		return jsonArray.toString();
	}

	/**
	 * Replaces the five XML special characters with entities and returns null for null input. For
	 * example, a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;.
	 */
	private static String escapeXml(String value)
	{
		if (value == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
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

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		// add required parameters to the parent's list
		String optionalParam = this.request.getParameter("OptionalParameters");
		// Nothing is added when OptionalParameters is absent, empty, or the word null in any case.
		// Otherwise each comma-separated token is added to requiredParameters, and StringTokenizer
		// skips empty tokens, so "a,,b" adds a and b.
		if (!(optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")))
		{

		}
		else
		{

			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements())
			{
				requiredParameters.add((String) str.nextElement());
			}
		}
	}
}
