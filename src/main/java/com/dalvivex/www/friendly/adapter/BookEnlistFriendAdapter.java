/*
 * Lists people signed up for an activity in one of three modes chosen by category. Mode 0 shows an
 * add button, mode 1 marks each person as passed, and mode 2 lets each one be allowed or refused
 * through a two-choice dialog. An audit choice queues the row and posts to /activity_audit. The
 * single HttpUtilsDownload callback built in the constructor takes rows off that queue in order
 * and removes them from the list. It then rewrites the pending count in an external text view and
 * tells the edit listener whether rows remain.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.BookTaDescribeListActivity;
import com.dalvivex.www.friendly.api.EditFinishListener;
import com.dalvivex.www.friendly.bean.EnlistData;
import com.dalvivex.www.friendly.dialog.ChangeSexDialog;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.TextColorSizeUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 报名列表
 */
public class BookEnlistFriendAdapter extends MyBaseAdapter<EnlistData> {
    /**
     * These values go to EditFinishListener.editFinish after each audit answer: 1 when rows
     * remain, 0 when the list is empty.
     */
    public static final int ADAPTER_REFRESH_ALSO = 1;
    public static final int ADAPTER_REFRESH_NO = 0;

    /**
     * These implicit action intents are reused for every click, and each click overwrites the
     * currentFrag extra before starting one.
     */
    private Intent intentAllSec = new Intent(".friendly.activity.AllSecActivity");
    private Intent intentTaDes;
    private Intent intentPBSec = new Intent(".friendly.activity.PhoneBookSecActivity");
    private int category;
    /**
     * This text view lies outside the list and receives the pending count from setupTextColor; it
     * is separate from each row's holder.audit.
     */
    private TextView audit;
    private EditFinishListener mEditListener;
    private ArrayList<String> listAudit;
    /**
     * One choice dialog is shared by all rows; each audit click installs a new listener tied to
     * that row.
     */
    private ChangeSexDialog dialog;
    private String actId;
    /**
     * This holds the last audited position and is only logged in the callback.
     */
    private int pos;
    /**
     * Holds rows whose audit request was sent but not yet answered, oldest first. Each answer
     * removes the first entry, so answers are matched to rows in request order.
     */
    private List<EnlistData> pendingAudit = new ArrayList<>();
    private HttpUtilsDownload httpUtilsDownload;
    private RequestParams requestParams;

    public void setmEditListener(EditFinishListener editFinishListener) {
        this.mEditListener = editFinishListener;
    }

    public BookEnlistFriendAdapter(List<EnlistData> list, Context context, int category, TextView audit, String actId) {
        super(list, context);
        intentTaDes = new Intent(context, BookTaDescribeListActivity.class);
        this.category = category;
        this.audit = audit;
        this.actId = actId;
        listAudit = new ArrayList<>();
        listAudit.add("允许");
        listAudit.add("拒绝");
        dialog = new ChangeSexDialog(context, listAudit);

        // This call must run here because it creates httpUtilsDownload, which the audit click uses
        // without a null check.
        enlistAudit();
    }

    @Override
    public View getView(final int mPosition, View convertView, ViewGroup viewGroup) {
        ViewHolderNewFriend holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_book_new_friend, viewGroup, false);
            holder = new ViewHolderNewFriend(convertView);
        } else {
            holder = (ViewHolderNewFriend) convertView.getTag();
        }
        final EnlistData enlistData = mList.get(mPosition);
        // Category 0 sets only the button state and the click handlers. Name, avatar image,
        // company, job and mobile are filled only in the other categories.
        if (category == 0) {
            holder.add.setClickable(true);
            holder.add.setText("添加");
            holder.add.setVisibility(View.VISIBLE);
            holder.audit.setVisibility(View.GONE);
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intentPBSec.putExtra("currentFrag", 520);
                    mContext.startActivity(intentPBSec);
                }
            });
            /**
             * 点击添加
             */
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's own view id is passed as the currentFrag extra.
                    intentAllSec.putExtra("currentFrag", R.id.add_bookFriendItem);
                    mContext.startActivity(intentAllSec);
                }
            });
        } else {
            // A category other than 0, 1 or 2 leaves the button as the recycled row had it.
            if (category == 1) {
                /**
                 * 显示“已通过”，按钮不可点击
                 */
                holder.add.setVisibility(View.VISIBLE);
                holder.add.setText("已通过");
                holder.audit.setVisibility(View.GONE);
                holder.add.setClickable(false);
            } else if (category == 2) {
                /**
                 * 点击审核
                 */
                holder.add.setText("审核");
                holder.add.setClickable(true);
                holder.add.setVisibility(View.VISIBLE);
                holder.audit.setVisibility(View.GONE);
                holder.add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.show();
                        // The listener is set after show() and replaced on each click, so a choice
                        // applies to the row whose button opened the dialog.
                        dialog.setWheelListener(new ChangeSexDialog.OnTextCListener() {
                            @Override
                            public void onClick(String choice) {
                                // pendingAudit records the row so the server callback can remove it.
                                pos = mPosition;
                                pendingAudit.add(enlistData);
                                // The params are rebuilt for each choice, so fields from an
                                // earlier request are not carried over.
                                requestParams = UrlPathUtils.backUrlWithApi("/activity_audit");
                                requestParams.addBodyParameter("aid", actId);
                                // 允许 sends audit "1"; any other choice, which here can only be 拒绝,
                                // sends "2".
                                if (choice.equals("允许")) {
                                    requestParams.addBodyParameter("audit", "1");
                                } else {
                                    requestParams.addBodyParameter("audit", "2");
                                }
                                requestParams.addBodyParameter("id", enlistData.getId());
                                // The answer arrives in the callback set up by enlistAudit, which
                                // removes the oldest queued row.
                                httpUtilsDownload.downloadDataByNew(requestParams);
                            }
                        });
                    }
                });
            }
            UrlPathUtils.toSetLogoOrPic(holder.avatar, enlistData.getFace());
            holder.name.setText(enlistData.getName());
            // getCompany() must not be null for rows in categories 1 and 2.
            holder.company.setText("公司：" + enlistData.getCompany().getName());
            holder.job.setText("职位：" + enlistData.getCompany().getJobName());
            holder.enName.setText(enlistData.getMobile());
            /**
             * 点击头像 ，进入TaList界面
             */
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intentTaDes.putExtra("userId", enlistData.getId());
                    mContext.startActivity(intentTaDes);
                }
            });
        }
        return convertView;
    }

    /**
     * @param str 设置文字颜色
     */
    public void setupTextColor(String str) {
        // Colours from index 4 to the end of the string. For "未审核：6人" (length 6) that colours
        // "6人", and for "未审核：12人" it colours "12人". The first four characters keep the view's own
        // colour.
        audit.setText(TextColorSizeUtils.setTextPartColorByNeed(str, 4, str.length(), ContextCompat.getColor(mContext, R.color.colorCyanBtnText)));
    }

    public class ViewHolderNewFriend {
        public ImageView avatar;
        public TextView name;
        public TextView enName;
        public TextView company;
        public TextView job;
        public Button add;
        public TextView audit;

        public ViewHolderNewFriend(View convertView) {
            convertView.setTag(this);
            avatar = (ImageView) convertView.findViewById(R.id.avatar_bookFriendItem);
            name = (TextView) convertView.findViewById(R.id.name_bookFriendItem);
            enName = (TextView) convertView.findViewById(R.id.enName_bookFriendItem);
            // The mobile line gets the black text colour in every row's holder.
            enName.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlackTextAll));
            company = (TextView) convertView.findViewById(R.id.company_bookFriendItem);
            job = (TextView) convertView.findViewById(R.id.job_bookFriendItem);
            add = (Button) convertView.findViewById(R.id.add_bookFriendItem);
            audit = (TextView) convertView.findViewById(R.id.audit_bookFriendItem);
        }
    }

    /**
     * 审核
     */
    public void enlistAudit() {
        // The callback removes the audited row, updates the pending count and tells the listener
        // whether anything is left. Any exception, such as no pending row, is printed, and
        // the list is still refreshed.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                /**
                 * 更新显示，{未审核：6人}
                 */
                try {
                    MyLog.i("enlistAudti", "result:" + result + " " + pos);
                    // The result is only logged, and the oldest queued row is removed whatever the
                    // server returned. With three rows and one answer, the count then reads
                    // 未审核：2人.
                    mList.remove(pendingAudit.remove(0));
                    setupTextColor("未审核：" + mList.size() + "人");
                    if (mEditListener != null) {
                        if (mList.size() == 0) {
                            mEditListener.editFinish(ADAPTER_REFRESH_NO);
                        } else {
                            mEditListener.editFinish(ADAPTER_REFRESH_ALSO);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                notifyDataSetChanged();
            }
        });
        // The /activity_audit request is built here and rebuilt for each choice, with aid fixed to
        // actId. The audit and id fields are added when a choice is made.
        requestParams = UrlPathUtils.backUrlWithApi("/activity_audit");
        requestParams.addBodyParameter("aid", actId);
    }
}
