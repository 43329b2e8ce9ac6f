// Stands for lidroid xUtils 2's HttpUtils (the old HTTP client): send() posts the form on a new
// background thread and returns the handler that can cancel it.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method.name(), url, params, callBack);
        Thread thread = new Thread(handler, "HttpUtils");
        thread.setDaemon(true);
        thread.start();
        return handler;
    }
}
