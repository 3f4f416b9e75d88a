package com.garlevel.eworkstyle.workitem;

import java.util.Vector;

/**
 * Expression item containing vector of all the Sub expressions
 */
public class EWExpression
{
	/**
	 * Vector containing EWSubExpression objects
	 */
	public Vector vSubExp;

	public EWExpression()
	{
		vSubExp = new Vector();
	}

	/**
	 * Sub-expressions are written inside one Expressions element in vector order; an empty vector
	 * yields just the two tags.
	 */
	public String toString()
	{
		String sExpXml = "";
		int iSubExps = vSubExp.size();
		EWSubExpression ewSubExp = null;
		sExpXml += "<Expressions>";
		StringBuilder buf = new StringBuilder();
		for (int i=0; i < iSubExps; i++)
  		{
			ewSubExp = (EWSubExpression)(vSubExp.elementAt(i));
			buf.append(ewSubExp.toString());
  		}
		sExpXml += buf.toString();
		sExpXml += "</Expressions>";
		return sExpXml;
	}
}
