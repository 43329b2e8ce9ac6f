/*
 * Shows schedule entries as rows with title, address and start time, reusing inflated views
 * through a holder kept in each view's tag. The start time is first turned into a date string by
 * CommonUseUtils, and that string is then passed through TextColorSizeUtils before display.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.bean.ScheduleDataList;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.TextColorSizeUtils;

import java.util.List;

/**
 * @Description: 消息界面-约会计划
 */
public class MsgDatePlanAdapter extends MyBaseAdapter<ScheduleDataList>{
    public MsgDatePlanAdapter(List<ScheduleDataList> dataList, Context context) {
        super(dataList, context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolderMsgDatePlan vh;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_msg_date_plan, viewGroup, false);
            vh = new ViewHolderMsgDatePlan(view);
        } else {
            vh = (ViewHolderMsgDatePlan) view.getTag();
        }
        ScheduleDataList list = mList.get(position);
        vh.datePlan.setText(list.getTitle());
        // The address is always prefixed with the "地址：" label.
        vh.address.setText("地址：" + list.getAddress());
        // getStartTime goes to setupMillsToDate, and the resulting string goes to setTextPartColor
        // with 10; whatever it returns becomes the time text.
        String startTime = CommonUseUtils.setupMillsToDate(list.getStartTime());
        vh.time.setText(TextColorSizeUtils.setTextPartColor(startTime, 10));
        return view;

    }

    public class ViewHolderMsgDatePlan {
        public TextView time, datePlan, address;
        public LinearLayout layout;

        /**
         * Looks up the row views once and stores the holder as the view's tag for reuse.
         */
        public ViewHolderMsgDatePlan(View view) {
            view.setTag(this);
            time = (TextView) view.findViewById(R.id.time_msgDatePlanItem);
            datePlan = (TextView) view.findViewById(R.id.datePlan_msgDatePlanItem);
            address = (TextView) view.findViewById(R.id.address_msgDatePlanItem);
            layout = (LinearLayout) view.findViewById(R.id.layout_msgDateItem);
        }
    }
}
