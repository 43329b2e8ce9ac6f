/*
 * Shows the comments on a post as "name：content" lines with the name part colored, and lets the
 * signed-in user delete their own comment with a long press. The long press stores the comment id
 * and row position in fields and then shows a dialog. Picking an option sends that id to
 * "/delComment" through DeleteItemUtils, and its callback removes the stored row and refreshes the
 * list. The dialog and the deleter are created once and shared by all rows, so only one pending
 * deletion is tracked at a time.
 */
package com.dalvivex.www.friendly.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.api.MyDialogSelectListener;
import com.dalvivex.www.friendly.bean.DynamicComment;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.DeleteItemUtils;
import com.dalvivex.www.friendly.utils.DialogUtils;
import com.dalvivex.www.friendly.utils.TextColorSizeUtils;

import java.util.List;

/**
 * 圈子——动态的评论回复
 */
public class CommentsTextAdapter extends MyBaseAdapter<DynamicComment> {
    private Dialog dialog;
    private DialogUtils dialogUtils;
    private DeleteItemUtils deleteItemUtils;
    /**
     * delId and delPosition are written on a long press and read later by the dialog and delete
     * callbacks; a second long press before the first deletion completes overwrites both.
     */
    private String delId;
    private int delPosition;

    public CommentsTextAdapter(final List<DynamicComment> list, Context context) {
        super(list, context);
        dialogUtils = new DialogUtils(context, 2312);
        // The callback uses deleteItemUtils, which is assigned in the next statement; this works
        // because the field is read only when the user picks an option, after the constructor has
        // returned. The position argument is ignored, so any choice starts the deletion.
        dialog = dialogUtils.setupDialogForward(new MyDialogSelectListener() {
            @Override
            public void myDialogSelect(int position) {
                deleteItemUtils.setupDelete(delId, "/delComment");
            }
        });
        deleteItemUtils = new DeleteItemUtils(new DeleteItemUtils.OnDialogItemListener() {
            @Override
            public void onDialogItem() {
                // Removes the position recorded at long-press time from the list given to the
                // constructor, then redraws the list.
                list.remove(delPosition);
                notifyDataSetChanged();
            }
        }, context);
    }

    @Override
    public View getView(final int mPostion, View convertView, ViewGroup parent) {
        ViewHolderDynamicComment viewHolderDynamicComment;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_dynamic_comment, parent, false);
            viewHolderDynamicComment = new ViewHolderDynamicComment(convertView);
        } else {
            viewHolderDynamicComment = (ViewHolderDynamicComment) convertView.getTag();
        }
        final DynamicComment comment = mList.get(mPostion);
        // Example: uname "ab" and content "hi" give "ab：hi"; indexOf("：") is 2, so characters 0 to
        // 3, "ab：", are colored. If the name itself contains "：", the coloring stops at the first
        // one.
        String commentText = comment.getUname() + "：" + comment.getContent();
        viewHolderDynamicComment.comment.setText(TextColorSizeUtils.setTextPartColorByNeed(
                commentText, 0, commentText.indexOf("：") + 1, ContextCompat.getColor(mContext, R.color.colorCyanBtnText)));
        viewHolderDynamicComment.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String delUId = ApplicationUtils.sharedPreferences.getString("userId", "");
                // Only the comment's author, matched against the user id stored in shared
                // preferences, gets the delete dialog; a long press on anyone else's comment shows
                // nothing.
                if (comment.getUid().equals(delUId)) {
                    delId = comment.getId();
                    delPosition = mPostion;
                    dialog.show();
                }
                // Returning true consumes the long press even when no dialog appears.
                return true;
            }
        });
        return convertView;
    }

    /**
     * 评论
     */
    public class ViewHolderDynamicComment {
        public TextView comment;
        public LinearLayout layout;

        public ViewHolderDynamicComment(View convertView) {
            convertView.setTag(this);
            comment = (TextView) convertView.findViewById(R.id.comment_itemDynamic);
            layout = (LinearLayout) convertView.findViewById(R.id.commend_dynamicItem);
        }
    }
}
