/*
 * Deletes a configuration folder identified by FolderId in the JSON stored under the request's
 * JSONRequest attribute. generateOutputParameterlist first resolves the System_Criteria folder's
 * index, then passes both indexes to deleteFolder and returns its status JSON tagged with the
 * request's type. Failures of the delete step come back as status strings in the returned JSON,
 * not as exceptions.
 */
package Component.Configuration;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DeleteConfiguration extends ComponentBase {

	public void generateInputXml() throws Exception {

	}

	public String generateOutputParameterlist() throws Exception {
		String outputXML = "";
		String folderIndex = "";
		String parentFolderIndex = generateIDFromName("System_Criteria", "0");
		JSONObject input = new JSONObject(request.getAttribute("JSONRequest").toString());
		String configtype = input.getString("type");
		// FolderId is read only for the five listed types, matched case-insensitively; any other
		// type leaves folderIndex empty and the delete is still attempted.
		if (configtype.equalsIgnoreCase("SaveSearchCreteria")) {
			folderIndex = input.getString("FolderId");
		} else if (configtype.equalsIgnoreCase("RMSProcessCriteria")) {
			folderIndex = input.getString("FolderId");
		} else if (configtype.equalsIgnoreCase("CustomTab")) {
			folderIndex = input.getString("FolderId");
		} else if (configtype.equalsIgnoreCase("CustomOperations")) {
			folderIndex = input.getString("FolderId");
		} else if (configtype.equalsIgnoreCase("WebApiConfiguration")) {
			folderIndex = input.getString("FolderId");
		}
		try {
			// Any exception from deleteFolder, including a non-zero response Status, becomes
			// {"Status":"ERROR_IN_DELETE_CONFIG"} with no type key.
			JSONObject statusMessage = deleteFolder(folderIndex, parentFolderIndex);
			statusMessage.put("type", configtype);
			outputXML = statusMessage.toString();
		} catch (Exception e) {
			outputXML = new JSONObject().put("Status", "ERROR_IN_DELETE_CONFIG").toString();
		}
		return outputXML;
	}

	/**
	 * Keeps the request, session bean and session for later calls. The comma-separated
	 * OptionalParameters value goes into requiredParameters, skipping a missing value, an empty
	 * one or the literal "null".
	 */
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				requiredParameters.add((String) str.nextElement());
			}
		}

	}

	/**
	 * Resolves a folder's ObjectIndex from its name under parentFolderIndex, storing the request
	 * XML in the inherited inputXml field. An EWException passes through unchanged, and any other
	 * exception is wrapped in RuntimeException.
	 */
	public String generateIDFromName(String folderName, String parentFolderIndex) throws EWException {
		DMSInputXml dmsInputXml = new DMSInputXml();
		String foldIndexXml = "";
		inputXml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", folderName,
				parentFolderIndex);
		try {
			foldIndexXml = sessionBean.execute(inputXml);
		} catch (Exception ex) {
			if (ex instanceof EWException) {
				throw (EWException) ex;
			}
			throw new RuntimeException(ex);
		}
		DMSXmlResponse xmlresponse = new DMSXmlResponse(foldIndexXml);
		return xmlresponse.getVal("ObjectIndex");
	}

	/**
	 * If execute throws, the exception message is returned as the Status value instead of being
	 * raised. A response with a non-zero Status throws with the server's Error text, and success
	 * returns Status CONFIG_DELETED_SUCCESSFULLY.
	 */
	public JSONObject deleteFolder(String folderIndex, String parentFolderIndex) throws Exception {
		String deleteFold = "";
		DMSInputXml dmsInputXml = new DMSInputXml();
		JSONObject statusMessage = new JSONObject();
		inputXml = dmsInputXml.getDeleteFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), folderIndex, "Y",
				parentFolderIndex, "Y");
		try {
			deleteFold = sessionBean.execute(inputXml);
		} catch (Exception ex) {
			// org.json's put removes the key when the value is null, so an exception without a
			// message yields an empty JSON object.
			statusMessage.put("Status", ex.getMessage());
			return statusMessage;
		}
		DMSXmlResponse xmlresponse = new DMSXmlResponse(deleteFold);
		if (!xmlresponse.getVal("Status").equals("0")) {
			throw new Exception(xmlresponse.getVal("Error"));
		}
		return new JSONObject().put("Status", "CONFIG_DELETED_SUCCESSFULLY");
	}
}
