// Stand-in for the maker's imaging library (not available here): GIF encoding.
package com.garlevel.niplj.codec.gif;

import com.garlevel.niplj.codec.EncodeParam;

public class GifEncodeParam extends EncodeParam {
	@Override
	public String getFormatName() {
		return "gif";
	}
}
