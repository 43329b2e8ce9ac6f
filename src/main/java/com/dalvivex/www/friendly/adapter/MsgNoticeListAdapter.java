/*
 * Binds notification records to list rows and turns taps and long presses into navigation and
 * server requests. getView picks a label and a tap target from each record's cid string. Each tap
 * hides the row's unread dot, starts the matching screen with the extras it expects, and posts the
 * record id to /viewNotifications through the shared httpUtilsDownload that the constructor
 * creates. A record with a null cid is handled as a custom message: its tap opens MainActivity and
 * posts the id to /delCustomizeMsg instead. A long press stores the row's position and id and
 * shows a confirm dialog; confirming hands the id and /delNotifications to
 * DeleteItemUtils.setupDelete, whose onDialogItem callback removes the remembered record from
 * mList.
 */
package com.dalvivex.www.friendly.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvivex.www.friendly.MainActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.BookTaDescribeListActivity;
import com.dalvivex.www.friendly.activity.ChatActivity;
import com.dalvivex.www.friendly.api.MyDialogSelectListener;
import com.dalvivex.www.friendly.bean.SystemMessageInfo;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.DeleteItemUtils;
import com.dalvivex.www.friendly.utils.DialogUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 类说明：通知提醒列表
 */
public class MsgNoticeListAdapter extends MyBaseAdapter<SystemMessageInfo> {
    /**
     * Assigned after the dialog in the constructor; the dialog listener reads this field only when
     * a choice is made, and by then it is set.
     */
    private DeleteItemUtils deleteItemUtils;
    /**
     * One Intent per destination is built once and reused for every tap, so each click overwrites
     * its extras with putExtra before starting; the three built here are named by action string,
     * and the rest are assigned in the constructor.
     */
    private Intent intentPBMain = new Intent(".friendly.activity.PhoneBookMainActivity"),
            intentBookClub = new Intent(".friendly.activity.PhoneBookClubActivity"),
            intentAccMain = new Intent(".friendly.activity.AccMainActivity"),intentChat,intentAllSec,
            intentMainFind,intentBookTaDes,intentMainAct;
    /**
     * Confirm dialog shared by all rows; dialog.show in the long-press handler is the only route
     * into setupDelete in this class.
     */
    private Dialog dialog;
    private RequestParams requestParams;
    private DialogUtils dialogUtils;
    private HttpUtilsDownload httpUtilsDownload;
    /**
     * Position and id of the last long press; the position is turned into a record only at confirm
     * time, and that record is kept in pendingDelItem.
     */
    private int delPosition;
    private String delId;
    /**
     * Written by the dialog listener and read by the delete callback; removal goes by object, not
     * by index.
     */
    private SystemMessageInfo pendingDelItem;

    public MsgNoticeListAdapter(List<SystemMessageInfo> mList, Context context) {
        super(mList, context);
        intentChat=new Intent(context,ChatActivity.class);
        intentAllSec=new Intent(".friendly.activity.AllSecActivity");
        intentMainFind=new Intent(".friendly.activity.FinderActivity");
        intentBookTaDes=new Intent(context,BookTaDescribeListActivity.class);
        intentMainAct=new Intent(context, MainActivity.class);
        dialogUtils=new DialogUtils(context, 2312);
        // The listener ignores which option i was chosen and goes ahead with the delete either
        // way.
        dialog=dialogUtils.setupDialogForward(new MyDialogSelectListener() {
            @Override
            public void myDialogSelect(int i) {
                // Both the record and delId come from the same long press, because delPosition and
                // delId are written together.
                pendingDelItem=mList.get(delPosition);
                deleteItemUtils.setupDelete(delId,"/delNotifications");
            }
        });
        deleteItemUtils=new DeleteItemUtils(new DeleteItemUtils.OnDialogItemListener() {
            @Override
            public void onDialogItem() {
                // Removes the item that was confirmed in the dialog, independent of later long presses.
                mList.remove(pendingDelItem);
                notifyDataSetChanged();
            }
        },context);
        //更新消息提醒的状态
        setViewNotificationUrl();
    }

    /**
     * Label and every listener are rebound on each call because rows are recycled; a branch that
     * set no click listener would leave the previous record's handler on the view.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderMsgNotice holder;
        // A new row gets its holder stored as the view's tag, so a recycled row skips the
        // findViewById lookups.
        if (convertView == null) {
            //mInflater成员变量
            convertView = mInflater.inflate(R.layout.item_msg_notice_adapter, parent, false);
            holder = new ViewHolderMsgNotice(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderMsgNotice) convertView.getTag();
        }
        //获取每个list的item
        final SystemMessageInfo info = mList.get(position);
        // The unread dot is made visible on every bind, so a tap hides it only until the row is
        // bound again.
        holder.tips.setVisibility(View.VISIBLE);
        holder.time.setText(CommonUseUtils.setupMillsToDate(info.getAddtime()));
        holder.content.setText(info.getContent());
        // Routing compares the cid with equals, so the value must match exactly; for example "08"
        // matches no branch and falls to the final else.
        if (info.getCid() != null) {
            if (info.getCid().equals("8")) {
                holder.system.setText(mContext.getString(R.string.system_message_friend));
                holder.relate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.tips.getVisibility() == View.VISIBLE) {
                            holder.tips.setVisibility(View.GONE);
                        }
                        // ChatActivity receives detailId as paramID; the viewed request is sent
                        // after the activity is started.
                        intentChat.putExtra("paramID", info.getDetailId());
                        mContext.startActivity(intentChat);
                        //点击后更新此条消息提醒的状态
                        requestParams = UrlPathUtils.backUrlWithApi("/viewNotifications");
                        // The viewed request carries only the notification id, and its response
                        // goes to the callback built in setViewNotificationUrl.
                        requestParams.addBodyParameter("id",info.getId());
                        httpUtilsDownload.downloadDataByNew(requestParams);
                    }
                });
            } else if (info.getCid().equals("7")) {
                holder.system.setText(mContext.getString(R.string.system_message_friend));
                holder.relate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // intentPBMain is shared with cid 5, which writes 8 under the same
                        // currentFrag key, so each tap sets the value before starting.
                        intentPBMain.putExtra("currentFrag", 517);
                        mContext.startActivity(intentPBMain);
                        if (holder.tips.getVisibility() == View.VISIBLE) {
                            holder.tips.setVisibility(View.GONE);
                        }
                        //点击后更新此条消息提醒的状态
                        requestParams = UrlPathUtils.backUrlWithApi("/viewNotifications");
                        requestParams.addBodyParameter("id",info.getId());
                        httpUtilsDownload.downloadDataByNew(requestParams);
                    }
                });
            } else if (info.getCid().equals("6")) {
                holder.system.setText(mContext.getString(R.string.system_message));
                holder.relate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentAccMain.putExtra("currentFrag", 2049);
                        mContext.startActivity(intentAccMain);
                        if (holder.tips.getVisibility() == View.VISIBLE) {
                            holder.tips.setVisibility(View.GONE);
                        }
                        //点击后更新此条消息提醒的状态
                        requestParams = UrlPathUtils.backUrlWithApi("/viewNotifications");
                        requestParams.addBodyParameter("id",info.getId());
                        httpUtilsDownload.downloadDataByNew(requestParams);
                    }
                });
            } else if (info.getCid().equals("5")) {
                holder.system.setText(mContext.getString(R.string.system_message_club));
                holder.relate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentPBMain.putExtra("currentFrag", 8);
                        mContext.startActivity(intentPBMain);
                        if (holder.tips.getVisibility() == View.VISIBLE) {
                            holder.tips.setVisibility(View.GONE);
                        }
                        //点击后更新此条消息提醒的状态
                        requestParams = UrlPathUtils.backUrlWithApi("/viewNotifications");
                        requestParams.addBodyParameter("id",info.getId());
                        httpUtilsDownload.downloadDataByNew(requestParams);
                    }
                });
            } else if (info.getCid().equals("4")) {
                holder.system.setText(mContext.getString(R.string.system_message_club));
                holder.relate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentBookClub.putExtra("actId", info.getDetailId());
                        // The detail id is also committed to shared preferences as communityId;
                        // commit writes synchronously, so the value is stored before startActivity
                        // runs.
                        ApplicationUtils.spEditor.putString("communityId",info.getDetailId()).commit();
                        mContext.startActivity(intentBookClub);
                        if (holder.tips.getVisibility() == View.VISIBLE) {
                            holder.tips.setVisibility(View.GONE);
                        }
                        //点击后更新此条消息提醒的状态
                        requestParams = UrlPathUtils.backUrlWithApi("/viewNotifications");
                        requestParams.addBodyParameter("id",info.getId());
                        httpUtilsDownload.downloadDataByNew(requestParams);
                    }
                });
            } else if (info.getCid().equals("3")) {
                holder.system.setText(mContext.getString(R.string.system_message));
                holder.relate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.tips.getVisibility() == View.VISIBLE) {
                            holder.tips.setVisibility(View.GONE);
                        }
                        requestParams = UrlPathUtils.backUrlWithApi("/viewNotifications");
                        requestParams.addBodyParameter("id",info.getId());
                        httpUtilsDownload.downloadDataByNew(requestParams);
                        // cid 3 and cid 1 share intentMainFind and, unlike most branches, send the
                        // viewed request before starting the screen.
                        intentMainFind.putExtra("finderFragment",521);
                        mContext.startActivity(intentMainFind);
                    }
                });
            } else if (info.getCid().equals("2")) {
                holder.system.setText(mContext.getString(R.string.system_message));
                holder.relate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.tips.getVisibility() == View.VISIBLE) {
                            holder.tips.setVisibility(View.GONE);
                        }
                        // Only this branch writes to intentAllSec, so its extras are exactly the
                        // three set here.
                        intentAllSec.putExtra("currentFrag", 770);
                        intentAllSec.putExtra("actId", info.getDetailId());
                        intentAllSec.putExtra("actCategory", -2);
                        mContext.startActivity(intentAllSec);
                        //点击后更新此条消息提醒的状态
                        requestParams = UrlPathUtils.backUrlWithApi("/viewNotifications");
                        requestParams.addBodyParameter("id",info.getId());
                        httpUtilsDownload.downloadDataByNew(requestParams);
                    }
                });
            } else if (info.getCid().equals("1")) {
                holder.system.setText(mContext.getString(R.string.system_message_club));
                holder.relate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.tips.getVisibility() == View.VISIBLE) {
                            holder.tips.setVisibility(View.GONE);
                        }
                        //点击后更新此条消息提醒的状态
                        requestParams = UrlPathUtils.backUrlWithApi("/viewNotifications");
                        requestParams.addBodyParameter("id",info.getId());
                        httpUtilsDownload.downloadDataByNew(requestParams);
                        intentMainFind.putExtra("finderFragment",521);
                        mContext.startActivity(intentMainFind);
                    }
                });
            }else if (info.getCid().equals("9")) {
                holder.system.setText(mContext.getString(R.string.system_message_club));
                holder.relate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same handling as cid 4, including the shared-preferences write of
                        // communityId.
                        intentBookClub.putExtra("actId", info.getDetailId());
                        ApplicationUtils.spEditor.putString("communityId",info.getDetailId()).commit();
                        mContext.startActivity(intentBookClub);
                        if (holder.tips.getVisibility() == View.VISIBLE) {
                            holder.tips.setVisibility(View.GONE);
                        }
                        //点击后更新此条消息提醒的状态
                        requestParams = UrlPathUtils.backUrlWithApi("/viewNotifications");
                        requestParams.addBodyParameter("id",info.getId());
                        httpUtilsDownload.downloadDataByNew(requestParams);
                    }
                });
            }else if(info.getCid().equals("10")){
                // cid 10 uses a fixed label string instead of a string resource, and its tap
                // passes detailId to BookTaDescribeListActivity as userId.
                holder.system.setText("重要商机");
                holder.relate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentBookTaDes.putExtra("userId", info.getDetailId());
                        mContext.startActivity(intentBookTaDes);
                        if (holder.tips.getVisibility() == View.VISIBLE) {
                            holder.tips.setVisibility(View.GONE);
                        }
                        //点击后更新此条消息提醒的状态
                        requestParams = UrlPathUtils.backUrlWithApi("/viewNotifications");
                        requestParams.addBodyParameter("id",info.getId());
                        httpUtilsDownload.downloadDataByNew(requestParams);
                    }
                });
            } else {
                // Unknown cid: the label is blanked and the click listener removed, so a recycled
                // row does not keep the handler of the record it showed before.
                holder.system.setText("");
                holder.relate.setOnClickListener(null);
            }
        } else {
            // A null cid gets a fixed label; its tap deletes the message on the server through
            // /delCustomizeMsg rather than marking it viewed, and mList is left unchanged.
            holder.system.setText("示例官方");
            holder.relate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.tips.getVisibility() == View.VISIBLE) {
                        holder.tips.setVisibility(View.GONE);
                    }
                    //跳转至首页
                    CommonUseUtils.setMainFlag(3);
                    mContext.startActivity(intentMainAct);
                    //删除此条自定义消息
                    requestParams=UrlPathUtils.backUrlWithApi("/delCustomizeMsg");
                    requestParams.addBodyParameter("id",info.getId());
                    httpUtilsDownload.downloadDataByNew(requestParams);
                }
            });
        }
        // Set for every row whatever its cid; returning true consumes the long press, so the click
        // listener does not also fire.
        holder.relate.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                delPosition=position;
                // At this moment the stored position still indexes the pressed row, so the id read
                // here belongs to that record.
                delId=mList.get(delPosition).getId();
                dialog.show();
                return true;
            }
        });
        return convertView;
    }

    //初始化用于更新提醒状态的请求工具
    private void setViewNotificationUrl() {
        // One HttpUtilsDownload serves every viewed and custom-delete request sent from the rows;
        // its callback logs the raw result and parses it with fastjson, and a null parse result
        // skips the code check.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("systemInfoMsg", "result:" + result);
                JSONObject object = JSON.parseObject(result);
                if (object != null) {
                    int code = object.getInteger("code");
                    if (code == 0) {
                    }
                }
            }
        });
    }

    //ViewHolder为内部类
    public class ViewHolderMsgNotice {
        /**
         * msg, avatarMsg and imgV are hidden in the constructor, and getView never makes them
         * visible again.
         */
        TextView msg, system, content, time;
        ImageView avatarMsg, tips, imgV;
        RelativeLayout relate;

        //构造方法
        public ViewHolderMsgNotice(View view) {
            avatarMsg = (ImageView) view.findViewById(R.id.avatarMsg_msgNoticeItem);
            content = (TextView) view.findViewById(R.id.content_msgNoticeItem);
            time = (TextView) view.findViewById(R.id.time_itemNoticeMsg);
            msg = (TextView) view.findViewById(R.id.msgDescribe_msgNoticeItem);
            msg.setVisibility(View.GONE);
            relate = (RelativeLayout) view.findViewById(R.id.relate_msgNoticeItem);
            tips = (ImageView) view.findViewById(R.id.tips_msgNoticeItem);
            system = (TextView) view.findViewById(R.id.textMsg_msgNoticeItem);
            imgV = (ImageView) view.findViewById(R.id.v_accMsgItem);
            avatarMsg.setVisibility(View.GONE);
            imgV.setVisibility(View.GONE);
        }
    }
}
