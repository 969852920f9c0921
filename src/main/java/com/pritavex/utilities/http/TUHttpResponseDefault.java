/*
 * Holds an HTTP response's status code, header map and body bytes, and lets Android pass the
 * response between components as a Parcel. writeToParcel writes the code, then the headers as a
 * Bundle of string lists, then the body length and the bytes. The private Parcel constructor reads
 * them back in that same order, so the two must always change together. CREATOR hands each
 * incoming parcel to that constructor.
 */
package com.pritavex.utilities.http;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default TUHttpResponse implementation.<br>
 * 
 *
 */
public class TUHttpResponseDefault implements TUHttpResponse {
    /**
     * Standard parcelable creator implementation for the resulting http response class.<br>
     */
    public static final Parcelable.Creator<TUHttpResponseDefault> CREATOR =
        new Parcelable.Creator<TUHttpResponseDefault>() {
            @Override
            public TUHttpResponseDefault createFromParcel(final Parcel source) {
                return new TUHttpResponseDefault(source);
            }

            @Override
            public TUHttpResponseDefault[] newArray(final int size) {
                return new TUHttpResponseDefault[size];
            }
        };
    /**
     * http response code.<br>
     */
    private final int responseCode;
    /**
     * http headers.<br>
     */
    private final Map<String, List<String>> headers;
    /**
     * actual byte data bound up in http response.<br>
     */
    private final byte[] body;

    /**
     * @param responseCode
     *        final response code
     * @param headers
     *        final headers
     * @param body
     *        final body
     */
    public TUHttpResponseDefault(final int responseCode, final Map<String, List<String>> headers, final byte[] body) {
        this.responseCode = responseCode;
        this.headers = headers;
        this.body = body;
    }

    /**
     * Parcelable constructor.<br>
     * 
     * @param source
     *        source parcel
     */
    private TUHttpResponseDefault(final Parcel source) {
        // Reads fields in the exact order writeToParcel wrote them; any reordering there must be
        // mirrored here.
        responseCode = source.readInt();
        Bundle mapSave = source.readBundle();
        // Headers come back as a new HashMap rebuilt from the Bundle keys, not as the map the
        // sender held.
        headers = new HashMap<String, List<String>>();
        for (String key : mapSave.keySet()) {
            headers.put(key, mapSave.getStringArrayList(key));
        }

        // The length read first sizes the array so that readByteArray can fill it, e.g. a 5-byte
        // body arrives as 5 then the bytes.
        int bodyLength = source.readInt();
        body = new byte[bodyLength];
        source.readByteArray(body);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    public String getBodyAsString() {
        // Decodes as UTF-8 through StandardByteProcessing, which gives an empty string for a null
        // or empty body.
        return StandardByteProcessing.getString(body);
    }

    @Override
    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // response code
        dest.writeInt(responseCode);

        // headers
        Bundle bundle = new Bundle();
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            // Each list is copied into an ArrayList because Bundle stores string lists only in
            // that form.
            bundle.putStringArrayList(header.getKey(), new ArrayList<String>(header.getValue()));
        }
        dest.writeBundle(bundle);

        // body
        dest.writeInt(body.length);
        dest.writeByteArray(body);
    }
}
