/*
 * Changes global index values on a document. generateInputXml reads '#'-separated new values,
 * types, ids and old values from the "modifyGlobalIndex" object of the JSONRequest attribute,
 * keeps only fields whose value differs from the old one, and stores the request XML in inputXml.
 * generateOutputParameterlist executes it through the session bean and maps the reply to JSON,
 * reporting success with the same message text as the add component. initializeObject must run
 * first to set request and sessionBean.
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

public class ModifyGlobalIndexList extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		String documentIndex = inputJson.getJSONObject("modifyGlobalIndex").getString("documentId");
		String IndexName = inputJson.getJSONObject("modifyGlobalIndex").getString("IndexName");
		String IndexType = inputJson.getJSONObject("modifyGlobalIndex").getString("IndexType");
		String IndexId = inputJson.getJSONObject("modifyGlobalIndex").getString("IndexId");
		String oldValue = inputJson.getJSONObject("modifyGlobalIndex").getString("OldValue");
		DMSInputXml dmsInputXml = new DMSInputXml();

		String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat",
				"DD/MM/YYYY");

		String fieldValue = "";
		String fieldType = "";
		String fieldId = "";
		String fieldxml = "";
		String oldFieldValue="";
		// The four tokenizers are read in lockstep, one token each per pass, so position i in
		// every list belongs to the same field.
		StringTokenizer st = new StringTokenizer(IndexName, "#");
		StringTokenizer st1 = new StringTokenizer(IndexType, "#");
		StringTokenizer st2 = new StringTokenizer(IndexId, "#");
		StringTokenizer st3 = new StringTokenizer(oldValue, "#");

		// IndexId drives the loop, so IndexName, IndexType and OldValue need at least as many
		// tokens, or nextToken throws NoSuchElementException. Empty tokens between '#' delimiters
		// are dropped.
		while (st2.hasMoreTokens()) {
			fieldValue = st.nextToken();
			fieldType = st1.nextToken();
			fieldId = st2.nextToken();
			oldFieldValue= st3.nextToken();
			// Date conversion

			if (fieldType.equalsIgnoreCase("D")) {
				// When the new value is empty, the old value is not converted either. Otherwise
				// both values must have three slash parts: p0/p1/p2 becomes p2-p1-p0 for
				// DD/MM/YYYY and p2-p0-p1 for any other setting.
				if (!fieldValue.equalsIgnoreCase("")) {
					String[] newDate = fieldValue.split("/");
					String[] oldDate = oldFieldValue.split("/");
					if (dateFormat.equalsIgnoreCase("DD/MM/YYYY")) {
						fieldValue = newDate[2] + "-" + newDate[1] + "-" + newDate[0];
						oldFieldValue=oldDate[2] + "-" + oldDate[1] + "-" + oldDate[0];
					} else {
						fieldValue = newDate[2] + "-" + newDate[0] + "-" + newDate[1];
						oldFieldValue =oldDate[2] + "-" + oldDate[0] + "-" + oldDate[1];
					}
				}
			}
			// Unchanged fields are left out, and the comparison is made after conversion. If every
			// field matches, fieldxml stays empty and the request carries no fields.
			if(!fieldValue.equals(oldFieldValue)) {
			fieldxml = fieldxml + "<Field>" + dmsInputXml.getModifyGlobalIndexFieldXml(fieldId, fieldType,fieldValue,oldFieldValue) + "</Field>";
			}

		}

		inputXml = dmsInputXml.getModifyGlobalIndexToDocumentXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				documentIndex, fieldxml);

	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String retXml = "";
		try {
			retXml = sessionBean.execute(inputXml);
		} catch (EWException ex) {
			// Error code 50015 becomes a JSON error whether it is thrown or returned as Status.
			// Any other non-zero Status returns "Error:" followed by the response's Error text.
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
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {

			StringTokenizer optionalTokens = new StringTokenizer(optionalParam, ",");

			while ((optionalTokens).hasMoreElements()) {
				requiredParameters.add((String) optionalTokens.nextElement());
			}
		}
	}

}
