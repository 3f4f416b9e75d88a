package com.garlevel.eworkstyle.workitem;

/**
 * One rule of a route step, as EWRule lists it: no code of the project makes one or sets its parts.
 */
public class EWSubRule
{
}
