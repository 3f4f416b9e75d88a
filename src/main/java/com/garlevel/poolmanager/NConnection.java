package com.garlevel.poolmanager;

/**
 * A pooled connection handed out by PoolManager, named by the id of whoever holds it.
 */
public abstract class NConnection
{
	public String id = "";

	public abstract void close();
}
