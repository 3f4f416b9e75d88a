/*
 * Answers a missing or unlisted Host header with status 400 and stops the chain, except on paths
 * that contain a configured exempt substring. init splits two comma-separated init parameters into
 * the exempt-path list and the allowed-host list. doFilter builds the mapped path, isEvaluatedUrl
 * decides whether to check it, and isHostNotAllowed tests the Host against each allowed entry
 * through hostMatches. Both lists are built only in init, so init must run before doFilter.
 */
package com.garlevel.filters;

import com.garlevel.eworkstyle.supportbeans.EWContext;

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

public class HostHeaderCheckerFilter implements Filter {

	private ArrayList<String> urlList;
	private ArrayList<String> allowedHostHeaderList;
	protected FilterConfig filterConfig = null;

	public HostHeaderCheckerFilter() {
	}

	public void doFilter(ServletRequest req, ServletResponse resp,
			FilterChain chain) throws IOException, ServletException {

		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) resp;

		// the path as the container maps it, so that a "/dist/../" in the raw URL skips no check
		String newUrl = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
		String hostHeader = "";
		String reqString = "";

		if (isEvaluatedUrl(newUrl)) {
			hostHeader = request.getHeader("Host");
			if (hostHeader == null) {

				System.out.println("Host Header is not correct-" + hostHeader);
				reqString = "/errorpage.jsp?maincode=4097";
				request.getRequestDispatcher(reqString);
				// The chain is not called on this path, so the request ends here with only the 400
				// status set by this filter.
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				chain = null;
				return;
			} else {
				if (isHostNotAllowed(hostHeader)) {

					System.out.println("Host Header not allowed-" + hostHeader);
					reqString = "/errorpage.jsp?maincode=4097";
					request.getRequestDispatcher(reqString);
					response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					chain = null;
					return;

				}
			}
		}

		if (chain != null) {
			chain.doFilter(req, resp);
		}
	}

	/**
	 * Returns false when any configured entry appears anywhere in the request's path, which
	 * makes that request skip the Host check.
	 */
	public boolean isEvaluatedUrl(String url) {
		boolean evaluated = true;
		String current = "";
		Iterator urlListIterator = urlList.iterator();
		while (urlListIterator.hasNext()) {
			current = (String) urlListIterator.next();
			// Plain substring test: an entry "/dist" exempts "/dist/app.js" and also
			// "/admin/dist/x".
			if (url.indexOf(current) != -1) {
				evaluated = false;

				break;
			}
		}
		return evaluated;
	}

	// Returns false when the host matches one of the allowed host names, true otherwise
	public boolean isHostNotAllowed(String hostHeader) {
		boolean notAllowed=true;
		String current = "";
		Iterator allowedHostIterator = allowedHostHeaderList.iterator();
		while (allowedHostIterator.hasNext()) {
			current = (String) allowedHostIterator.next();
			if (hostMatches(hostHeader, current)) {
				notAllowed = false;
				break;
			}
		}
		
		return notAllowed;
	}

	/**
	 * Compares trimmed values case-insensitively, first whole and then with any port removed from
	 * the header. For "Example.com:8443" against "example.com", the first test fails, the colon at
	 * index 11 is cut off, and "Example.com" matches.
	 */
	private static boolean hostMatches(String hostHeader, String allowedHost) {
		String host = hostHeader.trim();
		String allowed = allowedHost.trim();
		if (host.equalsIgnoreCase(allowed)) {
			return true;
		}
		int colon = host.lastIndexOf(':');
		// Cuts only a colon after the last ']', so an IPv6 literal "[::1]" keeps its colons while
		// "[::1]:8080" becomes "[::1]".
		if (colon > host.lastIndexOf(']')) {
			host = host.substring(0, colon);
		}
		return host.equalsIgnoreCase(allowed);
	}

	public void init(FilterConfig config) throws ServletException {
		this.filterConfig = config;
		String context = config.getServletContext().getRealPath("/");
		EWContext.setContextPath(context);
		String urls = this.filterConfig.getInitParameter("unevaluated-urls");
		// A missing init parameter makes StringTokenizer throw NullPointerException, so init
		// fails; empty items such as in "a,,b" are skipped, and tokens keep their surrounding
		// spaces.
		StringTokenizer token = new StringTokenizer(urls, ",");
		urlList = new ArrayList<String>();

		while (token.hasMoreTokens()) {
			urlList.add(token.nextToken());
		}

		String allowedHostNames = this.filterConfig
				.getInitParameter("AllowedHostNames");
		StringTokenizer allowedHostNamesToken = new StringTokenizer(
				allowedHostNames, ",");
		allowedHostHeaderList = new ArrayList<String>();

		while (allowedHostNamesToken.hasMoreTokens()) {
			allowedHostHeaderList.add(allowedHostNamesToken.nextToken());
		}

	}

	public void destroy() {
	}
}
