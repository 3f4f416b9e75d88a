package com.garlevel.eworkstyle.workitem;

import com.garlevel.eworkstyle.supportbeans.EWException;

/**
 * ActionItem Field
 */
public class EWActionItemField
{
	/**
	 * Editable/Non-Editable flag.
	 */
	public String sFieldFlag;
	/**
	 * Index of the field in the database
	 */
	public String sFieldId;
	/**
	 * Name of the field in the Document.
	 */
	public String sFieldName;
	/**
	 * Type of the field in the Document.
	 */
	public String sFieldType;
	/**
	 * Length of the field.
	 */
	public String sFieldLength;
	/**
	 * The value of the field.
	 */
	public String sFieldValue;
	/**
	 * Creates a new <tt>EWActionItemField</tt> object.
	 * Sets all its fields to blank string ("")
	 */
	public EWActionItemField()
	{
		// No field is left null, so a fresh field can be compared or concatenated without null
		// checks.
		sFieldFlag = "";
		sFieldId = "";
		sFieldName = "";
		sFieldType = "";
		// The length is kept as text and starts blank, not "0", so parsing a fresh field's length
		// as an integer throws.
		sFieldLength ="";
		sFieldValue = "";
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
	 * @param sActionItemFieldXml The XML input.
	 * @exception EWException
	 */
	public void parseActionItemField( String sActionItemFieldXml ) throws EWException
	{

	}
}
