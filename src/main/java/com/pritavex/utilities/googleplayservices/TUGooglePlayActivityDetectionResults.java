/*
 * Receives activity-recognition results from Google Play services and rebroadcasts them locally as
 * an integer activity code plus the confidence of the most probable activity. The detected type is
 * mapped to a TUGooglePlayActivityENUM code, and an ON_FOOT result is refined by walkingOrRunning
 * from the full list of probable activities. The broadcast goes out only after
 * TUGooglePlayActivityDetectionServices has stored a Context through initializeActivityServices.
 */
package com.pritavex.utilities.googleplayservices;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.pritavex.utilities.TUSDKCallbacks;

import java.util.List;

public class TUGooglePlayActivityDetectionResults extends IntentService
{
	private final static String TAG = "TUGooglePlayActivityDetectionResults";
	
	public TUGooglePlayActivityDetectionResults()
	{
		super(TAG);
	}
	
	/**
	 * Picks the WALKING or RUNNING entry with the highest confidence, and on a tie the earlier
	 * entry wins. If the best confidence is 50 or less, or there is no such entry, the result is
	 * ON_FOOT. For example, WALKING 40 with RUNNING 70 gives RUNNING, while WALKING 50 alone gives
	 * ON_FOOT.
	 */
	private TUGooglePlayActivityENUM walkingOrRunning(List<DetectedActivity> theActivites)
	{
		int conf = 0;
		int activity = 0;

		for(DetectedActivity act : theActivites)
		{
	    	if((act.getType() == DetectedActivity.RUNNING || act.getType() == DetectedActivity.WALKING))
	    	{
				if(act.getConfidence() > conf)
				{
			    	conf = act.getConfidence();
			    	activity = act.getType();
				}
	    	}
		}
		
		TUGooglePlayActivityENUM ret = TUGooglePlayActivityENUM.UNKNOWN;
		
		if(conf <= 50)
    	{
    		ret = TUGooglePlayActivityENUM.ON_FOOT;
    	}
    	else
    	{
    		if(activity == DetectedActivity.WALKING)
			{
				ret = TUGooglePlayActivityENUM.WALKING;
			}
			else if(activity == DetectedActivity.RUNNING)
			{
				ret = TUGooglePlayActivityENUM.RUNNING;
			}
			else
			{
				ret = TUGooglePlayActivityENUM.ON_FOOT;
			}
    	}
		
		return ret;
		
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{		
		try
		{
			if(ActivityRecognitionResult.hasResult(intent))
	    	{
	    		ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
	    		DetectedActivity mostProbableActivity = result.getMostProbableActivity();
	    		List<DetectedActivity> probableActivities = result.getProbableActivities();
	    		
	    		// This confidence belongs to the most probable activity and is sent unchanged even
	    		// when ON_FOOT is refined to WALKING or RUNNING.
	    		int confidence = mostProbableActivity.getConfidence();
	    		int activityType = mostProbableActivity.getType();
	    		
	    		// Types not listed in the switch keep the UNKNOWN code 0.
	    		int activityToReturn = TUGooglePlayActivityENUM.getTheActivity(TUGooglePlayActivityENUM.UNKNOWN);
	    		switch(activityType)
	    		{
		    		case DetectedActivity.IN_VEHICLE:
		    			activityToReturn = TUGooglePlayActivityENUM.getTheActivity(TUGooglePlayActivityENUM.IN_VEHICLE);
		    			break;
		    		case DetectedActivity.ON_BICYCLE:
		    			activityToReturn = TUGooglePlayActivityENUM.getTheActivity(TUGooglePlayActivityENUM.ON_BICYCLE);
		    			break;
		    		case DetectedActivity.ON_FOOT:
		    			activityToReturn = TUGooglePlayActivityENUM.getTheActivity(walkingOrRunning(probableActivities));
		    			break;
		    		case DetectedActivity.STILL:
		    			activityToReturn = TUGooglePlayActivityENUM.getTheActivity(TUGooglePlayActivityENUM.STILL);
		    			break;
		    		case DetectedActivity.UNKNOWN:
		    			activityToReturn = TUGooglePlayActivityENUM.getTheActivity(TUGooglePlayActivityENUM.UNKNOWN);
		    			break;
		    		case DetectedActivity.TILTING:
		    			activityToReturn = TUGooglePlayActivityENUM.getTheActivity(TUGooglePlayActivityENUM.TILTING);
		    			break;
		    		case DetectedActivity.WALKING:
		    			activityToReturn = TUGooglePlayActivityENUM.getTheActivity(TUGooglePlayActivityENUM.WALKING);
		    			break;
		    		case DetectedActivity.RUNNING:
		    			activityToReturn = TUGooglePlayActivityENUM.getTheActivity(TUGooglePlayActivityENUM.RUNNING);
		    			break;
	    		}
	    		
	    		// Without a stored Context there is no LocalBroadcastManager to send through, so
	    		// the result is dropped.
	    		if(TUGooglePlayActivityDetectionServices.getActivityDetectionContext() != null)
				{
		    		Intent activityChangedIntent = new Intent();
					activityChangedIntent.setAction(TUSDKCallbacks.getActivityChangedAction());
					activityChangedIntent.putExtra(TUSDKCallbacks.getActivityChangedActivityExtra(), activityToReturn);
					activityChangedIntent.putExtra(TUSDKCallbacks.getActivityChangedConfidenceExtra(), confidence);
					LocalBroadcastManager.getInstance(TUGooglePlayActivityDetectionServices.getActivityDetectionContext()).sendBroadcast(activityChangedIntent);
				}
	    		
	    	}
	    	else
	    	{
	    		Log.e(TAG, "Intent has no ActivityRecognitionData");
	    	}
		}
		catch(Exception E)
		{
			// Any failure, for example while extracting the result, is logged and the intent is
			// discarded; IntentService then moves on to the next queued intent on its worker
			// thread.
			Log.e(TAG, "Exception: "+E.getMessage()+"has occurred, but has been caught.");
		}
	}

}
