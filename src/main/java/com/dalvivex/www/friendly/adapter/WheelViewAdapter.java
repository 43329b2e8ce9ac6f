/*
 * Defines what a wheel view needs from its data source: an item count, a view per index that may
 * reuse a cached view, a filler empty view, and observer registration for data changes.
 */
package com.dalvivex.www.friendly.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	int getItemsCount();
	View getItem(int index, View cachedView, ViewGroup parent);
	View getEmptyItem(View cachedView, ViewGroup parent);
	void registerDataSetObserver(DataSetObserver observer);
	void unregisterDataSetObserver(DataSetObserver observer);
}
