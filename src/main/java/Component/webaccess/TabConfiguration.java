/*
 * Writes a tab configuration onto a folder as properties of the System_Config data definition,
 * then reports the server's answer. The caller runs initializeObject first, because it sets the
 * request, sessionBean and session fields from ComponentBase that the other methods read.
 * generateInputXml then looks up the definition's index, maps four field names to their IndexIds,
 * and serialises a Config_Criterion element built from request parameters. It wraps these in a
 * change-folder-property request and stores that in inputXml. generateOutputParameterlist sends
 * inputXml and turns the reply's Status into a JSON-style string.
 */
package Component.webaccess;

import Component.ComponentBase;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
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

public class TabConfiguration extends ComponentBase
{
	public void generateInputXml() throws Exception
	{
		DMSInputXml dmsInputXml = new DMSInputXml();
		// The ObjectIndex returned for the name System_Config feeds both the property query below
		// and the DataDefIndex written into fieldsXml.
		String ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),"X","System_Config",	"","","","");
		String opxml2 = "";
		try { opxml2 = sessionBean.execute(ipxml2); }
		catch (Exception e)
		{
			EWNGLogger.debug("", e, "");
			// The cause is only logged; the caller sees a fixed message shaped as a JSON fragment.
			throw new Exception("\"Error\":\"Configuration could not be modified\"");

		}
		DMSXmlResponse xmlresp2 = new DMSXmlResponse(opxml2);
		String datadefIndex		= xmlresp2.getVal("ObjectIndex");

		String ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),datadefIndex);
		String opxml3 = "";
		try { opxml3 = sessionBean.execute(ipxml3); }
		catch(Exception e)
		{
			EWNGLogger.debug("", e, "");
			throw new Exception("\"Error\":\"Configuration could not be modified\"");
		}
		DMSXmlResponse xmlresp3 = new DMSXmlResponse(opxml3);
		// Each Field of the definition carries an IndexName and an IndexId; the loop keeps the
		// IndexId of the four names needed for the update.
		DMSXmlList fieldList = xmlresp3.createList("Fields", "Field");

		// Any of these ids stays empty when no field of that name exists, and the empty id is then
		// written into fieldsXml as it is.
		String CriterionNameId 		= "";
		String ConfigXMLId 			= "";
		String CriterionTypeId 		= "";
		String CriterionCategoryId 	= "";
		// The folderId parameter names the folder whose properties are changed.
		String folderIndex 			= request.getParameter("folderId");

		if (fieldList != null)
		{
			fieldList.reInitialize(true);
			while(fieldList.hasMoreElements(true))
			{
				// Names match case-insensitively, so "criterionname" also matches. If two fields
				// share a name, the later one overwrites the earlier id.
				if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionName"))
					CriterionNameId = fieldList.getVal("IndexId");
				if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionType"))
					CriterionTypeId	= fieldList.getVal("IndexId");
				if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionCategory"))
					CriterionCategoryId = fieldList.getVal("IndexId");
				if(fieldList.getVal("IndexName").equalsIgnoreCase("ConfigXML"))
					ConfigXMLId = fieldList.getVal("IndexId");
				fieldList.skip(true);
			}
		}
		// ----------------------------------------------------------Generating XML from DOM--------------------------------------------------------------------
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
		Document doc = db.newDocument();

		Element root = doc.createElement("Config_Criterion");
		doc.appendChild(root);

		// The three attributes come straight from the name, defaultTab and defaultTabConfig
		// request parameters.
		root.setAttribute("name",request.getParameter("name"));
		root.setAttribute("DefaultTab",request.getParameter("defaultTab"));
		root.setAttribute("DefaultConfiguration",request.getParameter("defaultTabConfig"));

		TransformerFactory transfac = TransformerFactory.newInstance();
		Transformer trans = transfac.newTransformer();
		// The declaration is left out so that the serialised element can be embedded inside
		// IndexValue of the update request.
		trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		trans.setOutputProperty(OutputKeys.INDENT, "yes");
		// create string from xml tree
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		DOMSource source = new DOMSource(doc);
		trans.transform(source, result);
		String xmlString = sw.toString();
		// Removes the line breaks that INDENT adds, so the config is stored as one line.
		String tempString1 = xmlString.replaceAll("\n", "");
		String tempString2 = tempString1.replaceAll("\r", "");
		// ----------------------------------------------------------Generating XML from DOM--------------------------------------------------------------------
		String fieldsXml =	 "<DataDefinition>"+
				"<DataDefIndex>" +
				datadefIndex +
				"</DataDefIndex>" +
				"<DataDefName>" +
				"System_Config" +
				"</DataDefName>" +
				"<Fields>" +
				"<Field>" +
				"<IndexId>" +
				CriterionNameId +
				"</IndexId>" +
				"<IndexValue>" +
				"Folder Tree" +
				"</IndexValue>" +
				"<IndexType>" +
				"S" +
				"</IndexType>" +
				"</Field>" +
				"<Field>" +
				"<IndexId>" +
				CriterionTypeId +
				"</IndexId>" +
				"<IndexValue>" +
				"DesktopSettings" +
				"</IndexValue>" +
				"<IndexType>" +
				"S" +
				"</IndexType>" +
				"</Field>" +
				"<Field>" +
				"<IndexId>" +
				CriterionCategoryId +
				"</IndexId>" +
				"<IndexValue>" +
				"Repository" +
				"</IndexValue>" +
				"<IndexType>" +
				"S" +
				"</IndexType>" +
				"</Field>" +
				"<Field>" +
				"<IndexId>" +
				ConfigXMLId +
				"</IndexId>" +
				"<IndexValue>" +
				tempString2 +
				"</IndexValue>" +
				"<IndexType>" +
				"T" +
				"</IndexType>" +
				"</Field>" +
				"</Fields>" +
				"</DataDefinition>";

		// fieldsXml sets three fields to the fixed values "Folder Tree", "DesktopSettings" and
		// "Repository" with type S, and the fourth to the serialised config with type T. Only the
		// session data, folderIndex and fieldsXml are passed; the other arguments are empty
		// strings.
		inputXml = dmsInputXml.getChangeFolderPropertyXml(	sessionBean.getCabinetName(),
				sessionBean.getUserDbId(),
				sessionBean.getCurrentDateTime(),
				"",folderIndex,
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				fieldsXml,
				"",
				"",
				"");
		// The request is also flattened to a single line before generateOutputParameterlist sends
		// it.
		inputXml = inputXml.replaceAll("\n", "");
		inputXml = inputXml.replaceAll("\r", "");
	}
	/**
	 * Depends on inputXml having been built by generateInputXml. A Status of exactly "0" means
	 * success; any other value returns the server's Error text wrapped as {"Error":"..."}.
	 */
	public String generateOutputParameterlist() throws Exception
	{

		String outputxml ="";
		try 
		{ 
			outputxml = sessionBean.execute(inputXml); 
		}
		catch (Exception e) 
		{ 
			EWNGLogger.debug("", e, "");
			throw new Exception("{\"Error\":\"Criterion could not be modified\"}"); 
		}
		DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);

		if(!xmlresponse.getVal("Status").equals("0"))
			return "{\"Error\":\""+ xmlresponse.getVal("Error") +"\"}";
		else
			return "{\"Success\":\"Tab Configuration Settings Modified Successfully\"}";
	}

	/**
	 * OptionalParameters is split on commas and each piece is added to requiredParameters; "a,b"
	 * adds a and b. StringTokenizer skips empty pieces, so "a,,b" also gives only a and b. A null
	 * value, an empty value or the literal "null" adds nothing.
	 */
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session) throws Exception
	{
		this.request=request;
		this.sessionBean=sessionBean;
		this.session=session;

		StringTokenizer tokenizer;
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
		{
			tokenizer = new StringTokenizer(optionalParam,",");
			while(tokenizer.hasMoreElements())
				this.requiredParameters.add(((String)tokenizer.nextElement()));
		}
	}
	/**
	 * Returns the text of the first descendant element named tagName, or "" when that element has
	 * no child. The first child must be a Text node, or the cast throws ClassCastException.
	 */
	public String getTagData(Element element, String tagName) throws Exception
	{
		String data;
		Text text;
		if(element.getElementsByTagName(tagName).item(0)!=null)
		{	
			Element ele=(Element)element.getElementsByTagName(tagName).item(0);		
			if(ele.getFirstChild()!=null)
			{	
				text=(Text)ele.getFirstChild();
				data=text.getData();		
			}
			else
			{
				data ="";
			}
		}
		else
			throw new Exception(tagName+"Tag missing.");	

		return data;
	}
}
