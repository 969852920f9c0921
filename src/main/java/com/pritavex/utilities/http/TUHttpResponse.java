package com.pritavex.utilities.http;

import android.os.Parcelable;

import java.util.List;
import java.util.Map;

/**
 * A server's answer: status, headers and body.
 */
public interface TUHttpResponse extends Parcelable {

    byte[] getBody();

    String getBodyAsString();

    Map<String, List<String>> getHeaders();

    int getResponseCode();
}
