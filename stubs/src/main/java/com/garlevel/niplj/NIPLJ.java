// Stand-in for the maker's imaging library (not available here).
package com.garlevel.niplj;

public class NIPLJ {
	/**
	 * The PDF library licence text the imaging library carries; none is held here.
	 */
	public static String getITextDetails() {
		return "";
	}
}
