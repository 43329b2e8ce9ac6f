/*
 * Shows a wheel picker over a caller-supplied list of strings and reports the chosen string to a
 * listener when the confirm view is tapped. onCreate inflates the layout and wires taps, then
 * initClickAll builds a TextAdapter positioned on strItem. It also adds listeners that keep
 * strItem equal to the centered row and enlarge that row's text. strItem is shared by setInfo,
 * getInfoItem, the wheel listener and onClick. setInfo has to run before the first show, because
 * onCreate reads strItem to place the wheel.
 */
package com.dalvivex.www.friendly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.AbstractWheelTextAdapter;
import com.dalvivex.www.friendly.customView.OnWheelChangedListener;
import com.dalvivex.www.friendly.customView.OnWheelScrollListener;
import com.dalvivex.www.friendly.customView.WheelView;

import java.util.ArrayList;

/**
 * 修改性别dialog
 *
 */

public class ChangeSexDialog extends Dialog implements View.OnClickListener {

    /**
     * Built in initClickAll; both wheel listeners read row text through it, so they must not fire
     * before it exists.
     */
    private TextAdapter itemAdapter;
    private TextView btnSure;
    private View lyChange, lyChangeChild;

    private ArrayList<String> arrItems = new ArrayList<String>();
    private Context context;
    private WheelView wheelV;

    /**
     * Start value and also the value getInfoItem writes back when a lookup finds no match.
     */
    private String strItem = "男";
    private OnTextCListener onTextListener;

    /**
     * Text size for the centered row (maxSize) and for all other rows (minSize), used by the
     * adapter and by setTextViewSize.
     */
    private int maxSize = 24;
    private int minSize = 14;

    public ChangeSexDialog(Context context, ArrayList<String> arrItems) {
        super(context, R.style.ShareDialog);
        this.context = context;

        // Only the reference is kept, so the adapter built later reads this same list.
        this.arrItems = arrItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wheel);
        wheelV = (WheelView) findViewById(R.id.wheel_dialog);

        lyChange = findViewById(R.id.linear_dialogWheel);
        lyChangeChild = findViewById(R.id.relateChild_dialogWheel);

        btnSure = (TextView) findViewById(R.id.finish_wheelDialog);

        lyChange.setOnClickListener(this);
        lyChangeChild.setOnClickListener(this);
        btnSure.setOnClickListener(this);

        // Needs wheelV from findViewById, so it must come after setContentView.
        initClickAll();
    }

    public void initClickAll() {

        // getInfoItem runs here and again below. If strItem is not in the list, both calls give
        // row 1 and strItem becomes "男".
        itemAdapter = new TextAdapter(context, arrItems, getInfoItem(strItem), maxSize, minSize);
        // Five rows are visible on the wheel at once.
        wheelV.setVisibleItems(5);
        wheelV.setViewAdapter(itemAdapter);

        wheelV.setCurrentItem(getInfoItem(strItem));

        wheelV.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Keeps strItem in step with the wheel, so confirming returns the row now shown.
                String currentText = (String) itemAdapter.getItemText(wheel.getCurrentItem());

                strItem = currentText;

                setTextViewSize(currentText, itemAdapter);
            }
        });

        wheelV.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Reapplies text sizes to the row centered when scrolling stops; strItem is only
                // updated in onChanged.
                String currentText = (String) itemAdapter.getItemText(wheel.getCurrentItem());

                setTextViewSize(currentText, itemAdapter);
            }
        });

    }

    /**
     * 设置字体大小
     *
     * @param currentText
     * @param adapter
     */
    public void setTextViewSize(String currentText, TextAdapter adapter) {
        // Matches rows by text, not position. If two rows have the same text, both get maxSize.
        // Example: rows "A" and "B" with "B" centered give B 24 and A 14.
        ArrayList<View> arrayList = adapter.getTextViews();
        int size = arrayList.size();
        String currentText2;

        for (int i = 0; i < size; i++) {
            TextView textView = (TextView) arrayList.get(i);
            currentText2 = textView.getText().toString();
            if (currentText.equals(currentText2)) {
                textView.setTextSize(maxSize);
            } else {
                textView.setTextSize(minSize);
            }
        }

    }

    /**
     * May stay unset; onClick checks for null before reporting.
     */
    public void setWheelListener(OnTextCListener onTextListener) {
        this.onTextListener = onTextListener;
    }

    public interface OnTextCListener {
        public void onClick(String str);
    }

    @Override
    public void onClick(View v) {
        // Confirm reports strItem and then closes. A tap on the inner panel is ignored, so the
        // dialog stays open. A tap on the outer layout closes it without reporting.
        if (v == btnSure) {
            if (onTextListener != null) {
                onTextListener.onClick(strItem);
            }
            dismiss();
            return;
        } else if (v == lyChangeChild) {
            return;
        }

        dismiss();
    }

    /**
     * 设置当前状态信息
     *
     * @param item
     */
    public void setInfo(String item) {

        // Null or empty input is ignored, so strItem keeps its previous value.
        if (item != null && item.length() > 0) {

            strItem = item;

        }
    }

    /**
     * 返回当前状态
     *
     * @param str
     * @return
     */
    public int getInfoItem(String str) {

        // Linear search that returns the first index whose text equals str.
        int size = arrItems.size();
        for (int i = 0; i < size; i++) {

            String getStr = arrItems.get(i);

            if (str.equals(getStr)) {
                return i;
            }
        }
        strItem = "男";

        return 1;
    }

    /*********************
     * 适配器
     **************************/
    private class TextAdapter extends AbstractWheelTextAdapter {

        /**
         * Same ArrayList as arrItems in the dialog.
         */
        ArrayList<String> list;

        protected TextAdapter(Context context, ArrayList<String> list, int currentItem, int maxsize, int minsize) {
            // Rows are inflated from item_birth_year; setItemTextResource points the base adapter
            // at the tempValue view inside each row for its text.
            super(context, R.layout.item_birth_year, 0, currentItem, maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            // A null list gives an empty wheel.
            return list != null ? list.size() : 0;
        }

        @Override
        protected CharSequence getItemText(int index) {

            // Concatenation turns a null element into the text "null" instead of failing.
            return list.get(index) + "";
        }
    }

}
