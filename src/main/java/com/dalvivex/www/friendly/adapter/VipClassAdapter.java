/*
 * Shows VIP membership lengths as selectable cells, one per VipClassInfoData. The selected index
 * is held in the static ApplicationUtils.selectVipClass. The cell at that index is drawn with
 * stroke_c and cyan text, and all others with stroke_u and gray text. A new selection appears only
 * after the adapter redraws.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.VipClassInfoData;
import com.dalvivex.www.friendly.utils.ApplicationUtils;

import java.util.List;

public class VipClassAdapter extends MyBaseAdapter<VipClassInfoData> {

    public VipClassAdapter(List<VipClassInfoData> mList, Context mContext) {
        super(mList, mContext);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parentV) {
        ViewHolderVipClass vhvc;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_vip_class, parentV, false);
            vhvc = new ViewHolderVipClass(convertView);
        } else {
            vhvc = (ViewHolderVipClass) convertView.getTag();
        }
        // A month value of 3 is shown as "3个月".
        vhvc.textVip.setText(mList.get(position).getMonth() + "个月");
        // Each branch sets both background and text color because cells are recycled. Leaving
        // either unset would carry over the previous cell's selected look.
        if (ApplicationUtils.selectVipClass == position) {
            // setBackground requires API 16 (Jelly Bean). Earlier versions fall back to
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                vhvc.textVip.setBackground(ContextCompat.getDrawable(mContext, R.drawable.stroke_c));
            } else {
                vhvc.textVip.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.stroke_c));
            }
            vhvc.textVip.setTextColor(ContextCompat.getColor(mContext, R.color.colorCyanBtnText));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                vhvc.textVip.setBackground(ContextCompat.getDrawable(mContext, R.drawable.stroke_u));
            } else {
                vhvc.textVip.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.stroke_u));
            }
            vhvc.textVip.setTextColor(ContextCompat.getColor(mContext, R.color.colorGrayTextLogin));
        }
        return convertView;
    }

    public class ViewHolderVipClass {
        public TextView textVip;

        public ViewHolderVipClass(View itemV) {
            // The holder is stored as the tag so a recycled cell returns it in getView.
            itemV.setTag(this);
            textVip = (TextView) itemV.findViewById(R.id.radioBtn_vipItem);
        }
    }
}
