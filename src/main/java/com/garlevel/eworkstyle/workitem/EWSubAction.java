package com.garlevel.eworkstyle.workitem;

/**
 * One action of a rule, as EWAction lists it: no code of the project makes one or sets its parts.
 */
public class EWSubAction
{
}
