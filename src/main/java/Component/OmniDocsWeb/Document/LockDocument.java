/*
 * Locks a document for the current user, taking its DocumentIndex from the JSONRequest attribute.
 * getDocProp reads the document's lock flag and, when the document is locked, stores the holder in
 * the lockByUser field, which generateOutputParameterlist reads afterwards, so getDocProp must run
 * first. An unlocked document is locked, and one already locked by the same user is unlocked and
 * then locked again. One held by another user is left as it is and reported. Lock requests use
 * getProcessLocksXml with "Y" to lock, "N" to unlock and object type "D".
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

public class LockDocument extends ComponentBase{

	/**
	 * Holds the lock owner from the latest getDocProp call that found a lock; it stays empty
	 * otherwise.
	 */
	String lockByUser = "";
	@Override
	public void generateInputXml() throws Exception {

		
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		
		DMSInputXml inputXml = new DMSInputXml();
		
		JSONObject jsonObject;
		String docIndex;
		try
		{
			// JSON parse failures become IOException; without DocumentIndex, docIndex stays null
			// and is passed on as is.
			jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			docIndex = null;
			if(jsonObject.has("DocumentIndex")) 
			{
				docIndex = jsonObject.getString("DocumentIndex");
			}
		} 
		catch (JSONException e) 
		{
			EWNGLogger.debug("", e, sessionBean.getCabinetName());
			throw new IOException("Error parsing JSON request string");
		}
		
		

		String strLockObjectInputXml ="";

		String documentLock = "";
		// getDocProp returns only "N" or "Y", so exactly one branch below runs and the result
		// always has one key.
		documentLock = getDocProp(sessionBean, docIndex);

		JSONObject jsonObject1 = new JSONObject();
		if(documentLock.equalsIgnoreCase("N"))
		{
			strLockObjectInputXml = inputXml.getProcessLocksXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", "", "Y", "D", docIndex);
			// A Status other than "0" makes checkLockStatus throw IOException, so no JSON is
			// returned.
			checkLockStatus(sessionBean.execute(strLockObjectInputXml));
			jsonObject1.put("Success","Document locked Successfully").toString();
		}
		else if(documentLock.equalsIgnoreCase("Y"))
		{
			// This is an exact, case-sensitive comparison: the lock is renewed only when the
			// holder equals the logged-in user name.
			if(lockByUser.equals(sessionBean.getLoggedInUser().getUserName()))
			{
				// The unlock reply is not checked; only the status of the new lock decides
				// success.
				unlockObject(sessionBean, "N", "D", docIndex);
				strLockObjectInputXml = inputXml.getProcessLocksXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", "", "Y", "D", docIndex);
				checkLockStatus(sessionBean.execute(strLockObjectInputXml));
				jsonObject1.put("Success","Document locked Successfully").toString();
			}
			else
			{
				// This case returns under the key Status, while success uses the key Success.
				jsonObject1.put("Status","Document in use by "+lockByUser).toString();	
			}
		}

		return jsonObject1.toString();
	
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null")
				&& !optionalParam.equals("")) {
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements()) {
				requiredParameters.add((String) tokenizer.nextElement());
			}
		}
		
	}
	
	/**
	 * Any DocumentLock value other than "N" counts as locked. A failed property call is passed on
	 * to the caller.
	 */
	public String getDocProp(EWSessionBean sessionBean,String documentId) throws EWException 
	{
		String documentLock = "";
		DMSXmlResponse docPropXmlResponse = null;
		
		DMSInputXml inputXml = new DMSInputXml();
		String infoDocPropXml = inputXml.getGetDocumentPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", documentId, "N", null);
		String retDocPropXml = "";
		try 
		{
			retDocPropXml = sessionBean.execute(infoDocPropXml);
		} 
		catch (Exception e) 
		{
			EWNGLogger.debug("", e, sessionBean.getCabinetName());
			// EWException is rethrown unchanged to fit the throws clause; any other exception is
			// wrapped in an unchecked RuntimeException.
			if(e instanceof EWException)
			{
				throw (EWException) e;
			}
			throw new RuntimeException(e);
		}
		docPropXmlResponse = new DMSXmlResponse(retDocPropXml);

		// check document lock and set flag according to that accordingly
		if(docPropXmlResponse.getVal("DocumentLock").equalsIgnoreCase("N"))
		{
			documentLock= "N";
		}
		else
		{
			documentLock = "Y";
			lockByUser = docPropXmlResponse.getVal("LockByUser");
		}
		return documentLock;
	}
	
	/**
	 * Sends one process-locks request for the given lock type, object type and id, and ignores the
	 * reply.
	 */
	public void unlockObject(EWSessionBean sessionBean, String strLockType, String strObjectType, String strObjectId) throws Exception
	{
		DMSInputXml inputXml = new DMSInputXml();
		String strLockObjectInputXml ="";

		strLockObjectInputXml = inputXml.getProcessLocksXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", "", strLockType, strObjectType, strObjectId);
		sessionBean.execute(strLockObjectInputXml);
	}

	private void checkLockStatus(String outputXml) throws Exception
	{
		// Any Status other than exactly "0" throws.
		if(!"0".equals(new DMSXmlResponse(outputXml).getVal("Status")))
		{
			throw new IOException("Error locking document");
		}
	}

}
