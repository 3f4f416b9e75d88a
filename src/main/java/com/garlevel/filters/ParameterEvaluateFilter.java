/*
 * Runs before the components on every request: it reads a POST body that is neither multipart nor
 * form-encoded, parses it as one JSON object, and walks it against the restricted strings. A body
 * that passes is published as the JSONRequest attribute and handed on through a wrapper, since its
 * stream is now spent. The restricted list is loaded lazily from the ini folder under the context
 * path that init stores, and one static copy serves all requests.
 */
package com.garlevel.filters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Reads the JSON body of a request into the request attribute JSONRequest, which the components
 * read, after checking every name and value of it against the restricted input strings of
 * ini/RestrictedInputParameters.txt. A body that is not JSON or holds a restricted string is
 * answered with ErrorCode 5001.
 */
public class ParameterEvaluateFilter implements Filter {
	/**
	 * Null until the first check; once built it is never reloaded, and if the file cannot be read
	 * it stays empty, so every body passes.
	 */
	private static List<String> restrictedStrings;

	public void init(FilterConfig config) throws ServletException {
		EWContext.setContextPath(config.getServletContext().getRealPath("/"));
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		// A fixed locale keeps the prefix checks case-insensitive in any server locale; a missing
		// content type counts as "" and so the body is still checked.
		String contentType = request.getContentType() == null ? "" : request.getContentType().toLowerCase(Locale.ENGLISH);
		String body = "";
		if ("POST".equals(httpRequest.getMethod()) && !contentType.startsWith("multipart/")
				&& !contentType.startsWith("application/x-www-form-urlencoded")) {
			// The encoding has to be set before getReader, or the container decodes the body in
			// its default charset.
			request.setCharacterEncoding("UTF-8");
			StringBuilder buffer = new StringBuilder();
			BufferedReader reader = request.getReader();
			String line;
			// Lines are joined without their breaks; JSON needs none between tokens.
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			body = buffer.toString().trim();
			if (!body.equals("")) {
				boolean valid;
				try {
					// A body that is valid JSON but an array or a bare value makes the JSONObject
					// constructor throw, so it is refused like a restricted one.
					valid = validateJSONObject(new JSONObject(body), httpRequest);
				} catch (JSONException e) {
					EWNGLogger.debug("", e, "");
					valid = false;
				}
				if (!valid) {
					response.setContentType("text/html;charset=UTF-8");
					response.getWriter().write("{\"ErrorCode\":\"5001\"}");
					return;
				}
			}
		}
		request.setAttribute("JSONRequest", body);
		// The loop above drained the request's own reader, so later readers get the same text from
		// the wrapper; an empty body goes on unwrapped.
		chain.doFilter(body.equals("") ? request : new ReadAgainRequest(httpRequest, body), response);
	}

	/**
	 * The request whose body, read here, the components that read it themselves can read again.
	 */
	private static class ReadAgainRequest extends HttpServletRequestWrapper {
		private final String body;

		ReadAgainRequest(HttpServletRequest request, String body) {
			super(request);
			this.body = body;
		}

		@Override
		public BufferedReader getReader() {
			return new BufferedReader(new StringReader(body));
		}
	}

	/**
	 * False when a name or a text value anywhere in the object, nested objects and arrays included,
	 * contains one of the restricted input strings (case ignored).
	 */
	public boolean validateJSONObject(JSONObject jsonObject, HttpServletRequest request) throws JSONException {
		// Names are checked as well as values, so with the restricted line "cde" a key "abcDef"
		// rejects the body just as a value would.
		Iterator<?> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			if (!isValidValue(key, request) || !isValidValue(jsonObject.get(key), request)) {
				return false;
			}
		}
		return true;
	}

	private boolean isValidValue(Object value, HttpServletRequest request) throws JSONException {
		if (value instanceof JSONObject) {
			return validateJSONObject((JSONObject) value, request);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				if (!isValidValue(array.get(i), request)) {
					return false;
				}
			}
			return true;
		}
		// Numbers, booleans and JSON null are checked by their text; both sides are upper-cased,
		// so "abcDef" against the line "cde" compares "ABCDEF" with "CDE" and fails.
		String text = String.valueOf(value).toUpperCase(Locale.ENGLISH);
		for (String restricted : getRestrictedStrings(request)) {
			if (text.contains(restricted)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Synchronized so that concurrent first requests build the list only once. The request is used
	 * only when init left no context path. Each line is trimmed and upper-cased, and blank lines
	 * are skipped.
	 */
	private static synchronized List<String> getRestrictedStrings(HttpServletRequest request) {
		if (restrictedStrings == null) {
			restrictedStrings = new ArrayList<String>();
			String contextPath = EWContext.getContextPath();
			if ("".equals(contextPath)) {
				contextPath = request.getServletContext().getRealPath("/") + File.separator;
			}
			try {
				for (String line : Files.readAllLines(new File(contextPath + "ini" + File.separator
						+ "RestrictedInputParameters.txt").toPath(), StandardCharsets.UTF_8)) {
					if (!line.trim().equals("")) {
						restrictedStrings.add(line.trim().toUpperCase(Locale.ENGLISH));
					}
				}
			} catch (IOException e) {
				EWNGLogger.debug("", e, "");
			}
		}
		return restrictedStrings;
	}

	public void destroy() {
	}
}
