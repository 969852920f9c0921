package com.pritavex.utilities.http.uploader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.http.StandardByteProcessing;
import com.pritavex.utilities.http.TUHttpResponse;
import com.pritavex.utilities.http.TUHttpResponseDefault;
import com.pritavex.utilities.http.downloader.RequestHandler;
import com.pritavex.utilities.security.TUSecurity;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;

/**
 * Class used for uploading data to some http url.<br>
 * <p>
 * Requires the following permissions:<br>
 * <br>
 * android.permission.INTERNET<br>
 * 
 *
 */
public class TUUploaderImpl extends RequestHandler implements TUUploader {
    @Override
    public TUHttpResponse uploadWithResponse(final URL url, final Map<String, String> parameters, final Context cont) {
        // On the UI thread the upload runs in an AsyncTask, but this call still waits for it. Any
        // failure returns null.
        return isUIThread() ? doUploadOffUIThread(url, parameters, cont) : doRawBlockingUpload(url, parameters, cont);
    }

    @Override
    public void uploadWithResponse(final UploadRequest<TUHttpResponse> request, final Context cont) {
        // This is read on the caller's thread, since inside the runnable it would always be false.
        final boolean isUI = isUIThread();
        es.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> parameters = request.getUploadParameters();
                TUHttpResponse result = doRawBlockingUpload(request.getUrl(), parameters, cont);
                // bring control back to UI thread if necessary
                if (isUI) {
                    // create result bundle
                    Bundle toBring = new Bundle();
                    // A null result goes in as null and reaches the callback as onFailure.
                    toBring.putParcelable(RESULT, result);

                    // create return message for internal callback
                    Message message = new Message();
                    message.setData(toBring);

                    // invoke call internal call back, that which only operates from UI thread
                    InternalCallback<TUHttpResponse> internalCallback =
                        new InternalCallback<TUHttpResponse>(request.getCallback());

                    // Posting to a main-looper Handler makes the callback run on the UI thread.
                    new Handler(Looper.getMainLooper(), internalCallback).sendMessage(message);
                } else {
                    // call callback directly - shouldn't matter since we're
                    // already in a background thread
                    if (result != null) {
                        // Here the callback runs directly on the pool thread.
                        request.getCallback().onSuccess(result);
                    } else {
                        request.getCallback().onFailure(getStandardFailureException());
                    }
                }
            }
        });
    }

    /**
     * Raw blocking upload call - do NOT use from UI thread.<br>
     * 
     * @param url
     *        url to contact.
     * @param parameters
     *        map of parameters relevant to upload.
     * @param cont
     *        Context to use for calls, avoids some forms of stack attack.
     * @return result from call.
     */
    private TUHttpResponse doRawBlockingUpload(final URL url, final Map<String, String> parameters, final Context cont) {
        try {
            if (url != null) {
                URLConnection urlConnection = url.openConnection();
                if (urlConnection instanceof HttpsURLConnection) {
                    HttpsURLConnection sslCon = (HttpsURLConnection) urlConnection;
                    // Another host is trusted through the store set by uploadUsingCertificate.
                    String otherHostCertificate = TUSecurity.getNonTutelaUploadDataCertificate(cont);
                    if (isVendorHost(url)) {
                        sslCon.setSSLSocketFactory(TUSecurity.getSSLFactory(cont, null));
                    } else if (otherHostCertificate != null) {
                        sslCon.setSSLSocketFactory(TUSecurity.getSSLFactory(cont, cont.getResources().openRawResource(Integer.parseInt(otherHostCertificate))));
                    }
                }
                if (urlConnection instanceof HttpURLConnection) {
                    HttpURLConnection httpCon = (HttpURLConnection) urlConnection;
                    // The method must be set before the connection opens, and getOutputStream
                    // opens it.
                    httpCon.setRequestMethod("POST");
                    // Without this flag getOutputStream is not allowed.
                    httpCon.setDoOutput(true);
                    DataOutputStream writeStream = new DataOutputStream(httpCon.getOutputStream());

                    // firstIter turns true after the first pair, so "&" only goes between pairs:
                    // {a=1, b=2} gives "a=1&b=2". Pair order follows the map's iteration order.
                    boolean firstIter = false;
                    // An empty map sends an empty body. A null map throws here and the method
                    // returns null.
                    for (Map.Entry<String, String> param : parameters.entrySet()) {
                        if (firstIter) {
                            writeStream.writeBytes("&");
                        } else {
                            firstIter = true;
                        }
                        // Form-encoded as UTF-8, so "&", "=", "+", spaces and other characters
                        // reach the server as they are; a null value still goes as "null".
                        writeStream.writeBytes(URLEncoder.encode(param.getKey(), "UTF-8") + "="
                                + URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                    }
                    writeStream.flush();
                    // The body must be complete and closed before getResponseCode, which ends the
                    // request and reads the reply.
                    writeStream.close();

                    int responseCode = httpCon.getResponseCode();
                    Map<String, List<String>> headers = httpCon.getHeaderFields();
                    int contentLength = httpCon.getContentLength();
                    InputStream dataStream;
                    // FIXME: Possibly provide a better solution for getting error stream,
                    // that's not just an improved heuristic. Current one is a super naive
                    // implementation.
                    if (isErrorResponse(responseCode)) {
                        // For 4xx and 5xx codes getInputStream throws, so the error stream
                        // supplies the body.
                        dataStream = httpCon.getErrorStream();
                    } else {
                        dataStream = httpCon.getInputStream();
                    }
                    // contentLength is -1 when the server sends none, which reads until end of
                    // stream.
                    byte[] data = StandardByteProcessing.getDataFromInputStream(dataStream, contentLength);
                    return new TUHttpResponseDefault(responseCode, headers, data);
                }
            }
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (TUException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every failure path ends here, so callers see null and the async path reports onFailure.
        return null;
    }

    /**
     * Performs an upload on a separate thread.<br>
     * 
     * @param where
     *        url to contact.
     * @param parameters
     *        map of parameters relevant to upload.
     * @param cont
     *        Context to use for calls, avoids some forms of stack attack.
     * @return result from call.
     */
    private TUHttpResponse doUploadOffUIThread(final URL where, final Map<String, String> parameters, final Context cont) {
        TUHttpResponse toReturn = null;
        AsyncTask<Void, Void, TUHttpResponse> task = new AsyncTask<Void, Void, TUHttpResponse>() {
            @Override
            protected TUHttpResponse doInBackground(final Void... voids) {
                return doRawBlockingUpload(where, parameters, cont);
            }
        };
        task.execute();
        try {
            // get() blocks until the task finishes. Interruption or a task exception leaves null.
            toReturn = task.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * @param url
     *        url to check
     * @return whether the url's host is the vendor host or one of its subdomains
     */
    private static boolean isVendorHost(final URL url) {
        String host = url.getHost();
        if (host == null) {
            return false;
        }
        // Locale.US keeps lowercasing the same on every device locale.
        host = host.toLowerCase(Locale.US);
        // The leading dot keeps "xsdk-vendor.example" out, while subdomains such as
        // "api.sdk-vendor.example" match.
        return host.equals("sdk-vendor.example") || host.endsWith(".sdk-vendor.example");
    }

    /**
     * @param responseCode
     *        integer from http response code
     * @return whether given response code indicates an error message, or not
     */
    private boolean isErrorResponse(int responseCode) {
        String toCheck = (responseCode + "");
        // Only the first digit counts: 500 gives "500", which matches, while 200 and -1 do not.
        return toCheck.startsWith("4") || toCheck.startsWith("5");
    }
}
