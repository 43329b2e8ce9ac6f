/*
 * Sends a delete request for one dynamic by id and reports the outcome. deleteDynamic builds a new
 * HttpUtilsDownload whose callback parses the reply as AllBeanInfo. Code 0 calls the listener and
 * shows a success toast. Any other code shows the server's error message and does not call the
 * listener.
 */
package com.dalvivex.www.friendly.utils;

import com.alibaba.fastjson.JSONObject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.AllBeanInfo;

import org.xutils.http.RequestParams;

/**
 *
 * 删除动态
 *
 */
public class DeleteDynamicUtils {
    /**
     * Must be non-null, since the success path calls it without a check.
     */
    private OnBackDeleteResultListener mListener;
    private HttpUtilsDownload httpUtilsDownload;
    public DeleteDynamicUtils(OnBackDeleteResultListener listener){
        mListener = listener;
    }
    /**
     * 删除动态
     */
    public void deleteDynamic(String id) {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String jsonData) {
                AllBeanInfo value = JSONObject.parseObject(jsonData,AllBeanInfo.class);
                if (value.getCode() == 0){
                    mListener.onBackResult();
                    UrlPathUtils.setupToast(ApplicationUtils.context, ApplicationUtils.context.getResources().getString(R.string.delete_success));
                }else{
                    UrlPathUtils.setupToast(ApplicationUtils.context, value.getErrorMessage());
                }
            }
        });
        // The id is posted as a body parameter to the delUpdates API path built by UrlPathUtils.
        RequestParams requestParams =UrlPathUtils.backUrlWithApi("/delUpdates");
        requestParams.addBodyParameter("id",id);
        httpUtilsDownload.downloadDataByNew(requestParams);
    }
    public interface OnBackDeleteResultListener{
        void onBackResult();
    }
}
