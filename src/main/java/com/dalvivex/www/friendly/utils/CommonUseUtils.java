/*
 * Holds app-wide session state in static fields and provides shared helpers for dates, refresh
 * layouts, image loading and HTTP requests. saveCompany and saveUserInfo put server results into
 * the static fields and write key values into ApplicationUtils shared preferences.
 * setupRequestHttpUrl and getRequestParams later read the isLogin and userCookie preferences to
 * decide whether to send a cookie header. Each image helper builds an xUtils ImageOptions preset
 * and binds a path or URL to an ImageView. companies, userInfoData and titleClubData are null
 * until their save methods run, selectList and selectJobList start as empty lists, and mainFlag
 * starts at -1.
 */
package com.dalvivex.www.friendly.utils;

import android.annotation.SuppressLint;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.widget.ImageView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.ClubTitleInfoData;
import com.dalvivex.www.friendly.bean.IndustryInfoData;
import com.dalvivex.www.friendly.bean.UserInfoCompany;
import com.dalvivex.www.friendly.bean.UserInfoData;
import com.dalvivex.www.friendly.customView.VpSwipeRefreshLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CommonUseUtils {
    /**
     * saveCompany never stores null here, because a null argument becomes an empty list.
     */
    public static List<UserInfoCompany> companies;
    /**
     * saveUserInfo stores either the given object or, on null, a fresh UserInfoData.
     */
    public static UserInfoData userInfoData;
    public static List<ClubTitleInfoData> titleClubData;
    /**
     * The setters store the caller's own list object rather than a copy, so later edits by the
     * caller show through getSelectIndustry.
     */
    private static ArrayList<IndustryInfoData> selectList=new ArrayList<>();/*选择的行业*/
    private static ArrayList<IndustryInfoData> selectJobList=new ArrayList<>();/*选择的职位列表*/
    /**
     * Stays -1 until setMainFlag is called.
     */
    private static int mainFlag=-1;


    /**
     * 保存公司信息
     */
    public static void saveCompany(List<UserInfoCompany> data){
        // Runs before the null check, so it runs even when data is null.
        UrlPathUtils.verifyInfoEmpty();
        if (data!=null){
            companies = data;
            // A non-null list must hold at least one company, since the first entry's name and job
            // name are persisted; each commit writes synchronously before the next put.
            ApplicationUtils.spEditor.putString("companyName",companies.get(0).getName()).commit();
            ApplicationUtils.spEditor.putString("jobName",companies.get(0).getJobName()).commit();
        }else{
            // A null result becomes an empty list, and the preferences keep whatever company
            // values they held before.
            companies = new ArrayList<>();
        }
    }
    public static void saveUserInfo(UserInfoData data){
        if (data!=null){
            userInfoData = data;
            // Each value is committed separately, so one call makes six synchronous preference
            // writes.
            ApplicationUtils.spEditor.putString("user_photo_url",userInfoData.getFace()).commit();
            ApplicationUtils.spEditor.putString("userName",userInfoData.getName()).commit();
            ApplicationUtils.spEditor.putString("mobile",userInfoData.getMobile()).commit();
            ApplicationUtils.spEditor.putString("isOpen",userInfoData.getOpen()).commit();
            ApplicationUtils.spEditor.putString("code",userInfoData.getCode()).commit();
            ApplicationUtils.spEditor.putString("is_record",userInfoData.getIs_record()).commit();
        }else{
            // On null the preferences are left untouched and only the in-memory object is reset to
            // an empty UserInfoData.
            userInfoData = new UserInfoData();
        }
    }
    public static void saveClubTitle(List<ClubTitleInfoData> data){
        if (data!=null){
            titleClubData = data;
        }else{
            titleClubData = new ArrayList<>();
        }
    }
    public static List<ClubTitleInfoData> getClubTitle(){
        if (titleClubData!=null){
            return titleClubData;
        }else{
            // The empty list returned here is not stored, so anything added to it is lost and
            // titleClubData stays null.
            return new ArrayList<>();
        }
    }
    /**
     * 转换时间Millis
     */
    public static String setupMillsToDate(String s) {
        // The input is seconds since the epoch, scaled by 1000 below; for example "90" becomes
        // 90000 ms, shown as "1970-01-01 00:01" in a UTC default zone. Non-numeric text makes
        // Long.parseLong throw NumberFormatException.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        Date date = new Date(Long.parseLong(s)*1000L);

        return simpleDateFormat.format(date);
    }
    /**
     * Uses the same seconds-based scaling as the String overload of setupMillsToDate but keeps
     * only the date, so "90" gives "1970-01-01" in a UTC zone.
     */
    public static String setupMillsToDateNoTime(String s) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date(Long.parseLong(s)*1000L);

        return simpleDateFormat.format(date);
    }

    /**
     * Unlike the String overload, this one takes milliseconds directly with no scaling, so a
     * seconds value passed here lands near the epoch.
     */
    public static String setupMillsToDate(Long millis) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                Locale.getDefault());
        Date date = new Date(millis);
        return simpleDateFormat.format(date);
    }

    /**
     * 设置下拉刷新的控件属性
     */
    public static void setupSwipeRefreshLayout(VpSwipeRefreshLayout swipeRefreshLayout, SwipeRefreshLayout.OnRefreshListener onRefreshListener){
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        // The spinner's end offset is 24dp converted to pixels with the app context's display
        // metrics, so at density 2.0 it is 48 px; ApplicationUtils.context must already be set.
        swipeRefreshLayout.setProgressViewOffset(false,0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, ApplicationUtils.context.getResources().getDisplayMetrics()));
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
    }

    /**
     * 通过地址显示本地图片
     */
    public static void showImageByUrlAssets(ImageView imageView, String path){
        // Uses a fixed 72dp square decode size, with the company placeholder shown while loading
        // and on failure.
        ImageOptions options = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(72), DensityUtil.dip2px(72))
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.company_d)
                .setFailureDrawableId(R.mipmap.company_d)
                .setIgnoreGif(false)
                .build();

        File file = new File(path);
        x.image().bind(imageView,file.toString(),options);
    }

    /**
     * 显示本地的照片
     */
    public static void showImageByLocalUri(ImageView imageView, String localUrl, ImageView.ScaleType scaleType){
        // The caller chooses the scale type, and no loading or failure drawable is set here.
        ImageOptions options = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(0), DensityUtil.dip2px(0))
                .setImageScaleType(scaleType)
                .setIgnoreGif(false)
                .build();
        x.image().bind(imageView,localUrl,options);
    }
    /**
     * 显示本地的照片
     */
    public static void showImageLogoByLocalUri(ImageView imageView, String localUrl){
        // Differs from showImageByLocalUri by forcing FIT_XY, enabling the memory cache and
        // calling setIgnoreGif(true).
        ImageOptions options = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(0), DensityUtil.dip2px(0))
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setUseMemCache(true)
                .setIgnoreGif(true)
                .build();
        x.image().bind(imageView,localUrl,options);
    }
    /**
     * 显示网络图片
     */
    public static void showImageCenterByUrl(ImageView imageView, String url){
        // The remote presets below differ only in scale type, circular cropping, GIF handling and
        // placeholder drawable; this one center-crops and uses the company placeholder.
        ImageOptions options = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(0), DensityUtil.dip2px(0))
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.company_d)
                .setFailureDrawableId(R.mipmap.company_d)
                .setUseMemCache(true)
                .setIgnoreGif(false)
                .build();
        showImageView(imageView,url,options);
    }
    /**
     * 显示网络图片
     */
    public static void showImageByUrl(ImageView imageView, String url){
        ImageOptions options = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(0), DensityUtil.dip2px(0))
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setLoadingDrawableId(R.mipmap.company_d)
                .setFailureDrawableId(R.mipmap.company_d)
                .setUseMemCache(true)
                .setIgnoreGif(false)
                .build();
        showImageView(imageView,url,options);
    }
    /**
     * 显示网络图片
     */
    public static void showImageLogoByUrl(ImageView imageView, String url){
        ImageOptions options = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(0), DensityUtil.dip2px(0))
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.default_picture)
                .setFailureDrawableId(R.mipmap.default_picture)
                .setUseMemCache(true)
                .setIgnoreGif(false)
                .build();
        showImageView(imageView,url,options);
    }
    /**
     * 圆形方式显示头像
     */
    public static void showCircleImageByUrl(ImageView imageView, String url){
        // setCircular crops the bitmap to a circle, and the default picture is used while loading
        // and on failure.
        ImageOptions options = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(0), DensityUtil.dip2px(0))
                .setCircular(true)
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setLoadingDrawableId(R.mipmap.default_picture)
                .setFailureDrawableId(R.mipmap.default_picture)
                .setUseMemCache(true)
                .setIgnoreGif(false)
                .build();
        showImageView(imageView,url,options);
    }
    /**
     * 显示广告图片
     */
    public static void showImageByUrlToAds(ImageView imageView, String url){
        // Stretches the image to fill the view with FIT_XY and sets setIgnoreGif(true); the ad
        // drawable covers both loading and failure.
        ImageOptions options = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(0), DensityUtil.dip2px(0))
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.drawable.default_ad)
                .setFailureDrawableId(R.drawable.default_ad)
                .setUseMemCache(true)
                .setIgnoreGif(true)
                .build();
        showImageView(imageView,url,options);
    }
    /**
     * Shared binding step for the remote presets, while the local-image helpers call
     * x.image().bind themselves.
     */
    private static void showImageView(ImageView imageView, String url, ImageOptions options){
        x.image().bind(imageView,url,options);
    }
    /**
     * 创建访问网络的路径
     */
    public static RequestParams setupRequestHttpUrl(String urlValue){
        // The base address comes from the friendly.server system property or the built-in default,
        // and urlValue is appended as is, so any separator must already be in one of them.
        RequestParams requestParams = new RequestParams(System.getProperty("friendly.server", "https://www.friendly-app.example/") + urlValue);
        // Connection timeout in milliseconds.
        requestParams.setConnectTimeout(4000);
        // The stored cookie is sent only while the isLogin preference is true, and an absent
        // userCookie gives an empty header value.
        if(ApplicationUtils.sharedPreferences.getBoolean("isLogin",false)){
            requestParams.setUseCookie(true);
            requestParams.addHeader("cookie", ApplicationUtils.sharedPreferences.getString("userCookie",""));
            MyLog.i("cookieLogin","cookie header set");
        }else{
            requestParams.setUseCookie(false);
        }
        return requestParams;
    }

    /**
     * 得到请求时候的参数，包含了cookies值的
     */
    public static com.lidroid.xutils.http.RequestParams getRequestParams() {
        // Builds the older lidroid RequestParams type, not the xUtils one returned by
        // setupRequestHttpUrl, so the two helpers cannot be swapped.
        com.lidroid.xutils.http.RequestParams requestParams = new com.lidroid.xutils.http.RequestParams();
        if(ApplicationUtils.sharedPreferences.getBoolean("isLogin",false)){
            requestParams.addHeader("cookie", ApplicationUtils.sharedPreferences.getString("userCookie",""));
        }else{
            // When logged out, a cookie header is still added with an empty value.
            requestParams.addHeader("cookie", "");
        }

        return requestParams;
    }

    public static int getMainFlag() {
        return mainFlag;
    }

    public static void setMainFlag(int mainFlag) {
        CommonUseUtils.mainFlag = mainFlag;
    }

    /**
     * Stores the caller's list reference, so a null argument makes getSelectIndustry return null.
     */
    public static void setSelectIndustry(ArrayList<IndustryInfoData> mSelectList) {
        selectList = mSelectList;
    }
    public static ArrayList<IndustryInfoData> getSelectIndustry() {
        return selectList;
    }

    /**
     * Stores the caller's list reference in the same way as setSelectIndustry.
     */
    public static void setSelectJob(ArrayList<IndustryInfoData> mSelectJob){
        selectJobList = mSelectJob;
    }
    public static ArrayList<IndustryInfoData> getSelectJob(){
        return selectJobList;
    }
}
