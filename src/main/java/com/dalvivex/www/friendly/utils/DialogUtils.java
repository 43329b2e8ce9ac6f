/*
 * Builds the long-press dialogs for list items. The constructor stores a context and a number that
 * setupDialogForward uses to choose which of its delete, forward, copy and collect entries are
 * visible. Clicking delete or forward reports a code to a MyDialogSelectListener, and every entry
 * dismisses the dialog. setupDialog builds a separate bottom-aligned dialog with no click
 * handling. Both builders keep the new dialog in the dialog field, and setDelText works only after
 * setupDialogForward has assigned the delete view.
 */
package com.dalvivex.www.friendly.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.api.MyDialogSelectListener;

public class DialogUtils {
    private Dialog dialog;//操作的dialog
    private Context context;
    /**
     * Assigned only in setupDialogForward and null before that.
     */
    private TextView delete;
    /**
     * Chooses which entries setupDialogForward shows.
     */
    private int itemDialogCount;

    public DialogUtils(Context context, int ItemDialogName) {
        this.context = context;
        this.itemDialogCount = ItemDialogName;
    }

    /**
     * 长按后弹出选择删除
     */
    public Dialog setupDialog(Context context) {
        // Uses the context passed here, not the one given to the constructor, and attaches no
        // listeners to the inflated view.
        AlertDialog.Builder editBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View editView = inflater.inflate(R.layout.popupwidows_edit_layout, null);
        editBuilder.setView(editView);
        dialog = editBuilder.create();
        // Moves the window to the bottom of the screen, right after create and before the dialog
        // is shown.
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        return dialog;
    }

    /**
     * 设置删除的文本
     */
    public void setDelText(String name) {
        // Throws NullPointerException unless setupDialogForward has run, since only that method
        // assigns delete.
        delete.setText(name);
    }

    /**
     * 社区内容信息
     */
    public Dialog setupDialogForward(final MyDialogSelectListener listener) {
        AlertDialog.Builder editBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View editView = inflater.inflate(R.layout.dialog_talk, null);

        delete = (TextView) editView.findViewById(R.id.delete_longTalkDialog);
        TextView forward = (TextView) editView.findViewById(R.id.forward_longTalkDialog);
        TextView copy = (TextView) editView.findViewById(R.id.copy_longTalkDialog);
        TextView collect = (TextView) editView.findViewById(R.id.collect_longTalkDialog);

        // Values not listed leave every entry with its layout-file visibility. Case 2307 also
        // blanks the copy label. Case 2312 hides forward, copy and collect and leaves delete as
        // the layout sets it.
        switch (itemDialogCount) {
            case 2306:
                forward.setVisibility(View.VISIBLE);
                copy.setVisibility(View.GONE);
                collect.setVisibility(View.GONE);
                delete.setVisibility(View.VISIBLE);
                break;
            case 2307:
                forward.setVisibility(View.VISIBLE);
                copy.setVisibility(View.VISIBLE);
                collect.setVisibility(View.GONE);
                copy.setText("");
                break;
            case 4100:
                forward.setVisibility(View.VISIBLE);
                copy.setVisibility(View.GONE);
                collect.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
                break;
            case 2312:
                forward.setVisibility(View.GONE);
                copy.setVisibility(View.GONE);
                collect.setVisibility(View.GONE);
                break;
        }

        // Delete reports 2312 and forward reports 2320 to the listener, while collect and copy
        // only dismiss.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.myDialogSelect(2312);
                // Dismisses whatever the dialog field holds at click time, which is set at the end
                // of this method.
                dialog.dismiss();
            }
        });
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.myDialogSelect(2320);
                dialog.dismiss();
            }
        });
        collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The view is attached after all handlers are set, and the new dialog replaces any earlier
        // one in the field.
        editBuilder.setView(editView);
        dialog = editBuilder.create();
        // Unlike setupDialog, this dialog is centered.
        dialog.getWindow().setGravity(Gravity.CENTER);

        return dialog;
    }
}
