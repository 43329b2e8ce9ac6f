/*
 * Single-row adapter for the privacy setting. It shows a radio group and a submit button,
 * preselects the choice given as the index string checked, and records each new choice both in
 * that field and as the "open" body parameter. Clicking the button sends the request built by
 * UrlPathUtils.backEditInfoRequest. When the reply's code is 0, the chosen index is stored under
 * "isOpen" in shared preferences and the listener is told.
 */
package com.dalvivex.www.friendly.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.api.MyItemClickListener;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 隐私设置
 */
public class AccPrivacyAdapter extends MyBaseAdapter<String> {

    /**
     * Index of the selected radio child, kept as a decimal string; it is parsed in getView and
     * written back as a string when the choice changes.
     */
    private String checked;
    private MyItemClickListener mListener;
    private RequestParams requestParams;
    private HttpUtilsDownload httpUtilsDownload;

    /**
     * Always one row, whatever mList holds, since the single row holds the whole radio group.
     */
    @Override
    public int getCount() {
        return 1;
    }

    public AccPrivacyAdapter(List<String> mList, Context mContext, String checked) {
        super(mList, mContext);
        requestParams = UrlPathUtils.backEditInfoRequest();
        this.checked = checked;
        // Only logs the reply; getView assigns a new instance, so after the first bind the button
        // sends through that one instead.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("privacyInfo", "result:" + result);
            }
        });
    }

    public void setupMyItemListener(MyItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderPrivacy holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_privacy, parent, false);
            holder = new ViewHolderPrivacy(convertView);
        } else {
            holder = (ViewHolderPrivacy) convertView.getTag();
        }

        RadioGroup radioG = holder.radioG;
        // checked must be a decimal index within the group's children, e.g. "2" checks the third
        // child; a non-numeric string makes parseInt throw NumberFormatException.
        int checkedId = Integer.parseInt(checked);
        MyLog.i("privacyInfo", "checkedId:" + checkedId);
        RadioButton radioButton = (RadioButton) radioG.getChildAt(checkedId);
        radioButton.setChecked(true);
        // The listener is attached after the saved choice is restored, so on the first bind that
        // restore does not add an "open" parameter.
        radioG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The callback gives a view id, so the loop finds that child's position, which is
                // the index the server gets and the value saved locally.
                for (int i = 0; i < radioG.getChildCount(); i++) {
                    if (radioG.getChildAt(i).getId() == checkedId) {
                        MyLog.i("privacyInfo", "checkedId:" + i);
                        checked = i + "";
                        requestParams.addBodyParameter("open", i + "");
                    }
                }
            }
        });

        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("privacyInfo", "result:" + result);
                AllBeanInfo allBeanInfo = JSONObject.parseObject(result, AllBeanInfo.class);
                // Only a reply with code 0 saves the choice and calls mListener, which must have
                // been set through setupMyItemListener before the button is clicked.
                if (allBeanInfo.getCode() == 0) {
                    ApplicationUtils.spEditor.putString("isOpen", checked).commit();
                    mListener.myItemClick(null, 0);
                }
            }
        });
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                httpUtilsDownload.downloadDataByNew(requestParams);
            }
        });

        return convertView;
    }

    public class ViewHolderPrivacy {
        public RadioGroup radioG;
        public Button btn;

        public ViewHolderPrivacy(View view) {
            view.setTag(this);
            radioG = (RadioGroup) view.findViewById(R.id.radioG_privacyItem);
            btn = (Button) view.findViewById(R.id.btn_privacyItem);
        }
    }
}
