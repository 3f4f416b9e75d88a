// Stand-in for the maker's imaging library (not available here): the source of a RandomInputStream,
// a file, bytes, or what a URL answers.
package com.garlevel.niplj.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;

public class RandomInputStreamSource implements Runnable {
	private byte[] bytes;
	private URL url;
	private int timeout;
	private String cookies;

	/** The content of the file at path; a file that cannot be read is an UncheckedIOException. */
	public RandomInputStreamSource(String path) {
		try {
			bytes = Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public RandomInputStreamSource(byte[] bytes) {
		this.bytes = bytes == null ? new byte[0] : bytes;
	}

	/**
	 * What url answers, read by run() (in a thread of the caller's) with the cookies
	 * ("name=value;...") sent and timeout milliseconds to connect and read; empty until then, and
	 * when the URL cannot be read.
	 */
	public RandomInputStreamSource(URL url, int timeout, String cookies) {
		this.bytes = new byte[0];
		this.url = url;
		this.timeout = timeout;
		this.cookies = cookies;
	}

	public void run() {
		try {
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			if (cookies != null && !cookies.isEmpty())
				connection.setRequestProperty("Cookie", cookies);
			if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() >= 400)
				return;
			try (InputStream in = connection.getInputStream()) {
				bytes = in.readAllBytes();
			}
		} catch (IOException e) {
			bytes = new byte[0];
		}
	}

	/** A new stream over the source each time, so that closing one leaves the source readable. */
	public RandomInputStream getStream() {
		return new RandomInputStream(bytes);
	}
}
