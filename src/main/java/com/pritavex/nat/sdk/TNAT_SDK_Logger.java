/*
 * Wraps a shared TULogger with an error budget: each error-level message passes through
 * trackError, which counts errors in persisted preferences over a rolling one-day window. Once the
 * count exceeds the maximum, trackError sets the kill flag, stops and uninitializes the SDK, and
 * the message that triggered it is dropped. The logger is created lazily by the helper's setup
 * routine, which must install it via setLogger.
 */
package com.pritavex.nat.sdk;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.logger.TUBaseLogCode;
import com.pritavex.utilities.logger.TULogger;

/**
 * A class that provides logging for the TNAT library.
 */
public class TNAT_SDK_Logger {

    /**
     * Allow two errors per one-day window; the third error within a window shuts the SDK down.
     */
    private static final int maxErrorCount = 2, errorDayPeriod = 1;

    private static TULogger logger = null;

    protected static void d(String tag, String message){

        getLogger().d(tag, message);
    }

    /**
     * Returns true when this error caused the SDK shutdown, in which case nothing is logged.
     */
    protected static boolean e(String cause, String detailMessage, String stackString){

        boolean updateStatus = trackError();
        if(!updateStatus){
            getLogger().e(cause, detailMessage, stackString);
        }

        return updateStatus;
    }

    protected static boolean e(String cause, String message, Throwable t){

        boolean updateStatus = trackError();
        if(!updateStatus){
            getLogger().e(cause, message, t);
        }

        return updateStatus;
    }

    protected static int getErrordayperiod() {

        return errorDayPeriod;
    }

    /**
     * Relies on TNAT_SDK_Helper.setupLogging calling setLogger; the recursive call then returns
     * the installed logger.
     */
    private static TULogger getLogger(){

        if(logger == null){

            TNAT_SDK_Helper.setupLogging();

            return getLogger();
        }else{
            return logger;
        }
    }

    protected static int getMaxerrorcount() {

        return maxErrorCount;
    }

    protected static boolean hasCountTimeExpired(long currentTime) {

        boolean timeExpired = false;

        long lastErrorCountTime = TNAT_INTERNAL_Preference.getLastErrorCountTimer(
                TNAT_INTERNAL_Globals.getContext());

        // The window ends one day in milliseconds after the stored start time; a start of
        // 1,000,000 expires at 87,400,000.
        long checkDay = (getErrordayperiod() *  24 * 60 * 60 * 1000 ) + lastErrorCountTime;

        if(currentTime >= checkDay){

            timeExpired = true;
        }

        return timeExpired;
    }

    protected static void i(String tag , String message){

       getLogger().i(tag, message);
    }

    protected static int incrementErrorCount() {

        int errorCount = TNAT_INTERNAL_Preference.getErrorCount(TNAT_INTERNAL_Globals.getContext());

        errorCount++;

        // trackError treats this return value as the updated count.
        return TNAT_INTERNAL_Preference.setErrorCount(TNAT_INTERNAL_Globals.getContext(), errorCount);
    }

    protected static boolean log(int logLevel, String tag, String message, Throwable error){

        boolean updateStatus = false;

        // Only error levels count against the budget; other levels are always logged.
        if(TUBaseLogCode.isError(logLevel)){
            updateStatus = trackError();
        }

        if(!updateStatus){
            getLogger().log(logLevel, tag, message, error);
        }


        return updateStatus;
    }

    protected static void resetCurrentTime(long currentTime) {

        TNAT_INTERNAL_Preference.setLastErrorCountTimer(TNAT_INTERNAL_Globals.getContext(), currentTime);
    }

    protected static int resetErrorCount() {

        return TNAT_INTERNAL_Preference.setErrorCount(TNAT_INTERNAL_Globals.getContext(), 0);
    }

    protected static void setLogger(TULogger loggerIn){

        logger = loggerIn;
    }

    protected static boolean trackError() {

        boolean updateStatus = false;
         // An expired window restarts at the current time with the count back at zero, so the
         // error being tracked becomes number one.
         long currentTime = System.currentTimeMillis();

        //if the current errorDayPeriod has expired then reset the counters.
        if(hasCountTimeExpired(currentTime)){

            // reset the timer
            resetCurrentTime(currentTime);

            // reset the error count
            resetErrorCount();
        }

        // check if we should kill the SDK.
        if(incrementErrorCount() > getMaxerrorcount()){ // shut down if we reach our max error count.

            // If stop throws TUException, uninitializeSDK is skipped, but the method still reports
            // a shutdown.
            try {

                // enable the kill flag.
                TNAT_INTERNAL_Preference.setKillFlag(TNAT_INTERNAL_Globals.getContext(), true);

                TNAT_SDK.stop();

                // uninitialize the sdk
                TNAT_SDK_Helper.uninitializeSDK();

            } catch (TUException e) {

                e.printStackTrace();

            }

            // sdk was shut down.
            updateStatus = true;

        }

        return updateStatus;
    }

    protected static void w(String tag , String message){

        getLogger().w(tag, message);
    }

}
