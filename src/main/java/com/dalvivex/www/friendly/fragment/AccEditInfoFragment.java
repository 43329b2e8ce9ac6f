/*
 * Shows and edits the signed-in user's profile. Each time the fragment resumes, initUserInfo
 * fetches /getInfo, fills the text views, caches the user, photo URL and companies, and rebuilds
 * the school and company lists. Taps on most fields open the edit activity through the shared
 * intentEdit, passing the field name and its current value. Sex and privacy changes are posted
 * from here as one body parameter on the shared params object, and a picked image is uploaded as
 * the face. Address picks go to a dialog fragment, which the host activity connects to the target
 * view; that host must implement OnFragmentInteractionListener.
 */
package com.dalvivex.www.friendly.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.CropPhotoActivity;
import com.dalvivex.www.friendly.adapter.CompanyListAdapter;
import com.dalvivex.www.friendly.adapter.EditInfoSchoolAdapter;
import com.dalvivex.www.friendly.adapter.PopupPrivacyAdapter;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.bean.PrivacyInfo;
import com.dalvivex.www.friendly.bean.UserInfo;
import com.dalvivex.www.friendly.bean.UserInfoCompany;
import com.dalvivex.www.friendly.bean.UserInfoData;
import com.dalvivex.www.friendly.dialog.ChangeAddressDialog;
import com.dalvivex.www.friendly.dialog.ChangeSexDialog;
import com.dalvivex.www.friendly.dialog.MyQRVipDialog;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.GetImagePathUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.HttpUtilsUpLoad;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

// 编辑个人信息页
public class AccEditInfoFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    @ViewInject(R.id.name_accEditFrag)
    private TextView name;
    @ViewInject(R.id.eng_accEditFrag)
    private TextView enName;
    @ViewInject(R.id.phone_accEditFrag)
    private TextView mobile;
    private DialogAddressFragment addressFragment;
    @ViewInject(R.id.email_accEditFrag)
    private TextView email;
    @ViewInject(R.id.linkedAds_accEditFrag)
    private TextView desAddress;
    @ViewInject(R.id.secName_accEditFrag)
    private TextView assName;
    @ViewInject(R.id.secPhone_accEditFrag)
    private TextView assMobile;
    @ViewInject(R.id.address_accEditFrag)
    private TextView presentAds;
    @ViewInject(R.id.from_accEditFrag)
    private TextView fromAds;
    @ViewInject(R.id.qrCode_accEditFrag)
    private ImageView qrVip;
    /**
     * sex and sexTv are injected from the same view id, so the wheel callback writing sex and
     * initUserInfo writing sexTv both update one TextView.
     */
    @ViewInject(R.id.sex_accEditFrag)
    private TextView sex;
    @ViewInject(R.id.sex_accEditFrag)
    private TextView sexTv;
    @ViewInject(R.id.avatar_accEditFrag)
    private ImageView avatar;
    private HttpUtilsDownload mHttpDownload;
    @ViewInject(R.id.listVSch_accEditInfoFrag)
    private ListView listVSch;
    @ViewInject(R.id.setWay_accEditInfoFrag)
    private TextView setWay;
    @ViewInject(R.id.scroll_accEditInfoFrag)
    private ScrollView scroll;
    @ViewInject(R.id.company_accEditInfoFrag)
    private ListView companyList;
    private ChangeSexDialog mChangeDialog;
    private ArrayList<String> mDataDialog;
    private String mParam1;
    private String mParam2;
    /**
     * Default names passed to the address dialog. They are filled only when the stored area or
     * native name has no '-'; otherwise they keep the values from the previous pick.
     */
    private String[] areaName = new String[]{"", "", ""};
    /**
     * Holds the province, the city and an empty third slot. It is refreshed from userInfoData
     * before each address dialog opens.
     */
    private String[] areaArr = new String[]{"", "", ""};
    private OnFragmentInteractionListener mListener;
    private HttpUtilsDownload httpDownload;
    private PopupWindow popupWindow;
    private PopupPrivacyAdapter adapter;
    private List<PrivacyInfo> lists;
    /**
     * Index of the privacy option last tapped. The network callback reads it when the reply
     * arrives, so a second tap before that reply changes which row gets checked.
     */
    private int selectId;
    /**
     * Set from every parsed /getInfo reply, even when code isn't 0. Click handlers fall back to
     * empty values while it is null.
     */
    private UserInfoData userInfoData;
    private List<String> schools;
    private EditInfoSchoolAdapter adapterSch;
    private ChangeAddressDialog mAddressDialog;
    private CompanyListAdapter adapterCp;
    private List<UserInfoCompany> companies;
    private HttpUtilsDownload httpUtilsDownload;
    private Intent intentEdit;
    private Intent intentCropAct;
    /**
     * One request object shared by setupHttpUrl and the privacy list. Each sender clears it before
     * adding its single parameter.
     */
    private RequestParams params;
    private GetImagePathUtils getImg;
    /**
     * Starts from the cached photo URL, so the crop screen gets a value before /getInfo returns.
     */
    private String avatarUrl;

    public AccEditInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments bundle so they survive recreation; onCreate reads them
     * back into mParam1 and mParam2.
     */
    public static AccEditInfoFragment newInstance(String param1,
            String param2) {
        AccEditInfoFragment fragment = new AccEditInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the public constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
        // Empty string if no photo URL has been cached yet.
        avatarUrl = ApplicationUtils.sharedPreferences.getString("user_photo_url", "");
        params = UrlPathUtils.backEditInfoRequest();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_acc_edit_info, container, false);
    }

    /**
     * Injection has to run before setupPopupWindow, which uses setWay and scroll. mHttpDownload
     * only parses and logs the reply to a sex change, because the new text is already shown before
     * the request is sent.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(AccEditInfoFragment.this, view);
        // Implicit intent addressed by an action string; the same object is reused for every edit
        // launch.
        intentEdit = new Intent(".friendly.activity.EditInfoActivity");
        intentCropAct = new Intent(getContext(), CropPhotoActivity.class);
        mAddressDialog = new ChangeAddressDialog(getContext());
        mDataDialog = new ArrayList<>();
        getImg = new GetImagePathUtils(AccEditInfoFragment.this);
        // The wheel offers exactly these two labels. The sex click handler sends 1 for the first
        // and 2 for anything else.
        mDataDialog.add("男");
        mDataDialog.add("女");
        mChangeDialog = new ChangeSexDialog(getContext(), mDataDialog);
        setupPopupWindow();
        mHttpDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                AllBeanInfo allBeanInfo = JSONObject.parseObject(result, AllBeanInfo.class);
                MyLog.i("editInfo", allBeanInfo.toString());
                if (allBeanInfo.getCode() == 0) {
                }
            }
        });
    }

    /**
     * Re-fetching on every resume picks up edits saved in the edit or crop activity once the user
     * comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        initUserInfo();
    }

    /**
     * Builds a fresh downloader on each call and posts to /getInfo; all view updates happen in the
     * callback. A reply whose code isn't 0 leaves the views as they were.
     */
    public void initUserInfo() {
        RequestParams params = UrlPathUtils.backUrlWithApi("/getInfo");
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("userInfo", "result:" + result);
                // Any exception while parsing or filling views, such as a null sex or an open
                // index outside 0..2, stops the update at that point and is only printed. Views
                // after that point keep their old values.
                try {
                    UserInfo userInfo = JSONObject.parseObject(result, UserInfo.class);
                    userInfoData = userInfo.getData();
                    if (userInfo.getCode() == 0) {
                        name.setText(userInfoData.getName());
                        enName.setText(userInfoData.getEnglish_name());
                        // Sex is coded "1" for 男 and "2" for 女; any other value leaves the
                        // previous text.
                        if (userInfoData.getSex().equals("1")) {
                            sexTv.setText("男");
                        } else if (userInfoData.getSex().equals("2")) {
                            sexTv.setText("女");
                        }
                        mobile.setText(userInfoData.getMobile());
                        email.setText(userInfoData.getEmail());
                        desAddress.setText(userInfo.getData().getAddress());
                        assName.setText(userInfoData.getAssistant_name());
                        assMobile.setText(userInfoData.getAssistant_tel());
                        presentAds.setText(userInfoData.getArea_name());
                        fromAds.setText(userInfoData.getNative_name());
                        // Caches the user and the photo URL so other screens and the next onCreate
                        // can read them without a request.
                        CommonUseUtils.saveUserInfo(userInfoData);
                        ApplicationUtils.spEditor.putString("user_photo_url",
                                userInfoData.getFace()).commit();
                        avatarUrl = userInfoData.getFace();
                        UrlPathUtils.toSetLogoOrPic(avatar, avatarUrl);
                        companies = userInfoData.getCompany();
                        CommonUseUtils.saveCompany(companies);
                        schools = userInfoData.getSchool();
                        // The lists get new adapters on each reply, so they show the latest
                        // schools and companies.
                        setupListView();
                        // open is an index into the three privacy options, so "1" checks 对好友公开.
                        // Values outside 0..2 throw and are caught below.
                        int open = Integer.parseInt(userInfoData.getOpen());
                        lists.get(open).setChecked(true);
                        adapter.notifyDataSetChanged();
                        // The QR badge is shown only when is_record is exactly "1"; null, empty or
                        // any other value hides it.
                        if (!TextUtils.isEmpty(userInfoData.getIs_record())) {
                            if (userInfoData.getIs_record().equals("1")) {
                                qrVip.setVisibility(View.VISIBLE);
                            } else {
                                qrVip.setVisibility(View.GONE);
                            }
                        } else {
                            qrVip.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        httpUtilsDownload.downloadDataByNew(params);
    }

    // 所有控件的点击事件
    @OnClick({R.id.avatar_accEditFrag, R.id.name_accEditFrag, R.id.eng_accEditFrag,
            R.id.phone_accEditFrag, R.id.sex_accEditFrag, R.id.address_accEditFrag,
            R.id.from_accEditFrag, R.id.email_accEditFrag, R.id.linkedAds_accEditFrag,
            R.id.secName_accEditFrag, R.id.secPhone_accEditFrag, R.id.addSchool_accEditInfoFrag,
            R.id.qrCode_accEditFrag, R.id.addCompany_accEditInfoFrag})
    public void setupOnClick(View view) {
        // One handler serves every annotated view, dispatched by id through xUtils. Text fields
        // open the edit activity with a title, the server parameter name and the current value.
        // The value falls back to empty when the profile hasn't loaded or the field is null.
        switch (view.getId()) {
            case R.id.avatar_accEditFrag:
                // Passes the current photo URL so the crop screen can show it.
                intentCropAct.putExtra("user_photo_url", avatarUrl);
                startActivity(intentCropAct);
                break;
            case R.id.qrCode_accEditFrag:
                MyQRVipDialog.getDialog(getContext()).show();
                break;
            case R.id.name_accEditFrag:
                if (userInfoData != null && userInfoData.getName() != null) {
                    setupModifyInfo("修改中文名字", "name", userInfoData.getName());
                } else {
                    setupModifyInfo("修改中文名字", "name", "");
                }
                break;
            case R.id.eng_accEditFrag:
                if (userInfoData != null && userInfoData.getEnglish_name() != null) {
                    setupModifyInfo("修改英文名字", "english_name", userInfoData.getEnglish_name());
                } else {
                    setupModifyInfo("修改英文名字", "english_name", "");
                }
                break;
            case R.id.sex_accEditFrag:
                mChangeDialog.show();
                // The listener is replaced on each tap, so only the latest callback posts the
                // change. Picking 男 sends sex=1 and anything else sends sex=2, the same codes
                // initUserInfo reads back.
                mChangeDialog.setWheelListener(new ChangeSexDialog.OnTextCListener() {
                    @Override
                    public void onClick(String str) {
                        sex.setText(str);
                        int index;
                        index = str.equals("男") ? 1 : 2;
                        setupHttpUrl("sex", index + "");
                    }
                });
                break;
            case R.id.address_accEditFrag:
                // Seeds the dialog with the stored province and city. If the profile hasn't
                // loaded, the previous areaArr and areaName are passed unchanged.
                if (userInfoData != null) {
                    areaArr[0] = userInfoData.getArea_province();
                    areaArr[1] = userInfoData.getArea_city();
                    areaArr[2] = "";
                    String[] addressArr = new String[3];
                    if (userInfoData.getArea_name() != null) {
                        // Only a name without '-' fills areaName, copying it into the first two
                        // slots: "A" gives {"A","A", old third}. "A-B" splits into two parts and
                        // leaves areaName as it was.
                        addressArr = TextUtils.split(userInfoData.getArea_name(), "-");
                    }
                    if (addressArr.length == 1) {
                        areaName[0] = addressArr[0];
                        areaName[1] = addressArr[0];
                    }
                }
                // false marks the present address; the native-place branch below passes true.
                setAddress(presentAds, false);
                break;
            case R.id.from_accEditFrag:
                if (userInfoData != null) {
                    areaArr[0] = userInfoData.getNative_province();
                    areaArr[1] = userInfoData.getNative_city();
                    areaArr[2] = "";
                    String[] addressArr = new String[3];
                    if (userInfoData.getNative_name() != null) {
                        addressArr = TextUtils.split(userInfoData.getNative_name(), "-");
                    }
                    if (addressArr.length == 1) {
                        areaName[0] = addressArr[0];
                        areaName[1] = addressArr[0];
                    }
                }

                setAddress(fromAds, true);
                break;
            case R.id.addCompany_accEditInfoFrag:
                // currentFrag carries the add-company button id here, instead of the 1552 used by
                // the text editors. isFriend is set to false.
                intentEdit.putExtra("currentFrag", R.id.addCompany_accEditInfoFrag);
                intentEdit.putExtra("isFriend", false);
                startActivity(intentEdit);
                break;
            case R.id.addSchool_accEditInfoFrag:
                // Adding passes an empty value. The schoolInfoPosition reset in setupModifyInfo
                // sets this apart from editing an existing row.
                setupModifyInfo("添加学校", "school", "");
                break;
            case R.id.email_accEditFrag:
                if (userInfoData != null && userInfoData.getEmail() != null) {
                    setupModifyInfo("修改联系邮箱", "email", userInfoData.getEmail());
                } else {
                    setupModifyInfo("修改联系邮箱", "email", "");
                }
                break;
            case R.id.linkedAds_accEditFrag:
                if (userInfoData != null && userInfoData.getAddress() != null) {
                    setupModifyInfo("修改联系地址", "address", userInfoData.getAddress());
                } else {
                    setupModifyInfo("修改联系地址", "address", "");
                }
                break;
            case R.id.secName_accEditFrag:
                if (userInfoData != null && userInfoData.getAssistant_name() != null) {
                    setupModifyInfo("修改助理姓名", "assistant_name", userInfoData.getAssistant_name());
                } else {
                    setupModifyInfo("修改助理姓名", "assistant_name", "");
                }
                break;
            case R.id.secPhone_accEditFrag:
                if (userInfoData != null && userInfoData.getAssistant_tel() != null) {
                    setupModifyInfo("修改助理电话", "assistant_tel", userInfoData.getAssistant_tel());
                } else {
                    setupModifyInfo("修改助理电话", "assistant_tel", "");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Creates and shows the address dialog with the current areaArr and areaName. It then hands
     * the dialog to the host, along with the view to fill and whether it is the native place.
     */
    public void setAddress(TextView textView, boolean isFrom) {
        addressFragment = DialogAddressFragment.newInstance(areaArr, areaName);
        addressFragment.show(getChildFragmentManager(), "DialogAddressFragment");
        onButtonPressed(addressFragment, textView, isFrom);
    }

    /**
     * Fills the shared edit intent and starts the edit activity. Every caller in this class passes
     * a non-null value, using an empty string as the fallback.
     */
    public void setupModifyInfo(String currentInfo, String stringName, String stringValue) {
        // intentEdit is one reused Intent, so extras persist between launches. The
        // schoolInfoPosition of an earlier school-row tap is reset, so a new school is appended.
        intentEdit.putExtra("currentFrag", 1552);
        intentEdit.putExtra("schoolInfoPosition", -1);
        intentEdit.putExtra("userInfoLab", currentInfo);
        intentEdit.putExtra("paramName", stringName);
        intentEdit.putExtra("modifyValue", stringValue);
        startActivity(intentEdit);
    }

    // 获取权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // 1545 is the code used by requestCameraPermission; other codes get the default handling.
        if (requestCode == 1545) {
            // 用户同意授权，允许访问相机拍照权限
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the first result is read, because the request asks for CAMERA alone. Both
                // branches still open the picker; only the boolean passed to pickImage differs.
                getImg.pickImage(true, 1);

            } else {
                // 用户拒绝授权，提示后不使用相机选图
                Toast.makeText(getActivity(), "获取相机权限被拒绝", Toast.LENGTH_SHORT).show();
                getImg.pickImage(false, 1);

            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful image pick is handled, and data must carry a select_result list with
        // at least one entry. The first path is uploaded as the face field on a fresh edit
        // request, leaving the shared params untouched.
        if (requestCode == GetImagePathUtils.REQUEST_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                getImg.mSelectPath = data.getStringArrayListExtra("select_result");
                HttpUtilsUpLoad.uploadAvatar(getActivity(), "face", UrlPathUtils.backEditInfoRequest(), getImg.mSelectPath.get(0), true);
            }
        }
    }

    /**
     * Asks only for CAMERA; the answer arrives in onRequestPermissionsResult under code 1545.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission() {
        // 申请相机权限
        requestPermissions(new String[]{Manifest.permission.CAMERA},
                1545);
    }

    /**
     * Clearing first keeps earlier parameters, such as an open value from the privacy list, out of
     * this request. The reply goes to mHttpDownload's callback.
     */
    public void setupHttpUrl(String paramName, String paramValue) {
        params.clearParams();
        params.addBodyParameter(paramName, paramValue);
        mHttpDownload.downloadDataByNew(params);
    }

    /**
     * Cancel has no listener, so it only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Must run after schools and companies are set from a /getInfo reply. A school row's id is
     * used both to look up the school and as its position, so row ids must equal indices in
     * schools.
     */
    public void setupListView() {
        adapterSch = new EditInfoSchoolAdapter(schools, getActivity());
        listVSch.setAdapter(adapterSch);
        listVSch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setupModifySchool("修改", "school", schools.get((int) id), (int) id);
            }
        });
        adapterCp = new CompanyListAdapter(companies, getActivity(), false);
        companyList.setAdapter(adapterCp);
    }

    /**
     * Unlike setupModifyInfo, this sets schoolInfoPosition to the tapped row, for example 2 for
     * the third school, so the editor receives which entry is being changed.
     */
    public void setupModifySchool(String currentInfo, String stringName, String stringValue,
            int schoolPosition) {
        intentEdit.putExtra("currentFrag", 1552);
        intentEdit.putExtra("userInfoLab", currentInfo);
        intentEdit.putExtra("paramName", stringName);
        intentEdit.putExtra("modifyValue", stringValue);
        intentEdit.putExtra("schoolInfoPosition", schoolPosition);
        startActivity(intentEdit);
    }

    /**
     * Builds the privacy dropdown with three options whose positions are the open values sent to
     * the server. On a code-0 reply the checks move to selectId, the choice is cached as isOpen
     * and the popup closes. Any other reply leaves the popup open with the old check.
     */
    public void setupPopupWindow() {
        View popWindow = LayoutInflater.from(getContext())
                .inflate(R.layout.popupwidows_layout, null);
        ListView listView = (ListView) popWindow.findViewById(R.id.list_popupLayout);
        lists = new ArrayList<>();
        lists.add(new PrivacyInfo("完全公开", false));
        lists.add(new PrivacyInfo("对好友公开", false));
        lists.add(new PrivacyInfo("不公开", false));
        adapter = new PopupPrivacyAdapter(lists, getContext());
        listView.setAdapter(adapter);
        httpDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                AllBeanInfo allBeanInfo = JSONObject.parseObject(result, AllBeanInfo.class);
                MyLog.i("editInfo", result);
                if (allBeanInfo.getCode() == 0) {
                    // Exactly one row ends up checked: the one matching selectId.
                    for (int i = 0; i < lists.size(); i++) {
                        if (i == selectId) {
                            lists.get(i).setChecked(true);
                        } else {
                            lists.get(i).setChecked(false);
                        }
                    }
                    ApplicationUtils.spEditor.putString("isOpen", "" + selectId).commit();
                    adapter.notifyDataSetChanged();
                    popupWindow.dismiss();
                }

            }
        });
        // 测量列表尺寸以确定弹窗大小
        listView.measure(0, 0);
        // Height is the measured list height times four, one more than the three options; a
        // measured 40 px gives 160 px. The final true makes the popup focusable.
        popupWindow = new PopupWindow(popWindow, listView.getMeasuredWidth(),
                listView.getMeasuredHeight() * (lists.size() + 1), true);
        setWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls to twice the view height, which the ScrollView clamps to its bottom, so
                // the dropdown under setWay has room.
                scroll.scrollTo(0, scroll.getHeight() * 2);
                popupWindow.showAsDropDown(setWay, 0, 0);
            }
        });
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.bg_popupwindow));
        // 点击PopWindow以外的区域消失
        popupWindow.setOutsideTouchable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the request so the callback knows which row to check.
                selectId = position;
                params.clearParams();
                params.addBodyParameter("open", "" + selectId);
                httpDownload.downloadDataByNew(params);
                MyLog.i("editInfo", selectId + " Item");
            }
        });
    }

    /**
     * Forwards to the host only while it is attached; after onDetach the call does nothing.
     */
    public void onButtonPressed(DialogAddressFragment fragment, TextView textView,
            boolean isFrom) {
        if (mListener != null) {
            mListener.onFragmentInteraction(fragment, textView, isFrom);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context without the listener fails at once with a RuntimeException, so an
        // attached fragment always has a host for address picks.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(
                    context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the host activity. It receives the address dialog, the TextView to update,
     * and true for the native place or false for the present address.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(DialogAddressFragment fragment, TextView textView,
                boolean isFrom);
    }

}
