package com.dalvivex.www.friendly.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvivex.www.friendly.bean.BookFriendInfo;
import com.dalvivex.www.friendly.db.DemoDBManager;
import com.dalvivex.www.friendly.db.UserDao;
import com.dalvivex.www.friendly.zxing.AppStatusTracker;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.lidroid.xutils.HttpUtils;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;

import org.xutils.x;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The application: it sets up the preferences, xUtils, the IM, push and share, and keeps the
 * signed-in user's IM contacts and friends (loaded from the local database, refreshed from the server).
 */
public class ApplicationUtils extends Application {
    public static Context context;
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor spEditor;
    public static HttpUtils mHttpUtils;
    public static PushAgent mPushAgent;
    /** the picture path picked last in GetImagePathActivity */
    public static String string;
    /** the chosen row of the top-placement days; -1 for none */
    public static int selectDays = -1;
    /** the chosen row of the VIP classes */
    public static int selectVipClass;
    private static ApplicationUtils instance;
    private String currentUserName;
    private Map<String, EaseUser> contactList;
    private Map<String, BookFriendInfo> friendList;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        spEditor = sharedPreferences.edit();
        x.Ext.init(this);
        mHttpUtils = new HttpUtils();
        EMClient.getInstance().init(this);
        mPushAgent = PushAgent.getInstance(this);
        UMShareAPI.get(this);
        registerActivityLifecycleCallbacks(new AppStatusTracker());
    }

    public static ApplicationUtils getInstance() {
        return instance;
    }

    public void setCurrentUserName(String username) {
        currentUserName = username;
    }

    /**
     * @return the IM user name set at login; after a restart the saved user id
     */
    public String getCurrentUserName() {
        if (currentUserName == null) {
            currentUserName = sharedPreferences.getString("userId", "");
        }
        return currentUserName;
    }

    /**
     * @return the live map of IM contacts by user name
     */
    public Map<String, EaseUser> getContactList() {
        if (contactList == null) {
            contactList = Collections.synchronizedMap(new UserDao(context).getContactList());
        }
        return contactList;
    }

    public void setContactList(Map<String, EaseUser> contactList) {
        this.contactList = Collections.synchronizedMap(contactList);
        new UserDao(context).saveContactList(contactList.values());
    }

    /**
     * @return the live map of friends by id
     */
    public Map<String, BookFriendInfo> getFriendList() {
        if (friendList == null) {
            friendList = Collections.synchronizedMap(new UserDao(context).getFriendList());
        }
        return friendList;
    }

    /**
     * Takes the server's friend list as the friends, in the map and in the database.
     */
    public static void getFriendList(List<BookFriendInfo> friends) {
        Map<String, BookFriendInfo> friendMap = instance.getFriendList();
        synchronized (friendMap) {
            friendMap.clear();
            for (BookFriendInfo friend : friends) {
                friendMap.put(friend.getId(), friend);
            }
        }
        new UserDao(context).saveFriendList(friends);
    }

    /**
     * 从服务器更新好友列表
     */
    public static void setupHttpUrlFriend() {
        HttpUtilsDownload httpUtilsFriend = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("loginFriend", "result:" + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    if (jsonObject.getInteger("code") == 0) {
                        getFriendList(JSONObject.parseArray(jsonObject.getString("data"), BookFriendInfo.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        httpUtilsFriend.downloadDataByNew(UrlPathUtils.backUrlWithApi("/friend"));
    }

    /**
     * 判断是否在黑名单
     */
    public static boolean getBlackList(String username) {
        return EMClient.getInstance().contactManager().getBlackListUsernames().contains(username);
    }

    /**
     * Logs out of the IM; on success forgets the user's contacts and friends and closes his database.
     */
    public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
        EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {
            @Override
            public void onSuccess() {
                currentUserName = null;
                contactList = null;
                friendList = null;
                DemoDBManager.getInstance().closeDB();
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onProgress(int progress, String status) {
                callback.onProgress(progress, status);
            }
        });
    }
}
