/*
 * Rewrites one tag in the user's stored preference XML and saves the whole XML back.
 * initializeObject stores the request, session bean and session. generateOutputParameterlist then
 * reads the JSONRequest request attribute and fetches the current PreferenceXML through the
 * session bean. It re-serialises every top-level node, replacing the named tag's text or appending
 * a new tag, and sends the result through the set-user call. A non-zero status from that call
 * becomes an exception; otherwise a small success JSON is returned.
 */
package Component.Users;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*******************************************************************************
'Brief   : Updates a single tag of the user's preference XML
 *******************************************************************************/
public class SetUserPreference extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
	}

	/**
	 * Expects JSON like {"tag":"PreferredColorTheme","PreferredColorTheme":"dark"}. tag names the
	 * element, and the value is read from the key with that same name, so a missing key makes
	 * getString throw before anything is saved.
	 */
	@Override
	public String generateOutputParameterlist() throws Exception {

		StringWriter preferenceXML = new StringWriter();
		String tagToUpdate = "";
		String tagValue = "";
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		
		tagToUpdate = inputJson.getString("tag");
		tagValue = inputJson.getString(tagToUpdate);
		
		// The user index is used only by the save call; the read call needs just the cabinet name
		// and database id.
		int userIndex = sessionBean.getLoggedInUser().userIndex;
		String strTemp = "";
		DMSInputXml ipXml = new DMSInputXml();
		String strSelXml = ipXml.getUserSqlInputXml(sessionBean.getCabinetName(), sessionBean.getUserDbId());
		
		strTemp = sessionBean.execute(strSelXml);
		DMSXmlResponse prResp = new DMSXmlResponse(strTemp);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// no external entities or DTDs in stored preference XML
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		DocumentBuilder builder = factory.newDocumentBuilder();
		// Stored preferences are a run of sibling elements with no single root, so they are
		// wrapped in PreferenceXML to parse. The wrapper is never written back because only its
		// children are serialised.
		String xml="<PreferenceXML>"+prResp.getVal("PreferenceXML")+"</PreferenceXML>";
		Document document = builder.parse(IOUtils.toInputStream(xml, "UTF-8"));
		document.getDocumentElement().normalize();
		
		Transformer xform = TransformerFactory.newInstance().newTransformer();
	  	// No declaration and no indentation, so the fragments concatenate into the same root-less
	  	// form that was read.
	  	xform.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	  	xform.setOutputProperty(OutputKeys.INDENT, "no");
		NodeList nodeList = document.getFirstChild().getChildNodes();
		boolean tagFound = false;
	    // Every child, text nodes included, is written in its original order. Only element nodes
	    // whose name equals the tag exactly get new text, and every duplicate of that tag is
	    // updated.
	    for (int i=0; i<nodeList.getLength(); i++) {
	        Node node = nodeList.item(i);
	        if (node.getNodeType() == Node.ELEMENT_NODE) {
	        	if(node.getNodeName().equals(tagToUpdate)) {
	    			node.setTextContent(tagValue);	
	    			tagFound = true;
	    		}
	        }
	        xform.transform(new DOMSource(node),new StreamResult(preferenceXML));
	    }
		// A tag not already present is appended after all existing children, e.g. storing <A>1</A>
		// with tag B and value 2 saves <A>1</A><B>2</B>.
		if (!tagFound) {
			Node newNode = document.createElement(tagToUpdate);
			newNode.setTextContent(tagValue);
			xform.transform(new DOMSource(newNode),new StreamResult(preferenceXML));
		}
		
		
		strSelXml = ipXml.setUserSqlInputXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),String.valueOf(userIndex),preferenceXML.toString());

		try {
			strTemp = sessionBean.execute(strSelXml);
			DMSXmlResponse xmlResponse = new DMSXmlResponse(strTemp);
			// Any status other than 0 is raised with the server's Error text as the exception
			// message.
			if(!xmlResponse.getVal("Status").equals("0")){
				throw new Exception(xmlResponse.getVal("Error"));
			}
			JSONObject successObj = new JSONObject();
			successObj.put("Status", "0");
			successObj.put("Message", tagToUpdate+" updated successfully");
			return successObj.toString();
		} catch (Exception ee) {
			throw ee;
		}
	}

	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean, HttpSession session)throws Exception 
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
	}
}
