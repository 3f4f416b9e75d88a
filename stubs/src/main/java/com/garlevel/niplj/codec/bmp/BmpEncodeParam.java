// Stand-in for the maker's imaging library (not available here): BMP encoding.
package com.garlevel.niplj.codec.bmp;

import com.garlevel.niplj.codec.EncodeParam;

public class BmpEncodeParam extends EncodeParam {
	@Override
	public String getFormatName() {
		return "bmp";
	}
}
