/*
 * Lists a club's ads in two sections, current and expired, each headed by a title row, and deletes
 * an ad after a long press and confirmation. getCount computes the row count from both lists and
 * caches their sizes. getView uses adsSize to map a position to a header, a current ad or an
 * expired ad. A long press stores which list, index and id to delete. The dialog callback hands
 * the id to DeleteItemUtils, and its completion callback removes that index from that list and
 * redraws.
 */
package com.dalvivex.www.friendly.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.api.MyDialogSelectListener;
import com.dalvivex.www.friendly.bean.AdsData;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.DeleteItemUtils;
import com.dalvivex.www.friendly.utils.DialogUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

public class ClubAdsMagAdapter extends BaseAdapter {
    /**
     * Set by getCount; getView reads adsSize as getCount last left it.
     */
    private int adsSize, adsOverSize = 0;
    /**
     * isOverList, delPosition and delId describe the ad picked by the latest long press and are
     * read by the dialog and delete callbacks.
     */
    private boolean isOverList = false;
    private Intent intentAllSec;
    private Context mContext;
    private Dialog dialog;
    private String delId;
    private DialogUtils dialogUtils;
    private int delPosition;
    private DeleteItemUtils deleteItemUtils;
    private LayoutInflater mInflater;

    public ClubAdsMagAdapter(List<AdsData> adsList, List<AdsData> adsOverList, Context mContext) {
        this.adsOverList = adsOverList;
        this.mList = adsList;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        intentAllSec = new Intent(".friendly.activity.AllSecActivity");
        dialogUtils = new DialogUtils(mContext, 2312);
        // The callback ignores which. deleteItemUtils is assigned further down, but the
        // constructor finishes before any long press can show the dialog.
        dialog = dialogUtils.setupDialogForward(new MyDialogSelectListener() {
            @Override
            public void myDialogSelect(int which) {
                deleteItemUtils.setupDelete(delId, "/delAd");
            }
        });
        deleteItemUtils = new DeleteItemUtils(new DeleteItemUtils.OnDialogItemListener() {
            @Override
            public void onDialogItem() {
                // Removes the index saved at long press from the list chosen by isOverList, then
                // redraws so that the counts and header positions are recomputed.
                if (isOverList) {
                    ClubAdsMagAdapter.this.adsOverList.remove(delPosition);
                } else {
                    mList.remove(delPosition);
                }
                notifyDataSetChanged();
            }
        }, mContext);
    }

    @Override
    public int getCount() {
        // Example: 3 current and 2 expired gives 3+2+2=7, with two headers; 3 current and none
        // expired gives 4; none current and 2 expired gives 3; both empty gives 0, so no header
        // shows.
        int count = 0;
        adsOverSize = adsOverList != null ? adsOverList.size() : 0;
        adsSize = mList != null ? mList.size() : 0;

        // 当前OK，过期有空或有数据
        if (mList != null && mList.size() > 0) {
            if (adsOverList != null && adsOverList.size() > 0) {
                count = mList.size() + adsOverList.size() + 2;
            } else {
                count = mList.size() + 1;
            }
        } else {
            // 当前空、过期有空
            if (adsOverList != null && adsOverList.size() > 0) {
                count = adsOverList.size() + 1;
            }
        }
        return count;
    }

    private List<AdsData> adsOverList;
    private List<AdsData> mList;

    /**
     * Returns the position itself; rows are bound straight from the lists in getView.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolderClubMag magHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_ads_mag, viewGroup, false);
            magHolder = new ViewHolderClubMag(view);
        } else {
            magHolder = (ViewHolderClubMag) view.getTag();
        }
        if (position == 0) {
            magHolder.title.setVisibility(View.VISIBLE);
            magHolder.rela.setVisibility(View.GONE);
            magHolder.loading.setVisibility(View.GONE);
            // With no current ads the expired section comes first, so row 0 takes its title.
            if (mList.size() > 0) {
                magHolder.title.setText("当前广告");
            } else {
                magHolder.title.setText("过期广告");
            }
        } else if (adsSize == 0 ? false : adsSize + 1 == position) {
            magHolder.title.setVisibility(View.VISIBLE);
            magHolder.rela.setVisibility(View.GONE);
            magHolder.loading.setVisibility(View.GONE);
            magHolder.title.setText("过期广告");
        } else {
            // 当前广告
            if (position <= adsSize) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.padding_margin_middle), 0, 0);
                magHolder.rela.setLayoutParams(layoutParams);
                final int mPosition = position - 1;
                final AdsData adsData = mList.get(position - 1);
                UrlPathUtils.toSetAdsPic(magHolder.img, adsData.getPic());
                magHolder.link.setText(adsData.getLink());
                magHolder.start.setText(CommonUseUtils.setupMillsToDateNoTime(adsData.getStartDate()));
                magHolder.end.setText(CommonUseUtils.setupMillsToDateNoTime(adsData.getEndDate()));
                magHolder.rela.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        isOverList = false;
                        delPosition = mPosition;
                        delId = adsData.getId();
                        if (dialog != null) {
                            dialog.show();
                        }
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
            } else {
                // 过期广告
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.padding_margin_smaller), 0, 0);
                magHolder.rela.setLayoutParams(layoutParams);

                // Expired ads follow row 0 alone when there are no current ads, otherwise both
                // headers and the current rows. Example: 3 current ads, row 5 gives index 5-2-3=0;
                // no current ads, row 1 gives index 0.
                final int mPosition = adsSize == 0 ? position - 1 : position - 2 - adsSize;
                final AdsData adsData = adsSize == 0 ? adsOverList.get(position - 1) : adsOverList.get(position - 2 - adsSize);
                UrlPathUtils.toSetAdsPic(magHolder.img, adsData.getPic());
                magHolder.link.setText(adsData.getLink());
                magHolder.start.setText(CommonUseUtils.setupMillsToDateNoTime(adsData.getStartDate()));
                magHolder.end.setText(CommonUseUtils.setupMillsToDateNoTime(adsData.getEndDate()));
                magHolder.rela.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        isOverList = true;
                        delPosition = mPosition;
                        delId = adsData.getId();
                        if (dialog != null) {
                            dialog.show();
                        }
                        return true;
                    }
                });
            }
            // Headers and ads share one layout, so each bind sets all three visibilities for a
            // view that may last have been the other kind.
            magHolder.title.setVisibility(View.GONE);
            magHolder.rela.setVisibility(View.VISIBLE);
            magHolder.loading.setVisibility(View.GONE);
        }
        return view;
    }

    public class ViewHolderClubMag {
        public ImageView img;
        public TextView link;
        public TextView title;
        public TextView start;
        public TextView end;
        public RelativeLayout rela;
        public TextView loading;

        /**
         * Tagging the row with its holder lets getView skip the lookups on recycled views.
         */
        public ViewHolderClubMag(View view) {
            view.setTag(this);
            img = (ImageView) view.findViewById(R.id.avatar_adsMagItem);
            link = (TextView) view.findViewById(R.id.url_adsMagItem);
            title = (TextView) view.findViewById(R.id.title_adsMagItem);
            start = (TextView) view.findViewById(R.id.start_adsMagItem);
            end = (TextView) view.findViewById(R.id.end_adsMagItem);
            rela = (RelativeLayout) view.findViewById(R.id.adsRelate_adsMagItem);
            loading = (TextView) view.findViewById(R.id.loading_adsMagItem);
        }
    }
}
