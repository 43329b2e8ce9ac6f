/*
 * Shows one contact's profile page with their story, recommendations, action buttons and an
 * options popup. onCreate reads the target user id from the intent and sets the friend and self
 * flags from the local friend table and the saved login id. initAll then sends the
 * collection-check and both recommendation-list requests, and getFriendInfo loads the profile.
 * Each reply callback fills its own part of the screen: header text, story web view,
 * recommendation lists or popup entries. The friend flags are overwritten by the profile reply and
 * decide the chat button icon, the comment box and the popup's friend entry. Deleting a friend or
 * accepting an invitation runs the chat SDK call on an executor thread; an accepted invitation
 * comes back to the main thread as handler message 0, which sends /addFriends.
 */
package com.dalvivex.www.friendly.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.activity.basic.AdsDesActivity;
import com.dalvivex.www.friendly.adapter.TaInfoRecClubAdapter;
import com.dalvivex.www.friendly.adapter.TaInfoRecFriendAdapter;
import com.dalvivex.www.friendly.api.MyScrollViewListener;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.bean.ForwardInfo;
import com.dalvivex.www.friendly.bean.FriendInfo;
import com.dalvivex.www.friendly.bean.RecLetterData;
import com.dalvivex.www.friendly.bean.RecLetterInfo;
import com.dalvivex.www.friendly.bean.UserInfoCompany;
import com.dalvivex.www.friendly.customView.FullListView;
import com.dalvivex.www.friendly.customView.ObservableScrollView;
import com.dalvivex.www.friendly.db.UserDao;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.UrlPathUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 通讯录内推企描述列表页
 * isFriend=0;表示非好友
 * isFriend=1;表示是好友
 * isFriend=2;表示未验证
 */
@ContentView(R.layout.activity_book_ta_describe_list)
public class BookTaDescribeListActivity extends BaseActivity {
    /**
     * Profile parsed from the /getFriendInfo reply. It stays null until that reply succeeds, so
     * the click handlers that read it are only set inside that reply, and popup actions check it
     * for null first.
     */
    private FriendInfo info;
    @ViewInject(R.id.title_taDesListAct)
    private TextView tiltle;
    @ViewInject(R.id.nameJob_taDesListAct)//姓名
    private TextView nameJob;
    @ViewInject(R.id.motto_taDesListAct)//签名
    private TextView motto;
    @ViewInject(R.id.more_taDesListAct)
    private ImageView menu;
    @ViewInject(R.id.moreIcon_taDesListAct)
    private ImageView moreIcon;
    @ViewInject(R.id.menuTa_taDesListAct)
    private FrameLayout menuTa;
    @ViewInject(R.id.link_taDesListAct)//名片
    private ImageView link;
    @ViewInject(R.id.look_taDesListAct)//查看链接
    private ImageView look;
    @ViewInject(R.id.recom_taDesListAct)//转发
    private ImageView recom;
    /**
     * The three slide-out buttons, filled by setupMoreMenu in the fixed order link, look, recom.
     * The index sets how far each button travels: button i moves xNum × (3 − i), so link travels
     * farthest. Index 0 is skipped whenever the page shows the user's own profile.
     */
    private ImageView[] btns = new ImageView[3];
    /**
     * True while the slide-out buttons are open. Scrolling the page, tapping the menu icon again
     * and returning to the page all close the buttons when this is set.
     */
    private boolean isExpand = false;
    /**
     * Step distance for the slide-out animation, 1.5 times the menu icon's width. It is recomputed
     * when the menu opens and at the end of each animation, so a change in the icon's size is
     * picked up.
     */
    private float xNum;
    /**
     * Progress dialog for friend removal, created in toDelFriend and shown only from the popup's
     * remove-friend entry.
     */
    private ProgressDialog pd;
    /**
     * Loading dialog shown from onCreate and while an invitation is being accepted. It is
     * dismissed after a successful profile reply, after a successful add-friend reply, or straight
     * away when no user id was passed.
     */
    private ProgressDialog progressDialog;
    /**
     * Shared "load more" row for the one list view. It is added only while the current list has
     * items and removed when the list is empty, so at most one copy is attached.
     */
    private View footer;

    /**
     * 内推TA的状态
     */
    @ViewInject(R.id.recTitle_taDesListAct)//标题
    private TextView recTitle;
    @ViewInject(R.id.recLay_taDesListAct)//标题条
    private LinearLayout recLay;
    @ViewInject(R.id.webStoryRec_taDesListAct)//网页展示内推TA故事
    private WebView webView;
    @ViewInject(R.id.imageView_taDesListAct)//内推TA图片
    private ImageView imageView;
    @ViewInject(R.id.recImg_recFriendItem)
    private ImageView recImg;

    /**
     * 点击内推TA的头列表
     */
    @ViewInject(R.id.tabTop_taDesListAct)
    private TabLayout tabLayAct;

    /**
     * 我的推荐
     */
    @ViewInject(R.id.tab_bookTaDesListAct)
    private TabLayout tabLayRec;

    @ViewInject(R.id.radioG_recTaDesListAct)//只选择一个RadioButton
    private RadioGroup radioG;
    @ViewInject(R.id.listV_taDesListAct)//显示我的推荐
    private FullListView listV;
    @ViewInject(R.id.noData_bookTaDesAct)//无数据
    private ImageView noData;

    //评价信息编辑框
    @ViewInject(R.id.editFieldLay_taDesListAct)
    private LinearLayout letterLay;//评价信息布局
    @ViewInject(R.id.editField_taDesListAct)
    private EditText inputLetter;//评价信息输入框
    @ViewInject(R.id.send_taDesListAct)
    private Button submit;

    //申请链接按钮
    @ViewInject(R.id.linked_bookTaDesListAct)
    private Button linkBtn;//申请链接按钮

    @ViewInject(R.id.relateLayTop_taDesListAct)
    private RelativeLayout realTop;//顶部背景
    /**
     * Rebuilt on every friend-list reply. Its page value is the total page count that friendPage
     * is compared against.
     */
    private RecLetterData recLetterData;//好友评价信息Json
    private List<RecLetterInfo> friendRec;//好友评价信息
    private TaInfoRecFriendAdapter recFriendAdapter;//好友推荐适配器
    private RecLetterData recClubData;//Ta的社会Json
    private List<RecLetterInfo> clubRec;//Ta的社会信息Json
    private TaInfoRecClubAdapter recClubAdapter;//Ta社区适配器
    @ViewInject(R.id.scrollV_bookTaDesListAct)//滑动监听
    private ObservableScrollView scrollView;

    //获取数据参数集合
    private RequestParams communityParams;
    /**
     * Kept for the life of the page, so later pages only replace its "page" body parameter instead
     * of building a new request.
     */
    private RequestParams recFriendParams;

    /**
     * This activity, used as the Context inside the anonymous listeners and callbacks below.
     */
    private BookTaDescribeListActivity instance;
    /**
     * The four intents are built once in onCreate and reused on every tap, so extras put on them
     * stay set between launches.
     */
    private Intent intentChat;
    private Intent intentPBClubSec;
    private Intent intentPBSec;
    private Intent intentAllSec;
    //FriendDB参数
    private UserDao userDao;
    private boolean isFirst = true;
    /**
     * Recommendation reason copied from the profile reply. Only its emptiness is checked when the
     * recommend tab is chosen.
     */
    private String recInfo;
    //是否为好友
    private boolean isFriend = false;
    //标记变量是否为从新朋友列表进入
    private boolean isNewFriend = false;
    //标记变量是否为自己
    private boolean isMine = false;
    //获取的好友Id
    private String userId;
    //刷新好友列表
    private boolean isRefreshFriend = true;

    //判断Ta社区是否还有数据
    private boolean isHavClub = false;
    //判断Ta好友是否还有数据
    private boolean isHaveFriend = false;

    //Ta评价访问参数
    private RequestParams sendLetterParams;
    //用于发送Ta评价
    private HttpUtilsDownload httpUtilsSendLetter;
    /**
     * False until the first club-list reply, which clears clubRec once; every later reply appends
     * a further page.
     */
    private boolean isLoadingClub = false;
    private boolean isLoadingFriend = false;
    /**
     * Tracks which radio button is checked (club or friend), so the recommend tab can show the
     * matching empty-state image.
     */
    private boolean isCheckedClub = true;
    private HttpUtilsDownload httpUtilsDownload;
    private HttpUtilsDownload httpUtilsClub;
    private HttpUtilsDownload httpUtilsFriend;
    private TextView more;
    /**
     * Page counters start at 1. The footer increments the matching counter before it requests, and
     * each reply compares the counter with the total page count from the server. Example: total 3
     * and clubPage 1 means more pages remain; after two footer taps clubPage is 3 and the footer
     * shows its end text.
     */
    private int pageCommunity = 1;
    private int friendPage = 1;
    private int clubPage = 1;
    /**
     * Options popup, rebuilt each time the collection-check reply arrives.
     */
    private PopupWindow popupWindow;
    //添加好友
    private HttpUtilsDownload httpUtilsAddFriend;
    /**
     * Created during activity construction on the main thread, so handleMessage runs on the main
     * thread. Message 0 comes from acceptInvitation after the chat SDK accepted the invitation. It
     * marks the user as a friend, switches the chat icon and sends /addFriends with paramsAdd.
     * toAddFriend has prepared paramsAdd and the add-friend callback already, because it runs from
     * setupMoreMenu whenever isNewFriend is set.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    isFriend = true;
                    link.setImageResource(R.mipmap.ta_e);
                    httpUtilsAddFriend.downloadDataByNew(paramsAdd);
                    break;
                default:
                    break;
            }
        }
    };
    private RequestParams paramsAdd;
    /**
     * Handle returned by the profile request.
     */
    private org.xutils.common.Callback.Cancelable cancelable;

    //判断是否收藏
    private HttpUtilsDownload httpUtilsCollect;

    private boolean isShow = false;
    private boolean isHide = false;
    private int height = 0;
    private RelativeLayout relate;
    private int selectId = 1;
    private View header;
    private int tabHeight;

    /**
     * 举报
     */
    private Dialog dialogReport;
    private EditText editText;
    private Button cancel;
    private Button ok;
    private RequestParams reportParams;
    private HttpUtilsDownload httpUtilsReport;
    /**
     * Both texts are read from string resources in toDelFriend. deleteFailedText is shown when the
     * chat SDK or local delete fails.
     */
    private String deletingText;
    private String deleteFailedText;
    //删除好友
    private HttpUtilsDownload httpUtilsDel;
    /**
     * Thread pool for chat SDK calls. toDelFriend creates it, and acceptInvitation creates it if
     * it is still null.
     */
    private ExecutorService executorService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注解使用的是XUtils
        ViewUtils.inject(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载……");
        progressDialog.setCanceledOnTouchOutside(false);

        // Builds the report dialog and its request helper up front, so the popup's report entry
        // can show it without further setup.
        reportDialog();
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cancelable != null) {
                }
            }
        });
        //滑动事件
        scrollView.setScrollViewListener(new MyScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                if (isExpand) {
                    closeTaMenu();
                }
            }

        });
        if (progressDialog != null) {
            progressDialog.show();
        }
        // The chat screen is opened by class. The other three screens are opened by action string,
        // and the "currentFrag" codes put on them later choose what those screens show.
        intentChat = new Intent(this, ChatActivity.class);
        intentPBClubSec = new Intent(".friendly.activity.PhoneBookClubSecActivity");
        intentPBSec = new Intent(".friendly.activity.PhoneBookSecActivity");
        intentAllSec = new Intent(".friendly.activity.AllSecActivity");
        // Target user id. It can be null; in that case the profile request is skipped below, but
        // initAll still runs.
        userId = getIntent().getStringExtra("userId");
        // toSetViewUrl is called with "1" here and when the story tab is chosen, "2" for the
        // recommend tab, "3" for the apply-link button and "4" when the user's link is opened.
        UrlPathUtils.toSetViewUrl("1", userId);
        // The caller's "isFriend" extra marks entry from the new-friend list, so the chat button
        // accepts an invitation instead of opening chat.
        isNewFriend = getIntent().getBooleanExtra("isFriend", false);
        instance = this;
        userDao = new UserDao(this);

        // First guess from the local friend table. The is_friend value in the profile reply can
        // overwrite it.
        isFriend = userDao.queryFriend(userId) != null;
        // If the stored login id matches the target, the chat button is hidden and the slide-out
        // skips it. A null userId never matches, so isMine stays false.
        if (ApplicationUtils.sharedPreferences.getString("userId", "").equals(userId)) {
            isMine = true;
        } else {
            isMine = false;
        }

        // initAll must run before getFriendInfo, because it creates the lists, adapters and footer
        // that the reply callbacks use.
        initAll();
        if (userId == null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } else {
            getFriendInfo();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK, so the share flow opened from the popup
        // gets its result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the page whenever the saved login flag is false, including after a logout made on
        // another screen.
        if (!ApplicationUtils.sharedPreferences.getBoolean("isLogin", false)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the xUtils image memory cache on the way out.
        x.image().clearMemCache();
    }

    public void initAll() {
        // Runs first because it creates clubRec, friendRec, both adapters, the radio group
        // listener and the footer, which the list callbacks below depend on.
        setupListViewHeader();
        //判断是否收藏
        httpUtilsCollect = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String strResult) {
                MyLog.i("bookTaDesInfo", "result：" + strResult);
                JSONObject jsonObject = JSON.parseObject(strResult);
                if (jsonObject != null && jsonObject.getInteger("code") == 0) {
                    if (jsonObject.getInteger("data") == 1) {
                        setupPopupWindow(true);
                    } else {
                        setupPopupWindow(false);
                    }
                } else {
                    setupPopupWindow(false);
                }
            }
        });
        RequestParams params = UrlPathUtils.backUrlWithApi("/isCollection");
        params.addBodyParameter("id", userId);
        params.addBodyParameter("type", "3");
        httpUtilsCollect.downloadDataByNew(params);

        //设置Tab部分
        setupTabLay(tabLayRec);
        setupTabLay(tabLayAct);

        noData.setVisibility(View.GONE);
        recLay.setVisibility(View.GONE);
        listV.setVisibility(View.GONE);
        // Runs before the listeners below are attached, so this selection fires no callback.
        tabLayAct.getTabAt(0).select();
        setupRecList();
        setupRecFriendList();

        // The recommend tab shows the reason or a placeholder in the web view, then reveals the
        // list or an empty-state image for whichever radio button is checked. The story tab shows
        // the story or its placeholder and hides the list area.
        tabLayRec.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //在Tab被选择时改变
                if (tab.getPosition() == 1) {
                    UrlPathUtils.toSetViewUrl("2", userId);
                    recLay.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(recInfo)) {
                        UrlPathUtils.backHtmlString(webView, info.getRecommended_reason());
                    } else {
                        UrlPathUtils.backHtmlString(webView, "<html><p style=\"color:gray; line-height:35px\"; align=center>我不敢<br/>真的不敢写推荐<br/>因为……<br/>凡是我推荐的<br/>马上就火了</p> </html>");
                    }
                    // Mirrors the choice on the other bar. That bar's listener selects position 1
                    // here again, which is already selected, so TabLayout reports a reselect and
                    // the exchange stops.
                    tabLayAct.getTabAt(1).select();

                    if (isCheckedClub) {
                        if (clubRec.size() > 0) {
                            noData.setVisibility(View.GONE);
                            listV.setVisibility(View.VISIBLE);
                        } else {
                            CommonUseUtils.showImageByLocalUri(noData, "assets://ta_rec_club.png", ImageView.ScaleType.FIT_XY);
                            noData.setVisibility(View.VISIBLE);
                            listV.setVisibility(View.GONE);
                        }

                    } else {
                        if (friendRec.size() > 0) {
                            noData.setVisibility(View.GONE);
                            listV.setVisibility(View.VISIBLE);
                        } else {
                            CommonUseUtils.showImageByLocalUri(noData, "assets://ta_rec_friend.png", ImageView.ScaleType.FIT_XY);
                            noData.setVisibility(View.VISIBLE);
                            listV.setVisibility(View.GONE);
                        }
                    }

                } else {
                    UrlPathUtils.toSetViewUrl("1", userId);
                    // info can still be null if the profile reply has not arrived, so the
                    // placeholder story is used then.
                    if (info != null && info.getStory() != null && !info.getStory().equals("")) {
                        UrlPathUtils.backHtmlString(webView, info.getStory());
                    } else {
                        UrlPathUtils.backHtmlString(webView, "<html><p style=\"color:gray; line-height:35px\"; align=center>江湖上一直流传着我的故事<br/>那都不是真的<br/>有些事我一直想讲给你听<br/>等我有空的时候<br/>不会等到天荒地老<br/>也不会等到花儿谢了<br/>待续……</p></html>");
                    }
                    noData.setVisibility(View.GONE);
                    recLay.setVisibility(View.GONE);
                    listV.setVisibility(View.GONE);
                    tabLayAct.getTabAt(0).select();

                }
            }


            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }


            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });
        tabLayAct.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //在Tab被选择时改变
                if (tab.getPosition() == 1) {
                    tabLayRec.getTabAt(1).select();
                } else {
                    tabLayRec.getTabAt(0).select();
                }
            }


            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }


            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });

    }

    /**
     * The comment box appears only for a friend. setupRadioGroup later hides it for the club list
     * and shows it again on the friend list when isFriend is set.
     */
    public void setupListViewHeader() {
        if (isFriend) {
            letterLay.setVisibility(View.VISIBLE);
        } else {
            letterLay.setVisibility(View.GONE);
        }
        clubRec = new ArrayList<>();// Ta社区信息评价
        friendRec = new ArrayList<>();// Ta好友评价信息
        // Both adapters are built on the two lists that the reply callbacks clear and fill before
        // calling notifyDataSetChanged. The friend adapter is attached first, but checking the
        // club radio button below switches the list to the club adapter.
        recFriendAdapter = new TaInfoRecFriendAdapter((List) friendRec, instance);
        listV.setAdapter(recFriendAdapter);
        recClubAdapter = new TaInfoRecClubAdapter((List) clubRec, instance);
        setupRadioGroup();
    }

    private void setupRadioGroup() {
        // Choosing a list sets the title, the comment box, the adapter, and either the footer
        // (list has items) or the empty image (list is empty). The footer-count checks keep at
        // most one footer attached.
        radioG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    //社团
                    case R.id.club_recTaDesListAct:
                        isCheckedClub = true;
                        letterLay.setVisibility(View.GONE);
                        recTitle.setText("推荐TA的社团");
                        if (clubRec.size() > 0) {
                            listV.setVisibility(View.VISIBLE);
                            noData.setVisibility(View.GONE);

                            if (listV.getFooterViewsCount() <= 0) {
                                listV.addFooterView(footer);
                            }
                        } else {
                            if (listV.getFooterViewsCount() > 0) {
                                listV.removeFooterView(footer);
                            }
                            CommonUseUtils.showImageByLocalUri(noData, "assets://ta_rec_club.png", ImageView.ScaleType.FIT_XY);

                            noData.setVisibility(View.VISIBLE);
                            listV.setVisibility(View.GONE);
                        }
                        listV.setAdapter(recClubAdapter);
                        break;
                    //好友
                    case R.id.friend_recTaDesListAct:
                        isCheckedClub = false;
                        if (isFriend) {
                            letterLay.setVisibility(View.VISIBLE);
                        } else {
                            letterLay.setVisibility(View.GONE);
                        }

                        if (friendRec.size() > 0) {
                            listV.setVisibility(View.VISIBLE);
                            if (listV.getFooterViewsCount() <= 0) {
                                listV.addFooterView(footer);
                            }
                            noData.setVisibility(View.GONE);
                        } else {
                            CommonUseUtils.showImageByLocalUri(noData, "assets://ta_rec_friend.png", ImageView.ScaleType.FIT_XY);
                            noData.setVisibility(View.VISIBLE);
                            listV.setVisibility(View.GONE);
                            if (listV.getFooterViewsCount() > 0) {
                                listV.removeFooterView(footer);
                            }
                        }
                        recTitle.setText("推荐TA的朋友");
                        listV.setAdapter(recFriendAdapter);
                        break;
                    default:
                        break;
                }

            }
        });
        // Checking the first button runs the club branch at once. clubRec is still empty then, so
        // only the empty image is shown and the footer, inflated just below, is not yet needed.
        RadioButton radioButton = (RadioButton) radioG.getChildAt(0);
        radioButton.setChecked(true);

        footer = LayoutInflater.from(this).inflate(R.layout.item_more_footer, null);
        more = (TextView) footer.findViewById(R.id.more_footerItem);

        // Asks for the next page of the list shown now. The counter is pre-incremented and the old
        // "page" parameter removed first, so the request carries one page value. Example: clubPage
        // 1 becomes 2 and page=2 is sent.
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioG.getCheckedRadioButtonId() == R.id.club_recTaDesListAct) {
                    communityParams.removeParameter("page");
                    communityParams.addBodyParameter("page", (++clubPage) + "");
                    httpUtilsClub.downloadDataByNew(communityParams);
                } else {
                    recFriendParams.removeParameter("page");
                    recFriendParams.addBodyParameter("page", (++friendPage) + "");
                    httpUtilsFriend.downloadDataByNew(recFriendParams);
                }
            }
        });

        listV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if (radioG.getCheckedRadioButtonId() == R.id.club_recTaDesListAct) {
                        if (isHavClub) {
                            more.setText(getString(R.string.more));
                            footer.setClickable(true);
                        } else {
                            more.setText(getString(R.string.footer));
                            footer.setClickable(false);
                        }
                    } else {
                        if (isHaveFriend) {
                            more.setText(getString(R.string.more));
                            footer.setClickable(true);
                        } else {
                            more.setText(getString(R.string.footer));
                            footer.setClickable(false);
                        }
                    }

                }
            }
        });
    }

    public void setupTabLay(TabLayout tabLayout) {
        // Same styling for both bars: dark text normally, cyan text and indicator when selected.
        // Two tabs are added each time, so it is called once per bar.
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.colorBlackTextAll), ContextCompat.getColor(this, R.color.colorCyanBtnText));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.colorCyanBtnText));
        tabLayout.addTab(tabLayout.newTab().setText("我的故事"), true);
        tabLayout.addTab(tabLayout.newTab().setText("我的推荐"));

    }

    /**
     * xUtils binds these three view ids to this method, so no listeners are set by hand for them.
     */
    @OnClick({R.id.back_taDesListAct,
            R.id.linked_bookTaDesListAct,
            R.id.send_taDesListAct})
    public void setupOnClick(View v) {
        switch (v.getId()) {
            case R.id.back_taDesListAct:
                finish();
                break;
            case R.id.linked_bookTaDesListAct:
                UrlPathUtils.toSetViewUrl("3", userId);
                // Opens the link-application screen with code 520, the target id and the current
                // friend flag.
                intentPBSec.putExtra("currentFrag", 520);
                intentPBSec.putExtra("userId", userId);
                intentPBSec.putExtra("isFriend", isFriend);
                startActivity(intentPBSec);
                break;
            case R.id.send_taDesListAct:
                // The letter is trimmed first, so whitespace-only input counts as empty and only
                // shows the prompt toast.
                String letter = inputLetter.getText().toString().trim();
                if (TextUtils.isEmpty(letter)) {
                    inputLetter.requestFocus();
                    UrlPathUtils.cancelToastNow();
                    UrlPathUtils.setupToast(instance, "请输入推荐信内容");
                } else {
                    writeLetter(letter);
                }
                break;
            default:
                break;
        }

    }


    /**
     * 访问此人基本信息
     */
    public void getFriendInfo() {
        // Parses the profile reply on success and fills the page. Any exception in parsing or view
        // updates is caught and printed, leaving the page as it was.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String strResult) {
                MyLog.i("friendInfo", "result:" + strResult);
                try {
                    JSONObject jsonObject = JSON.parseObject(strResult);
                    if (jsonObject != null && jsonObject.getInteger("code") == 0) {
                        info = JSONObject.parseObject(jsonObject.getString("data"), FriendInfo.class);
                        // is_friend 0 clears and 1 sets isFriend. 2 only sets isNewFriend and
                        // leaves isFriend as the local table had it; other values change neither
                        // flag.
                        if (info.getIs_friend() == 0) {
                            isFriend = false;
                        } else if (info.getIs_friend() == 1) {
                            isFriend = true;
                        } else if (info.getIs_friend() == 2) {
                            isNewFriend = true;
                        }
                        // Needs the flags above set first; for a pending invitation it also
                        // prepares the /addFriends request.
                        setupMoreMenu();
                        if (!TextUtils.isEmpty(info.getMotto())) {
                            motto.setText(info.getMotto());
                        } else {
                            motto.setText(getString(R.string.no_motto));
                        }

                        // Header line is name, tab, company, then the job in brackets when each
                        // part is present. Example: name N, company C and job J give "N\tC(J)".
                        // With no company entry only the name is shown, and with no name the line
                        // is left unchanged.
                        if (!TextUtils.isEmpty(info.getName()) && info.getCompany() != null && info.getCompany().size() > 0) {
                            if (!TextUtils.isEmpty(info.getCompany().get(0).getName())) {
                                if (!TextUtils.isEmpty(info.getCompany().get(0).getJobName())) {
                                    nameJob.setText(info.getName() + "\t" + info.getCompany().get(0).getName() + "(" + info.getCompany().get(0).getJobName() + ")");
                                } else {
                                    nameJob.setText(info.getName() + "\t" + info.getCompany().get(0).getName());

                                }
                            } else {
                                nameJob.setText(info.getName());
                            }
                        } else if (!TextUtils.isEmpty(info.getName())) {
                            nameJob.setText(info.getName());
                        }

                        UrlPathUtils.toSetAdsPic(imageView, info.getPic());
                        // The product picture falls back to a bundled asset when the profile has
                        // none.
                        if (info != null && !TextUtils.isEmpty(info.getProduct_pict())) {
                            UrlPathUtils.toSetAdsPic(recImg, info.getProduct_pict());
                        } else {
                            CommonUseUtils.showImageByLocalUri(recImg, "assets://ta_info_rec.png", ImageView.ScaleType.FIT_XY);

                        }


                        if (info != null) {
                            recInfo = info.getRecommended_reason();
                        }

                        if (info.getStory() != null && !info.getStory().equals("")) {
                            UrlPathUtils.backHtmlString(webView, info.getStory());
                        } else {
                            UrlPathUtils.backHtmlString(webView, "<html><p style=\"color:gray; line-height:35px\"; align=center>江湖上一直流传着我的故事<br/>那都不是真的<br/>有些事我一直想讲给你听<br/>等我有空的时候<br/>不会等到天荒地老<br/>也不会等到花儿谢了<br/>待续……</p></html>");
                        }

                        //查看链接
                        look.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyLog.i("friendInfo", "look:" + info.getLink());

                                if (info.getIs_vip() == 1 && info.getLink_status() != null && info.getLink_status().equals("1")) {
                                    UrlPathUtils.toSetViewUrl("4", userId);

                                    String link = info.getLink();
                                    if (link != null) {
                                        Intent intent = new Intent(instance, AdsDesActivity.class);
                                        if (!link.contains("http")) {
                                            intent.putExtra("adsUrlDesAct", "http://" + link);
                                        } else {
                                            intent.putExtra("adsUrlDesAct", link);
                                        }
                                        try {
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        UrlPathUtils.setupToast(ApplicationUtils.context, "网址不正确");
                                    }
                                } else {
                                    UrlPathUtils.cancelToastNow();
                                    UrlPathUtils.setupToast(ApplicationUtils.context, "该用户暂未开通此功能");
                                }
                            }
                        });
                        //聊天
                        if (!isMine) {
                            link.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isFriend) {
                                        intentChat.putExtra("paramID", userId);
                                        intentChat.putExtra("paramName", info.getName());
                                        intentChat.putExtra("user_photo_url", info.getFace());
                                        if (info.getCompany() != null && info.getCompany().size() > 0) {
                                            intentChat.putExtra("companyInfo", info.getCompany().get(0).getName());
                                        }
                                        startActivity(intentChat);

                                    } else if (isNewFriend) {
                                        if (progressDialog != null) {
                                            progressDialog.show();
                                        }
                                        acceptInvitation();

                                    } else {
                                        intentAllSec.putExtra("currentFrag", 532);
                                        intentAllSec.putExtra("paramName", userId);
                                        startActivity(intentAllSec);

                                    }
                                }
                            });
                        }
                        //转发
                        recom.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ForwardInfo forwardInfo = new ForwardInfo();
                                forwardInfo.setType("friend");
                                if (info.getName() != null) {
                                    forwardInfo.setTitle(info.getName());
                                } else {
                                    forwardInfo.setTitle(info.getMobile());
                                }
                                forwardInfo.setId(userId);
                                if (info.getFace() != null) {
                                    forwardInfo.setPic(info.getFace());
                                }
                                if (info.getCompany() != null && info.getCompany().size() > 0) {
                                    forwardInfo.setTime(info.getCompany().get(0).getName());
                                    forwardInfo.setAddress(info.getCompany().get(0).getJobName());

                                }
                                intentPBClubSec.putExtra("currentFrag", 263);
                                intentPBClubSec.putExtra("paramID", forwardInfo);
                                startActivity(intentPBClubSec);

                            }
                        });
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(instance, getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        RequestParams params = UrlPathUtils.backUrlWithApi("/getFriendInfo");
        params.addBodyParameter("id", userId);
        // The handle is kept in cancelable.
        cancelable = httpUtilsDownload.downloadDataByNew(params);
    }

    /**
     * 社区信息
     */
    public void setupRecList() {
        // The club-list reply clears the list on the first reply, then appends each page's rows
        // and refreshes the adapter. The footer is attached once the list has items. Parse errors
        // are printed, but the footer check after the try still runs.
        httpUtilsClub = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String strResult) {
                try {
                    MyLog.i("recLetter", "community result:" + strResult);
                    JSONObject jsonObject = JSON.parseObject(strResult);
                    if (jsonObject != null && jsonObject.getInteger("code") == 0) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        if (object != null) {
                            recClubData = new RecLetterData();
                            recClubData.setPage(object.getInteger("page"));
                            recClubData.setCount(object.getString("count"));
                            if (!isLoadingClub) {
                                clubRec.clear();
                                isLoadingClub = true;
                            }

                            // More pages remain while the current counter is below the total page
                            // count. Example: total 1 and clubPage 1 give false, so the footer
                            // shows its end text at once.
                            isHavClub = clubPage < recClubData.getPage();
                            JSONArray jsonArray = JSON.parseArray(object.getString("data"));
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    RecLetterInfo info = new RecLetterInfo();
                                    info.setId(jsonObject1.getString("id"));
                                    info.setUid(jsonObject1.getString("uid"));
                                    info.setContent(jsonObject1.getString("content"));
                                    info.setPic(jsonObject1.getString("pic"));
                                    info.setType(jsonObject1.getString("type"));
                                    info.setCommunityId(jsonObject1.getString("communityId"));
                                    info.setRecommendUid(jsonObject1.getString("recommendUid"));
                                    info.setAddtime(jsonObject1.getString("addtime"));
                                    info.setName(jsonObject1.getString("name"));
                                    info.setLogo(jsonObject1.getString("logo"));
                                    info.setLicense_complete(jsonObject1.getString("license_complete"));
                                    info.setReal_identity(jsonObject1.getString("real_identity"));
                                    info.setInfo(jsonObject1.getString("info"));
                                    info.setExpangLetter(false);
                                    clubRec.add(info);
                                }
                                recClubData.setData((List) clubRec);
                            }
                            recClubAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (clubRec.size() > 0) {
                    noData.setVisibility(View.GONE);
                    if ((listV.getFooterViewsCount() == 0)) {
                        listV.addFooterView(footer);
                    }

                }
            }
        });
        // The club and friend lists use the same /attestationList endpoint: type "2" asks for club
        // entries and type "1" for friend entries, both for the target user id.
        communityParams = UrlPathUtils.backUrlWithApi("/attestationList");
        communityParams.addBodyParameter("type", "2");
        communityParams.addBodyParameter("id", userId + "");
        communityParams.addBodyParameter("page", pageCommunity + "");
        communityParams.addBodyParameter("page", clubPage + "");
        httpUtilsClub.downloadDataByNew(communityParams);
    }

    /**
     * 好友信息
     */
    public void setupRecFriendList() {
        // Friend-list reply, handled like the club reply. The list is cleared only while
        // isRefreshFriend is set. Each row also gets a face and a first company. The footer is not
        // added here; the radio group adds it when the friend list is chosen.
        httpUtilsFriend = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String strResult) {
                try {
                    JSONObject jsonObject = JSON.parseObject(strResult);
                    MyLog.i("recLetter", "friend result:" + jsonObject.toString());
                    if (jsonObject != null && jsonObject.getInteger("code") == 0) {
                        JSONObject object = JSONObject.parseObject(jsonObject.getString("data"));
                        if (object != null) {

                            recLetterData = new RecLetterData();
                            recLetterData.setCount(object.getString("count"));
                            recLetterData.setPage(object.getInteger("page"));

                            if (isRefreshFriend) {
                                friendRec.clear();
                                isRefreshFriend = false;
                            }

                            // Same rule as the club list: more pages remain while friendPage is
                            // below the total page count.
                            isHaveFriend = friendPage < recLetterData.getPage();
                            JSONArray jsonArray = JSON.parseArray(object.getString("data"));
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    RecLetterInfo info = new RecLetterInfo();
                                    info.setId(jsonObject1.getString("id"));
                                    info.setUid(jsonObject1.getString("uid"));
                                    info.setContent(jsonObject1.getString("content"));
                                    info.setPic(jsonObject1.getString("pic"));
                                    info.setType(jsonObject1.getString("type"));
                                    info.setCommunityId(jsonObject1.getString("communityId"));
                                    info.setRecommendUid(jsonObject1.getString("recommendUid"));
                                    info.setAddtime(jsonObject1.getString("addtime"));
                                    info.setName(jsonObject1.getString("name"));
                                    info.setFace(jsonObject1.getString("face"));
                                    // The company is read only when the value is a JSON object;
                                    // any other value type leaves the row without a company.
                                    if (jsonObject1.get("company").getClass().equals(JSONObject.class)) {
                                        JSONObject jsonObject2 = jsonObject1.getJSONObject("company");
                                        UserInfoCompany company = new UserInfoCompany();
                                        company.setIndustry(jsonObject2.getString("industry"));
                                        company.setJobName(jsonObject2.getString("jobName"));
                                        company.setIndustryName(jsonObject2.getString("industryName"));
                                        company.setName(jsonObject2.getString("name"));
                                        info.setCompany(company);
                                    }

                                    friendRec.add(info);
                                }
                                MyLog.i("recLetter", "friendRec result:" + friendRec.toString());
                                recLetterData.setData((List) friendRec);
                            }
                        }
                        // Refreshes the adapter whenever the code is 0, even when data was null
                        // and the list did not change.
                        recFriendAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        recFriendParams = UrlPathUtils.backUrlWithApi("/attestationList");
        recFriendParams.addBodyParameter("type", "1");
        recFriendParams.addBodyParameter("id", userId + "");
        recFriendParams.addBodyParameter("page", friendPage + "");
        httpUtilsFriend.downloadDataByNew(recFriendParams);
    }

    /**
     * 设置查看更多菜单
     */
    public void setupMoreMenu() {


        // Fills the button array in the order the animation uses, then picks the chat icon: ta_e
        // for a friend, ta_agree for a pending invitation, otherwise ta_d. A pending invitation
        // also prepares the add-friend request here, before any tap can need it.
        btns[0] = link;
        btns[1] = look;
        btns[2] = recom;
        if (!isMine) {
            if (isFriend) {
                link.setImageResource(R.mipmap.ta_e);
            } else if (isNewFriend) {
                link.setImageResource(R.mipmap.ta_agree);
                toAddFriend();
            } else {
                link.setImageResource(R.mipmap.ta_d);
            }
        } else {
            link.setVisibility(View.GONE);
        }
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The distance is taken from the icon's width now that it is laid out. Example: a
                // 40 px icon gives 60, so link moves 180 px over 300 ms, look 120 px over 200 ms
                // and recom 60 px over 100 ms.
                xNum = (float) 0;
                xNum = menu.getWidth() * 1.5f;

                if (!isExpand) {// 动画向左移动(展开)

                    for (int i = 0; i < btns.length; i++) {
                        if (isMine && i == 0) {
                            continue;
                        }
                        btns[i].setVisibility(View.VISIBLE);
                        TranslateAnimation translate = new TranslateAnimation(0,
                                -xNum * (btns.length - i), 0, 0);
                        translate.setDuration((btns.length - i) * 100);
                        btns[i].setAnimation(translate);

                        final int index = i;
                        translate.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // A TranslateAnimation only moves the drawing. Clearing it and
                                // calling layout at the shifted position keeps the button where it
                                // ended, so taps land on its visible spot.
                                xNum = menu.getWidth() * 1.5f;
                                int left = btns[index].getLeft()
                                        - (int) (xNum * (btns.length - index));
                                int top = btns[index].getTop();
                                int width = btns[index].getWidth();
                                int height = btns[index].getHeight();
                                btns[index].clearAnimation();
                                btns[index].layout(left, top, left + width, top + height);

                            }
                        });
                    }

                    isExpand = true;
                } else {
                    closeTaMenu();
                }


            }

        });
    }

    /**
     * Reverses the expansion: each button is hidden and slides back right by the same xNum × (3 −
     * i) over (i + 1) × 100 ms. The animation-end listener then lays it out at its original spot
     * again. The self-profile case skips index 0, as when opening.
     */
    public void closeTaMenu() {
        for (int i = 0; i < btns.length; i++) {
            if (isMine && i == 0) {
                continue;
            }
            btns[i].setVisibility(View.GONE);
            TranslateAnimation translate = new TranslateAnimation(0,
                    xNum * (btns.length - i),
                    0, 0);
            translate.setDuration((i + 1) * 100);
            btns[i].setAnimation(translate);
            final int index = i;
            translate.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            xNum = menu.getWidth() * 1.5f;
                            int left = btns[index].getLeft()
                                    + (int) (xNum * (btns.length - index));
                            int top = btns[index].getTop();
                            int width = btns[index].getWidth();
                            int height = btns[index].getHeight();
                            btns[index].clearAnimation();
                            btns[index].layout(left, top, left + width, top + height);
                        }
                    });
        }
        // Cleared right away, before the animations end, so a second tap on the menu icon starts
        // an expansion.
        isExpand = false;

    }


    public void setupPopupWindow(boolean isCollcted) {
        // Runs first so that httpUtilsDel, pd and the executor exist before the remove-friend
        // entry can be tapped.
        toDelFriend();
        View viewPopup = LayoutInflater.from(this).inflate(R.layout.popupwidows_layout, null);
        ListView listView1 = (ListView) viewPopup.findViewById(R.id.list_popupLayout);
        // Five entries at fixed positions: 0 share to WeChat, 1 recommend, 2 collect, 3 remove or
        // add friend, 4 report. ArrayAdapter returns the position as the item id, so the id checks
        // below follow this order.
        List<String> list = new ArrayList<>();
        list.add("转发微信");
        list.add("推荐Ta");
        if (isCollcted) {
            list.add("已收藏");
        } else {
            list.add("收藏");
        }

        if (isFriend) {
            list.add("退出好友");
        } else {
            list.add("添加好友");
        }
        list.add("举报");
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.popupwindows_item_layout, R.id.text_popupWindowsItem, list);
        listView1.setAdapter(adapter);
        listView1.measure(0, 0);
        int width = listView1.getMeasuredWidth();
        int height = listView1.getMeasuredHeight();
        // The measured height is used as one row's height and multiplied by the entry count plus
        // one. Example: 48 px rows and 5 entries give a 288 px popup.
        int headerHeight = (list.size() + 1) * height;
        popupWindow = new PopupWindow(viewPopup, width, headerHeight, true);
        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.showAsDropDown(moreIcon, -5, -5);
            }
        });

        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                // Collects only when not already collected; tapping the already-collected entry
                // just closes the popup.
                if (id == 2 && !isCollcted) {
                    if (userId != null && !userId.equals("")) {
                        UrlPathUtils.toCollectCub("/user_collection", userId, popupWindow);
                    }
                } else if (id == 3) {
                    //退出好友
                    if (userId != null && !userId.equals("")) {
                        // For a non-friend this entry reads as add friend and opens the add-friend
                        // screen with code 532. For a friend it shows the deleting dialog and
                        // sends /delFriend, whose reply runs deleteContact.
                        if (!isFriend) {
                            intentAllSec.putExtra("currentFrag", 532);
                            intentAllSec.putExtra("paramName", userId);
                            startActivity(intentAllSec);
                            return;
                        } else {
                            pd.show();
                            //退出后需更新好友信息
                            RequestParams params = UrlPathUtils.backUrlWithApi("/delFriend");
                            params.addBodyParameter("uid", userId);
                            httpUtilsDel.downloadDataByNew(params);
                        }
                    }

                } else if (id == 1) {//推荐内推册TA
                    if (userId != null && !userId.equals("") && info != null) {
                        ForwardInfo forwardInfo = new ForwardInfo();
                        forwardInfo.setType("friend");
                        if (info.getName() != null) {
                            forwardInfo.setTitle(info.getName());
                        } else {
                            forwardInfo.setTitle(info.getMobile());
                        }
                        forwardInfo.setId(userId);
                        if (info.getFace() != null) {
                            forwardInfo.setPic(info.getFace());
                        }
                        if (info.getCompany() != null && info.getCompany().size() > 0) {
                            forwardInfo.setTime(info.getCompany().get(0).getName());
                            forwardInfo.setAddress(info.getCompany().get(0).getJobName());

                        }
                        intentPBClubSec.putExtra("currentFrag", 263);
                        intentPBClubSec.putExtra("paramID", forwardInfo);
                        startActivity(intentPBClubSec);
                    }

                } else if (id == 4) {
                    if (!dialogReport.isShowing()) {
                        dialogReport.show();
                    }
                } else if (id == 0 && info != null) {
                    UMWeb web = new UMWeb("https://www.app.example/weregister/personaldata?personalId=" + info.getUid() + "&code=" + ApplicationUtils.sharedPreferences.getString("code", ""));

                    String logo = info.getFace();
                    UMImage image = null;
                    if (!TextUtils.isEmpty(logo)) {
                        if (logo.contains("http")) {
                            image = new UMImage(instance, info.getFace());
                        } else {
                            image = new UMImage(instance, System.getProperty("friendly.server", "https://pics.app.example/") + info.getFace());
                        }
                    } else {
                        image = new UMImage(instance, "");
                    }
                    web.setThumb(image);
                    web.setTitle(info.getName());
                    // Description is company with job in brackets when present, then a call to
                    // action. With no company entry and a name only the call to action is used;
                    // with no name no description is set.
                    if (!TextUtils.isEmpty(info.getName()) && info.getCompany() != null && info.getCompany().size() > 0) {
                        if (!TextUtils.isEmpty(info.getCompany().get(0).getName())) {
                            if (!TextUtils.isEmpty(info.getCompany().get(0).getJobName())) {
                                web.setDescription(info.getCompany().get(0).getName() + "(" + info.getCompany().get(0).getJobName() + ")" + "\n点击遇见Ta,联系Ta");
                            } else {
                                web.setDescription(info.getCompany().get(0).getName() + "\n点击遇见Ta,联系Ta");
                            }
                        } else {
                            web.setDescription(info.getName() + "\n点击遇见Ta,联系Ta");
                        }
                    } else if (!TextUtils.isEmpty(info.getName())) {
                        web.setDescription("点击遇见Ta,联系Ta");
                    }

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
            }
        });

        // The background and outside-touch settings are set together so a touch outside the popup
        // closes it.
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_popupwindow));
        popupWindow.setOutsideTouchable(true);
    }


    /**
     * 写推荐信
     */
    private void writeLetter(String letter) {
        // On success the input is cleared and friend paging restarts: refresh flag set, counter
        // back to 1 and page 1 requested again, so the new letter shows at the top of a freshly
        // cleared list. Otherwise the server's errorMessage is shown.
        httpUtilsSendLetter = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String strResult) {
                MyLog.i("letter", "result:" + strResult);
                JSONObject jsonObject = JSON.parseObject(strResult);
                if (jsonObject.getInteger("code") == 0) {
                    inputLetter.setText("");
                    UrlPathUtils.setupToast(instance, getString(R.string.success));
                    isRefreshFriend = true;
                    friendPage = 1;
                    recFriendParams.removeParameter("page");
                    recFriendParams.addBodyParameter("page", friendPage + "");
                    httpUtilsFriend.downloadDataByNew(recFriendParams);
                } else {
                    UrlPathUtils.setupToast(instance, jsonObject.getString("errorMessage"));
                }
            }
        });

        sendLetterParams = UrlPathUtils.backUrlWithApi("/friendAttestation");
        sendLetterParams.addBodyParameter("id", userId);
        // The trimmed letter text is sent with the target id to /friendAttestation.
        sendLetterParams.addBodyParameter("letter", letter);
        httpUtilsSendLetter.downloadDataByNew(sendLetterParams);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Closes the slide-out buttons when the page comes back into view, so they are not shown
        // open over a stale layout.
        if (isExpand) {
            closeTaMenu();
        }

    }

    /**
     * 举报
     */
    public synchronized void reportDialog() {
        // reportFriend must run first because the OK button below posts with the httpUtilsReport
        // it creates.
        reportFriend();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_report, null);
        cancel = (Button) view.findViewById(R.id.cancel_reportDialog);
        ok = (Button) view.findViewById(R.id.ok_reportDialog);
        editText = (EditText) view.findViewById(R.id.text_reportDialog);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogReport.cancel();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString().trim();
                // Empty or whitespace-only text keeps the dialog open with a toast. Otherwise each
                // submit builds fresh /report parameters with the text and the target id.
                if (TextUtils.isEmpty(text)) {
                    editText.requestFocus();
                    UrlPathUtils.setupToast(instance, "举报内容不能为空");
                } else {
                    reportParams = UrlPathUtils.backUrlWithApi("/report");
                    reportParams.addBodyParameter("content", text);
                    reportParams.addBodyParameter("tid", userId);
                    httpUtilsReport.downloadDataByNew(reportParams);
                }

            }
        });

        builder.setView(view);
        // The dialog cannot be dismissed by touching outside; only cancel or a finished report
        // closes it.
        dialogReport = builder.create();
        dialogReport.setCanceledOnTouchOutside(false);
        dialogReport.setTitle("举报用户");
    }

    //发送举报信息
    private synchronized void reportFriend() {
        // After any reply the keyboard is hidden and the dialog closed. Only a code 0 reply clears
        // the typed text, so a failed report keeps it for the next try.
        httpUtilsReport = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String strResult) {
                try {
                    JSONObject jsonObject = JSON.parseObject(strResult);
                    if (jsonObject != null && jsonObject.getInteger("code") == 0) {
                        UrlPathUtils.setupToast(instance, getResources().getString(R.string.success));
                        editText.setText("");
                    } else {
                        UrlPathUtils.setupToast(instance, jsonObject.getString("errorMessage"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialogReport.dismiss();
            }
        });
        reportParams = UrlPathUtils.backUrlWithApi("/report");
    }

    /**
     * Called only from the /delFriend reply with code 0, so the server removal comes first, then
     * the chat SDK and the local friend table. On failure the dialog is closed and the toast is
     * shown from the main thread.
     */
    public void deleteContact() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // Removes the contact from the chat SDK and the local DB off the main thread.
                    // The page finishes only when this succeeds.
                    EMClient.getInstance().contactManager().deleteContact(userId);
                    userDao.deleteContact(userId);
                    pd.dismiss();
                    instance.finish();
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(ApplicationUtils.context, deleteFailedText, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Re-run every time the popup is rebuilt, so the dialog, thread pool and delete callback are
     * replaced with new ones each time.
     */
    public void toDelFriend() {
        deletingText = getResources().getString(R.string.deleting);

        deleteFailedText = getResources().getString(R.string.Delete_failed);

        pd = new ProgressDialog(instance);
        pd.setMessage(deletingText);
        pd.setCanceledOnTouchOutside(false);
        executorService = Executors.newCachedThreadPool();
        httpUtilsDel = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String strResult) {
                try {
                    // A code 0 reply removes the contact locally via deleteContact, calls
                    // setupHttpUrlFriend and stores refreshFriend as true. Any other code shows
                    // the server's errorMessage.
                    AllBeanInfo allBeanInfo = JSONObject.parseObject(strResult, AllBeanInfo.class);
                    if (allBeanInfo.getCode() == 0) {
                        //退出后需更新好友信息
                        deleteContact();
                        ApplicationUtils.setupHttpUrlFriend();
                        ApplicationUtils.spEditor.putBoolean("refreshFriend", true).commit();

                    } else {
                        UrlPathUtils.setupToast(ApplicationUtils.context, allBeanInfo.getErrorMessage());
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only prepares the callback and the /addFriends parameters. The request itself is sent by the
     * handler after the chat SDK has accepted the invitation.
     */
    private void toAddFriend() {
        httpUtilsAddFriend = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String strResult) {
                MyLog.i("addFriend", "result:" + strResult);
                AllBeanInfo allBeanInfo = JSONObject.parseObject(strResult, AllBeanInfo.class);
                if (allBeanInfo.getCode() == 0) {
                    // Continues only while logged in and with a loaded profile. It then stores
                    // refreshFriend, opens chat with the user's details and the newFriendAdd flag,
                    // and puts empty strings where the company or job is missing, so the chat
                    // screen always gets both extras.
                    if (ApplicationUtils.sharedPreferences.getBoolean("isLogin", false)) {
                        if (info != null) {
                            ApplicationUtils.setupHttpUrlFriend();
                            ApplicationUtils.spEditor.putBoolean("refreshFriend", true).commit();
                            intentChat.putExtra("paramID", info.getUid());
                            intentChat.putExtra("paramName", info.getName());
                            intentChat.putExtra("user_photo_url", info.getFace());
                            if (info.getCompany() != null && info.getCompany().size() > 0) {
                                UserInfoCompany company = info.getCompany().get(0);
                                if (!TextUtils.isEmpty(company.getName())) {
                                    intentChat.putExtra("companyInfo", company.getName());
                                } else {
                                    intentChat.putExtra("companyInfo", "");
                                }

                                if (!TextUtils.isEmpty(company.getJobName())) {
                                    intentChat.putExtra("jobName", company.getJobName());
                                } else {
                                    intentChat.putExtra("jobName", "");
                                }
                            } else {
                                intentChat.putExtra("companyInfo", "");
                                intentChat.putExtra("jobName", "");
                            }
                            intentChat.putExtra("newFriendAdd", true);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            startActivity(intentChat);
                        }
                    }
                } else {
                    UrlPathUtils.setupToast(ApplicationUtils.context, allBeanInfo.getErrorMessage());
                }
            }
        });
        paramsAdd = UrlPathUtils.backUrlWithApi("/addFriends");
        paramsAdd.addBodyParameter("id", userId);
    }

    private void acceptInvitation() {
        // The chat SDK call runs on the executor, and the result goes back to the main thread as
        // handler message 0. executorService is normally created in toDelFriend, which runs when
        // the /isCollection reply arrives; otherwise it is created here.
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //同意邀请
                    EMClient.getInstance().contactManager().acceptInvitation(userId);
                    ApplicationUtils.spEditor.putBoolean("refreshFriend", true).commit();
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    UrlPathUtils.setupToast(ApplicationUtils.context, "添加失败，请重试");
                }
            }
        });
    }
}
