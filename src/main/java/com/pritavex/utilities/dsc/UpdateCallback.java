package com.pritavex.utilities.dsc;

/**
 * Receives the result of an UpdateManager request, on a pool thread.
 */
public interface UpdateCallback<T> {

    void onSuccess(T result);

    void onFailure(Exception e);
}
