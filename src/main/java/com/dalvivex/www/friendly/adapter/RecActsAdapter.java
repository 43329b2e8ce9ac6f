/*
 * Lists recommended activities and lets the user sign up for one from its row. A row's button
 * checks the companyInfoHave preference. If it is set, the row's button and activity id go into
 * shared fields and a confirm dialog opens; otherwise a prompt dialog links to AccMainActivity so
 * company details can be filled in. Confirming posts the id to /activity_signUp through
 * HttpUtilsDownload, and its callback restyles the remembered button. Both dialogs and the
 * download helper are built once in the constructor, and enlistBtn and actId hold only the latest
 * click.
 */
package com.dalvivex.www.friendly.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.bean.RecActInfoData;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

import org.xutils.http.RequestParams;

public class RecActsAdapter extends MyBaseAdapter<RecActInfoData> {
    private boolean isSearch;
    private Intent intent;
    //dialog
    private Button cancel;
    private Button ok;
    private TextView textView;
    /**
     * Set on each sign-up click and read when the confirm button posts, so it holds the id from
     * the most recent row clicked.
     */
    private String actId;
    /**
     * Holds the button of the row last clicked. The response callback restyles this button rather
     * than one looked up by id.
     */
    private Button enlistBtn;//报名活动按钮
    private TextView textViewSure;
    private TextView sure;
    //可能取消可能确定的dialog
    private HttpUtilsDownload httpUtilsDownload;
    private RequestParams requestParams;
    private Dialog dialog;
    //提示公司审核地dialog
    private Intent intentAccMain;
    private Dialog dialogAct;
    public RecActsAdapter(List<RecActInfoData> mList, Context mContext, boolean isSearch) {
        super(mList, mContext);
        this.isSearch = isSearch;
        intent = new Intent(".friendly.activity.PhoneBookSecActivity");
        //dialog
        enlistActDialog();//报名活动dialog

        waringAlertDialog();//提醒往公司信息那边填写。
    }

    @Override
    public View getView(final int mPosition, View convertView, ViewGroup parent) {
        final ViewHolderClubsActs viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_club_acts_list, parent, false);
            viewHolder = new ViewHolderClubsActs(convertView);
        } else {
            viewHolder = (ViewHolderClubsActs) convertView.getTag();
        }
        final RecActInfoData recActInfoData = mList.get(mPosition);
        // Only the exact string 1 shows the top label; any other value hides it, which also resets
        // a recycled row.
        if (recActInfoData.getIs_top().equals("1")) {
            viewHolder.top.setVisibility(View.VISIBLE);
        } else {
            viewHolder.top.setVisibility(View.GONE);
        }
        UrlPathUtils.toSetLogoOrPic(viewHolder.avatar,recActInfoData.getPic());
        viewHolder.theme.setText(recActInfoData.getTitle());//主题
        // start_time is formatted by CommonUseUtils.setupMillsToDate and prefixed with the Chinese
        // label for time.
        viewHolder.time.setText("时间：" + CommonUseUtils.setupMillsToDate(recActInfoData.getStart_time()));//时间
        viewHolder.address.setText("地点：" + recActInfoData.getAddress());//地址
        // A recycled row may carry the signed-up look of another activity, so the button starts
        // each bind as the inflated enlist-now button.
        viewHolder.enlists.setText(mContext.getString(R.string.enlist_act_now));
        viewHolder.enlists.setEnabled(true);
        // setBackground exists from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewHolder.enlists.setBackground(viewHolder.enlistsBg);
        } else {
            viewHolder.enlists.setBackgroundDrawable(viewHolder.enlistsBg);
        }
        viewHolder.enlists.setTextColor(viewHolder.enlistsColors);
        viewHolder.enlists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing preference reads as false, which opens the prompt dialog instead of
                // the sign-up confirm.
                if (ApplicationUtils.sharedPreferences.getBoolean("companyInfoHave",false)){//公司信息已经完善，报名活动。
                    enlistBtn = viewHolder.enlists;
                    actId = recActInfoData.getId();
                    // The isShowing check keeps a repeated tap from showing the same dialog again.
                    if (!dialog.isShowing()){
                        dialog.show();
                    }
                }else {
                    if (!dialogAct.isShowing()){
                        dialogAct.show();
                    }
                }
            }
        });
        return convertView;
    }

    public class ViewHolderClubsActs {
        public ImageView avatar;  //头像
        public TextView theme; //活动主题
        public TextView time;  //创建活动时间
        public TextView address; //活动地点
        public TextView top;
        public RelativeLayout relate;
        public Button enlists;//报名按钮
        /**
         * The inflated background and text colors are captured once per view, so each bind can
         * restore the enlist-now look.
         */
        private Drawable enlistsBg;
        private ColorStateList enlistsColors;

        public ViewHolderClubsActs(View view) {
            view.setTag(this);
            avatar = (ImageView) view.findViewById(R.id.avatar_actsListItem);
            theme = (TextView) view.findViewById(R.id.theme_actsListItem);
            time = (TextView) view.findViewById(R.id.time_actsListItem);
            address = (TextView) view.findViewById(R.id.address_actsListItem);
            top = (TextView) view.findViewById(R.id.top_actsListItem);
            relate = (RelativeLayout) view.findViewById(R.id.actsRelate_actsListItem);
            enlists = (Button) view.findViewById(R.id.enlists_actsListItem);
            enlistsBg = enlists.getBackground();
            enlistsColors = enlists.getTextColors();
        }
    }
    //报名活动dialog
    public void enlistActDialog() {
        // Creates the download helper before the confirm listener that uses it can be attached and
        // clicked.
        enlistAct();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_enlist_act,null);
        cancel = (Button) view.findViewById(R.id.cancel_enlistDialog);
        ok = (Button) view.findViewById(R.id.ok_enlistDialog);
        textView = (TextView) view.findViewById(R.id.text_enlistDialog);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each confirm builds a fresh request carrying only the current id.
                requestParams = UrlPathUtils.backUrlWithApi("/activity_signUp");
                requestParams.addBodyParameter("id", actId);
                // The response arrives in the callback built by enlistAct, which also dismisses
                // the dialog.
                httpUtilsDownload.downloadDataByNew(requestParams);
            }
        });
        builder.setView(view);
        dialog = builder.create();
        // Touches outside the confirm dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
    }
    //报名活动
    private void  enlistAct(){
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String resultInfo) {
                AllBeanInfo allBeanInfo = JSONObject.parseObject(resultInfo, AllBeanInfo.class);
                // A code of 0 means success: the remembered button shows the signed-up text, is
                // disabled and turns gray. Any other code shows the server's error message
                // instead.
                if (allBeanInfo.getCode() == 0) {
                    UrlPathUtils.setupToast(mContext, mContext.getResources().getString(R.string.success));
                    enlistBtn.setText(mContext.getString(R.string.also_enlist_act));
                    enlistBtn.setEnabled(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        enlistBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_gray_button_solid_bg));
                    } else {
                        enlistBtn.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.selector_gray_button_solid_bg));
                    }
                    enlistBtn.setTextColor(ContextCompat.getColor(mContext, R.color.colorGrayClubSearch));
                } else {
                    UrlPathUtils.setupToast(mContext, allBeanInfo.getErrorMessage());
                }
                // Dismissing after either outcome lets the user tap enlist again after a failure.
                dialog.dismiss();
            }
        });
        requestParams = UrlPathUtils.backUrlWithApi("/activity_signUp");
    }
    //提示公司信息
    private void waringAlertDialog() {
        intentAccMain = new Intent(".friendly.activity.AccMainActivity");
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_alert_audit, null);
        textViewSure = (TextView) view.findViewById(R.id.text_alertDialog);
        sure = (TextView) view.findViewById(R.id.sure_auditDialog);
        // The message comes from complete_info, while the button text is set in code.
        textViewSure.setText(mContext.getString(R.string.complete_info));
        sure.setText("去完善");
        builder.setView(view);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target activity is resolved by action string, and currentFrag is sent as the
                // id avatar_accMainFrag.
                intentAccMain.putExtra("currentFrag", R.id.avatar_accMainFrag);
                mContext.startActivity(intentAccMain);
                // Closing the prompt after launching means that returning from AccMainActivity
                // does not show it again.
                if (dialogAct.isShowing()) {
                    dialogAct.dismiss();
                }
            }
        });
        dialogAct = builder.create();
        // The prompt is centered and ignores touches outside it.
        dialogAct.getWindow().setGravity(Gravity.CENTER);
        dialogAct.setCanceledOnTouchOutside(false);
    }
}
