/*
 * Binds one mixed list of joined clubs and book friends into a single row layout. Rows 0 to
 * cluSize-1 are clubs, row cluSize is a title header, and the rows after it are friends at index
 * position - cluSize - 1. A tap on a club row opens the club screen, and a tap on a friend row
 * opens a chat. A long press on either kind fills the shared forwardInfo and shows the forward
 * dialog, whose callback reads isClub to set the forward type. When the companyInfoHave preference
 * is false, the constructor also builds dialogAct, and the club audit badge then shows that prompt
 * instead of opening the community.
 */
package com.dalvivex.www.friendly.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.dalvivex.www.friendly.bean.ClubJoinInfoData;
import com.dalvivex.www.friendly.bean.ForwardInfo;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.DialogUtils;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

public class MainPBookClubAdapter extends BaseAdapter {
    private List<ClubJoinInfoData> mClubList;
    private List<BookFriendInfo> bookFriendInfos;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Intents are built once and reused for every click, so extras from an earlier click stay on
     * them unless the same key is written again.
     */
    private Intent intentBookMain = new Intent(".friendly.activity.PhoneBookMainActivity");
    private Intent intentBookSec = new Intent(".friendly.activity.PhoneBookSecActivity");
    private Intent intentTaDes;
    private Intent intentChat;
    private Intent intentBookClub;
    private Intent intentAccMain;
    private Intent intentPBClubSec;
    private int delPosition;
    /**
     * Cached club count that getView uses to split positions into club, title and friend rows. It
     * is refreshed in getCount, so the split matches the list only after the list view has asked
     * for the count again.
     */
    private int cluSize;
    private TextView textViewSure;
    private TextView sure;
    /**
     * Stays null unless waringAlertDialog ran in the constructor, and the solve click handler
     * branches on that.
     */
    private Dialog dialogAct;
    private Dialog dialogF;
    private String userId;
    /**
     * Set by the most recent long press (true for a club, false for a friend) and read later by
     * the forward dialog callback.
     */
    private boolean isClub;

    /**
     * A single instance shared by all rows: each long press overwrites its fields before the
     * dialog is shown.
     */
    private ForwardInfo forwardInfo;
    private DialogUtils dialogUtils;

    public MainPBookClubAdapter(List<ClubJoinInfoData> mClubList, List<BookFriendInfo> bookFriendInfos, Context context) {
        this.intentTaDes = new Intent(context, BookTaDescribeListActivity.class);
        this.intentPBClubSec = new Intent(".friendly.activity.PhoneBookClubSecActivity");
        this.intentChat = new Intent(context, ChatActivity.class);
        this.intentBookClub = new Intent(".friendly.activity.PhoneBookClubActivity");
        this.mClubList = mClubList;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);

        // mClubList must not be null here because size() is called on it directly.
        this.cluSize = mClubList.size();
        this.bookFriendInfos = bookFriendInfos;

        forwardInfo = new ForwardInfo();
        dialogUtils = new DialogUtils(context, 4100);
        // The forward dialog reports a selection code. Only 2320 acts: it tags forwardInfo as a
        // friend or community from isClub, then starts the club secondary screen with currentFrag
        // 263 and the forwardInfo as paramID. Any other code does nothing.
        dialogF = dialogUtils.setupDialogForward(new MyDialogSelectListener() {
            @Override
            public void myDialogSelect(int userSelect) {
                switch (userSelect) {
                    case 2320:
                        if (!isClub) {
                            forwardInfo.setType("friend");
                        } else {
                            forwardInfo.setType("community");
                        }

                        intentPBClubSec.putExtra("currentFrag", 263);
                        intentPBClubSec.putExtra("paramID", forwardInfo);
                        context.startActivity(intentPBClubSec);
                        break;

                    default:
                        break;
                }
            }
        });

        // A missing key counts as false, so the prompt dialog is built but not shown. It is only
        // shown later from a club row's audit badge.
        if (!ApplicationUtils.sharedPreferences.getBoolean("companyInfoHave", false)) {
            waringAlertDialog();
        }
    }

    // Rows: clubs, then one title row, then friends
    @Override
    public int getCount() {
        MyLog.i("adapterInfoBook", mClubList.size() + "club count result:" + bookFriendInfos.size());
        // Recomputed on each count request so that getView uses the same club boundary the list
        // view just sized against.
        cluSize = mClubList != null ? mClubList.size() : 0;
        // Example: 3 clubs and 2 friends give 6 rows (clubs 0–2, title 3, friends 4–5). 3 clubs
        // with a null friend list give 3 rows and no title. 0 clubs and 2 friends give 3 rows. 0
        // clubs and no friends give 1 row, the title alone.
        return (cluSize > 0) ? ((bookFriendInfos != null) ? (cluSize + bookFriendInfos.size() + 1) : cluSize) : ((bookFriendInfos != null && bookFriendInfos.size() > 0) ? (bookFriendInfos.size() + 1) : (1));
    }

    @Override
    public Object getItem(int position) {
        return mClubList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the lists change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyLog.i("adapterInfoBook", position + "position:" + cluSize + " " + bookFriendInfos.size());
        ViewHolderClubSchool viewHolderClubSchool;
        // Fresh views get their holder attached as a tag inside the holder's constructor, which is
        // what lets recycled views get it back through getTag.
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.item_pbook_club_list_, parent, false);
            viewHolderClubSchool = new ViewHolderClubSchool(convertView);
        } else {
            viewHolderClubSchool = (ViewHolderClubSchool) convertView.getTag();
        }

        // Every row type shares one layout, and a recycled view may come from another type, so
        // each branch sets the visibility of the parts it uses rather than relying on the previous
        // state.
        if (position != cluSize) {
            viewHolderClubSchool.relate.setVisibility(View.VISIBLE);
            viewHolderClubSchool.title.setVisibility(View.GONE);
            MyLog.i("adapterInfoBook", position + "no position:" + cluSize + " " + bookFriendInfos.size());
            if (position < cluSize) {
                MyLog.i("mainBook", "position club:" + position);
                viewHolderClubSchool.company.setVisibility(View.GONE);
                final ClubJoinInfoData data = mClubList.get(position);
                // The approval flag appears only when approve is exactly the string "1". Any other
                // value, or a null entry, hides it.
                if (data != null && data.getApprove().equals("1")) {
                    viewHolderClubSchool.flag.setVisibility(View.VISIBLE);
                } else {
                    viewHolderClubSchool.flag.setVisibility(View.GONE);
                }

                // A non-zero isAudit shows the audit badge. Zero hides it.
                if (data != null && data.getIsAudit() != 0) {
                    if (data != null && data.getIsAudit() != 0) {
                        viewHolderClubSchool.solve.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolderClubSchool.solve.setVisibility(View.GONE);
                }

                UrlPathUtils.toSetLogoOrPic(viewHolderClubSchool.avatar,
                        data.getLogo());
                // Clears the profile click a recycled friend row may have left on the avatar,
                // because club avatars are not clickable.
                viewHolderClubSchool.avatar.setOnClickListener(null);
                viewHolderClubSchool.name.setText(data.getName());
                // Without a title name, the member prefix is followed by a fixed fallback label.
                if (data.getTitleName() != null) {
                    viewHolderClubSchool.stateJob.setText(this.mContext.getString(R.string.title_member) + data.getTitleName());
                } else {
                    viewHolderClubSchool.stateJob.setText(this.mContext.getString(R.string.title_member) + "成员");
                }

                // When company info is missing (dialogAct exists), the badge shows that prompt, at
                // most once at a time. Otherwise it opens the main book screen with currentFrag
                // 1541 and this club's id as communityId.
                viewHolderClubSchool.solve.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogAct != null) {
                            if (!dialogAct.isShowing()) {
                                dialogAct.show();
                            }
                        } else {
                            intentBookMain.putExtra("currentFrag", 1541);
                            intentBookMain.putExtra("communityId", data.getId());
                            mContext.startActivity(intentBookMain);
                        }
                    }
                });

                // Returning true consumes the long press so the row's click does not also fire. A
                // club forward carries logo, name, area as address, and a null time.
                viewHolderClubSchool.relate.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        isClub = true;
                        userId = data.getId();
                        forwardInfo.setPic(data.getLogo());
                        forwardInfo.setTitle(data.getName());
                        forwardInfo.setAddress(data.getArea());
                        forwardInfo.setTime(null);
                        forwardInfo.setId(data.getId());
                        dialogF.show();
                        return true;
                    }
                });

                // The community id is committed to shared preferences synchronously before the
                // club activity starts, together with the actId and isManager extras.
                viewHolderClubSchool.relate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentBookClub.putExtra("actId", data.getId());
                        intentBookClub.putExtra("isManager", data.getIsManager());
                        ApplicationUtils.spEditor.putString("communityId", data.getId()).commit();
                        mContext.startActivity(intentBookClub);
                    }
                });
            } else if ((position > cluSize) && (bookFriendInfos.size() > 0)) {
                MyLog.i("adapterInfoBook", position + "friend position:" + cluSize + " " + bookFriendInfos.size());
                // Friend rows show the company line and hide the club-only badge and flag, which a
                // recycled club row may have left visible.
                viewHolderClubSchool.company.setVisibility(View.VISIBLE);
                viewHolderClubSchool.solve.setVisibility(View.GONE);
                viewHolderClubSchool.flag.setVisibility(View.GONE);
                final BookFriendInfo user = bookFriendInfos.get(position - cluSize - 1);
                UrlPathUtils.toSetLogoOrPic(viewHolderClubSchool.avatar, user.getFace());
                MyLog.i("mainBookFriend", "position friend:" + user.toString());
                // When both names are present they are joined with a tab. An empty Chinese name
                // blanks the field even if an English name exists.
                if (!TextUtils.isEmpty(user.getName())) {
                    if (!TextUtils.isEmpty(user.getEnglish_name())) {
                        viewHolderClubSchool.name.setText(user.getName() + "\t" + user.getEnglish_name());
                    } else {
                        viewHolderClubSchool.name.setText(user.getName());
                    }
                } else {
                    viewHolderClubSchool.name.setText("");
                }
                // Company text comes from companyName first, then from the first entry in the
                // company list, and otherwise the prefix is shown alone.
                if (!TextUtils.isEmpty(user.getCompanyName())) {
                    viewHolderClubSchool.company.setText("公司：" + user.getCompanyName());
                } else {
                    if ((user.getCompany() != null) && (user.getCompany().size() > 0) && !TextUtils.isEmpty(user.getCompany().get(0).getName())) {
                        viewHolderClubSchool.company.setText("公司：" + user.getCompany().get(0).getName());
                    } else {
                        viewHolderClubSchool.company.setText("公司：");
                    }
                }

                MyLog.i("bookFriend", "jobName:" + user.getJobName());
                // The job title uses the same fallback order as the company: jobName first, then
                // the first company entry's job name, and otherwise an empty value after the
                // prefix.
                if (!TextUtils.isEmpty(user.getJobName())) {
                    viewHolderClubSchool.stateJob.setText("职位：" + user.getJobName());
                } else {
                    if ((user.getCompany() != null) && (user.getCompany().size() > 0) && !TextUtils.isEmpty(user.getCompany().get(0).getJobName())) {
                        viewHolderClubSchool.stateJob.setText("职位：" + "" + user.getCompany().get(0).getJobName());
                    } else {
                        viewHolderClubSchool.stateJob.setText("职位：" + "");
                    }
                }

                // Tapping the avatar opens the friend's profile list by user id. The shared
                // intent's userId extra is replaced on each tap.
                viewHolderClubSchool.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentTaDes.putExtra("userId", user.getId());
                        mContext.startActivity(intentTaDes);
                    }
                });

                viewHolderClubSchool.relate.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        isClub = false;
                        userId = user.getId();
                        forwardInfo.setPic(user.getFace());
                        forwardInfo.setTitle(user.getName());
                        // A literal "null" company name counts as missing. For friends,
                        // forwardInfo's time field carries the company name and its address field
                        // carries the job name, both taken from the same source.
                        if (!TextUtils.isEmpty(user.getCompanyName()) && !user.getCompanyName().equals("null")) {
                            forwardInfo.setTime(user.getCompanyName());
                            forwardInfo.setAddress(user.getJobName());
                        } else {
                            if (user.getCompany() != null && user.getCompany().size() > 0 && !TextUtils.isEmpty(user.getCompany().get(0).getName())) {
                                forwardInfo.setTime(user.getCompany().get(0).getName());
                                forwardInfo.setAddress(user.getCompany().get(0).getJobName());
                            } else {
                                // Both fields are cleared so values from a previous long press do
                                // not leak into this forward.
                                forwardInfo.setTime(null);
                                forwardInfo.setAddress(null);
                            }
                        }
                        forwardInfo.setId(user.getId());
                        dialogF.show();
                        return true;
                    }
                });

                // The chat intent gets id, name and photo, plus company and job names chosen by
                // the same fallback order as the row text. Empty strings are used so no stale
                // value from an earlier friend remains on the shared intent.
                viewHolderClubSchool.relate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentChat.putExtra("paramID", user.getId());
                        intentChat.putExtra("paramName", user.getName());
                        intentChat.putExtra("user_photo_url", user.getFace());
                        if (!TextUtils.isEmpty(user.getCompanyName())) {
                            intentChat.putExtra("companyInfo", user.getCompanyName());
                        } else {
                            if ((user.getCompany() != null) && (user.getCompany().size() > 0) && !TextUtils.isEmpty(user.getCompany().get(0).getName())) {
                                intentChat.putExtra("companyInfo", user.getCompany().get(0).getName());
                            } else {
                                intentChat.putExtra("companyInfo", "");
                            }
                        }
                        if (!TextUtils.isEmpty(user.getJobName())) {
                            intentChat.putExtra("jobName", user.getJobName());
                        } else {
                            if ((user.getCompany() != null) && (user.getCompany().size() > 0) && !TextUtils.isEmpty(user.getCompany().get(0).getJobName())) {
                                intentChat.putExtra("jobName", user.getCompany().get(0).getJobName());
                            } else {
                                intentChat.putExtra("jobName", "");
                            }
                        }
                        mContext.startActivity(intentChat);
                    }
                });
            }
        } else if (position == cluSize) {
            MyLog.i("adapterInfoBook", position + "title position:" + cluSize + " " + bookFriendInfos.size());
            viewHolderClubSchool.relate.setVisibility(View.GONE);
            viewHolderClubSchool.title.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Holds the row's subviews so getView does not look them up again. The constructor stores
     * itself as the view's tag, and getView depends on that when reusing views.
     */
    public class ViewHolderClubSchool {
        public ImageView avatar;
        public TextView name;
        public TextView company;
        public TextView solve;
        public TextView stateJob;
        public ImageView imgV;
        public ImageView flag;
        public TextView title;
        public RelativeLayout relate;

        public ViewHolderClubSchool(View view) {
            view.setTag(this);
            avatar = (ImageView) view.findViewById(R.id.avatar_pBookClubItem);
            name = (TextView) view.findViewById(R.id.name_pBookClubItem);
            stateJob = (TextView) view.findViewById(R.id.state_pBookClubItem);
            company = (TextView) view.findViewById(R.id.company_pBookClubItem);
            solve = (TextView) view.findViewById(R.id.audit_pBookClubItem);
            flag = (ImageView) view.findViewById(R.id.flag_pBookListItem);
            title = (TextView) view.findViewById(R.id.title_pBookClubItem);
            relate = (RelativeLayout) view.findViewById(R.id.relate_pBookClubItem);
        }
    }

    /**
     * Builds the company-info prompt without showing it. Its button opens the account main screen,
     * passing a view resource id as currentFrag, then dismisses the prompt. The dialog is
     * centered, and a touch outside it does not cancel it.
     */
    private void waringAlertDialog() {
        intentAccMain = new Intent(".friendly.activity.AccMainActivity");
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflaterTop = LayoutInflater.from(mContext);
        View view = inflaterTop.inflate(R.layout.dialog_alert_audit, null);
        textViewSure = (TextView) view.findViewById(R.id.text_alertDialog);
        sure = (TextView) view.findViewById(R.id.sure_auditDialog);
        textViewSure.setText("请您完善个人资料-公司信息");
        sure.setText("去完善");
        builder.setView(view);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentAccMain.putExtra("currentFrag", R.id.avatar_accMainFrag);
                mContext.startActivity(intentAccMain);
                if (dialogAct.isShowing()) {
                    dialogAct.dismiss();
                }
            }
        });
        dialogAct = builder.create();
        dialogAct.getWindow().setGravity(Gravity.CENTER);
        dialogAct.setCanceledOnTouchOutside(false);
    }
}
