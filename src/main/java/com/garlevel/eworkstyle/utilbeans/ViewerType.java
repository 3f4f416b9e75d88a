/*
 * Picks a viewer name for a document extension from ini settings. The "viewer" key lists viewer
 * names, comma-separated, and defaults to NEWGENViewer. Each viewer's own key lists the extensions
 * it supports, and these are gathered into a map from extension to viewer. If an extension has no
 * viewer, the docType decides the fallback.
 */
package com.garlevel.eworkstyle.utilbeans;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.HashMap;

/**
 * This Class resolves the viewer to be used for a document extension
 */
public class ViewerType {

	/**
	 * This function will return the viewer type for the document extension
	 * 
	 * @param docExt
	 *            document Extension
	 * @param docType
	 *            docType
	 * @return viewerType with viwertype value
	 */
	public String getViewerType(String docExt, String docType) {
		String documentExt = "";
		String viewerList = "";
		String supportedDocExtList = "";
		String viewerType = "";
		String[] viewerListArr = null;
		String[] supportedDocExtArr = null;
		documentExt = docExt;
		HashMap viewerMap = new HashMap();
		viewerList = EWSessionBean.getIniValue("viewer", "NEWGENViewer");
		if (viewerList.indexOf(",") != -1) {
			viewerListArr = viewerList.split(",");
			for (int i = 0; i < viewerListArr.length; i++) {
				supportedDocExtList = EWSessionBean.getIniValue(
						viewerListArr[i], "NoSupport");
				if (supportedDocExtList.indexOf(",") != -1) {
					supportedDocExtArr = supportedDocExtList.split(",");
					for (int j = 0; j < supportedDocExtArr.length; j++) {
						// When two viewers list the same extension, the later one in the list
						// wins.
						viewerMap.put(supportedDocExtArr[j], viewerListArr[i]);
					}
				} else {
					// A viewer whose only entry is "all" (any case) is returned at once, whatever
					// the extension. Viewers after it in the list are never read.
					if ("all".equalsIgnoreCase(supportedDocExtList))
						return viewerListArr[i];
					viewerMap.put(supportedDocExtList, viewerListArr[i]);
				}
			}
		} else {
			supportedDocExtList = EWSessionBean.getIniValue(viewerList,
					"NoSupport");
			if (supportedDocExtList.indexOf(",") != -1) {
				supportedDocExtArr = supportedDocExtList.split(",");
				for (int j = 0; j < supportedDocExtArr.length; j++) {
					viewerMap.put(supportedDocExtArr[j], viewerList);
				}
			} else {
				if ("all".equalsIgnoreCase(supportedDocExtList))
					return viewerList;
				viewerMap.put(supportedDocExtList, viewerList);
			}
		}
		// Lookup is exact and case-sensitive. For example, "pdf" listed by no viewer with docType
		// "I" gives "docviewapl_main". Any docType other than "I" or "N" returns null.
		viewerType = (String) viewerMap.get(documentExt);
		if (viewerType == null && "I".equalsIgnoreCase(docType))
			viewerType = "docviewapl_main";
		else if (viewerType == null && "N".equalsIgnoreCase(docType))
			viewerType = "nonimagedocview_main";
		return viewerType;
	}
}
