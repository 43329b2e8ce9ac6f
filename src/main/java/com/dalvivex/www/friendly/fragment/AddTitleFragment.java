/*
 * Creates or edits a club title: a name, an optional sort number and a set of permissions ticked
 * in a fixed six-row list. When mParam1 is non-null (edit mode), the name and sort number are
 * prefilled. Once the RecyclerView has laid out its rows, the title's comma-separated authority
 * string ticks the matching rows. Saving posts to the add or edit endpoint, depending on mParam1,
 * with the community id from shared preferences and an authority string rebuilt from the ticked
 * rows by getAuthority. PERMISSION_IDS and PERMISSION_NAMES are parallel arrays indexed by adapter
 * position; that index is what ties each server id to its label.
 */
package com.dalvivex.www.friendly.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.adapter.ClubPermissionAdapter;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.bean.ClubTitleInfoData;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 添加／编辑社团头衔及其权限。param1 为要编辑的头衔，为 null 时添加新头衔
 */
public class AddTitleFragment extends Fragment {
    /**
     * Bundle keys; param1 holds a Parcelable title, param2 a string.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * 权限的标识，与社团管理员的权限相同，顺序对应 PERMISSION_NAMES
     */
    private static final String[] PERMISSION_IDS = {"set", "member", "party_building", "bulletin", "activity", "ad"};
    /**
     * Must keep the same length and order as PERMISSION_IDS: the row at position i shows
     * PERMISSION_NAMES[i] and stands for PERMISSION_IDS[i], e.g. position 3 shows "公告管理" and means
     * "bulletin".
     */
    private static final String[] PERMISSION_NAMES = {"社团设置", "成员管理", "党建管理", "公告管理", "活动管理", "广告管理"};

    /**
     * Title being edited; null selects add mode, both for prefilling in onViewCreated and for the
     * endpoint chosen in saveTitle.
     */
    private ClubTitleInfoData mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    @ViewInject(R.id.name_addTitleFrag)
    private EditText nameInput;
    @ViewInject(R.id.serial_addTitleFrag)
    private EditText serialInput;
    @ViewInject(R.id.recycler_addTitleFrag)
    private RecyclerView recyclerV;
    private List<String> permissionList;
    private ClubPermissionAdapter adapter;
    /**
     * Replaced on every save, so each request has its own callback.
     */
    private HttpUtilsDownload httpUtilsDownload;

    public AddTitleFragment() {
        // Required empty public constructor
    }

    /**
     * Pass null as param1 to open the screen in add mode.
     */
    public static AddTitleFragment newInstance(ClubTitleInfoData param1, String param2) {
        AddTitleFragment fragment = new AddTitleFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getParcelable(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_title, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        //编辑时显示原来的名称和排序
        if (mParam1 != null) {
            nameInput.setText(mParam1.getName());
            serialInput.setText(mParam1.getSerial_num());
        }
        // Copied into an ArrayList so the adapter gets a modifiable list, not the fixed-size view
        // that Arrays.asList returns.
        permissionList = new ArrayList<String>(Arrays.asList(PERMISSION_NAMES));
        adapter = new ClubPermissionAdapter(permissionList);
        recyclerV.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerV.setAdapter(adapter);
        //编辑时勾选头衔原有的权限，列表第一次布局出条目之后
        if (mParam1 != null && mParam1.getAuthority() != null) {
            // E.g. authority "set,activity" becomes ["set", "activity"]; entries are matched
            // exactly against PERMISSION_IDS, so a space after a comma would keep a row unticked.
            final List<String> rights = Arrays.asList(mParam1.getAuthority().split(","));
            // Checkboxes exist only once the adapter has bound rows during layout, so ticking them
            // directly in onViewCreated would find no children.
            recyclerV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layout passes that run before rows are bound are ignored, and the listener
                    // stays registered until a pass finds children.
                    if (recyclerV.getChildCount() == 0) {
                        return;
                    }
                    // Removed before ticking so this runs once; otherwise any later layout would
                    // overwrite the user's own ticks with the stored ones.
                    recyclerV.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    for (int i = 0; i < recyclerV.getChildCount(); i++) {
                        ClubPermissionAdapter.ViewHolderPermission holder =
                                (ClubPermissionAdapter.ViewHolderPermission) recyclerV.getChildViewHolder(recyclerV.getChildAt(i));
                        // Only rows attached to the RecyclerView are visited; each one's adapter
                        // position picks its id in PERMISSION_IDS.
                        holder.myCheckBox.setChecked(rights.contains(PERMISSION_IDS[holder.getAdapterPosition()]));
                    }
                }
            });
        }
    }

    @OnClick(R.id.save_addTitleFrag)
    public void setUpOnClick(View v) {
        switch (v.getId()) {
            case R.id.save_addTitleFrag:
                saveTitle();
                break;
            default:
                break;
        }
    }

    //保存头衔
    private void saveTitle() {
        // The name is required; an empty or all-space name shows a toast, focuses the field and
        // sends nothing.
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            UrlPathUtils.setupToast(getContext(), "请输入头衔名称");
            nameInput.requestFocus();
            return;
        }
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("addTitle", "result:" + result);
                    AllBeanInfo allBeanInfo = JSONObject.parseObject(result, AllBeanInfo.class);
                    if (allBeanInfo.getCode() == 0) {
                        UrlPathUtils.setupToast(getContext(), getString(R.string.success));
                        getActivity().finish();
                    } else {
                        UrlPathUtils.setupToast(getContext(), allBeanInfo.getErrorMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        RequestParams params;
        // Add mode calls the add endpoint; edit mode calls the edit endpoint and also needs the
        // title's id.
        if (mParam1 == null) {
            params = UrlPathUtils.backUrlWithApi("/addCommunityTitle");
        } else {
            params = UrlPathUtils.backUrlWithApi("/editCommunityTitle");
            params.addBodyParameter("id", mParam1.getId());
        }
        // Community id kept in shared preferences, or "" when none is stored.
        params.addBodyParameter("communityId", ApplicationUtils.sharedPreferences.getString("communityId", ""));
        params.addBodyParameter("name", name);
        String serial = serialInput.getText().toString().trim();
        // A blank sort number is left out of the request instead of being sent as an empty field.
        if (!TextUtils.isEmpty(serial)) {
            params.addBodyParameter("serial_num", serial);
        }
        // Sent on every save, as "" when no row is ticked.
        params.addBodyParameter("authority", getAuthority());
        httpUtilsDownload.downloadDataByNew(params);
    }

    /**
     * The ids of the ticked rows, joined by "," (e.g. "set,bulletin"); "" when none is ticked.
     */
    private String getAuthority() {
        StringBuffer buffer = new StringBuffer();
        // Reads the ticks from the attached child views, so only rows currently held by the
        // RecyclerView are counted.
        for (int i = 0; i < recyclerV.getChildCount(); i++) {
            View child = recyclerV.getChildAt(i);
            ClubPermissionAdapter.ViewHolderPermission holder =
                    (ClubPermissionAdapter.ViewHolderPermission) recyclerV.getChildViewHolder(child);
            if (holder.myCheckBox.isChecked()) {
                // A comma goes before every id except the first; ticking positions 1 and 4 yields
                // "member,activity".
                if (buffer.length() > 0) {
                    buffer.append(",");
                }
                buffer.append(PERMISSION_IDS[holder.getAdapterPosition()]);
            }
        }
        return buffer.toString();
    }

    /**
     * Forwards a Uri to the host when one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time with a RuntimeException if the host does not implement the
        // listener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
