/*
 * Lists advertising places as plain text rows, one per AdsPostPlaceInfoData item, showing only its
 * ad place value in the one-text-view layout.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.AdsPostPlaceInfoData;

import java.util.List;

public class AdsPlacePriceAdapter extends MyBaseAdapter<AdsPostPlaceInfoData> {

    public AdsPlacePriceAdapter(List<AdsPostPlaceInfoData> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolderAdsPlace holder;
        // Row reuse follows the holder-in-tag pattern: the row is inflated and tagged when
        // convertView is null, otherwise the holder is read back from it.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_only_text, viewGroup, false);
            holder = new ViewHolderAdsPlace(convertView);
        } else {
            holder = (ViewHolderAdsPlace) convertView.getTag();
        }
        holder.text.setText(mList.get(i).getAd_place());
        return convertView;
    }

    public class ViewHolderAdsPlace {
        public TextView text;

        /**
         * The single text view is looked up once here and kept for every later bind of this row.
         */
        public ViewHolderAdsPlace(View convertView) {
            convertView.setTag(this);
            text = (TextView) convertView.findViewById(R.id.text_textAdapter);
        }
    }
}
