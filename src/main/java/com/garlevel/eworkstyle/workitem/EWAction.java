/*
 * Collects sub-actions in a vector and writes them, in vector order, between Actions tags, each
 * using its own toString.
 */
package com.garlevel.eworkstyle.workitem;

import java.util.Vector;

/**
 * The Action item containing all the sub-actions (EWSubAction)
 */
public class EWAction
{
	/**
	 * Vector containing EWSubAction objects
	 */
	public Vector vSubAct;

	public EWAction()
	{
		vSubAct = new Vector();
	}

	public String toString()
	{
		String sActXml = "";
		int iSubActs = vSubAct.size();
		EWSubAction ewSubAct = null;

		sActXml += "<Actions>";
		StringBuilder buf = new StringBuilder();
		for (int i=0; i < iSubActs; i++)
  		{
			// Every element must be an EWSubAction, or this cast throws ClassCastException.
			ewSubAct = (EWSubAction)(vSubAct.elementAt(i));
			buf.append(ewSubAct.toString());
  		}
		sActXml += buf.toString();
		sActXml += "</Actions>";
		return sActXml;
	}
}
