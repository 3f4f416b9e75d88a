/*
 * Turns a JSON request into a DMS call that reads the properties of one annotation group on a
 * document page, then returns them as a flat JSON object. The same three-step order holds:
 * initializeObject stores the request and session objects, generateInputXml builds inputXml from
 * them, and generateOutputParameterlist executes it and maps the reply.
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

public class GetAnnotationGroupProperty extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
		// JSONRequest must be present; each getString throws JSONException if documentId, pageNo
		// or annotationIndex is missing.
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());

		String documentId = inputJson.getString("documentId");
		String pageNo = inputJson.getString("pageNo");
		String annotationIndex = inputJson.getString("annotationIndex");

		DMSInputXml dmsInputXml = new DMSInputXml();
		inputXml = dmsInputXml.getGetAnnotationGroupPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				documentId, pageNo, annotationIndex);

	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String outputxml = "";
		outputxml = sessionBean.execute(inputXml);
		DMSXmlResponse outputXml = new DMSXmlResponse(outputxml);
		// A 50015 status yields "Error:" with no message; any other status that is not "0" carries
		// the reply's Error text; only status "0" reaches the property mapping.
		if (outputXml.getVal("Status").equalsIgnoreCase("50015")) {
			JSONObject json = new JSONObject();
			json.put("ErrorCode", outputXml.getVal("Status"));
			json.put("Status", "Error:" + "");
			return json.toString();
		} else if (!outputXml.getVal("Status").equalsIgnoreCase("0")) {
			JSONObject json = new JSONObject();
			json.put("ErrorCode", outputXml.getVal("Status"));
			json.put("Status", "Error:" + outputXml.getVal("Error"));
			return json.toString();
		}

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("PageNo", outputXml.getVal("PageNo"));
		jsonObject.put("AnnotGroupIndex", outputXml.getVal("AnnotGroupIndex"));
		jsonObject.put("AnnotGroupName", outputXml.getVal("AnnotGroupName"));
		jsonObject.put("AccessType", outputXml.getVal("AccessType"));
		jsonObject.put("AnnotationBuffer", outputXml.getVal("AnnotationBuffer"));
		jsonObject.put("AnnotationType", outputXml.getVal("AnnotationType"));
		// The reply tag OwnerIndex is published under the lowercase key ownerindex, unlike the
		// other keys, so clients must read that exact name.
		jsonObject.put("ownerindex", outputXml.getVal("OwnerIndex"));
		jsonObject.put("CreationDateTime", outputXml.getVal("CreationDateTime"));
		jsonObject.put("LoginUserRights", outputXml.getVal("LoginUserRights"));
		jsonObject.put("RevisedDateTime", outputXml.getVal("RevisedDateTime"));
		jsonObject.put("FinalizedFlag", outputXml.getVal("FinalizedFlag"));
		jsonObject.put("FinalizedDateTime", outputXml.getVal("FinalizedDateTime"));
		jsonObject.put("FinalizedBy", outputXml.getVal("FinalizedBy"));

		return jsonObject.toString();

	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// Splits OptionalParameters on commas into requiredParameters, skipping null, "null" and
		// empty input; empty pieces between commas are dropped by StringTokenizer.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements()) {
				requiredParameters.add((String) tokenizer.nextElement());
			}
		}

	}

}
