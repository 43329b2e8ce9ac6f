/*
 * Binds activity search results to rows of item_club_acts_list and runs a sign-up flow from each
 * row's button. The constructor builds two dialogs once, and all rows share them: a confirm dialog
 * that posts to /activity_signUp, and a reminder dialog shown when the "companyInfoHave"
 * preference is false. A button tap stores that row's id in actId and its button in enlistBtn
 * before the confirm dialog opens. The network callback later reads enlistBtn to gray the button
 * out, so these fields always describe the most recently tapped row. Tapping the row body opens an
 * activity screen through an implicit intent carrying the row's id.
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
import android.support.v7.widget.RecyclerView;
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
import com.dalvivex.www.friendly.bean.SearchResultActInfoData;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

import org.xutils.http.RequestParams;

public class SearchResultActsAdapter extends RecyclerView.Adapter<SearchResultActsAdapter.ViewHolderSearchActs> {
    private Dialog dialog;
    private RequestParams requestParams;
    private HttpUtilsDownload httpUtilsDownload;
    private List<SearchResultActInfoData> mList;
    private Context mContext;
    private Button cancel;
    private Button ok;
    private TextView textView;
    /**
     * Id of the activity whose sign-up button was tapped last; the confirm dialog's ok handler
     * reads it when it builds the request.
     */
    private String actId;
    /**
     * Button of the row tapped last; on a successful sign-up the callback rewrites its text,
     * enabled state, background and text color.
     */
    private Button enlistBtn;
    private Intent intentAccMain;
    private Dialog dialogAct;
    private TextView sure;
    private TextView textViewSure;
    private Intent intentAllSec;

    public SearchResultActsAdapter(List<SearchResultActInfoData> data, Context context) {
        mList = data;
        mContext = context;
        // Implicit intent matched by action string, created once and reused; every row-body tap
        // overwrites its extras before starting it.
        intentAllSec = new Intent(".friendly.activity.AllSecActivity");
        // Both dialogs must exist before any row is bound, because the click handlers call dialog
        // and dialogAct directly; enlistActDialog also creates the HTTP helper the ok button uses.
        enlistActDialog();
        waringAlertDialog();
    }

    @Override
    public SearchResultActsAdapter.ViewHolderSearchActs onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchResultActsAdapter.ViewHolderSearchActs(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_club_acts_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final SearchResultActsAdapter.ViewHolderSearchActs holder, int position) {
        final SearchResultActInfoData data = mList.get(position);
        UrlPathUtils.toSetLogoOrPic(holder.avatar, data.getPic());
        if (data.getIs_top().equals("1")) {
            holder.top.setVisibility(View.VISIBLE);
        } else
            holder.top.setVisibility(View.GONE);
        holder.theme.setText(data.getTitle());
        // Time and address are hidden when null and otherwise shown with a label prefix, so a
        // recycled row never keeps the previous item's text.
        if (data.getAddtime() != null) {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText("时间：" + data.getAddtime());
        } else holder.time.setVisibility(View.GONE);
        if (data.getAddress() != null) {
            holder.address.setVisibility(View.VISIBLE);
            holder.address.setText("地址：" + data.getAddress());
        } else holder.address.setVisibility(View.GONE);
        // A nonzero sign_up means the user has already signed up, so the row shows the signed-up
        // label and is not clickable. The zero branch restores the enabled state and the
        // background and text colors captured in the holder, because a recycled holder may have
        // been grayed by the sign-up callback.
        if (data.getSign_up() != 0) {
            holder.enlists.setText(mContext.getString(R.string.also_enlist_act));
            holder.enlists.setClickable(false);
        } else {
            holder.enlists.setText(mContext.getString(R.string.enlist_act_now));
            holder.enlists.setClickable(true);
            holder.enlists.setEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                holder.enlists.setBackground(holder.enlistsBg);
            else
                holder.enlists.setBackgroundDrawable(holder.enlistsBg);
            holder.enlists.setTextColor(holder.enlistsColors);
        }
        holder.enlists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog opens only when the stored flag is true, and the flag
                // defaults to false. Otherwise the reminder to complete company info opens. The
                // isShowing checks stop a double tap from showing a dialog twice.
                if (ApplicationUtils.sharedPreferences.getBoolean("companyInfoHave", false)) {
                    actId = data.getId();
                    enlistBtn = holder.enlists;
                    if (!dialog.isShowing())
                        dialog.show();
                } else {
                    if (!dialogAct.isShowing())
                        dialogAct.show();
                }

            }
        });
        // setOnClickListener makes a view clickable again, so clickability is set again after the
        // listener is attached; rows with a nonzero sign_up stay unclickable.
        holder.enlists.setClickable(data.getSign_up() == 0);
        holder.relate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras are written onto the shared intent on each tap, so the started screen
                // always receives the id of the row that was tapped.
                intentAllSec.putExtra("currentFrag", 770);
                intentAllSec.putExtra("actId", data.getId());
                intentAllSec.putExtra("actCategory", -2);
                mContext.startActivity(intentAllSec);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return mList != null ? mList.size() : 0;
    }


    public class ViewHolderSearchActs extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView theme, time, address, top;
        public RelativeLayout relate;
        public Button enlists;
        /**
         * The button's background and text colors as inflated from the layout, captured once so
         * that binding can undo the gray styling applied after a sign-up.
         */
        private Drawable enlistsBg;
        private ColorStateList enlistsColors;

        public ViewHolderSearchActs(View view) {
            super(view);
            view.setTag(this);
            avatar = view.findViewById(R.id.avatar_actsListItem);
            theme = view.findViewById(R.id.theme_actsListItem);
            time = view.findViewById(R.id.time_actsListItem);
            address = view.findViewById(R.id.address_actsListItem);
            top = view.findViewById(R.id.top_actsListItem);
            relate = view.findViewById(R.id.actsRelate_actsListItem);
            enlists = view.findViewById(R.id.enlists_actsListItem);
            enlistsBg = enlists.getBackground();
            enlistsColors = enlists.getTextColors();
        }
    }

    /**
     * 报名对话框
     */
    public void enlistActDialog() {
        // Creates httpUtilsDownload first, because the ok handler below sends its request through
        // it.
        enlistAct();
        AlertDialog.Builder enlistDialog = new AlertDialog.Builder(mContext);
        View viewDialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_enlist_act, null);
        cancel = (Button) viewDialog.findViewById(R.id.cancel_enlistDialog);
        ok = (Button) viewDialog.findViewById(R.id.ok_enlistDialog);
        textView = (TextView) viewDialog.findViewById(R.id.text_enlistDialog);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fresh params are built on each tap with the current actId, so the id is read at
                // send time and not when the dialog was built. The dialog stays open until the
                // response callback dismisses it.
                requestParams = UrlPathUtils.backUrlWithApi("/activity_signUp");
                requestParams.addBodyParameter("id", actId);
                httpUtilsDownload.downloadDataByNew(requestParams);
            }
        });
        enlistDialog.setView(viewDialog);
        dialog = enlistDialog.create();
        // Touching outside does not close the dialog; only the cancel button or a response from
        // the request does.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 报名请求
     */
    private void enlistAct() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                // The response is parsed with fastjson, and code 0 counts as success. On success
                // the stored button is relabeled, disabled and recolored gray; any other code
                // shows the server's error message as a toast.
                AllBeanInfo info = JSONObject.parseObject(result, AllBeanInfo.class);
                if (info.getCode() == 0) {
                    UrlPathUtils.setupToast(mContext, mContext.getResources().getString(R.string.success));
                    enlistBtn.setText(mContext.getString(R.string.also_enlist_act));
                    enlistBtn.setEnabled(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        enlistBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_gray_button_solid_bg));
                    else
                        enlistBtn.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.selector_gray_button_solid_bg));
                    enlistBtn.setTextColor(ContextCompat.getColor(mContext, R.color.colorGrayClubSearch));
                } else {
                    UrlPathUtils.setupToast(mContext, info.getErrorMessage());
                }
                // Dismissed on both outcomes, so each confirm tap ends with the dialog closed once
                // the response arrives.
                dialog.dismiss();
            }
        });
        // Initial params; the ok handler replaces them on every tap.
        requestParams = UrlPathUtils.backUrlWithApi("/activity_signUp");
    }

    /**
     * 未完善公司信息提醒
     */
    private void waringAlertDialog() {
        intentAccMain = new Intent(".friendly.activity.AccMainActivity");
        AlertDialog.Builder waringDialog = new AlertDialog.Builder(mContext);
        View viewDialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_alert_audit, null);
        textViewSure = (TextView) viewDialog.findViewById(R.id.text_alertDialog);
        sure = (TextView) viewDialog.findViewById(R.id.sure_auditDialog);
        textViewSure.setText(mContext.getString(R.string.complete_info));
        // Sets the action button's label in code; the explanation text comes from the
        // complete_info resource.
        sure.setText("去完善");
        waringDialog.setView(viewDialog);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The currentFrag extra carries a resource id, which tells the account screen
                // which section to open; the reminder then closes itself if it is still showing.
                intentAccMain.putExtra("currentFrag", R.id.avatar_accMainFrag);
                mContext.startActivity(intentAccMain);
                if (dialogAct.isShowing()) dialogAct.dismiss();
            }
        });
        dialogAct = waringDialog.create();
        // Centers the reminder window; like the confirm dialog, it ignores touches outside.
        dialogAct.getWindow().setGravity(Gravity.CENTER);
        dialogAct.setCanceledOnTouchOutside(false);
    }
}
