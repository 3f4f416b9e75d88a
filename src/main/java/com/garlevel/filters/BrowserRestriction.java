/*
 * Admits only requests whose User-Agent header contains "MSIE" and redirects every other request,
 * including one with no User-Agent, to an unsupported-browser page. At init it stores the
 * application's real filesystem root in EWContext.
 */
package com.garlevel.filters;

import com.garlevel.eworkstyle.supportbeans.EWContext;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BrowserRestriction implements Filter
{
	protected FilterConfig filterConfig;

	public BrowserRestriction()
	{
	}

	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException
	{
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) resp;
		String userAgent = request.getHeader("User-Agent");
		// Encoding is set before the chain runs so that request parameters read later are decoded
		// as UTF-8; the content type is set on redirected responses too.
		req.setCharacterEncoding("UTF-8");
		resp.setContentType("text/html;charset=UTF-8");
		// A missing User-Agent is treated as an unsupported browser
		int index = userAgent == null ? -1 : userAgent.indexOf("MSIE");
		if (index < 0)
		{
			String unsupportedBrowserUrl = "/omnidocs/unsupportedbrowser.jsp";
			// The leading slash makes the container resolve this against the server root, not the
			// application's context path.
			response.sendRedirect(unsupportedBrowserUrl);
		}
		else
		{
			if (chain != null)
			{
				chain.doFilter(req, resp);
			}
		}
	}

	public void init(FilterConfig config) throws ServletException
	{
		filterConfig = config;
		String contextPath = config.getServletContext().getRealPath("/");
		EWContext.setContextPath(contextPath);
	}

	public void destroy()
	{
		return;
	}
}
