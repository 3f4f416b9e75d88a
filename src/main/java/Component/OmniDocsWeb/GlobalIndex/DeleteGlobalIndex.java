/*
 * Removes one global index value from a document. generateInputXml reads documentId, fieldIndex,
 * fieldValue and idType from the "deleteGlobalIndex" object of the JSONRequest attribute and
 * stores the request XML in inputXml. generateOutputParameterlist then executes inputXml through
 * the session bean. initializeObject must run first so that request and sessionBean are set.
 */
package Component.OmniDocsWeb.GlobalIndex;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DeleteGlobalIndex extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		String documentIndex = inputJson.getJSONObject("deleteGlobalIndex").getString("documentId");
		String fieldIndex = inputJson.getJSONObject("deleteGlobalIndex").getString("fieldIndex");
		String fieldValue = inputJson.getJSONObject("deleteGlobalIndex").getString("fieldValue");
		String idType = inputJson.getJSONObject("deleteGlobalIndex").getString("idType");
		String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");
		
		// The value is rewritten from slash form to dash form only when idType is "D" and the
		// value is not empty. The part order follows the same DateFormat rule as the add and
		// modify components, so p0/p1/p2 becomes p2-p1-p0 under DD/MM/YYYY.
		if (idType.equalsIgnoreCase("D")) {
			if (!fieldValue.equalsIgnoreCase("")) {
				String[] date = fieldValue.split("/");
				if (dateFormat.equalsIgnoreCase("DD/MM/YYYY")) {
					fieldValue = date[2] + "-" + date[1] + "-" + date[0];
				} else {
					fieldValue = date[2] + "-" + date[0] + "-" + date[1];
				}
			}
		}
		DMSInputXml dmsInputXml = new DMSInputXml();

		inputXml = dmsInputXml.getDeleteGlobalIndexFromDocumentXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),documentIndex,fieldIndex,fieldValue,idType);

	}

	@Override
	public String generateOutputParameterlist() throws Exception {

		String globalIndexList = "";
		JSONObject statusMessage = new JSONObject();
		// Any exception from execution or response parsing is caught, and its message is returned
		// as the Status value. On success the returned JSON object is empty, "{}".
		try {
			globalIndexList = sessionBean.execute(inputXml);
			DMSXmlResponse globalIndexListResponse = new DMSXmlResponse(globalIndexList);			

		} catch (Exception e) {
			statusMessage.put("Status", e.getMessage());
			return statusMessage.toString();
		}

		return statusMessage.toString();

	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		// Optional Parameters
		String optionalParam = this.request.getParameter("OptionalParameters");
		// Each comma-separated token of OptionalParameters is appended to requiredParameters. A
		// missing value, an empty value or the text "null" adds nothing.
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {

			StringTokenizer optionalTokens = new StringTokenizer(optionalParam, ",");

			while ((optionalTokens).hasMoreElements()) {
				requiredParameters.add((String) optionalTokens.nextElement());
			}
		}
	}

}
