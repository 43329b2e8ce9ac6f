/*
 * Shows a two-level list fetched from the server and returns the user's picks to the caller.
 * onCreate reads "type", "title" and "paramNum" from the intent and seeds selectData with the
 * saved selection from CommonUseUtils. It then calls setupListView, which binds an empty
 * parentList to IndustryAdapter and fires getIndustryJob. The response is grouped into parents
 * with their children, earlier picks are pre-checked, and the adapter is refreshed. The adapter's
 * listener keeps selectData in step with the ticks, and the finish button returns them as
 * comma-separated name and id strings with result code 2322.
 */
package com.dalvivex.www.friendly.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.IndustryAdapter;
import com.dalvivex.www.friendly.api.MyItemIndustryClickListener;
import com.dalvivex.www.friendly.bean.IndustryInfo;
import com.dalvivex.www.friendly.bean.IndustryInfoData;
import com.dalvivex.www.friendly.bean.IndustryParentList;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class IndustryActivity extends BaseActivity {
    /**
     * onCreate replaces the default "1" with the intent extra. "0" uses the getSelectIndustry
     * list, and any other value uses the getSelectJob list.
     */
    private String type = "1";
    private ImageView back;
    private TextView button, title;
    private ListView listV;
    private IndustryAdapter industryAdapter;
    private HttpUtilsDownload httpUtilsDownload;
    private List<IndustryParentList> parentList;
    /**
     * Created once in onCreate; the finish click appends to them and then closes the activity.
     */
    private StringBuffer sb, sbId;
    private ArrayList<IndustryInfoData> selectData;
    private int num;
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industry);
        // The dialog stays up until the server callback in getIndustryJob dismisses it, and
        // touching outside does not close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载……");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        button = (TextView) findViewById(R.id.end_industryAct);
        back = (ImageView)findViewById(R.id.previous_industryAct);
        title = (TextView)findViewById(R.id.title_industryAct);
        listV = (ListView)findViewById(R.id.listV_industryAct);
        // "type" must be present in the intent, since equals is called on it just below and again
        // in the server callback.
        type = getIntent().getStringExtra("type");
        title.setText(getIntent().getStringExtra("title"));
        // Defaults to 1 when the extra is absent and is only passed on to IndustryAdapter.
        num = getIntent().getIntExtra("paramNum",1);
        selectData = new ArrayList<>();
        if(type.equals("0")){
            selectData.clear();
            selectData.addAll(CommonUseUtils.getSelectIndustry());
        }else{
            selectData.clear();
            selectData.addAll(CommonUseUtils.getSelectJob());
        }

        sb = new StringBuffer();
        sbId = new StringBuffer();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names and ids are joined in the same order, so picks {name "A", id "3"} and
                // {name "B", id "8"} give "A,B" and "3,8". With no picks both strings stay empty.
                if(selectData.size() > 0){
                    for(int i = 0 ; i < selectData.size() ; i++){
                        sb.append(selectData.get(i).getName());
                        sbId.append(selectData.get(i).getId());
                        if(i != selectData.size() - 1){
                            sb.append(",");
                            sbId.append(",");
                        }
                    }
                }

                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                MyLog.i("industry","09 " + sb + sbId);
                bundle.putString("paramName",sb.toString());
                bundle.putString("paramID",sbId.toString());
                intent.putExtra("bundle",bundle);
                // The back button finishes without setResult, so only this path returns data.
                setResult(2322,intent);
                finish();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setupListView();




    }

    public void setupListView(){
        // The list starts empty and getIndustryJob fills it in place, so the adapter shows the
        // data once notifyDataSetChanged runs. It is not cleared in getIndustryJob, so a second
        // call would add duplicate groups.
        parentList = new ArrayList<IndustryParentList>();
        industryAdapter = new IndustryAdapter(parentList,IndustryActivity.this,type,num);
        listV.setAdapter(industryAdapter);
        industryAdapter.setMyItemClickListener(new MyItemIndustryClickListener() {
            @Override
            public void myItemClick(ArrayList<IndustryInfoData> myArray) {
                // The adapter reports the whole current selection each time, so the list is
                // replaced rather than appended to.
                selectData.clear();
                selectData.addAll(myArray);
            }
        });
        getIndustryJob();
    }

    public void getIndustryJob(){
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("companyInfo","industry:" + result);
                try {
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    int resultCode = jsonObject.getInteger("code");
                    // Any code other than 0 leaves the list empty, but the dialog is still
                    // dismissed below.
                    if(resultCode == 0){
                        IndustryInfo industryInfo = JSONObject.parseObject(result,IndustryInfo.class);
                        for(int i = 0 ; i < industryInfo.getData().size() ; i++){
                            IndustryInfoData industryInfoData = industryInfo.getData().get(i);
                            // Only entries with parent_id "0" become groups, and for each one the
                            // inner loop scans every entry again for children of that id. Deeper
                            // entries appear nowhere: ids 1 (parent 0), 5 (parent 1) and 7 (parent
                            // 5) give one group 1 holding 5, and 7 is dropped.
                            if(industryInfoData.getParent_id().equals("0")){
                                IndustryParentList parentLists = new IndustryParentList();
                                parentLists.setId(industryInfoData.getId());
                                parentLists.setPic(industryInfoData.getPic());
                                parentLists.setName(industryInfoData.getName());
                                parentLists.setType(industryInfoData.getType());
                                parentLists.setParent_id(industryInfoData.getParent_id());
                                String pId  = industryInfoData.getId();
                                List<IndustryInfoData> childList = new ArrayList<IndustryInfoData>();
                                for(int j = 0 ; j < industryInfo.getData().size() ; j++){
                                    IndustryInfoData industryInfoData2 = industryInfo.getData().get(j);
                                    if(pId.equals(industryInfoData2.getParent_id())){
                                        // A child is pre-checked when its id matches any id in the
                                        // saved selection for this type, so reopening the screen
                                        // shows earlier picks ticked.
                                        if(type.equals("0")){
                                            for(int k = 0 ; k < CommonUseUtils.getSelectIndustry().size() ; k++){
                                                if(industryInfoData2.getId().equals(CommonUseUtils.getSelectIndustry().get(k).getId())){
                                                    industryInfoData2.setChecked(true);
                                                }
                                            }
                                        }else {
                                            for(int k = 0 ; k < CommonUseUtils.getSelectJob().size() ; k++){
                                                if(industryInfoData2.getId().equals(CommonUseUtils.getSelectJob().get(k).getId())){
                                                    industryInfoData2.setChecked(true);
                                                }
                                            }
                                        }


                                        childList.add(industryInfoData2);
                                    }
                                }
                                parentLists.setChildList(childList);
                                parentList.add(parentLists);
                            }
                        }
                        industryAdapter.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Runs after both success and failure, so the dialog closes once any response
                // arrives.
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        });
        // Sends type as a body parameter, and the response comes back through backInfo above.
        RequestParams requestParams = UrlPathUtils.backUrlWithApi("/getIndustry");
        requestParams.addBodyParameter("type",type);
        httpUtilsDownload.downloadDataByNew(requestParams);

    }
}
