/*
 * Holds one component's display flags, launch URLs and window options, and renders them as HTML
 * table cells for a toolbar, a folder option and a document option. Its public fields are filled
 * directly by ComponentIntegration.getComponent, and the return methods only read some of them
 * back. toolbarComponentHtml and documentOptionHtml concatenate field values into a call to the
 * page's launchComponent script. folderOptionComponentHtml first turns the comma separated
 * parameter list into a query string, then emits a window.open call.
 */
package com.garlevel.excomp;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import java.util.StringTokenizer;

public class Component 
{
	public String  name;

	/**
	 * These flags stay false unless a Module of the matching Type has Display set to True, so the
	 * related URL and name fields stay null for hidden options.
	 */
	public boolean toolbarDisplay = false;
	public boolean documentOptionDisplay = false ;
	public boolean folderOptionDisplay  = false;
		
	public String toolbarIconUrl;
	public String toolbarParameterList;
	public String toolbarLaunchUrl;

	public String documentOptionDisplayName;
	public String documentOptionLaunchUrl;

	public String folderOptionDisplayName;
	public String folderOptionParameterList;
	public String folderOptionLaunchUrl;
	
	/**
	 * Each holds the tag text from the toolbar module, or "Yes" when the tag is absent, and is
	 * passed to launchComponent as a quoted string.
	 */
	public String showToolBar;
	public String showMenuBar;
	public String showTitleBar;
	public String showAddressBar;
	public String showStatusBar;

	public boolean returnToolbarDisplay()
	{
		return toolbarDisplay;
	}

	public boolean returnfolderOptionDisplay()
	{
		return folderOptionDisplay;
	}

	public boolean returnDocumentOptionDisplay()
	{
		return documentOptionDisplay;
	}

	public String returnToolbarParameterList()
	{
		return toolbarParameterList;
	}

	public String returnToolbarLaunchUrl()
	{
		return toolbarLaunchUrl;
	}

	public String returnfolderOptionParameterList()
	{
		return folderOptionParameterList;
	}

	public String toolbarComponentHtml() throws Exception
	{		
		// The onclick returns false so the href never navigates; launchComponent receives the
		// launch URL, then the tool, title, menu, address and status bar values, an order unlike
		// the field declarations.
		return "<td width=\"10%\" height=\"57\" align=\"center\"><div align=\"center\"><center><p><a href='"+ name +"'  onclick=\"launchComponent('"+ toolbarLaunchUrl +"','"+showToolBar+"','"+showTitleBar+"','"+showMenuBar+"','"+showAddressBar+"','"+showStatusBar+"'); return false;\"><img src=" + toolbarIconUrl +" border='0'></a></td>";
	}

	public String folderOptionComponentHtml() throws Exception
	{
		String url = folderOptionLaunchUrl;
		
		// A null or empty list leaves the launch URL as is, with no "?" added.
		if(folderOptionParameterList != null && !"".equals(folderOptionParameterList))
		{
			url = url + "?";
			// Example: list "a=1,b=2" on launch URL "x.jsp" gives "x.jsp?a=1&b=2"; StringTokenizer
			// skips empty pieces, so "a=1,,b=2" gives the same.
			StringTokenizer strTokens = new StringTokenizer(folderOptionParameterList,",");
			String strTempToken="";
			String paramName="";
			String paramValue="";
			StringBuilder buf = new StringBuilder();

			while(strTokens.hasMoreTokens())
			{		
				strTempToken = strTokens.nextToken();
				paramName = "";
				paramValue = "";
				try
				{
					// A token without "=" makes indexOf return -1, so substring throws and the
					// error is rethrown as a generic Exception; "a=b=c" splits at the first "="
					// into name "a" and value "b=c".
					paramName = strTempToken.substring(0,strTempToken.indexOf("="));
					paramValue = strTempToken.substring(strTempToken.indexOf("=")+1);	
				}
				catch(Exception ex)
				{
					EWNGLogger.debug("",ex,"");
					throw new Exception("Incorrect Syntax of ParameterList tag in Folder Module of ComponentIntegration.xml");
				}
				// "&" goes only between pairs, so the query string has no trailing separator.
				if(strTokens.hasMoreTokens())
				{
					buf.append(paramName);
					buf.append("=");
					buf.append(paramValue);
					buf.append("&");
				}
				else
				{
					buf.append(paramName);
					buf.append("=");
					buf.append(paramValue);
				}
			}
			url = url + buf.toString();
		}
		// windowX, windowY, windowW and windowH are page script variables, joined into the
		// features string when the link is clicked.
		String onClick = "\"var win = window.open('" + url+"','folderOptionWindow','resizable=yes,scrollbars=yes,status=yes,left='+windowY+',top='+windowX+',width='+windowW+',height='+windowH, true); return false;\"";
		return "<td width='13%' nowrap class='EWTableContents'><img src='../estyle/images/doccab/bullrt_grey.jpg'><a href='"+ folderOptionDisplayName +"' class='EWEnabledLink' onclick="+onClick +" title='"+ folderOptionDisplayName +"'>" + folderOptionDisplayName   + "</a></td>";
	}

	public String documentOptionHtml() throws Exception
	{
		// Unlike the toolbar cell, launchComponent gets only the URL here.
		return "<td align='left'><img src='../estyle/images/doccab/bullrt_grey.jpg'><a href='"+ documentOptionDisplayName +"' class='EWDisabledLink' onclick=\"launchComponent('"+ documentOptionLaunchUrl+"'); return false;\" title='"+ documentOptionDisplayName +"'>"+ documentOptionDisplayName +"</a></td>";
	}
}
