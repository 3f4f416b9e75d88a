/*
 * Sends any request whose method is not exactly POST and that carries parameters to an error page,
 * logging the parameters first. init stores the encoding and the comma-separated bypass fragments
 * in a set. doFilter sets the encoding and checks the full request URL against those fragments
 * with isURLbypassed. Only for non-POST requests that are not bypassed does it walk the parameter
 * names. Requests with no parameters pass on, whatever their method.
 */
package com.garlevel.filters;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This filter blocks non-POST requests that carry request parameters,
 * unless the URL is configured to be bypassed
 */
// Implements Filter class
public class RestrictGetMethodFilter implements Filter {
	String encoding = "";
	private Set<String> byPassComponentSet;

	protected FilterConfig filterConfig;

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		StringBuffer url = httpRequest.getRequestURL();
		String newUrl = url.toString();
		// Must come before getParameterNames below, since the encoding only affects parameters not
		// yet parsed.
		request.setCharacterEncoding(encoding);
		String Referer = httpRequest.getHeader("referer");
		response.setContentType("text/html;charset=" + encoding);
		// Built on every request, so a fresh unique rid is made even when no redirect follows.
		String reqString ="/omnidocs/getmethodError.jsp?rid=" + EWUtility.MakeUniqueNumber();
		
		// The comparison is case-sensitive and covers every other method, HEAD and PUT included.
		boolean isPost = "POST".equals(((HttpServletRequest) request).getMethod());
		if(isPost == false)
		{
			boolean isParamerterInRequest = false;
			if(!(isURLbypassed(newUrl)))
			{

				// Log all request parameters
				@SuppressWarnings("unchecked")
				Enumeration<String> parameterNames = request.getParameterNames();

				while (parameterNames.hasMoreElements()) {
					// The header lines are logged only on the first parameter; after that, each
					// name is logged with only its first value, which is what getParameter
					// returns.
					if (!isParamerterInRequest) {
						EWNGLogger.debug("Request blocked as it having get parameters : " + newUrl, "");
						EWNGLogger.debug("Request blocked, Referer: " +  Referer + ", it having get parameters : " + newUrl, "");
						EWNGLogger.debug("-- Paramters in request --", "");
						System.out.println("Request blocked as it having get parameters : " + newUrl);
					}
					isParamerterInRequest = true;
					String parameterName = parameterNames.nextElement();
					String parameterValue = request.getParameter(parameterName);

					EWNGLogger.debug("Parameter Name: " + parameterName + ", Parameter Value: " + parameterValue, "");
				}
				
				if(isParamerterInRequest)
				{
					httpResponse.sendRedirect(reqString);					
					return;
				}
			}
		}
		
		if (chain != null) 
			chain.doFilter(request, response);
	}

	public void init(FilterConfig config) throws ServletException {
		this.filterConfig = config;
		String context = config.getServletContext().getRealPath("/");
		EWContext.setContextPath(context);
		encoding = filterConfig.getInitParameter("encoding-value");

		String bypassurls = filterConfig.getInitParameter("bypass-urls");

		try {
			// If bypass-urls is missing, the StringTokenizer constructor throws
			// NullPointerException, which is caught and logged here rather than failing init.
			StringTokenizer token_resturls = new StringTokenizer(bypassurls, ",");
			byPassComponentSet = new HashSet<String>();
			while (token_resturls.hasMoreTokens()) {
				byPassComponentSet.add(token_resturls.nextToken());
			}
		} catch (Exception ex) {
			EWNGLogger.debug("", ex, "");
		}

	}

	public boolean isURLbypassed(String url) {
		boolean bypassed = false;
		Iterator<String> it = byPassComponentSet.iterator();
		while (it.hasNext()) {
			// A fragment found anywhere in the full URL, host and port included, bypasses the
			// check; the first match ends the scan.
			if (url.indexOf(it.next()) != -1) {
				bypassed = true;
				break;
			}
		}

		return bypassed;
	}

	// Destroy method
	public void destroy() {

	}
}
