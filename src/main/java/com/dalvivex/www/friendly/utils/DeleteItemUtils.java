/*
 * Deletes a list item on the server by id through a caller-chosen API path, then notifies the
 * listener. The constructor builds one HttpUtilsDownload with one callback, and both request
 * methods share it, so every reply goes through the same handling. setupDeleteClub also sends the
 * communityId stored in shared preferences.
 */
package com.dalvivex.www.friendly.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.dalvivex.www.friendly.bean.AllBeanInfo;

import org.xutils.http.RequestParams;

public class DeleteItemUtils {
    private OnDialogItemListener mListener;
    private HttpUtilsDownload httpUtilsDownload;

    /**
     *删除条目
     */
    public DeleteItemUtils(OnDialogItemListener listener, Context mContext){
        mListener = listener;
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String jsonData) {
                MyLog.i("actInfo","delete:"+jsonData);
                try {
                    AllBeanInfo del = JSONObject.parseObject(jsonData, AllBeanInfo.class);
                    // A nonzero code only shows the error toast; the listener below is still
                    // notified, so the caller refreshes after a failed delete too.
                    if (del.getCode() !=0){
                        UrlPathUtils.setupToast(mContext,del.getErrorMessage());
                    }
                    mListener.onDialogItem();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 按id删除指定接口下的条目
     */
    public void setupDelete(String id,String address){

        RequestParams requestParams =UrlPathUtils.backUrlWithApi(address);
        requestParams.addBodyParameter("id",id);
        httpUtilsDownload.downloadDataByNew(requestParams);
    }

    /**
     * 删除俱乐部条目(id,communityId)
     */
    public void setupDeleteClub(String id, String address){
        RequestParams requestParams = UrlPathUtils.backUrlWithApi(address);
        requestParams.addBodyParameter("id",id);
        // An absent communityId preference is sent as an empty string.
        requestParams.addBodyParameter("communityId", ApplicationUtils.sharedPreferences.getString("communityId",""));
        httpUtilsDownload.downloadDataByNew(requestParams);
    }

    public interface OnDialogItemListener{
        void onDialogItem();
    }
}
