/*
 * Fills list rows with the activities the user has joined. Each MyTakeInActData item supplies a
 * title, add time, address and audit code, and the code becomes one of three status labels.
 * getView reuses rows through a holder that it stores as the view's tag.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.MyTakeInActData;

import java.util.List;

public class AccTakeInActAdapter extends MyBaseAdapter<MyTakeInActData> {
    public AccTakeInActAdapter(List<MyTakeInActData> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolderTakeIn holder;
        // A new row is inflated and tagged only when there is no recycled view. Otherwise the
        // holder saved on the recycled view is reused, so every field below is set again for the
        // new item.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_take_in_act, viewGroup, false);
            holder = new ViewHolderTakeIn(convertView);
        } else {
            holder = (ViewHolderTakeIn) convertView.getTag();
        }
        MyTakeInActData data = mList.get(i);
        holder.theme.setText(data.getTitle());
        holder.dateTime.setText(data.getAddtime());
        // getAudit() is compared with equals below, so each item needs a non-null audit code.
        holder.address.setText(data.getAddress());
        /**
         * 状态:1已通过；0:未审核;2:不通过
         */
        if (data.getAudit().equals("1")) {
            holder.audit.setText("已通过");
        } else if (data.getAudit().equals("0")) {
            holder.audit.setText("审核中");
        } else {
            // This branch is reached for every code other than "1" and "0", so an unknown value
            // such as "3" also shows 未通过.
            holder.audit.setText("未通过");
        }
        return convertView;
    }

    public class ViewHolderTakeIn {
        public TextView theme;
        public TextView dateTime;
        public TextView address;
        public TextView audit;

        /**
         * Tagging the row with this holder before its four text views are found is what lets
         * getView cast convertView.getTag() back to it on reuse.
         */
        public ViewHolderTakeIn(View view) {
            view.setTag(this);
            theme = (TextView) view.findViewById(R.id.theme_actTakeInItem);
            dateTime = (TextView) view.findViewById(R.id.dateTime_actTakeInItem);
            address = (TextView) view.findViewById(R.id.address_actTakeInItem);
            audit = (TextView) view.findViewById(R.id.audit_takeInItem);
        }
    }
}
