/*
 * Lists registered contacts by name and avatar. Both the row and its invite button open the
 * profile screen for that contact's uid, using one shared intent. Views are recycled through a
 * holder stored in each view's tag.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.BookTaDescribeListActivity;
import com.dalvivex.www.friendly.bean.ContactRegisterInfoData;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

public class MobileContactsAdapter extends MyBaseAdapter<ContactRegisterInfoData> {

    /**
     * Created once; every click overwrites its userId extra before starting the activity.
     */
    private Intent intentTaDes;
    public MobileContactsAdapter(List<ContactRegisterInfoData> dataList, Context context) {
        super(dataList, context);
        intentTaDes = new Intent(mContext, BookTaDescribeListActivity.class);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolderContacts vh ;
        // New rows are inflated and given a holder; recycled rows return their holder from the
        // tag.
        if (view == null){
            view = mInflater.inflate(R.layout.item_mobile_contacts,viewGroup,false);
            vh = new ViewHolderContacts(view);
        }else{
            vh = (ViewHolderContacts) view.getTag();
        }
        final ContactRegisterInfoData infoData = mList.get(i);
        vh.name.setText(infoData.getName());
        UrlPathUtils.toSetLogoOrPic(vh.avatar,infoData.getFace());
        // Both listeners capture this row's data, so rebinding a recycled view replaces them with
        // listeners for the current contact's uid.
        vh.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentTaDes.putExtra("userId",infoData.getUid());
                mContext.startActivity(intentTaDes);
            }
        });
        vh.contactsLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentTaDes.putExtra("userId",infoData.getUid());
                mContext.startActivity(intentTaDes);
            }
        });
        return view;
    }

    public class ViewHolderContacts {
        public TextView nameEn, letter, name;
        public ImageView avatar;
        public Button add;
        public RelativeLayout contactsLay;

        /**
         * The letter and nameEn views are hidden for every row, leaving only avatar, name and
         * button visible.
         */
        public ViewHolderContacts(View view) {
            view.setTag(this);
            letter = (TextView) view.findViewById(R.id.letter_contactsItem);
            contactsLay = (RelativeLayout) view.findViewById(R.id.contactLay_contactsItem);
            avatar = (ImageView) view.findViewById(R.id.avatar_contactsItem);
            name = (TextView) view.findViewById(R.id.name_contactsItem);
            nameEn = (TextView) view.findViewById(R.id.nameEn_contactsItem);
            add = (Button) view.findViewById(R.id.invite_contactsItem);
            letter.setVisibility(View.GONE);
            nameEn.setVisibility(View.GONE);
        }
    }
}
