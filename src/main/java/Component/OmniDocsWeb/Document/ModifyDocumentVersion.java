/*
 * Updates the comment on one version of a document with a single server call and echoes the
 * reply's Status and Error back as JSON. All of the work happens in generateOutputParameterlist;
 * generateInputXml does nothing.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ModifyDocumentVersion extends ComponentBase{
	DMSInputXml dmsInputXml;
	public ModifyDocumentVersion() {
		super();
	}
	@Override
	public void generateInputXml() throws Exception {
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String retXml = "";
		String strXml = "";
		String docId = "";
		String versionNo = "";
		String versionComment = "";
		String line = null;
		DMSInputXml dmsInputXml = new DMSInputXml();
		// The modifyDocumentVersion object is required, but DocId, VersionNo and editableComment
		// inside it are each optional and default to empty strings.
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		if(inputJson.getJSONObject("modifyDocumentVersion").has("DocId")) 
			docId = inputJson.getJSONObject("modifyDocumentVersion").getString("DocId");
		if(inputJson.getJSONObject("modifyDocumentVersion").has("VersionNo")) 
			versionNo = inputJson.getJSONObject("modifyDocumentVersion").getString("VersionNo");
		if(inputJson.getJSONObject("modifyDocumentVersion").has("editableComment")) 
			versionComment = inputJson.getJSONObject("modifyDocumentVersion").getString("editableComment");
		// The comment is passed through the session bean's Replace with the CRLF pair and a single
		// space before it goes into the request.
		versionComment = (sessionBean).Replace(versionComment,"\r\n"," ");
		strXml = dmsInputXml.getModifyDocumentVersionXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), docId, versionNo, versionComment);
		retXml = sessionBean.execute(strXml);
		DMSXmlResponse xmlResponse = new DMSXmlResponse(retXml);
		JSONObject resultObj = new JSONObject();
		// Status and Error are copied as returned, with no mapping, so the caller decides what a
		// non-zero Status means.
		resultObj.put("Status", xmlResponse.getVal("Status"));
		resultObj.put("Error", xmlResponse.getVal("Error"));
		return resultObj.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
		// This stores only the request, session bean and session; OptionalParameters is not read
		// here.
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		
	}

}
