/*
 * A request wrapper whose getParameter turns five numeric HTML entities back into the characters
 * {, }, ", [ and ]. Only getParameter is overridden, so other ways of reading parameters return
 * the raw values.
 */
package com.garlevel.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class DeRequestWrapper extends HttpServletRequestWrapper{

		public DeRequestWrapper(HttpServletRequest request) {
			super(request);
		}

		@Override
		public String getParameter(String paramName) {
			// Null or empty values are returned unchanged.
			String value = super.getParameter(paramName);
			value=descapeHtml(value);
			return value;
		}
		
		/**
		 * @param str
		 * @return string after unescaping html
		 */
		public static String descapeHtml(String str) {
			if(str==null || ("").equalsIgnoreCase(str))
			{
				return str;
			}
			else{
			// No replacement produces another entity, so the order of the steps does not matter;
			// e.g. "&#91;1,2&#93;" becomes "[1,2]".
			str = str.contains("&#123;") ? str.replace("&#123;", "{"):str;
			str = str.contains("&#125;") ? str.replace("&#125;", "}"):str;
			str = str.contains("&#34;") ? str.replace("&#34;", "\""):str;
			str = str.contains("&#91;") ? str.replace("&#91;", "["):str;
			str = str.contains("&#93;") ? str.replace("&#93;", "]"):str;
			return str;
			}
		}
	}
