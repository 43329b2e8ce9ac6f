/*
 * Binds the user's collected items to list rows. A numeric type string on each item (4, 3, 1 or 2)
 * picks which fields show and which screen a tap opens, and the collection id is passed as an
 * extra. A long press records the row's position and id, fills the shared ForwardInfo and shows a
 * single dialog. In that dialog, delete hands the id to DeleteItemUtils with "/delMyCollection",
 * and its listener removes the recorded row; forward opens the club screen with the ForwardInfo.
 * All rows share the Intent objects and ForwardInfo, which each tap or long press overwrites.
 */
package com.dalvivex.www.friendly.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.BookTaDescribeListActivity;
import com.dalvivex.www.friendly.activity.CommunityDesActivity;
import com.dalvivex.www.friendly.api.MyDialogSelectListener;
import com.dalvivex.www.friendly.bean.CollectionInfoData;
import com.dalvivex.www.friendly.bean.ForwardInfo;
import com.dalvivex.www.friendly.utils.DeleteItemUtils;
import com.dalvivex.www.friendly.utils.DialogUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

public class AccCollectAdapter extends MyBaseAdapter<CollectionInfoData> {
    /**
     * These intents are addressed by action string and reused for every row. An extra put by an
     * earlier tap stays on the intent unless a later tap overwrites it.
     */
    private Intent intentAllSec = new Intent(".friendly.activity.AllSecActivity");
    private Intent intentAccSec = new Intent(".friendly.activity.AccSecActivity");
    private Intent intentPBClubSec = new Intent(".friendly.activity.PhoneBookClubSecActivity");
    private Intent intentClubDes;
    private Intent intentTaDes;
    private Dialog dialog;
    private DialogUtils dialogUtils;
    /**
     * selectId and delPosition are written on each long press and read by the dialog callbacks, so
     * only the most recent long press is acted on.
     */
    private String selectId;
    private int delPosition;
    private ForwardInfo forwardInfo;
    private DeleteItemUtils deleteItemUtils;
    private AccCollectAdapter instace;

    public AccCollectAdapter(List<CollectionInfoData> mList, Context mContext) {
        super(mList, mContext);

        intentClubDes = new Intent(mContext, CommunityDesActivity.class);
        intentTaDes = new Intent(mContext, BookTaDescribeListActivity.class);
        instace = this;
        forwardInfo = new ForwardInfo();

        // The listener given to DeleteItemUtils calls refresh, which drops the row recorded by the
        // last long press.
        deleteItemUtils = new DeleteItemUtils(new DeleteItemUtils.OnDialogItemListener() {
            @Override
            public void onDialogItem() {
                refresh();
            }
        }, mContext);
        // The dialog is built in the constructor, so it exists before any row can be long-pressed.
        setupDialog();
    }

    /**
     * dialogの押しによて更新refresh
     */
    private void refresh() {
        // Removes by index. For example, after long-pressing row 2 and deleting, row 2 is removed
        // and later rows shift up by one.
        mList.remove(delPosition);
        instace.notifyDataSetChanged();
    }

    @Override
    public View getView(final int mPosition, View convertView, ViewGroup parent) {
        final ViewHolderCollect mHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_acc_collect, parent, false);
            mHolder = new ViewHolderCollect(convertView);
        } else {
            mHolder = (ViewHolderCollect) convertView.getTag();
        }

        final CollectionInfoData data = mList.get(mPosition);

        // Integer.parseInt throws NumberFormatException if the type is null or not a number.
        int choice = Integer.parseInt(data.getType());
        // Type 4 shows imgV and hides company and job. Every other type hides imgV. Type 3 shows
        // company and job, and all remaining types hide them.
        switch (choice) {
            case 4://community
                mHolder.imgV.setVisibility(View.VISIBLE);
                mHolder.company.setVisibility(View.GONE);
                mHolder.job.setVisibility(View.GONE);
                mHolder.name.setText(data.getName());
                mHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null or empty collection id makes the tap do nothing. The same check
                        // appears in each tap handler below.
                        if (data.getCollection_id() != null && !data.getCollection_id().equals("")) {
                            intentClubDes.putExtra("communityId", data.getCollection_id());
                            mContext.startActivity(intentClubDes);
                        }
                    }
                });
                break;
            default:
                mHolder.imgV.setVisibility(View.GONE);
                switch (choice) {
                    case 3://friend
                        mHolder.company.setVisibility(View.VISIBLE);
                        mHolder.job.setVisibility(View.VISIBLE);
                        mHolder.name.setText(data.getName());
                        mHolder.company.setText(data.getCompany());
                        mHolder.job.setText(data.getJob());
                        mHolder.layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (data.getCollection_id() != null && !data.getCollection_id().equals("")) {
                                    intentTaDes.putExtra("userId", data.getCollection_id());
                                    mContext.startActivity(intentTaDes);
                                }
                            }
                        });
                        break;
                    default:
                        mHolder.company.setVisibility(View.GONE);
                        mHolder.job.setVisibility(View.GONE);
                        switch (choice) {
                            case 1://act
                                mHolder.layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (data.getCollection_id() != null && !data.getCollection_id().equals("")) {
                                            intentAllSec.putExtra("currentFrag", 770);
                                            intentAllSec.putExtra("actId", data.getCollection_id());
                                            mContext.startActivity(intentAllSec);
                                        }
                                    }
                                });
                                break;
                            case 2://supply
                                mHolder.layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (data.getCollection_id() != null && !data.getCollection_id().equals("")) {
                                            intentAccSec.putExtra("currentFrag", 1536);
                                            // The item title is also sent as paramName alongside
                                            // the supply id.
                                            intentAccSec.putExtra("supplyId", data.getCollection_id());
                                            intentAccSec.putExtra("paramName", data.getTitle());
                                            mContext.startActivity(intentAccSec);
                                        }
                                    }
                                });
                                break;
                        }
                        // Types 1 and 2, and any type outside 1 to 4, show the title. Types 3 and
                        // 4 show the name.
                        mHolder.name.setText(data.getTitle());
                        break;
                }

                break;
        }
        //長押し
        mHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                delPosition = mPosition;
                selectId = data.getId();

                int choi = Integer.parseInt(data.getType());
                // Set to false first, so a true value left on the shared intent by an earlier act
                // row does not carry over to this one.
                intentPBClubSec.putExtra("isAct", false);
                switch (choi) {
                    case 4://club
                        forwardInfo.setType("community");
                        break;
                    case 3://person
                        forwardInfo.setType("friend");
                        break;
                    case 2://taisaku
                        forwardInfo.setType("supply");
                        break;
                    case 1://act
                        intentPBClubSec.putExtra("isAct", true);
                        forwardInfo.setType("act");
                        break;
                }

                forwardInfo.setPic(data.getPic());
                // The title is always taken from getName, whatever the item's type.
                forwardInfo.setTitle(data.getName());
                forwardInfo.setId(data.getCollection_id());
                dialog.show();
                // Returning true consumes the long press, so the row's tap handler does not also
                // fire.
                return true;
            }
        });

        // The picture and add time are set for every type.
        UrlPathUtils.toSetAdsPic(mHolder.img, data.getPic());
        mHolder.time.setText(data.getAddtime());

        return convertView;
    }

    public void setupDialog() {
        // DialogUtils is given 2306. The callback then receives 2312 for delete and 2320 for
        // forward, as the case comments mark.
        dialogUtils = new DialogUtils(mContext, 2306);
        dialog = dialogUtils.setupDialogForward(new MyDialogSelectListener() {
            @Override
            public void myDialogSelect(int choice) {
                switch (choice) {
                    case 2312://delete
                        deleteItemUtils.setupDelete(selectId, "/delMyCollection");
                        break;
                    case 2320://forward
                        intentPBClubSec.putExtra("currentFrag", 263);
                        // Sends the ForwardInfo filled by the latest long press, together with the
                        // isAct flag set there.
                        intentPBClubSec.putExtra("paramID", forwardInfo);
                        mContext.startActivity(intentPBClubSec);
                        break;
                }
            }
        });
    }

    /**
     * Holds one row's views so a recycled row skips the findViewById lookups.
     */
    public class ViewHolderCollect {
        public ImageView img, imgV;
        public TextView time, name, company, job, nameEn;
        public RelativeLayout layout;

        public ViewHolderCollect(View view) {
            // Setting the tag in the constructor is what lets getView recover this holder from a
            // recycled convertView.
            view.setTag(this);
            img = (ImageView) view.findViewById(R.id.avatar_accCollectItem);
            time = (TextView) view.findViewById(R.id.time_accCollectItem);
            name = (TextView) view.findViewById(R.id.name_accCollectItem);
            nameEn = (TextView) view.findViewById(R.id.nameEn_accCollectItem);
            company = (TextView) view.findViewById(R.id.company_accCollectItem);
            job = (TextView) view.findViewById(R.id.job_accCollectItem);
            imgV = (ImageView) view.findViewById(R.id.v_accCollectItem);

            // The English-name field is hidden for every row.
            nameEn.setVisibility(View.GONE);

            layout = (RelativeLayout) view.findViewById(R.id.lay_collectItem);
        }
    }
}
