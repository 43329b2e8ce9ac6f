/*
 * Shows a club's managers in a ListView using the shared friend row layout. Each row gets the
 * manager's name, English name, first company, avatar and a fixed manager label. Row views are
 * recycled through the holder stored in their tag.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.ManagerInfoData;
import com.dalvivex.www.friendly.bean.UserInfoCompany;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

/**
 * 商会管理员
 */
public class ClubManagerAdapter extends MyBaseAdapter<ManagerInfoData> {
    private Intent intentBookSec = new Intent(".friendly.activity.PhoneBookSecActivity");

    public ClubManagerAdapter(List<ManagerInfoData> list, Context mContext) {
        super(list, mContext);
    }

    @Override
    public View getView(int mPositon, View view, ViewGroup group) {
        ViewHolderFriend viewHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_friend, group, false);
            viewHolder = new ViewHolderFriend(view);
        } else {
            viewHolder = (ViewHolderFriend) view.getTag();
        }

        // Each row reads its item from the inherited list by position.
        final ManagerInfoData userInfoData = mList.get(mPositon);
        viewHolder.name.setText(userInfoData.getName());
        viewHolder.nameEn.setText(userInfoData.getEnglish_name());
        // Only the first company is shown, with its name and job joined by a tab. With no
        // companies, the company text is cleared.
        if (userInfoData.getCompany() != null && userInfoData.getCompany().size() > 0) {
            // The list element is cast to UserInfoCompany, so getCompany must hold that type or
            // the cast throws.
            UserInfoCompany company = (UserInfoCompany) userInfoData.getCompany().get(0);
            viewHolder.company.setText(company.getName() + "\t" + company.getJobName());
        } else {
            viewHolder.company.setText("");
        }
        // The state label is the same fixed text for every row.
        viewHolder.state.setText("管理员");
        UrlPathUtils.toSetLogoOrPic(viewHolder.avatar, userInfoData.getFace());
        return view;
    }

    public class ViewHolderFriend {
        public TextView msg, name, nameEn, company, job, state;
        public ImageView avatar;

        /**
         * Looks up every child view once and stores itself as the view's tag so getView can reuse
         * it.
         */
        public ViewHolderFriend(View view) {
            view.setTag(this);
            name = (TextView) view.findViewById(R.id.name_friend);
            nameEn = (TextView) view.findViewById(R.id.nameEn_friend);
            avatar = (ImageView) view.findViewById(R.id.avatar_friend);
            company = (TextView) view.findViewById(R.id.company_friend);
            job = (TextView) view.findViewById(R.id.job_friend);
            msg = (TextView) view.findViewById(R.id.msg_friend);
            state = (TextView) view.findViewById(R.id.state_friend);
        }
    }
}
