/*
 * A servlet filter that sets the request encoding, optionally adds X-FRAME-OPTIONS: SAMEORIGIN,
 * and decides for each request whether the response may be cached. init reads every setting,
 * including the cached-urls list, into fields that doFilter and isURLCached use later. A response
 * whose last path segment matches no cached entry gets no-store headers. A URL under dist/ instead
 * gets a private max-age when dist/ is in the list.
 */
package com.garlevel.servlet;

import java.io.IOException;
import java.util.HashSet;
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

public class CacheRemovalFilter implements Filter
{
	String encoding = "";
	private HashSet<String> urlSet;
	String xframe="";
	protected FilterConfig filterConfig;
	private int urlCachedTimeinSeconds;
	/**
	 * Added to the current time for the Expires header, so zero gives the current time and a
	 * negative value gives a past date.
	 */
	private long CacheExpireTimeinMilliSeconds;
	 /**
	  * Set in init when cached-urls contains the entry dist/ (any case).
	  */
	 boolean cacheDist=false;

	public void destroy()
	{

	}

	/**
	 *    Sets the X-FRAME-OPTIONS and cache-control headers
	 */	
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException
	{
		request.setCharacterEncoding(encoding);
		
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		
		if(xframe!=null && xframe.equalsIgnoreCase("true"))
			httpResponse.addHeader("X-FRAME-OPTIONS", "SAMEORIGIN");
		
		HttpServletRequest httpRequest=(HttpServletRequest)request;
		StringBuffer url = httpRequest.getRequestURL();
		boolean fromDist=false;
		String newUrl = url.toString();
		// Tested on the full URL, before it is cut down to its last segment.
		if(newUrl.contains("dist/"))
			fromDist=true;

		 // Keeps only the text after the last slash, e.g. .../app/dist/main.js becomes main.js, so
		 // a cached-urls entry that contains a slash, such as dist/, never matches in isURLCached
		 // and dist/ needs the separate cacheDist flag.
		 newUrl=newUrl.substring(newUrl.lastIndexOf("/")+1);
		
		if (!isURLCached(newUrl) && !(fromDist && cacheDist)){
			
			httpResponse.setHeader("Cache-Control", "private, no-store, no-cache, must-revalidate");

			httpResponse.setDateHeader("Expires", System.currentTimeMillis() + CacheExpireTimeinMilliSeconds);

			httpResponse.setHeader("Pragma", "No-cache");			
		}
		
		// For example, url-cachedtime-inseconds 3600 gives "private, max-age=3600".
		if(fromDist && cacheDist)
		{
			
			httpResponse.setHeader("Cache-Control", "private, max-age="+urlCachedTimeinSeconds);			
			
		}
		
		if (filterChain != null)
		{
			filterChain.doFilter(request, response);
		}

	}

	public void init(FilterConfig filterConfig) throws ServletException
	{
		this.filterConfig = filterConfig;
		encoding = filterConfig.getInitParameter("encoding-value");
		xframe = filterConfig.getInitParameter("X-FRAME-OPTIONS");
		// parseInt and parseLong throw on a missing or non-numeric value, which fails init.
		urlCachedTimeinSeconds=Integer.parseInt(filterConfig.getInitParameter("url-cachedtime-inseconds"));
		CacheExpireTimeinMilliSeconds=Long.parseLong(filterConfig.getInitParameter("CacheExpireTimeinMilliSeconds"));
		String urls = filterConfig.getInitParameter("cached-urls");
		
		StringTokenizer token = new StringTokenizer(urls, ",");
		String nextToken="";
		urlSet = new HashSet<String>();

		while (token.hasMoreTokens())
		{	 nextToken=token.nextToken();			
			
			if (nextToken.equalsIgnoreCase("dist/"))
				cacheDist=true;
						
			urlSet.add(nextToken);
		}
	}
	
	public boolean isURLCached(String url)
	{
		boolean cacheRequest = false;
		
		Iterator<String> it = urlSet.iterator();
	
		while (it.hasNext())
		{
		    // Substring match against the last segment, e.g. the entry ".js" matches "main.js";
		    // the loop stops at the first hit.
		    if (url.indexOf(it.next()) != -1)
		    {
		        cacheRequest = true;
		        break;
		    } 
		}
		
		return cacheRequest;
	}
}
