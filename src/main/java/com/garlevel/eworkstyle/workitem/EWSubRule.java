package com.garlevel.eworkstyle.workitem;

/**
 * One rule of a route step: its conditions and the actions taken when they hold.
 */
public class EWSubRule
{
	public EWCondition ewCondition = new EWCondition();
	public EWAction ewAction = new EWAction();

	public String toString()
	{
		return "<Rule>" + ewCondition.toString() + ewAction.toString() + "</Rule>";
	}
}
