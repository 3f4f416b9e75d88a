/*
 * Serves a document's extracted full text as an HTML page, with optional keyword highlighting.
 * doGet reads the request, builds a link back to the image or non-image viewer, and passes both to
 * GetOCRText. GetOCRText fetches the text through the session bean and escapes '<'. MarkWords,
 * Sort and HighLight then find and wrap keyword matches, form-feed page breaks become numbered
 * headings, and the result fills placeholders in the DocViewFromOCR.htm template. Any failure is
 * written to the response as a plain message instead of the page.
 */
package com.garlevel.servlet;

import Jdts.DataObject.JPDBString;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import util.CustomEncoder;

public class getocrtext extends HttpServlet {

	/**
	 * One keyword match: the upper-cased keyword and the offset where it starts in the escaped
	 * text, with -1 meaning unset.
	 */
	class Result {
		String Word = "";
		int pos = -1;
	}

	public void doGet(HttpServletRequest request, HttpServletResponse res) throws IOException, ServletException {
		String viewURL = new String();
		HttpServletRequest req = null;
		String strDocId = new String();
		String strDocName = new String();
		String strHighLight = new String();
		String strKeywords = new String();
		EWSessionBean sessionBean = null;

		req = request;
		res.setContentType("text/html");
		OutputStream ost = res.getOutputStream();
		strDocId = request.getParameter("docId");
		// Only docId is sanitized, because it goes into viewURL raw while VersionNo and ext are
		// URL-encoded below.
		strDocId = CustomEncoder.TO_SANITIZE_STRING(strDocId);
		strDocName = request.getParameter("docName");
		strHighLight = request.getParameter("highlight");
		try {
			// If the parameter is missing, decode throws, which is caught, and strKeywords keeps
			// its empty initial value, so nothing is highlighted.
			strKeywords = URLDecoder.decode(request.getParameter("keywords"));
		} catch (Exception e) {
			EWNGLogger.debug("", e, "");
		}
		if (strKeywords == null)
			strKeywords = "";

		sessionBean = (EWSessionBean) req.getSession().getAttribute("sessionBean");
		// DocType "I" (any case) selects the image viewer and any other value the non-image
		// viewer; a missing DocType throws here, before anything is written.
		if (req.getParameter("DocType").equalsIgnoreCase("I"))
			viewURL = "/doccab/docviewapl.jsp?Option=DocView&DocId=" + strDocId + "&VersionNo="
					+ encodeQueryValue(request.getParameter("VersionNo")) + "&PageNo=1&docExt="
					+ encodeQueryValue(request.getParameter("ext"));
		else
			viewURL = "/doccab/nonimagedocview.jsp?Option=NonImageDocView&DocId=" + strDocId + "&PageNo=1"
					+ "&VersionNo=" + encodeQueryValue(request.getParameter("VersionNo")) + "&docExt="
					+ encodeQueryValue(req.getParameter("ext"));
		try {
			// The page is written with the platform default charset.
			ost.write(GetOCRText(sessionBean, strDocId, strHighLight, strKeywords, strDocName, viewURL, req)
					.getBytes());
		} catch (EWException e) {
			EWNGLogger.debug("", e, "");
			// Any EWException, including wrapped template or server errors, still produces a 200
			// response carrying only this message text.
			ost.write((e.getMessage() != null ? e.getMessage() : "Error occured while getting OCR Text.").getBytes());
		}
	}

	private String GetOCRText(EWSessionBean sessionBean, String strDocId, String strHighLight, String strKeywords,
			String strDocName, String viewURL, HttpServletRequest req) throws EWException {
		FileInputStream fis = null;
		try {
			DMSInputXml inFTSTextXml = new DMSInputXml();
			String inXml = inFTSTextXml.getGetFTSTextXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					strDocId);
			String retXml = sessionBean.execute(inXml);
			DMSXmlResponse xmlResponse = new DMSXmlResponse(retXml);
			// Only the first FTSData entry whose ObjectType is "1" supplies the text; earlier
			// entries are skipped and later ones ignored, and if none match ftsText stays empty.
			DMSXmlList xmlList = xmlResponse.createList("FTSDataList", "FTSData");
			String ftsText = "";
			while (xmlList.hasMoreElements()) {
				if (xmlList.getVal("ObjectType").equals("1")) {
					ftsText = xmlList.getVal("Text");
					break;
				} else
					xmlList.skip();
			}
			JPDBString oFts = new JPDBString(ftsText);

			// replaceValue changes one occurrence per call, so this loops until none is left; it
			// ends because "&lt;" holds no '<'. Escaping here also keeps later '<'-prefixed
			// placeholder searches from matching inside the text.
			while (replaceValue(oFts, "<", "&lt;"))
				;

			// Keywords are comma-separated; StringTokenizer drops empty tokens, so ",a,,b" gives
			// ["a", "b"].
			StringTokenizer stWords = new StringTokenizer(strKeywords, ",");
			Vector vWordList = new Vector();
			while (stWords.hasMoreTokens())
				vWordList.addElement(stWords.nextToken());
			Vector vResultList = new Vector();
			MarkWords(vResultList, oFts.value, vWordList);
			Sort(vResultList);
			String NewData = new String(oFts.value);

			// A missing highlight parameter throws here and is rethrown as EWException.
			if (strHighLight.equalsIgnoreCase("Y")) {
				NewData = "";
				NewData = HighLight(oFts.value, vResultList);
			}

			char pageBreak = 12;// \f Page Break
			int i = 2;
			String strToReplace = new String("<HR><H2>Page " + i + "</H2>");
			JPDBString oNewFtsData = new JPDBString(NewData);
			while (replaceValue(oNewFtsData, "" + pageBreak, strToReplace)) {
				i++;
				strToReplace = "<HR><H2>Page " + i + "</H2>";
			}
			NewData = oNewFtsData.value;
			oNewFtsData = null;

			if (ftsText.length() != 0)
				NewData = "<H2>Page 1</H2>" + NewData;
			else
				NewData = "<H3>The document's Text may not have been extracted so far or its Text Extraction might have failed. At this moment, you can only view the document.</H3>";
			fis = new FileInputStream("DocViewFromOCR.htm");
			byte[] bData = null;
			// The template is read whole, sized by available(), from a path relative to the
			// process working directory.
			bData = new byte[fis.available()];
			fis.read(bData);
			fis.close();
			JPDBString oHtmStr = new JPDBString(new String(bData));
			// Each placeholder is replaced once, and a template missing any of them yields the
			// error message, not a partial page.
			if (!replaceValue(oHtmStr, "<EXTRACTED TEXT>", NewData))
				return "Error occured while getting OCR Text.";
			if (!replaceValue(oHtmStr, "<DOCNAME>", escapeHtml(strDocName)))
				return "Error occured while getting OCR Text.";
			if (!replaceValue(oHtmStr, "<VIEWURL>", viewURL))
				return "Error occured while getting OCR Text.";
			if (!replaceValue(oHtmStr, "<WINDOWNAME>", escapeHtml(req.getParameter("WName"))))
				return "Error occured while getting OCR Text.";
			NewData = oHtmStr.value;
			return NewData;
		} catch (Exception e) {
			// Every failure, including template I/O and parsing, is wrapped so doGet can report
			// the message.
			throw new EWException(e.getMessage());
		}

		finally {
			try {
				// Runs after the close above as well; closing a FileInputStream a second time is
				// harmless.
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				EWNGLogger.debug("", e, "");
			}
		}
	}

	/**
	 * Appends one Result per non-overlapping, case-insensitive match of each keyword, grouped by
	 * keyword rather than by position. For "aaaa" and keyword "aa" it adds positions 0 and 2. If
	 * checkIntRange yields -1000, nothing is added.
	 */
	private void MarkWords(Vector vResultList, String ftsText, Vector vWordList) {
		int wordListlen = vWordList.size();
		wordListlen = CustomEncoder.checkIntRange(wordListlen);
		if (wordListlen != -1000) {
			for (int pos = 0; pos < wordListlen; pos++) {
				int startPos = 0;
				String text = new String(ftsText);
				text = text.toUpperCase();
				String keyword = (String) vWordList.elementAt(pos);
				String word = keyword.toUpperCase();
				if (word.length() != 0) {
					int index = text.indexOf(word, startPos);
					while (index != -1) {
						Result result = new Result();
						result.Word = word;
						result.pos = index;
						vResultList.addElement(result);
						// Resuming after the whole match stops a word from matching inside itself.
						startPos = index + word.length();
						index = text.indexOf(word, startPos);
					}
				}
			}
		}

	}

	/**
	 * Expects results sorted by position, copies the text between matches unchanged, and wraps
	 * each match in a Font tag. For "abcab" with matches at 0 and 3 (length 2), it returns the
	 * wrapped "ab", then "c", then the wrapped "ab".
	 */
	private String HighLight(String Text, Vector vResultList) {
		String NewData = new String();
		int fromIndex = 0;
		Result r;
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < vResultList.size(); i++) {
			r = null;
			r = (Result) vResultList.elementAt(i);
			// Skips matches starting inside one already wrapped, such as duplicate keywords or one
			// keyword contained in another.
			if (r.pos < fromIndex)
				continue;
			buf.append(Text.substring(fromIndex, r.pos));
			buf.append("<Font class=test color =\"white\">");
			// The wrapped text comes from the original string, so its case is kept.
			buf.append(Text.substring(r.pos, r.pos + r.Word.length()));
			buf.append("</Font>");
			fromIndex = r.pos + r.Word.length();
			// When the last match ends the text, there is no tail to append.
			if (fromIndex == Text.length()) {
				NewData = NewData + buf.toString();
				return NewData;

			}
		}
		NewData = NewData + buf.toString();
		NewData = NewData + Text.substring(fromIndex);
		return NewData;
	}

	/**
	 * Sorts ascending by pos in place by swapping the fields of Result objects, not the Vector
	 * slots. For [5,2,9,1], the pass at i=1 gives [2,5,9,1], and the pass at i=3 gives [1,2,9,5],
	 * then [1,2,5,9].
	 */
	private void Sort(Vector vResultList) {
		Result r1, r2, rTemp = null;
		r1 = r2 = null;
		rTemp = new Result();
		for (int i = 0; i < vResultList.size(); i++) {
			r1 = (Result) vResultList.elementAt(i);
			for (int j = 0; j < i; j++) {
				r2 = (Result) vResultList.elementAt(j);
				if (r1.pos < r2.pos) {
					rTemp.pos = r1.pos;
					rTemp.Word = r1.Word;
					r1.pos = r2.pos;
					r1.Word = r2.Word;
					r2.pos = rTemp.pos;
					r2.Word = rTemp.Word;
				}
			}
		}
	}

	private String encodeQueryValue(String value) throws IOException {
		// String.valueOf turns a missing parameter into the text "null"; encoding is form-style
		// UTF-8, so a space becomes '+'.
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	/**
	 * Escapes the five HTML-significant characters, so "a<b" becomes "a&lt;b"; null input is
	 * returned as null.
	 */
	private String escapeHtml(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces the first occurrence only, after trimming the replacement. For example "a<b<c" with
	 * "<" to "&lt;" gives "a&lt;b<c". Returns false and leaves the value unchanged when strFind is
	 * absent.
	 */
	private boolean replaceValue(JPDBString strInString, String strFind, String strReplace) {
		int pos = strInString.value.indexOf(strFind);
		if (pos == -1)
			return false;
		strReplace = strReplace.trim();
		String strLdata = strInString.value.substring(0, pos);
		String strRdata = strInString.value.substring(pos + strFind.length());
		strInString.value = strLdata + strReplace + strRdata;
		return true;
	}
}
