package com.pritavex.utilities.http.downloader;

/**
 * Receives the result of an asynchronous download or upload.
 */
public interface DownloadCallback<T> {

    void onSuccess(T result);

    void onFailure(Exception e);
}
