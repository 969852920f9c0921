package com.pritavex.utilities.http.downloader;

import java.net.URL;

/**
 * Container class for all relevant information about a given download request - note - used to contain upload requests
 * as well.<br>
 * 
 *
 * @param <T>
 *        Generic type of return value.
 */
public class DownloadRequest<T> {
    /**
     * Download url for request.<br>
     */
    private final URL url;
    /**
     * Callback to be used for request.<br>
     */
    private final DownloadCallback<T> callback;

    /**
     * @param url
     *        download url for request
     * @param callback
     *        callback to use for the request
     */
    public DownloadRequest(final URL url, final DownloadCallback<T> callback) {
        // Both values are stored without checks. A null url makes the download report failure
        // through the callback rather than throw.
        this.url = url;
        this.callback = callback;
    }

    /**
     * @return callback
     */
    public DownloadCallback<T> getCallback() {
        // UploadRequest reuses this getter, so upload callbacks come from here too.
        return callback;
    }

    /**
     * @return url associated with this request
     */
    public URL getUrl() {
        return url;
    }
}
