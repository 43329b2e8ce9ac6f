/*
 * Lists recommendation letters, each row showing a logo, name, letter text and verification
 * badges. Text longer than 60 characters starts collapsed to 3 lines with an expand link. Clicking
 * the link sets an expanded flag on the data item and redraws, so the expanded state belongs to
 * the item rather than to the recycled view. The badge area is shown when real identity or license
 * equals "1", and each badge pair is toggled separately.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.CommunityDesActivity;
import com.dalvivex.www.friendly.bean.RecLetterInfo;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

public class TaInfoRecClubAdapter extends MyBaseAdapter<RecLetterInfo> {
    private Intent intentClubDes;

    public TaInfoRecClubAdapter(List<RecLetterInfo> mList, Context mContext) {
        super(mList, mContext);
        intentClubDes = new Intent(mContext, CommunityDesActivity.class);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parentV) {
        ViewHolderTaClubRec viewHolderTaClubRec;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_my_recom_list, parentV, false);
            viewHolderTaClubRec = new ViewHolderTaClubRec(convertView);
        } else {
            viewHolderTaClubRec = (ViewHolderTaClubRec) convertView.getTag();
        }
        final RecLetterInfo input = mList.get(position);
        viewHolderTaClubRec.name.setText(input.getName());
        viewHolderTaClubRec.recom.setText(input.getContent());
        // The text view is enabled only while the letter is collapsed.
        viewHolderTaClubRec.recom.setEnabled(!input.isExpangLetter());
        // The limit counts characters, not lines. For example, 80 characters unexpanded gives 3
        // lines with the link shown, and once expanded gives 100 lines with the link hidden. At 60
        // characters or fewer the link is hidden and the max line count is left as it was.
        if (input.getContent().length() > 60) {
            if (input.isExpangLetter()) {
                viewHolderTaClubRec.recom.setMaxLines(100);
                viewHolderTaClubRec.expandAll.setVisibility(View.GONE);
            } else {
                viewHolderTaClubRec.recom.setMaxLines(3);
                viewHolderTaClubRec.expandAll.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolderTaClubRec.expandAll.setVisibility(View.GONE);
        }
        // A final copy so the click listener can reach this row's views.
        final ViewHolderTaClubRec holder = viewHolderTaClubRec;
        viewHolderTaClubRec.expandAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.recom.setEnabled(false);
                holder.recom.setMaxLines(Integer.MAX_VALUE);
                // Storing the flag on the item makes the next getView take the expanded branch.
                // notifyDataSetChanged triggers that rebind.
                input.setExpangLetter(true);
                notifyDataSetChanged();
            }
        });
        UrlPathUtils.toSetLogoOrPic(viewHolderTaClubRec.img, input.getLogo());

        // Both fields are compared by calling equals on them, so they must be non-null strings.
        // Neither equal to "1" hides the whole section. Otherwise identity "1" shows the id icon
        // and label, and license "1" shows the license icon and label.
        if (!input.getLicense_complete().equals("1") && !input.getReal_identity().equals("1")){
            viewHolderTaClubRec.linearLayout.setVisibility(View.GONE);
        } else {
            viewHolderTaClubRec.linearLayout.setVisibility(View.VISIBLE);
            if (input.getReal_identity().equals("1")){
                viewHolderTaClubRec.id.setVisibility(View.VISIBLE);
                viewHolderTaClubRec.idLab.setVisibility(View.VISIBLE);
            } else {
                viewHolderTaClubRec.id.setVisibility(View.GONE);
                viewHolderTaClubRec.idLab.setVisibility(View.GONE);
            }
            if (input.getLicense_complete().equals("1")){
                viewHolderTaClubRec.licenseLab.setVisibility(View.VISIBLE);
                viewHolderTaClubRec.license.setVisibility(View.VISIBLE);
            } else {
                viewHolderTaClubRec.license.setVisibility(View.GONE);
                viewHolderTaClubRec.licenseLab.setVisibility(View.GONE);
            }
        }

        viewHolderTaClubRec.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    public class ViewHolderTaClubRec extends RecyclerView.ViewHolder {
        public ImageView img;
        public TextView name;
        public ImageView id;
        public TextView idLab;
        public TextView licenseLab;
        public ImageView license;
        public TextView recom;
        public TextView expandAll;
        public LinearLayout linearLayout;

        public ViewHolderTaClubRec(View itemV) {
            super(itemV);
            // The holder stores itself as the tag so getView can recover it from a recycled row.
            itemV.setTag(this);
            img = (ImageView) itemV.findViewById(R.id.img_recLetterItem);
            name = (TextView) itemV.findViewById(R.id.name_myRecomItem);
            id = (ImageView) itemV.findViewById(R.id.realId_myRecomItem);
            idLab = (TextView) itemV.findViewById(R.id.realIdLab_myRecomItem);
            licenseLab = (TextView) itemV.findViewById(R.id.licenseLab_myRecomItem);
            license = (ImageView) itemV.findViewById(R.id.license_myRecomItem);
            recom = (TextView) itemV.findViewById(R.id.recom_myRecomItem);
            expandAll = (TextView) itemV.findViewById(R.id.expand_myRecItem);
            linearLayout = (LinearLayout) itemV.findViewById(R.id.linear_myRecomItem);
        }
    }
}
