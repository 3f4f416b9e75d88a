package com.garlevel.Iidp;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * IIDP inputstream class
 * 
 * This class contains different methods required to read IIDP headers and
 * contents from server.
 * 
 */
public class IidpInputStream extends DataInputStream
{

	/**
	 * IIDP InputStream class constructor
	 * 
	 * @param in
	 *            InputStream from the corresponding socket
	 */
	public IidpInputStream(InputStream in)
	{
		super(in);
	}

	/**
	 * To read the header from InputStream
	 * 
	 * <p>
	 * Reads the input line by line and stores in header variable. The content
	 * of header is returned when an empty line is encountered.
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
	 * @return String header as presented in above format
	 * 
	 * @throws IOException
	 *             In case of inputstream errors
	 */
	public String readHeader() throws IOException
	{
		String line = null;
		StringBuilder header = new StringBuilder();

		do
		{
			line = readLine();
			if (line == null)
			{
				throw new IOException("End of stream reached before end of header");
			}
			header.append(line).append("\n");
		}
		while (line.length() != 0);

		return header.toString();
	}

	/**
	 * Reads IIDP content from inputstream
	 * 
	 * <p>
	 * Contents from server are not read line by line. They are binary in nature.
	 * So this function is same as <code>read(byte b[]...)</code> from
	 * DataInputStream
	 * </p>
	 * 
	 * @param b
	 *            Byte array to hold the content.
	 * 
	 * @return Number of bytes read
	 * 
	 * @throws IOException
	 *             In case of inputstream errors
	 */
	public int readContent(byte[] b) throws IOException
	{
		return read(b);
	}

	/**
	 * Reads IIDP content from inputstream
	 * 
	 * <p>
	 * Same as <code>readContent(byte[] b.. )</code>
	 * </p>
	 * 
	 * @see IidpInputStream#readContent(byte[])
	 * 
	 * @param b
	 *            Byte array to hold the content
	 * @param len
	 *            Number of bytes to read
	 * 
	 * @return Number of bytes read
	 * 
	 * @throws IOException
	 *             In case of inputstream errors
	 */
	public int readContent(byte[] b, int len) throws IOException
	{
		return read(b, 0, len);
	}

	/**
	 * Reads IIDP content from inputstream
	 * 
	 * <p>
	 * Same as <code>read(byte[] b, int off, int len)</code> from
	 * DataInputStream.
	 * </p>
	 * 
	 * @param b
	 *            Byte array to hold the content
	 * @param off
	 *            Offset in the array
	 * @param len
	 *            Number of bytes to read
	 * 
	 * @return Number of bytes read
	 * 
	 * @throws IOException
	 *             In case of inputstream errors
	 */
	public int readContent(byte[] b, int off, int len) throws IOException
	{
		return read(b, off, len);
	}
}
