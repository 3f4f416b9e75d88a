/*
 * Sends a login request on to one of two login pages, chosen by the IntMode request parameter.
 * When IntMode is anything but 1, the request is forwarded on the server to login.jsp, or to
 * admin/login.jsp when the request URL contains the admin path. When IntMode is 1, the servlet
 * reads a fixed set of request parameters plus the userDbId session attribute and passes each
 * through CustomEncoder. It then writes an HTML page whose hidden form re-posts those values to
 * login1.jsp as soon as the browser loads it, with escapeAttribute applied to each value as it is
 * written.
 */
package com.garlevel.startup;

import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import util.CustomEncoder;

/**
 * This class is used for redirection to login.jsp or login1.jsp.
 * It contains service method which redirects to login.jsp or login1.jsp based on the IntMode flag. 
 * With IntMode 1 the request parameters are posted on to the login1 page.
*/
public class LoginRedirect extends HttpServlet implements Servlet
{

	/**
	 * Does nothing, so the servlet needs no setup before service handles requests.
	 */
	public void init() throws ServletException
	{
		
	}

/**
Request and Response parameter to pass to servlet.
**/	
	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException 
	{
		// Used only in the IntMode 1 branch, where it becomes the form's action.
		String strURL ="";
		// The full request URL is kept as a string so the forward branch can tell admin requests
		// from others.
		StringBuffer url = request.getRequestURL();
		String newUrl = url.toString();
		
		String flag = request.getParameter("IntMode");

		// This value comes from the session, not from the request, unlike every other field below.
		// getSession() creates a session if none exists, so the value is null when the attribute
		// was never set. A non-String attribute would make the cast throw ClassCastException.
		String UserDbId = (String) request.getSession().getAttribute("userDbId");
		
		// Each value goes through CustomEncoder.encode and then CustomEncoder.decode before it is
		// used. The same pair repeats for every field below, and the result of decode is what gets
		// posted.
		UserDbId=CustomEncoder.encode(UserDbId);
		UserDbId=CustomEncoder.decode(UserDbId);
		
		String CabinetName = request.getParameter("CabinetName"); 
		
		CabinetName=CustomEncoder.encode(CabinetName);
		CabinetName=CustomEncoder.decode(CabinetName);
		
		String Encoding = request.getParameter("Encoding"); 
		
		Encoding=CustomEncoder.encode(Encoding);
		Encoding=CustomEncoder.decode(Encoding);
		
		String DataBaseType = request.getParameter("DataBaseType");
		
		DataBaseType=CustomEncoder.encode(DataBaseType);
		DataBaseType=CustomEncoder.decode(DataBaseType);
		
		String Option = request.getParameter("Option");
		
		Option=CustomEncoder.encode(Option);
		Option=CustomEncoder.decode(Option);
		
		String jsessionID = request.getParameter("jsessionID");
		
		jsessionID=CustomEncoder.encode(jsessionID);
		jsessionID=CustomEncoder.decode(jsessionID);
		
		String TimeStamp = request.getParameter("TimeStamp");
		
		TimeStamp=CustomEncoder.encode(TimeStamp);
		TimeStamp=CustomEncoder.decode(TimeStamp);
		
		String FolderSearchEnabled = request.getParameter("FolderSearchEnabled");
		
		FolderSearchEnabled=CustomEncoder.encode(FolderSearchEnabled);
		FolderSearchEnabled=CustomEncoder.decode(FolderSearchEnabled);
		
		String DocSearchEnabled = request.getParameter("DocSearchEnabled");
		
		DocSearchEnabled=CustomEncoder.encode(DocSearchEnabled);
		DocSearchEnabled=CustomEncoder.decode(DocSearchEnabled);
		
		String AISearchEbanled = request.getParameter("AISearchEbanled");
		
		AISearchEbanled=CustomEncoder.encode(AISearchEbanled);
		AISearchEbanled=CustomEncoder.decode(AISearchEbanled);
		
		String DocOptionFunName = request.getParameter("DocOptionFunName");

		DocOptionFunName=CustomEncoder.encode(DocOptionFunName);
		DocOptionFunName=CustomEncoder.decode(DocOptionFunName);
		
		String DocOptionFunNameLocation = request.getParameter("DocOptionFunNameLocation");
		
		DocOptionFunNameLocation=CustomEncoder.encode(DocOptionFunNameLocation);
		DocOptionFunNameLocation=CustomEncoder.decode(DocOptionFunNameLocation);
		
		String FoldOptionFunName = request.getParameter("FoldOptionFunName");
		
		FoldOptionFunName=CustomEncoder.encode(FoldOptionFunName);
		FoldOptionFunName=CustomEncoder.decode(FoldOptionFunName);
		
		String FoldOptionFunNameLocation = request.getParameter("FoldOptionFunNameLocation");
		
		FoldOptionFunNameLocation=CustomEncoder.encode(FoldOptionFunNameLocation);
		FoldOptionFunNameLocation=CustomEncoder.decode(FoldOptionFunNameLocation);
		
		String MultipleDocSelect = request.getParameter("MultipleDocSelect");
		
		MultipleDocSelect=CustomEncoder.encode(MultipleDocSelect);
		MultipleDocSelect=CustomEncoder.decode(MultipleDocSelect);
		
		String MultipleFolderSelect = request.getParameter("MultipleFolderSelect");
		
		MultipleFolderSelect=CustomEncoder.encode(MultipleFolderSelect);
		MultipleFolderSelect=CustomEncoder.decode(MultipleFolderSelect);
		
		String omniFlowThemeColor = request.getParameter("omniFlowThemeColor");
		
		omniFlowThemeColor		=CustomEncoder.encode(omniFlowThemeColor);
		omniFlowThemeColor		=CustomEncoder.decode(omniFlowThemeColor);
		
		// Assigned only in the IntMode 1 branch, since the forward branch writes nothing itself.
		PrintWriter out;
		
		// A missing IntMode, or any value other than "1" in any letter case, takes the forward
		// branch. For example, "0", "" and "yes" all forward, while "1" posts.
		if (flag == null || !flag.equalsIgnoreCase("1"))
		{   
		// EWUtility.MakeUniqueNumber supplies a value for the rid query parameter on each forward.
		RequestDispatcher dispatcher = request.getRequestDispatcher("/login.jsp?rid=" + EWUtility.MakeUniqueNumber());
		// The URL is lowercased first, so a request to /OmniDocs/Admin/... also picks the admin
		// login page.
		if(newUrl.toLowerCase().contains("/omnidocs/admin"))
			dispatcher = request.getRequestDispatcher("/admin/login.jsp?rid=" + EWUtility.MakeUniqueNumber());
		
			// The forward hands the same request and response to the JSP. The return then ends
			// service, so nothing is written after the forward.
			dispatcher.forward(request, response); 
    		return;
		} 
		else if (flag != null && flag.equalsIgnoreCase("1"))
		{
			// A fixed absolute path. It is written into the action attribute without escaping,
			// which only holds as long as it stays a constant.
			strURL = "/omnidocs/login1.jsp";
			// The content type is set before getWriter, so the writer encodes the page in UTF-8.
			response.setContentType("text/html;charset=UTF-8");
			out = response.getWriter();
			out.println("<script language=\"javascript\">");
			out.println("function submitform()");
			out.println("{");
			out.println("document.frm1.submit();");
			out.println("}");
			out.println("</script>");
			out.println("<html>");
			out.println("<head>");
			out.println("<title>ODWebDesktop</title>");
			out.println("</head>");
			// The onload handler calls submitform, which submits frm1. The browser therefore posts
			// the hidden fields to login1.jsp without any user action.
			out.println("<body onload=\"submitform()\">");
			
			out.println("<form method=\"post\" name=\"frm1\" action=\""	+ strURL + "\" target=\"_self\">");
			// Every field goes through escapeAttribute before it goes into a double-quoted value
			// attribute. For a missing parameter this posts the text "null", not an empty value.
			out.println("<input type=\"hidden\" name=\"UserDbId\" value=\"" + escapeAttribute(UserDbId) + "\">");
			out.println("<input type=\"hidden\" name=\"CabinetName\" value=\"" + escapeAttribute(CabinetName) + "\">");
			out.println("<input type=\"hidden\" name=\"Encoding\" value=\"" + escapeAttribute(Encoding) + "\">");
			out.println("<input type=\"hidden\" name=\"DataBaseType\" value=\"" + escapeAttribute(DataBaseType) + "\">");
			out.println("<input type=\"hidden\" name=\"Option\" value=\"" + escapeAttribute(Option) + "\">");
			out.println("<input type=\"hidden\" name=\"jsessionID\" value=\"" + escapeAttribute(jsessionID) + "\">");
			out.println("<input type=\"hidden\" name=\"TimeStamp\" value=\"" + escapeAttribute(TimeStamp) + "\">");
			out.println("<input type=\"hidden\" name=\"FolderSearchEnabled\" value=\"" + escapeAttribute(FolderSearchEnabled) + "\">");
			out.println("<input type=\"hidden\" name=\"DocSearchEnabled\" value=\"" + escapeAttribute(DocSearchEnabled) + "\">");
			out.println("<input type=\"hidden\" name=\"AISearchEbanled\" value=\"" + escapeAttribute(AISearchEbanled) + "\">");
			out.println("<input type=\"hidden\" name=\"DocOptionFunName\" value=\"" + escapeAttribute(DocOptionFunName) + "\">");
			out.println("<input type=\"hidden\" name=\"DocOptionFunNameLocation\" value=\"" + escapeAttribute(DocOptionFunNameLocation) + "\">");
			out.println("<input type=\"hidden\" name=\"FoldOptionFunName\" value=\"" + escapeAttribute(FoldOptionFunName) + "\">");
			out.println("<input type=\"hidden\" name=\"FoldOptionFunNameLocation\" value=\"" + escapeAttribute(FoldOptionFunNameLocation) + "\">");
			out.println("<input type=\"hidden\" name=\"MultipleDocSelect\" value=\"" + escapeAttribute(MultipleDocSelect) + "\">");
			out.println("<input type=\"hidden\" name=\"MultipleFolderSelect\" value=\"" + escapeAttribute(MultipleFolderSelect) + "\">");
			out.println("<input type=\"hidden\" name=\"omniFlowThemeColor\" value=\"" + escapeAttribute(omniFlowThemeColor) + "\">");

			out.println("</form>");
			out.println("</body>");
			out.println("</html>");
			// Closing the writer ends the response body after the final html tag.
			out.close();

		}
	}

	/**
	 * Escapes the five characters that can end or break an HTML attribute value. Each input
	 * character is written exactly once, so "&" is never escaped twice. For example, a"b<c becomes
	 * a&quot;b&lt;c.
	 */
	private static String escapeAttribute(String value)
	{
		// String.valueOf turns a null input into the four characters "null", so callers never get
		// a NullPointerException.
		String s = String.valueOf(value);
		// The buffer starts at the input length. Any escaped character makes the result longer,
		// and the builder grows as needed.
		StringBuilder sb = new StringBuilder(s.length());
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
				// Every other character, including non-ASCII text, is copied unchanged.
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
