// Stand-in for the maker's imaging library (not available here): the image of an
// NG_BufferedImageOperations as an ImageProducer (for Toolkit.createImage).
package com.garlevel.niplj.operations;

import com.garlevel.niplj.generic.NG_BufferedImageOperations;

import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

public class NG_SimpleImageProducer implements ImageProducer {
	private final ImageProducer source;

	public NG_SimpleImageProducer(NG_BufferedImageOperations image) {
		source = image.getImage().getSource();
	}

	public void addConsumer(ImageConsumer ic) {
		source.addConsumer(ic);
	}

	public boolean isConsumer(ImageConsumer ic) {
		return source.isConsumer(ic);
	}

	public void removeConsumer(ImageConsumer ic) {
		source.removeConsumer(ic);
	}

	public void startProduction(ImageConsumer ic) {
		source.startProduction(ic);
	}

	public void requestTopDownLeftRightResend(ImageConsumer ic) {
		source.requestTopDownLeftRightResend(ic);
	}
}
