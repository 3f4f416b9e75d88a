/*
 * Moves one or more documents into a target folder with one server call. generateInputXml reads
 * the MoveDocument object from the JSONRequest attribute and pairs each '#'-separated document id
 * with a parent id. It stores the built request in inputXml. generateOutputParameterlist must run
 * after it to send that request and turn the reply into JSON with a message key, taken from a
 * per-language HookMessages table in the servlet context when one is found. When
 * OmniProcessTargetFolderPath is given, the target folder is looked up per document.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class MoveDocument extends ComponentBase{

	public MoveDocument() {
		super();
	}

	@Override
	public void generateInputXml() throws Exception 
	{
		JSONObject inputJson =  new JSONObject(request.getAttribute("JSONRequest").toString());
		EWNGLogger.debug("MoveDocument::generateInputXml::"+sessionBean.getLoggedInUser().getUserName()+"::inputJson::"+inputJson.toString(), sessionBean.getCabinetName());
		// documentId, toId and parentId are required; the two OmniProcess keys are optional.
		String documentIndex =  inputJson.getJSONObject("MoveDocument").getString("documentId");
		String toId =  inputJson.getJSONObject("MoveDocument").getString("toId");

		String parentIndex =  inputJson.getJSONObject("MoveDocument").getString("parentId");
		DMSInputXml dmsInputXml = new DMSInputXml();
		String omniProcessTargetFolderPath = null;
		String isCallFromOmniProcess = null;

		if(inputJson.getJSONObject("MoveDocument").has("OmniProcessTargetFolderPath"))
		{
			omniProcessTargetFolderPath = inputJson.getJSONObject("MoveDocument").getString("OmniProcessTargetFolderPath");
		}
		if(inputJson.getJSONObject("MoveDocument").has("isCallFromOmniProcess"))
		{
			isCallFromOmniProcess = inputJson.getJSONObject("MoveDocument").getString("isCallFromOmniProcess");
		}
		String documentList = ""; 
		String docIDs = ""; 
		String parentIDs = ""; 
		StringTokenizer st = new StringTokenizer(documentIndex, "#");
		StringTokenizer st1 = new StringTokenizer(parentIndex, "#");	
		// With zero or one parent token, the whole parentId string is used for every document;
		// otherwise parents are taken in step with documents. For example, documentId "11#12" with
		// parentId "5" gives the pairs (11,5) and (12,5), and with "5#6" gives (11,5) and (12,6).
		// In the multi-parent case there must be at least as many parents as documents, or
		// nextToken throws NoSuchElementException.
		boolean multipleParent = true;
		if(st1.countTokens()<=1)
			multipleParent = false;

		if(omniProcessTargetFolderPath != null && !"".equals(omniProcessTargetFolderPath))
		{
			String baseToId = toId;
			while(st.hasMoreTokens()){
				docIDs  = st.nextToken(); 
				parentIDs = multipleParent?st1.nextToken(): parentIndex;
				// Each lookup starts from the requested base folder.
				toId = EWUtility.findTargetFolderID(sessionBean, baseToId, omniProcessTargetFolderPath, docIDs, "D");
				EWNGLogger.debug("MoveDocument::generateInputXml::"+sessionBean.getLoggedInUser().getUserName()+"::returned parentIDs::"+parentIDs, sessionBean.getCabinetName());
				documentList = documentList + dmsInputXml.getMoveDocumentIndexList(docIDs, parentIDs);
				// inputXml is rebuilt on each pass with the growing list, so the request kept is
				// the last one: every listed document with the folder found for the last document.
				inputXml = dmsInputXml.getMoveDocumentExt(sessionBean.getCabinetName(), sessionBean.getUserDbId(), documentList, toId,"","","Y","Y");
			}
		}
		else
		{
			while(st.hasMoreTokens()){
				docIDs  = st.nextToken(); 
				parentIDs = multipleParent?st1.nextToken(): parentIndex;
				documentList = documentList + dmsInputXml.getMoveDocumentIndexList(docIDs, parentIDs);	
			}

			// Without a folder path, all documents go to the given toId in one request.
			inputXml = dmsInputXml.getMoveDocumentExt(sessionBean.getCabinetName(), sessionBean.getUserDbId(), documentList, toId,"","","Y","Y");
		}
	}

	@Override
	public String generateOutputParameterlist() throws Exception 
	{
		String retXml = "";
		String SuccessMessage ="MOVE_DOCUMENT_SUCCESS",ErrorMessage ="MOVE_DOCUMENT_FAILURE";
		JSONObject hookMessage= null;		
		try{			 
			// The table key is HookMessages_ plus the session's LoggedInLanguage. If the lookup or
			// parse fails, the error is logged and hookMessage stays null, which leads to the
			// default message keys.
			hookMessage = new JSONObject((String)session.getServletContext().getAttribute("HookMessages_"+(String)session.getAttribute("LoggedInLanguage")));
		}catch(Exception e){EWNGLogger.debug("", e, sessionBean.getCabinetName());}
		try{
			retXml = sessionBean.execute(inputXml);
		} catch (EWException ex) {
			// Only error code 50015 becomes a JSON reply, and that reply has no ErrorMessage;
			// other EWException codes propagate.
			if (ex.getErrorCode() == 50015) {
				JSONObject json = new JSONObject();
				json.put("ErrorCode", ex.getErrorCode());
				json.put("Status", "Error:");
				return json.toString();
			} else {
				throw ex;
			}
		}

		DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
		// A 50015 status in the reply body, unlike the thrown case, also carries the default
		// failure message key.
		if (outputXml.getVal("Status").equalsIgnoreCase("50015")) 
		{
			JSONObject json = new JSONObject();
			json.put("ErrorCode", outputXml.getVal("Status"));
			json.put("Status", "Error:");
			json.put("ErrorMessage",ErrorMessage);
			return json.toString();
		} 
		else if (!outputXml.getVal("Status").equalsIgnoreCase("0")) 
		{
			JSONObject json = new JSONObject();
			json.put("ErrorCode", outputXml.getVal("Status"));
			json.put("Status", "Error:" + outputXml.getVal("Error"));			
			// The hook table is keyed by status code; a matching entry replaces the default
			// MOVE_DOCUMENT_FAILURE key.
			if(hookMessage != null && hookMessage.has(outputXml.getVal("Status"))){
				ErrorMessage = hookMessage.getString(outputXml.getVal("Status"));
				json.put("ErrorMessage",ErrorMessage);
			}else
				json.put("ErrorMessage",ErrorMessage);
			return json.toString();
		} else {
			JSONObject json = new JSONObject();
			json.put("Status", "0");
			json.put("SuccessMessage",SuccessMessage);
			return json.toString();
		}
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception 
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// Comma-separated OptionalParameters go into requiredParameters; null, "null" in any case,
		// and empty input add nothing.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if(optionalParam!=null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")){
			StringTokenizer tokenizer = new StringTokenizer(optionalParam,",");
			while(tokenizer.hasMoreElements()){
				this.requiredParameters.add((String)tokenizer.nextElement());
			}
		}
	}

}
