package com.pritavex.utilities.http.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class that holds common shared constants for classes that handle requests.<br>
 * 
 *
 */
public abstract class RequestHandler {
    /**
     * Key for bundle results.<br>
     */
    protected static final String RESULT = "RESULT";
    /**
     * Internal executor service that handles tasks associated with download.<br>
     */
    protected final ExecutorService es;
    /**
     * maximum number of threads that should run concurrently.<br>
     * Must be integer > 0
     */
    protected static final int MAXTHREADS = 10;

    /**
     * RequestHandler.<br>
     */
    public RequestHandler() {
        // Each handler instance owns its own pool. At most 10 requests run at once and later ones
        // queue.
        es = Executors.newFixedThreadPool(MAXTHREADS);
    }

    /**
     * @return the standard runtime exception indicating failure
     */
    protected static RuntimeException getStandardFailureException() {
        // Every failure gets a fresh exception with the same message and no cause attached.
        return new RuntimeException("Problem with Request.");
    }

    /**
     * @return whether current thread is UI thread or not
     */
    public static final boolean isUIThread() {
        // True only on the main looper's thread. Pool threads and AsyncTask threads always compare
        // unequal.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Internal callback class, the method calls which will only be invoked from the UI thread.<br>
     * 
     *
     * @param <T>
     *        generic internal type to be cast to via callback
     */
    public static class InternalCallback<T extends Parcelable> implements Handler.Callback {
        /**
         * To be used when returning data from the internal handler to the callback specified for the resulting request.
         * <br>
         */
        private final DownloadCallback<T> callback;

        /**
         * @param callback
         *        specified callback
         */
        public InternalCallback(final DownloadCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public boolean handleMessage(final Message message) {
            // NOTE: Should we consider the cast being incorrect more
            // of a classcastexception? It is possible to be thrown from the same
            // types of situations as the exception about the wrong type.
            T result;
            try {
                // A null result and a result of another type both end up as null, and both are
                // reported through onFailure.
                result = message.getData().getParcelable(RESULT);
            } catch (ClassCastException e) {
                result = null;
            }
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onFailure(getStandardFailureException());
            }
            // Returning true marks the message as handled so no other handler sees it.
            return true;
        }
    }
}
