/*
 * Copies one or more documents into a target folder with a single server request. generateInputXml
 * reads the CopyDocument JSON from the request attribute. It makes one property call per document
 * id to learn that document's current parent folder, then stores the built copy request in the
 * inherited inputXml field. generateOutputParameterlist must run after it, because it sends that
 * stored request and turns the returned Status into a JSON reply. initializeObject must run before
 * both, since they read the request, session bean and session it stores.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class CopyDocument extends ComponentBase {
	
	/* (non-Javadoc)
	 * @see Component.ComponentBase#generateInputXml()
	 */
	public void generateInputXml() throws Exception 
	{
		// org.json throws here if the CopyDocument object or any of its three string keys is
		// missing.
		JSONObject inputjson = new JSONObject(request.getAttribute("JSONRequest").toString());
		 String documentIndex=inputjson.getJSONObject("CopyDocument").getString("documentId"); 
		 String toId=inputjson.getJSONObject("CopyDocument").getString("toId");
		 String parentIndex=inputjson.getJSONObject("CopyDocument").getString("parentId");
		DMSInputXml dmsInputXml = new DMSInputXml();
		String documentList = "";
		String DocID = "";
		String parentID = "";
		// Document ids are joined with '#'. For example, "12#15" gives two property lookups and
		// two entries in documentList, while an empty string gives no entries but still builds the
		// copy request.
		StringTokenizer st = new StringTokenizer(documentIndex, "#");
		StringTokenizer st1 = new StringTokenizer(parentIndex, "#");
		boolean multipleParent = st1.countTokens()>1;
		while (st.hasMoreTokens()) {
			DocID = st.nextToken();
			
			// Each copy entry takes its parent from the ParentFolderIndex the server returns, not
			// from the parentId the client sent.
			inputXml = dmsInputXml.getGetDocumentPropertyXml(
					sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					null, DocID, "Y", null);
			String retXml1 = sessionBean.execute(inputXml);
			DMSXmlResponse outputXml = new DMSXmlResponse(retXml1);
			parentID=outputXml.getVal("ParentFolderIndex");
			// Entries are appended in token order, so the copy request lists documents in the
			// order the client gave them.
			documentList += dmsInputXml.getCopyDocumentIndexList(DocID,
					parentID);
		}
		// Only builds the request; nothing reaches the server until generateOutputParameterlist
		// sends inputXml.
		inputXml = dmsInputXml.getCopyDocumentExt(sessionBean.getCabinetName(),
				sessionBean.getUserDbId(), documentList, toId, "", "", "Y");
	}

	public String generateOutputParameterlist() throws Exception{
		String outputxml = "";
		String SuccessMessage="COPY_DOCUMENT_SUCCESS";
		String ErrorMessage="COPY_DOCUMENT_FAILURE";
		JSONObject HookMessage = null;
		try{
			// The localized message map is looked up under "HookMessages_" plus the session's
			// language. If it is absent or not valid JSON, the failure is only logged and
			// HookMessage stays null, so the fixed error text is used.
			HookMessage = new JSONObject((String)session.getServletContext().getAttribute("HookMessages_"+(String)session.getAttribute("LoggedInLanguage")));				
		}
		catch(Exception e)
		{
			EWNGLogger.debug("", e, "");
		}
		 // Relies on generateInputXml having stored the copy request in inputXml first.
		 outputxml = sessionBean.execute(inputXml);
		
		    DMSXmlResponse outputXml = new DMSXmlResponse(outputxml);
		     
		    // Status 50015 always gets the fixed failure text and never a hook message, unlike the
		    // other non-zero codes.
		    if(
		    		outputXml.getVal("Status").equalsIgnoreCase("50015")
		    		)
		    {
		   	 JSONObject json = new JSONObject();
		         json.put("ErrorCode",outputXml.getVal("Status"));
		         json.put("Status","Error:"+ErrorMessage);
		         json.put("ErrorMessage",ErrorMessage);
		         return json.toString();

		    }
		    else if(!outputXml.getVal("Status").equalsIgnoreCase("0"))
		    {
			   	 JSONObject  json = new JSONObject ();
		         json.put("ErrorCode",outputXml.getVal("Status"));
		         json.put("Status","Error:"+outputXml.getVal("Error"));
		      
		         if(HookMessage != null && HookMessage.has(outputXml.getVal("Status")))
		         {
		        	  ErrorMessage=HookMessage.getString(outputXml.getVal("Status"));
		         	
		         	 json.put("ErrorMessage",ErrorMessage);
		         }
		         
		         else
		         json.put("ErrorMessage",ErrorMessage);
		         return json.toString();
		    }
              // Only Status "0" reaches this point.
              JSONObject   json=new JSONObject();
		    json.put("Status", "0");
		    json.put("SuccessMessage",SuccessMessage );
		    return json.toString();
	
	
	
	}


	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// OptionalParameters is a comma list: "a,b" adds "a" and "b" to requiredParameters. A null
		// value, the text "null" in any case, or an empty string adds nothing.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null")
				&& !optionalParam.equals("")) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				requiredParameters.add((String) str.nextElement());
			}
		}

		
	}

}
