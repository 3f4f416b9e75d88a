/*
 * Adds global index values to a document. generateInputXml reads the "addGlobalIndex" object from
 * the JSONRequest attribute, splits its '#'-separated names, types and ids into parallel fields,
 * and stores the request XML in inputXml. generateOutputParameterlist then sends inputXml through
 * the session bean and turns the reply into a JSON status, so it must run after generateInputXml.
 * Both need initializeObject to run first so that request and sessionBean are set.
 */
package Component.OmniDocsWeb.GlobalIndex;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AddGlobalIndexList extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		String documentIndex = inputJson.getJSONObject("addGlobalIndex").getString("documentId");
		String IndexName = inputJson.getJSONObject("addGlobalIndex").getString("IndexName");
		String IndexType = inputJson.getJSONObject("addGlobalIndex").getString("IndexType");
		String IndexId = inputJson.getJSONObject("addGlobalIndex").getString("IndexId");

		DMSInputXml dmsInputXml = new DMSInputXml();

		String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat",
				"DD/MM/YYYY");

		String fieldValue = "";
		String fieldType = "";
		String fieldId = "";
		String fieldList = "";
		// The three tokenizers are read in step, so the i-th value, type and id describe one
		// field. StringTokenizer yields no empty tokens, so "a##b" gives two values, not three.
		StringTokenizer st = new StringTokenizer(IndexName, "#");
		StringTokenizer st1 = new StringTokenizer(IndexType, "#");
		StringTokenizer st2 = new StringTokenizer(IndexId, "#");

		// The IndexType list drives the loop, so IndexName and IndexId need at least as many
		// tokens, or nextToken throws NoSuchElementException.
		while (st1.hasMoreTokens()) {
			fieldValue = st.nextToken();
			fieldType = st1.nextToken();
			fieldId = st2.nextToken();
			// Date conversion

			if (fieldType.equalsIgnoreCase("D")) {
				// A date given as p0/p1/p2 becomes p2-p1-p0 under the DD/MM/YYYY setting and
				// p2-p0-p1 under any other setting. Fewer than three slash parts makes the index
				// access throw. Values of other types pass through unchanged.
				if (!fieldValue.equalsIgnoreCase("")) {
					String[] date = fieldValue.split("/");
					if (dateFormat.equalsIgnoreCase("DD/MM/YYYY")) {
						fieldValue = date[2] + "-" + date[1] + "-" + date[0];
					} else {
						fieldValue = date[2] + "-" + date[0] + "-" + date[1];
					}
				}
			}
			fieldList = fieldList + dmsInputXml.getChangeDocPropFieldXml(fieldId, fieldType, fieldValue);

		}

		inputXml = dmsInputXml.getAddGlobalIndexToDocumentXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				documentIndex, 	fieldList);

	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String retXml = "";
		try {
			retXml = sessionBean.execute(inputXml);
		} catch (EWException ex) {
			// Error code 50015 is reported as JSON with ErrorCode and a bare "Error:" status,
			// whether it arrives as an EWException or as the response Status. Any other
			// EWException propagates.
			if (ex.getErrorCode() == 50015) {
				JSONObject json = new JSONObject();
				json.put("ErrorCode", ex.getErrorCode());
				json.put("Status", "Error:");
				return json.toString();
			} else {
				throw (ex);
			}
		}

		DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
		if (outputXml.getVal("Status").equalsIgnoreCase("50015")) {
			JSONObject json = new JSONObject();
			json.put("ErrorCode", outputXml.getVal("Status"));
			json.put("Status", "Error:");
			return json.toString();
		}
		// Any other non-zero Status returns "Error:" followed by the response's Error text.
		if (!outputXml.getVal("Status").equalsIgnoreCase("0")) {
			return new JSONObject().put("Status", "Error:" + outputXml.getVal("Error")).toString();
		}
		return new JSONObject().put("Success", "Add global index").toString();

	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		// Optional Parameters
		String optionalParam = this.request.getParameter("OptionalParameters");
		// The text "null" in any case and the empty string both count as absent. Otherwise "a,b"
		// adds "a" and "b" to the inherited requiredParameters.
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {

			StringTokenizer optionalTokens = new StringTokenizer(optionalParam, ",");

			while ((optionalTokens).hasMoreElements()) {
				requiredParameters.add((String) optionalTokens.nextElement());
			}
		}
	}

}
