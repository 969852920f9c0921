package com.pritavex.utilities.networkcontrol;

import java.util.LinkedList;

/**
 * Static queue of tagged tasks shared by the whole process; every change to the list locks on the
 * list itself.
 */
public class TUNetworkQueue
{
	//flag that will let this class know whether or not the queue is ready to run executions
	protected static boolean	runQueue	= true;

	//Internal list object
	private static LinkedList<TUNetworkQueue_Object>	queue;

	static
	{
		queue = new LinkedList<TUNetworkQueue_Object>();
	}

	protected static void addToEndOfQueue(Runnable r, String tag)
	{
		synchronized (queue)
		{
			TUNetworkQueue_Object obj = new TUNetworkQueue_Object(r, tag);
			queue.add(obj);
			
			if(runQueue)
				TUNetworkQueueExecutor.startUpTaskExecutor();
		}
	}

	protected static void addToFrontOfQueue(Runnable r, String tag)
	{
		synchronized (queue)
		{
			TUNetworkQueue_Object obj = new TUNetworkQueue_Object(r, tag);
			// push inserts at the head, so this task is popped before everything already waiting.
			queue.push(obj);

			if(runQueue)
				TUNetworkQueueExecutor.startUpTaskExecutor();
		}
	}

	public static void flushOperationsQueue()
	{
		synchronized (queue)
		{
			queue.clear();
		}
	}

	protected static LinkedList<TUNetworkQueue_Object> getTheListOfOperations()
	{
		return queue;
	}

	protected static int numberOfElementsInQueue()
	{
		return queue.size();
	}

	/**
	 * Returns null when the queue is empty and also while executions are stopped; in the stopped
	 * case the element stays in the list.
	 */
	protected static TUNetworkQueue_Object retrieveFirstElementFromQueue()
	{
		TUNetworkQueue_Object ret = null;
		try
		{
			synchronized (queue)
			{
				if (queue.isEmpty())
				{
					ret = null;
				}
				else
				{
					if(runQueue)
						ret = queue.pop();
				}
			}
		}
		catch (Exception error)
		{
			ret = null;
		}

		return ret;
	}

	//Turns all the movement back on, and executes the queue of events
	public static void startQueueExecutions()
	{
		runQueue = true;
		TUNetworkQueueExecutor.startUpTaskExecutor();
	}

	//Stops the movement of the queue
	public static void stopQueueExecutions()
	{
		// Only clears the flag; a task already running finishes, and the worker leaves at its next
		// check.
		runQueue = false;
	}
}
