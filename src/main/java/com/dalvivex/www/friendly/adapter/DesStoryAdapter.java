/*
 * Inflates one fixed layout for each entry and binds no data from the list, so every row looks the
 * same.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalvivex.www.friendly.R;

import java.util.List;

public class DesStoryAdapter extends MyBaseAdapter<String> {
    public DesStoryAdapter(List<String> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderStory viewHolderStory;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_my_story, parent, false);
            viewHolderStory = new ViewHolderStory(convertView);

        } else {
            viewHolderStory = (ViewHolderStory) convertView.getTag();
        }
        return convertView;
    }

    /**
     * 填写经商经历itemHolder
     */
    public class ViewHolderStory {

        /**
         * The holder holds no views; it is only stored in the row's tag, which marks that the row
         * has been inflated.
         */
        public ViewHolderStory(View convertView) {
            convertView.setTag(this);
        }
    }
}
