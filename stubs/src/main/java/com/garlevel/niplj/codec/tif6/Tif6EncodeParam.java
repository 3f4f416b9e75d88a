// Stand-in for the maker's imaging library (not available here): TIFF encoding.
package com.garlevel.niplj.codec.tif6;

import com.garlevel.niplj.codec.EncodeParam;

import javax.imageio.plugins.tiff.BaselineTIFFTagSet;

/**
 * A TIFF with the compression of the TIFF tag (1 none, 4 CCITT group 4, 5 LZW, 7 JPEG, 32773
 * PackBits); 0 (not set) gives LZW. Group 4 needs a black-and-white image: other images get LZW.
 */
public class Tif6EncodeParam extends EncodeParam {
	private int compression;

	public Tif6EncodeParam() {
	}

	public Tif6EncodeParam(int compression) {
		this.compression = compression;
	}

	/** The resolution is not kept: the file gets the one ImageIO writes. */
	public Tif6EncodeParam(int compression, int xResolution, int yResolution) {
		this.compression = compression;
	}

	public void setCompression(int compression) {
		this.compression = compression;
	}

	/** The byte order of the file; ImageIO writes its own. */
	public void setWritingFormat(boolean format) {
	}

	@Override
	public String getFormatName() {
		return "tiff";
	}

	@Override
	public String getCompressionTypeName() {
		switch (compression) {
		case BaselineTIFFTagSet.COMPRESSION_NONE:
			return null;
		case BaselineTIFFTagSet.COMPRESSION_CCITT_T_6:
			return "CCITT T.6";
		case BaselineTIFFTagSet.COMPRESSION_JPEG:
			return "JPEG";
		case BaselineTIFFTagSet.COMPRESSION_PACKBITS:
			return "PackBits";
		default:
			return "LZW";
		}
	}
}
