/*
 * Runs a full-text document search. doPost reads the JSON request from an attribute or the body
 * and resolves the user DB id from the request or the session. It then tidies the search string
 * and builds an NGOEasySearch XML request, which it sends to the DMS broker on localhost port
 * 3333. The reply's facets, paging values and searched keyword are turned into JSON, together with
 * a "document" array in which each document's source JSON gains its id, rights, folder path,
 * highlights and a PNG data-URI thumbnail. The Encoding entry of the odwebgen bundle decides how
 * the thumbnail bytes are recovered.
 */
package com.garlevel.easysearch;

import com.google.api.client.util.StringUtils;
import com.garlevel.DISSecurity.EncodeImage;
import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.Base64;

public class ElasticSearchServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		res.setContentType("text/html;charset=UTF-8");
		PrintWriter out = res.getWriter();
		StringBuilder sb = null;
		String str = null;
		String userdbId = null;
		String inputJsonString = null;
		inputJsonString = (String) req.getAttribute("JSONRequest");
		// The bundle is looked up on every request; strEncoding is used only when decoding
		// thumbnails.
		ResourceBundle genRSB = ResourceBundle.getBundle("odwebgen",
			Locale.forLanguageTag("en"));
		String strEncoding = genRSB.getString("Encoding");

		/*
		 * Fall back to the request body when no JSON request was passed as an
		 * attribute.
		 */
		if (inputJsonString == null || "".equals(inputJsonString)) {
			sb = new StringBuilder();
			BufferedReader br = req.getReader();

			while ((str = br.readLine()) != null) {
				sb.append(str);
			}
			inputJsonString = sb.toString();
		}

		JSONObject jObjfac = null;
		JSONObject jObjSearchedKeyword = null;
		DMSXmlResponse dmsxmlresponse =null;
		try {
			JSONObject jObj = new JSONObject(inputJsonString);
			// Unlike the suggestions request, cabinetName is mandatory here; if it is missing, the
			// outer catch only logs and the response body stays empty.
			String cabinetName = jObj.getString("cabinetName");
			HttpSession session = req.getSession(true);

			if (jObj.has("UserDBId")) {
				userdbId = jObj.getString("UserDBId");
			}
			// An absent or empty UserDBId falls back to the session attribute "userDbId", and the
			// result is then stored under "userdbId".
			if (userdbId == null || userdbId.equals(""))
				userdbId = (String) session.getAttribute("userDbId");

			session.setAttribute("userdbId", userdbId);
			// Every key read with getString from here on is mandatory; a single missing key aborts
			// the whole request through the outer catch.
			String searchStr = jObj.getString("searchstr");
			String searchfield = jObj.getString("searchfield");
			String searchfrom = jObj.getString("searchfrom");
			String sortCriteria = jObj.getString("sortCriteria");
			String sortOrder = jObj.getString("sortorder");
			String searchType = jObj.getString("searchType");
			String batchSize = jObj.getString("batchSize");
			String searchIndex = jObj.getString("searchIndex");
			String type = jObj.getString("type");
			String dataDefFacets = jObj.getString("dataDefFacets");
			String globalFacets = jObj.getString("globalFacets");
			String objType = jObj.getString("objType");
			String thumbnailFlag;
			if(jObj.has("thumbnailFlag"))
				 thumbnailFlag = jObj.getString("thumbnailFlag");
			else
				 thumbnailFlag = "N";

			/*  Formats the search string: the part before the first "&&" is trimmed
			and stripped of enclosing brackets, e.g. "(ab cd)&&test" becomes
			"ab cd &&test" */

			String tempStr = searchStr.trim();

			// A blank search string is passed on unchanged, surrounding whitespace included.
			if (tempStr.length() != 0) {

				// The limit of 2 splits only at the first "&&", so any later "&&" stays inside
				// tokens[1].
				String[] tokens = searchStr.split("&&", 2);
				tokens[0] = tokens[0].trim();
				// Brackets are removed only when the trimmed first part both starts with "(" and
				// ends with ")"; "(ab" is left unchanged.
				if (tokens[0].length() > 0 && tokens[0].charAt(0) == '('
						&& tokens[0].charAt(tokens[0].length() - 1) == ')') {
					tokens[0] = tokens[0].substring(1,
							tokens[0].length() - 1); // removes first and last
													 // brackets
				}

				// The second part is not trimmed, and an empty one is dropped: "(a)&& b" becomes
				// "a && b", while "x&&" becomes "x".
				if (tokens.length > 1 && !tokens[1].equals(""))
					searchStr = tokens[0] + " " + "&&" + tokens[1];
				else
					searchStr = tokens[0];
			}

			String retXml="";

			String fromVal=null;
			String numRecordsReturned=null;
			String searchedKeyword=null;
			JSONObject json = new JSONObject();

			try {

					String ipxml = easySearchXml(cabinetName, userdbId, searchStr,
							searchfield, searchfrom, sortCriteria, sortOrder, searchType,
							batchSize, searchIndex, type, dataDefFacets, globalFacets,
							objType,thumbnailFlag,"");
					retXml = DMSCallBroker.execute(ipxml, "127.0.0.1", 3333, "UTF-8", 0,
							true);
					dmsxmlresponse = new DMSXmlResponse(retXml);
					String statusCode = dmsxmlresponse.getVal("Status");
					String errorMessage = dmsxmlresponse.getVal("Error");
	
					// Uses the same rule as for suggestions: this is an error only when both
					// Status and Error are non-empty.
					if(!"".equals(statusCode) && !"".equals(errorMessage)){
						json.put("Status", errorMessage);
						json.put("ErrorCode", statusCode);
					}else{
						String facets =  dmsxmlresponse.getVal("Facets");
						fromVal = dmsxmlresponse.getVal("From");
						
						numRecordsReturned = dmsxmlresponse.getVal("NoOfRecordsReturned");
						searchedKeyword = dmsxmlresponse.getVal("SearchedKeyword");

						// Facets are parsed only when non-empty, but SearchedKeyword is always
						// parsed, so an empty keyword throws JSONException and ends as ErrorCode
						// -1.
						if(!"".equals(facets))
							jObjfac=new JSONObject(facets);
						jObjSearchedKeyword = new JSONObject(searchedKeyword);
					}
			} catch (IOException e) {
				json.put("Status", "Error");
				json.put("ErrorCode", "-1000");
			} catch (JSONException e) {
				json.put("Status", "Error");
				json.put("ErrorCode", "-1");
			} catch (Exception e) {
				System.out.println("ElasticSearchServlet::Failed for request::");
				e.printStackTrace();
				json.put("Status", "Error");
				json.put("ErrorCode", "-50146");
				json.put("SessionError", "Invalid session.");
			}
			JSONArray jsonArray = null;
			DMSXmlList dmsxmlList1 = null;

			// The document list is built whenever a response object was created, even after the
			// error branch; if the broker call failed first, no "document" key is written.
			if (dmsxmlresponse != null)
				dmsxmlList1 = dmsxmlresponse.createList("Documents", "Document");
			if (dmsxmlList1 != null) {
				jsonArray = new JSONArray();
				dmsxmlList1.reInitialize(true);
				// Each pass reads the current Document entry, and skip(true) at the end of the
				// loop advances to the next one.
				while (dmsxmlList1.hasMoreElements(true)) {

					JSONObject jsonObject = new JSONObject();
					try {

						String highlight1 =	dmsxmlList1.getVal("Highlight0");
						String highlight2 =	dmsxmlList1.getVal("Highlight1");
						String strdocid = dmsxmlList1.getVal("DocumentID");
						String strdocsource = dmsxmlList1.getVal("DocumentSource");
						String strdocrights = dmsxmlList1.getVal("DocumentRights");
						String strDataClassRights = dmsxmlList1.getVal("DataClassRights");
						String objectPath = dmsxmlList1.getVal("ObjectPath");
						String checkoutBy = dmsxmlList1.getVal("CheckOutByUser");
						String checkoutStatus = dmsxmlList1.getVal("CheckOutStatus");
						String documentLock = dmsxmlList1.getVal("DocumentLock");
						String lockByUserIndex = dmsxmlList1.getVal("LockByUser");
						String ISIndex = dmsxmlList1.getVal("ISIndex");
						String parentFolderIndex = dmsxmlList1.getVal("ParentFolderIndex");
						String referenceFlag = dmsxmlList1.getVal("ReferenceFlag");
						String noOfPages = dmsxmlList1.getVal("NoOfPages");
						String recordFlag = dmsxmlList1.getVal("RecordFlag");
						String rmObjectType = dmsxmlList1.getVal("RMObjectType");
						// Keeps the text after the first backslash and drops the final character:
						// "Root\Docs\" becomes "Docs", while "Root\" (nothing after the backslash)
						// becomes "Root Folder".
						int idx = objectPath.indexOf('\\');
						int pathLength = objectPath.length();
						if (idx + 1 >= pathLength)
							objectPath = "Root Folder";
						else
							objectPath = objectPath.substring(idx + 1, pathLength - 1);

						String thumbNailData = dmsxmlList1.getVal("ThumbNailData");
						byte[] thumbNailBytesData = null;
						// With ISO-8859-1, the string's own bytes are taken as the image bytes;
						// otherwise EncodeImage decodes them. Either way, the bytes are then
						// Base64-encoded into a PNG data URI.
						if (strEncoding.equalsIgnoreCase("ISO-8859-1")) {
							thumbNailBytesData = thumbNailData.getBytes("ISO-8859-1");
						} else {
							thumbNailBytesData = EncodeImage
									.decodeImageData(thumbNailData);
						}

						String thumbNailbase64Data = "data:image/png;base64,"
								+ StringUtils
								.newStringUtf8(Base64.encode(thumbNailBytesData));

						// DocumentSource must be JSON object text. org.json's append stores each
						// added value in a JSONArray, so for example documentid becomes a
						// one-element array unless the source already held that key.
						JSONObject jObject = new JSONObject(strdocsource);
						jObject.append("documentid", strdocid);
						jObject.append("documentrights", strdocrights);
						jObject.append("dataClassRights", strDataClassRights);
						jObject.append("objectPath", objectPath);
						jObject.append("thumbnailPath", thumbNailbase64Data);
						jObject.append("highlight1", highlight1);
						jObject.append("highlight2", highlight2);

						jsonObject.put("DocumentSource", jObject);
						jsonObject.put("CheckOutByUser", checkoutBy);
						jsonObject.put("CheckOutStatus", checkoutStatus);
						jsonObject.put("DocumentLock", documentLock);
						jsonObject.put("LockByUser", lockByUserIndex);
						jsonObject.put("ISIndex", ISIndex);
						jsonObject.put("ParentFolderIndex", parentFolderIndex);
						jsonObject.put("ReferenceFlag", referenceFlag);
						jsonObject.put("NoOfPages", noOfPages);
						jsonObject.put("RecordFlag", recordFlag);
						jsonObject.put("RMObjectType", rmObjectType);
					} catch (JSONException e) {
						EWNGLogger.debug("", e, cabinetName);
					}
					jsonArray.put(jsonObject);
					dmsxmlList1.skip(true);
				}
				json.put("document", jsonArray);
			}
			// Missing or empty facets are sent as an empty string, not omitted.
			if(jObjfac==null){
				json.put("Facets", "");
			}else{
				json.put("Facets", jObjfac);
			}
			// From and NoOfRecordsReturned stay as the broker's strings; on error paths they are
			// null, so org.json leaves these keys out.
			json.put("From", fromVal);
			json.put("NoOfRecordsReturned", numRecordsReturned);
			json.put("SearchedKeyword", jObjSearchedKeyword);
			out.print(json.toString());
		} catch (JSONException e) {
			EWNGLogger.debug("", e, "");
		}

	}

	/**
	 * Each value is placed in its own element, with objType going into SearchIn and thumbnailFlag
	 * into thumbnailalsoflag. checkReadRights is inserted without escapeXml, and doPost passes an
	 * empty string for it.
	 */
	public static String easySearchXml(String cabinetName, String userDbId,
			String searchText, String field, String from, String sort,
			String order, String searchType, String batchSize, String searchIndex,
			String Type, String dataDefFacets, String globalFacets, String objType, String thumbnailFlag,String checkReadRights) {
		StringBuffer ipxml = new StringBuffer();
		ipxml.append("<?xml version=\"1.0\"?><NGOEasySearch_Input><Option>"
				+ "NGOEasySearch" + "</Option>");
		ipxml.append("<CabinetName>" + escapeXml(cabinetName) + "</CabinetName>");
		ipxml.append("<UserDBId>" + escapeXml(userDbId) + "</UserDBId>");
		ipxml.append("<SearchText>" + escapeXml(searchText) + "</SearchText>");
		ipxml.append("<SearchField>" + escapeXml(field) + "</SearchField>");
		ipxml.append("<From>" + escapeXml(from) + "</From>");
		ipxml.append("<Sort>" + escapeXml(sort) + "</Sort>");
		ipxml.append("<Order>" + escapeXml(order) + "</Order>");
		ipxml.append("<BatchSize>" + escapeXml(batchSize) + "</BatchSize>");
		ipxml.append("<SearchType>" + escapeXml(searchType) + "</SearchType>");
		ipxml.append("<SearchIndex>" + escapeXml(searchIndex) + "</SearchIndex>");
		ipxml.append("<Type>" + escapeXml(Type) + "</Type>");
		ipxml.append("<DataDefFacets>" + escapeXml(dataDefFacets) + "</DataDefFacets>");
		ipxml.append("<GlobalFacets>" + escapeXml(globalFacets) + "</GlobalFacets>");
		ipxml.append("<SearchIn>" + escapeXml(objType) + "</SearchIn>");
		ipxml.append("<thumbnailalsoflag>" + escapeXml(thumbnailFlag) + "</thumbnailalsoflag>");
		ipxml.append("<CheckReadRights>" + checkReadRights + "</CheckReadRights>");
		ipxml.append("</NGOEasySearch_Input>");
		return ipxml.toString();
	}

	private static String escapeXml(String s) {
		if (s == null)
			return s;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
