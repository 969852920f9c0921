package com.pritavex.nat.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUInitialization_Object;
import com.pritavex.utilities.TURegistration;
import com.pritavex.utilities.TUUtilityFunctions;

public class TNAT_SDK_Token_Check {

	private static String TAG= "TNAT_SDK_Token_Check";
	/**
	 * Delays in milliseconds indexed by the stored attempt count: attempt 0 waits 2000, attempt 1
	 * waits 4000, and from attempt 2 on there is no wait.
	 */
	protected final static int[] retryCountList={1000*2,1000*4};

	/**
	 * gets the number of retry attempts stored in the preferences
	 * @param context - used to retrieve the retry provider token validation value from the preferences
	 * @return the number of retry requests needed to validate the provider token (0 if not found)
     */
	protected static int getRetryAttempts(Context context){
		int retryCount = 0;
        String retryCountString = TUConfiguration.getValueFromPreferenceKey(context, "DKRetryAttempts");

        if (retryCountString == null){
            // Did not find the retry key, should be reset to 0
            TUConfiguration.setValueFromPreferenceKey(context, "DKRetryAttempts", "0");
        }else{
            // Integer.valueOf throws NumberFormatException if the stored string is not numeric.
            // That exception is not caught here.
            retryCount = Integer.valueOf(retryCountString);
        }

        return retryCount;
    }

	/**
	 * Increments the number of retry attempts stored in the preferences to validate the provider token
	 * @param context
	 */
	protected static void increaseRetryAttemptCount(Context context){
		int retryCount = 0;
        String retryCountString = TUConfiguration.getValueFromPreferenceKey(context, "DKRetryAttempts");

		if (retryCountString != null){
            retryCount = Integer.valueOf(retryCountString);
        }
        // A missing key counts as 0, so the first call stores "1".
        retryCount=retryCount+1;
        TUConfiguration.setValueFromPreferenceKey(context, "DKRetryAttempts", String.valueOf(retryCount));
    }

	/**
	 * resets the number of retry attempts stored in the preferences to validate the provider token
	 * @param context
	 */
	protected static void resetRetryAttempts(Context context){
        TUConfiguration.setValueFromPreferenceKey(context, "DKRetryAttempts", "0");
    }


	/**
	 * Waits according to the stored attempt count on a background thread, increments the count,
	 * then re-runs token validation on the main thread.
	 */
	protected static void retryRequestToValidateDepKey(TUInitialization_Object inObject){

        TUUtilityFunctions.executeConncurrentAsync(new AsyncTask<TUInitialization_Object, Void, TUInitialization_Object>() {
            @Override
            protected TUInitialization_Object doInBackground(TUInitialization_Object... params) {
                TUInitialization_Object internalParamsObject=params[0];
                // The count is read before the sleep and incremented after it, so it selects this
                // attempt's delay from retryCountList.
                int numberOfAttempted=getRetryAttempts(internalParamsObject.getApplication().getApplicationContext());
                try {
                    if(numberOfAttempted< retryCountList.length){
                        Thread.sleep(retryCountList[numberOfAttempted]);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs even if the sleep was interrupted, so each call advances the count by
                // exactly one.
                increaseRetryAttemptCount(internalParamsObject.getApplication().getApplicationContext());

                return internalParamsObject;
            }

            @Override
            protected void onPostExecute(TUInitialization_Object object) {
                super.onPostExecute(object);
                try {
                    // Any exception from validation is logged and swallowed, so a failed retry
                    // does not propagate out of onPostExecute.
                    TURegistration.isTokenValidNonBlocking(object.getApplication(), object.getDeploymentKey(), object.getIfFromService(),object.isFromCreate(),object.shouldBroadcast());
                } catch (Exception e) {
                    e.printStackTrace();
                    TNAT_SDK_Logger.e(TAG, e.getMessage(), e);
                }
            }
        },new TUInitialization_Object[]{new TUInitialization_Object(inObject.getApplication(),inObject.getDeploymentKey(),inObject.getKey(),inObject.getIfFromService(),inObject.isFromCreate(),inObject.shouldBroadcast(),inObject.getReferrer())});
    }
}
