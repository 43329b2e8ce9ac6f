/*
 * Builds the rows of a consultation chat. A ServiceData message becomes a left bubble when its pid
 * is not "0" and a right bubble when it is. The message text goes in a separately inflated text
 * view that is added to the bubble's frame. Rows are shown in reverse list order. Each text view
 * built gets a long-press handler that shows a small dialog whose only visible item is copy. Every
 * new text holder replaces the adapter's shared dialog field.
 */
package com.dalvivex.www.friendly.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.ServiceData;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

/**
 * 咨询服务聊天列表Adapter
 */
public class AdvisoryMsgListAdapter extends MyBaseAdapter<ServiceData> {

    /**
     * These hold the parts of the most recently built row; getView overwrites them on every call.
     */
    private ViewHolderTalkLeft holderTalkLeft;
    private ViewHolderTalkRight holderTalkRight;
    private ViewHolderTalkText holderText;
    private String TAG = "talk";
    private Intent intent = new Intent(".friendly.activity.PhoneBookSecActivity");
    private Intent intentClubSec = new Intent(".friendly.activity.PhoneBookClubSecActivity");
    private Dialog dialog;

    public AdvisoryMsgListAdapter(List<ServiceData> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Position i reads index getCount() - 1 - i. With three messages, row 0 shows mList.get(2)
        // and row 2 shows mList.get(0).
        ServiceData data = mList.get(getCount() - 1 - i);
        /**
         * 左边
         */
        if (!data.getPid().equals("0")) {
            // A new row is inflated on every call, whether or not convertView is given. So a
            // bubble's frame only ever holds the text view added for the current message.
            convertView = mInflater.inflate(R.layout.item_talk_left, viewGroup, false);
            holderTalkLeft = new ViewHolderTalkLeft(convertView);

            // The text view is inflated with no parent so it can be added to the bubble's frame
            // below. Its holder also builds a dialog for it.
            View textConvertView = mInflater.inflate(R.layout.item_talk_text, null);
            holderText = new ViewHolderTalkText(textConvertView);

            // The left avatar is always the fixed all_m image, while the right holder loads the
            // user's own photo.
            holderTalkLeft.avatar.setImageResource(R.mipmap.all_m);
            holderTalkLeft.frame.addView(textConvertView);
            holderTalkLeft.time.setText(CommonUseUtils.setupMillsToDate(data.getAddtime()));
            holderText.textMsg.setText(data.getContent());
        } else {
            /**
             * 右边
             */
            convertView = mInflater.inflate(R.layout.item_talk_right, viewGroup, false);
            holderTalkRight = new ViewHolderTalkRight(convertView);

            View textConvertView = mInflater.inflate(R.layout.item_talk_text, null);
            holderText = new ViewHolderTalkText(textConvertView);
            holderTalkRight.frame.addView(textConvertView);
            holderTalkRight.time.setText(CommonUseUtils.setupMillsToDate(data.getAddtime()));
            holderText.textMsg.setText(data.getContent());
        }
        return convertView;
    }

    /**
     * 长按文字信息弹出对话框
     */
    public Dialog setupDialog() {
        // Builds a fresh AlertDialog around dialog_talk on each call. It stores the dialog in the
        // shared dialog field and returns it. ViewHolderTalkText calls this once for every text
        // view it wraps.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_talk, null);
        TextView delete = (TextView) convertView.findViewById(R.id.delete_longTalkDialog);
        TextView forward = (TextView) convertView.findViewById(R.id.forward_longTalkDialog);
        TextView copy = (TextView) convertView.findViewById(R.id.copy_longTalkDialog);
        TextView collect = (TextView) convertView.findViewById(R.id.collect_longTalkDialog);
        /**
         * 隐藏转发、删除、收藏
         */
        forward.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);
        collect.setVisibility(View.GONE);
        builder.setView(convertView);
        final Dialog created = builder.create();
        /**
         * 点击复制，关闭对话框
         */
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dismisses the dialog built in this call.
                created.dismiss();
            }
        });
        dialog = created;
        // The window of the created dialog is centred before the dialog is ever shown.
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    public class ViewHolderTalkLeft {
        public TextView time;
        public ImageView avatar;
        public FrameLayout frame;

        public ViewHolderTalkLeft(View convertView) {
            time = (TextView) convertView.findViewById(R.id.time_talkLeftItem);
            avatar = (ImageView) convertView.findViewById(R.id.avatar_talkLeftItem);
            frame = (FrameLayout) convertView.findViewById(R.id.frame_talkLeftItem);
        }
    }

    public class ViewHolderTalkRight {
        public TextView time;
        public ImageView avatar;
        public FrameLayout frame;

        public ViewHolderTalkRight(View convertView) {
            // Tags the row and loads the avatar at once from the user_photo_url preference, which
            // defaults to an empty string. ApplicationUtils.sharedPreferences must already be set
            // up.
            convertView.setTag(this);
            time = (TextView) convertView.findViewById(R.id.time_talkRightItem);
            frame = (FrameLayout) convertView.findViewById(R.id.frame_talkRightItem);
            avatar = (ImageView) convertView.findViewById(R.id.avatar_talkRightItem);
            UrlPathUtils.toSetLogoOrPic(avatar, ApplicationUtils.sharedPreferences.getString("user_photo_url", ""));
        }
    }

    public class ViewHolderTalkText {
        public TextView textMsg;

        public ViewHolderTalkText(View convertView) {
            convertView.setTag(this);
            // This assigns the shared dialog field. Every long-press listener reads that field
            // when pressed, so it shows the dialog built by the most recent text holder.
            dialog = setupDialog();
            textMsg = (TextView) convertView.findViewById(R.id.msgText_talkTextItem);
            /**
             * 长按消息体，出现弹框
             */

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    dialog.show();
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }


}
