// Stand-in for the maker's imaging library (not available here): an image held in memory.
package com.garlevel.niplj.generic;

import com.garlevel.niplj.Pages;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class NG_BufferedImageOperations {
	/** The size of the image held. */
	public Dimension ImageDimension = new Dimension();
	private BufferedImage image;

	/** Holds the image (copying its pixels when it is not a BufferedImage); the flag is not needed. */
	public void FillInImage(Image source, boolean flag) throws NGIMException {
		try {
			image = Pages.buffered(source);
		} catch (IOException e) {
			throw new NGIMException("Cannot read the image", e);
		}
		ImageDimension = new Dimension(image.getWidth(), image.getHeight());
	}

	public BufferedImage getImage() {
		return image;
	}
}
