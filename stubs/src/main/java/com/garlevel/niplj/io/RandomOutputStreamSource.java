// Stand-in for the maker's imaging library (not available here): the target of a RandomOutputStream.
package com.garlevel.niplj.io;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RandomOutputStreamSource {
	private final RandomOutputStream stream;

	public RandomOutputStreamSource(OutputStream target) {
		stream = new RandomOutputStream(target);
	}

	/** A new file at path. */
	public RandomOutputStreamSource(String path) throws IOException {
		stream = new RandomOutputStream(new FileOutputStream(path));
	}

	public RandomOutputStream getStream() {
		return stream;
	}
}
