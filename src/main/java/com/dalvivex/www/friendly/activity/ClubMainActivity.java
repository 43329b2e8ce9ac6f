/*
 * Hosts one club screen, chosen by the integer extra "currentFrag" (4 or 9 through 14), by
 * swapping the matching fragment into the frame and setting the header title, the right-hand text
 * button and the top-right icon to suit it. On the club detail screen (4) it asks the server
 * whether the club is collected and builds a drop-down menu from the answer. That menu offers
 * WeChat sharing through the Umeng share API, collecting, a report dialog and a call to the static
 * item listener. onCreate reads the club id first, because the title request, the report dialog
 * and init all use it. Back navigation returns from the notice-posting fragment to the notice list
 * instead of closing the activity.
 */
package com.dalvivex.www.friendly.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.api.MyItemClickListener;
import com.dalvivex.www.friendly.bean.ClubTitleInfo;
import com.dalvivex.www.friendly.fragment.ClubInfoEditFragment;
import com.dalvivex.www.friendly.fragment.ClubManagerFragment;
import com.dalvivex.www.friendly.fragment.ClubMemberManagerFragment;
import com.dalvivex.www.friendly.fragment.ClubPartyFragment;
import com.dalvivex.www.friendly.fragment.ClubPostNoticeFragment;
import com.dalvivex.www.friendly.fragment.PartyManagerFragment;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

@ContentView(R.layout.activity_club_main)
public class ClubMainActivity extends BaseActivity implements ClubInfoEditFragment.OnFragmentInteractionListener,
        ClubManagerFragment.OnFragmentInteractionListener, ClubMemberManagerFragment.OnFragmentInteractionListener
        , ClubPartyFragment.OnFragmentPartyClubListener, ClubPostNoticeFragment.OnFragmentPostNoticeListener, PartyManagerFragment.OnFragmentInteractionListener {
    /**
     * Header text button; setupFragment sets its text and visibility, and init attaches a
     * per-screen click action.
     */
    @ViewInject(R.id.finish_clubMainAct)
    private TextView end;

    @ViewInject(R.id.title_clubMainAct)
    private TextView title;
    @ViewInject(R.id.back_clubMainAct)
    private ImageView back;
    /**
     * Top-right icon: it opens the menu on screen 4, is an add button on 13 and 14, and is hidden
     * on the rest.
     */
    @ViewInject(R.id.down_clubMainAct)
    private ImageView down;
    /**
     * Set to this in onCreate and used as the Context for the share image and ShareAction inside
     * anonymous listeners.
     */
    public ClubMainActivity instance;
    private PopupWindow popupWindow;
    /**
     * Menu labels, rebuilt on every setupPopupWindow call; an item's position here is the id
     * tested in the item click handler.
     */
    private List<String> lists;
    private Intent intentFindS;
    private FragmentManager fragM;
    /**
     * It is -1 when the extra is absent; no switch case matches, so no fragment is loaded and the
     * header keeps its layout defaults.
     */
    private int currFragId;
    /**
     * Last fragment given to setupFragment; both back paths check its type.
     */
    private Fragment currFrag;
    /**
     * Static, so every instance shares it and it outlives this activity. It is called without a
     * null check from the end button on screen 9, from menu item 3 and from the add icon on screen
     * 14, so it must be set before those are tapped.
     */
    private static MyItemClickListener mListener;
    /**
     * Starts from the "club_logo_url" extra on screen 4 and is replaced by onFragmentPartyClub; it
     * supplies the share thumbnail.
     */
    private String imgUrl;
    /**
     * Sent with the title, collection and report requests, and placed in the share link.
     */
    private String clubId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.inject(this);
        instance = this;
        // Read before the three calls below, because each of them uses clubId.
        clubId = getIntent().getStringExtra("communityId");
        getTitleByUrl();
        reportDialog();
        init();
    }

    public static void setMyItemClickListener(MyItemClickListener mListener) {
        ClubMainActivity.mListener = mListener;
    }

    public void init() {
        // Each /isCollection response rebuilds popupWindow, so the menu reflects the last response
        // to arrive.
        httpUtilsCollect = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null && jsonObject.getInteger("code") == 0) {
                    if (jsonObject.getInteger("data") == 0) {
                        setupPopupWindow(true);
                    } else {
                        setupPopupWindow(false);
                    }
                } else {
                    setupPopupWindow(false);
                }
            }
        });

        fragM = getSupportFragmentManager();
        // Selects the screen; values outside the switch cases leave the frame empty.
        currFragId = getIntent().getIntExtra("currentFrag", -1);
        // Implicit intent by action string, reused by the screen 13 and 14 add buttons, which set
        // different extras on it.
        intentFindS = new Intent(".friendly.activity.FinderSecActivity");
        switch (currFragId) {
            case 4:
                down.setVisibility(View.VISIBLE);
                down.setImageResource(R.mipmap.club_down);
                imgUrl = getIntent().getStringExtra("club_logo_url");
                MyLog.i("clubLogoImage", "club image " + imgUrl);
                // This replaces httpUtilsCollect: data 0 yields "收藏" and anything else yields
                // "已收藏".
                httpUtilsCollect = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
                    @Override
                    public void backInfo(String result) {
                        JSONObject jsonObject = JSON.parseObject(result);
                        if (jsonObject != null && jsonObject.getInteger("code") == 0) {
                            if (jsonObject.getInteger("data") == 0) {
                                setupPopupWindow(false);
                            } else {
                                setupPopupWindow(true);
                            }
                        } else {
                            setupPopupWindow(false);
                        }
                    }
                });
                // Type "4" marks the collection query for this item; the response handler above
                // builds the menu.
                RequestParams params1 = UrlPathUtils.backUrlWithApi("/isCollection");
                params1.addBodyParameter("id", clubId);
                params1.addBodyParameter("type", "4");
                httpUtilsCollect.downloadDataByNew(params1);

                // This check comes after the request, so the fragment gets "" instead of null,
                // while the request sends the raw value.
                if (TextUtils.isEmpty(clubId)) {
                    clubId = "";
                }
                setupFragment(View.GONE, "", "社团详情", ClubPartyFragment.newInstance(clubId, ""));

                down.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // popupWindow exists only after an /isCollection response has been
                        // handled, so taps before that do nothing.
                        if (popupWindow != null) {
                            popupWindow.showAsDropDown(down, 0, -5);
                        }
                    }
                });
                break;
            case 9:
                down.setVisibility(View.GONE);
                // The fragment is opened in "edit" mode for the "actId" extra. The header button
                // is passed View.GONE here even though its text is set.
                setupFragment(View.GONE, "完成", "资料管理", ClubInfoEditFragment.newInstance(getIntent().getStringExtra("actId"), "edit"));
                end.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // -1 is passed as the position; the receiver decides what a click from
                        // this screen means.
                        mListener.myItemClick(v, -1);
                    }
                });
                break;
            case 10:
                down.setVisibility(View.GONE);
                setupFragment(View.GONE, "", "成员管理", ClubMemberManagerFragment.newInstance(clubId, ""));
                break;
            case 11:
                down.setVisibility(View.GONE);
                setupFragment(View.GONE, "", "党建管理", PartyManagerFragment.newInstance("", ""));
                break;
            case 12:
                down.setVisibility(View.GONE);
                end.setTextColor(ContextCompat.getColor(this, R.color.colorGoldenAds));
                end.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening the notice form hides the header button; both back paths and
                        // onFragmentPostNotice restore the list screen.
                        setupFragment(View.GONE, "", "发布公告", ClubPostNoticeFragment.newInstance("", ""));
                    }
                });
                setupFragment(View.VISIBLE, "发布", "公告管理", ClubManagerFragment.newInstance(12, ""));
                break;
            case 13:
                down.setVisibility(View.VISIBLE);
                down.setImageResource(R.mipmap.add_black);
                setupFragment(View.GONE, "", "活动管理", ClubManagerFragment.newInstance(13, ""));
                down.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The extra 520 tells the target activity which screen to open.
                        intentFindS.putExtra("currentFrag", 520);
                        startActivity(intentFindS);
                    }
                });
                break;
            case 14:
                down.setVisibility(View.VISIBLE);
                down.setImageResource(R.mipmap.add_black);
                setupFragment(View.GONE, "", "广告管理", ClubManagerFragment.newInstance(14, ""));
                down.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ad posting uses 1798 with "postAdsPlace" 9; the static listener is also
                        // called with -1 right after the activity starts.
                        intentFindS.putExtra("currentFrag", 1798);
                        intentFindS.putExtra("postAdsPlace", 9);
                        startActivity(intentFindS);
                        mListener.myItemClick(v, -1);
                    }
                });
                break;
        }
    }

    /**
     * Updates the header first, then replaces the frame content. commit() runs asynchronously, but
     * currFrag is updated right away, so back handling sees the new fragment at once.
     */
    public void setupFragment(int vis, String eStr, String tStr, Fragment f) {
        end.setVisibility(vis);
        end.setText(eStr);
        title.setText(tStr);
        currFrag = f;
        fragM.beginTransaction().replace(R.id.frame_clubMainAct, currFrag).commit();
    }

    /**
     * No-op for the shared Uri callback of the fragment listener interfaces.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * flag true means already collected: the second label becomes "已收藏" and tapping it sends no
     * request. Example: a false flag gives "转发微信", "收藏", "举报", "分享".
     */
    public void setupPopupWindow(final boolean flag) {
        View view = LayoutInflater.from(this).inflate(R.layout.popupwidows_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.list_popupLayout);
        lists = new ArrayList<>();
        lists.add("转发微信");
        if (!flag) {
            lists.add("收藏");
        } else {
            lists.add("已收藏");
        }
        lists.add("举报");
        lists.add("分享");
        listView.setAdapter(new ArrayAdapter(this, R.layout.popupwindows_item_layout, R.id.text_popupWindowsItem, lists));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ArrayAdapter returns the position as the item id, so ids 0 to 3 map to the four
                // labels in order.
                if (id == 1) {
                    if (!flag) {
                        // UrlPathUtils receives the popup along with the endpoint and the club id.
                        UrlPathUtils.toCollectCub("/community_collection", clubId, popupWindow);
                    }
                } else if (id == 2) {
                    // The dialog comes from reportDialog in onCreate; the guard stops a second
                    // show while it is open.
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                } else if (id == 3) {
                    // The label "分享" only calls the static listener with a null view; the actual
                    // WeChat share is item 0.
                    mListener.myItemClick(null, -1);
                } else if (id == 0) {
                    //分享
                    UMWeb web = new UMWeb("https://www.club-site.example/weregister/commerce?communityId=" + clubId + "&code=" + ApplicationUtils.sharedPreferences.getString("code", ""));
                    // An empty imgUrl still yields an image built from "", so setThumb always gets
                    // a non-null value.
                    UMImage thumb = null;
                    if (!TextUtils.isEmpty(imgUrl)) {
                        // Any value containing "http" is used as is. Otherwise it is treated as a
                        // relative path and prefixed with the "friendly.server" system property,
                        // or the built-in host when that property is unset.
                        if (imgUrl.contains("http")) {
                            thumb = new UMImage(instance, imgUrl);
                        } else {
                            thumb = new UMImage(instance, System.getProperty("friendly.server", "https://pics.club-site.example/") + imgUrl);
                        }
                    } else {
                        thumb = new UMImage(instance, "");
                    }
                    // The title comes from the "clubTitle" extra, which may be absent.
                    web.setTitle(getIntent().getStringExtra("clubTitle"));
                    web.setThumb(thumb);
                    web.setDescription("点击进入大家庭");
                    // Only WeChat and WeChat Moments appear in the share panel; the listener
                    // callbacks ignore every outcome.
                    new ShareAction(instance).withMedia(web)
                            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(new UMShareListener() {
                                @Override
                                public void onStart(SHARE_MEDIA share_media) {

                                }

                                @Override
                                public void onResult(SHARE_MEDIA share_media) {

                                }

                                @Override
                                public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                                }

                                @Override
                                public void onCancel(SHARE_MEDIA share_media) {

                                }
                            }).open();
                }
                // Runs after every item, so the menu closes whichever entry was chosen.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // measure(0, 0) passes UNSPECIFIED specs. The height is then multiplied by the label count
        // plus one; for example, four labels make it five times the measured height.
        listView.measure(0, 0);
        popupWindow = new PopupWindow(view, listView.getMeasuredWidth(), listView.getMeasuredHeight() * (lists.size() + 1), true);
        // A background drawable plus outside-touchable lets a tap outside the window dismiss it;
        // the constructor's true makes the window focusable.
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_popupwindow));
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * The header back icon follows the same rule as onBackPressed: from the notice form it returns
     * to the list, and otherwise it finishes.
     */
    @OnClick({R.id.back_clubMainAct})
    public void setupOnClick(View view) {
        switch (view.getId()) {
            case R.id.back_clubMainAct:
                if (currFrag instanceof ClubPostNoticeFragment) {
                    setupFragment(View.VISIBLE, "发布", "公告管理", ClubManagerFragment.newInstance(12, ""));
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only the notice form is intercepted; every other fragment falls through to the default
        // back behaviour.
        if (currFrag instanceof ClubPostNoticeFragment) {
            setupFragment(View.VISIBLE, "发布", "公告管理", ClubManagerFragment.newInstance(12, ""));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onFragmentPostNotice(StringBuffer stringBuffer) {
        setupFragment(View.VISIBLE, "发布", "公告管理", ClubManagerFragment.newInstance(12, ""));
    }

    /**
     * Posts the club id to /communityTitleInfo and, on code 0, hands the response data to
     * CommonUseUtils.saveClubTitle; other replies are only logged.
     */
    public void getTitleByUrl() {
        getHttpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("communityInfoAct", "result;" + result);
                ClubTitleInfo clubTitleInfo = JSONObject.parseObject(result, ClubTitleInfo.class);
                if (clubTitleInfo != null && clubTitleInfo.getCode() == 0) {
                    CommonUseUtils.saveClubTitle(clubTitleInfo.getData());
                }
            }
        });
        RequestParams params = UrlPathUtils.backUrlWithApi("/communityTitleInfo");
        params.addBodyParameter("communityId", clubId);
        getHttpUtilsDownload.downloadDataByNew(params);
    }

    @Override
    public void onFragmentPartyClub(String url) {
        // A URL supplied by the party fragment replaces the intent's logo URL for later shares.
        imgUrl = url;
    }

    /**
     * Calls reportFriend first so the response handler exists before any submit. The built dialog
     * is kept in the dialog field; onCreate ignores the return value.
     */
    public synchronized Dialog reportDialog() {
        reportFriend();

        AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_report, null);

        // These views are instance fields, so each instance keeps its own.
        cancel = (Button) view.findViewById(R.id.cancel_reportDialog);
        ok = (Button) view.findViewById(R.id.ok_reportDialog);
        editText = (EditText) view.findViewById(R.id.text_reportDialog);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling keeps any typed text for the next time the dialog opens.
                dialog.cancel();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty: it refocuses the field and shows a toast
                // without sending anything.
                String s = editText.getText().toString().trim();
                if (TextUtils.isEmpty(s)) {
                    editText.requestFocus();
                    UrlPathUtils.setupToast(ApplicationUtils.context, "举报内容不能为空");
                } else {
                    // A fresh reportParams is built on each submit before the body parameters are added.
                    reportParams = UrlPathUtils.backUrlWithApi("/report");
                    reportParams.addBodyParameter("content", s);
                    reportParams.addBodyParameter("cid", clubId);
                    // The dialog stays open until the response arrives; the handler in
                    // reportFriend closes it.
                    httpUtilsReport.downloadDataByNew(reportParams);
                }
            }
        });

        mDialog.setView(view);
        dialog = mDialog.create();
        // Outside taps cannot close the dialog; only the buttons or a server reply do.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setTitle("举报社团");
        return dialog;
    }

    /**
     * Builds the /report response handler. Code 0 shows success and clears the text, another code
     * shows the server's errorMessage, and null JSON shows nothing. Parse exceptions are caught,
     * and in every case the keyboard is hidden and the dialog dismissed.
     */
    private synchronized void reportFriend() {
        httpUtilsReport = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    if (jsonObject != null && jsonObject.getInteger("code") == 0) {
                        UrlPathUtils.setupToast(ApplicationUtils.context, getResources().getString(R.string.success));
                        editText.setText("");
                    } else if (jsonObject != null) {
                        UrlPathUtils.setupToast(ApplicationUtils.context, jsonObject.getString("errorMessage"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        // Initial params; each submit replaces them before adding the body parameters.
        reportParams = UrlPathUtils.backUrlWithApi("/report");
    }

    /**
     * Views of the report dialog, assigned in reportDialog.
     */
    private Button ok, cancel;
    private Dialog dialog;
    private EditText editText;
    private RequestParams reportParams;
    private HttpUtilsDownload httpUtilsReport;
    /**
     * Handler for the club title request, built in getTitleByUrl.
     */
    private HttpUtilsDownload getHttpUtilsDownload;
    /**
     * Handler for the /isCollection request; init may assign it twice, and the case 4 value is the
     * one that sends.
     */
    private HttpUtilsDownload httpUtilsCollect;
}
