/*
 * Shows each string of the list as one text row. Inflated rows are reused through a holder kept in
 * the row's tag.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;

import java.util.List;

public class OnlyTextAdapter extends MyBaseAdapter<String> {
    public OnlyTextAdapter(List<String> mList, Context mContext) {
        super(mList, mContext);
    }
    
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolderText vht;
        // A null view means no recycled row is available, so one is inflated and its holder is
        // created. Otherwise the holder is read from the tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.adapter_only_text, viewGroup, false);
            vht = new ViewHolderText(view);
        } else {
            vht = (ViewHolderText) view.getTag();
        }
        vht.textView.setText(mList.get(i));
        return view;
    }
    
    public class ViewHolderText {
        public TextView textView;
    
        public ViewHolderText(View v) {
            v.setTag(this);
            textView = (TextView) v.findViewById(R.id.text_textAdapter);
        }
    }
}
