/*
 * Shows a help list: a fixed "常见问题" header row followed by one numbered row per question. Tapping
 * a question opens the web screen with that question object as an extra. getCount adds the header
 * row, and getView shifts positions by one to reach mList.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.OutLookWindowActivity;
import com.dalvivex.www.friendly.bean.QuestionsInfo;

import java.util.List;

public class MsgFeedbackAdapter extends MyBaseAdapter<QuestionsInfo>{

    private Intent intentOutWeb;

    public MsgFeedbackAdapter(List<QuestionsInfo> dataList,
                              Context context) {
        super(dataList, context);
        intentOutWeb = new Intent(mContext,OutLookWindowActivity.class);
    }

    /**
     * One extra row is added for the header, so 3 questions give a count of 4. A null list yields
     * no rows at all, header included.
     */
    @Override
    public int getCount() {
        if (mList != null) {
            return mList.size() +1;
        }else{
            return 0;
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolderFeedback vh;
        if (view == null){
            view = mInflater.inflate(R.layout.item_text_notice,viewGroup,false);
            vh = new ViewHolderFeedback(view);
        }else{
            vh = (ViewHolderFeedback) view.getTag();
        }
        // Position 0 is the header: it shows the title and hides the question text.
        if (position == 0){
            vh.textV.setVisibility(View.GONE);
            vh.title.setVisibility(View.VISIBLE);
            vh.title.setText("常见问题");
        }else{
            vh.textV.setVisibility(View.VISIBLE);
            vh.title.setVisibility(View.GONE);
            // Rows after the header map to mList[position-1], and position is also the displayed
            // number, so position 1 shows "1." with the first question.
            final QuestionsInfo questionsInfo = mList.get(position-1);
            vh.textV.setText(position + "." + questionsInfo.getTitle());
            vh.textV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intentOutWeb.putExtra("paramQuestion",questionsInfo);
                    mContext.startActivity(intentOutWeb);
                }
            });
        }

        return view;
    }

    public class ViewHolderFeedback {
        public TextView title, textV;

        public ViewHolderFeedback(View view) {
            view.setTag(this);
            textV = (TextView) view.findViewById(R.id.text_msgFeedbackItem);
            title = (TextView) view.findViewById(R.id.title_msgFeedbackItem);
        }
    }
}
