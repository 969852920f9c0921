package com.pritavex.utilities.http.uploader;

import android.content.Context;

import com.pritavex.utilities.http.TUHttpResponse;

import java.net.URL;
import java.util.Map;

public interface TUUploader {

    /**
     * Posts the parameters and blocks until the answer arrives; null on any failure.
     */
    TUHttpResponse uploadWithResponse(URL url, Map<String, String> parameters, Context context);

    void uploadWithResponse(UploadRequest<TUHttpResponse> request, Context context);
}
