package com.garlevel.omniprocess.implementation;

/**
 * A hook that OPLoadImplClass loads by the ClassName of its hook xml (under Pre-Hook or Post-Hook)
 * and runs: a configured class extends this one and has a public no-argument constructor.
 */
public abstract class OPAbstractImplementation
{

	/**
	 * Runs the hook on the call's xml, wrapped in Hook/InfoXml tags, and returns its answer.
	 * 
	 * @param infoXml - the call's xml within Hook/InfoXml, with empty Status and Message tags
	 * @param identifier - what the caller passed to tell the hook where it is called from
	 */
	public abstract String executeMethod(String infoXml, String identifier) throws Exception;
}
