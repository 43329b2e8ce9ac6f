/*
 * Shows one scrolling list made of three sections: recommended clubs, activities and supplies.
 * Each section has a header row, one row per item and a trailing "more" row. getCount caches the
 * three list sizes in fields, and getView uses them to map a position to a section and an index,
 * so getView relies on getCount having run first. Item clicks open a detail screen through intents
 * that are built once and reused, or the login screen when the saved login flag is false. The
 * constructor also prepares a sign-up confirmation dialog; its confirm button posts a request, and
 * the response handler updates enlistBtn and closes the dialog.
 */
package com.dalvivex.www.friendly.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.LoginActivity;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.bean.ResultActInfoData;
import com.dalvivex.www.friendly.bean.ResultClubInfoData;
import com.dalvivex.www.friendly.bean.ResultSupplyInfoData;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

import org.xutils.http.RequestParams;

/**
 * The activity list is passed to the base adapter as mList. The club and supply lists are kept in
 * this class's own fields.
 */
public class OfficialRecommendAdapter extends MyBaseAdapter<ResultActInfoData> {
    private boolean isFriend;
    private String actId;
    private Dialog dialog;
    private Button enlistBtn;
    private Intent intentAllSec;         //AllSecActivity对应的Intent
    private Intent intentClubMain;         //ClubMainActivity对应的Intent
    private Intent intentAccSec;             //AccSecActivity对应的Intent
    
    /**
     * These fields belong to each adapter instance. The constructor sets them, so they point at
     * this adapter's own dialog and request.
     */
    private Button cancel, ok;
    private TextView textView;
    
    private RequestParams requestParams;
    private HttpUtilsDownload httpUtilsDownload;
    
    /**
     * getCount writes these sizes and getView reads them. clubSize is refreshed only when clubList
     * is non-null. supplySize also needs supplyList, and actSize needs all three lists, so a null
     * list leaves the earlier values in place.
     */
    private int clubSize, actSize, supplySize;
    private List<ResultClubInfoData> clubList;
    private List<ResultSupplyInfoData> supplyList;
    
    public OfficialRecommendAdapter(List<ResultClubInfoData> clubList, List<ResultActInfoData> actList, List<ResultSupplyInfoData> supplyList, Context context) {
        super(actList, context);
        isFriend = false;
        this.clubList = clubList;
        this.supplyList = supplyList;
        // Each intent is created once and reused for every click. putExtra on the same keys
        // replaces the earlier values, so each launch carries the data of the row that was tapped.
        intentAllSec = new Intent(".friendly.activity.AllSecActivity");
        intentClubMain = new Intent(".friendly.activity.ClubMainActivity");
        intentAccSec = new Intent(".friendly.activity.AccSecActivity");
        // Builds the dialog, the request and the response handler here, so they exist before any
        // click handler can reach them.
        enlistActDialog();
    }
    
    @Override
    public int getCount() {
        // The count stays 0 unless all three lists are non-null.
        int result = 0;
        if (clubList != null) {
            clubSize = clubList.size();
            if (supplyList != null) {
                supplySize = supplyList.size();
                if (mList != null) {
                    actSize = mList.size();
                    result = clubSize + actSize + supplySize;
                }
            }
        }
        // Adds three header rows and three "more" rows. Example: 2 clubs, 3 activities and 1
        // supply give 6 + 6 = 12 rows. When every list is empty the result stays 0, so no headers
        // are shown either.
        if (result > 0) {
            result += 6;
        }
        return result;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderOfficial vho;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_recom_official, parent, false);
            vho = new ViewHolderOfficial(convertView);
        } else {
            vho = (ViewHolderOfficial) convertView.getTag();
        }
        // With clubSize 2 and actSize 3, the rows are: 0 club header, 1–2 clubs, 3 more, 4
        // activity header, 5–7 activities, 8 more, 9 supply header, 10 supply, 11 more.
        if (position == 0) {
            vho.titleLay.setVisibility(View.VISIBLE);
            vho.officialLay.setVisibility(View.GONE);
            vho.more.setVisibility(View.GONE);
            vho.titleImg.setImageResource(R.mipmap.group_account);
            vho.titleText.setText("推荐社团");
        } else if (position == clubSize + 2) {
            vho.titleLay.setVisibility(View.VISIBLE);
            vho.officialLay.setVisibility(View.GONE);
            vho.more.setVisibility(View.GONE);
            vho.titleImg.setImageResource(R.mipmap.act_account);
            vho.titleText.setText("推荐活动");
        } else if (position == clubSize + actSize + 4) {
            vho.titleLay.setVisibility(View.VISIBLE);
            vho.officialLay.setVisibility(View.GONE);
            vho.more.setVisibility(View.GONE);
            vho.titleImg.setImageResource(R.mipmap.settings);
            vho.titleText.setText("推荐供求");
        } else if (position >= 1 && position < clubSize + 2) {
            if (position == clubSize + 1) {
                // Each branch sets the visibility of the title, item and "more" parts, because
                // convertView may be a recycled row that showed a different kind of row.
                vho.titleLay.setVisibility(View.GONE);
                vho.officialLay.setVisibility(View.GONE);
                vho.more.setVisibility(View.VISIBLE);
                vho.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The "more" rows open LoginActivity without checking the login flag.
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }
                });
            } else {
                vho.titleLay.setVisibility(View.GONE);
                vho.officialLay.setVisibility(View.VISIBLE);
                vho.more.setVisibility(View.GONE);
                
                // Club rows hide the time field, which activity and supply rows show.
                vho.time.setVisibility(View.GONE);
                vho.details.setVisibility(View.VISIBLE);
                
                // The header at 0 shifts the index by one, so position 1 reads clubList index 0.
                final ResultClubInfoData data = clubList.get(position - 1);
                UrlPathUtils.toSetLogoOrPic(vho.avatar, data.getLogo());
                vho.title.setText(data.getName());
                vho.des.setText(data.getInfo());
                vho.details.setText("申请加入");
                vho.details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The login state is read from shared preferences on every click, not when
                        // the row is bound. When it is false the user is sent to LoginActivity.
                        if (ApplicationUtils.sharedPreferences.getBoolean("isLogin", false)) {
                            intentClubMain.putExtra("currentFrag", 4);
                            intentClubMain.putExtra("id", data.getId());
                            intentClubMain.putExtra("clubTitle", data.getName());
                            mContext.startActivity(intentClubMain);
                        } else {
                            mContext.startActivity(new Intent(mContext, LoginActivity.class));
                        }
                    }
                });
                // A click anywhere on the row does the same as the button.
                vho.officialLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ApplicationUtils.sharedPreferences.getBoolean("isLogin", false)) {
                            intentClubMain.putExtra("currentFrag", 4);
                            intentClubMain.putExtra("id", data.getId());
                            intentClubMain.putExtra("clubTitle", data.getName());
                            mContext.startActivity(intentClubMain);
                        } else {
                            mContext.startActivity(new Intent(mContext, LoginActivity.class));
                        }
                    }
                });
            }
        } else if (position >= clubSize + 3 && position < clubSize + actSize + 4) {
            if (position == clubSize + actSize + 3) {
                vho.titleLay.setVisibility(View.GONE);
                vho.officialLay.setVisibility(View.GONE);
                vho.more.setVisibility(View.VISIBLE);
                vho.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }
                });
            } else {
                vho.titleLay.setVisibility(View.GONE);
                vho.officialLay.setVisibility(View.VISIBLE);
                vho.more.setVisibility(View.GONE);
                vho.details.setVisibility(View.VISIBLE);
                vho.time.setVisibility(View.VISIBLE);
                
                // Skips the club header, the club items, the club "more" row and the activity
                // header. With clubSize 2, position 5 maps to index 5 − 5 = 0.
                final ResultActInfoData data = mList.get(position - (3 + clubSize));
                UrlPathUtils.toSetLogoOrPic(vho.avatar, data.getPic());
                vho.title.setText(data.getTitle());
                vho.time.setText("时间：" + data.getStart_time());
                vho.des.setText("地址：" + data.getAddress());
                vho.details.setText("立即报名");
        
                vho.details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ApplicationUtils.sharedPreferences.getBoolean("isLogin", false)) {
                            intentAllSec.putExtra("currentFrag", 770);
                            intentAllSec.putExtra("actId", data.getId());
                            mContext.startActivity(intentAllSec);
                        } else {
                            mContext.startActivity(new Intent(mContext, LoginActivity.class));
                        }
                    }
                });
                vho.officialLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ApplicationUtils.sharedPreferences.getBoolean("isLogin", false)) {
                            intentAllSec.putExtra("currentFrag", 770);
                            intentAllSec.putExtra("actId", data.getId());
                            mContext.startActivity(intentAllSec);
                        } else {
                            mContext.startActivity(new Intent(mContext, LoginActivity.class));
                        }
                    }
                });
            }
        } else if (position >= clubSize + actSize + 5 && position < getCount()) {
            MyLog.i("official", "position:" + position + "all:" + getCount() + clubSize + " " + actSize + " " + supplySize);
            // The final row of the whole list is the supply section's "more" row.
            if (position == getCount() - 1) {
                vho.titleLay.setVisibility(View.GONE);
                vho.officialLay.setVisibility(View.GONE);
                vho.more.setVisibility(View.VISIBLE);
                vho.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }
                });
            } else {
                vho.titleLay.setVisibility(View.GONE);
                vho.officialLay.setVisibility(View.VISIBLE);
                vho.more.setVisibility(View.GONE);
                // Subtracts the three earlier headers, the two earlier "more" rows and both
                // earlier sections. With clubSize 2 and actSize 3, position 10 maps to 10 − 10 =
                // 0.
                final ResultSupplyInfoData data = supplyList.get(position - (5 + clubSize + actSize));
                UrlPathUtils.toSetLogoOrPic(vho.avatar, data.getPic());
                vho.title.setText(data.getTitle());
                vho.time.setText("时间：" + data.getAddtime());
                vho.des.setText(data.getContent());
                vho.details.setText("查看详情");
                // The button is hidden for supplies, so only the row click opens the detail
                // screen.
                vho.details.setVisibility(View.GONE);
                vho.time.setVisibility(View.VISIBLE);
                vho.officialLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ApplicationUtils.sharedPreferences.getBoolean("isLogin", false)) {
                            intentAccSec.putExtra("currentFrag", 1536);
                            intentAccSec.putExtra("supplyId", data.getId());
                            intentAccSec.putExtra("paramName", data.getTitle());
                            mContext.startActivity(intentAccSec);
                        } else {
                            mContext.startActivity(new Intent(mContext, LoginActivity.class));
                        }
                    }
                });
            }
        }
        return convertView;
    }
    
    /**
     * Builds the sign-up dialog once per adapter. Closing it only hides it, so the same dialog
     * object stays in the dialog field.
     */
    public void enlistActDialog() {
        // Must run first, because the confirm handler below uses httpUtilsDownload and
        // requestParams.
        enlistAct();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_enlist_act, null);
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
                // Adds the current actId as the "id" body parameter, then sends the request. The
                // reply arrives in the callback set up by enlistAct.
                requestParams.addBodyParameter("id", actId);
                httpUtilsDownload.downloadDataByNew(requestParams);
            }
        });
        builder.setView(view);
        dialog = builder.create();
        // A touch outside the dialog does not close it, so it closes through cancel or through the
        // response handler.
        dialog.setCanceledOnTouchOutside(false);
    }
    
    /**
     * Creates the download helper with its response callback, and the request aimed at the sign-up
     * endpoint.
     */
    private void enlistAct() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String info) {
                // Parses the reply text into AllBeanInfo. Code 0 means success; any other code
                // shows the server's error message.
                AllBeanInfo allBeanInfo = JSONObject.parseObject(info, AllBeanInfo.class);
                if (allBeanInfo.getCode() == 0) {
                    UrlPathUtils.setupToast(mContext, mContext.getResources().getString(R.string.success));
                    enlistBtn.setText(mContext.getString(R.string.also_enlist_act));
                    enlistBtn.setEnabled(false);
                    // setBackground exists only from API 16 (Jelly Bean). Older devices use the
                    // deprecated setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        enlistBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_gray_button_solid_bg));
                    } else {
                        enlistBtn.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.selector_gray_button_solid_bg));
                    }
                    // On success, enlistBtn is disabled, relabelled and greyed so the same
                    // activity cannot be signed up again from it.
                    enlistBtn.setTextColor(ContextCompat.getColor(mContext, R.color.colorGrayClubSearch));
                } else {
                    UrlPathUtils.setupToast(mContext, allBeanInfo.getErrorMessage());
                }
                // Runs on both success and error, so the dialog closes once any reply is handled.
                dialog.dismiss();
            }
        });
        requestParams = UrlPathUtils.backUrlWithApi("/activity_signUp");
    }
    
    /**
     * Holds the three row parts: the section title, the item card and the "more" text. getView
     * switches between them by visibility.
     */
    public class ViewHolderOfficial {
        public LinearLayout titleLay;
        public ImageView titleImg;
        public TextView titleText;
        
        public RelativeLayout officialLay;
        public ImageView avatar;
        public TextView title;
        public TextView time;
        public TextView des;
        public Button details;
        
        public TextView more;
        
        public ViewHolderOfficial(View v) {
            // Stores the holder as the view's tag, so getView can get it back from a recycled
            // convertView without calling findViewById again.
            v.setTag(this);
            titleLay = (LinearLayout) v.findViewById(R.id.titleLayout_officialItem);
            titleImg = (ImageView) v.findViewById(R.id.titleImg_officialItem);
            titleText = (TextView) v.findViewById(R.id.titleText_officialItem);
            officialLay = (RelativeLayout) v.findViewById(R.id.official_officialItem);
            avatar = (ImageView) v.findViewById(R.id.avatar_officialItem);
            title = (TextView) v.findViewById(R.id.title_officialItem);
            time = (TextView) v.findViewById(R.id.time_officialItem);
            des = (TextView) v.findViewById(R.id.des_officialItem);
            details = (Button) v.findViewById(R.id.details_officialItem);
            more = (TextView) v.findViewById(R.id.more_officialItem);
        }
    }
}
