/*
 * Holds the server's endpoint paths, request parameter keys, reply keys and code values used
 * across the app, together with static helpers that send common requests and show the result. Each
 * request helper builds its RequestParams through backUrlWithApi, which puts the "/api" segment in
 * front of a path and passes it to CommonUseUtils. It then creates a HttpUtilsDownload with a
 * result callback and starts it with downloadDataByNew. Callbacks parse the reply with fastjson
 * and treat a code of 0 as success; several show the server's errorMessage in a toast otherwise.
 * All helpers share two static fields, the latest HttpUtilsDownload and the latest Toast, while
 * the image helpers put IMAGE_URL in front of relative picture paths and fall back to bundled
 * pictures when a path is empty.
 */
package com.dalvivex.www.friendly.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.api.MyCommentToListener;
import com.dalvivex.www.friendly.bean.AllBeanInfo;
import com.dalvivex.www.friendly.bean.TopPriceInfo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 设置链接路径使用到的工具类
 */

public class UrlPathUtils {

    /**
     * A key name, not an endpoint path: unlike the path constants below it has no leading slash
     * and must not be passed to backUrlWithApi.
     */
    public static final String COOKIE = "userCookie";
    /**
     * 对接API公有的路径
     */
    public static final String STATIC_URL = "/api";
    /**
     * Endpoint paths start with a slash and are incomplete on their own: backUrlWithApi puts
     * STATIC_URL in front, so LOGIN_URL becomes "/api/login" before
     * CommonUseUtils.setupRequestHttpUrl turns it into request parameters.
     */
    public static final String REGISTER_URL = "/register";//注册
    public static final String LOGIN_URL = "/login";  //登录
    public static final String RESET_PASSWORD_URL = "/resetPwd";//重置密码
    public static final String GET_INFO_URL = "/getInfo"; //获取我的信息
    public static final String GET_ACT_URL = "/myActivity";//获取我发布的活动
    public static final String GET_ACT_TAKE_IN_URL = "/myPartakeActivity";//获取我参加的活动
    public static final String SEND_CODE_URL = "/sendCodeToPhone";//注册时-发送验证码
    /**
     * sendCodeByUrl checks for this exact path and then sends the number under the "account" key;
     * every other code path passed to it, such as FORGETPW_GET_CODE_URL, sends the number under
     * "mobile".
     */
    public static final String REGISTER_GET_CODE_URL = "/registerCodeToPhone";//注册时-获取验证码
    public static final String FORGETPW_GET_CODE_URL = "/forgetCodeToPhone";//忘记密码时-发送验证码
    public static final String SEND_CODE_NEW_URL = "/renMobile";//原手机号-发送短信
    public static final String RESET_CODE_MOBILE_URL = "/resetMobile";//身份验证、重新绑定手机号
    public static final String RESET_CODE_NEW_URL = "/resetnMobile";//新手机号-重新绑、发送短信
    public static final String ADD_COMMUNITY_TITLE_URL = "/addCommunityTitle";//添加社团职务
    public static final String EDIT_COMMUNITY_TITLE_URL = "/editCommunityTitle";//编辑社团职务
    public static final String COMMUNITY_TITLE_SETUP_URL = "/communityTitleSetUp";
    public static final String ADD_COMMUNITY_URL = "/addCommunity";//添加社团
    public static final String MANAGER_COMMUNITY_URL = "/manageCommunity";//社团管理
    public static final String COMMUNITY_AGREE_INVITE_URL = "/communityInvites";//被邀人审核邀请社团
    public static final String COMMUNITY_TITLE_URL = "/communityTitleInfo";//查看社团职务信息
    public static final String COMMUNITY_INVITE_URL = "/communityInvite";//邀请人加入社团
    public static final String COMMUNITY_APPLY_ENLISTS_URL = "/communityCheckMember";//申请人加入社团列表、审核

    public static final String COMMUNITY_RECOMMEND_URL = "/communityAttestation";//社团推荐人
    public static final String COMMUNITY_MANAGER_URL = "/communityManagerSetUp";//社团权限
    public static final String COMMUNITY_MANAGER_MEMBER_URL = "/getCommunityManager";//获取社团各权限成员
    public static final String COMMUNITY_INFO_URL = "/communityInfo";//社团详情
    public static final String COMMUNITY_APPLY_URL = "/communityAuditInfo";//加入社团申请
    public static final String MANAGER_ADD_COMMUNITY_URL = "/addCommunityMember";//管理员申请加入
    public static final String COMMUNITY_ACTIVITY_URL = "/communityActivityList";//社团活动列表
    public static final String COMMUNITY_ANNOUNCE_URL = "/communityAnnounceList";//社团公告
    public static final String COMMUNITY_FRIEND_URL = "/communityFriend";//修改社团好友关系
    /**
     * A parameter key placed among the paths; toForwardClub sends the target club id under it, and
     * PARAM_COMMUNITY_ID holds the same text.
     */
    public static final String COMMUNITY_ID = "communityId";//社团Id
    public static final String COMMUNITY_ADD_ANNOUNCE_URL = "/communityAddAnnounce";//编辑添加社团公告
    public static final String COMMUNITY_ANNOUNCE_INFO_URL = "/communityAnnounceInfo";//社团公告详情
    public static final String ADS_DETAILS_URL = "/adInfo";//招聘广告详情
    public static final String ADS_GET_URL = "/getAd";//获取广告数、广告价格、是否免费
    public static final String ADS_ADD_URL = "/ad";//添加广告
    public static final String ADS_DEL_URL = "/delAd";//删除广告
    public static final String ADS_LIST_URL = "/adList";//广告列表
    /**
     * Same string as ADS_LIST_URL, so both constants reach one endpoint; editing one of them
     * leaves the other pointing at the old path.
     */
    public static final String ADS_LIST_MINE_URL = "/adList";//我的广告列表
    public static final String FRIEND_ADD_URL = "/addFriend";//加好友
    public static final String FRIEND_AGREE_URL = "/addFriends";//同意加好友
    public static final String FRIEND_LIST_URL = "/friend";//好友列表
    public static final String FRIEND_REGISTER_BY_CONTACTS_URL = "/getUserByContacts";//通过手机号查找好友列表
    public static final String FRIEND_DEL_URL = "/delFriend";//删除好友
    public static final String FRIEND_INFO = "/getFriendInfo";
    public static final String COLLECTION_OR_URL = "/isCollection";//判断是否收藏
    public static final String FRIEND_APPLY_URL = "/friendApply";//申请记录
    public static final String ACCOUNT_PHOTO_URL = "/upload";//文件上传
    public static final String FIND_UPDATES_URL = "/friendUpdates";//获取动态
    public static final String FIND_UPDATES_DEL_URL = "/delUpdates";//删除动态
    public static final String FIND_COMMENT_URL = "/commentUpdates";//动态评论
    public static final String FIND_GET_COMMENT_URL = "/getComment";
    public static final String FIND_COMMEND_DEL_URL = "/delComment";
    public static final String FIND_LIKE_UPDATES_URL = "/likeUpdates";//动态点赞
    public static final String FIND_RELEASE_UPDATES_URL = "/releaseUpdates";//发布动态
    public static final String REPORT_URL = "/report";//举报
    public static final String FEEDBACK_URL = "/getCommonProblem";//意见列表
    public static final String FEEDBACK_ADD_URL = "/addAdvice";//提交意见
    public static final String PROVISION_URL = "/provision";//条款
    public static final String GET_ORDER_NO_URL = "/getOrderNum";//获取单号
    public static final String ORDER_CHECK_PAY_URL = "/checkPay";//平台校验
    public static final String BUY_VIP_URL = "/buyVip";//购买VIP
    public static final String DEL_MINE_TAKE_URL = "/delPartake";//删除我参与的活动
    public static final String SEARCH_SCHOOL_URL = "/school_search";//学校搜索
    public static final String EDIT_INFO_URL = "/editInfo";//修改用户信息
    public static final String EDIT_INFO_GET_AREA = "/getArea";//获取地区信息
    public static final String FORGET_PASSWORD_URL = "/forgetCheckPwd";//验证忘记密码
    public static final String INDUSTRY_JOB_URL = "/getIndustry";//获取行业、职务
    public static final String EDIT_STORY_REFERENCE_URL = "/editStoryReference";//修改推荐信／故事
    public static final String DEL_ACT_URL = "/delActivity";//删除活动
    public static final String GET_ACT_DETAILS_URL = "/getActivity";//活动详情
    public static final String GET_ACT_CLASS_URL = "/getActivityClass";//获取活动类别
    public static final String COLLECT_FRIEND_URL = "/user_collection";//收藏人
    public static final String COLLECT_COMMUNITY_URL = "/community_collection";//收藏社团
    public static final String SUPPLY_COLLET_URL = "/supply_collection";//收藏供需
    /**
     * These collection type codes are strings, not ints, and they are not declared in numeric
     * order: activity is "1", supply "2", user "3" and community "4".
     */
    public static final String COLLECTION_CLUB = "4";//收藏社团
    public static final String COLLECTION_ACT = "1";//收藏活动
    public static final String COLLECTION_USER = "3";//收藏人
    public static final String COLLECTION_SUPPLY = "2";//收藏供应
    public static final String CLUB_AUTHORITY_URL = "/authority";//获取不同类型成员的权限
    /**
     * Same path string as COMMUNITY_MANAGER_URL; the two constants are independent copies, so a
     * change to one does not follow into the other.
     */
    public static final String CLUB_AUTHORITY_SET_URL = "/communityManagerSetUp";//设置用户职位权限
    public static final String VIP_CLASS_URL = "/getVipClass";//获取会员等级
    public static final String VIP_INFO_URL = "/vipInfo";//会员信息
    public static final String VIP_IS_OR_URL = "/getInfos";
    public static final String COLLECTION_URL = "/myCollection";//我的收藏
    public static final String COLLECTION_DEL_URL = "/delMyCollection";//删除我的收藏
    public static final String SUPPLY_ALL_DES_URL = "/getSupplyInfo";//供需需求详情
    public static final String SUPPLY_INFO_URL = "/getSupply";
    public static final String SUPPLY_EDIT_POST_URL = "/supply";
    public static final String DEL_SUPPLY_URL = "/delSupply";
    public static final String BUY_SUPPLY_URL = "/buySupply";
    public static final String SEARCH_CONTACTS_URL = "/user_search";//搜索通讯录
    public static final String SEARCH_SUPPLY_URL = "/supply_search";//搜索供需
    public static final String SEARCH_ACTIVITY_URL = "/activity_search";//搜索活动
    public static final String LETTER_REC_LIST_URL = "/attestationList";//获取推荐信列表
    public static final String COMMUNITY_CLASS_URL = "/community_class";//获取社团类型
    public static final String POST_ACT_URL = "/activity";//发布活动
    public static final String ACT_AUDIT_URL = "/activity_audit";//活动审核
    public static final String ACT_SIGN_UP_URL = "/activity_signUp";//活动报名
    public static final String ACT_FORWARD_CLUB_URL = "/activity_forward_community";//活动转发社团
    public static final String BUY_ACT_URL = "/buyActivity";//购买活动
    public static final String ACT_COLLECT_URL = "/activity_collection";//收藏活动
    public static final String ACT_IS_SIGN_UP_URL = "/isSignup";//查询是否报名
    public static final String POST_ACT_AUDIT_URL = "/activity_signup_manage";//报名管理
    public static final String LETTER_FRIEND_URL = "/friendAttestation";//给好友写推荐信
    public static final String POST_SUPPLY_HIGH_URL = "/supply_publish";//高级供需页面数据
    public static final String SUPPLY_FORWARD_URL = "/supply_forward_community";//供需转发社团
    public static final String POST_ACT_HIGH_URL = "/activity_publish";//活动高级页面数据
    public static final String POST_ACT_TOP_DAYS = "/getDay";//获取报名最大天数
    public static final String GET_ADS_DAYS_URL = "/getDays";//获取广告天数
    public static final String ADS_PLACE_PRICE_URL = "/adPlace";//添加广告时获取广告位规则
    public static final String GET_ADS_PLACE_PRICE_URL = "/ad_place";
    public static final String EDIT_ADS_DETAILS_URL = "/editAd";
    public static final String BUY_AD_URL = "/buyAd";//购买广告
    public static final String POST_ACT_TOP_PRICE = "/getPrice";//获取报名单价
    public static final String POST_ACT_TOTAL_PERSON = "/getTotalPerson2";//本期人数
    /**
     * From here most constants are body parameter keys rather than paths. Several keys share the
     * same text, for example "pic" for company, story, supply and ad pictures, and "area_city" for
     * ads, supply and place, so the server sees no difference between them.
     */
    public static final String COMPANY_JOB_NAME = "jobName";//工作／职务全称
    public static final String COMPANY_JOB = "job";//工作／职务
    public static final String COMPANY_NAME = "name";//公司名称
    public static final String COMPANY_INDUSTRY_NAME = "industryName";//行业全称
    public static final String COMPANY_INDUSTRY = "industry";//行业
    public static final String COMPANY_PIC = "pic";//公司图片
    public static final String COMPANY_INTRODUCE = "introduce";//公司介绍
    public static final String STORY_PIC = "pic";//头像
    public static final String STORY_PRODUCT_PICT = "product_pict";//产品图片
    public static final String STORY_MOTTO = "motto";//座右铭
    public static final String STORY_RECOMM_REASON = "recommended_reason";//邀请理由
    public static final String COMMUNITY_LICENSE = "license_complete";//是否上传营业执照
    public static final String IS_COMMUNITY = "is_community";//是否是社团招聘广告
    public static final String COMMUNITY_REAL_ID = "real_identity";//社团认证头像
    public static final String SERVICE_ADD = "/addService";//微众包信息（可选填）提交
    public static final String SERVICE_LIST = "/serviceList";//获取微众包信息
    public static final String SECRETY_ADD = "/addsecretary";
    public static final String REFERENCE_URL = "/getReference";//获取推荐信
    public static final String STORY_OF_LIFE_URL = "/getStory";//获取故事
    public static final String BUY_MSG_URL = "/buysmsSec";//手机验证充值
    public static final String SEND_MSG_TO_URL = "/addsms";//平台发送短信
    public static final String SCHEDULE_ADD_URL = "/addSchedule";//添加日程
    public static final String SCHEDULE_GET_URL = "/getSchedule";//获取单天日程
    public static final String SCHEDULE_DEL_URL = "/delSchedule";//删除日程
    public static final String SCHEDULE_MONTH_GET_URL = "/getMonthSchedule";//获取月份日程
    public static final String GET_SYSTEM_MESSAGE = "/getMessage";//获取系统消息
    public static final String PARAMS_START_TIME = "startTime";//开始时间
    public static final String PARAMS_ADS_TITLE = "title";//广告标题
    public static final String PARAMS_ADS_PLACE = "ad_place";//广告位置
    public static final String PARAMS_ADS_CITY = "area_city";//广告城市
    public static final String PARAMS_ADS_PIC = "pic";//广告图片
    public static final String PARAMS_ADS_LINK = "link";//广告链接
    public static final String PARAMS_ACT_START_DATE = "start_date";//活动开始日期
    public static final String PARAMS_ADS_END_DATE = "endDate";//广告结束日期
    public static final String PARAMS_ADS_START_DATE = "startDate";//广告开始日期
    public static final String PARAMS_ADS_START_TIME = "start_time";//广告开始时间
    public static final String PARAMS_SUPPLY_PIC = "pic";//供需图片
    public static final String PARAMS_SUPPLY_TITLE = "title";//供需标题
    public static final String PARAMS_SUPPLY_TAGE = "tags";//供需标签
    public static final String PARAMS_SUPPLY_TOP_DAYS = "top_time";//供需报名
    public static final String PARAMS_SUPPLY_AREA = "area";//供需地区
    public static final String PARAMS_SUPPLY_SENIOR = "senior";//供需高级选项
    public static final String PARAMS_SUPPLY_AREA_PROVINCE = "area_province";//高级页面选择地址
    public static final String PARAMS_SUPPLY_AREA_CITY = "area_city";//区域
    public static final String PARAMS_SUPPLY_AREA_COUNTY = "area_country";//供需发布高级
    public static final String PARAMS_SUPPLY_TEL = "tel";//联系人方式
    public static final String PARAM_ACT_SENIOR = "senior";//活动高级选项
    public static final String PARAM_ACT_TOP = "top_time";//活动置顶
    public static final String PARAM_ACT_TIME_TYPE = "timeType";
    public static final String ADS_PLACE_MORE = "find_more";//更多广告
    public static final String ADS_PLACE_SYPPLY = "find_supply";//供需广告
    public static final String ADS_PLACE_COMMUNITY = "find_community";//社团广告
    public static final String ADS_PLACE_FIND = "find_home";//发现广告
    public static final String ADS_PLACE_CONTACTS = "find_contacts";//通讯录广告
    public static final String ADS_PLACE_ACTIVITY = "find_activity";//活动广告
    public static final String ADS_PLACE_NEWS = "news_home";//消息广告
    public static final String SEARCH_REC_FRIEND = "/forewardUser";//转发给好友
    public static final String SEARCH_REC_COMMUNITY = "/forwardCommunity";//转发给社团
    public static final String SEARCH_REC_ACTI = "/forwardActivity";//转发给活动
    public static final String SEARCH_REC_SUPPLY = "/forwardSupply";//转发给供需
    public static final String FRIEND_VIEW_INFO_URL = "/viewMyInfo";//进入好友详情页面
    public static final String ADS_FIND_MORE_URL = "/getFindMoreAd";//获取所有没有过期的广告
    public static final String FRIEND_VIEW_SUPPLY_URL = "/supply_view";//设置供需浏览次数
    public static final String ADS_PLACE_NEWS_SEARCH = "news_search";//通讯录搜索页广告
    public static final String PARTY_INFO_URL = "/partyInfo";//在党组织
    public static final String VERIFY_INFO_URL = "/verifyEmpty";//验证信息是否完整
    public static final String PARAM_STATUS = "status";//社团审核
    public static final String PARAM_SERIAL_NUM = "serial_num";//社团审核
    public static final String EDIT_COMMUNITY_URL = "/editCommunity";//编辑社团
    public static final String TYPE_FRIEND = "friend";
    public static final String TYPE_COMMUNITY = "community";
    public static final String TYPE_ACT = "act";
    public static final String TYPE_SUPPLY = "supply";
    public static final String TYPE_TXT = "txt";
    /**
     * Evaluated once, when the class is first loaded, from the "friendly.server" system property
     * with a built-in default; later changes to the property have no effect. The image helpers
     * append relative paths directly after it, so the value needs its trailing slash, as the
     * default has.
     */
    public static final String IMAGE_URL = System.getProperty("friendly.server", "https://pics.app.example/");
    public static final String CODE_VIP_URL = "com.app.example/vip&";
    public static final String CODE_REGISTER_URL = "https://www.app.example/weregister/viewpage?registered=";//注册二维码
    public static final String LOGIN_OUT_URL = "/loginOut";    //退出登录
    public static final String PARAM_NAME_PAGE = "page";//页码
    public static final String PARAM_NAME_UID = "uid";//用户id
    public static final String PARAM_NAME_SIZE = "size";//列表中的数量
    public static final String PARAM_NAME_ID = "id";//动态中动态的id
    public static final String PARAM_NAME_CID = "cid";
    public static final String PARAM_NAME_ACT_ID = "aid";
    public static final String PARAM_NAME_TYPE = "type";//评论类型
    public static final String AREA_PARENT_ID = "parentId";//编辑页面选择城市、所在地
    public static final String EDIT_INFO_NAME = "name";//修改的名字
    public static final String EDIT_INFO_EN_NAME = "english_name";//英文名
    public static final String EDIT_INFO_NATIVE = "native";//籍贯
    public static final String EDIT_INFO_PLACE = "place";//所在地
    public static final String EDIT_INFO_ADDRESS = "address";//地址
    public static final String EDIT_INFO_COMPANY = "company";//公司
    public static final String EDIT_INFO_SCHOOL = "school";//学校
    public static final String EDIT_INFO_MOBILE = "mobile";//公开手机
    public static final String EDIT_INFO_SEX = "sex";//性别
    public static final String EDIT_INFO_EMAIL = "email";//邮箱
    public static final String EDIT_INFO_FACE = "face";//面相
    public static final String EDIT_INFO_OPEN = "open";//公开选项
    public static final String EDIT_INFO_ASS_NAME = "assistant_name";//助理的名字
    public static final String EDIT_INFO_ASS_TEL = "assistant_tel";//助理的电话
    public static final String EDIT_INFO_NATIVE_P = "native_province";//籍贯的2级地址
    public static final String EDIT_INFO_NATIVE_C = "native_city";
    public static final String EDIT_INFO_NATIVE_COUNTY = "native_country";
    public static final String EDIT_INFO_PLACE_P = "area_province";//所在地2级地址
    public static final String EDIT_INFO_PLACE_C = "area_city";
    public static final String EDIT_INFO_PLACE_COUNTY = "area_country";
    public static final String BUY_VIP_BATCh_URL = "/directPay";
    public static final String PARAM_NAME_TID = "tid";
    public static final String ORDER_AID = "aid";
    public static final String ORDER_CID = "cid";
    public static final String PARAM_COMMUNITY_ID = "communityId";//社团ID
    public static final String PARAM_CLUB_TITLE_ID = "titleId";//职务ID
    public static final String PARAM_ACT_CLASS_ID = "class_id";//活动类别
    public static final String PARAM_ACT_PEOPLE_NUM = "people_num";//限制人数
    public static final String PARAM_ACT_AREA = "area";//活动地址
    public static final String PARAM_RECOMMEND_UID = "recommendUid";
    public static final String ORDER_PAY_TYPE = "paytype";//购买方式
    public static final String ORDER_NUM = "orderNum";
    public static final String ORDER_FROM = "from";
    public static final String ORDER_FROM_APP = "app";
    public static final String VERIFY_CODE = "code";//验证码
    public static final String PASSWORD_FIRST = "password1";
    public static final String PASSWORD_VERIFY = "password2";
    public static final String PARAM_AREA_NAME = "area_name";//选择地址
    public static final String PARAM_AREA_PROVINCE = "area_province";
    public static final String PARAM_AREA_CITY = "area_city";
    public static final String PARAM_AMOUNT = "amount";//金额
    public static final String PARAM_TIME = "time";//报名时间
    public static final String PARAM_APPROVE = "approve";//审核
    public static final String PARAM_INFO = "info";//修改的信息
    public static final String PARAM_INTRODUCE = "info";
    public static final String PARAM_CATEGORY = "categoryId";//供需类别
    public static final String PARAM_IS_TOP = "is_top";//供需置顶
    public static final String PARAM_IS_COMMUNITY = "is_community";//是否转发到社团
    public static final String PARAM_FROM_ID = "from_uid";
    public static final String PARAM_DATE = "date";//动态日期
    public static final String PARAM_URL = "urlPath";
    public static final String PARAM_SUBTITLE = "subtitle";//副标题
    public static final String PARAM_STORY = "story";
    public static final String PARAM_CITY = "city";//城市名称
    public static final String PARAM_PIC = "pic";
    public static final String PARAM_PROVINCE = "province";
    public static final String PARAM_ORGANIZER = "organizer";
    public static final String PARAM_CO_SPONSOR = "co_sponsor";
    public static final String COMPANY_OTHER = "ohter";
    public static final String ORDER_MONEY = "money";
    public static final String ORDER_COUNT = "num";
    public static final String PARAM_COMPANY = "company";
    public static final String PARAM_CONTENT = "content";
    public static final String PARAM_KEYWORD = "keyword";
    public static final String PARAM_APPLICATION_NUM = "applicants_num";
    public static final String PARAM_NO_REVIEWED = "not_reviewed";
    public static final String PARAM_AUDIT = "audited";
    public static final String PARAM_PROVE = "prove";//证明
    public static final String PARAM_PARTNER = "partner";//合伙人
    public static final String PARAM_LOGO = "logo";
    public static final String PARAM_ANNEX = "annex";
    public static final String PARAM_LETTER = "letter";
    public static final String PARAM_COUNT = "count";
    public static final String PARAM_MOBILE = "mobile";
    public static final String PARAM_NAME = "name";//志愿者名字
    public static final String PARAM_FACE = "face";//面向
    /**
     * Only the four letters "http" are tested, so both http and https addresses count as absolute;
     * toSetLogoOrPic tests with contains while the other image helpers test with startsWith.
     */
    public static final String IMAGE_HTTP_URL = "http";
    /**
     * An int, unlike the surrounding string keys, so it has to be turned into a string before it
     * can be added as a body parameter value.
     */
    public static final int PARAM_VALUE_SIZE = 10;
    public static final String PARAM_LAST_ID = "lastId";
    public static final String PARAM_ORGANIZATION = "organization";//组织地址
    public static final String INDUSTRY_TYPE = "0";//0：行业  1：工作
    public static final String JOB_TYPE = "1";//0：行业  1：工作
    public static final String PARAM_SCHOOL = "school";//志愿者
    public static final String PARAM_ACT_AUDIT = "audit";//志愿填写
    public static final String PARAM_DUTY = "duties";//活动职务
    public static final String PARAM_ADD_TIME = "addtime";//添加时间
    public static final String PARAM_START_DATE = "start_date";//活动时间
    public static final String PARAM_TOP_TIME = "top_time";//活动置顶
    public static final String PARAM_ADDRESS = "address";//活动地址
    public static final String PARAM_NAME_EN = "english_name";//修改的英文
    public static final String PARAM_AUTHORITY = "authority";
    public static final String PARAM_NATIVE_CITY = "native_city";
    public static final String ALL_HEADER_URL = "https://www.app.example/";
    /**
     * Keys read from server replies; verifyInfoEmpty reads code and data by these names. The text
     * "code" is also used by VERIFY_CODE, which is a request key, not a reply key.
     */
    public static final String ERROR_DATA = "data";
    public static final String ERROR_MESSAGE = "errorMessage";
    public static final String ERROR_AUTHORITY = "authority";
    public static final String ERROR_FILE = "file";
    public static final String ERROR_CODE = "code";
    public static final String CHANNEL = "channel";
    public static final String ACCOUNT = "account";
    public static final String PASSWORD = "password";
    public static final String FRIEND_VIEW_INFO_STORY = "1";
    public static final String FRIEND_VIEW_INFO_REC = "2";
    public static final String FRIEND_VIEW_INFO_LINK = "3";
    public static final String FRIEND_VIEW_INFO_LOOK = "4";
    public static final int IS_CLUB_AD = 1;//给社团发广告
    public static final int NO_CLUB_AD = 0;//不是给社团发广告标志
    public static final int SUPPLY_TYPE = 1;//供需
    public static final int APPLY_TYPE = 2;//报名
    public static final String OFFICIAL_TYPE_A = "2";//活动
    public static final String OFFICIAL_TYPE_C = "1";//社团
    public static final String OFFICIAL_TYPE_S = "3";//供需
    public static final String OFFICIAL_RECOMMEND_URL = "/official_recommendation";
    public static final String ADS_COMMUNITY = "community";
    public static final String DYNAMIC_SHIELD_URL = "/shieldUpdates";
    public static final String PARTY_MODIFY_LEADER_URL = "/editLeader";//修改党支部管理人员
    public static final String VIEW_NOTIFICATION_URL = "/viewNotifications";//浏览系统通知
    public static final String VIEW_CUSTOMER_NOTIFICATION_URL = "/delCustomizeMsg";//删除客户自定义通知
    public static final String SYSTEM_DEL_MESSAGE = "/delNotifications";//删除系统消息
    public static final String SYSTEM_DEL_ALL_MESSAGE = "/delAllNotifications";//删除用户所有系统消息
    public static final String PARTY_LEADER_URL = "/partyLeaderInfo";//党支部管理人员
    public static final String PARTY_ADD_LEADER_URL = "/addPartyLeader";//添加普通支部管理人员
    public static final String PARTY_ADD_MEMORABILIA_URL = "/addPartyMemorabilia";//添加活动图片
    public static final String PARTY_MEMORABILIA_URL = "/partyMemorabiliaInfo";//历史记忆列表
    public static final String PARTY_MEMORABILIA_INFO_URL = "/memorabiliaInfo";//编辑图片 activeEdit.html
    public static final String COMMUNITY_MINT_APPLY_URL = "/communityAudit";//铸币申请
    public static final String COMMUNITY_ANNOUNCE_DEL_URL = "/communityDelAnnounce";//公告删除
    public static final String COMMUNITY_MINE_URL = "/communityInfos";//我的社团
    public static final String COMMUNITY_ACTIVITY_DEL_URL = "/communityDelActicity";//社团活动删除
    public static final String COMMUNITY_AUDIT_DEL_URL = "/delAudit";//铸币申请管理删除
    public static final String COMMUNITY_AUDIT_URL = "/audit";//社团铸币审核
    public static final String COMMUNITY_MEMBER_URL = "/communityMemberInfo";//某社团成员详情
    /**
     * Shared by every request helper: each call replaces it with a fresh instance and starts that
     * instance right away, so it only refers to the most recent request; earlier instances are no
     * longer reachable through this field.
     */
    private static HttpUtilsDownload httpUtilsDownload;
    /**
     * Last toast made by setupToast; cancelToastNow can cancel only this one, not any toast shown
     * before it.
     */
    private static Toast toast;

    /**
     * 设置带有api的地址
     */
    public static RequestParams backUrlWithApi(String path) {
        // Plain concatenation, so path must begin with a slash: "/getInfo" gives "/api/getInfo",
        // while a path without one would run straight into "api".
        return CommonUseUtils.setupRequestHttpUrl(STATIC_URL + path);
    }

    /**
     * 验证用户信息是否完整
     */
    public static void verifyInfoEmpty() {
        // The callback records whether the server reports the user's info as complete under the
        // "companyInfoHave" preference; it stores true only when the reply parses, its code is 0
        // and data is true, and false in every other branch, so a stale true is always
        // overwritten.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("verifyInfoEmpty", "result:" + result);
                // Parsed into a generic JSONObject rather than a bean, so code and data are read
                // by key using ERROR_CODE and ERROR_DATA.
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    if (jsonObject.getInteger(UrlPathUtils.ERROR_CODE) == 0) {
                        Boolean data = jsonObject.getBoolean(UrlPathUtils.ERROR_DATA);
                        if (data) {
                            // apply updates the in-memory preferences at once and writes to disk
                            // in the background, so a read right after this callback already sees
                            // the new value.
                            ApplicationUtils.spEditor.putBoolean("companyInfoHave", true).apply();
                        } else
                            ApplicationUtils.spEditor.putBoolean("companyInfoHave", false).apply();
                    } else
                        ApplicationUtils.spEditor.putBoolean("companyInfoHave", false).apply();
                } else
                    ApplicationUtils.spEditor.putBoolean("companyInfoHave", false).apply();
            }
        });
        // The callback is attached before the request starts, and no body parameters are added to
        // this request.
        RequestParams params = backUrlWithApi(UrlPathUtils.VERIFY_INFO_URL);
        httpUtilsDownload.downloadDataByNew(params);
    }

    /**
     * 设置修改用户信息的访问路径
     */
    public static RequestParams backEditInfoRequest() {
        // Builds the same parameters as backUrlWithApi(EDIT_INFO_URL), through the same
        // CommonUseUtils call.
        return CommonUseUtils.setupRequestHttpUrl(STATIC_URL + UrlPathUtils.EDIT_INFO_URL);
    }

    /**
     * 发送验证码
     */
    public static void sendCodeByUrl(final Context context, String path, String account, final TimerUtils timerUtils) {
        // The key depends on the path: "/registerCodeToPhone" sends the number as "account", while
        // "/forgetCodeToPhone" or any other path sends it as "mobile".
        RequestParams params = backUrlWithApi(path);
        if (path.equals(UrlPathUtils.REGISTER_GET_CODE_URL)) {
            params.addBodyParameter(UrlPathUtils.ACCOUNT, account);
        } else {
            params.addBodyParameter(UrlPathUtils.PARAM_MOBILE, account);
        }
        // Success needs code 0: the "已发送" toast appears and only then does
        // timerUtils.setupGetCodeButton run, so a failed send leaves the button as it was and
        // shows the server's errorMessage instead.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("sendCode", "result:" + result);
                AllBeanInfo allBean = JSONObject.parseObject(result, AllBeanInfo.class);
                if (allBean.getCode() == 0) {
                    setupToast(context, "已发送");
                    timerUtils.setupGetCodeButton();
                } else {
                    setupToast(context, allBean.getErrorMessage());
                }
            }
        });
        httpUtilsDownload.downloadDataByNew(params);
    }

    /**
     * 显示toast
     */
    public static void setupToast(Context context, String message) {
        // The new toast replaces the stored reference before it is shown; the previous toast is
        // not cancelled here, so rapid calls queue one toast after another.
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 取消Toast显示
     */
    public static void cancelToastNow() {
        // Guards against cancelToastNow being called before setupToast has made any toast.
        if (toast != null)
            toast.cancel();
    }

    /**
     * 获取有关的单价
     */
    public static void getPriceByUrl(final TextView price) {
        // Only code 0 updates the label, e.g. data 3 gives "单价：3元/天/人"; any other code leaves the
        // TextView's current text. The TextView is captured by the callback, so it must still be
        // on screen when the reply arrives.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                TopPriceInfo topPriceInfo = JSONObject.parseObject(result, TopPriceInfo.class);
                if (topPriceInfo.getCode() == 0) {
                    price.setText("单价：" + topPriceInfo.getData() + "元/天/人");
                }
            }
        });
        // No body parameters are added, so every caller gets the same price reply.
        RequestParams params = backUrlWithApi(UrlPathUtils.POST_ACT_TOP_PRICE);
        httpUtilsDownload.downloadDataByNew(params);
    }

    /**
     * 设置点赞接口路径
     */
    public static void setLikeByHttpUrl(final String commentId, final MyCommentToListener mListener) {
        // The liked item's id goes under the "id" key.
        RequestParams params = backUrlWithApi(UrlPathUtils.FIND_LIKE_UPDATES_URL);
        params.addBodyParameter(UrlPathUtils.PARAM_NAME_ID, commentId);
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                AllBeanInfo allBeanInfo = JSONObject.parseObject(result, AllBeanInfo.class);
                // On code 0 the listener receives an empty path and -1, which it must read as a
                // signal rather than as image data; a failure calls nothing back, so the screen
                // keeps its old like state.
                if (allBeanInfo.getCode() == 0) {
                    mListener.onBackImagePath("", -1);//点赞后刷新界面
                }
            }
        });
        httpUtilsDownload.downloadDataByNew(params);
    }

    /**
     * 设置浏览人次接口路径
     */
    public static void toSetViewUrl(String type, String id) {
        // The reply is only logged; callers get no signal whether the view was counted.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("setView", "result:" + result);
            }
        });
        // Sends the id together with a type taken straight from the caller; the path is
        // FRIEND_VIEW_INFO_URL whatever the type is.
        RequestParams params = backUrlWithApi(FRIEND_VIEW_INFO_URL);
        params.addBodyParameter(PARAM_NAME_ID, id);
        params.addBodyParameter(PARAM_NAME_TYPE, type);
        httpUtilsDownload.downloadDataByNew(params);
    }

    /**
     * 设置供需浏览人次再网络中的数量
     */
    public static void toSetViewSupplyUrl(String id) {

        // Unlike toSetViewUrl, only the id is sent, because the path FRIEND_VIEW_SUPPLY_URL
        // already names the kind of item; the reply is just logged.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("setView", "result:" + result);
            }
        });
        RequestParams params = backUrlWithApi(FRIEND_VIEW_SUPPLY_URL);
        params.addBodyParameter(PARAM_NAME_ID, id);
        httpUtilsDownload.downloadDataByNew(params);
    }

    /**
     * 设置html界面所展示的适配宽度
     */
    @JavascriptInterface
    public static void backHtmlString(WebView showContent, String content) {
        // Applies the settings first and loads the content last, so the first render of the
        // wrapped HTML already uses single-column layout, scripts and the fixed text size.
        WebSettings settings = showContent.getSettings();
        //设置支持自动加载图片
        settings.setLoadsImagesAutomatically(true);
        //排版适应屏幕
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //支持js脚本
        settings.setJavaScriptEnabled(true);
        // DOM storage is enabled alongside JavaScript so scripts in the loaded HTML can use web
        // storage.
        settings.setDomStorageEnabled(true);
        //写死字体大小
        settings.setTextZoom(92);
        showContent.requestFocus();
        showContent.setScrollContainer(false);
        // Loaded from the string alone, as UTF-8 HTML with a null base URL and null history URL;
        // relative links inside content are not resolved against IMAGE_URL.
        showContent.loadDataWithBaseURL(null, getHtmlData(content), "text/html", "utf-8", null);
    }

    private static String getHtmlData(String bodyHTML) {
        // The head fixes the viewport to the device width with user zoom off and caps img and div
        // at 100% width with automatic height, so wide pictures shrink to the screen and keep
        // their aspect ratio; break-all lets long unbroken text wrap anywhere.
        String head =
                "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}\n" +
                        " div{max-width: 100%; width:auto; height:auto;}\n" +
                        " p {word-break:break-all;}\n" +
                        "</style></head><body style=\"word-break:break-all;\">";
        // Null or empty bodies become an empty string, so a null body gives just head plus
        // "</body></html>" rather than the text "null" inside the page.
        if (TextUtils.isEmpty(bodyHTML)) {
            bodyHTML = new String("");
        }
        String end = "</body></html>";
        // Example: "<p>Hi</p>" comes back as head + "<p>Hi</p>" + "</body></html>"; the body is
        // inserted as given, without escaping.
        return head + bodyHTML + end;
    }

    /**
     * 设置收藏
     */
    public static void setCollection(String path, String id, final Button collectBtn) {
        // On code 0 the button changes to the collected state: "已收藏" text, the gray solid selector
        // as background and the gray text color. On failure the button is left untouched and the
        // server message is shown. Toasts and resources use the application context, not the
        // button's.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                AllBeanInfo allBeanInfo = JSONObject.parseObject(result, AllBeanInfo.class);
                if (allBeanInfo.getCode() == 0) {
                    setupToast(ApplicationUtils.context, "收藏成功");
                    collectBtn.setText("已收藏");
                    // setBackground exists only from API 16 (JELLY_BEAN); older devices use
                    // setBackgroundDrawable, which sets the same drawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        collectBtn.setBackground(ContextCompat.getDrawable(ApplicationUtils.context, R.drawable.selector_gray_button_solid_bg));
                    else
                        collectBtn.setBackgroundDrawable(ContextCompat.getDrawable(ApplicationUtils.context, R.drawable.selector_gray_button_solid_bg));
                    collectBtn.setTextColor(ContextCompat.getColor(ApplicationUtils.context, R.color.colorGrayClubSearch));
                } else {
                    setupToast(ApplicationUtils.context, allBeanInfo.getErrorMessage());
                }
            }
        });
        // The path chooses what is collected, for example COLLECT_FRIEND_URL or ACT_COLLECT_URL,
        // and the item's id goes under the "id" key.
        RequestParams params = backUrlWithApi(path);
        params.addBodyParameter(PARAM_NAME_ID, id);
        httpUtilsDownload.downloadDataByNew(params);
    }

    /**
     * 收藏社团
     */
    public static void toCollectCub(String path, String id, final PopupWindow popup) {
        // Success shows the collect_success string resource. The popup is dismissed after either
        // outcome without a null check, so callers must pass a real PopupWindow here, whereas
        // toAddFriend accepts null.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                AllBeanInfo allBeanInfo = JSONObject.parseObject(result, AllBeanInfo.class);
                if (allBeanInfo.getCode() == 0) {
                    setupToast(ApplicationUtils.context, ApplicationUtils.context.getResources().getString(R.string.collect_success));
                } else {
                    setupToast(ApplicationUtils.context, allBeanInfo.getErrorMessage());
                }
                popup.dismiss();
            }
        });
        RequestParams params = backUrlWithApi(path);
        params.addBodyParameter(PARAM_NAME_ID, id);
        httpUtilsDownload.downloadDataByNew(params);
    }

    /**
     * 加好友
     */
    public static void toAddFriend(String friendId, String path, final PopupWindow popup) {
        // Success shows no toast. When the "isLogin" preference is true, it refreshes the friend
        // list and sets "refreshFriend" with commit, which writes before returning, so a screen
        // reading the flag next sees it. Failure shows the server's message, and the popup is
        // dismissed in both cases if one was passed.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("addFriend", "result:" + result);
                AllBeanInfo allBeanInfo = JSONObject.parseObject(result, AllBeanInfo.class);
                if (allBeanInfo.getCode() == 0) {
                    if (ApplicationUtils.sharedPreferences.getBoolean("isLogin", false)) {
                        ApplicationUtils.setupHttpUrlFriend();
                        ApplicationUtils.spEditor.putBoolean("refreshFriend", true).commit();
                    }
                } else {
                    setupToast(ApplicationUtils.context, allBeanInfo.getErrorMessage());
                }
                if (popup != null)
                    popup.dismiss();
            }
        });
        RequestParams params = backUrlWithApi(path);
        // The friend's id goes under "id" here, whereas toDelFriend sends it under "uid".
        params.addBodyParameter(PARAM_NAME_ID, friendId);
        httpUtilsDownload.downloadDataByNew(params);
    }

    /**
     * 删除好友
     */
    public static void toDelFriend(final String friendId, final Activity activity) {
        ApplicationUtils.context.getResources().getString(R.string.Delete_failed);
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                // The try catches only Resources.NotFoundException from the string lookups; if one
                // is thrown at the success toast, the rest of the success branch is skipped.
                try {
                    AllBeanInfo allBeanInfo = JSONObject.parseObject(result, AllBeanInfo.class);
                    // On code 0 the steps run in this order: toast, finish the optional activity,
                    // remove the contact from the Hyphenate chat client on a new thread, then
                    // refresh the friend list and set "refreshFriend".
                    if (allBeanInfo.getCode() == 0) {
                        setupToast(ApplicationUtils.context, ApplicationUtils.context.getResources().getString(R.string.delete_success));
                        if (activity != null)
                            activity.finish();
                        // The chat-side removal runs on its own thread so the callback does not
                        // wait on EMClient. A HyphenateException there is only printed; the
                        // server-side deletion already reported as successful stays in place.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    EMClient.getInstance().contactManager().deleteContact(friendId);
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        ApplicationUtils.setupHttpUrlFriend();
                        ApplicationUtils.spEditor.putBoolean("refreshFriend", true).commit();
                    } else {
                        setupToast(ApplicationUtils.context, allBeanInfo.getErrorMessage());
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        RequestParams params = backUrlWithApi(FRIEND_DEL_URL);
        // The friend id goes under "uid" for this endpoint; the path is fixed, so callers pass
        // only the id and an optional activity to finish.
        params.addBodyParameter(PARAM_NAME_UID, friendId);
        httpUtilsDownload.downloadDataByNew(params);
    }

    /**
     * 通过url路径设置logo
     */
    public static void toSetLogoOrPic(ImageView view, String networkPath) {
        // Anything that is not absolute is treated as a server-relative path: a value starting
        // with "http" is used as given, while "upload/a.png" becomes IMAGE_URL + "upload/a.png".
        // This helper tests with contains, so a relative path with "http" anywhere inside is also
        // taken as absolute.
        if (!TextUtils.isEmpty(networkPath)) {
            if (networkPath.contains(UrlPathUtils.IMAGE_HTTP_URL))
                CommonUseUtils.showImageLogoByUrl(view, networkPath);
            else
                CommonUseUtils.showImageLogoByUrl(view, IMAGE_URL + networkPath);
        } else {
            CommonUseUtils.showImageLogoByLocalUri(view, "assets://default_picture.png");
        }
    }

    /**
     * 通过url路径设置图片
     */
    public static void toSetChangePic(ImageView view, String networkPath) {
        // Resolves paths like toSetLogoOrPic but with startsWith, so only values beginning with
        // "http" skip the IMAGE_URL prefix.
        if (!TextUtils.isEmpty(networkPath)) {
            if (networkPath.startsWith(IMAGE_HTTP_URL))
                CommonUseUtils.showImageCenterByUrl(view, networkPath);
            else
                CommonUseUtils.showImageCenterByUrl(view, IMAGE_URL + networkPath);
        } else {
            // Empty paths decode the company_d mipmap through BitmapCompressTools.readBitMap and
            // set the bitmap directly, with no network request.
            view.setImageBitmap(BitmapCompressTools.readBitMap(ApplicationUtils.context, R.mipmap.company_d));
        }
    }

    /**
     * 通过路径设置图片 展示广告图片使用
     */
    public static void toSetAdsPic(ImageView view, String networkPath) {
        // Ad pictures resolve paths the same way; for an empty path the fallback is the moren
        // drawable, which toSetBigPic also uses.
        if (!TextUtils.isEmpty(networkPath)) {
            if (networkPath.startsWith(IMAGE_HTTP_URL))
                CommonUseUtils.showImageByUrlToAds(view, networkPath);
            else
                CommonUseUtils.showImageByUrlToAds(view, IMAGE_URL + networkPath);
        } else {
            view.setImageBitmap(BitmapCompressTools.readBitMap(ApplicationUtils.context, R.drawable.moren));
        }
    }

    /**
     * 通过路径设置 全屏差异展示图片
     */
    public static void toSetBigPic(ImageView view, String networkPath) {

        // Same path rule as the ad helper, but the picture is shown through
        // CommonUseUtils.showImageByUrl.
        if (!TextUtils.isEmpty(networkPath)) {
            if (networkPath.startsWith(IMAGE_HTTP_URL))
                CommonUseUtils.showImageByUrl(view, networkPath);
            else
                CommonUseUtils.showImageByUrl(view, IMAGE_URL + networkPath);
        } else {
            view.setImageBitmap(BitmapCompressTools.readBitMap(ApplicationUtils.context, R.drawable.moren));
        }
    }

    /**
     * 通过Url路径设置logo为圆形图片
     */
    public static void toSetLogoOrPicCircle(ImageView view, String networkPath) {
        // The empty-path fallback goes through showImageLogoByLocalUri, the same call as
        // toSetLogoOrPic, not through the circular loader.
        if (!TextUtils.isEmpty(networkPath)) {
            if (networkPath.startsWith(IMAGE_HTTP_URL))
                CommonUseUtils.showCircleImageByUrl(view, networkPath);
            else
                CommonUseUtils.showCircleImageByUrl(view, IMAGE_URL + networkPath);
        } else {
            CommonUseUtils.showImageLogoByLocalUri(view, "assets://default_picture.png");
        }
    }

    /**
     * 转发到社团
     */
    public static void toForwardClub(String clubId, String suppId, String urlPath, final Activity suppDesActivity) {
        // On code 0 the forward_success toast is shown and suppDesActivity is finished, so a
        // non-null activity is required; a failure keeps the activity open and shows the server's
        // message.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("forward", "result;" + result);
                AllBeanInfo allBeanInfo = JSONObject.parseObject(result, AllBeanInfo.class);
                if (allBeanInfo.getCode() == 0) {
                    setupToast(ApplicationUtils.context, ApplicationUtils.context.getResources().getString(R.string.forward_success));
                    suppDesActivity.finish();
                } else {
                    setupToast(ApplicationUtils.context, allBeanInfo.getErrorMessage());
                }
            }
        });
        List<String> arr = new ArrayList<>();
        arr.add(clubId);
        // urlPath chooses the endpoint, for example SUPPLY_FORWARD_URL or ACT_FORWARD_CLUB_URL;
        // the forwarded item's id goes under "id" and the target club's id under "communityId".
        RequestParams params = backUrlWithApi(urlPath);
        params.addBodyParameter(PARAM_NAME_ID, suppId);
        params.addBodyParameter(COMMUNITY_ID, clubId);
        httpUtilsDownload.downloadDataByNew(params);
    }
}
