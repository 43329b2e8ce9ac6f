/*
 * Shows recommended people in contact-style rows with a name, English name, avatar and an optional
 * company line. The invite button and the whole row both open BookTaDescribeListActivity with the
 * person's id as userId. One intent built in the constructor serves every row, and each click
 * overwrites its userId extra before starting the activity.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.BookTaDescribeListActivity;
import com.dalvivex.www.friendly.bean.ResultFriendInfoData;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

public class RecFriendAdapter extends MyBaseAdapter<ResultFriendInfoData> {
    private Intent intentTaDes;

    public RecFriendAdapter(List<ResultFriendInfoData> mList, Context mContext) {
        super(mList, mContext);
        intentTaDes = new Intent(mContext, BookTaDescribeListActivity.class);
    }

    @Override
    public View getView(int mPosition, View convertView, ViewGroup parent) {
        final ViewHolderRecResult viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_mobile_contacts, parent, false);
            viewHolder = new ViewHolderRecResult(convertView);
        } else {
            viewHolder = (ViewHolderRecResult) convertView.getTag();
        }

        // Declared final so the click listeners below capture this row's data instead of reading
        // the position later.
        final ResultFriendInfoData contactsMobileBeanInfo = mList.get(mPosition);
        viewHolder.name.setText(contactsMobileBeanInfo.getName());
        viewHolder.nameEn.setText(contactsMobileBeanInfo.getEnglish_name());
        MyLog.i("recFriendAdapter","face:" + contactsMobileBeanInfo.getFace());
        UrlPathUtils.toSetLogoOrPic(viewHolder.avatar,contactsMobileBeanInfo.getFace());
        try {
            // A null company hides the job line entirely; otherwise the line is shown and filled
            // below.
            if (contactsMobileBeanInfo.getCompany() != null) {
                viewHolder.job.setVisibility(View.VISIBLE);
                // The job name is added only when it is non-empty and not the literal text null.
                // For company X with job Y the line reads X(Y); with an empty job it reads just X.
                if (!TextUtils.isEmpty(contactsMobileBeanInfo.getCompany().getJobName()) && !contactsMobileBeanInfo.getCompany().getJobName().equals("null")) {
                    viewHolder.job.setText(contactsMobileBeanInfo.getCompany().getName() + "(" + contactsMobileBeanInfo.getCompany().getJobName() + ")");
                } else {
                    viewHolder.job.setText(contactsMobileBeanInfo.getCompany().getName());
                }
            } else {
                viewHolder.job.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both listeners are set on every bind, replacing those left from the row a recycled view
        // last showed.
        viewHolder.invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentTaDes.putExtra("userId", contactsMobileBeanInfo.getId());
                mContext.startActivity(intentTaDes);
            }
        });
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentTaDes.putExtra("userId", contactsMobileBeanInfo.getId());
                mContext.startActivity(intentTaDes);
            }
        });
        return convertView;
    }

    public class ViewHolderRecResult {
        public TextView name;//姓名
        public TextView nameEn;//英文名
        public TextView letter;  //名字首字母
        public Button invite; //邀请
        public RelativeLayout layout;
        public TextView job;//公司
        public ImageView avatar;

        public ViewHolderRecResult(View view) {
            // Tagging the holder lets getView reuse it for recycled views.
            view.setTag(this);
            name = (TextView) view.findViewById(R.id.name_contactsItem);
            nameEn = (TextView) view.findViewById(R.id.nameEn_contactsItem);
            letter = (TextView) view.findViewById(R.id.letter_contactsItem);
            invite = (Button) view.findViewById(R.id.invite_contactsItem);
            layout = (RelativeLayout) view.findViewById(R.id.contactLay_contactsItem);
            job = (TextView) view.findViewById(R.id.job_contactsItem);
            avatar = (ImageView) view.findViewById(R.id.avatar_contactsItem);
            // The initial-letter view is hidden for every row of this list.
            letter.setVisibility(View.GONE);//不显示首字母
        }
    }

}
