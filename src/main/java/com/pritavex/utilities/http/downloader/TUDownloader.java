package com.pritavex.utilities.http.downloader;

import android.content.Context;

import com.pritavex.utilities.http.TUHttpResponse;

import java.net.URL;

public interface TUDownloader {

    /**
     * Blocks until the answer arrives; null on any failure.
     */
    TUHttpResponse downloadAsResponse(URL url, Context context);

    void downloadAsResponse(DownloadRequest<TUHttpResponse> request, Context context);
}
