/*
 * Copies a document into another folder through a copy request. generateInputXml reads documentId,
 * toId and parentId from the "DuplicateDocument" object and stores the request in the inherited
 * inputXml. generateOutputParameterlist executes that stored request, so it must run after
 * generateInputXml. initializeObject supplies the request and session bean and adds each
 * comma-separated OptionalParameters token to requiredParameters.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DuplicateDocument extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
		String line = null;
		String retXml = "";
		String documentList = "";
		JSONObject json = new JSONObject(request.getAttribute("JSONRequest").toString());	
		// getString throws if any of the three keys is absent, so all are required.
		String documentIndex = json.getJSONObject("DuplicateDocument").getString("documentId");
		String toId = json.getJSONObject("DuplicateDocument").getString("toId");
		String parentIndex = json.getJSONObject("DuplicateDocument").getString("parentId");	
		DMSInputXml dmsInputXml = new DMSInputXml();
		documentList += dmsInputXml.getCopyDocumentIndexList(documentIndex, parentIndex);
		// The cabinet setting falls back to "N" when unset, which leaves the request unchanged.
		String DuplicateDocNameDiffValue = EWSessionBean.getIniValue(sessionBean.getCabinetName(),"DuplicateDocNameDiff","N");
		inputXml = dmsInputXml.getCopyDocumentExt(sessionBean.getCabinetName(), sessionBean.getUserDbId(), documentList, toId, "255", null, "Y");
		// request duplicate-name handling when configured for the cabinet
		if(DuplicateDocNameDiffValue.trim().equals("A"))
		{
			// The element is inserted right after the closing Documents tag, and if that tag is
			// absent the replace changes nothing.
			inputXml=inputXml.replace("</Documents>", "</Documents><DuplicateName>A</DuplicateName>");
		}
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String outputxml = "";
		outputxml = sessionBean.execute(inputXml);
		DMSXmlResponse outputXml = new DMSXmlResponse(outputxml);
		// Status "50015" is returned with an ErrorCode field. Any other nonzero status returns
		// "Error:" followed by the response's Error text, and "0" returns plain success.
		if (outputXml.getVal("Status").equalsIgnoreCase("50015")){
			JSONObject json = new JSONObject();
			json.put("ErrorCode", outputXml.getVal("Status"));
			json.put("Status","Error:");
			return json.toString();
		} else if(!outputXml.getVal("Status").equalsIgnoreCase("0")){
			return new JSONObject().put("Status", "Error:"+outputXml.getVal("Error")).toString();
		}
		return new JSONObject().put("Status", "0").toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		// The literal text "null" is treated the same as an absent or empty parameter.
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements())
				requiredParameters.add((String) tokenizer.nextElement());
		}
	}
}
