package com.garlevel.eworkstyle.workitem;

/**
 * One comparison of an expression: a field, an operator and a value, joined to the next one by
 * the logical operator.
 */
public class EWSubExpression
{
	public String sField = "";
	public String sOperator = "";
	public String sValue = "";
	public String sLogicalOperator = "";

	public String toString()
	{
		return "<Expression><Field>" + sField + "</Field><Operator>" + sOperator + "</Operator><Value>" + sValue
				+ "</Value><LogicalOperator>" + sLogicalOperator + "</LogicalOperator></Expression>";
	}
}
