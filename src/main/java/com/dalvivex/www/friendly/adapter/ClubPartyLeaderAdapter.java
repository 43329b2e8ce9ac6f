/*
 * Binds club leader records into the shared friend row layout for a club gathering screen, and
 * reuses recycled rows through a holder kept in each view's tag. For each row it loads the picture
 * through UrlPathUtils, sets the name and content, and shows the duties behind a colored label.
 * The message and state views of that layout are hidden on every bind.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.PartyLeaderInfoData;
import com.dalvivex.www.friendly.utils.TextColorSizeUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

/**
 * 俱乐部聚会界面的，俱乐部领导数据
 */
public class ClubPartyLeaderAdapter extends MyBaseAdapter<PartyLeaderInfoData> {

    public ClubPartyLeaderAdapter(List<PartyLeaderInfoData> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is built only when no recycled view is passed in; otherwise it is read back
        // from the tag that its constructor set, so both branches rely on that tag.
        ViewHolderLeader viewHolderLeader;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_friend, parent, false);
            viewHolderLeader = new ViewHolderLeader(convertView);
        } else {
            viewHolderLeader = (ViewHolderLeader) convertView.getTag();
        }
        // These are hidden on every bind, not once in the holder, so a row keeps them gone however
        // the layout was first set up.
        viewHolderLeader.msg.setVisibility(View.GONE);
        viewHolderLeader.state.setVisibility(View.GONE);
        PartyLeaderInfoData data = mList.get(position);
        UrlPathUtils.toSetLogoOrPic(viewHolderLeader.avatar, data.getPic());
        viewHolderLeader.name.setText(data.getName());
        viewHolderLeader.job.setText(data.getContent());
        // The label "职位：" is three characters long, so the range 0 to 3 below colors only the
        // label and leaves the duties in the default color; a different label needs a matching end
        // index.
        String leaderCompany = "职位：" + data.getDuties();
        viewHolderLeader.company.setText(TextColorSizeUtils.setTextPartColorByNeed(leaderCompany, 0, 3, R.color.job_color));
        return convertView;
    }

    /**
     * 俱乐部的领导
     */
    public class ViewHolderLeader {
        public TextView name, company, job, msg, state;
        public ImageView avatar;

        /**
         * The holder tags the row with itself before the lookups so that getView can fetch it for
         * recycled rows, and it hides the job view once because nothing in getView shows it.
         */
        public ViewHolderLeader(View convertView) {
            convertView.setTag(this);
            name = (TextView) convertView.findViewById(R.id.name_friend);
            avatar = (ImageView) convertView.findViewById(R.id.avatar_friend);
            company = (TextView) convertView.findViewById(R.id.company_friend);
            job = (TextView) convertView.findViewById(R.id.job_friend);
            msg = (TextView) convertView.findViewById(R.id.msg_friend);
            state = (TextView) convertView.findViewById(R.id.state_friend);

            job.setVisibility(View.GONE);
        }
    }
}
