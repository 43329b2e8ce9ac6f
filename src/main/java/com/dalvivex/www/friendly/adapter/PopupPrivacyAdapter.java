/*
 * Lists PrivacyInfo choices for a popup, drawing each name in a highlight color when its entry is
 * checked and in white otherwise, and keeping each row's holder in its view tag for reuse.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.PrivacyInfo;

import java.util.List;

public class PopupPrivacyAdapter extends MyBaseAdapter<PrivacyInfo>{

    public PopupPrivacyAdapter(List<PrivacyInfo> list, Context mContext) {
        super(list, mContext);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolderPopupPrivacy holder;
        if(view == null){
            view = mInflater.inflate(R.layout.popupwindows_item_layout, viewGroup, false);
            holder = new ViewHolderPopupPrivacy(view);
        }else{
            holder = (ViewHolderPopupPrivacy)view.getTag();
        }

        // The color is set in both branches so a recycled row never keeps the highlight of the
        // item it showed before.
        if(mList.get(i).isChecked()){
            holder.text.setTextColor(ContextCompat.getColor(mContext, R.color.colorCyanBtnText));
        }else{
            holder.text.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));
        }
        holder.text.setText(mList.get(i).getName());

        return view;
    }

    public class ViewHolderPopupPrivacy {

        TextView text;

        public ViewHolderPopupPrivacy(View view) {
            view.setTag(this);
            text = view.findViewById(R.id.text_popupWindowsItem);
        }

    }

}
