/*
 * Shows people applying to join a community, either as processed entries labelled passed or not
 * passed, or as pending entries with a review button. The constructor's category picks which. The
 * review button stores the applicant and opens a dialog whose two buttons send an approve or a
 * reject request. A reply with code 0 removes that applicant, rewrites the caller's pending-count
 * label and notifies the EditFinishListener.
 */
package com.dalvivex.www.friendly.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.api.EditFinishListener;
import com.dalvivex.www.friendly.bean.ApplyPeopleInfo;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.TextColorSizeUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

import org.xutils.http.RequestParams;

public class ClubApplyJoinAdapter extends MyBaseAdapter<ApplyPeopleInfo> {
    /**
     * Passed to the listener after a successful review: ADAPTER_REFRESH_NO once the list is empty,
     * ADAPTER_REFRESH_ALSO while entries remain.
     */
    public static final int ADAPTER_REFRESH_ALSO = 1;
    public static final int ADAPTER_REFRESH_NO = 0;
    private boolean isDismiss = false;
    private Intent intent = new Intent(".friendly.activity.AllSecActivity");
    private int category;
    private Dialog dialog;
    /**
     * audit is the label passed in by the caller, separate from each row's audit text;
     * setupTextColor writes the pending count into it.
     */
    private TextView cancel, sure, audit;
    /**
     * applyId and appLyPosition hold the applicant of the latest review tap; the dialog buttons
     * read them when tapped.
     */
    private String applyId, communityId;
    private int appLyPosition;
    private HttpUtilsDownload httpUtilsDownload;

    /**
     * May stay null; every call site checks it first.
     */
    private EditFinishListener mEditListener;

    public void setmEditListener(EditFinishListener mEditListener) {
        this.mEditListener = mEditListener;
    }

    public ClubApplyJoinAdapter(List<ApplyPeopleInfo> list, Context context, int category, TextView audit, String communityId) {
        super(list, context);
        this.category = category;
        this.audit = audit;
        this.communityId = communityId;
        // Built here so the review button's handler has a dialog to show.
        rejustDialog();
    }

    @Override
    public View getView(final int mPosition, View view, ViewGroup viewGroup) {
        ViewHolderNewFriend holderNewFriend = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.club_apply_join, viewGroup, false);
            holderNewFriend = new ViewHolderNewFriend(view);
        } else {
            holderNewFriend = (ViewHolderNewFriend) view.getTag();
        }
        final ApplyPeopleInfo info = mList.get(mPosition);
        // 已处理
        if (category == 1) {
            holderNewFriend.agree.setVisibility(View.INVISIBLE);
            holderNewFriend.audit.setVisibility(View.VISIBLE);
            if (info.getStatus().equals("1")) {
                holderNewFriend.audit.setText("已通过");
            } else {
                holderNewFriend.audit.setText("未通过");
            }
            holderNewFriend.agree.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));
            holderNewFriend.agree.setBackgroundResource(R.drawable.selector_button_solid_bg);

        } else if (category == 2) {
            holderNewFriend.agree.setVisibility(View.VISIBLE);
            holderNewFriend.audit.setVisibility(View.GONE);
            holderNewFriend.agree.setText("审核");
            holderNewFriend.agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Showing the dialog before the fields are set is harmless, since its buttons
                    // read them only when tapped, after this handler returns.
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                    applyId = info.getId();
                    appLyPosition = mPosition;
                }
            });
        }
        UrlPathUtils.toSetLogoOrPic(holderNewFriend.avatar, info.getFace());
        holderNewFriend.name.setText(info.getName());
        holderNewFriend.enName.setText(info.getEnglish_name());
        holderNewFriend.mobile.setText("手机：" + info.getMobile());
        return view;
    }

    /**
     * The first 4 characters stay plain and the rest take the cyan color. For "未审核：3人" (length 6),
     * "3人" is colored, so callers keep a 4-character prefix.
     */
    public void setupTextColor(String text) {
        audit.setText(TextColorSizeUtils.setTextPartColorByNeed(
                text,
                4,
                text.length(),
                ContextCompat.getColor(mContext, R.color.colorCyanBtnText)));
    }

    private void enlistApply(String id, final int mPosition, String status) {
        // The applicant is captured now and removed as an object in the callback, not by index, so
        // the same entry is removed even if the list shifts before the reply.
        final ApplyPeopleInfo reviewed = mList.get(mPosition);
        // Only code 0 changes anything. The row is removed, the counter is rewritten, and the
        // listener is told ADAPTER_REFRESH_NO when the list is now empty, otherwise
        // ADAPTER_REFRESH_ALSO. Other codes leave the list untouched.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String str) {
                JSONObject object = JSON.parseObject(str);
                if (object.getInteger("code") == 0) {
                    mList.remove(reviewed);
                    setupTextColor("未审核：" + mList.size() + "人");
                    notifyDataSetChanged();
                    if (mEditListener != null && mList.size() == 0) {
                        mEditListener.editFinish(ADAPTER_REFRESH_NO);
                    } else if (mEditListener != null) {
                        mEditListener.editFinish(ADAPTER_REFRESH_ALSO);
                    }
                }
            }
        });
        // The body carries the community id, the applicant id and the status chosen by the dialog
        // button.
        RequestParams params = UrlPathUtils.backUrlWithApi("/communityCheckMember");
        params.addBodyParameter("communityId", communityId);
        params.addBodyParameter("id", id);
        params.addBodyParameter("status", status);
        httpUtilsDownload.downloadDataByNew(params);

    }

    /**
     * Each dialog button sends its request and closes the dialog at once, without waiting for the
     * reply.
     */
    private void rejustDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_apply_audit, null);
        cancel = (TextView) view.findViewById(R.id.cancel_auditDialog);
        sure = (TextView) view.findViewById(R.id.ok_auditDialog);
        builder.setView(view);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enlistApply(applyId, appLyPosition, "1");   // 1通过，2拒绝
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enlistApply(applyId, appLyPosition, "2");   // 1通过，2拒绝
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    public class ViewHolderNewFriend {
        public ImageView avatar;
        public TextView name;
        public TextView enName;
        public TextView company;
        public TextView mobile;
        public Button agree;
        public TextView audit;

        public ViewHolderNewFriend(View view) {
            // Tagging the row lets getView take this holder back from a recycled view.
            view.setTag(this);
            avatar = (ImageView) view.findViewById(R.id.avatar_clubApplyItem);
            name = (TextView) view.findViewById(R.id.name_clubApplyItem);
            enName = (TextView) view.findViewById(R.id.enName_clubApplyItem);
            company = (TextView) view.findViewById(R.id.company_clubApplyItem);
            mobile = (TextView) view.findViewById(R.id.phone_clubApplyItem);
            agree = (Button) view.findViewById(R.id.agree_clubApplyItem);
            audit = (TextView) view.findViewById(R.id.audit_clubApplyItem);
        }
    }
}
