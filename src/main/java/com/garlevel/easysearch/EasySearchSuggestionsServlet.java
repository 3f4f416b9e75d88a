/*
 * Answers search-as-you-type suggestion requests. It takes a JSON request from a request attribute
 * or from the body. The cabinet and user DB id come either from the request itself, which also
 * records the id in the session, or from the session bean of an existing session. doPost then
 * sends an escaped XML request to the DMS broker on localhost port 3333. It writes back the
 * reply's Suggestions value, parsed as JSON, or a Status/ErrorCode pair when the broker reports an
 * error or the call fails.
 */
package com.garlevel.easysearch;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONException;
import org.json.JSONObject;

public class EasySearchSuggestionsServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		res.setContentType("text/html;charset=UTF-8");
		PrintWriter out = res.getWriter();
		StringBuilder sb = null;
		String str = null;
		String userdbId = null;
		String inputJsonString = null;
		// An attribute set by an earlier component takes precedence over the body, so the body is
		// read only when the attribute is absent or empty.
		inputJsonString = (String) req.getAttribute("JSONRequest");
	
		// Fall back to the request body when no JSON request was passed as an attribute.
		if (inputJsonString == null || "".equals(inputJsonString)) {
			sb = new StringBuilder();
			BufferedReader br = req.getReader();

			// Lines are joined without their line terminators.
			while ((str = br.readLine()) != null) {
				sb.append(str);
			}
			inputJsonString = sb.toString();
		}

		JSONObject jObj = null;
		JSONObject jObjsuggestions = null;
		DMSXmlResponse dmsxmlresponse =null;
		try {
			jObj = new JSONObject(inputJsonString);
			String cabinetName;
			// Both keys must be present to use the request's own identity; if only one is present,
			// the session path is taken and that value is ignored.
			if(jObj.has("UserDBId") && jObj.has("cabinetName")){
				userdbId = jObj.getString("UserDBId");
				cabinetName = jObj.getString("cabinetName");
				// A new session is created if needed, so that later requests can rely on the
				// stored userdbId.
				HttpSession session = req.getSession(true);
				session.setAttribute("userdbId", userdbId);
			}else{
				HttpSession session = req.getSession(false);
				// A missing session is reported as an error JSON in an ordinary response body, not
				// as an HTTP error status.
				if (session == null) {
					JSONObject errJson = new JSONObject();
					errJson.put("Status", "Error");
					errJson.put("ErrorCode", "-50146");
					errJson.put("SessionError", "Invalid session.");
					out.print(errJson.toString());
					return;
				}
				EWSessionBean sessionBean = (EWSessionBean) session
						.getAttribute("sessionBean");
				userdbId = sessionBean.getUserDbId();
				cabinetName = sessionBean.getCabinetNameCustom();
			}
			
			// searchStr is required; if it is missing, the JSONException reaches the outer catch
			// and the client gets 400.
			String searchStr = jObj.getString("searchStr");
			String batchSize;
			if(jObj.has("batchSize")){
				batchSize = jObj.getString("batchSize");
			}else{
				batchSize = "5";
			}
			
			String retXml="";
			String suggestions = null;
			JSONObject json = new JSONObject();
			try {

					String ipxml = easySearchSuggestionsXml(cabinetName, userdbId, searchStr,
							batchSize);
					retXml = DMSCallBroker.execute(ipxml, "127.0.0.1", 3333, "UTF-8", 0,
							true);
				   dmsxmlresponse = new DMSXmlResponse(retXml);
					String statusCode = dmsxmlresponse.getVal("Status");
					String errorMessage = dmsxmlresponse.getVal("Error");
	
					// The broker error is reported only when both Status and Error are non-empty;
					// for example, Status "-50" with an empty Error still takes the success
					// branch.
					if(!"".equals(statusCode) && !"".equals(errorMessage)){
						json.put("Status", errorMessage);
						json.put("ErrorCode", statusCode);
					}else{
						 suggestions =  dmsxmlresponse.getVal("Suggestions");
						
						 // The Suggestions value must itself be JSON object text; if it cannot be
						 // parsed, the inner catch reports ErrorCode -1.
						 jObjsuggestions = new JSONObject(suggestions);
					}
			} catch (IOException e) {
				json.put("Status", "Error");
				json.put("ErrorCode", "-1000");
			} catch (JSONException e) {
				json.put("Status", "Error");
				json.put("ErrorCode", "-1");
			} catch (Exception e) {
				System.out.println("EasySearchSuggestionsServlet::Failed for request::");
				e.printStackTrace();
				json.put("Status", "Error");
				json.put("ErrorCode", "-50146");
				json.put("SessionError", "Invalid session.");
			}
			// On every error path jObjsuggestions is still null, and org.json's put with a null
			// value leaves the key out.
			json.put("suggestions", jObjsuggestions);
			out.print(json.toString());
		} catch (JSONException e) {
			EWNGLogger.debug("", e, "");
			res.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}

	}


	public static String easySearchSuggestionsXml(String cabinetName,
			String userDbId, String searchText, String batchSize) {
		StringBuffer ipxml = new StringBuffer();
		ipxml.append("<?xml version=\"1.0\"?><NGOEasySearchSuggestions_Input><Option>"
				+ "NGOEasySearchSuggestions" + "</Option>");
		ipxml.append("<CabinetName>" + escapeXml(cabinetName) + "</CabinetName>");
		ipxml.append("<UserDBId>" + escapeXml(userDbId) + "</UserDBId>");
		ipxml.append("<SearchText>" + escapeXml(searchText) + "</SearchText>");
		ipxml.append("<BatchSize>" + escapeXml(batchSize) + "</BatchSize>");
		ipxml.append("</NGOEasySearchSuggestions_Input>");
		return ipxml.toString();
	}

	/**
	 * The ampersand is replaced first so the entities added by the later replacements are not
	 * escaped again; for example, "a<b" becomes "a&lt;b", not "a&amp;lt;b". A null value stays
	 * null and is concatenated as the text "null".
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
