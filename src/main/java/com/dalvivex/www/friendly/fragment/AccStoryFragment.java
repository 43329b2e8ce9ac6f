/*
 * Loads the user's story from the server and shows it either as HTML in a web view or as text in
 * an edit box, depending on the mode argument. onViewCreated picks the visible view, starts the
 * load through setupHttpUrl, and registers an edit-finish callback with AccMainActivity. That
 * callback checks the text and passes it to modifyStory, which posts it and closes the activity on
 * success. Both requests share the httpUtilsDownload field, and each replaces it with a new
 * downloader.
 */
package com.dalvivex.www.friendly.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.AccMainActivity;
import com.dalvivex.www.friendly.api.EditFinishListener;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.bean.MyStoryInfo;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import org.xutils.http.RequestParams;

/**
 * A simple {@link Fragment} subclass.
 * "我的故事": mode 0 shows the story in a web view, mode 1 edits it; the host's "完成" saves it.
 * Activities that contain this fragment must implement the
 * {@link AccStoryFragment.OnFragmentInteractionListener} interface.
 * Use the {@link AccStoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AccStoryFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Mode: 0 is read-only. When no arguments are set, it keeps its default of 0.
     */
    private int mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private HttpUtilsDownload httpUtilsDownload;
    @ViewInject(R.id.webV_accStoryFrag)
    private WebView webView;
    @ViewInject(R.id.story_accStoryFrag)
    private EditText inputStory;

    public AccStoryFragment() {
        // Required empty public constructor
    }

    /**
     * param1 chooses read-only (0) or edit mode. param2 is stored but not read by this class.
     */
    public static AccStoryFragment newInstance(int param1, String param2) {
        AccStoryFragment fragment = new AccStoryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_acc_story, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        // Only one of the two views is visible, and editFinish later reads that visibility to tell
        // which mode it is in.
        if (mParam1 == 0) {
            inputStory.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        } else {
            inputStory.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
        setupHttpUrl();
        // The host's "完成" calls this through its static listener.
        AccMainActivity.setupListener(new EditFinishListener() {
            @Override
            public void editFinish(int result) {
                // In read-only mode the web view is the one showing, so "完成" does nothing here.
                if (inputStory.getVisibility() == View.VISIBLE) {
                    String story = inputStory.getText().toString();
                    // Whitespace-only text is not empty to TextUtils.isEmpty, so it passes this
                    // check and is sent.
                    if (TextUtils.isEmpty(story)) {
                        UrlPathUtils.setupToast(getContext(), "请输入我的故事");
                        inputStory.requestFocus();
                        return;
                    }
                    modifyStory(story);
                }
            }
        });
    }

    public void setupHttpUrl() {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("storyInfo", "result:" + result);
                try {
                    MyStoryInfo storyInfo = JSONObject.parseObject(result, MyStoryInfo.class);
                    if (storyInfo.getCode() == 0) {
                        // A missing data object is treated the same as an empty story.
                        String story = storyInfo.getData() == null ? null : storyInfo.getData().getStory();
                        if (TextUtils.isEmpty(story)) {
                            // With no story, the placeholder goes to the web view only, and the
                            // edit box stays empty.
                            UrlPathUtils.backHtmlString(webView, "<html><p style=\"color:gray; line-height:35px\"; align=center>还没有写我的故事</p> </html>");
                        } else {
                            UrlPathUtils.backHtmlString(webView, story);
                            // Filling the edit box lets edit mode start from the saved text; in
                            // read-only mode the hidden box is filled too.
                            inputStory.setText(story);
                        }
                    }
                } catch (Exception e) {
                    // A reply that fails to parse, like one with a nonzero code, leaves both views
                    // unchanged and shows nothing.
                    e.printStackTrace();
                }
            }
        });
        RequestParams params = UrlPathUtils.backUrlWithApi(UrlPathUtils.STORY_OF_LIFE_URL);
        httpUtilsDownload.downloadDataByNew(params);
    }

    public void modifyStory(String story) {
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("storyInfo", "result:" + result);
                    AllBeanInfo allBeanInfo = JSONObject.parseObject(result, AllBeanInfo.class);
                    if (allBeanInfo.getCode() == 0) {
                        // Success finishes the host activity rather than switching back to
                        // read-only mode.
                        getActivity().finish();
                    } else {
                        // Every nonzero code gives this same fixed message; the server's own
                        // message is not shown.
                        UrlPathUtils.setupToast(getContext(), "修改失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        RequestParams params = UrlPathUtils.backUrlWithApi(UrlPathUtils.EDIT_STORY_REFERENCE_URL);
        // The story text is sent as typed, with no trimming.
        params.addBodyParameter(UrlPathUtils.PARAM_STORY, story);
        httpUtilsDownload.downloadDataByNew(params);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // A host that lacks the interface fails here at attach time.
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
