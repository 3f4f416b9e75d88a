package com.garlevel.eworkstyle.workitem;

import com.garlevel.eworkstyle.supportbeans.EWException;

import java.util.Vector;

/**
 * Forwarding Note
 */
public class EWForwardingNote
{
	/**
	 * Date when the forwarding note was dispatched
	 */
	public String sDate;
	/**
	 * Time when the forwarding note was dispatched.
	 */
	public String sTime;
	/**
	 * Name of the user who dispatched the forwarding note.
	 */
	public String sUserName;
	/**
	 * Text of the forwarding note.
	 */
	public String sMessage;
	/**
	 * F for Forwarding note, R for Response
	 */
	public String sType;
	/**
	 * Creates a new <tt>EWForwardingNote</tt> object.
	 * Sets its fields to blank string ("") and the type to "F".
	 */
	public EWForwardingNote()
	{
		sDate = "";
		sTime = "";
		sUserName = "";
		sMessage = "";
		sType = "F";
	}
	/**
	 * Returns the String representation for the <tt>EWForwardingNote</tt> object.
	 * @return The String representation of this <tt>EWForwardingNote</tt> object.
	 */
	public String toString()
	{
		// Only "F" notes end with "?", the separator parseForwardingNote splits on; a response is
		// written without it.
		if("F".equalsIgnoreCase(sType))
			return (sDate + " " + sTime + " hrs" + sUserName + "^!" + sMessage + "?");
		else
			return (sDate + " " + sTime + " hrs" + sUserName + "^!" + sMessage);
	}

	/**
	 * Returns the String representation for a <tt>java.util.Vector</tt> of <tt>EWForwardingNote</tt> objects.
	 * @param vForwardingNote The <tt>java.util.Vector</tt> of <tt>EWForwardingNote</tt> objects.
	 * @return  The String representation for a <tt>java.util.Vector</tt> of <tt>EWForwardingNote</tt> objects.
	 */
	public static String toString(Vector vForwardingNote)
	{
		// Every note gets the trailing "?" here, whatever its sType, so the result splits back
		// into notes with parseForwardingNote.
		String sReturnString = "";
		int iVectorSize = vForwardingNote.size();
		EWForwardingNote ewForwardingNote = null;
		StringBuilder buf = new StringBuilder();
		for(int i=0; i<iVectorSize; i++)
		{
			ewForwardingNote = (EWForwardingNote)(vForwardingNote.elementAt(i));
			buf.append(ewForwardingNote.sDate);buf.append(" ");
			buf.append(ewForwardingNote.sTime);buf.append(" hrs");buf.append(ewForwardingNote.sUserName);
			buf.append("^!");buf.append(ewForwardingNote.sMessage);buf.append("?");
		}
		sReturnString += buf.toString();
		return sReturnString;
	}

	/**
	 * Reads and processes the <tt>sForwardingNote</tt> String object to create corresponding <tt>java.util.Vector</tt> object of <tt>EWForwardingNote</tt> objects.
	 * @param sForwardingNote The input.
	 * @return A <tt>java.util.Vector</tt> object of <tt>EWForwardingNote</tt> objects.
	 * @exception EWException
	 */
	public static Vector parseForwardingNote(String sForwardingNote) throws EWException
	{
		Vector vForwardingNote = new Vector();
		// A note ends at a "?" that the text's end or the next note's date, time and " hrs"
		// follow, so a "?" inside a message stays in it.
		for(String sTemp : sForwardingNote.split("\\?(?=.{10} .{8} hrs|$)"))
		{
			if(sTemp.length() == 0)
				continue;
			EWForwardingNote ewForwardingNote = new EWForwardingNote();
			// Offsets assume a 10-character date, a space, an 8-character time such as hh:mm:ss
			// and " hrs", so the user name begins at index 23.
			ewForwardingNote.sDate = sTemp.substring(0,10);
			ewForwardingNote.sTime = sTemp.substring(11,19);
			// A note shorter than 23 characters or lacking "^!" makes substring throw
			// StringIndexOutOfBoundsException.
			ewForwardingNote.sUserName = sTemp.substring(23,sTemp.indexOf("^!"));
			ewForwardingNote.sMessage = sTemp.substring(sTemp.indexOf("^!") + 2,sTemp.length());
			vForwardingNote.addElement(ewForwardingNote);
		}
		return vForwardingNote;
	}

	/**
	 * Reads and processes the <tt>sResponse</tt> String object to fill this <tt>EWForwardingNote</tt> object as a response.
	 * @param sResponse The input.
	 * @exception EWException
	 */
	public void parseResponse(String sResponse) throws EWException
	{
		sType = "R";
		// An empty response only sets the type to "R" and leaves the other fields unchanged.
		if(!"".equals(sResponse))
		{
			sDate = sResponse.substring(0,10);
			sTime = sResponse.substring(11,19);
			sUserName = sResponse.substring(23,sResponse.indexOf("^!"));
			sMessage = sResponse.substring(sResponse.indexOf("^!") + 2,sResponse.length());
		}
	}
}
