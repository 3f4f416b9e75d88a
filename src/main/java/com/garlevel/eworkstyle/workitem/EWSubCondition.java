package com.garlevel.eworkstyle.workitem;

/**
 * One branch of the conditions: its expressions, or the otherwise branch that has none.
 */
public class EWSubCondition
{
	public boolean bOtherwise;
	public EWExpression ewExpression = new EWExpression();

	public EWSubCondition(boolean bOtherwise)
	{
		this.bOtherwise = bOtherwise;
	}

	public String toString()
	{
		if (bOtherwise)
			return "<Condition><Otherwise>Y</Otherwise></Condition>";
		return "<Condition><Otherwise>N</Otherwise>" + ewExpression.toString() + "</Condition>";
	}
}
