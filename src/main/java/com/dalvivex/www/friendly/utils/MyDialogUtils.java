/*
 * Builds dialogs from inflated layouts. The list pickers show clubs, activity classes, date
 * strings or club classes, report the tapped row's name and id through OnBackTitleClubListener,
 * and then dismiss themselves. An instance keeps a single Dialog field that every builder method
 * overwrites, and the row listeners read that field at click time. A second builder call on the
 * same instance therefore changes which dialog the earlier listeners dismiss. Static helpers need
 * no instance: a progress dialog, a comment input that passes its trimmed text to
 * OnBackCommentListener, and setFullWidth, which stretches an already created dialog across the
 * screen.
 */
package com.dalvivex.www.friendly.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.ActClassAdapter;
import com.dalvivex.www.friendly.adapter.ClubClassAdapter;
import com.dalvivex.www.friendly.adapter.ClubEditListTitleAdapter;
import com.dalvivex.www.friendly.adapter.OnlyTextAdapter;
import com.dalvivex.www.friendly.bean.ActClassInfoData;
import com.dalvivex.www.friendly.bean.ClubClassInfoData;
import com.dalvivex.www.friendly.bean.ClubTitleInfoData;

import java.util.List;

public class MyDialogUtils {
    private Context mContext;
    /**
     * Last dialog built by this instance. Listeners read it when clicked, not when created, so it
     * is already assigned by the time a row or icon can be tapped.
     */
    private Dialog dialog;
    private TextView shared,inviste;
    private ImageView delete;
    /**
     * Null when the one-argument constructor is used, so only showBuyDialog works then; every list
     * picker calls it on a row tap.
     */
    private OnBackTitleClubListener mListener;

    /**
     * Input field of the most recent getCommentDialog call. It is replaced on each call, and
     * callers can reach it to read or clear the text.
     */
    public static EditText commend;

    public MyDialogUtils(Context context){
        mContext = context;
    }

    public MyDialogUtils(Context context,OnBackTitleClubListener listener){
        mContext = context;
        mListener = listener;
    }

    /**
     * Inflates the create-club layout. The delete icon dismisses it, and touches outside do not.
     */
    public Dialog showBuyDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_create_club,null);
        shared = (TextView) view.findViewById(R.id.share_createClubDia);
        inviste = (TextView) view.findViewById(R.id.invite_createClubDia);
        delete = (ImageView) view.findViewById(R.id.delete_createClubDia);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        builder.setView(view);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Lists club titles using the framework AlertDialog builder rather than the support one. The
     * caller receives the tapped title and, except for two special rows, its id.
     */
    public Dialog setupDialog(final List<ClubTitleInfoData> mList){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext, R.style.quick_option_dialog);
        View view = LayoutInflater
                .from(mContext)
                .inflate(R.layout.item_only_list, null);
        view.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT,LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        ListView listView = (ListView) view.findViewById(R.id.listV_listOnlyItem);

        listView.setAdapter(new ClubEditListTitleAdapter(mList,mContext));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClubTitleInfoData data = mList.get(position);
                // Rows named like the manager or all-member strings send a null id when their row
                // id is 0 or 1. For example, a manager row with id 0 gives (name, null), while the
                // same name with id 3, or any other name, gives (name, data id). The row id is
                // whatever the adapter reports.
                if (data.getName().equals(mContext.getString(R.string.manager)) || data.getName().equals(mContext.getString(R.string.all_member))){
                    if (id == 0) {
                        mListener.onBackTitleClub(data.getName(),null);
                    }else if(id == 1) {
                        mListener.onBackTitleClub(data.getName(),null);
                    }else {
                        mListener.onBackTitleClub(data.getName(),data.getId());
                    }
                }else {
                    mListener.onBackTitleClub(data.getName(),data.getId());
                }
                // Dismisses after the callback, so the listener runs while the dialog is still
                // showing.
                dialog.dismiss();
            }
        });

        builder.setView(view);
        dialog = builder.create();
        return dialog;
    }

    /**
     * Uses the same list layout; each tap reports the activity class title and id.
     */
    public Dialog setupActClassDialog(final List<ActClassInfoData> mList){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.quick_option_dialog);
        View view = LayoutInflater
                .from(mContext)
                .inflate(R.layout.item_only_list, null);
        ListView listView = (ListView) view.findViewById(R.id.listV_listOnlyItem);
        listView.setAdapter(new ActClassAdapter(mList,mContext));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActClassInfoData data = mList.get(position);
                    mListener.onBackTitleClub(data.getTitle(),data.getId());
                dialog.dismiss();
            }
        });
        builder.setView(view);
        dialog = builder.create();
        return dialog;
    }

    /**
     * Reports the chosen string together with its row id as text.
     */
    public Dialog setupActPostDateDialog(final List<String> mList){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.quick_option_dialog);
        View view = LayoutInflater
                .from(mContext)
                .inflate(R.layout.item_only_list, null);
        ListView listView = (ListView) view.findViewById(R.id.listV_listOnlyItem);
        listView.setAdapter(new OnlyTextAdapter(mList,mContext));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes mList by row id, not by position, so the adapter's ids must equal
                // positions. For example, row id 2 gives (mList.get(2), "2").
                mListener.onBackTitleClub(mList.get((int) id),id+"");
                dialog.dismiss();
            }
        });
        builder.setView(view);
        dialog = builder.create();
        return dialog;
    }

    /**
     * Works like the other pickers, but also centres the dialog window.
     */
    public Dialog setupClubClassDialog(final List<ClubClassInfoData> mList){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.quick_option_dialog);
        View view = LayoutInflater
                .from(mContext)
                .inflate(R.layout.item_only_list, null);
        ListView listView = (ListView) view.findViewById(R.id.listV_listOnlyItem);
        listView.setAdapter(new ClubClassAdapter(mList,mContext));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Also indexes by row id, with the same requirement that ids match positions.
                mListener.onBackTitleClub(mList.get((int) id).getName(),mList.get((int) id).getId());
                dialog.dismiss();
            }
        });
        builder.setView(view);
        dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    /**
     * Returns a progress dialog with no message set; touches outside do not cancel it.
     */
    public static Dialog getTipsDialog(Context context) {
        ProgressDialog loadingDialog = new ProgressDialog(context);
        loadingDialog.setCanceledOnTouchOutside(false);
        return loadingDialog;
    }

    /**
     * Comment input dialog. Submitting does not close it, so the caller has to dismiss it, for
     * example from the listener.
     */
    public static Dialog getCommentDialog(final Context context, final OnBackCommentListener mListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_comment,null);
        commend = (EditText) view.findViewById(R.id.comment_dynamicFrag);
        final Button button = (Button) view.findViewById(R.id.submit_dynamicFrag);
        commend.setFocusable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = commend.getText().toString().trim();
                // Whitespace-only input trims to empty: a toast appears, the listener is skipped,
                // and the dialog stays open.
                if (TextUtils.isEmpty(comment)){
                    UrlPathUtils.setupToast(context,"评论为空");
                }else {
                    mListener.onBackTitleClub(comment);
                }
            }
        });
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public interface OnBackTitleClubListener{
        void onBackTitleClub(String name, String id);
    }

    /**
     * Receives the trimmed comment text. It shares its method name with the picker listener but
     * takes only one argument.
     */
    public interface OnBackCommentListener{
        void onBackTitleClub(String name);
    }

    /**
     * Call after the dialog is created. Sets the window width to the display's pixel width and
     * removes the decor padding that would otherwise inset the content. It then places the window
     * by the given Gravity, for example Gravity.BOTTOM for a full-width bar at the bottom.
     */
    public static void setFullWidth(Dialog dialog,int gravity){
        Window window = dialog.getWindow();
        WindowManager windowManager = window.getWindowManager();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        lp.width = dm.widthPixels;
        window.setAttributes(lp);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(gravity);
    }
}
