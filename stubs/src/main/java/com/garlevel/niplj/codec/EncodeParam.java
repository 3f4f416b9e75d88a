// Stand-in for the maker's imaging library (not available here): how to encode an image.
package com.garlevel.niplj.codec;

/** The format an image is encoded to: an ImageIO format name and its compression type, if any. */
public abstract class EncodeParam {
	public abstract String getFormatName();

	/** The ImageIO compression type name, or null for the writer's default. */
	public String getCompressionTypeName() {
		return null;
	}
}
