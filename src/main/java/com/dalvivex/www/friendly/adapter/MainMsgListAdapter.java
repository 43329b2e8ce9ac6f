/*
 * Backs a list of chat conversations: one row per conversation in mList, then two fixed rows (a
 * login-help row and a welcome row), all built from one item layout and ViewHolderMsg. getCount
 * stores listSize, and getItemViewType and getItem use it to map positions to row kinds. getView
 * fills a session row from its last message, then from the local UserDao record, or, when there is
 * none, from a /getFriendInfo request whose callback checks boundId before writing. A long press
 * stores the conversation id and position and shows the delete dialog. The dialog callback deletes
 * the conversation on a pool thread, and the handler then removes the row and refreshes; unread
 * state reaches the fragment through mListener as 0 or -1.
 */
package com.dalvivex.www.friendly.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.DateUtils;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.ChatActivity;
import com.dalvivex.www.friendly.activity.OutLookWindowActivity;
import com.dalvivex.www.friendly.api.MyDialogSelectListener;
import com.dalvivex.www.friendly.bean.BookFriendInfo;
import com.dalvivex.www.friendly.bean.FriendInfo;
import com.dalvivex.www.friendly.bean.UserInfoCompany;
import com.dalvivex.www.friendly.db.UserDao;
import com.dalvivex.www.friendly.fragment.MainMessageFragment;
import com.dalvivex.www.friendly.utils.BitmapCompressTools;
import com.dalvivex.www.friendly.utils.DialogUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.http.RequestParams;

public class MainMsgListAdapter extends MyBaseAdapter<EMConversation> {
    /**
     * Holds the record last read from UserDao in getView, so each bind overwrites it; click
     * listeners copy it into a final local instead of reading this field later.
     */
    private BookFriendInfo info;
    /**
     * Receives 0 when a bound row has unread messages, and -1 when no conversation has any or the
     * list has become empty.
     */
    private MainMessageFragment.OnFragmentMsgListener mListener;
    private HttpUtilsDownload httpUtilsDownload;
    /**
     * Built from an action string and reused by every login-row click, which sets currentFrag
     * again before starting it.
     */
    private Intent intentMsg = new Intent(".friendly.activity.MsgMainActivity");
    private Intent intentOutWeb;
    private Intent intentChat;
    /**
     * Written by getCount and read by getItemViewType and getItem. It counts the conversations
     * plus the two fixed rows, so it is current only after the list has asked for the count.
     */
    private int listSize;
    /**
     * These four ints are returned as view types; getItemViewType picks among them by comparing
     * the position with listSize.
     */
    private static int ITEM_LOGIN = 2;
    private static int ITEM_WELCOME = 3;
    private static int ITEM_SESSION = 4;
    private static int ITEM_SYSTEM = 5;
    private UserDao userDao;
    /**
     * Set by a long press and read later by the delete worker and the handler; the isShowing guard
     * keeps them fixed while the dialog is open, so only one deletion is pending at a time.
     */
    private String delUserName;
    private int delPosition;

    private Dialog dialog;
    private DialogUtils dialogUtils;

    /**
     * Created with the no-argument constructor, so it handles messages on the Looper of the thread
     * that builds the adapter; the delete worker posts here instead of touching mList itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs only after deleteConversation returned without throwing; delPosition is the row
            // index captured at long-press time.
            mList.remove(delPosition);
            //刷新界面
            notifyDataSetChanged();
            // With no conversations left, no session row will be bound to report unread state, so
            // the fragment is told -1 here.
            if (mList.size() <= 0) {
                mListener.onFragmentMsg(-1);
            }
        }
    };

    public MainMsgListAdapter(List<EMConversation> list, Context context, MainMessageFragment.OnFragmentMsgListener mListener) {
        super(list, context);
        // Both intents must exist before getAbout(), which writes extras into intentOutWeb and
        // would hit a null reference if the order were swapped.
        intentOutWeb = new Intent(context, OutLookWindowActivity.class);
        intentChat = new Intent(context, ChatActivity.class);
        this.mListener = mListener;
        userDao = new UserDao(context);
        getAbout();
        dialogUtils = new DialogUtils(context, 2312);
        // The flag argument is ignored, so any selection made in this dialog deletes the stored
        // conversation.
        dialog = dialogUtils.setupDialogForward(new MyDialogSelectListener() {
            @Override
            public void myDialogSelect(int flag) {
                ExecutorService pool = Executors.newCachedThreadPool();
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs off the calling thread; the second argument true asks the chat
                            // manager to delete the conversation's stored messages as well.
                            EMClient.getInstance().chatManager().deleteConversation(delUserName, true);
                            // Skipped when the delete throws, so a failed delete leaves the row in
                            // the list.
                            handler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                pool.execute(run);
            }
        });
        dialogUtils.setDelText(context.getString(R.string.delete_conversation));
    }

    @Override
    public int getCount() {
        // Example: three conversations give 5 rows, and a null list gives 2, so only the fixed
        // rows show.
        listSize = mList != null ? mList.size() + 2 : 2;
        return listSize;
    }

    @Override
    public int getItemViewType(int position) {
        // With listSize 5, positions 0 to 2 are sessions, 3 is the login row and 4 is the welcome
        // row.
        return position == listSize - 2 ? ITEM_LOGIN : (position == listSize - 1 ? ITEM_WELCOME : (position < listSize - 2 ? ITEM_SESSION : ITEM_SYSTEM));
    }

    @Override
    public EMConversation getItem(int position) {
        // getView calls this only for session rows, where the position is below mList.size().
        return position <= listSize - 2 ? mList.get(position) : null;
    }

    @Override
    public View getView(final int mPosition, View convertView, ViewGroup parent) {
        // All row kinds share one layout and holder, so every branch below must reset the views
        // that another kind may have changed on a recycled view.
        int type = getItemViewType(mPosition);
        ViewHolderMsg viewHolderMsg;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_msg_list_adapter, parent, false);
            viewHolderMsg = new ViewHolderMsg(convertView);
            //绑定 view,这样可以防止重复的findViewById
            convertView.setTag(viewHolderMsg);
        } else {
            viewHolderMsg = (ViewHolderMsg) convertView.getTag();
        }
        // Fixed rows clear the long-press listener and boundId, so a recycled view that earlier
        // showed a conversation neither deletes it on long press nor accepts a late server reply
        // for it.
        if (type == ITEM_LOGIN || type == ITEM_WELCOME) {
            viewHolderMsg.tips.setVisibility(View.GONE);
            viewHolderMsg.enName.setVisibility(View.GONE);
            viewHolderMsg.avatarMsg.setVisibility(View.VISIBLE);
            viewHolderMsg.msg.setVisibility(View.GONE);
            viewHolderMsg.time.setVisibility(View.GONE);
            viewHolderMsg.relate.setOnLongClickListener(null);
            viewHolderMsg.boundId = null;
            if (type == ITEM_LOGIN) {
                // The login row opens intentMsg and the welcome row opens intentOutWeb, with its
                // extras set once in getAbout.
                viewHolderMsg.avatarMsg.setImageBitmap(BitmapCompressTools.readBitMap(mContext, R.mipmap.customer));
                viewHolderMsg.content.setText("欢迎您登录“星桥”！");
                viewHolderMsg.job.setText("详细使用说明请点击查看更多");
                viewHolderMsg.relate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentMsg.putExtra("currentFrag", 262);
                        mContext.startActivity(intentMsg);
                    }
                });
            } else {
                viewHolderMsg.avatarMsg.setImageBitmap(BitmapCompressTools.readBitMap(mContext, R.mipmap.secret));
                viewHolderMsg.content.setText("“友好”小秘书欢迎您！");
                viewHolderMsg.job.setText("我们将为您带来超值VIP会员服务");
                viewHolderMsg.relate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContext.startActivity(intentOutWeb);
                    }
                });
            }
        } else if (type == ITEM_SESSION) {
            // Restores the views a fixed row hid on a recycled view; tips is set just below from
            // the unread count.
            viewHolderMsg.avatarMsg.setVisibility(View.VISIBLE);
            viewHolderMsg.time.setVisibility(View.VISIBLE);
            viewHolderMsg.msg.setVisibility(View.VISIBLE);
            viewHolderMsg.enName.setVisibility(View.VISIBLE);
            EMConversation con = getItem(mPosition);
            final String username = con.conversationId();
            // Records which conversation this view now shows; the server callback compares against
            // it before writing.
            viewHolderMsg.boundId = username;
            //判断未读消息数是否大于0，大于0则提示消息
            if (con.getUnreadMsgCount() > 0) {
                viewHolderMsg.tips.setVisibility(View.VISIBLE);
                mListener.onFragmentMsg(0);
            } else {
                viewHolderMsg.tips.setVisibility(View.GONE);
                // A read row reports -1 only when no conversation in mList has unread messages, so
                // binding a read row after an unread one does not clear the fragment's indicator.
                if (!hasUnreadConversation()) {
                    mListener.onFragmentMsg(-1);
                }
            }
            MyLog.i("messageInfo", "position:" + username);
            //设置该会话的最近消息内容
            if (con.getAllMsgCount() != 0) {
                //根据最近消息的类型设置显示内容
                EMMessage lastMessage = null;
                EMMessage.Type type1 = null;
                // If either call throws, lastMessage may stay null, and then the preview and time
                // are not set for this bind.
                try {
                    lastMessage = con.getLastMessage();
                    type1 = lastMessage.getType();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (lastMessage != null) {
                    if (type1 == EMMessage.Type.TXT) {
                        // Defaults to "else", so when reading the attribute throws, the text falls
                        // through to the last branch and shows the message body with smileys
                        // rendered by EaseSmileUtils.
                        String type2 = "else";
                        try {
                            type2 = lastMessage.getStringAttribute("type");
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                        // The four attribute values community, act, supply and friend show a fixed
                        // string resource instead of the message body.
                        if (type2.equals("community")) {
                            String content = mContext.getResources().getString(R.string.community);
                            viewHolderMsg.msg.setText(content, TextView.BufferType.SPANNABLE);
                        } else if (type2.equals("act")) {
                            String content = mContext.getResources().getString(R.string.activity);
                            viewHolderMsg.msg.setText(content, TextView.BufferType.SPANNABLE);
                        } else if (type2.equals("supply")) {
                            String content = mContext.getResources().getString(R.string.supply);
                            viewHolderMsg.msg.setText(content, TextView.BufferType.SPANNABLE);
                        } else if (type2.equals("friend")) {
                            String content = mContext.getResources().getString(R.string.friend);
                            viewHolderMsg.msg.setText(content, TextView.BufferType.SPANNABLE);
                        } else {
                            Spannable span = EaseSmileUtils.getSmiledText(mContext, ((EMTextMessageBody) lastMessage.getBody()).getMessage());
                            viewHolderMsg.msg.setText(span, TextView.BufferType.SPANNABLE);
                        }
                    } else if (type1 == EMMessage.Type.IMAGE) {
                        String content = mContext.getResources().getString(R.string.picture);
                        viewHolderMsg.msg.setText(content, TextView.BufferType.SPANNABLE);
                    } else if (type1 == EMMessage.Type.VOICE) {
                        String content = mContext.getResources().getString(R.string.voice);
                        viewHolderMsg.msg.setText(content, TextView.BufferType.SPANNABLE);
                    }
                    //设置时间
                    viewHolderMsg.time.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
                }
            }
            //设置聊天用户信息
            if (!username.equals("admin")) {
                // Conversation ids other than "admin" are looked up by id in the local database; a
                // null result sends the server request in the else branch below.
                info = userDao.queryFriend(username);
                if (info != null) {
                    MyLog.i("msgInfo", info.toString());
                    UrlPathUtils.toSetLogoOrPic(viewHolderMsg.avatarMsg, info.getFace());
                    viewHolderMsg.content.setText(info.getName());
                    if (!TextUtils.isEmpty(info.getEnglish_name())) {
                        viewHolderMsg.enName.setText(info.getEnglish_name());
                    } else {
                        viewHolderMsg.enName.setText("");
                    }
                    if (!TextUtils.isEmpty(info.getCompanyName())) {
                        if (!TextUtils.isEmpty(info.getJobName())) {
                            // Example: company "North" and job "Editor" display as
                            // "North(Editor)"; without a job only "North" shows, and without a
                            // company the line is blank.
                            viewHolderMsg.job.setText(info.getCompanyName() + "(" + info.getJobName() + ")");
                        } else {
                            viewHolderMsg.job.setText(info.getCompanyName());
                        }
                    } else {
                        viewHolderMsg.job.setText("");
                    }
                    // Final copies are needed because the listener outlives this call, while info
                    // is overwritten by the next bind.
                    final ViewHolderMsg finalViewHolderMsg = viewHolderMsg;
                    final BookFriendInfo friendInfo = info;
                    viewHolderMsg.relate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finalViewHolderMsg.tips.setVisibility(View.GONE);
                            // intentChat is shared by every row. Extras that are empty are
                            // removed so that no earlier click's value remains.
                            intentChat.putExtra("paramID", username);
                            if (!TextUtils.isEmpty(friendInfo.getName())) {
                                intentChat.putExtra("paramName", friendInfo.getName());
                            } else {
                                intentChat.removeExtra("paramName");
                            }
                            if (!TextUtils.isEmpty(friendInfo.getFace())) {
                                intentChat.putExtra("user_photo_url", friendInfo.getFace());
                            } else {
                                intentChat.removeExtra("user_photo_url");
                            }
                            if (!TextUtils.isEmpty(friendInfo.getCompanyName())) {
                                intentChat.putExtra("companyInfo", friendInfo.getCompanyName());
                            } else {
                                intentChat.putExtra("companyInfo", "");
                            }
                            if (!TextUtils.isEmpty(friendInfo.getJobName())) {
                                intentChat.putExtra("jobName", friendInfo.getJobName());
                            } else {
                                intentChat.putExtra("jobName", "");
                            }
                            mContext.startActivity(intentChat);
                            // Rebinds every visible row, which reruns the unread checks and
                            // listener calls above.
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    //本地没有该好友信息，从服务器获取
                    final ViewHolderMsg finalViewHolderMsg1 = viewHolderMsg;
                    // Starts a request on every bind of a row with no local record. The callback
                    // writes into the holder captured here only while that view still shows this
                    // conversation.
                    httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
                        @Override
                        public void backInfo(String data) {
                            // Example: if the view was rebound to conversation B before A's reply
                            // arrived, boundId is "B", which does not equal "A", so the reply is
                            // dropped; fixed rows hold null and never match.
                            if (!username.equals(finalViewHolderMsg1.boundId)) {
                                return;
                            }
                            try {
                                JSONObject response = JSON.parseObject(data);
                                // A null response skips the update. A response without code
                                // unboxes null and throws into the catch below, leaving the row as
                                // it was bound.
                                if (response != null && response.getInteger("code") == 0) {
                                    // The data field is parsed on its own into FriendInfo, and
                                    // only the first company entry feeds the job line and the chat
                                    // extras.
                                    FriendInfo friendInfo = JSONObject.parseObject(response.getString("data"), FriendInfo.class);
                                    // A null face or name leaves the avatar or name already on the
                                    // view.
                                    if (friendInfo.getFace() != null) {
                                        UrlPathUtils.toSetLogoOrPic(finalViewHolderMsg1.avatarMsg, friendInfo.getFace());
                                    }
                                    if (friendInfo.getName() != null) {
                                        finalViewHolderMsg1.content.setText(friendInfo.getName());
                                    }
                                    if (!TextUtils.isEmpty(friendInfo.getEnglish_name())) {
                                        finalViewHolderMsg1.enName.setText(friendInfo.getEnglish_name());
                                    } else {
                                        finalViewHolderMsg1.enName.setText("");
                                    }
                                    if (friendInfo.getCompany() != null && friendInfo.getCompany().size() > 0) {
                                        if (!TextUtils.isEmpty(friendInfo.getCompany().get(0).getJobName())) {
                                            finalViewHolderMsg1.job.setText(friendInfo.getCompany().get(0).getName() + "(" + friendInfo.getCompany().get(0).getJobName() + ")");
                                        } else {
                                            finalViewHolderMsg1.job.setText(friendInfo.getCompany().get(0).getName());
                                        }
                                    } else {
                                        finalViewHolderMsg1.job.setText("");
                                    }
                                    // This listener replaces the row's click handler only after a
                                    // successful reply.
                                    finalViewHolderMsg1.relate.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            finalViewHolderMsg1.tips.setVisibility(View.GONE);
                                            intentChat.putExtra("paramID", username);
                                            // Checks for null here, unlike the isEmpty checks in
                                            // the local branch, so an empty name is still passed
                                            // as paramName.
                                            if (friendInfo.getName() != null) {
                                                intentChat.putExtra("paramName", friendInfo.getName());
                                            } else {
                                                intentChat.removeExtra("paramName");
                                            }
                                            if (friendInfo.getFace() != null) {
                                                intentChat.putExtra("user_photo_url", friendInfo.getFace());
                                            } else {
                                                intentChat.removeExtra("user_photo_url");
                                            }
                                            // An empty company list puts companyInfo and jobName
                                            // empty, so no earlier values on the shared intent
                                            // remain.
                                            if (friendInfo.getCompany() != null && friendInfo.getCompany().size() > 0) {
                                                UserInfoCompany userInfoCompany = friendInfo.getCompany().get(0);
                                                if (userInfoCompany.getName() != null) {
                                                    intentChat.putExtra("companyInfo", userInfoCompany.getName());
                                                } else {
                                                    intentChat.putExtra("companyInfo", "");
                                                }
                                                if (userInfoCompany.getJobName() != null) {
                                                    intentChat.putExtra("jobName", userInfoCompany.getJobName());
                                                } else {
                                                    intentChat.putExtra("jobName", "");
                                                }
                                            } else {
                                                intentChat.putExtra("companyInfo", "");
                                                intentChat.putExtra("jobName", "");
                                            }
                                            mContext.startActivity(intentChat);
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Built on each bind; the body carries the conversation id as id.
                    RequestParams params = UrlPathUtils.backUrlWithApi("/getFriendInfo");
                    params.addBodyParameter("id", username);
                    httpUtilsDownload.downloadDataByNew(params);
                }
            } else {
                // The admin row gets a default picture and no click action, though the long-press
                // delete below still applies to it.
                viewHolderMsg.avatarMsg.setImageResource(R.mipmap.default_picture);
                viewHolderMsg.content.setText("admin");
                viewHolderMsg.enName.setText("");
                viewHolderMsg.job.setText("");
                viewHolderMsg.relate.setOnClickListener(null);
            }
            //长按删除会话
            viewHolderMsg.relate.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // While the dialog is showing, further long presses change nothing, so the
                    // pending id and position stay those of the first press.
                    if (!dialog.isShowing()) {
                        delUserName = username;
                        // This is the position captured when the row was bound, which the handler
                        // later removes from mList.
                        delPosition = mPosition;
                        //弹出对话框
                        dialog.show();
                    }
                    // Returning true consumes the long press, so the row's click listener does not
                    // fire as well.
                    return true;
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the row's views through the convertView tag so getView does not search the layout
     * again on each bind.
     */
    public class ViewHolderMsg {
        ImageView avatarMsg, tips;
        TextView content, enName, time, msg, job;
        RelativeLayout relate;
        /**
         * Holds the id of the conversation the view shows, or null for a fixed row; the server
         * callback writes only when the id still matches.
         */
        String boundId;

        public ViewHolderMsg(View mView) {
            avatarMsg = (ImageView) mView.findViewById(R.id.avatarMsg_msgItem);
            content = (TextView) mView.findViewById(R.id.content_msgItem);
            enName = (TextView) mView.findViewById(R.id.enName_msgItem);
            time = (TextView) mView.findViewById(R.id.time_itemMsg);
            msg = (TextView) mView.findViewById(R.id.msgDescribe_msgItem);
            job = (TextView) mView.findViewById(R.id.job_msgItem);
            tips = (ImageView) mView.findViewById(R.id.tips_msgItem);
            relate = (RelativeLayout) mView.findViewById(R.id.relate_msgItem);
        }
    }

    /**
     * Scans every conversation and stops at the first with unread messages; a null list counts as
     * having none.
     */
    private boolean hasUnreadConversation() {
        if (mList == null) {
            return false;
        }
        for (EMConversation c : mList) {
            if (c.getUnreadMsgCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the welcome page's extras once; every welcome-row click reuses intentOutWeb with these
     * values.
     */
    private void getAbout() {
        intentOutWeb.putExtra("type", "4");
        intentOutWeb.putExtra("title", "欢迎使用星桥");
    }
}
