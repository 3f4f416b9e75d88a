/*
 * Lets requests through when their servlet path contains any configured avoid-url substring, and
 * otherwise requires an HTTP session holding a "sessionBean" attribute. init must run first: it
 * splits the comma-separated "avoid-urls" init parameter into urlList and caches its size in
 * totalURLS, which doFilter loops over. A request without a usable session is redirected to the
 * GlobalSessionOutURL ini value when that is set, or else forwarded to a timeout page chosen by
 * path; /ControllerServlet gets a JSON error body instead. When ThirdPartyAuthentication is
 * configured, a valid session is also checked against a user named in a request header, and a
 * mismatch is forwarded to a timeout page.
 */
package com.garlevel.servlet;

import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SessionFilter implements Filter {

	/**
	 * Kept from init so that doFilter can read the ThirdPartyAuthentication and SSoRequestHeader
	 * init parameters on every request.
	 */
	protected FilterConfig filterConfig;

	String encoding = "";

	/**
	 * Substrings of the servlet path that exempt a request from the session check, in the order
	 * they appear in avoid-urls.
	 */
	private ArrayList urlList;

	/**
	 * Cached size of urlList, used as the bound of the matching loop in doFilter.
	 */
	private int totalURLS;

	public void destroy() {

	}

	/**
	 * This method filter all Requests and check session validity.
	 * 
	 * @param request
	 *            ServletRequest
	 * @param response
	 *            ServletResponse
	 * @param filterChain
	 *            FilterChain
	 * @throws IOException
	 * @throws ServletException
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException,
			ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		// The servlet path, such as "/admin/users.jsp", is matched against both the avoid list and
		// the rules that choose a timeout page.
		String url = req.getServletPath();
		JSONObject statusMessage = new JSONObject();
		boolean allowedRequest = false;
		boolean isWriteFailed = false;

		// Matching is by substring, not equality: with avoid-urls "login,timeoutWeb.jsp", both
		// "/timeoutWeb.jsp" and "/x/login.do" are allowed.
		for (int i = 0; i < totalURLS; i++) {
			if (url.indexOf((String) urlList.get(i)) != -1) {
				allowedRequest = true;
				break;
			}
		}
		// An allowed request for the timeout page also ends any existing session, so the user is
		// logged out when it renders; getSession(false) keeps a new session from being created.
		if (allowedRequest && url.indexOf("timeoutWeb.jsp") != -1) {
			if (req.getSession(false) != null) {
				req.getSession(false).invalidate();
			}

		}
		// Read on every request; an empty value means there is no global logout target, so the
		// local timeout pages are used.
		String globalSessionOutURL = EWSessionBean.getIniValue("GlobalSessionOutURL", "");
		if (!allowedRequest) {
			HttpSession session = req.getSession(false);
			//for Invalid session
			if (null == session) {
				// /ControllerServlet, matched ignoring case, is answered in place with JSON rather
				// than with a redirect or a forward.
				if (!url
						.equalsIgnoreCase("/ControllerServlet")) {
					if(!"".equals(globalSessionOutURL)){
						httpResponse.sendRedirect(globalSessionOutURL);
						return;
					}
					else{
					RequestDispatcher dispatcher = null;
					// The tests run in order, so a path containing both "admin" and "rms" goes to
					// the admin timeout page.
					if ((url.indexOf("admin") != -1)
							|| (url.indexOf("displayconfiguration") != -1)
							|| (url.indexOf("/integration") != -1)
							|| (url.indexOf("/report") != -1)) {
						// The rid parameter is set from EWUtility.MakeUniqueNumber and appended to
						// each timeout URL.
						dispatcher = request
								.getRequestDispatcher("/admin/timeout.jsp?rid="
										+ EWUtility.MakeUniqueNumber());
					}else if (url.indexOf("rms") != -1) {
						dispatcher = request
								.getRequestDispatcher("/rms/logout/RMlogout.jsp?rid="
										+ EWUtility.MakeUniqueNumber());
					}else {
						dispatcher = request
								.getRequestDispatcher("/timeoutWeb.jsp?rid="
										+ EWUtility.MakeUniqueNumber());
					}

					if (dispatcher != null) {
						dispatcher.forward(request, response);
						return;
					}
					}
				} else {
					// With no global URL configured, the body is {"SessionError":"Inavalid
					// Session.","ErrorCode":"-50146","sessionOutURL":""}, with the key order left
					// to JSONObject.
					try {
						statusMessage.put("SessionError",
								"Inavalid Session.");
						statusMessage.put("ErrorCode", "-50146");
						statusMessage.put("sessionOutURL", globalSessionOutURL);
						try {
							PrintWriter printWriter = response
									.getWriter();
							printWriter.print(statusMessage
									.toString());
							printWriter.close();
						} catch (Exception ex) {
							// Setting this flag triggers the fallback below, which writes the same
							// text through the output stream.
							isWriteFailed = true;
							EWNGLogger.debug("", ex,"");
						}
						if (isWriteFailed) {
							ServletOutputStream oStream = response
									.getOutputStream();
							oStream
									.println(statusMessage
											.toString());
							oStream.flush();
							oStream.close();
						}
					} catch (JSONException e) {
					}
				}
				// for valid session without a session bean
			} else
				if (session.getAttribute("sessionBean") == null) {
					// A session that exists but holds no sessionBean gets the same redirect,
					// forward or JSON reply as a missing session.
					if (!url
							.equalsIgnoreCase("/ControllerServlet")) {
						if(!"".equals(globalSessionOutURL)){
							httpResponse.sendRedirect(globalSessionOutURL);
							return;
						}
						else{
							RequestDispatcher dispatcher = null;
							if ((url.indexOf("admin") != -1)
									|| (url.indexOf("displayconfiguration") != -1)
									|| (url.indexOf("/integration") != -1)
									|| (url.indexOf("/report") != -1)) {
								dispatcher = request
								.getRequestDispatcher("/admin/timeout.jsp?rid="
										+ EWUtility.MakeUniqueNumber());
							}else if (url.indexOf("rms") != -1) {
								dispatcher = request
								.getRequestDispatcher("/rms/logout/RMlogout.jsp?rid="
										+ EWUtility.MakeUniqueNumber());
							}else {
								dispatcher = request
								.getRequestDispatcher("/timeoutWeb.jsp?rid="
										+ EWUtility.MakeUniqueNumber());
							}
							
							if(dispatcher != null){
								dispatcher.forward(request, response);
								return;
							}
						}
					} else {
						try {
							statusMessage.put("SessionError",
									"Inavalid Session.");
							statusMessage.put("ErrorCode", "-50146");
							statusMessage.put("sessionOutURL", globalSessionOutURL);
							try {
								PrintWriter printWriter = response
										.getWriter();
								printWriter.print(statusMessage
										.toString());
								printWriter.close();
							} catch (Exception ex) {
								isWriteFailed = true;
								EWNGLogger.debug(
										"", ex,""
											);
							}
							if (isWriteFailed) {
								ServletOutputStream oStream = response
										.getOutputStream();
								oStream
										.println(statusMessage
												.toString());
								oStream.flush();
								oStream.close();
							}
						} catch (JSONException e) {
						}
					}
				} else {
					// SSO check of the header user against the logged-in user
					String ThirdPartyAuthentication = "N";
					String oidmuser = null;
					String oduser = null;
					String SSOFilterFlag = "N";
					String requestHeaderName = "user_id";
					// Any non-empty value of ThirdPartyAuthentication turns the header check on;
					// only its presence matters.
					if (filterConfig
							.getInitParameter("ThirdPartyAuthentication") != null
							&& !"".equals(filterConfig
									.getInitParameter("ThirdPartyAuthentication"))) {
						ThirdPartyAuthentication = "Y";
					}
					// The header name defaults to user_id unless SSoRequestHeader is set to a
					// non-empty value.
					if (filterConfig.getInitParameter("SSoRequestHeader") != null
							&& !"".equals(filterConfig.getInitParameter("SSoRequestHeader"))) {
						requestHeaderName = filterConfig
								.getInitParameter("SSoRequestHeader");
					}
					if (ThirdPartyAuthentication.equalsIgnoreCase("Y")) {
						try {
							oidmuser = req.getHeader(requestHeaderName);
							oduser = ((EWSessionBean) session
									.getAttribute("sessionBean"))
									.getLoggedInUser().getUserName();
							// A mismatch needs both names to be present, so a request without the
							// header passes. The comparison ignores case, so "JDoe" matches
							// "jdoe".
							if (oidmuser != null && oduser != null) {
								if (!oduser.equalsIgnoreCase(oidmuser)) {
									SSOFilterFlag = "Y";
								}
							}
							if ((SSOFilterFlag).equalsIgnoreCase("Y")) {// header user differs from session user
								RequestDispatcher dispatcher = null;
								if ((url.indexOf("admin") != -1)
										|| (url.indexOf("displayconfiguration") != -1)
										|| (url.indexOf("/integration") != -1)
										|| (url.indexOf("/report") != -1)) {
									// In this branch the admin-style paths forward to timeout.htm,
									// while the session branches above use timeout.jsp.
									dispatcher = request
											.getRequestDispatcher("/admin/timeout.htm?rid="
													+ EWUtility
															.MakeUniqueNumber());
								}else if (url.indexOf("rms") != -1) {
									dispatcher = request
									.getRequestDispatcher("/rms/logout/RMlogout.jsp?rid="
											+ EWUtility.MakeUniqueNumber());
								}else {
									dispatcher = request
											.getRequestDispatcher("/timeoutWeb.jsp?rid="
													+ EWUtility
															.MakeUniqueNumber());
								}
								if (dispatcher != null) {
									dispatcher.forward(request, response);
									return;
								}
							}
						} catch (EWException e) {
							// An EWException raised during the check is logged, and the request
							// then continues down the chain.
							EWNGLogger.debug("",e,"");
						}
					}
					// Reached when the header check is off, when the names match, or when a
					// forward did not happen.
					if (filterChain != null) {
						filterChain.doFilter(request, response);
					}
				}
		} else {
			if (filterChain != null) {
				filterChain.doFilter(request, response);
			}
		}
	}


	/**
	 * This method set values of avoid-url from filter configuration.
	 * 
	 * It avoids urls which are defined in filter configuration.
	 * 
	 * @param filterConfig
	 *            FilterConfig
	 * @throws ServletException
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
		String urls = filterConfig.getInitParameter("avoid-urls");
		// Only commas split the list, so surrounding spaces stay in each substring: "a, b" yields
		// "a" and " b".
		StringTokenizer token = new StringTokenizer(urls, ",");
		urlList = new ArrayList();

		while (token.hasMoreTokens()) {
			urlList.add(token.nextToken());
		}
		// doFilter relies on this count staying equal to the size of urlList.
		totalURLS = urlList.size();
	}
}
