/*
 * Adapter over a list of strings that passes the list and context to MyBaseAdapter. Its getView
 * returns null, and its holder class has no members.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class AccEditInfoListAdapter extends MyBaseAdapter<String> {

    public AccEditInfoListAdapter(List<String> mList, Context mContext) {
        super(mList, mContext);
    }

    @Override
    public View getView(final int mPosition, View convertView, ViewGroup parent) {
        return null;
    }

    public class ViewHolderEdit {
    }
}
