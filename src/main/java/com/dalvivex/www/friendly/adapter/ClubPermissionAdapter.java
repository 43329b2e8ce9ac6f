/*
 * Feeds a RecyclerView with permission names and gives each string one checkbox row. The checkbox
 * label is the only thing bound, and this code neither reads nor stores any checked state.
 */
package com.dalvivex.www.friendly.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.customView.MyCheckBox;

import java.util.List;

/**
 * 我的俱乐部——权限设置
 */
public class ClubPermissionAdapter extends RecyclerView.Adapter<ClubPermissionAdapter.ViewHolderPermission> {
    private List<String> mList;

    public ClubPermissionAdapter(List<String> list) {
        mList = list;
    }

    @Override
    public ViewHolderPermission onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies the layout params and the context.
        return new ViewHolderPermission(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolderPermission holder, int position) {
        // The position indexes mList directly, so the rows follow the list order.
        holder.myCheckBox.setText(mList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return mList != null ? mList.size() : 0;
    }

    /**
     * 俱乐部权限设置
     */
    public class ViewHolderPermission extends RecyclerView.ViewHolder {
        public MyCheckBox myCheckBox;

        public ViewHolderPermission(View itemView) {
            super(itemView);
            itemView.setTag(this);
            myCheckBox = (MyCheckBox) itemView.findViewById(R.id.switch_permissionItem);
        }
    }
}
