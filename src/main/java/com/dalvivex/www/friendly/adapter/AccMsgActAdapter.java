/*
 * Adapter for a list of supply posts: getView fills each row and sets its click handlers, and the
 * constructor builds the dialogs those handlers open. A long press stores the row's position, id
 * and forward details in shared fields, then shows the forward dialog. The dialog's callbacks read
 * those fields: one choice deletes the post through DeleteItemUtils with "/delSupply", the other
 * opens the forward screen with forwardInfo. Each row can also open its detail screen, a promote
 * screen, or, for pinned rows, a dialog listing the pinned time and cities.
 */
package com.dalvivex.www.friendly.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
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
import com.dalvivex.www.friendly.bean.SupplyData;
import com.dalvivex.www.friendly.bean.TopCity;
import com.dalvivex.www.friendly.utils.DeleteItemUtils;
import com.dalvivex.www.friendly.utils.DialogUtils;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

/**
 * 供应信息界面的 item adapter
 *
 */
public class AccMsgActAdapter extends MyBaseAdapter<SupplyData> {

    /**
     * Text views inside the shared top-city dialog, created by topAreaCity; every pinned row's
     * click writes into these same two views before showing the dialog.
     */
    private TextView city, time;
    private Dialog dialog;
    /**
     * Each Intent is one object reused for every click, so extras put by an earlier click stay on
     * it unless a later click overwrites the same key.
     */
    private Intent intentAccSec = new Intent(".friendly.activity.AccSecActivity");
    private Intent intentPBClubSec = new Intent(".friendly.activity.PhoneBookClubSecActivity");
    private ForwardInfo forwardInfo = new ForwardInfo();
    private DeleteItemUtils mDeleteUtils;
    private Dialog dialogF;
    private DialogUtils dialogUtils;
    /**
     * Position and id of the last long-pressed row, written by onLongClick and read when the
     * forward dialog's delete choice or the delete callback runs.
     */
    private int delPosition;
    private String pos;
    /**
     * Must be set through setmListener before a promote button is clicked, since that click calls
     * editFinish(0) without a null check.
     */
    private EditFinishListener mListener;
    public void setmListener(EditFinishListener listener) {
        mListener = listener;
    }

    public AccMsgActAdapter(List<SupplyData> mList, Context mContext) {
        super(mList, mContext);
        topAreaCity();
        // The callback runs after DeleteItemUtils has handled the delete for pos; it removes the
        // row at delPosition and redraws, so both fields must still describe the same row.
        mDeleteUtils = new DeleteItemUtils(new DeleteItemUtils.OnDialogItemListener() {
            @Override
            public void onDialogItem() {
                AccMsgActAdapter.this.mList.remove(delPosition);
                notifyDataSetChanged();
            }
        }, mContext);
        dialogUtils = new DialogUtils(mContext, 2306);
        dialogF = dialogUtils.setupDialogForward(new MyDialogSelectListener() {
            @Override
            public void myDialogSelect(int checkedID) {
                switch (checkedID) {
                    // The delete choice passes the id saved by the last long press.
                    case 2312:
                        mDeleteUtils.setupDelete(pos, "/delSupply");
                        break;
                    // The forward choice sends the details the last long press copied into
                    // forwardInfo, tagged with type "supply" and isAct false.
                    case 2320:
                        forwardInfo.setType("supply");
                        intentPBClubSec.putExtra("currentFrag", 263);
                        intentPBClubSec.putExtra("isAct", false);
                        intentPBClubSec.putExtra("paramID", forwardInfo);
                        mContext.startActivity(intentPBClubSec);
                        break;
                }
            }
        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new view gets a holder stored as its tag, and a reused view gives
        // back the holder it was tagged with.
        ViewHolderTakeIn holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_acc_msg, parent, false);
            holder = new ViewHolderTakeIn(convertView);
        } else {
            holder = (ViewHolderTakeIn) convertView.getTag();
        }
        final SupplyData data = mList.get(position);
        UrlPathUtils.toSetAdsPic(holder.img, data.getPic());
        holder.title.setText(data.getTitle());
        holder.dateTime.setText(data.getAddtime());
        holder.address.setText(data.getAddress());
        holder.content.setText(data.getContent());
        // A row whose flag is exactly "1" shows the pinned label and hides the promote button; any
        // other value does the reverse.
        if (data.getIs_top().equals("1")) {
            holder.top.setVisibility(View.VISIBLE);
            holder.highPost.setVisibility(View.GONE);
            holder.top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyLog.i("supplyInfo", "getTopTime():" + data.getTopTime());
                    // The dialog is shared, so it is refilled on every click. Cities are joined
                    // with commas, e.g. areas with pcc "A" and "B" give "A,B". When getArea is
                    // null the city text keeps whatever an earlier row put there.
                    time.setText(data.getTopTime());
                    List<TopCity> info = data.getArea();
                    if (data.getArea() != null) {
                        StringBuffer buffer = new StringBuffer();
                        for (int i = 0; i < info.size(); i++) {
                            buffer.append(info.get(i).getPcc());
                            if (i < info.size() - 1) {
                                buffer.append(",");
                            }
                        }
                        city.setText(buffer.toString());
                    }
                    dialog.show();
                }
            });
        } else {
            holder.top.setVisibility(View.GONE);
            holder.highPost.setVisibility(View.VISIBLE);
        }

        // The listener is set on every row, pinned or not, because a recycled view may have been
        // bound to a row of the other kind.
        holder.highPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.editFinish(0);
                intentAccSec.putExtra("currentFrag", 1542);
                intentAccSec.putExtra("pic", data.getPic());
                intentAccSec.putExtra("aid", data.getId());
                intentAccSec.putExtra("actCategory", false);
                mContext.startActivity(intentAccSec);
            }
        });
        holder.infoLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pinned rows open their details with editing off, others with editing on.
                if (data.getIs_top().equals("1")) {
                    intentAccSec.putExtra("editActDetails", false);
                } else {
                    intentAccSec.putExtra("editActDetails", true);
                }
                intentAccSec.putExtra("currentFrag", 1554);
                intentAccSec.putExtra("supplyId", data);
                mContext.startActivity(intentAccSec);
            }
        });
        holder.infoLay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // position is this bind's row index; a recycled view gets new listeners on each
                // bind, so the index matches the row currently shown.
                delPosition = position;
                pos = mList.get(position).getId();
                forwardInfo.setTitle(data.getTitle());
                forwardInfo.setAddress(data.getAddress());
                forwardInfo.setTime(data.getAddtime());
                forwardInfo.setPic(data.getPic());
                forwardInfo.setId(data.getId());
                dialogF.show();
                return true;
            }
        });
        return convertView;
    }

    /**
     * Builds the pinned-cities dialog once in the constructor and keeps handles to its time and
     * city views so row clicks can refill it.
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
     * Holds a row's child views so a recycled view does not look them up again; the constructor
     * tags the view with itself, which is what getView's getTag call relies on.
     */
    public class ViewHolderTakeIn {
        public ViewHolderTakeIn(View view) {
            view.setTag(this);
            highPost = (TextView) view.findViewById(R.id.highPost_supplyMsg);
            infoLay = (RelativeLayout) view.findViewById(R.id.info_accMsgItem);
            img = (ImageView) view.findViewById(R.id.img_itemMsg);
            title = (TextView) view.findViewById(R.id.title_itemMsg);
            dateTime = (TextView) view.findViewById(R.id.time_itemMsg);
            address = (TextView) view.findViewById(R.id.fromAds_itemMsg);
            content  = (TextView) view.findViewById(R.id.content_itemMsg);
            top = (TextView) view.findViewById(R.id.top_itemMsg);
        }

        public ImageView img;
        public TextView title, dateTime, address, content, top;
        public TextView highPost;
        public RelativeLayout infoLay;
    }

}
