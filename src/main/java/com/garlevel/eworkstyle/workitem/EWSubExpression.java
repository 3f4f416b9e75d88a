package com.garlevel.eworkstyle.workitem;

/**
 * One comparison of an expression, as EWExpression lists it: no code of the project makes one or
 * sets its parts.
 */
public class EWSubExpression
{
}
