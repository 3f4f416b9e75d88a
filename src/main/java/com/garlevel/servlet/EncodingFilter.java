/*
 * Filter that sets the request character encoding from its configuration and sets caching headers
 * on each response before passing the request down the chain. A request whose URL ends in
 * getdocstream gets an Expires time 30 seconds ahead, and every other request is marked no-cache.
 */
package com.garlevel.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EncodingFilter implements Filter{

		
	String encoding = "";
	protected   FilterConfig filterConfig;
	
	
	public void destroy() {
		//empty block
	}
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {

		// Set before the chain runs, so that later parameter reads decode with this encoding.
		request.setCharacterEncoding(encoding);
		HttpServletResponse httpResponse 		= (HttpServletResponse)response;
		HttpServletRequest httpRequest		= (HttpServletRequest)request;
		StringBuffer	url			= null;
		String			lastValue 	= "";
		
		url = httpRequest.getRequestURL();
		lastValue=url.toString();
		// Keeps the text after the last slash. getRequestURL excludes the query string, so
		// /app/servlet/getdocstream?id=5 yields getdocstream and matches case-insensitively.
		lastValue = lastValue.substring(lastValue.lastIndexOf("/") + 1);
		
		if("getdocstream".equalsIgnoreCase(lastValue)) {
			long currentTime = System.currentTimeMillis();
			long halfMinutes =  30000;
			// Expires is the current time plus 30000 ms, that is 30 seconds.
			httpResponse.setDateHeader("Expires", currentTime + halfMinutes);
		    httpResponse.setHeader("Pragma", "No-cache");
		    httpResponse.setHeader("Cache-Control", "max-age=0");
		}
		else{
			httpResponse.setHeader("Cache-Control","no-cache");
			httpResponse.setDateHeader("Expires",0);
			httpResponse.setHeader("Pragma","No-cache");
		}	
			
	  	if(filterChain!=null)
	   		filterChain.doFilter(request, response);
	}
	
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
		// The container calls this once before any doFilter, so encoding holds the encoding-value
		// init parameter for every request.
		encoding = filterConfig.getInitParameter("encoding-value");
	}

}
