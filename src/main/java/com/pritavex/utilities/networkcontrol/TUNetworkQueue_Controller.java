package com.pritavex.utilities.networkcontrol;

import android.util.Log;

import java.util.LinkedList;

public class TUNetworkQueue_Controller
{
	//All Current Tags for known operations:
	public static String ServerResponseTestTag = "SERVER_RESPONSE_TEST";
	public static String ThroughputTestTag = "THROUGHPUT_TEST";
	public static String ExportDBDataTag = "EXPORT_DATABASE_DATA";
	public static String ExportJSONDataTag = "EXPORT_JSON_DATA";
	public static String ExportLogsSDKTag = "EXPORT_LOGS_SDK";
	public static String ExportLogsAppTag = "EXPORT_LOGS_APP";
	public static String RetrieveIPTag = "RETRIEVE_IP_ADDRESS";
	public static String ConnectionDetailsReporterTag = "CONNECTION_REPORTING";
	public static String TutelaObjectEnhancerTag = "TUOBJECT_ENHANCER";
	
	
	//defines the max number of times we will allow an item to attempt to be added into the queue before we flush it
	private static int MAX_FAIL_COUNT = 5;
	
	//keeps track of the number of failed attempts to add an item into the queue
	private static int failCount = 0;
	
	/**
	 * The task is queued only when no task with the same tag is running or already waiting.
	 */
	public static void addToEndOfQueue(Runnable r, String tag)
	{
		if(shouldAddToQueue(tag))
			TUNetworkQueue.addToEndOfQueue(r, tag);
	}
	
	public static void flushOperationsQueue()
	{
		TUNetworkQueue.flushOperationsQueue();
	}
	
	
	public static int getNumberOfOperationsInTheQueue()
	{
		return TUNetworkQueue.numberOfElementsInQueue();
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public static LinkedList<TUNetworkQueue_Object> getTheQueue()
	{
		return TUNetworkQueue.getTheListOfOperations();
	}
	
	//returns true if the item is currently running
	private static boolean isCurrentlyRunning(String tag)
	{
		// tag must not be null. The running marker is null between runs and briefly holds a
		// placeholder while the worker starts.
		boolean ret = false;
		
		String currentlyRunningTag = TUNetworkQueueExecutor.currentlyRunningOperation;
		
		if(currentlyRunningTag != null && tag.equals(currentlyRunningTag))
		{
			ret = true;
			Log.w(tag, "Currently in the process of executing this task. Leaving..");
		}
			
		return ret;
	}
	
	//returns true is an object matching the passed in tag is alreay in the queue
	private static boolean isObjectInQueue(String tag)
	{
		boolean ret = false;
		
		LinkedList<TUNetworkQueue_Object> queue = TUNetworkQueue_Controller.getTheQueue();
		
		// The scan continues after a match; only whether any task matches matters.
		for(int i = 0; i < queue.size(); i++)
		{
			if(tag.equals(queue.get(i).getTag()))
			{
				ret = true;
				Log.w(tag, "Already have this object in the queue, no need to have duplicate");
			}
		}
		
		return ret;
	}
	
	//removes any matching items from the queue
	public static void removeAnyOldValuesFromQueue(String tag)
	{
		// Works on the live queue list.
		LinkedList<TUNetworkQueue_Object> queue = TUNetworkQueue_Controller.getTheQueue();
		
		for(int i = 0; i < queue.size(); i++)
		{
			if(tag.equals(queue.get(i).getTag()))
			{
				queue.remove(i);
				Log.w(tag, "Already have this object in the queue, it will be removed");
			}
		}
	}
	
	public static TUNetworkQueue_Object retrieveFirstElementFromQueue()
	{
		return TUNetworkQueue.retrieveFirstElementFromQueue();
	}
	
	/**
	 * Each refused duplicate counts as a failure. Calls 1 to 5 refused in a row raise failCount to
	 * 5. The sixth call clears the running marker and the queue. With both cleared, it normally
	 * passes the checks below, and failCount goes back to 0.
	 */
	private static boolean shouldAddToQueue(String tag)
	{
		boolean ret = false;
		
		if(failCount >= MAX_FAIL_COUNT)
		{
			//incase something weird happened and the first item in the queue was stuck and it 
			//appeared like the queue was still in the process of running that item
			TUNetworkQueueExecutor.currentlyRunningOperation = null;
			
			//flush the queue
			flushOperationsQueue();
			
		}
		//if were currently running the operation there is no reason to add it to the queue
		//since the object task that were requesting to queue is most likely referencing old data
		if (isCurrentlyRunning(tag))
		{
			// A task with this tag is already executing, so this request is dropped.
			failCount++;
		}
		//there is already an object in the queue that if it gets executed should be enough to satisfy
		//the current request to queue
		else if(isObjectInQueue(tag))
		{
			failCount++;
		}
		//the item can be added to the queue
		else
		{
			//reset the fail count
			failCount = 0;
			
			ret = true;
		}
		
		return ret;
	}
	
	//Turns all the movement back on, and executes the queue of events
	public static void startQueueExecutions()
	{
		TUNetworkQueue.startQueueExecutions();
			
	}
	
	//Stops the movement of the queue
	public static void stopQueueExecutions()
	{
		TUNetworkQueue.stopQueueExecutions();
	}
	
	//allows only one item of this type in the beginning of the queue
	public void accelleratedNetworkOperation(Runnable r, String tag)
	{
		//if this should be added to the queue
		if(!isCurrentlyRunning(tag))
		{
			//remove any old values from the queue
			removeAnyOldValuesFromQueue(tag);
			
			// This path skips shouldAddToQueue and leaves failCount untouched. Waiting tasks with
			// this tag were removed above, so this one runs next.
			TUNetworkQueue.addToFrontOfQueue(r, tag);
		}	
	}
}
