/*
 * Holds an ordered vector of sub-rules and writes them, in that order, inside one Rules XML
 * element.
 */
package com.garlevel.eworkstyle.workitem;

import java.util.Vector;

/**
 * Class containing all the sub-rules.
 */
public class EWRule
{
	/**
	 * Vector of the Rules.
	 */
	public Vector vSubRule;

	public EWRule()
	{
		vSubRule = new Vector();
	}

	public String toString()
	{
		String sRuleXml = "";
		int iSubRules = vSubRule.size();
		EWSubRule ewSubRule = null;
		sRuleXml += "<Rules>";
		StringBuilder buf = new StringBuilder();
		for (int i=0;i<iSubRules;i++)
    		{
			ewSubRule = (EWSubRule)(vSubRule.elementAt(i));
			buf.append(ewSubRule.toString());
    		}
		sRuleXml += buf.toString();
		// With no sub-rules the result is just an empty Rules element.
		sRuleXml += "</Rules>";
		return sRuleXml;
	}
}
