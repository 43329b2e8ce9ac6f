/*
 * Shows day-count options as selectable cells, one per TopDaysInfoData. The selected index is held
 * in the static ApplicationUtils.selectDays. The cell at that index gets the stroke_c background
 * and cyan text, and every other cell gets stroke_u and gray text. A change to selectDays appears
 * only after the adapter redraws.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.TopDaysInfoData;
import com.dalvivex.www.friendly.utils.ApplicationUtils;

import java.util.List;

public class TopDaysAdapter extends MyBaseAdapter<TopDaysInfoData> {

    public TopDaysAdapter(List<TopDaysInfoData> mList, Context mContext) {
        super(mList, mContext);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parentV) {
        ViewHolderTopDay vhvc;
        if (convertView == null) {
            // Reuses the item_vip_class layout, so cells look the same as the VIP option cells.
            convertView = mInflater.inflate(R.layout.item_vip_class, parentV, false);
            vhvc = new ViewHolderTopDay(convertView);
        } else {
            vhvc = (ViewHolderTopDay) convertView.getTag();
        }
        // A day value of 30 is shown as "30天".
        vhvc.textVip.setText(mList.get(position).getDay() + "天");
        // Both branches set background and text color, so a recycled cell never keeps the style of
        // the item it showed before.
        if (ApplicationUtils.selectDays == position) {
            // setBackground exists from API 16 (Jelly Bean). Older devices use the deprecated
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

    public class ViewHolderTopDay {
        public TextView textVip;

        public ViewHolderTopDay(View itemV) {
            itemV.setTag(this);
            textVip = (TextView) itemV.findViewById(R.id.radioBtn_vipItem);
        }
    }
}
