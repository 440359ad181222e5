// Stand-in for afinal's FinalHttp (not served): an HTTP GET on a background thread with
// HttpURLConnection; the callback's methods run on the Android main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class FinalHttp {

    /**
     * GETs url with params in the query string. onLoading(length, read) follows the body
     * (length -1 when unknown); then onSuccess(body) on 2xx, else onFailure(t, status, body);
     * on an exception onFailure(t, 0, message).
     */
    public <T> void get(String url, AjaxParams params, final AjaxCallBack<T> callBack) {
        String query = params != null ? params.getParamString() : "";
        final String fullUrl = query.length() == 0 ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + query;
        final Handler handler = new Handler(Looper.getMainLooper());
        // A new thread per request here; afinal runs its requests on a shared thread pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
                    try {
                        final int status = conn.getResponseCode();
                        final long length = conn.getContentLengthLong();
                        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        if (in != null) {
                            try {
                                byte[] buffer = new byte[4096];
                                int n;
                                while ((n = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, n);
                                    final long current = out.size();
                                    // Posted after every buffer read. In afinal, onLoading comes
                                    // only when the callback has progress turned on, and at most
                                    // once per its rate.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callBack.onLoading(length, current);
                                        }
                                    });
                                }
                            } finally {
                                in.close();
                            }
                        }
                        final String body = new String(out.toByteArray(), StandardCharsets.UTF_8);
                        handler.post(new Runnable() {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void run() {
                                if (status >= 200 && status < 300) {
                                    callBack.onSuccess((T) body);
                                } else {
                                    callBack.onFailure(new IOException("HTTP " + status), status, body);
                                }
                            }
                        });
                    } finally {
                        conn.disconnect();
                    }
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, 0, e.getMessage() != null ? e.getMessage() : e.toString());
                        }
                    });
                }
            }
        }).start();
    }
}
