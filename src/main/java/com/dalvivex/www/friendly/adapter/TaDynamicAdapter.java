/*
 * Binds a list of post texts to rows showing time, content, a like checkbox, a comments link and
 * an image grid. One dialog is built in the constructor and shared by every row's comments link.
 * Row 1 gets a two-image grid, row 2 gets a styled time, and every other row shows the layout's
 * default time with the grid hidden.
 */
package com.dalvivex.www.friendly.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.utils.DialogUtils;
import com.dalvivex.www.friendly.utils.TextColorSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class TaDynamicAdapter extends MyBaseAdapter<String> {
    private DialogUtils dialogUtils;
    private TextColorSizeUtils textUtils = new TextColorSizeUtils();
    private Dialog dialog;

    public TaDynamicAdapter(List<String> mList, Context mContext) {
        super(mList, mContext);
        // The dialog is created once, so every comments click shows this same instance rather than
        // a new dialog per row.
        dialogUtils = new DialogUtils(mContext, 2308);
        dialog = dialogUtils.setupDialog(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentV) {
        ViewHolderTaDynamic viewHolderTaDynamic = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_ta_dynamic, parentV, false);
            viewHolderTaDynamic = new ViewHolderTaDynamic(convertView);
        }
        // Reads the tag for both new and recycled views, which works because the holder
        // constructor stores itself as the tag.
        viewHolderTaDynamic = (ViewHolderTaDynamic) convertView.getTag();
        viewHolderTaDynamic.content.setText(mList.get(position));
        if (position == 2) {
            // The styled range runs from length-2 to length: "18 五月" has length 5, so characters 3
            // to 5 ("五月") get the special color and size.
            viewHolderTaDynamic.time.setText(TextColorSizeUtils.setTextColorSizeByNeed(mContext, "18 五月", "18 五月".length() - 2, "18 五月".length()));
        } else {
            // Recycled rows must be reset here, or a view last used for row 2 would keep its
            // styled time.
            viewHolderTaDynamic.time.setText(viewHolderTaDynamic.defaultTime);
        }
        viewHolderTaDynamic.agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        if (position == 1) {
            viewHolderTaDynamic.gridV.setVisibility(View.VISIBLE);
            List<String> imgPathList = new ArrayList<>();
            imgPathList.add("");imgPathList.add("");
            viewHolderTaDynamic.gridV.setHorizontalSpacing((int) mContext.getResources().getDimension(R.dimen.padding_margin_smallest));
            PostImageGridAdapter postImageGridAdapter = new PostImageGridAdapter(mContext, imgPathList);
            viewHolderTaDynamic.gridV.setAdapter(postImageGridAdapter);
        } else {
            // Clearing the adapter and hiding the grid stops a view recycled from row 1 from still
            // showing its images.
            viewHolderTaDynamic.gridV.setAdapter(null);
            viewHolderTaDynamic.gridV.setVisibility(View.GONE);
        }

        TextView cc = viewHolderTaDynamic.comments;
        viewHolderTaDynamic.comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });
        return convertView;
    }

    public class ViewHolderTaDynamic {
        public TextView time;
        public TextView content;
        public CheckBox agree;
        public TextView comments;
        public GridView gridV;
        private CharSequence defaultTime;

        public ViewHolderTaDynamic(View itemV) {
            itemV.setTag(this);
            time = (TextView) itemV.findViewById(R.id.time_taDynamicItem);
            // Captured right after lookup, before any binding changes the text, so it keeps the
            // layout's original time for resets.
            defaultTime = time.getText();
            content = (TextView) itemV.findViewById(R.id.content_taDynamicItem);
            agree = (CheckBox) itemV.findViewById(R.id.agree_taDynamicItem);
            comments = (TextView) itemV.findViewById(R.id.comments_taDynamicItem);
            gridV = (GridView) itemV.findViewById(R.id.gridV_taDynamicFrag);
        }
    }
}
