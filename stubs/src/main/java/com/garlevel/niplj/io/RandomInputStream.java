// Stand-in for the maker's imaging library (not available here): an input that can be read from
// any position, held in memory.
package com.garlevel.niplj.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RandomInputStream {
	private byte[] bytes;

	public RandomInputStream(byte[] bytes) {
		this.bytes = bytes == null ? new byte[0] : bytes;
	}

	/** All the bytes of the input. */
	public byte[] getByteSource() throws IOException {
		if (bytes == null)
			throw new IOException("Stream closed");
		return bytes;
	}

	public long getTotalLength() throws IOException {
		return getByteSource().length;
	}

	/** The bytes as a plain stream, for ImageIO and PDFBox. */
	public InputStream toInputStream() throws IOException {
		return new ByteArrayInputStream(getByteSource());
	}

	public void close() throws IOException {
		bytes = null;
	}
}
