/*
 * Manages a fixed number of NConnection slots, each an Entry that records the connection, whether
 * it is checked out, by whom and since when. Subclasses supply connections lazily through
 * createConn. getNConnection and freeNConnection hand slots out and back under the pool's monitor
 * and wake waiters with notify. When queryTimeout is nonzero, a daemon thread runs run(), which
 * calls monitorEntries every half timeout. monitorEntries drops connections held past the timeout
 * and appends usage statistics to Poolstate.log. Timeouts and returns of unknown connections are
 * appended to Poollog.txt.
 */
package com.garlevel.poolmanager;

import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

public abstract class PoolManager implements Runnable
{
	private Vector pool;
	private int noOfConnection;
	protected int queryTimeout;
	protected int unusedConnection;

	public abstract NConnection createConn();

	/**
	 * timeOut is in seconds and is stored in milliseconds. For example, 30 gives a queryTimeout of
	 * 30000 and a monitor period of 15000 ms. Slots start empty, and createConn runs only on
	 * demand.
	 */
	public PoolManager(int noOfConn, int timeOut)
	{
		unusedConnection = noOfConn;
		this.noOfConnection = noOfConn;
		queryTimeout = timeOut * 1000;
		initializePool();
	}
	protected void initializePool()
	{

		pool = new Vector();
		for(int i = 0; i < noOfConnection; i++)
		{
			pool.addElement(new Entry());
		}
		// With a zero timeout no monitor thread starts, and wait(0) in getNConnection blocks until
		// a notify arrives.
		if(queryTimeout != 0)
		{
			Thread thr = new Thread(this);
			thr.setDaemon(true);
			thr.start();
		}
	}
	public synchronized NConnection getNConnection(String id)
	{

		int i = 0;
		Entry pavail=null;
		// The method loops until it obtains a slot. It first reuses an idle existing connection,
		// then fills an empty slot through createConn, and otherwise waits up to queryTimeout ms
		// (or until notified) and rescans. A null from createConn leaves the slot empty so it can
		// be retried.
		while(true)
		{
			for(i = 0; i < noOfConnection; i++)
			{
				pavail = (Entry)pool.elementAt(i);

				if(pavail.conn != null)
				{

					if(!pavail.inUse)
					{
						pavail.inUse = true;
						pavail.since = new Date().getTime();
						pavail.user = id;

						return pavail.conn;
					}
				}

			}

			for(i = 0; i < noOfConnection; i++)
			{
				pavail = (Entry)pool.elementAt(i);

				if(pavail.conn == null)
				{
					pavail.conn = createConn();
					if(pavail.conn != null)
					{
						pavail.inUse = true;
						pavail.since = new Date().getTime();
						pavail.user = id;
						return pavail.conn;
					}
				}
			}
			try
			{
				wait(queryTimeout);
			}
			catch(InterruptedException e)
			{
				EWNGLogger.debug("", e, "");
			}
		}
	}

	/**
	 * A connection is matched with equals against occupied slots only. One that is found in no
	 * slot is logged to Poollog.txt and closed instead of being returned. This happens, for
	 * example, when the monitor has already cleared its slot.
	 */
	public synchronized void freeNConnection(NConnection conn)
	{

		if(conn == null)
			return;
		Entry pavail;
		int i = 0;
		for(i = 0; i < noOfConnection; i++)
		{
			pavail = (Entry)pool.elementAt(i);
			if(pavail.conn != null)
			{
				if(pavail.conn.equals(conn))
				{
					pavail.inUse = false;
					pavail.since = new Date().getTime();
					notify();
					return;
				}
			}
		}
		String status = "Error While freeing :Entry Not Found for Id =" + conn.id + "\r\n";
		try
		{
			File logFile = new File("Poollog.txt");
			RandomAccessFile randAccFile = new RandomAccessFile(logFile, "rw");
			try
			{
				randAccFile.seek(randAccFile.length());
				randAccFile.write(status.getBytes());
			}
			finally
			{
				randAccFile.close();
			}

		}
		catch(IOException e)
		{
			EWNGLogger.debug("", e, "");
		}
		conn.close();
	}

	private long getAge(Entry entry)
	{
		return new Date().getTime() - entry.since;
	}
	public String toString()
	{
		return "Pool";
	}
	public void run()
	{
		while(true)
		{
			try
			{
				monitorEntries();
				Thread.sleep(queryTimeout / 2);
			}
			catch(InterruptedException ie)
			{
				EWNGLogger.debug("", ie, "");
			}
		}
	}
	public synchronized void monitorEntries()
	{
		long maxduration = 0;
		int maxdurationentry = -1;
		int i;
		Entry entry;
		int usedconnections = 0;
		StringBuffer status = new StringBuffer();
		for(i = 0; i < noOfConnection; i++)
		{
			entry = (Entry)pool.elementAt(i);
			if(entry.inUse)
			{
				long duration = getAge(entry);
				++usedconnections;
				// The slot keeps inUse true with conn null, so the second loop of getNConnection
				// refills it. When the holder later frees that connection, freeNConnection no
				// longer finds it and closes it.
				if(duration > queryTimeout)
				{

					// Drop the timed-out connection so a new one can be created

					status.setLength(0);
					status.append("Connection Status for ");
					status.append(entry.user);
					status.append("is:\r\n");
					status.append("Time Taken : ");
					status.append(duration);
					status.append("\r\n Busy\r\n");


					entry.conn = null;
					notify();
					try
					{
						File logFile = new File("Poollog.txt");
						RandomAccessFile randAccFile = new RandomAccessFile(logFile, "rw");
						try
						{
							randAccFile.seek(randAccFile.length());
							randAccFile.write(status.toString().getBytes());
						}
						finally
						{
							randAccFile.close();
						}

					}
					catch(IOException e)
					{
						EWNGLogger.debug("", e, "");
					}
				}
				else
				{
					// Only checkouts still within the timeout compete for the reported maximum,
					// but timed-out ones are still counted in usedconnections.
					if(maxduration < duration)
					{
						maxduration = duration;
						maxdurationentry = i;
					}
				}

			}
		}
		String poolStatastics = "";
		if(usedconnections > 0)
		{
			if(maxdurationentry != -1)
			{
				poolStatastics = "Maximum duration for which any connection was in use:";
				poolStatastics= poolStatastics +maxduration+"\r\n";
				poolStatastics = poolStatastics +"User:"+((Entry) pool.elementAt(maxdurationentry)).user+"\r\n";

			}




		}
		GregorianCalendar obj= new GregorianCalendar();

		poolStatastics = poolStatastics +"Total used connection in the pool:"+usedconnections+"\r\n"+obj.getTime();
		poolStatastics = poolStatastics+"\r\n***********************************************\r\n";
		// Writing the pool statistics to the file.
		try
		{
			File logFile = new File("Poolstate.log");
			RandomAccessFile randAccFile = new RandomAccessFile(logFile, "rw");
			try
			{
				randAccFile.seek(randAccFile.length());
				randAccFile.write(poolStatastics.getBytes());
			}
			finally
			{
				randAccFile.close();
			}
		}
		catch(IOException e)
		{
			EWNGLogger.debug("", e, "");
		}
	}



	/**
	 * since is a millisecond timestamp that is set on checkout and on return and is read by
	 * getAge. user is the id passed to getNConnection.
	 */
	public class Entry
	{
		NConnection conn;
		public boolean inUse;
		public String user;
		public long since;
		public Entry()
		{
			conn = null;
			inUse = false;
			user ="";
			since =0;
		}
	}




	/**
	 * Closes and clears every connection still held in a slot when the pool object is finalized.
	 */
	public void finalize() throws Throwable
	{
		Entry pavail=null;
		for(int i = 0; i < noOfConnection; i++)
		{

			pavail = (Entry)pool.elementAt(i);
			if(pavail.conn!=null)
			{
				pavail.conn.close();
				pavail.conn=null;
			}
			pavail = null;
		}
		super.finalize();

	}


}
