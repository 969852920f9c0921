package com.pritavex.utilities.http.downloader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pritavex.utilities.http.StandardByteProcessing;
import com.pritavex.utilities.http.TUHttpResponse;
import com.pritavex.utilities.http.TUHttpResponseDefault;
import com.pritavex.utilities.security.TUSecurity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;

/**
 * Class used for downloading some http url.<br>
 * <p>
 * Requires the following permissions:<br>
 * <br>
 * android.permission.INTERNET<br>
 * 
 *
 */
public class TUDownloaderImpl extends RequestHandler implements TUDownloader {
    /**
     * RequestHandler.<br>
     */
    protected TUDownloaderImpl() {
        super();
    }

    @Override
    public TUHttpResponse downloadAsResponse(final URL url, final Context cont) {
        // On the UI thread the work moves to an AsyncTask, but this call still waits for the
        // result. Any failure returns null.
        return isUIThread() ? doDownloadOffUIThread(url, cont) : doRawBlockingDownload(url, cont);
    }

    @Override
    public void downloadAsResponse(final DownloadRequest<TUHttpResponse> request, final Context cont) {
        // This is captured on the caller's thread before handing off, because inside the runnable
        // the current thread is always a pool thread.
        final boolean isUI = isUIThread();
        es.execute(new Runnable() {
            @Override
            public void run() {
                TUHttpResponse result = doRawBlockingDownload(request.getUrl(), cont);
                // bring control back to UI thread if necessary
                if (isUI) {
                    // create result bundle
                    Bundle toBring = new Bundle();
                    // A null result is stored as null, which InternalCallback turns into
                    // onFailure.
                    toBring.putParcelable(RESULT, result);

                    // create return message for internal callback
                    Message message = new Message();
                    message.setData(toBring);

                    // invoke call internal call back, that which only operates from UI thread
                    InternalCallback<TUHttpResponse> internalCallback =
                        new InternalCallback<TUHttpResponse>(request.getCallback());

                    // Posting through a main-looper Handler makes the callback run on the UI
                    // thread, where the request was made.
                    new Handler(Looper.getMainLooper(), internalCallback).sendMessage(message);
                } else {
                    // call callback directly - shouldn't matter since we're
                    // already in a background thread
                    if (result != null) {
                        // Here the callback runs on the pool thread.
                        request.getCallback().onSuccess(result);
                    } else {
                        request.getCallback().onFailure(getStandardFailureException());
                    }
                }
            }
        });
    }

    /**
     * Performs a download on a separate thread.<br>
     * 
     * @param where
     *        url to contact.
     * @param cont
     *        Context to use for calls, avoids some forms of stack attack.
     * @return result from call.
     */
    private TUHttpResponse doDownloadOffUIThread(final URL where, final Context cont) {
        TUHttpResponse toReturn = null;
        AsyncTask<Void, Void, TUHttpResponse> task = new AsyncTask<Void, Void, TUHttpResponse>() {
            @Override
            protected TUHttpResponse doInBackground(final Void... voids) {
                return doRawBlockingDownload(where, cont);
            }
        };
        task.execute();
        try {
            // get() blocks until doInBackground returns. Interruption or an exception inside the
            // task leaves the result null.
            toReturn = task.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Raw blocking download call - do NOT use from UI thread (at least with non-trivial payloads).<br>
     * 
     * @param url
     *        url to contact.
     * @return result from call.
     */
    private TUHttpResponse doRawBlockingDownload(final URL url, final Context context) {
        TUHttpResponseDefault toReturn = null;
        try {
            // A null url returns null without opening a connection.
            if (url != null) {
                URLConnection urlConnection = url.openConnection();
                if (urlConnection instanceof HttpsURLConnection) {
                    HttpsURLConnection sslCon = (HttpsURLConnection) urlConnection;
                    // The custom SSL factory is set only for vendor hosts. Other HTTPS hosts keep
                    // the default factory.
                    if (isVendorHost(url)) {
                        sslCon.setSSLSocketFactory(TUSecurity.getSSLFactory(context, null));
                    }
                }
                // Connections that are not HTTP, such as file: URLs, produce null.
                if (urlConnection instanceof HttpURLConnection) {
                    HttpURLConnection httpCon = (HttpURLConnection) urlConnection;
                    // getResponseCode sends the request. A code of -1 (no valid status line) does
                    // not count as an error below.
                    int responseCode = httpCon.getResponseCode();
                    Map<String, List<String>> headers = httpCon.getHeaderFields();
                    int contentLength = httpCon.getContentLength();
                    InputStream dataStream;
                    // FIXME: Possibly provide a better solution for getting error stream,
                    // that's not just an improved heuristic. Current one is a super naive
                    // implementation.
                    if (isErrorResponse(responseCode)) {
                        // For 4xx and 5xx codes getInputStream throws, so the body is read from
                        // the error stream instead.
                        dataStream = httpCon.getErrorStream();
                    } else {
                        dataStream = httpCon.getInputStream();
                    }
                    // contentLength is -1 when the server gives none, which reads the stream to
                    // its end.
                    byte[] data = StandardByteProcessing.getDataFromInputStream(dataStream, contentLength);
                    toReturn = new TUHttpResponseDefault(responseCode, headers, data);
                }
            }
        } catch (IOException e) {
            // failures are reported as a null result
        } catch (Exception e) {
            // failures are reported as a null result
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
        // Locale.US keeps lowercasing independent of the device locale. Under a Turkish locale,
        // "I" would not become "i".
        host = host.toLowerCase(Locale.US);
        // The leading dot keeps a host like "xsdk-vendor.example" from matching, while
        // "api.sdk-vendor.example" does match.
        return host.equals("sdk-vendor.example") || host.endsWith(".sdk-vendor.example");
    }

    /**
     * @param responseCode
     *        integer from http response code
     * @return whether given response code indicates an error message, or not
     */
    private boolean isErrorResponse(int responseCode) {
        String toCheck = (responseCode + "");
        // Only the first digit is checked: 404 gives "404", which starts with "4", while 302 and
        // -1 do not match.
        return toCheck.startsWith("4") || toCheck.startsWith("5");
    }
}
