/*
 * Binds recommendation letters from friends into rows showing avatar, Chinese and English names, a
 * company line and the recommendation text. Each getView reads one RecLetterInfo and writes all of
 * these views, so recycled rows carry nothing over.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.RecLetterInfo;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

public class TaInfoRecFriendAdapter extends MyBaseAdapter<RecLetterInfo> {
    public TaInfoRecFriendAdapter(List<RecLetterInfo> mList, Context mContext) {
        super(mList, mContext);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parentV) {
        ViewHolderTaFriendRec viewHolderTaFriendRec;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_my_recom_friend_list, parentV, false);
            viewHolderTaFriendRec = new ViewHolderTaFriendRec(convertView);
        } else {
            viewHolderTaFriendRec = (ViewHolderTaFriendRec) convertView.getTag();
        }
        RecLetterInfo input = mList.get(position);
        viewHolderTaFriendRec.name.setText(input.getName());
        viewHolderTaFriendRec.enName.setText(input.getEnglish_name());
        // The avatar is loaded from the item's face value through UrlPathUtils.toSetAdsPic.
        UrlPathUtils.toSetAdsPic(viewHolderTaFriendRec.avatar, input.getFace());

        // Shown as "name(jobName)", e.g. "Shop(Manager)". The text is set only when a company
        // object is present, and cleared otherwise.
        if (input.getCompany() != null) {
            viewHolderTaFriendRec.company.setText(input.getCompany().getName() + "(" + input.getCompany().getJobName() + ")");
        } else {
            viewHolderTaFriendRec.company.setText("");
        }
        viewHolderTaFriendRec.recom.setText(input.getContent());

        // Writes the same "name(jobName)" text as the earlier branch, so the result is unchanged.
        // A row without a company keeps the empty string set above.
        if (input.getCompany() != null) {
            viewHolderTaFriendRec.company.setText(input.getCompany().getName() + "(" + input.getCompany().getJobName() + ")");
        }
        viewHolderTaFriendRec.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    public class ViewHolderTaFriendRec extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView name;
        public TextView enName;
        public TextView company;
        public TextView recom;

        public ViewHolderTaFriendRec(View itemV) {
            super(itemV);
            // Storing the holder as the tag is what lets getView reuse it for recycled views.
            itemV.setTag(this);
            avatar = (ImageView) itemV.findViewById(R.id.avatar_recomFriendItem);
            name = (TextView) itemV.findViewById(R.id.chineseName_recomFriendItem);
            enName = (TextView) itemV.findViewById(R.id.enName_recomFriendItem);
            company = (TextView) itemV.findViewById(R.id.company_recomFriendItem);
            recom = (TextView) itemV.findViewById(R.id.recom_recomFriendItem);
        }
    }
}
