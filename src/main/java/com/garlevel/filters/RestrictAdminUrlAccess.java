/*
 * Guards administration pages, report pages and the ini directory. init reads the request encoding
 * and a comma-separated list of exempt path fragments. doFilter sets the encoding and matches the
 * container-mapped path against the list through isEvaluatedUrl. For a path that is not exempt, it
 * redirects to the unauthorized-access page if the path holds /ini/, or if it is an admin or
 * report path and the session lacks the privilege flag. Everything else continues down the chain.
 */
package com.garlevel.filters;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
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

/**
 * This filter restrict unauthorzied access on administration link
 */
// Implements Filter class
public class RestrictAdminUrlAccess implements Filter {
	private ArrayList<String> urlList;
	private String encoding;
	protected FilterConfig filterConfig;

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		EWSessionBean sessionBean;
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpSession httpSession = httpRequest.getSession();
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		// the path as the container maps it, so that a "/LoginServlet/../" in the raw URL skips no check
		String newUrl = httpRequest.getServletPath() + (httpRequest.getPathInfo() == null ? "" : httpRequest.getPathInfo());
		// Set before any parameter is read, since the container applies the request encoding only
		// to parameters not yet parsed.
		request.setCharacterEncoding(encoding);
		response.setContentType("text/html;charset=" + encoding);
		HttpSession session = httpRequest.getSession(true);
		sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
		if (isEvaluatedUrl(newUrl, httpSession.getServletContext().getServerInfo())) {
			try {
				// A path containing /ini/ is refused whatever the user's privileges; the throw
				// only routes control into the catch that logs and redirects.
				if (newUrl.indexOf("/ini/") != -1) {
					throw new EWException("INI FILE ACCESSED DIRECTLY");
				}
			} catch (EWException e) {
				EWNGLogger.debug("", e, "");
				String reqString = "/omnidocs/unAuthorizedAccess.htm?rid=" + EWUtility.MakeUniqueNumber();
				httpResponse.sendRedirect(reqString);
				return;

			}
			// admin is matched in any case anywhere in the path, while /report/ must be lowercase.
			// A privilege string passes if it holds the character 1 at any position: 0010 passes,
			// while 0000 or a missing session bean is redirected.
			if (newUrl.toLowerCase().indexOf("admin") != -1 || newUrl.toLowerCase().indexOf("/report/") != -1) {
				// No session bean means no logged-in user, so no privileges
				String strPrivilege = sessionBean == null ? null : sessionBean.getLoginUserPrivileges();
				if (strPrivilege == null || strPrivilege.indexOf("1") == -1) {
					String reqString = "/omnidocs/unAuthorizedAccess.htm?rid=" + EWUtility.MakeUniqueNumber();
					httpResponse.sendRedirect(reqString);
					return;
				}
			}

		}
		if (chain != null)
			chain.doFilter(request, response);
	}

	public boolean isEvaluatedUrl(String url, String serverInfo) {
		String currentUrl = "";
		// On a container whose server info contains the name tested here, a path with /ADMIN/ in
		// mixed or upper case, such as /Admin/page.jsp, is always evaluated, so no exempt fragment
		// can skip it; the exact lowercase /admin/ still goes through the list.
		if ((serverInfo != null && serverInfo.contains("WildFly")) && (url.toUpperCase().indexOf("/ADMIN/") != -1 && url.indexOf("/admin/") == -1))
			return true;
		Iterator<String> urlListIterator = urlList.iterator();
		while (urlListIterator.hasNext()) {
			currentUrl = urlListIterator.next();
			// Fragments are matched against servlet path plus path info, which leave out the
			// context path, so entries must be written relative to the application.
			if (url.indexOf(currentUrl) != -1)
				return false;
		}
		return true;
	}

	// This method handles some initialization
	public void init(FilterConfig config) throws ServletException {
		this.filterConfig = config;
		String context = config.getServletContext().getRealPath("/");
		EWContext.setContextPath(context);
		encoding = filterConfig.getInitParameter("encoding-value");
		String urls = filterConfig.getInitParameter("unevaluated-urls");
		// If unevaluated-urls is missing, StringTokenizer throws NullPointerException here and
		// init fails.
		StringTokenizer token = new StringTokenizer(urls, ",");
		urlList = new ArrayList<String>();
		while (token.hasMoreTokens()) {
			urlList.add(token.nextToken());
		}
	}

	// Destroy method
	public void destroy() {
	}

}
