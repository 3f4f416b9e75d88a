// Stand-in for the maker's imaging library (not available here): what to decode.
package com.garlevel.niplj.codec;

/** The page (from 1) of a multi-page image to decode; the flags of the library are not needed here. */
public class DecodeParam {
	private final int page;

	public DecodeParam(int page, int flags) {
		this.page = page;
	}

	public int getPage() {
		return page < 1 ? 1 : page;
	}
}
