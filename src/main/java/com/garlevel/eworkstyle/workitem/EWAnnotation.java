package com.garlevel.eworkstyle.workitem;

import com.garlevel.eworkstyle.supportbeans.EWException;

/**
 * Annotation Object
 */
public class EWAnnotation
{
	/**
	 * Owner : <UserIndex/User Name>
	 */
	public String sOwner;
	/**
	 * Text of the annotation
	 */
	public String sMessage;
	/**
	 * Date of the annotation.
	 */
	public String sDate;
	/**
	 * The DocumentIndex to which this annotation belongs.
	 */
	public String sDocIndex;
	/**
	 * The AnnotationIndex (Index for the AnnotationGroup).
	 */
	public String sAnnotGroupIndex;
	/**
	 * Name of the Annotation Group
	 */
	public String sAnnotGroupName;
	/**
	 * Name of the Annotation Group.
	 */
	public String sAnnotationGroupName;
	/**
	 * PageNumber.
	 */
	public String sPageNo;
	/**
	 * Creates a new <tt>EWAnnotation</tt> object.
	 * Sets its owner, message, date, document and group fields to blank string ("")
	 */
	public EWAnnotation()
	{
		// Only these six fields are set; sAnnotationGroupName and sPageNo stay null on a new
		// object and print as "null" when concatenated.
		sOwner = "";
		sMessage = "";
		sDate = "";
		sDocIndex = "";
		sAnnotGroupIndex = "";
		// sAnnotGroupName and sAnnotationGroupName are separate fields; setting one leaves the
		// other unchanged.
		sAnnotGroupName = "";
	}

	/**
	 * Returns an empty String.
	 * @return an empty String.
	 */
	public String toString()
	{
		return "";
	}

	/**
	 * Does nothing with the given XML.
	 * @param sAnnotationXml The XML input.
	 * @exception EWException
	 */
	public void parseAnnotation( String sAnnotationXml ) throws EWException
	{
	}
}
