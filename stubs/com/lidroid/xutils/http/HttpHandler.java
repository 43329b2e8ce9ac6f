// Stands for lidroid xUtils 2's HttpHandler: one request, sent through HttpURLConnection on its own
// thread as a UTF-8 form; the callback runs on the main thread unless cancel() came first.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Runs one form request on the thread that calls run and posts its outcome to the main looper;
 * unlike xUtils, where cancel aborts the request, cancel here only drops that posted callback, so
 * the request is still sent and read in full.
 */
public class HttpHandler<T> implements Runnable {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;

    public HttpHandler(String method, String url, RequestParams params, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        String body = null;
        HttpException error = null;
        try {
            StringBuilder form = new StringBuilder();
            for (String[] pair : params.bodyParams) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(pair[0], "UTF-8"));
                if (pair[1] != null) form.append('=').append(URLEncoder.encode(pair[1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);
            for (String[] header : params.headers) {
                connection.addRequestProperty(header[0], header[1]);
            }
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            if (in != null) in.close();
            connection.disconnect();
            if (code >= 300) {
                error = new HttpException(code + " " + connection.getResponseMessage());
            } else {
                body = bytes.toString("UTF-8");
            }
        } catch (IOException e) {
            error = new HttpException(e.toString());
        }
        final String result = body;
        final HttpException failure = error;
        mainHandler.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (cancelled) return;
                if (failure == null) {
                    callBack.onSuccess(new ResponseInfo<T>((T) result));
                } else {
                    callBack.onFailure(failure, failure.getMessage());
                }
            }
        });
    }
}
