/*
 * Lists ads as one sequence, with the entries of mList first and then those of mOverList. Each row
 * shows picture, link, title, publish period, placement label, and either a status or a pay
 * button. getCount records mList's size in mSize, and getView uses it to index into the second
 * list, so row building relies on getCount having run. Tapping the pay button or the edit icon
 * opens the same activity with the ad's id; the pay button notifies the listener first.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.api.EditFinishListener;
import com.dalvivex.www.friendly.bean.AdsData;
import com.dalvivex.www.friendly.bean.AdsPostPlaceInfoData;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

public class PostAdsAdapter extends BaseAdapter {

    private List<AdsData> mList;
    /**
     * Shown after mList in row order; getCount allows either list to be null.
     */
    private List<AdsData> mOverList;
    /**
     * Placement types paired with display labels; getView matches each ad's placement against
     * them.
     */
    private List<AdsPostPlaceInfoData> adsPlace;
    private LayoutInflater mInflater;
    private Context mContext;
    private Intent intentFindSec;
    private EditFinishListener mListener;

    private boolean isOver = false;

    /**
     * Size of mList as of the last getCount call; the offset that turns a row position into an
     * mOverList index.
     */
    private int mSize;

    public PostAdsAdapter(List<AdsPostPlaceInfoData> adsPlace, List<AdsData> mList, List<AdsData> mOverList, Context mContext) {
        this.adsPlace = adsPlace;
        this.mOverList = mOverList;
        this.mList = mList;
        if(mOverList != null && mOverList.size() > 0){
            isOver = true;
        }
        mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        intentFindSec = new Intent(".friendly.activity.FinderSecActivity");
    }

    public void setMListener(EditFinishListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public int getCount() {
        if(mList != null){
            mSize = mList.size();
            if(mOverList != null){
               // With 3 entries in mList and 2 in mOverList this returns 5 and leaves mSize at 3.
               return mList.size() + mOverList.size();
            }
            return mList.size();
        }
        return mOverList != null ? mOverList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolderPostAds holder;

        if(view == null){
            view = mInflater.inflate(R.layout.item_post_ads, viewGroup, false);
            holder = new ViewHolderPostAds(view);
        }else{
            holder = (PostAdsAdapter.ViewHolderPostAds) view.getTag();
        }
        final AdsData data;
        // Rows past mList come from mOverList shifted by mSize: with mSize 3, position 4 reads
        // mOverList index 1.
        if(i < mList.size()){
            data = mList.get(i);
        }else{
            data = mOverList.get(i-mSize);
        }
        if(data != null){

            String adStatus = data.getPayStatus();
            // Cleared first so a recycled row does not keep the previous ad's status; it stays
            // empty when no case below matches.
            holder.status.setText("");
            // A pay status of "0" shows only the pay button; any other pay status hides the button
            // and picks a label from getStatus.
            if(adStatus.equals("0")){
                holder.toPay.setVisibility(View.VISIBLE);
            }else{

                holder.toPay.setVisibility(View.GONE);
                adStatus = data.getStatus();
                if(adStatus.equals("0")){
                    holder.status.setText("审核中");
                }else if(adStatus.equals("1")){
                    holder.status.setText("已发布");
                }else if(adStatus.equals("2")){
                    holder.status.setText("已停用");
                }else if(System.currentTimeMillis() > Long.parseLong(data.getEndDate())){
                    holder.status.setText("已过期");
                }

            }

            holder.toPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the edit icon, the pay button notifies the listener with -1 before
                    // launching.
                    mListener.editFinish(-1);
                    intentFindSec.putExtra("currentFrag", 1797);
                    intentFindSec.putExtra("actId", data.getId());
                    mContext.startActivity(intentFindSec);
                }
            });
            UrlPathUtils.toSetLogoOrPic(holder.avatar, data.getPic());
            holder.linked.setText(data.getLink());
            // The period line is written only when both dates exist and both format without error;
            // otherwise the view keeps its previous text.
            if(data.getStartDate() != null && data.getEndDate() != null){
                try {
                    String timeRange = "发布时段：" + CommonUseUtils.setupMillsToDateNoTime(data.getStartDate()) + "至" +
                            CommonUseUtils.setupMillsToDateNoTime(data.getEndDate());
                    holder.time.setText(timeRange);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(adsPlace != null){
                // Every placement is checked, so if several share the ad's type the last one's
                // label wins; with no match the address text is left as it was.
                for(int j = 0; j < adsPlace.size(); j++){
                    if(data.getAd_place().equals(adsPlace.get(j).getType())){
                        String address = "发布位置：" + adsPlace.get(j).getAd_place();
                        holder.address.setText(address);
                    }
                }
            }

            holder.theme.setText(data.getTitle());

            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reuses the shared intentFindSec, overwriting currentFrag and actId with this
                    // row's ad.
                    intentFindSec.putExtra("currentFrag", 1797);
                    intentFindSec.putExtra("actId", data.getId());
                    mContext.startActivity(intentFindSec);
                }
            });

        }

        return view;
    }

    public class ViewHolderPostAds {

        public ImageView edit;
        public ImageView avatar;
        public TextView theme;
        public TextView linked;
        public TextView address;
        public TextView money;
        public TextView status;
        public TextView time;
        public Button toPay;

        /**
         * Stores itself as the tag so getView can recover it from a recycled view.
         */
        public ViewHolderPostAds(View itemView) {
            itemView.setTag(this);
            edit = itemView.findViewById(R.id.edit_adsItem);
            avatar = itemView.findViewById(R.id.avatar_adsItem);
            theme = itemView.findViewById(R.id.theme_adsItem);
            linked = itemView.findViewById(R.id.linked_adsItem);
            address = itemView.findViewById(R.id.address_adsItem);
            money = itemView.findViewById(R.id.money_adsItem);
            status = itemView.findViewById(R.id.status_adsItem);
            time = itemView.findViewById(R.id.time_adsItem);
            toPay = itemView.findViewById(R.id.flag_adsPostItem);
        }
    }

}
