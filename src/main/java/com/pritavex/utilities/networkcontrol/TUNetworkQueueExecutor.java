package com.pritavex.utilities.networkcontrol;

import android.util.Log;

public class TUNetworkQueueExecutor
{
	//defines the max size of the buffered queue
	private static int buffereQueueSizeLimit = 6;
	
	/**
	 * Drains the queue on one worker thread. Stopping executions makes it wait one second and
	 * exit, and any exception discards the whole queue.
	 */
	static Runnable run = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				//Run while there are elements inside the queue
				while (TUNetworkQueue.numberOfElementsInQueue() != 0 )
				{
					if(!TUNetworkQueue.runQueue)
					{
						Thread.sleep(1000);
						break;
					}
					
					//isolate the runnable from the main queue for the TUQueueObject class and run it
					TUNetworkQueue_Object Obj = TUNetworkQueue_Controller.retrieveFirstElementFromQueue();
					// Null when executions were stopped or the queue flushed since the checks above:
					// the loop checks again instead of failing and flushing the queue.
					if (Obj == null)
						continue;
					currentlyRunningOperation = Obj.getTag();
					
					Log.w("IN NETWORK EXECUTOR", Obj.getTag());
					
					Runnable object=Obj.getRunnable();
					
					if (object!=null)
						object.run();
					
					//we do not need to keep a large buffered queue, if we have a list that exceeds our overflow
					//lets flush it and allow the queue to start over and restart populating it
					if(TUNetworkQueue_Controller.getNumberOfOperationsInTheQueue() > buffereQueueSizeLimit)
					{
						// The limit is 6: if 7 or more are waiting after a task finishes, all of
						// them are dropped, including ones added while it ran.
						TUNetworkQueue_Controller.flushOperationsQueue();
					}
				}
			}
			catch (Exception e)
			{
				TUNetworkQueue_Controller.flushOperationsQueue();
			}
			finally
			{
				// Clearing the marker lets the next startUpTaskExecutor call start a new thread.
				currentlyRunningOperation=null;
				// A call made while this worker was leaving saw the marker and started no thread,
				// so tasks still waiting are picked up here.
				if(TUNetworkQueue.runQueue)
					startUpTaskExecutor();
			
			}


		}
	};
	
	
	protected static String	currentlyRunningOperation	= null;
	
	private static Thread	thread						= null;

	public synchronized static void startUpTaskExecutor()
	{
		//there are never any operations to run
		if (TUNetworkQueue_Controller.getNumberOfOperationsInTheQueue() == 0)
		{
			currentlyRunningOperation = null;
		}
		else//there are operations to be run
		{
			//if there is currently an operation running then we should not run anything more
			if (currentlyRunningOperation == null)
			{
				// Marks a run as in progress before the thread exists, so a second call cannot
				// start another thread; the worker replaces it with the real tag.
				currentlyRunningOperation = "temp";
				
				
				
				thread = new Thread(run);
				thread.start();
				
			}
		}
	}
}
