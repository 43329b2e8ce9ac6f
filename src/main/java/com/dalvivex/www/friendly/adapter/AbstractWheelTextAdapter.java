package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel rows that show a text: each row is inflated from itemResource and its text goes into the
 * TextView itemTextResource (or the row itself when that is 0). The row of currentItem starts at
 * text size maxsize, the others at minsize; getTextViews lists the TextViews made so far, so the
 * caller can resize them as the wheel turns.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    private int currentIndex;
    private int maxsize;
    private int minsize;
    private ArrayList<View> arrayList = new ArrayList<>();
    private List<DataSetObserver> datasetObservers = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentItem,
                                       int maxsize, int minsize) {
        this.context = context;
        itemResourceId = itemResource;
        itemTextResourceId = itemTextResource;
        currentIndex = currentItem;
        this.maxsize = maxsize;
        this.minsize = minsize;
        inflater = LayoutInflater.from(context);
    }

    protected void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    protected abstract CharSequence getItemText(int index);

    public ArrayList<View> getTextViews() {
        return arrayList;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (cachedView == null) {
            cachedView = inflater.inflate(itemResourceId, parent, false);
        }
        TextView textView = getTextView(cachedView);
        if (!arrayList.contains(textView)) {
            arrayList.add(textView);
        }
        textView.setText(getItemText(index));
        textView.setTextSize(index == currentIndex ? maxsize : minsize);
        return cachedView;
    }

    /**
     * A blank row, used by the wheel above the first and below the last item.
     */
    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        if (cachedView == null) {
            cachedView = inflater.inflate(itemResourceId, parent, false);
        }
        getTextView(cachedView).setText("");
        return cachedView;
    }

    private TextView getTextView(View view) {
        return (TextView) (itemTextResourceId == 0 ? view : view.findViewById(itemTextResourceId));
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        datasetObservers.remove(observer);
    }
}
