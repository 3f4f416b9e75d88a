// Stand-in for the maker's imaging library (not available here): JPEG encoding.
package com.garlevel.niplj.codec.jpeg;

import com.garlevel.niplj.codec.EncodeParam;

public class JpegEncodeParam extends EncodeParam {
	@Override
	public String getFormatName() {
		return "jpeg";
	}
}
