// Stand-in for the maker's imaging library (not available here): an output that keeps what was
// written, passing it on to the stream it was made with.
package com.garlevel.niplj.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RandomOutputStream extends OutputStream {
	private final OutputStream target;
	private final ByteArrayOutputStream written = new ByteArrayOutputStream();

	public RandomOutputStream(OutputStream target) {
		this.target = target;
	}

	/** Writes into the file from its current position. */
	public RandomOutputStream(java.io.RandomAccessFile file) {
		this(new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				file.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				file.write(b, off, len);
			}

			@Override
			public void close() throws IOException {
				file.close();
			}
		});
	}

	@Override
	public void write(int b) throws IOException {
		written.write(b);
		target.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		written.write(b, off, len);
		target.write(b, off, len);
	}

	/** Everything written so far. */
	public byte[] getByteSource() {
		return written.toByteArray();
	}

	@Override
	public void close() throws IOException {
		target.flush();
		target.close();
	}
}
