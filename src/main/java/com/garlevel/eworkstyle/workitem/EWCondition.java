/*
 * Holds ordered sub-conditions plus one otherwise condition and writes them as a Conditions XML
 * element.
 */
package com.garlevel.eworkstyle.workitem;

import java.util.Vector;

/**
 * Class containing all the sub-conditions.
 */
public class EWCondition
{
	/**
	 * Vector containing EWSubCondition objects
	 */
	public Vector vSubCon;
	/**
	 * Otherwise condition.
	 */
	public EWSubCondition ewSubConOtherwise;

	public EWCondition()
	{
		vSubCon = new Vector();
		// Created up front, so toString can append it without a null check.
		ewSubConOtherwise = new EWSubCondition(true);
	}

	public String toString()
	{
		String sConXml = "";
		sConXml += "<Conditions>";
		int iSubCons = vSubCon.size();
		EWSubCondition ewSubCon = null;
		StringBuilder buf = new StringBuilder();
		for (int i=0;i<iSubCons;i++)
  		{
			ewSubCon = (EWSubCondition)(vSubCon.elementAt(i));
			buf.append(ewSubCon.toString());
  		}
		sConXml += buf.toString();
		// The otherwise entry always comes last, even when the list is empty.
		sConXml += ewSubConOtherwise.toString();
		sConXml += "</Conditions>";
		return sConXml;
	}
}
