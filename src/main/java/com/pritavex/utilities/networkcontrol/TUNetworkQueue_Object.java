/*
 * Immutable pairing of a task with its tag; the queue runs the task and detects duplicates by tag.
 */
package com.pritavex.utilities.networkcontrol;

public class TUNetworkQueue_Object
{
	private final Runnable r;

	private final String tag;

	public TUNetworkQueue_Object(Runnable r, String tag)
	{
		this.r = r;
		this.tag = tag;
	}

	protected Runnable getRunnable()
	{
		return r;
	}

	protected String getTag()
	{
		return tag;
	}
}
