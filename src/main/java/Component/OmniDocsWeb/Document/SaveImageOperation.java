/*
 * Applies an image transform to one page of a stored document and answers with a small JSON
 * status. The request JSON, stored as the JSONRequest request attribute, supplies the transform,
 * page, image-server index, name, extension, id and page count. A document-property call then
 * fetches the size, and all of these go to NIPLJImageOperations.rotateDocument along with the
 * session's JTS address and site. Any exception on that path becomes an ErrorCode reply rather
 * than propagating. initializeObject sets the request, session bean and session fields that the
 * output method reads.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.utilbeans.NIPLJImageOperations;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SaveImageOperation extends ComponentBase{

	@Override
	public void generateInputXml() throws Exception {
		
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		
		JSONObject jsonObject = null;
		String strISIndex = null;
		String docSize = null;
		String docId = null;
		String docName = null;
		String docExt = null;
		String transOperation = null;
		String m_NoofPages = null;
		// Page 1 is used when the request has no CurrentPage; a non-numeric value throws
		// NumberFormatException, which the catch turns into the error reply.
		int currentPage = 1;
	    
		try {
			jsonObject = new JSONObject(
					request.getAttribute("JSONRequest").toString());
			
			if (jsonObject.has("ImgTransfrm")) {
				transOperation = jsonObject.getString("ImgTransfrm");
			}
			
			if (jsonObject.has("CurrentPage")) {
				currentPage = Integer.parseInt(jsonObject.getString("CurrentPage"));
			}

			// Keys absent from the request leave their variables null, and those nulls are passed
			// on to the property call and rotateDocument unchanged.
			if (jsonObject.has("ISindex")) {
				strISIndex = jsonObject.getString("ISindex");
			}
			if (jsonObject.has("docName")) {
				docName = jsonObject.getString("docName");
			}
			if (jsonObject.has("docExt")) {
				docExt = jsonObject.getString("docExt");
			}
			if (jsonObject.has("docId")) {
				docId = jsonObject.getString("docId");
			}
			if (jsonObject.has("NoofPages")) {
				m_NoofPages = jsonObject.getString("NoofPages");
			}
			
			// Fetch the document properties to get the document size
			DMSInputXml dmsInputXml = new DMSInputXml();
			inputXml = dmsInputXml.getGetDocumentPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					null, docId, "Y", null);
			String retXml = sessionBean.execute(inputXml);
			DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
			// Only DocumentSize is taken from the property reply; rotateDocument receives it as
			// text.
			docSize = outputXml.getVal("DocumentSize");
			
			int iSiteId=sessionBean.getPrefSiteId();									

			// A preferred site id of zero or below falls back to site 1, so for example -1 becomes
			// 1.
			if(iSiteId<=0)
				iSiteId=1;
			NIPLJImageOperations npj=new NIPLJImageOperations();

			// The JTS port is held as text and parsed here, so a non-numeric port also lands in
			// the catch below.
			npj.rotateDocument(session,sessionBean.getJtsIpAddress(), Integer.parseInt(sessionBean.getJtsPort()), iSiteId,
					sessionBean.getCabinetName(), strISIndex, docName, docExt, transOperation,
					currentPage, docId, docSize, m_NoofPages);

		} catch (Exception e) {
			// The exception detail is dropped; the caller only sees this fixed message under
			// ErrorCode.
			return new JSONObject().put("ErrorCode", "Unable to perform save image operation").toString();
		}		
		
		// Status "0" is returned only when rotateDocument returns without throwing.
		return new JSONObject().put("Status", "0").toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		String optionalParam = this.request.getParameter("OptionalParameters");

		// OptionalParameters is split on commas, and empty tokens are skipped, so "a,,b" adds a
		// and b to requiredParameters. Null, empty or the literal text "null" in any case adds
		// nothing.
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
			for (StringTokenizer tokenizer = new StringTokenizer(optionalParam, ","); tokenizer
					.hasMoreElements();) {
				requiredParameters.add((String) tokenizer.nextElement());

			}
	}
	
	

}
