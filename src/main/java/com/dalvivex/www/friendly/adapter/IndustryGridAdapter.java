/*
 * Shows one group's industry or job entries as tappable text cells, drawn highlighted when an
 * entry's checked flag is set. A click toggles that flag and updates a selection list shared with
 * the other grids. It follows a count limit for industries and single choice for jobs. It then
 * calls the listener and saves the list through CommonUseUtils.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.api.MyItemClickListener;
import com.dalvivex.www.friendly.bean.IndustryInfoData;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 行业/职能网格
 *
 */

public class IndustryGridAdapter extends RecyclerView.Adapter<IndustryGridAdapter.ViewHolderMIndustry> {
    private MyItemClickListener myItemClickListener;
    private List<IndustryInfoData> mList;
    /**
     * Shared with the other grids through IndustryAdapter. It is cast to ArrayList when saved, so
     * callers must pass an ArrayList.
     */
    private List<IndustryInfoData> selectData;
    private Context mContext;
    private String type;    //0:行业，1：职能
    /**
     * Maximum number of industries; job selection ignores it and always keeps one.
     */
    private int num;
    public void setMyItemClickListener(final MyItemClickListener myItemClickListener) {
        this.myItemClickListener = myItemClickListener;
    }
    public IndustryGridAdapter(List<IndustryInfoData> mList, Context mContext, List<IndustryInfoData> selectData,String type,int num) {
        this.mList = mList;
        this.mContext = mContext;
        this.selectData = selectData;
        this.type = type;
        this.num = num;

    }

    @Override
    public ViewHolderMIndustry onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolderMIndustry(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_industry_text, parent, false));
    }



    @Override
    public void onBindViewHolder(final ViewHolderMIndustry holder, final int mPosition) {
        final IndustryInfoData data = mList.get(mPosition);

        holder.textView.setText(data.getName());

        // The checked flag lives on the data object, not the holder, so it survives recycling and
        // later rebinds.
        if (data.isChecked()){
            holder.textView.setBackgroundResource(R.drawable.stroke_c);
            holder.textView.setTextColor(ContextCompat.getColor(mContext,R.color.colorCyanBtnText));
        }else {
            holder.textView.setBackgroundResource(R.color.colorWhite);
            holder.textView.setTextColor(ContextCompat.getColor(mContext,R.color.colorBlackTextAll));
        }


        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("0")){//行业

                    // Tapping a checked entry unchecks it and removes the selection entries with
                    // the same id.
                    if (data.isChecked()){//选中再选for遍历selectList

                        data.setChecked(false);

                        for (int i=0;i<selectData.size();i++){

                            if (selectData.get(i).getId().equals(data.getId())){
                                selectData.remove(i);
                            }
                        }
                    }else {//不是选中
                        // Under the limit the entry is simply added: with num 5 and 2 chosen, a
                        // third is added. At the limit, num 5 shows a toast and leaves the
                        // selection unchanged. Any other num clears every chosen entry and keeps
                        // only this one, so with num 1 and A chosen, tapping B leaves just B.
                        if (selectData.size()<num){
                            data.setChecked(true);
                            selectData.add(data);
                        }else {
                            if (num==5){
                                UrlPathUtils.setupToast(mContext,mContext.getResources().getString(R.string.most_industry));
                            }else {
                                for (int i=0;i<selectData.size();i++){
                                    selectData.get(i).setChecked(false);
                                }
                                selectData.clear();
                                data.setChecked(true);
                                selectData.add(data);
                            }
                        }
                    }

                    // Notifies the listener before saving. The listener must be set, because it is
                    // called without a null test.
                    myItemClickListener.myItemClick(v, mPosition);
                    // Saves the updated industry selection, which IndustryAdapter reads back
                    // through getSelectIndustry when it is constructed.
                    CommonUseUtils.setSelectIndustry((ArrayList<IndustryInfoData>) selectData);


                }else if (type.equals("1")){//职能

                    if (data.isChecked()){//选中再选for遍历selectList

                        data.setChecked(false);

                        for (int i=0;i<selectData.size();i++){

                            if (selectData.get(i).getId().equals(data.getId())){
                                selectData.remove(i);
                            }
                        }
                    }else {//不是选中
                        // Jobs are single choice: the first tap adds, and any later tap on an
                        // unchecked entry unchecks all others and replaces them with this one.
                        if (selectData.size()<1){
                            data.setChecked(true);
                            selectData.add(data);
                        }else {
                            for (int i=0;i<selectData.size();i++){
                                selectData.get(i).setChecked(false);
                            }
                            selectData.clear();
                            data.setChecked(true);
                            selectData.add(data);
                        }

                    }

                    myItemClickListener.myItemClick(v, mPosition);
                    // Saves the job selection; a type other than "0" or "1" makes clicks do
                    // nothing at all.
                    CommonUseUtils.setSelectJob((ArrayList<IndustryInfoData>) selectData);

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * Holds the single text cell that shows the entry name and its checked styling.
     */
    class ViewHolderMIndustry extends RecyclerView.ViewHolder {
        TextView textView;

        public ViewHolderMIndustry(View mView) {
            super(mView);

            textView = (TextView) mView.findViewById(R.id.text_industryAdapter);

        }
    }



}
