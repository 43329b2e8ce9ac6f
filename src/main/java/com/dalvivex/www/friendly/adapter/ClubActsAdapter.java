/*
 * Binds activity rows in a list and lets the user sign up for one activity through a confirm
 * dialog that posts a sign-up request. The constructor builds both dialogs once. getView then
 * routes each enlist tap by the "companyInfoHave" preference, either to the confirm dialog or to a
 * prompt that opens the account screen. A tap stores the chosen activity id and its row button in
 * shared fields, and the OK handler and the network callback read them later, so only the most
 * recently tapped row is acted on. On a zero result code that stored button is greyed out and
 * disabled.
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
import com.dalvivex.www.friendly.bean.ActivityInfoData;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

import org.xutils.http.RequestParams;

public class ClubActsAdapter extends MyBaseAdapter<ActivityInfoData> {
    /**
     * Prompt shown instead of the sign-up dialog when the "companyInfoHave" preference is false;
     * waringAlertDialog builds it once.
     */
    private Dialog dialogAct;
    private Intent intentAccMain;
    private TextView textViewSure, sure;
    private boolean isSearch = false;

    public ClubActsAdapter(List<ActivityInfoData> list, Context context, boolean isSearch) {
        super(list, context);
        this.isSearch = isSearch;
        // Both dialogs are built before any row is bound, because the click listeners set in
        // getView call isShowing on them and a null field there would throw.
        enlistActDialog();
        waringAlertDialog();
    }

    /**
     * actId and enlistBtn hold the row picked by the latest enlist tap. The OK handler sends actId
     * and the response callback restyles enlistBtn, so a second tap before the reply arrives
     * retargets both.
     */
    private String actId;
    private Button enlistBtn;
    /**
     * Confirm dialog built in enlistActDialog; touching outside does not close it, only Cancel or
     * the response callback does.
     */
    private Dialog dialog;
    /**
     * These fields belong to this ClubActsAdapter instance and are assigned when it is constructed.
     */
    private HttpUtilsDownload httpUtilsDownload;
    private Button cancel;
    private Button ok;
    private TextView textView;
    private RequestParams requestParams;

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Each inflated row gets one holder, kept as the view's tag, so a recycled view brings
        // back its holder and the button's original look.
        final ViewHolderClubsActs holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_club_acts_list, viewGroup, false);
            holder = new ViewHolderClubsActs(view);
        } else {
            holder = (ViewHolderClubsActs) view.getTag();
        }
        final ActivityInfoData data = mList.get(position);
        UrlPathUtils.toSetLogoOrPic(holder.avatar, data.getPic());
        holder.theme.setText(data.getTitle());
        holder.time.setText("时间：" + data.getAddtime());
        holder.address.setText("发布人：" + data.getUserName());
        // A recycled row may carry the signed-up look of another activity, so the button starts
        // each bind as the inflated enlist-now button.
        holder.enlists.setText(mContext.getString(R.string.enlist_act_now));
        holder.enlists.setEnabled(true);
        // setBackground exists only from API 16 (JELLY_BEAN); older releases fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.enlists.setBackground(holder.enlistsBg);
        } else {
            holder.enlists.setBackgroundDrawable(holder.enlistsBg);
        }
        holder.enlists.setTextColor(holder.enlistsColors);

        holder.enlists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preference is read on every tap rather than at bind time, so once company
                // info is complete, taps reach the sign-up dialog without a rebind. Without it,
                // the complete-info prompt opens instead and nothing is stored.
                if (ApplicationUtils.sharedPreferences.getBoolean("companyInfoHave", false)) {
                    actId = data.getAid();
                    enlistBtn = holder.enlists;
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                } else {
                    if (!dialogAct.isShowing()) {
                        dialogAct.show();
                    }
                }
            }
        });
        return view;
    }

    /**
     * 会员报名
     */
    public void enlistActDialog() {
        // enlistAct runs first so that httpUtilsDownload, which the OK handler uses, exists before
        // the dialog can be shown.
        enlistAct();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_enlist_act, null);
        cancel = (Button) view.findViewById(R.id.cancel_enlistDialog);
        ok = (Button) view.findViewById(R.id.ok_enlistDialog);
        textView = (TextView) view.findViewById(R.id.text_enlistDialog);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog; actId and enlistBtn keep their values until the
                // next tap overwrites them.
                dialog.cancel();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after sending and is dismissed by the response callback.
                requestParams = UrlPathUtils.backUrlWithApi("/activity_signUp");
                requestParams.addBodyParameter("id", actId);
                httpUtilsDownload.downloadDataByNew(requestParams);
            }
        });

        builder.setView(view);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 报名接口
     */
    private void enlistAct() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String str) {
                // The reply is parsed into AllBeanInfo: code 0 is success, and any other code
                // shows the server's error message.
                AllBeanInfo allBeanInfo = JSONObject.parseObject(str, AllBeanInfo.class);
                if (allBeanInfo.getCode() == 0) {
                    UrlPathUtils.setupToast(mContext, mContext.getResources().getString(R.string.success));
                    // Only the button remembered at tap time changes: it gets the already-enlisted
                    // text, is disabled, and takes the grey background and text color.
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
                // The dialog closes after either outcome.
                dialog.dismiss();
            }
        });
        // Recreated on each OK press, where the "id" body parameter is added.
        requestParams = UrlPathUtils.backUrlWithApi("/activity_signUp");
    }

    /**
     * 去完善企业资料
     */
    private void waringAlertDialog() {
        // The intent names an action string, not a class; on tap the "currentFrag" extra tells the
        // started screen which view id to show.
        intentAccMain = new Intent(".friendly.activity.AccMainActivity");
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_alert_audit, null);
        textViewSure = (TextView) view.findViewById(R.id.text_alertDialog);
        sure = (TextView) view.findViewById(R.id.sure_auditDialog);
        textViewSure.setText(mContext.getString(R.string.complete_info));
        sure.setText("去完善");
        builder.setView(view);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentAccMain.putExtra("currentFrag", R.id.avatar_accMainFrag);
                mContext.startActivity(intentAccMain);
                if (dialogAct.isShowing()) {
                    dialogAct.dismiss();
                }
            }
        });
        dialogAct = builder.create();
        // Outside taps are ignored, so the button is the way on to the account screen.
        dialogAct.getWindow().setGravity(Gravity.CENTER);
        dialogAct.setCanceledOnTouchOutside(false);
    }

    /**
     * Besides the child views, it keeps the enlist button's background and text colors as
     * inflated, so getView can restore them on each bind.
     */
    public class ViewHolderClubsActs {
        public TextView time;
        public TextView theme;
        public ImageView avatar;
        public TextView address;
        public RelativeLayout relate;
        public Button enlists;
        private Drawable enlistsBg;
        private ColorStateList enlistsColors;

        public ViewHolderClubsActs(View view) {
            view.setTag(this);
            avatar = (ImageView) view.findViewById(R.id.avatar_actsListItem);
            theme = (TextView) view.findViewById(R.id.theme_actsListItem);
            time = (TextView) view.findViewById(R.id.time_actsListItem);
            address = (TextView) view.findViewById(R.id.address_actsListItem);
            relate = (RelativeLayout) view.findViewById(R.id.actsRelate_actsListItem);
            enlists = (Button) view.findViewById(R.id.enlists_actsListItem);
            enlistsBg = enlists.getBackground();
            enlistsColors = enlists.getTextColors();
        }
    }
}
