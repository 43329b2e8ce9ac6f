/*
 * Shows a menu of text entries and gives the first four positions fixed icons chosen by index, so
 * each icon follows the order of the list. Views are reused through a holder kept in the tag.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;

import java.util.List;

public class MsgClickAddAdapter extends MyBaseAdapter<String> {

    public MsgClickAddAdapter(List<String> dataList, Context context) {
        super(dataList, context);
    }

    @Override
    public View getView(int position, View v, ViewGroup viewGroup) {
        // The holder's constructor stores itself as the tag, so a single getTag call below serves
        // both fresh and recycled views.
        if (v == null){
            v = mInflater.inflate(R.layout.item_msg_click_add,viewGroup,false);
            new ViewHolderMsgAdd(v);
        }
        ViewHolderMsgAdd vh = (ViewHolderMsgAdd) v.getTag();
        vh.mTv.setText(mList.get(position));
        // Icons depend on position alone: entry 0 gets msg_add, 1 msg_sao, 2 qr and 3 msg_help;
        // any later position gets no icon set here.
        switch (position){
            case 0:
                vh.img.setImageResource(R.mipmap.msg_add);
                break;
            case 1:
                vh.img.setImageResource(R.mipmap.msg_sao);
                break;
            case 2:
                vh.img.setImageResource(R.mipmap.qr);
                break;
            case 3:
                vh.img.setImageResource(R.mipmap.msg_help);
                break;
        }
        return v;
    }
    public class ViewHolderMsgAdd{
        TextView mTv;
        ImageView img;
        public ViewHolderMsgAdd(View v){
            v.setTag(this);
            img = (ImageView) v.findViewById(R.id.img_msgAddItem);
            mTv = (TextView) v.findViewById(R.id.mTv_msgAddItem);
        }
    }
}
