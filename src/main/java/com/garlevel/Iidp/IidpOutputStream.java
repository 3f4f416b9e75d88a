package com.garlevel.Iidp;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * IIDP outputstream class
 * 
 * This class contains different methods required to write IIDP headers and
 * contents to server.
 * 
 */
public class IidpOutputStream extends DataOutputStream
{

	/**
	 * IIDP OutputStream class constructor
	 * 
	 * @param out
	 *            OutputStream from the corresponding socket
	 */
	public IidpOutputStream(OutputStream out)
	{
		super(out);
	}

	/**
	 * To write the header to OutputStream
	 * 
	 * <p>
	 * Writes the header to the outputstream and flushes it.
	 * </p>
	 * <p>
	 * <br>
	 * <code>
	 * method command LF<br>
	 * headername: headervalue LF<br>
	 * headername: headervalue LF<br>
	 * LF
	 * <br>
	 * </code>
	 * </p>
	 * 
	 * @param header
	 *            Header to be written.
	 * 
	 * @throws IOException
	 *             In case of outputstream errors
	 */
	public void writeHeader(String header) throws IOException
	{
		writeBytes(header);
		flush();
	}

	/**
	 * Writes IIDP content to the outputstream
	 * 
	 * <p>
	 * Contents are not written line by line. They are binary in nature.
	 * So this function is same as <code>write(byte[] b...)</code> from
	 * DataOutputStream. One-shot write.
	 * </p>
	 * 
	 * @param b
	 *            Content to be written
	 * 
	 * @throws IOException
	 *             In case of outputstream errors
	 */
	public void writeContent(byte[] b) throws IOException
	{
		write(b, 0, b.length);
		flush();
	}

	/**
	 * Writes IIDP content to the outputstream
	 * 
	 * <p>
	 * Same as <code>writeContent</code>byte[]
	 * </p>
	 * 
	 * @see IidpOutputStream#writeContent(byte[])
	 * 
	 * @param b
	 *            Content to be written
	 * @param len
	 *            Number of bytes to write
	 * 
	 * @throws IOException
	 *             In case of outputstream errors
	 */
	public void writeContent(byte[] b, int len) throws IOException
	{
		write(b, 0, len);
		flush();
	}

	/**
	 * Writes IIDP content to the outputstream
	 * 
	 * <p>
	 * Same as <code>write(byte[] b, int off, int len)</code> of
	 * DataOutputStream. One-shot write.
	 * </p>
	 * 
	 * @param b
	 *            Content to be written
	 * @param off
	 *            Offset in the array
	 * @param len
	 *            Number of bytes to write
	 * 
	 * @throws IOException
	 *             In case of outputstream errors
	 */
	public void writeContent(byte[] b, int off, int len) throws IOException
	{
		write(b, off, len);
		flush();
	}
}
