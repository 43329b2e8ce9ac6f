/*
 * Lists a business owner's companies with name, industry and job name. Tapping a row starts the
 * edit screen, identified by an action string, and passes the add-company fragment id, the company
 * object, its index and the isFriend flag. One Intent built in the constructor is reused, and
 * every tap overwrites its extras.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.UserInfoCompany;

import java.util.List;

/**
 * 企业主——公司列表
 */
public class CompanyListAdapter extends MyBaseAdapter<UserInfoCompany> {
    /**
     * The default is always replaced by the constructor argument, so the caller's value is what
     * reaches the edit screen.
     */
    private boolean isFriend = true;
    private Intent intentEdit;

    public CompanyListAdapter(List<UserInfoCompany> list, Context context, boolean isFriend) {
        super(list, context);
        this.isFriend = isFriend;
        intentEdit = new Intent(".friendly.activity.EditInfoActivity");
    }

    @Override
    public View getView(final int mPosition, View convertView, ViewGroup parent) {
        ViewHolderCompany viewHolderCompany;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_add_company, parent, false);
            viewHolderCompany = new ViewHolderCompany(convertView);
        } else {
            viewHolderCompany = (ViewHolderCompany) convertView.getTag();
        }
        viewHolderCompany.lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id resource value serves as the fragment selector.
                intentEdit.putExtra("currentFrag", R.id.addCompany_accEditInfoFrag);
                // Passing the object as an extra requires UserInfoCompany to be Serializable or
                // Parcelable, since those are the putExtra overloads that accept it.
                intentEdit.putExtra("companyInfo", mList.get(mPosition));
                // This is the row's index in this adapter's list when the click happens.
                intentEdit.putExtra("companyInfoPosition", mPosition);
                intentEdit.putExtra("isFriend", isFriend);
                mContext.startActivity(intentEdit);
            }
        });
        viewHolderCompany.companyName.setText(mList.get(mPosition).getName());
        viewHolderCompany.companyIndustry.setText(mList.get(mPosition).getIndustryName());
        viewHolderCompany.companyJob.setText(mList.get(mPosition).getJobName());
        return convertView;
    }

    /**
     * 企业主——公司列表的 view
     */
    public class ViewHolderCompany {
        private TextView companyName, companyIndustry, companyJob;
        public LinearLayout lay;

        public ViewHolderCompany(View convertView) {
            convertView.setTag(this);
            lay = (LinearLayout) convertView.findViewById(R.id.linear_companyItem);
            companyName = (TextView) convertView.findViewById(R.id.companyName_companyItem);
            companyIndustry = (TextView) convertView.findViewById(R.id.industry_companyItem);
            companyJob = (TextView) convertView.findViewById(R.id.job_companyItem);
        }
    }
}
