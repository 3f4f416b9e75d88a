package com.garlevel.eworkstyle.workitem;

/**
 * One action of a rule: what to do and on whom or what.
 */
public class EWSubAction
{
	public String sType = "";
	public String sValue = "";

	public String toString()
	{
		return "<Action><Type>" + sType + "</Type><Value>" + sValue + "</Value></Action>";
	}
}
