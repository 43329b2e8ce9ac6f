/*
 * Posts requests to the server and passes the raw response text to the one listener given at
 * construction. Three methods use the xUtils 3 x.http() client: a success delivers the body, and
 * an error delivers the exception message through the same backInfo call, so the call alone does
 * not tell a reply from a failure. setupHttpUrl instead uses the older xUtils HttpUtils instance
 * held by ApplicationUtils; there failures are only logged and the listener hears nothing.
 */
package com.dalvivex.www.friendly.utils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 *
 *描述:    下载网络请求数据工具类
 *utils包
 */

public class HttpUtilsDownload {
    private BackInfoInterface mListener;

    public HttpUtilsDownload(BackInfoInterface backInfoInterface) {
        mListener = backInfoInterface;

    }

    /**
     * Returns the Cancelable so the caller can abort the request; a cancel reaches onCancelled,
     * which does nothing, so the listener gets no call.
     */
    public Callback.Cancelable downloadDataByNew(RequestParams params) {
        return x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                mListener.backInfo(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mListener.backInfo(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }

        });
    }

    public void downloadDataByNewWithCache(RequestParams params) {
        x.http().post(params, new Callback.CacheCallback<String>() {

            // The cached text passed in here is not forwarded to the listener; only the network
            // reply reaches onSuccess.
            @Override
            public boolean onCache(String result) {
                //true: 信任缓存数据, 不在发起网络请求;
                // false不信任缓存数据.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                mListener.backInfo(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mListener.backInfo(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public interface BackInfoInterface {
        void backInfo(String result);
    }

    public void downloadAdsByNewWithCache(String place) {
        // Posts to the getAd endpoint with the ad slot name in the ad_place field; the response is
        // handled the same way as in downloadDataByNewWithCache.
        RequestParams params = UrlPathUtils.backUrlWithApi("/getAd");
        params.addBodyParameter("ad_place", place);
        x.http().post(params, new Callback.CacheCallback<String>() {

            @Override
            public boolean onCache(String result) {
                //true: 信任缓存数据, 不在发起网络请求;
                // false不信任缓存数据.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                mListener.backInfo(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mListener.backInfo(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public HttpHandler setupHttpUrl(com.lidroid.xutils.http.RequestParams params, String url) {
        // The base address is read from the friendly.server system property, with a fixed default
        // when it is unset, and url is appended with no separator added between them.
        HttpHandler handler = ApplicationUtils.mHttpUtils.send(HttpRequest.HttpMethod.POST, System.getProperty("friendly.server", "https://www.app-server.example/") + url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MyLog.i("httpUrl", " responseInfo: " + responseInfo.result);
                        mListener.backInfo(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        MyLog.i("httpUrl", error.getMessage() + " msg: " + msg);
                    }
                });
        return handler;
    }
}
