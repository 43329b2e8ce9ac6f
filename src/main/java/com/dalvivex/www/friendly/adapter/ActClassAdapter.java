/*
 * Shows each ActClassInfoData item as one line of text, its title, in the shared single-text row
 * layout. Rows are reused through a holder kept in each view's tag.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.ActClassInfoData;

import java.util.List;

public class ActClassAdapter extends MyBaseAdapter<ActClassInfoData> {
    public ActClassAdapter(List<ActClassInfoData> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolderClubEdit holder;
        // Only a fresh row is inflated and given a holder; a recycled row already carries its
        // holder as its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_only_text, viewGroup, false);
            holder = new ViewHolderClubEdit(convertView);
        } else {
            holder = (ViewHolderClubEdit) convertView.getTag();
        }
        holder.title.setText(mList.get(i).getTitle());
        return convertView;
    }

    public class ViewHolderClubEdit {
        public TextView title;

        /**
         * Setting the tag first lets getView cast convertView.getTag() back to this holder when
         * the row is recycled.
         */
        public ViewHolderClubEdit(View convertView) {
            convertView.setTag(this);
            title = (TextView) convertView.findViewById(R.id.text_textAdapter);
        }
    }
}
