/*
 * Serves a stored mail message as an HTML page. RetrieveMessage.getMainMessageFile1 fills an
 * in-memory buffer using the session bean and the Docid and ISIndex parameters. The buffer text is
 * searched for an Htmlcontent tag first. Failing that, the plain message tag is escaped, its CRLF
 * breaks become <br>, and it is wrapped in an html element. A non-"1" status ends the request
 * early with an error page, and any exception is also answered with an error page.
 */
package com.garlevel.servlet;

import com.garlevel.MailViewer.RetrieveMessage;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class getmessage extends HttpServlet 
{
	/**
	 * This method operates getting the main message body from server of the system client service and writing to the output stream.
	 * @param request the HttpServletRequest Object
	 * @param response the HttpServletResponse Object
	 * @throws ServletException 
	 * @throws IOException 
	 * @returns void 
	*/
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		HttpSession session = request.getSession();
		EWSessionBean sessionBean = (EWSessionBean) session.getValue("sessionBean");
		String sISIndex = request.getParameter("ISIndex");
		response.setContentType("text/html");
		response.setStatus(HttpServletResponse.SC_OK);
		response.setDateHeader("Date",System.currentTimeMillis());
		ServletOutputStream oStream = response.getOutputStream();
		ByteArrayOutputStream boutStream = new ByteArrayOutputStream();
		try
		{
			String DocFileString="";
			long Docid=0L;
			String sRetVal="";
			String doc=request.getParameter("Docid");
			// A missing or non-numeric Docid throws here and reaches the catch below.
			Docid=Long.parseLong(doc);
			sRetVal=RetrieveMessage.getMainMessageFile1((int)Docid,boutStream,sISIndex,sessionBean);
			// Only "1" counts as success; any other status text is shown in the error page, and
			// the method returns before the final flush block.
			if (!sRetVal.equals("1"))
			{
				oStream.println(EWSessionBean.getErrorPage("Error: " + sRetVal));
				boutStream.close();
				oStream.close();
				return;
			}
			DocFileString=boutStream.toString();
			String htmlContent="";
			htmlContent=RetrieveMessage.getTagValue(DocFileString,"Htmlcontent");
			// The code treats the string "no such tag found" as the result for an absent tag.
			if(htmlContent.equals("no such tag found"))
			{
				htmlContent=RetrieveMessage.getTagValue(DocFileString,"message");
				// Escaping runs before the CRLF replacement so the inserted <br> tags stay markup;
				// e.g. "a<b\r\nc" becomes "a&lt;b<br>c".
				htmlContent=escapeHtml(htmlContent);
				htmlContent=sessionBean.Replace(htmlContent,"\r\n","<br>");
				htmlContent="<html>" + htmlContent + "</html>";
				// When neither tag exists, the sentinel itself was wrapped, as it holds no
				// escapable characters, so this check swaps it for an empty document.
				if(htmlContent.equals("<html>no such tag found</html>"))
				{
					htmlContent="<html></html>";
				}
			}
			oStream.write(htmlContent.getBytes());
		}		
		catch(Exception ex)
		{
			EWNGLogger.debug("",ex,"");			
			oStream.println(EWSessionBean.getErrorPage("Error: the message could not be retrieved"));
		}
		try
		{
			oStream.flush();
			oStream.close();
		}
		catch(IOException ex)
		{
			EWNGLogger.debug("",ex,"");
		}
	}

	/**
	 * Replaces the five HTML-special characters with entities and copies all others unchanged;
	 * e.g. Tom's "x" becomes Tom&#39;s &quot;x&quot;.
	 */
	private static String escapeHtml(String s)
	{
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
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
}
