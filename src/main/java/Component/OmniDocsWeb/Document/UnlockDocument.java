/*
 * Unlocks a document for the current user, but only when that user holds the lock. The
 * DocumentIndex from the request JSON goes to getDocProp, which turns the document's LockByUser
 * into one of three results. The result is empty when the logged-in user holds the lock,
 * "unlocked" when no holder is returned, and the holder's name otherwise. Only the empty result
 * sends a release-lock request; any other result answers that the document cannot be unlocked.
 * initializeObject also collects OptionalParameters into requiredParameters.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class UnlockDocument extends ComponentBase{

	@Override
	public void generateInputXml() throws Exception {
		
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();
		String docIndex = null;
		try {
			// A malformed request body is logged and reported as an IOException, while a missing
			// DocumentIndex leaves docIndex null.
			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			if (jsonObject.has("DocumentIndex")) {
				docIndex = jsonObject.getString("DocumentIndex");
			}
		} catch (JSONException e) {
			EWNGLogger.debug("", e,sessionBean.getCabinetName());
			throw new IOException("Error parsing JSON request string");
		}
		String lockbyuser= "";
		JSONObject jsonObject=new JSONObject();
		lockbyuser = getDocProp(sessionBean,docIndex);
		// A holder's name and the "unlocked" result both end here. A lock held by another user
		// therefore gets this Status, and so does a document with no lock at all.
		if(!lockbyuser.equalsIgnoreCase("") && !lockbyuser.equalsIgnoreCase("null")){
			return jsonObject.put("Status","Document cannot be unlocked").toString();					  
		}
		
		else if (lockbyuser.equalsIgnoreCase("") ) {
			// The "N" flag releases the lock on docIndex. The reply is not inspected, so success
			// is reported as soon as execute returns.
			inputXml = dmsInputXml.getProcessLocksXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "","",
							"N", "D", docIndex);
			sessionBean.execute(inputXml);
			return jsonObject.put("Success","Document unlocked Successfully").toString();
 


		}
		else
			 return jsonObject.put("Status","Document cannot be unlocked").toString();

	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		String optionalParam = this.request.getParameter("OptionalParameters");

		// Tokens are split on commas and empty tokens are skipped, so "a,,b" adds a and b.
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
			for (StringTokenizer tokenizer = new StringTokenizer(optionalParam, ","); tokenizer
					.hasMoreElements();) {
				requiredParameters.add((String) tokenizer.nextElement());

			}
	}

	/**
	 * Returns "" when the logged-in user holds the lock, "unlocked" when LockByUser is absent, and
	 * otherwise the holder's name. The "N" flag and the null version are passed to the property
	 * request as they are.
	 */
	public String getDocProp(EWSessionBean sessionBean,String documentId) throws EWException {
		String lockbyuser="";
	
		DMSXmlResponse docPropXmlResponse = null;
		DMSInputXml inputXml = new DMSInputXml();
		String infoDocPropXml = inputXml.getGetDocumentPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				"", documentId, "N", null);
		
		String retDocPropXml = "";
		try {
			retDocPropXml = sessionBean.execute(infoDocPropXml);
		} catch (Exception e) {
			// An EWException passes through unchanged, matching the throws clause; any other
			// exception is wrapped in a RuntimeException.
			if (e instanceof EWException)
				throw (EWException) e;
			throw new RuntimeException(e);
		}
		docPropXmlResponse = new DMSXmlResponse(retDocPropXml);
		// The comparison with the logged-in user's name is exact and case-sensitive.
		if (docPropXmlResponse.getVal("LockByUser") != null && docPropXmlResponse.getVal("LockByUser").equals(sessionBean.getLoggedInUser().getUserName())) {
			lockbyuser = "";
		}
		else if (docPropXmlResponse.getVal("LockByUser") == null )
			lockbyuser = "unlocked";

		else
			lockbyuser = docPropXmlResponse.getVal("LockByUser");
		return lockbyuser;
		}	

}
