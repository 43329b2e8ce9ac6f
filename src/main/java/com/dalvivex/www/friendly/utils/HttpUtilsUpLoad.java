/*
 * Uploads image files to the server's /upload endpoint with the xUtils 3 client and reports the
 * stored file reference back through a listener. The BackImageUrlPath listener is held in a static
 * field, so it is shared by all instances and by the static uploadAvatar; the most recently
 * constructed HttpUtilsUpLoad decides who hears results. uploadImage sends the file as it is.
 * uploadAvatar adds a progress dialog and, for an existing avatar, chains into uploadRequest to
 * post the new reference and save the account photo. uploadPosterLoading compresses the image
 * first, shows upload progress and deletes the compressed copy afterwards.
 */
package com.dalvivex.www.friendly.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvivex.www.friendly.activity.AccMainActivity;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.bean.AvatarInfo;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 上传工具类
 */

public class HttpUtilsUpLoad {
    /**
     * Static and replaced by each constructor call; it stays null until an instance is built, and
     * uploadAvatar's non-avatar path reports through it as well.
     */
    private static BackImageUrlPath mListener;

    public HttpUtilsUpLoad(BackImageUrlPath backImageUrlPath) {
        mListener = backImageUrlPath;

    }

    public void uploadImage(String urlPath) {
        RequestParams params = CommonUseUtils.setupRequestHttpUrl("/upload");
        // Name is the text after the last slash, type is the text after the last dot. For
        // "/sdcard/DCIM/a.b.png" the name is "a.b.png" and the type "image/png". With no dot the
        // whole name follows "image/".
        String[] split=urlPath.split("/");
        String filename = split[split.length-1];
        params.addBodyParameter("filename", split[split.length-1]);
       params.addBodyParameter("file", new File(urlPath), "image/"+filename.substring(filename.lastIndexOf(".")+1,filename.length()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.i("companyInfo", "result" + result);
                // A code of 0 means success, and data.file goes to the listener; any other code
                // sends the literal "失败" instead of a reference.
                AvatarInfo  info = JSONObject.parseObject(result,AvatarInfo.class);
                if (info.getCode()==0){
                    mListener.backImageUrl(info.getData().getFile());
                }else {
                    mListener.backImageUrl("失败");
                }

            }

            // Network errors also send "失败" to the listener.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mListener.backImageUrl("失败");

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 上传头像
     * @param urlPath 图片的地址
     * @param paramsName 提交图片地址的字段名
     * @param paramsRequest 请求参数
     * @param isAvatar 是否为原有头像的修改
     */
    public static void uploadAvatar(Activity activity, final String paramsName, final RequestParams paramsRequest, String urlPath, final boolean isAvatar){
        // Touching outside cannot close the dialog; onSuccess and onError dismiss it.
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("上传中……");
        dialog.show();
        RequestParams params = CommonUseUtils.setupRequestHttpUrl("/upload");
        String[] split=urlPath.split("/");
        String filename = split[split.length-1];
        params.addBodyParameter("filename", split[split.length-1]);
        // Unlike uploadImage, this takes the text after the first dot, so "a.b.png" gives
        // "image/b.png", while "photo.jpg" gives "image/jpg".
        params.addBodyParameter("file", new File(urlPath), "image/"+filename.substring(filename.indexOf(".")+1,filename.length()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.i("httpUpload", "result:"+result);
                final AvatarInfo infoAllBean = JSONObject.parseObject(result,AvatarInfo.class);
                // When isAvatar is false, the reference goes straight to the listener. When it is
                // true, paramsRequest gets paramsName set to the new reference and is posted by
                // uploadRequest.
                if (infoAllBean.getCode()==0){
                    // 成功上传了图片,需要判断是否为原有头像的修改的上传
                    if (!isAvatar){
                        // 不需要在大的接口上提交新图片地址
                        mListener.backImageUrl(infoAllBean.getData().getFile());

                    }else {
                        uploadRequest(paramsName,infoAllBean.getData().getFile(),paramsRequest,new BackResultListener() {
                            @Override
                            public void setResultFlag(boolean flag) {
                                if (flag){
                                    dialog.setMessage("上传成功");

                                    if (isAvatar){
                                        // The value saved under user_photo_url is data.path, not
                                        // the data.file that was posted to the server.
                                        ApplicationUtils.spEditor.putString("user_photo_url",infoAllBean.getData().getPath()).commit();
                                        // 修改帐户的头像后需要将是否需要刷新头像设置为true
                                        ApplicationUtils.spEditor.putBoolean("refreshAccount",true).apply();
                                        AccMainActivity.getInstance().setInfoSetFrag();
                                    }
                                }
                            }
                        });
                    }

                }else {
                    dialog.setMessage( "上传失败");
                }
                // Runs as soon as uploadRequest has been sent, not when it answers, so the dialog
                // closes before the second request finishes.
                dialog.dismiss();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error the dialog just closes, and no listener is called.
                dialog.dismiss();

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 向服务器提交新的头像的请求
     * @param paramsName 字段名
     * @param imageUrlPath 新的头像url
     * @param params 请求参数
     * @param mListener 是否成功
     */
    public static void uploadRequest(String paramsName,String imageUrlPath, RequestParams params, final BackResultListener mListener){
        // Adds the field to the caller's own params object, so reusing that RequestParams for
        // another request carries this field along.
        params.addBodyParameter(paramsName,imageUrlPath);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                AllBeanInfo allBeanInfo = JSONObject.parseObject(result,AllBeanInfo.class);
                MyLog.i("avatar","allBeanInfo:"+allBeanInfo.toString());
                // Only a code of 0 calls back, and it passes true; a non-zero code or a network
                // error produces no callback at all.
                if (allBeanInfo.getCode()==0){
                    mListener.setResultFlag(true);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public Callback.Cancelable uploadPosterLoading(final ProgressDialog dialog,String imgPath,Context context) {
        RequestParams params = CommonUseUtils.setupRequestHttpUrl("/upload");
        MyLog.i("createClub", "imagePath upload:" + imgPath);
        // 首先压缩下图片
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        // compress returns the path of the compressed image; that file, not imgPath, is what gets
        // uploaded and deleted afterwards.
        String path1 = BitmapCompressTools.compress(bitmap);
        final File file = new File(path1);
        // 设置进度的初始值
        dialog.setProgress(0);

        String[] split = path1.split("/");
        String filename = split[split.length - 1];
        params.addBodyParameter("filename", split[split.length - 1]);
        params.addBodyParameter("file", file, "image/" + filename.substring(filename.indexOf(".") + 1, filename.length()));

        return x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {
                MyLog.i("postActInfo", "onWaiting");
            }


            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // 如果是上传请求
                if (!isDownloading) {
                    // Upload progress as a fraction of total: 512 of 2048 bytes gives 0.25, shown
                    // as 25 on the dialog.
                    float progress = ((float) ((int) current)) / total;
                    // 设置进度
                    dialog.setProgress((int) (progress * 100));
                }
            }

            @Override
            public void onSuccess(String result) {
                MyLog.i("postActInfo", result);
                JSONObject releaseInfoJson = JSON.parseObject(result);
                // Reads code and data.file directly rather than through AvatarInfo. A non-zero
                // code sends an empty string, as onError does, so failure here is signalled by ""
                // rather than "失败".
                if (releaseInfoJson != null && releaseInfoJson.getInteger("code").intValue() == 0) {
                    String data = releaseInfoJson.getString("data");
                    JSONObject dataObj = JSON.parseObject(data);
                    // 得到了图片的url地址
                    mListener.backImageUrl(dataObj.getString("file"));
                }else {
                    mListener.backImageUrl("");
                }
                if (file.isFile()&&file.exists()){
                    file.delete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex != null) {
                    MyLog.i("postActInfo", "onError" + ex.getMessage());
                }
                mListener.backImageUrl("");
                if (file.isFile()&&file.exists()){
                    file.delete();
                }

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                MyLog.i("postActInfo", "onCancelled");
                if (file.isFile()&&file.exists()){
                    file.delete();
                }

            }

            @Override
            public void onFinished() {
                MyLog.i("postActInfo", "finish");
                // onFinished follows a success, error or cancel, so this guard keeps the second
                // delete from acting on a file that is already gone.
                if (file.isFile()&&file.exists()){
                    file.delete();
                }

            }
        });
    }


    /**
     * 设置返回的图片的路径
     */
    public interface BackImageUrlPath {
        /**
         * Receives a server file reference on success, or either "失败" or "" on failure, depending
         * on which method sent it.
         */
        public void backImageUrl(String imageUrlPath);
    }

    /**
     * 返回提交结果
     */
    public interface BackResultListener {
        /**
         * uploadRequest only ever calls this with true.
         */
        public void setResultFlag(boolean flag);
    }
}
