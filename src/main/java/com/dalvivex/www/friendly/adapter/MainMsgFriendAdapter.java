/*
 * Binds a list of BookFriendInfo to rows with a "最近联系人" header at position 0, so friend rows sit
 * one position after their list index. Tapping a row opens ChatActivity with the friend's id,
 * name, photo, company and job, and tapping the avatar opens BookTaDescribeListActivity with the
 * user id. A long press copies the friend into one shared ForwardInfo and shows a forward dialog,
 * and picking its forward option opens the club screen with that ForwardInfo. The intents, the
 * dialog and the ForwardInfo are all reused across rows, so each interaction overwrites the extras
 * left by the previous one.
 */
package com.dalvivex.www.friendly.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.BookTaDescribeListActivity;
import com.dalvivex.www.friendly.activity.ChatActivity;
import com.dalvivex.www.friendly.api.MyDialogSelectListener;
import com.dalvivex.www.friendly.bean.BookFriendInfo;
import com.dalvivex.www.friendly.bean.ForwardInfo;
import com.dalvivex.www.friendly.utils.DialogUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

public class MainMsgFriendAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<BookFriendInfo> bookFriendInfos;
    /**
     * These three intents are built from action strings rather than classes, and each instance is
     * reused on every launch.
     */
    private Intent intentBookMain = new Intent(".friendly.activity.PhoneBookMainActivity");
    private Intent intentTaDes;
    private Intent intentPBClubSec = new Intent(".friendly.activity.PhoneBookClubSecActivity");
    /**
     * The dialog is built once in the constructor, and every long press shows this same instance.
     */
    private Dialog dialogF;
    private DialogUtils dialogUtils;
    /**
     * A long press fills this object before the dialog is shown, and the dialog callback forwards
     * whatever it holds at that moment.
     */
    private ForwardInfo forwardInfo;
    private Intent intentChat;
    private Intent intentBookClub = new Intent(".friendly.activity.PhoneBookClubActivity");
    /**
     * This flag picks the forward type, and the only assignment in this class sets it to false, so
     * the type here is "friend".
     */
    private boolean isClub;
    private String userId;

    public MainMsgFriendAdapter(List<BookFriendInfo> bookFriendInfos, Context context) {
        this.intentTaDes = new Intent(context, BookTaDescribeListActivity.class);
        this.intentChat = new Intent(context, ChatActivity.class);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.bookFriendInfos = bookFriendInfos;
        this.forwardInfo = new ForwardInfo();
        this.dialogUtils = new DialogUtils(context, 4100);
        this.dialogF = dialogUtils.setupDialogForward(new MyDialogSelectListener() {
            @Override
            public void myDialogSelect(int flag) {
                // Only flag 2320 is handled, and any other selection does nothing.
                switch (flag){
                    case 2320:
                        if (!isClub){
                            forwardInfo.setType("friend");
                        }else{
                            forwardInfo.setType("community");}
                        // The ForwardInfo is put into the intent as an extra, so its current
                        // fields go with the launch.
                        intentPBClubSec.putExtra("currentFrag", 263);
                        intentPBClubSec.putExtra("paramID",forwardInfo);
                        context.startActivity(intentPBClubSec);
                        break;
                }
            }
        });
    }

    @Override
    public int getCount() {
        // Adds one slot for the header, so 3 friends give 4 rows; a null or empty list gives 0, so
        // not even the header appears.
        return bookFriendInfos != null && bookFriendInfos.size() > 0 ? bookFriendInfos.size() + 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the BookFriendInfo, so callers must index the
        // list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderClubSchool holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_pbook_club_list_, parent, false);
            holder = new ViewHolderClubSchool(convertView);
        } else {
            // The holder comes back from the tag that the ViewHolderClubSchool constructor set.
            holder = (ViewHolderClubSchool) convertView.getTag();
        }
        if (position != 0) {

            // Visibilities are reset on every bind because a recycled view may come from the
            // header row, which hid the row layout.
            holder.relate.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.GONE);
            holder.company.setVisibility(View.VISIBLE);
            holder.solve.setVisibility(View.GONE);
            holder.flag.setVisibility(View.GONE);

            // Position 1 maps to index 0 because position 0 is the header.
            final BookFriendInfo user = bookFriendInfos.get(position - 1);
            UrlPathUtils.toSetLogoOrPic(holder.avatar, user.getFace());
            holder.name.setText(user.getName());
            // A null name or the literal string "null" shows just the bare "公司：" label.
            if (user.getCompanyName()!=null&&!user.getCompanyName().equals("null")){
                holder.company.setText("公司："+user.getCompanyName());}
            else{
                holder.company.setText("公司：");
            }
            if (user.getJobName()!=null&&!user.getJobName().equals("null")){
                holder.stateJob.setText("职位："+user.getJobName());}
            else{
                holder.stateJob.setText("职位：");
            }

            // Listeners are set again on every bind so they capture this row's user, not the user
            // of a recycled view's earlier row.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intentTaDes.putExtra("userId", user.getId());
                    mContext.startActivity(intentTaDes);
                }
            });
            holder.relate.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    isClub = false;
                    userId = user.getId();
                    forwardInfo.setPic(user.getFace());
                    forwardInfo.setTitle(user.getName());
                    // The company name goes into the time field and the job name into the address
                    // field of ForwardInfo.
                    forwardInfo.setTime(user.getCompanyName());
                    forwardInfo.setAddress(user.getJobName());
                    forwardInfo.setId(user.getId());
                    dialogF.show();
                    // Returning true consumes the long press so the row's click listener does not
                    // also fire.
                    return true;
                }
            });

            holder.relate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //跳转到聊天界面
                    intentChat.putExtra("paramID",user.getId());
                    intentChat.putExtra("paramName",user.getName());
                    intentChat.putExtra("user_photo_url",user.getFace());
                    // Here only null is replaced by an empty string, and any other value is passed
                    // through as it is.
                    if(user.getCompanyName()!=null){
                        intentChat.putExtra("companyInfo",user.getCompanyName());}
                    else {
                        intentChat.putExtra("companyInfo","");
                    }
                    if(user.getJobName()!=null){
                        intentChat.putExtra("jobName",user.getJobName());}
                    else {
                        intentChat.putExtra("jobName","");
                    }
                    mContext.startActivity(intentChat);
                }
            });

        } else {
            // The header row hides the friend layout and shows only the title text.
            holder.relate.setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText("最近联系人");
        }

        return convertView;
    }

    /**
     * Holds the row's child views so they are looked up once per inflated view, not on every bind.
     */
    public class ViewHolderClubSchool {
        public ImageView avatar;
        public TextView name;
        public TextView stateJob;
        public TextView company;
        public TextView solve;
        public TextView title;
        public ImageView flag;
        public ImageView imgV;
        public RelativeLayout relate;

        public ViewHolderClubSchool(View view) {
            // Tagging the view with its holder is what lets getView fetch the holder when the view
            // is recycled.
            view.setTag(this);
            avatar = (ImageView) view.findViewById(R.id.avatar_pBookClubItem);
            name = (TextView) view.findViewById(R.id.name_pBookClubItem);
            stateJob = (TextView) view.findViewById(R.id.state_pBookClubItem);
            company = (TextView) view.findViewById(R.id.company_pBookClubItem);
            solve = (TextView) view.findViewById(R.id.audit_pBookClubItem);
            flag = (ImageView) view.findViewById(R.id.flag_pBookListItem);
            title = (TextView) view.findViewById(R.id.title_pBookClubItem);
            relate =(RelativeLayout)view.findViewById(R.id.relate_pBookClubItem);
        }
    }
}
