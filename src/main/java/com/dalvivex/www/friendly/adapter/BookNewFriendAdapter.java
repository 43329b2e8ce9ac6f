/*
 * Shows incoming friend requests, one row per FriendApplyInfo, with the requester's avatar, names
 * and company. Tapping a row opens that user's detail page. Tapping agree greys out the button,
 * then acceptInvitation runs the chat SDK's accept call on a pooled worker thread and returns to
 * the UI thread. After the SDK accepts, toAddFriend posts the requester's id to the server's
 * "/addFriends" API. On a success code, and only when the user is logged in, it opens the chat
 * screen for the new friend. The runOnUiThread calls cast mContext to Activity, so the adapter
 * must be built with an Activity context. Both acceptance paths set the shared "refreshFriend"
 * preference flag.
 */
package com.dalvivex.www.friendly.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.BookTaDescribeListActivity;
import com.dalvivex.www.friendly.activity.ChatActivity;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.bean.FriendApplyInfo;
import com.dalvivex.www.friendly.bean.UserInfoCompany;
import com.dalvivex.www.friendly.db.InviteMessageDao;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.http.RequestParams;

public class BookNewFriendAdapter extends MyBaseAdapter<FriendApplyInfo> {
    private Intent intentPBSec = new Intent(".friendly.activity.PhoneBookSecActivity");
    private ExecutorService executorService;
    private HttpUtilsDownload httpUtilsDownload;
    private Intent intentChat;
    private Intent intentTaDes;//去Ta的详情页
    private InviteMessageDao messgeDao;

    public BookNewFriendAdapter(List<FriendApplyInfo> list, Context context) {
        super(list, context);
        intentChat = new Intent(context, ChatActivity.class);
        // Both Intents are created once and reused, so each click overwrites their extras before
        // starting the activity.
        intentTaDes = new Intent(context, BookTaDescribeListActivity.class);
        messgeDao = new InviteMessageDao(context);
        // Pooled worker threads carry the SDK accept calls, so those calls stay off the UI thread;
        // idle threads end on their own.
        executorService = Executors.newCachedThreadPool();
    }

    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolderNewFriend viewHolderNewFriend;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_book_new_friend, parent, false);
            viewHolderNewFriend = new ViewHolderNewFriend(view);
        } else {
            viewHolderNewFriend = (ViewHolderNewFriend) view.getTag();
        }
        final FriendApplyInfo msg = mList.get(position);
        MyLog.i("friendApply","result:"+msg.toString());
        if (msg != null) {
            UrlPathUtils.toSetLogoOrPic(viewHolderNewFriend.avatar, msg.getFace());
            viewHolderNewFriend.name.setText(msg.getName());
            viewHolderNewFriend.enName.setText(msg.getEnglish_name());
            // The company line is shown as name, a tab, then the job name only when both the
            // company and its name are non-null. Otherwise it is cleared so that a recycled row
            // does not keep another user's text.
            if (msg.getCompany() != null && msg.getCompany().getName() != null) {
                viewHolderNewFriend.company.setText(msg.getCompany().getName() + "\t" + msg.getCompany().getJobName());
            } else {
                viewHolderNewFriend.company.setText("");
            }
            viewHolderNewFriend.job.setText(msg.getContent());
            viewHolderNewFriend.lay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    intentTaDes.putExtra("userId", msg.getFrom_uid());
                    intentTaDes.putExtra("isFriend", true);
                    mContext.startActivity(intentTaDes);
                }
            });

            //同意按钮
            viewHolderNewFriend.add.setText(mContext.getResources().getString(R.string.agree));
            // Re-enabled on every bind, because the holder starts disabled and a recycled row may
            // have been disabled after an earlier agree.
            viewHolderNewFriend.add.setEnabled(true);
            // A request without message content shows the standard request prompt in the company
            // line instead.
            if (msg.getContent() == null) {
                viewHolderNewFriend.company.setText(mContext.getString(R.string.Request_to_add_you_as_a_friend));
            }
            final String str2 = mContext.getResources().getString(R.string.Has_agreed_to); //取得字符串
            final ViewHolderNewFriend finalViewHolderNewFriend = viewHolderNewFriend;
            viewHolderNewFriend.add.setOnClickListener(new View.OnClickListener() { //点击同意后为同意过了，并刷新，且发送给环信对方已经同意了信息
                public void onClick(View view) {
                    // Compares the requester's uid with the stored own userId, which defaults to
                    // an empty string. A request from the user's own uid does nothing on click.
                    if (!msg.getFrom_uid().equals(ApplicationUtils.sharedPreferences.getString("userId", ""))) { //不是自己
                        // The button switches to its agreed look before the request starts.
                        // acceptInvitation turns it back into an enabled agree button if the SDK
                        // call throws.
                        finalViewHolderNewFriend.add.setText(str2);
                        finalViewHolderNewFriend.add.setBackgroundResource(R.drawable.selector_button_no_solid_bg);
                        finalViewHolderNewFriend.add.setEnabled(false);
                        acceptInvitation(finalViewHolderNewFriend.add, msg);//网络请求
                    }
                }
            });
        }
        return view;
    }
    //同意好友邀请信息
    private void acceptInvitation(final Button buttonAgree, final FriendApplyInfo msg) {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);//创建一个进度对话框
        String string = mContext.getResources().getString(R.string.Are_agree_with); //取得字符串
        final String str2 = mContext.getResources().getString(R.string.Has_agreed_to);
        final String str3 = mContext.getResources().getString(R.string.Agree_with_failure);
        progressDialog.setMessage(string); //显示进度对话框
        // Touching outside does not dismiss the dialog; it closes only on success or failure
        // below.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        executorService.execute(new Runnable() { //执行网络请求
            public void run() {
                try {
                    // This is a blocking call on the worker thread. A failure surfaces as an
                    // exception and goes to the catch branch, so neither the server call nor the
                    // refresh flag happens.
                    EMClient.getInstance().contactManager().acceptInvitation(msg.getFrom_uid()); //用环信同意好友
                    ((Activity) mContext).runOnUiThread(new Runnable() { //回到主线程更新界面
                        public void run() {
                            progressDialog.dismiss();
                            buttonAgree.setText(str2);
                            buttonAgree.setBackgroundResource(R.drawable.selector_button_no_solid_bg);
                            buttonAgree.setEnabled(false);
                            //在线同意加入好友
                            toAddFriend(msg,"/addFriends");
                            ApplicationUtils.spEditor.putBoolean("refreshFriend", true).commit();
                        }
                    });
                } catch (Exception e) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @SuppressLint("ShowToast")
                        public void run() {
                            progressDialog.dismiss();
                            // The toast joins the localized failure text with the exception
                            // message.
                            Toast.makeText(mContext, str3 + e.getMessage(), Toast.LENGTH_SHORT).show();
                            buttonAgree.setText(mContext.getResources().getString(R.string.agree));
                            buttonAgree.setEnabled(true);
                        }

                    });
                }

            }
        });
    }

    //向服务器发送同意加好友的请求
    private void toAddFriend(final FriendApplyInfo friend, String url) {
        // Each call replaces the field with a new downloader. The callback keeps its own friend,
        // so an earlier request's response still opens the right chat.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            public void backInfo(String result) {
                MyLog.i("addFriend", "result:" + result);
                AllBeanInfo allBeanInfo = JSONObject.parseObject(result, AllBeanInfo.class);
                if (allBeanInfo.getCode() == 0) {
                    // On success without a login, nothing visible happens beyond the refresh
                    // setup.
                    if (ApplicationUtils.sharedPreferences.getBoolean("isLogin", false)) { //已登录，传值跳转到聊天页
                        ApplicationUtils.setupHttpUrlFriend();
                        ApplicationUtils.spEditor.putBoolean("refreshFriend", true).commit();//刷新是否存在更新的好友
                        // The company and job extras fall back to empty strings when missing, so
                        // the chat screen always receives both keys.
                        intentChat.putExtra("paramID", friend.getFrom_uid());
                        intentChat.putExtra("paramName", friend.getName());
                        intentChat.putExtra("user_photo_url", friend.getFace());//头像
                        if (friend.getCompany() != null) {
                            UserInfoCompany sc = friend.getCompany();
                            if (sc.getName() != null) {
                                intentChat.putExtra("companyInfo", sc.getName());//公司名字
                            } else {
                                intentChat.putExtra("companyInfo", "");//公司名字
                            }
                            if (sc.getJobName() != null) {
                                intentChat.putExtra("jobName", sc.getJobName());//职位
                            } else {
                                intentChat.putExtra("jobName", "");//职位
                            }
                        } else {
                            intentChat.putExtra("companyInfo", "");//公司名字
                            intentChat.putExtra("jobName", "");//职位
                        }
                        intentChat.putExtra("newFriendAdd", true);
                        mContext.startActivity(intentChat);
                    }
                } else {
                    UrlPathUtils.setupToast(ApplicationUtils.context, allBeanInfo.getErrorMessage());
                }
            }
        });
        RequestParams requestParams = UrlPathUtils.backUrlWithApi(url);
        // The server identifies the new friend by the requester's uid, the same id given to the
        // SDK.
        requestParams.addBodyParameter("id", friend.getFrom_uid());
        httpUtilsDownload.downloadDataByNew(requestParams);
    }

    public class ViewHolderNewFriend {
        public ImageView avatar;
        public TextView name;
        public TextView enName;
        public TextView company;
        public TextView job;
        public Button add;
        public RelativeLayout lay;
        public TextView audit;

        /**
         * Sets the starting state: the audit label is hidden, the job line is gone, and the agree
         * button is visible but disabled until getView enables it.
         */
        public ViewHolderNewFriend(View view) {
            view.setTag(this);
            avatar = (ImageView) view.findViewById(R.id.avatar_bookFriendItem);
            name = (TextView) view.findViewById(R.id.name_bookFriendItem);
            enName = (TextView) view.findViewById(R.id.enName_bookFriendItem);
            company = (TextView) view.findViewById(R.id.company_bookFriendItem);
            job = (TextView) view.findViewById(R.id.job_bookFriendItem);
            add = (Button) view.findViewById(R.id.add_bookFriendItem);
            lay = (RelativeLayout) view.findViewById(R.id.lay_bookNewFriendItem);
            audit = (TextView) view.findViewById(R.id.audit_bookFriendItem);
            audit.setVisibility(View.INVISIBLE);
            job.setVisibility(View.GONE);
            add.setVisibility(View.VISIBLE);
            add.setEnabled(false);
        }
    }
}
