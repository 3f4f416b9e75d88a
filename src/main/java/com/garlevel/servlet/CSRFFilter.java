/*
 * A servlet filter that sets the request encoding and response content type, then, for URLs not
 * matching a configured skip list and not under /CustomForms/, compares the OD_UID request
 * parameter (ignoring case) with the UID held by the "sessionBean" session attribute. init must
 * run first, because it fills encoding and urlList, which doFilter and isEvaluatedUrl read. A
 * failed check ends the request with either a JSON error body or a redirect to the error page, and
 * the chain is not called. Otherwise the request continues down the chain.
 */
package com.garlevel.servlet;

import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CSRFFilter implements Filter
{
	/**
	 * Replaced in init by the encoding-value init parameter, and used both to decode the request
	 * and as the charset of the response content type.
	 */
	String encoding = "";
	/**
	 * Substrings from the unevaluated-urls init parameter; a request URL containing any of them
	 * skips every session and OD_UID check.
	 */
	private ArrayList<String> urlList;
	protected FilterConfig filterConfig;

	@Override
	public void destroy()
	{

	}

	/**
	 * Sets the request encoding and response content type. For evaluated urls
	 * outside /CustomForms/ it checks the session and compares the OD_UID
	 * request parameter with the UID held by the session bean, redirecting to
	 * the error page or writing a JSON error when they do not match.
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException
	{
		EWSuperSessionBean sessionBean = null;
		HttpServletResponse httpResponse;
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		// getSession() with no argument creates a session when the request has none, so a first
		// request reaches the sessionBean lookup with an empty session.
		HttpSession httpSession = httpRequest.getSession();
		httpResponse = (HttpServletResponse) response;
		StringBuffer url = httpRequest.getRequestURL();

		String newUrl = url.toString();

		request.setCharacterEncoding(encoding);
		request.getRemoteAddr();
		response.setContentType("text/html;charset=" + encoding);

		// Both conditions must hold; e.g. with unevaluated-urls "images/,login.jsp", a URL ending
		// in /images/logo.png skips all checks and goes straight to the chain.
		if (isEvaluatedUrl(newUrl) && !newUrl.contains("/CustomForms/"))
		{
			String reqString = "";
			if (httpSession == null)
			{
				reqString = "/omnidocs/errorpage.jsp?maincode=4020&?rid=" + EWUtility.MakeUniqueNumber();
				httpResponse.sendRedirect(reqString);
				return;
			}
			else
			{
				sessionBean = (EWSuperSessionBean) httpSession.getAttribute("sessionBean");

				if (sessionBean != null )
				{	
					// A present OD_UID that differs from the bean's UID, on any URL except
					// LoginServlet, gets a JSON body with ErrorCode 5001 instead of a redirect.
					if(httpRequest.getParameter("OD_UID")!= null && !httpRequest.getParameter("OD_UID").equalsIgnoreCase(sessionBean.getomnidocsUID()) && !newUrl.contains("LoginServlet"))
					{
						JSONObject result = new JSONObject();
						try{
							String requestCall="";
							
							// requestCall is read only for ControllerServlet URLs, and only for
							// the log line.
							if(newUrl.indexOf("ControllerServlet")!=-1)
								 requestCall = httpRequest.getParameter("requestCall");
							
							System.out.println("CSRFFilter::Failed for request::"+newUrl+"::"+requestCall);
							result.put("ErrorCode", "5001");			
							result.put("Session Error", "Session Expired");
						}catch (JSONException e) {
							EWNGLogger.debug("", e, "");
						}
						httpResponse.getWriter().write(result.toString());
						return;
					}
					else if( ( newUrl.contains("ControllerServlet") && httpRequest.getParameter("OD_UID")!= null && !httpRequest.getParameter("OD_UID").equalsIgnoreCase(sessionBean.getomnidocsUID())) ||
							 ( !newUrl.contains("ControllerServlet") && !newUrl.contains("LoginServlet") && (httpRequest.getParameter("OD_UID")==null || !httpRequest.getParameter("OD_UID").equalsIgnoreCase(sessionBean.getomnidocsUID())) ))
					{
						// A present, mismatching OD_UID on a non-LoginServlet URL has already
						// returned above, so this redirect with code 4021 in practice catches URLs
						// that are neither ControllerServlet nor LoginServlet and carry no OD_UID.
						reqString = "/omnidocs/errorpage.jsp?maincode=4021&?rid=" + EWUtility.MakeUniqueNumber();
						httpResponse.sendRedirect(reqString);
						return;
					}				
										
				}
				else
				{
					// Without a sessionBean, only LoginServlet URLs pass; every other evaluated
					// URL is redirected with code 4020.
					if(!newUrl.contains("LoginServlet"))
					{
						reqString = "/omnidocs/errorpage.jsp?maincode=4020&?rid=" + EWUtility.MakeUniqueNumber();
						httpResponse.sendRedirect(reqString);
						return;
					}
				}		

			}
		}
		// Reached when the URL was skipped or when every check passed.
		if (filterChain != null)
		{

			filterChain.doFilter(request, response);
		}

	}

	/**
	 * Returns false when the url contains any of the configured unevaluated urls.
	 * 
	 * @param url
	 */
	public boolean isEvaluatedUrl(String url)
	{
		String sIterator = "";
		Iterator<String> urlListIterator = urlList.iterator();

		while (urlListIterator.hasNext())
		{
			sIterator = urlListIterator.next();
			// A plain substring match, so an entry "login" also matches "/loginHelp.jsp". With an
			// empty list every URL is evaluated, and urlList is null until init has run.
			if (url.contains(sIterator))
			{
				return false;
			}
		}
		return true;
	}

	public void init(FilterConfig config) throws ServletException
	{
		filterConfig = config;
		// The filesystem path of the web application root, stored in EWContext for other code to
		// use.
		String context = config.getServletContext().getRealPath("/");
		EWContext.setContextPath(context);

		encoding = filterConfig.getInitParameter("encoding-value");
		String urls = filterConfig.getInitParameter("unevaluated-urls");

		// StringTokenizer drops empty tokens but keeps spaces, so "a,,b" yields two entries and
		// "a, b" stores " b". A missing unevaluated-urls parameter makes urls null, and the
		// tokenizer then throws, failing init.
		StringTokenizer token = new StringTokenizer(urls, ",");
		urlList = new ArrayList<String>();

		while (token.hasMoreTokens())
		{
			urlList.add(token.nextToken());
		}
	}
}
