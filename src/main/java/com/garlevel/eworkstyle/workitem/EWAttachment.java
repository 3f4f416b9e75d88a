package com.garlevel.eworkstyle.workitem;

import com.garlevel.eworkstyle.supportbeans.EWException;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Attachment Object
 */
public class EWAttachment
{
	/**
	 * Name of the cabinet.
	 */
	public String sCabinetName;
	/**
	 * AttachmentType : F (Folder), R (Reference) or blank
	 */
	public String sAttachmentType;
	/**
	 * Name of the Document.
	 */
	public String sDocName;
	/**
	 * Extension of the document.
	 */
	public String sDocExtension;
	/**
	 * DocumentIndex in the database.
	 */
	public String sDocIndex;
	/**
	 * Name of the Folder.
	 */
	public String sFolderName;
	/**
	 * Folder Index in the database.
	 */
	public String sFolderIndex;
	/**
	 * Creates a new <tt>EWAttachment</tt> object.
	 * Sets all its fields to blank string ("")
	 */
	public EWAttachment()
	{
		sCabinetName = "";
		sAttachmentType = "";
		sDocName = "";
		sDocExtension = "";
		sDocIndex = "";
		sFolderName = "";
		sFolderIndex = "";
	}

	/**
	 * Returns the String representation for the <tt>EWAttachment</tt> object.
	 * @return  The String representation of this <tt>EWAttachment</tt> object.
	 */
	public String toString()
	{
		// Layout is "?cabinet*name*index*ext", or "?cabinet*folder*index*#F" for folders, with
		// "#R" appended for references, e.g. "?C1*Rep*42*pdf#R". parseAttachment reads this back.
		String sReturnString = "?";
		sReturnString += sCabinetName + "*";
		if("F".equalsIgnoreCase(sAttachmentType))
		{
			sReturnString += sFolderName + "*" + sFolderIndex + "*#F";
		}
		else
		{
			sReturnString += sDocName + "*" + sDocIndex + "*" + sDocExtension;
		}
		if("R".equalsIgnoreCase(sAttachmentType))
			sReturnString += "#R";
		return sReturnString;
	}

	/**
	 * Returns the String representation for a <tt>java.util.Vector</tt> object of <tt>EWAttachment</tt> objects.
	 * @param vAttach The <tt>java.util.Vector</tt> of <tt>EWAttachment</tt>s to be converted to String
	 * @return The String representation of the <tt>java.util.Vector</tt> of <tt>EWAttachment</tt> objects.
	 */
	public static String toString(Vector<EWAttachment> vAttach)
	{
		// Writes the instance toString layout for each entry, back to back; an empty vector gives
		// "". Both must stay in step with parseAttachment.
		String sReturnString = "";
		int iVectorSize = vAttach.size();
		EWAttachment ewAttach = null;
		StringBuilder buf = new StringBuilder();
		for(int i=0; i<iVectorSize; i++)
		{
			ewAttach = vAttach.elementAt(i);
			buf.append("?");buf.append(ewAttach.sCabinetName);buf.append("*");
			if("F".equalsIgnoreCase(ewAttach.sAttachmentType))
			{
				buf.append(ewAttach.sFolderName);buf.append("*");buf.append(ewAttach.sFolderIndex);buf.append("*#F");
			}
			else
			{
				buf.append(ewAttach.sDocName);buf.append("*");buf.append(ewAttach.sDocIndex);
				buf.append("*");buf.append(ewAttach.sDocExtension);
			}
			if("R".equalsIgnoreCase(ewAttach.sAttachmentType))
				buf.append("#R");
		}
		sReturnString += buf.toString();
		return sReturnString;
	}

	/**
	 * Reads and processes the <tt>sAttachXml</tt> String object to create corresponding <tt>java.util.Vector</tt> object of <tt>EWAttachment</tt> objects.
	 * @param sAttachXml The input.
	 * @return A <tt>java.util.Vector</tt> object of <tt>EWAttachment</tt> objects.
	 * @exception EWException
	 */
	public static Vector<EWAttachment> parseAttachment(String sAttachXml) throws EWException
	{
		Vector<EWAttachment> vAttachments = new Vector<EWAttachment>();
		// Each entry starts with "?", so the tokenizer skips the empty leading piece; empty input
		// returns an empty vector.
		StringTokenizer stAttachList = new StringTokenizer(sAttachXml,"?");
		while(stAttachList.hasMoreTokens())
		{
			EWAttachment ewAttach = new EWAttachment();
			String sTemp = stAttachList.nextToken();
			if(sTemp.toUpperCase().endsWith("#R") || sTemp.toUpperCase().endsWith("#F"))
			{
				// The suffix test ignores case but the stored type keeps the input's case, which
				// the equalsIgnoreCase checks accept.
				ewAttach.sAttachmentType = sTemp.substring(sTemp.lastIndexOf("#") + 1,sTemp.length());
				// Cutting "#F" from "C1*Inbox*7*#F" leaves a trailing "*"; the empty piece after it
				// is not read.
				sTemp = sTemp.substring(0,sTemp.lastIndexOf("#"));
			}
			else
			{
				ewAttach.sAttachmentType = "";
			}
			// Split keeps empty fields, so a blank name, index or extension stays in its place.
			String[] asFields = sTemp.split("\\*", -1);
			ewAttach.sCabinetName = asFields[0];
			if("F".equalsIgnoreCase(ewAttach.sAttachmentType))
			{
				ewAttach.sFolderName = asFields[1];
				ewAttach.sFolderIndex = asFields[2];
			}
			else
			{
				ewAttach.sDocName = asFields[1];
				ewAttach.sDocIndex = asFields[2];
				ewAttach.sDocExtension = asFields[3];
			}
			vAttachments.addElement(ewAttach);
		}
		return vAttachments;
	}
}
