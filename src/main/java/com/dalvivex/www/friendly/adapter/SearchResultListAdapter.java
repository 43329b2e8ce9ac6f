/*
 * Binds people search results to item_mobile_contacts rows, showing name, English name, avatar and
 * a company line. Tapping the invite button or the row opens BookTaDescribeListActivity with the
 * person's userId. All rows share one explicit intent, and each tap overwrites its userId extra
 * before starting it.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.BookTaDescribeListActivity;
import com.dalvivex.www.friendly.bean.ResultFriendInfoData;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

public class SearchResultListAdapter extends RecyclerView.Adapter<SearchResultListAdapter.ViewHolderSearchResult> {
    private List<ResultFriendInfoData> mList;
    private Context mContext;
    private Intent intentTaDes;
    private Intent intentAllSec;

    public SearchResultListAdapter(List<ResultFriendInfoData> data, Context context) {
        mList = data;
        mContext = context;
        intentAllSec = new Intent(".friendly.activity.AllSecActivity");
        // Explicit intent shared by all rows; its userId extra is set at tap time, so it always
        // matches the row that was tapped.
        intentTaDes = new Intent(mContext, BookTaDescribeListActivity.class);
    }

    @Override
    public SearchResultListAdapter.ViewHolderSearchResult onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderSearchResult(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mobile_contacts, parent, false));
    }

    @Override
    public void onBindViewHolder(SearchResultListAdapter.ViewHolderSearchResult holder, int position) {
        final ResultFriendInfoData data = mList.get(position);
        holder.name.setText(data.getName());
        holder.nameEn.setText(data.getEnglish_name());
        // Name, English name and avatar are set before the try block, so they appear even if
        // building the company line fails.
        UrlPathUtils.toSetLogoOrPic(holder.avatar, data.getFace());
        try {
            // The company line shows only when a company exists and its name is neither empty nor
            // the literal text "null". The job is appended in parentheses under the same test, so
            // name X with job Y gives "X(Y)", and name X with job "null" gives "X".
            if (data.getCompany() != null && !TextUtils.isEmpty(data.getCompany().getName()) && !data.getCompany().getName().equals("null")) {
                holder.job.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(data.getCompany().getJobName()) && !data.getCompany().getJobName().equals("null"))
                    holder.job.setText(data.getCompany().getName() + "(" + data.getCompany().getJobName() + ")");
                else holder.job.setText(data.getCompany().getName());
            } else holder.job.setVisibility(View.GONE);
        } catch (Exception e) {
            // Errors while building the company line are printed and binding continues, so the
            // click listeners below are still attached.
            e.printStackTrace();
        }
        // The invite button and the whole row both open the same profile list for this person.
        holder.invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentTaDes.putExtra("userId", data.getId());
                mContext.startActivity(intentTaDes);
            }
        });
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentTaDes.putExtra("userId", data.getId());
                mContext.startActivity(intentTaDes);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }


    public class ViewHolderSearchResult extends RecyclerView.ViewHolder {
        public TextView name, nameEn, letter, job;
        public Button invite;
        public ImageView avatar;
        public RelativeLayout layout;

        public ViewHolderSearchResult(View view) {
            super(view);
            view.setTag(this);
            name = view.findViewById(R.id.name_contactsItem);
            nameEn = view.findViewById(R.id.nameEn_contactsItem);
            letter = view.findViewById(R.id.letter_contactsItem);
            invite = view.findViewById(R.id.invite_contactsItem);
            layout = view.findViewById(R.id.contactLay_contactsItem);
            job = view.findViewById(R.id.job_contactsItem);
            avatar = view.findViewById(R.id.avatar_contactsItem);
            // The layout's letter header is not used for search results, so it is hidden when the
            // holder is created.
            letter.setVisibility(View.GONE);
        }
    }
}
