/*
 * Adapter for the list of the user's posted activities. getView shows each activity's image,
 * title, place, start time and sign-up counts, and sets the row's handlers. A long press saves the
 * row's position, id and forward details in shared fields. The forward dialog then either deletes
 * the activity through DeleteItemUtils with "/delActivity" or opens the forward screen. The audit
 * button opens the audit screen, unless the shared preference "companyInfoHave" was false when the
 * adapter was built. In that case it shows a dialog that sends the user to complete their info.
 * Parent code learns of these events through mListener and the three flag values.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.api.EditFinishListener;
import com.dalvivex.www.friendly.api.MyDialogSelectListener;
import com.dalvivex.www.friendly.bean.ForwardInfo;
import com.dalvivex.www.friendly.bean.MyPostActInfoDataInfo;
import com.dalvivex.www.friendly.bean.TopCity;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.DeleteItemUtils;
import com.dalvivex.www.friendly.utils.DialogUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

public class AccPostActAdapter extends MyBaseAdapter<MyPostActInfoDataInfo> {

    /**
     * Values passed to mListener.editFinish.
     */
    public static final int LISTENER_FLAG_REFRESH = 0;
    /**
     * Sent when the user taps the button in the complete-info dialog.
     */
    public static final int LISTENER_FLAG_ACC = 1;
    /**
     * Sent after a delete leaves the list empty.
     */
    public static final int LISTENER_FLAG_ACC_NO = 2;
    /**
     * Must be set through setMListener before any handler that uses it runs: the promote click,
     * the complete-info button and a delete that empties the list all call it without a null
     * check.
     */
    private EditFinishListener mListener;
    public void setMListener(EditFinishListener onRefreshListener) {
        this.mListener = onRefreshListener;
    }

    /**
     * Views of the pinned-cities dialog built by topAreaCity, shared and refilled by every pinned
     * row's click.
     */
    private TextView city, time;
    private TextView sure;
    private TextView textViewSure;
    private Dialog dialog;

    /**
     * These Intents are fields reused for every click, so extras from an earlier click stay on
     * them until a later click overwrites the same key.
     */
    private Intent intentAccSec = new Intent(".friendly.activity.AccSecActivity");
    private Intent intentAllSec = new Intent(".friendly.activity.AllSecActivity");
    private Intent intentPBClubSec = new Intent(".friendly.activity.PhoneBookClubSecActivity");
    private Intent intentAccMain;

    /**
     * dialogAct stays null unless waringAlertDialog ran in the constructor; the audit click uses
     * that null to pick its path.
     */
    private Dialog dialogF, dialogAct;
    /**
     * Written by the last long press and read later by the forward dialog's delete choice and the
     * delete callback.
     */
    private int delPosition;
    private String pos;

    private ForwardInfo infoDataInfo;

    private DeleteItemUtils deleteItemUtils;
    private DialogUtils dialogUtils;

    public AccPostActAdapter(final List<MyPostActInfoDataInfo> mPostList, Context mContext) {
        super(mPostList, mContext);
        topAreaCity();
        infoDataInfo = new ForwardInfo();

        deleteItemUtils = new DeleteItemUtils(new DeleteItemUtils.OnDialogItemListener() {
            @Override
            public void onDialogItem() {
                // Removes the long-pressed row. When none are left, mListener must be set, because
                // it is told with LISTENER_FLAG_ACC_NO.
                mPostList.remove(delPosition);
                // This check reads mList after removing from mPostList, the list handed to the
                // superclass.
                if (mList.size() == 0) {
                    mListener.editFinish(LISTENER_FLAG_ACC_NO);
                }
                notifyDataSetChanged();
            }
        }, mContext);
        dialogUtils = new DialogUtils(mContext, 2306);
        dialogF = dialogUtils.setupDialogForward(new MyDialogSelectListener() {
            @Override
            public void myDialogSelect(int checkedID) {
                switch (checkedID) {
                    // The delete choice passes the activity id saved by the last long press.
                    case 2312:
                        deleteItemUtils.setupDelete(pos, "/delActivity");
                        break;
                    // The forward choice sends the details the last long press copied into
                    // infoDataInfo, tagged with type "act" and isAct true.
                    case 2320:
                        infoDataInfo.setType("act");
                        intentPBClubSec.putExtra("currentFrag", 263);
                        intentPBClubSec.putExtra("isAct", true);
                        intentPBClubSec.putExtra("paramID", infoDataInfo);
                        mContext.startActivity(intentPBClubSec);
                        break;
                }
            }
        });

        // The preference is read once here, so a later change to "companyInfoHave" does not affect
        // an adapter that already exists.
        if (!ApplicationUtils.sharedPreferences.getBoolean("companyInfoHave", false)) {
            waringAlertDialog();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderPostAct holderPostMsg = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_acc_activity, parent, false);
            holderPostMsg = new ViewHolderPostAct(convertView);
        } else {
            holderPostMsg = (ViewHolderPostAct) convertView.getTag();
        }

        final MyPostActInfoDataInfo info = mList.get(position);
        UrlPathUtils.toSetLogoOrPic(holderPostMsg.img, info.getPic());
        holderPostMsg.title.setText(info.getTitle());
        holderPostMsg.address.setText("地点：" + info.getAddress());
        holderPostMsg.time.setText("时间：" + info.getStart_time());
        // Joins the three counts into one line, e.g. 5 sign-ups, 3 audited and 1 not passed give
        // "已报名：5 已审核：3 未通过：1".
        holderPostMsg.fromAds.setText("已报名：" + info.getApplicants_num() + " 已审核：" + info.getAudited() +
                " 未通过：" + info.getNot_reviewed());
        // A row whose flag is exactly "1" shows the pinned label and hides the promote button; any
        // other value does the reverse.
        if (info.getIs_top().equals("1")) {
            holderPostMsg.post.setVisibility(View.GONE);
            holderPostMsg.top.setVisibility(View.VISIBLE);
            holderPostMsg.top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refills the shared dialog for this row, joining the area pcc values with
                    // commas, e.g. "A" and "B" give "A,B". When getArea is null the city text is
                    // left from an earlier row.
                    time.setText(info.getTop_time());
                    List<TopCity> topCities = info.getArea();
                    if (info.getArea() != null) {
                        StringBuffer buffer = new StringBuffer();
                        for (int i= 0; i < topCities.size(); i++) {
                            buffer.append(topCities.get(i).getPcc());
                            if (i < topCities.size() - 1) {
                                buffer.append(",");
                            }
                        }
                        city.setText(buffer.toString());
                    }
                    dialog.show();
                }
            });
        } else {
            holderPostMsg.top.setVisibility(View.GONE);
            holderPostMsg.post.setVisibility(View.VISIBLE);
        }

        // Set on every row, since a recycled view may last have shown a row of the other kind.
        holderPostMsg.post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.editFinish(LISTENER_FLAG_REFRESH);
                // The layout id of the promote button itself is passed as the currentFrag value.
                intentAccSec.putExtra("currentFrag", R.id.postHigh_itemAct);
                intentAccSec.putExtra("pic", info.getPic());
                intentAccSec.putExtra("aid", info.getId());
                intentAccSec.putExtra("actCategory", true);
                mContext.startActivity(intentAccSec);
            }
        });
        holderPostMsg.audit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the complete-info dialog exists, the audit screen cannot be reached; the
                // dialog is shown instead, and only if it is not already showing.
                if (dialogAct != null) {
                    if (!dialogAct.isShowing()) {
                        dialogAct.show();
                    }
                } else {
                    intentAccSec.putExtra("currentFrag", 1541);
                    intentAccSec.putExtra("actId", mList.get(position).getId());
                    mContext.startActivity(intentAccSec);
                }
            }
        });
        holderPostMsg.infoLay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // position is this bind's index; listeners are replaced on each bind, so it
                // matches the row currently shown.
                delPosition = position;
                pos = mList.get(position).getId();
                infoDataInfo.setPic(info.getPic());
                infoDataInfo.setTitle(info.getTitle());
                infoDataInfo.setTime(info.getAddtime());
                infoDataInfo.setAddress(info.getAddress());
                infoDataInfo.setId(info.getId());
                dialogF.show();
                return true;
            }
        });

        holderPostMsg.infoLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pinned activities open with editing off, others with editing on. actCategory is
                // sent here as an int, unlike the boolean sent on intentAccSec.
                if (info.getIs_top().equals("1")) {
                    intentAllSec.putExtra("editActDetails", false);
                } else {
                    intentAllSec.putExtra("editActDetails", true);
                }
                intentAllSec.putExtra("currentFrag", 770);
                intentAllSec.putExtra("actId", mList.get(position).getId());
                intentAllSec.putExtra("actCategory", 2310);
                mContext.startActivity(intentAllSec);
            }
        });
        return convertView;
    }

    /**
     * Builds the pinned-cities dialog once and keeps its time and city views for row clicks to
     * refill.
     */
    private void topAreaCity() {
        AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
        View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_top_city, null);
        time = (TextView) mView.findViewById(R.id.addTime_topCityDialog);
        city = (TextView) mView.findViewById(R.id.text_topCityDialog);
        builder2.setView(mView);
        dialog = builder2.create();
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Builds the complete-info dialog only; it is not shown here. It is shown when an audit button
     * is clicked, and it cannot be closed by touching outside it.
     */
    private void waringAlertDialog() {
        intentAccMain = new Intent(".friendly.activity.AccMainActivity");

        AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
        View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_alert_audit, null);
        textViewSure = (TextView) mView.findViewById(R.id.text_alertDialog);
        sure = (TextView) mView.findViewById(R.id.sure_auditDialog);
        textViewSure.setText(mContext.getString(R.string.complete_info));
        sure.setText("去完善");
        builder2.setView(mView);

        // The listener reads dialogAct, which is assigned a few lines below; this works because a
        // click can only happen after create has run.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.editFinish(LISTENER_FLAG_ACC);
                if (dialogAct.isShowing()) {
                    dialogAct.dismiss();
                }
            }
        });
        dialogAct = builder2.create();
        dialogAct.getWindow().setGravity(Gravity.CENTER);
        dialogAct.setCanceledOnTouchOutside(false);
    }

    /**
     * Caches a row's child views; the constructor tags the view with itself so getView can recover
     * the holder from a recycled view.
     */
    public class ViewHolderPostAct {
        public ImageView img;
        public TextView title, time, address, fromAds, post, audit, top;
        public RelativeLayout infoLay;

        public ViewHolderPostAct(View view) {
            view.setTag(this);
            img = (ImageView) view.findViewById(R.id.img_itemAct);
            title = (TextView) view.findViewById(R.id.title_itemAct);
            time = (TextView) view.findViewById(R.id.time_itemAct);
            address = (TextView) view.findViewById(R.id.address_itemAct);
            fromAds = (TextView) view.findViewById(R.id.fromAds_itemAct);
            post = (TextView) view.findViewById(R.id.postHigh_itemAct);
            audit = (TextView) view.findViewById(R.id.audit_accActsItem);
            infoLay = (RelativeLayout) view.findViewById(R.id.info_accActsItem);
            top = (TextView) view.findViewById(R.id.top_itemAct);
        }
    }

}
