/*
 * Loads the component integration XML and turns it into Component objects. The constructor picks a
 * per-cabinet file, falls back to a shared one, and parses it once into dom. parseDocument must
 * then be called to fill componentHolder: each Component element goes to getComponent, which reads
 * its Module elements by Type and Display and copies child tag text through getTagData. Each
 * parseDocument call appends again, so a second call duplicates every component.
 */
package com.garlevel.excomp;

import com.garlevel.eworkstyle.supportbeans.EWContext;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class ComponentIntegration
 {
	private DocumentBuilderFactory documentBuilderFactory;
	private Document dom;
	public ComponentHolder componentHolder = new ComponentHolder();

	public ComponentIntegration(String cabinetName) throws ParserConfigurationException, SAXException, IOException
	{
		documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities while reading the configuration file
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();	

		if(dom==null)
		{
			// The cabinet name is concatenated straight onto the custom path, so that path needs a
			// trailing separator; the fallback file is not checked, and parse throws if it is
			// missing.
			File integrationXml = new File(EWContext.getCustomNgdbConfigurationPath() + cabinetName + "/ComponentIntegration.xml");
			if(!integrationXml.exists())
				integrationXml = new File(EWContext.getIniConfigurationPath() + "ComponentIntegration.xml");
			dom = db.parse(integrationXml);
		}
	}

	public void parseDocument() throws Exception 
	{
		Element docElement = dom.getDocumentElement();
		// getElementsByTagName matches descendants at any depth, in document order.
		NodeList nodelist = docElement.getElementsByTagName("Component");
		Element element = null;

		for (int i = 0; i < nodelist.getLength(); i++)
		{
			element = (Element) nodelist.item(i);			
			Component e = this.getComponent(element);
			componentHolder.addComponent(e);			
		}
	}

	public Component getComponent(Element element) throws Exception
	{
		Component component = new Component();
		// getAttribute yields an empty string, not null, when Name is absent.
		component.name  = element.getAttribute("Name");

		// If two enabled modules share a Type, the later one overwrites the fields; Type and
		// Display compare case-insensitively.
		NodeList nodelist = element.getElementsByTagName("Module");

		for(int i=0;i<nodelist.getLength();i++) 
		{
			Element element1 = (Element) nodelist.item(i);
			if("Toolbar".equalsIgnoreCase(element1.getAttribute("Type")) && "True".equalsIgnoreCase(element1.getAttribute("Display")))
			{
				component.toolbarDisplay   = true;
				component.toolbarIconUrl   = this.getTagData(element1,"IconURL");
				component.toolbarLaunchUrl = this.getTagData(element1,"LaunchURL");
				// IconURL and LaunchURL are mandatory and throw when missing; the show tags
				// default to "Yes".
				component.showMenuBar      = this.getTagData(element1,"ShowMenuBar",false);
				component.showToolBar      = this.getTagData(element1,"ShowToolBar",false);
				component.showTitleBar     = this.getTagData(element1,"ShowTitleBar",false);
				component.showAddressBar   = this.getTagData(element1,"ShowAddressBar",false);
				component.showStatusBar   = this.getTagData(element1,"ShowStatusBar",false);
			}
			if("Document".equalsIgnoreCase(element1.getAttribute("Type")) && "True".equalsIgnoreCase(element1.getAttribute("Display")))
			{
				component.documentOptionDisplay       = true;
				component.documentOptionDisplayName   = this.getTagData(element1,"DisplayName");
				component.documentOptionLaunchUrl     = this.getTagData(element1,"LaunchURL");
			}
			if("Folder".equalsIgnoreCase(element1.getAttribute("Type")) && "True".equalsIgnoreCase(element1.getAttribute("Display")))
			{
				component.folderOptionDisplay       = true;
				component.folderOptionDisplayName   = this.getTagData(element1,"DisplayName");
				component.folderOptionParameterList = this.getTagData(element1,"ParameterList");
				component.folderOptionLaunchUrl     = this.getTagData(element1,"LaunchURL");
			}
		}		
		return component;
	}

	public String getTagData(Element element,String tagName) throws Exception
	{
		// Only the first matching descendant is read, and an element with no children yields "".
		if(element.getElementsByTagName(tagName).item(0)!=null)
		{
			Element ele = (Element) element.getElementsByTagName(tagName).item(0);
			if(ele.getFirstChild() != null)
			{
				// Only the first child is read; if it is not a Text node, such as a comment, the
				// cast throws ClassCastException.
				Text text =  (Text)ele.getFirstChild();
				return text.getData();
			}
			else
				return "";
		}
		else
		{
			throw(new Exception(tagName + "Tag missing in ComponentIntegration.xml."));
		}		
	}

	/**
	 * Behaves like the two-argument form when isTagMandatory is true; when false, a missing tag
	 * yields "Yes" instead of an exception.
	 */
	public String getTagData(Element element,String tagName,boolean isTagMandatory) throws Exception
	{
		if(element.getElementsByTagName(tagName).item(0)!=null)
		{
			Element ele = (Element) element.getElementsByTagName(tagName).item(0);
			if(ele.getFirstChild() != null)
			{				
				
				Text text =  (Text)ele.getFirstChild();
				return text.getData();
			}
			else
				return "";
		}
		else
		{
			if(isTagMandatory)
				throw(new Exception(tagName + "Tag missing in ComponentIntegration.xml."));
			else
				return "Yes";
		}		
	}
}
