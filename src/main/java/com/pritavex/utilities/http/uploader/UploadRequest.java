package com.pritavex.utilities.http.uploader;

import com.pritavex.utilities.http.downloader.DownloadCallback;
import com.pritavex.utilities.http.downloader.DownloadRequest;

import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * Container class for all relevant information about a given upload request.<br>
 * 
 *
 * @param <T>
 *        Generic type of return value.
 */
public class UploadRequest<T> extends DownloadRequest<T> {
    /**
     * Parameters to upload in the request.<br>
     */
    private final Map<String, String> uploadParameters;

    /**
     * @param url
     *        url to upload and download to
     * @param callback
     *        result callback
     * @param uploadParameters
     *        parameters needed for upload
     */
    public UploadRequest(final URL url, final DownloadCallback<T> callback, final Map<String, String> uploadParameters) {
        super(url, callback);
        // The map is stored as given, so later changes by the caller show through
        // getUploadParameters.
        this.uploadParameters = uploadParameters;
    }

    /**
     * @return parameters to upload
     */
    public Map<String, String> getUploadParameters() {
        // This returns a read-only view, not a copy. A null map makes this throw
        // NullPointerException.
        return Collections.unmodifiableMap(uploadParameters);
    }
}
