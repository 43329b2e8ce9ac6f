/*
 * Shows friend rows for a list of strings and changes which parts of each row are visible
 * according to the category code given at construction. getView reuses recycled rows through the
 * ViewHolderFriend stored in the row's tag, then applies the visibility for that category. Only
 * category 1794 wires the avatar to open another activity.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;

import java.util.List;

public class PhoneBookFriendAdapter extends MyBaseAdapter<String> {

    /**
     * Created once and reused for every avatar tap.
     */
    private Intent intentBookSec;

    private int category;

    public PhoneBookFriendAdapter(List<String> list, Context mContext, int category) {
        super(list, mContext);
        this.category = category;
        intentBookSec = new Intent(".friendly.activity.PhoneBookSecActivity");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderFriend holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_friend, parent, false);
            holder = new ViewHolderFriend(convertView);
        } else {
            holder = (PhoneBookFriendAdapter.ViewHolderFriend) convertView.getTag();
        }

        // 1794 hides both message and state and makes the avatar clickable; 1792 shows both; 1793
        // shows only the state. Any other code leaves visibility as the recycled row already had
        // it.
        if (category == 1794) {
            holder.msg.setVisibility(View.GONE);
            holder.state.setVisibility(View.GONE);

            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intentBookSec.putExtra("currentFrag", 520);
                    mContext.startActivity(intentBookSec);
                }
            });

        } else {
            // Both views are set explicitly here so a row recycled from the 1794 layout does not
            // stay hidden.
            if (category == 1792) {
                holder.state.setVisibility(View.VISIBLE);
                holder.msg.setVisibility(View.VISIBLE);
            } else if (category == 1793) {
                holder.state.setVisibility(View.VISIBLE);
                holder.msg.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public class ViewHolderFriend {

        public TextView name;
        public ImageView avatar;
        public TextView company;
        public TextView job;
        public TextView msg;
        public TextView state;

        /**
         * Storing itself as the view's tag lets getView recover the holder from a recycled
         * convertView instead of repeating the lookups.
         */
        public ViewHolderFriend(View itemView) {
            itemView.setTag(this);

            name = itemView.findViewById(R.id.name_friend);
            avatar = itemView.findViewById(R.id.avatar_friend);
            company = itemView.findViewById(R.id.company_friend);
            job = itemView.findViewById(R.id.job_friend);
            msg = itemView.findViewById(R.id.msg_friend);
            state = itemView.findViewById(R.id.state_friend);
        }
    }

}
