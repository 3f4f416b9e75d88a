/*
 * Reads a configuration file that lists integrated components and returns them as a JSON array.
 * generateOutputParameterlist prefers a cabinet-specific ComponentIntegration.xml under the custom
 * configuration path and falls back to the shared one under the ini configuration path. It emits
 * one object per Component element, with six or seven string fields. generateInputXml only reads
 * the request body into a local buffer; it builds no request and sets no shared state.
 */
package Component.OmniDocsWeb.Common;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.BufferedReader;
import java.io.File;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ComponentIntegrationXml extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
		new DMSInputXml();
		// Body lines are joined without separators, and any read error is printed rather than
		// rethrown.
		StringBuffer jb = new StringBuffer();
		String postChar = null;
		try {
			BufferedReader reader = request.getReader();
			while ((postChar = reader.readLine()) != null)
				jb.append(postChar);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public String generateOutputParameterlist() throws Exception {

		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		documentBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
		File integrationXml = null;
		// The path is built by plain concatenation, so the configuration path must end with a
		// separator. For example, cabinet "C1" gives "<custom path>C1/ComponentIntegration.xml".
		integrationXml = new File(EWContext.getCustomNgdbConfigurationPath() + sessionBean.getCabinetName()
				+ "/ComponentIntegration.xml");
		if (!integrationXml.exists()) {
			integrationXml = new File(EWContext.getIniConfigurationPath() + "ComponentIntegration.xml");

		}
		// If neither file exists, parse throws and the whole call fails.
		Document dom = db.parse(integrationXml);
		Element docElement = dom.getDocumentElement();
		// getElementsByTagName matches Component elements at any depth, not only direct children,
		// and returns them in document order.
		NodeList nodelist = docElement.getElementsByTagName("Component");
		Element element = null;
		JSONArray ComponentListArray = new JSONArray();
		for (int i = 0; i < nodelist.getLength(); i++) {
			JSONObject component = new JSONObject();
			element = (Element) nodelist.item(i);

			// ComponentName, LaunchURL and Display are required. If one is missing, item(0) is
			// null and getTextContent throws NullPointerException. Where a tag occurs more than
			// once inside a component, the first occurrence in document order is used.
			component.put("ComponentName", (element.getElementsByTagName("ComponentName").item(0)).getTextContent());
			component.put("LaunchURL", (element.getElementsByTagName("LaunchURL").item(0)).getTextContent());
			component.put("Display", (element.getElementsByTagName("Display").item(0)).getTextContent());
			// IconURL is left out of the object when absent. The two optional fields below always
			// appear, with defaults "false" and "".
			if ((element.getElementsByTagName("IconURL").item(0) != null)) {
				component.put("IconURL", (element.getElementsByTagName("IconURL").item(0)).getTextContent());
			}

			String OpenOutsideOmniDocs = (element.getElementsByTagName("OpenOutsideOmniDocs").item(0) != null)
					? (element.getElementsByTagName("OpenOutsideOmniDocs").item(0)).getTextContent()
					: "false";
			component.put("OpenOutsideOmniDocs", OpenOutsideOmniDocs);
			String CallbackParameters = (element.getElementsByTagName("CallbackParameters").item(0) != null)
					? (element.getElementsByTagName("CallbackParameters").item(0)).getTextContent()
					: "";
			component.put("CallbackParameters", CallbackParameters);
			ComponentListArray.put(component);

		}

		return ComponentListArray.toString();

	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null) {
			if (!optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {

				StringTokenizer str = new StringTokenizer(optionalParam, ",");
				while (str.hasMoreElements()) {
					requiredParameters.add((String) str.nextElement());
				}
			}
		}

	}

}
