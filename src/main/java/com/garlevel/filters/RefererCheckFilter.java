/*
 * Sends requests to an error page unless their Referer header points back to this server, but only
 * when the check-referer switch is on. init reads a comma-separated list of exempting URL
 * fragments and that switch. doFilter matches each full request URL against the list with
 * isEvaluatedUrl. For URLs that are not exempt, it checks the Referer's host with isSameHost and
 * then tests its path. Exempt requests, and those that pass, go on down the chain.
 */
package com.garlevel.filters;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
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

/**
 * This filter restrict unauthorzied access from external domain
 */
// Implements Filter class
public class RefererCheckFilter implements Filter {
	private ArrayList urlList;
	private ArrayList allowedContextList;
	/**
	 * Stays false unless check-referer is Y or Yes in any case, after trimming, so by default
	 * every request passes through.
	 */
	private boolean CheckReferer = false;
	protected FilterConfig filterConfig;

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		EWSuperSessionBean sessionBean = null;
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		httpRequest.getSession();
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		// getRequestURL holds the scheme, host, port and path but not the query string, so exempt
		// fragments are matched only against those parts.
		StringBuffer url = httpRequest.getRequestURL();
		String newUrl = url.toString();
		String referer = "";
		String hostname = httpRequest.getHeader("Host");
		if (isEvaluatedUrl(newUrl) && this.CheckReferer) {
			String reqString = "";
			referer = httpRequest.getHeader("Referer");
			if (referer == null) {
				System.out.println("Referer is not correct-" + referer);
				reqString = "/omnidocs/errorpage.jsp?maincode=4098";
				httpResponse.sendRedirect(reqString);
				return;
			} else {
				// Both tests must pass: the Referer's host must equal the server name, ignoring
				// case, and its text must contain ldap or omnidocs. A Referer on this host with
				// omnidocs in its path goes on; the same path from another host gets code 4099.
				if (!isSameHost(referer, httpRequest.getServerName()) || ((!referer.contains("ldap")) && !referer.contains("omnidocs"))) {
					System.out.println("context not allowed-" + referer);
					reqString = "/omnidocs/errorpage.jsp?maincode=4099";
					httpResponse.sendRedirect(reqString);
					return;
				}
			}
		}
		if (chain != null)
			chain.doFilter(request, response);
	}

	/**
	 * A relative Referer such as /omnidocs/page.jsp has no host, so getHost returns null and the
	 * check fails, as it does for text that is not a valid URI.
	 */
	private boolean isSameHost(String referer, String serverName) {
		if (serverName == null) {
			return false;
		}
		try {
			String refererHost = new URI(referer.trim()).getHost();
			return refererHost != null && refererHost.equalsIgnoreCase(serverName);
		} catch (URISyntaxException e) {
			return false;
		}
	}

	public boolean isEvaluatedUrl(String url) {
		String currentUrl = "";
		Iterator urlListIterator = urlList.iterator();
		while (urlListIterator.hasNext()) {
			currentUrl = (String) urlListIterator.next();
			if (url.indexOf(currentUrl) != -1)
				return false;
		}
		return true;
	}

	public void init(FilterConfig config) throws ServletException {
		this.filterConfig = config;
		String context = config.getServletContext().getRealPath("/");
		EWContext.setContextPath(context);
		String urls = filterConfig.getInitParameter("unevaluated-urls");
		// If unevaluated-urls is missing, the StringTokenizer constructor throws
		// NullPointerException and init fails; entries are not trimmed, and empty ones are
		// dropped.
		StringTokenizer token = new StringTokenizer(urls, ",");
		urlList = new ArrayList();
		while (token.hasMoreTokens()) {
			urlList.add(token.nextToken());
		}
		String checkReferer = filterConfig.getInitParameter("check-referer");
		if ((checkReferer != null) && (checkReferer.trim().equalsIgnoreCase("Y") || checkReferer.trim().equalsIgnoreCase("Yes"))) {
			this.CheckReferer = true;
		}
	}

	// Destroy method
	public void destroy() {
	}

}
