/*
 * Lists a club's activities, each row showing its title and start time with a delete button.
 * Pressing delete stores that row's activity id and position in fields and shows one shared
 * confirmation dialog. Confirming passes the id and the "/communityDelActicity" API to
 * DeleteItemUtils. Its callback then removes the stored position from the list, refreshes the
 * list, toasts and closes the dialog. Because the pending id and position live in single fields,
 * the last delete pressed decides what is removed.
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
import android.widget.Button;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.ActivityInfoData;
import com.dalvivex.www.friendly.utils.DeleteItemUtils;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

public class ClubActMagAdapter extends MyBaseAdapter<ActivityInfoData> {

    private Intent intent = new Intent(".friendly.activity.AllSecActivity");
    private Dialog dialog;
    private int mPosition;
    private String actId;
    private DeleteItemUtils deleteItemUtils;

    public ClubActMagAdapter(List<ActivityInfoData> list, Context context) {
        super(list, context);
        // The callback reads mPosition when it fires, so it removes whichever row was pressed
        // last, not one fixed at construction.
        deleteItemUtils = new DeleteItemUtils(new DeleteItemUtils.OnDialogItemListener() {
            public void onDialogItem() {
                MyLog.i("actInfo","delete");
                mList.remove(mPosition);
                notifyDataSetChanged();
                UrlPathUtils.setupToast(mContext,"删除成功");
                dialog.dismiss();
            }
        }, mContext);
        // Builds the dialog now, because both the delete buttons and the delete callback use the
        // dialog field.
        setupDialog();
    }

    public View getView(final int mPos, View view, ViewGroup group) {
        ViewHolderClubMag viewHolderClubMag;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_act_mag_list, group, false);
            viewHolderClubMag = new ViewHolderClubMag(view);
        } else {
            viewHolderClubMag = (ViewHolderClubMag) view.getTag();
        }

        viewHolderClubMag.theme.setText(mList.get(mPos).getTitle());
        viewHolderClubMag.time.setText("开始时间："+mList.get(mPos).getStarttime());

        viewHolderClubMag.delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The id and position are saved together so that the server deletion and the local
                // removal refer to the same row.
                actId = mList.get(mPos).getId();
                mPosition = mPos;
                dialog.show();
            }
        });
        return view;
    }
    public void setupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View longTouchDialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_long_touch, null);
        TextView delete = (TextView) longTouchDialog.findViewById(R.id.delete_longTouchDialog);
        TextView sure = (TextView) longTouchDialog.findViewById(R.id.sure_longTouchDialog);
        delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Confirming only starts the request; the row leaves the list when DeleteItemUtils
                // calls back.
                deleteItemUtils.setupDeleteClub(actId, "/communityDelActicity");
            }
        });
        builder.setView(longTouchDialog);
        dialog = builder.create();
        // Centers the dialog window on screen.
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    public class ViewHolderClubMag {
        public TextView title;
        public TextView theme;
        public TextView time;
        public Button delete;

        public ViewHolderClubMag(View view) {
            view.setTag(this);
            title = (TextView) view.findViewById(R.id.title_actMagItem);
            theme = (TextView) view.findViewById(R.id.theme_actMagItem);
            time = (TextView) view.findViewById(R.id.time_actMagItem);
            delete = (Button) view.findViewById(R.id.delete_actMagItem);
        }
    }
}
