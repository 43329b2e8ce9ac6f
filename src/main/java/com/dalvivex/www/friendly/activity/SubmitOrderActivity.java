/*
 * Builds and pays for one purchase order, where the extra "methodClass" picks the server path, and
 * the body fields and success text follow from that path. onCreate reads the intent extras and
 * builds the result dialog, and the radio group sets the payment method. A tap on submit requests
 * an order number, then posts the order with it. The reply's "data" goes either to Alipay, on a
 * worker thread that reports back through mHandler, or to the WeChat app, whose result is read in
 * onResume from a stored flag. The dialog's views, isDismiss and isPayWeChat are shared state
 * between these callbacks: isDismiss decides whether a tap on the dialog button waits or closes
 * the screen.
 */
package com.dalvivex.www.friendly.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.CommonUseUtils;
import com.dalvivex.www.friendly.utils.HttpUtilsDownload;
import com.dalvivex.www.friendly.utils.MyLog;
import com.dalvivex.www.friendly.utils.PayResult;
import com.dalvivex.www.friendly.utils.TextColorSizeUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

import java.util.Map;

import org.xutils.http.RequestParams;

/**
 * 创建订单页面
 */
@ContentView(R.layout.fragment_submit_order)
public class SubmitOrderActivity extends BaseActivity {

    /**
     * The "what" value that payV2's worker thread puts on its Message; handleMessage only acts on
     * this value.
     */
    private static final int SDK_PAY_FLAG = 1;

    @ViewInject(R.id.img_payOrderFrag)
    private ImageView img;
    @ViewInject(R.id.name_payOrderFrag)
    private TextView title;
    @ViewInject(R.id.total_payOrderFrag)
    private TextView total;
    @ViewInject(R.id.method_payOrderFrag)
    private RadioGroup radioG;
    @ViewInject(R.id.payBtn_payOrderFrag)
    private Button submit;

    //输入参数
    private String urlPath;
    /**
     * Holds the display string with its prefix and unit, not the bare amount, so /directPay reads
     * the "money" extra again when it builds the request.
     */
    private String money;
    /**
     * The body parameter name that submitOrder sends together with labValue; onCreate sets it for
     * each path.
     */
    private String labName;
    private String labValue;//cid、aid或num的值
    /**
     * "1" means Alipay and "2" means WeChat; it stays null until a radio button is checked, and
     * submit refuses to proceed while it is empty.
     */
    private String methodPay;
    private String vCode;//vip套餐码
    private String type;//短信或小秘书类型
    private IWXAPI api;//微信API

    private RequestParams requestParamsOrder;//提交订单传参
    private RequestParams payResultParams;//检查支付结果传参
    /**
     * Holds this activity so that the anonymous listeners and callbacks can use it as a Context
     * and call finish on it.
     */
    private SubmitOrderActivity instance;//上下文
    private HttpUtilsDownload httpUtilsDownload;//提交订单(请求)
    private HttpUtilsDownload httpUtilsResultPay;//检查支付结果(回调结果)
    private String orderNo;//订单号
    /**
     * progressBar, textView and sure live in the dialog's view and are assigned in
     * payResultDialog; the handler, onResume and the callbacks all change them.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private TextView sure;
    /**
     * The success text for the chosen path, set in onCreate or, for /buysmsSec, in submitOrder.
     */
    private String payResult;//支付结果信息
    private Dialog dialog;//根据支付结果的对话框
    private Intent intent;//跳转意图

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Puts the dialog into its final state before the result is read: the button is
            // enabled, the spinner is hidden, and isDismiss is true, so the next tap closes the
            // screen.
            sure.setClickable(true);
            sure.setEnabled(true);
            isDismiss = true;
            progressBar.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);

            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult result = new PayResult((Map<String, String>) msg.obj);
                    result.getResult();
                    String resultStatus = result.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    sure.setClickable(true);
                    sure.setEnabled(true);
                    isDismiss = true;
                    progressBar.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    if (TextUtils.equals(resultStatus, "9000")) {
                        textView.setText(payResult);
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        textView.setText("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Set to true only after a request has been handed to WeChat, so that onResume knows the
     * return to this screen follows a WeChat payment.
     */
    private boolean isPayWeChat = false;//是否微信支付
    /**
     * While false, a tap on the dialog button only shows the spinner and disables the button; once
     * true, a tap dismisses the dialog and finishes the activity.
     */
    private boolean isDismiss = false;//对话框是否能消失

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any view field is touched; the field initialisers cannot do this,
        // because injection needs the created activity.
        ViewUtils.inject(this);
        instance = this;

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Must run before anything that uses textView, sure or progressBar, because this call is
        // where those fields get their values.
        payResultDialog();

        urlPath = getIntent().getStringExtra("methodClass");
        // For example, an extra of "12.5" becomes "合计:12.5元".
        money = "合计:" + getIntent().getStringExtra("money") + "元";
        // Created here so that the /buyVip branch can add "vcode" now; submitOrder appends the
        // remaining fields to this same object later.
        requestParamsOrder = UrlPathUtils.backUrlWithApi(urlPath);

        // urlPath must be non-null here. A path that matches none of these branches leaves
        // labName, labValue and payResult unset.
        if (urlPath.equals("/directPay")) { //批量购买VIP
            labName = "cid";
            labValue = getIntent().getStringExtra("cid");
            title.setText("批量购买Vip");
            payResult = "批量购买成功！";
            CommonUseUtils.showImageByLocalUri(img, "assets://order_vips.png", ImageView.ScaleType.CENTER_CROP);
        } else if (urlPath.equals("/buyVip")) { //购买VIP
            labName = "cid";
            labValue = getIntent().getStringExtra("cid");
            vCode = getIntent().getStringExtra("code");
            title.setText(getIntent().getStringExtra("title"));
            MyLog.i("VipInfo", "vCode order:" + vCode);
            requestParamsOrder.addBodyParameter("vcode", vCode);
            payResult = "VIP充值成功！";
            CommonUseUtils.showImageByLocalUri(img, "assets://order_vips.png", ImageView.ScaleType.CENTER_CROP);
        } else if (urlPath.equals("/buyAd")) { //购买广告
            labName = "aid";
            labValue = getIntent().getStringExtra("aid");
            title.setText(getIntent().getStringExtra("title"));
            UrlPathUtils.toSetLogoOrPic(img, getIntent().getStringExtra("pic"));
            payResult = "广告发布成功，等待审核！";
        } else if (urlPath.equals("/buysmsSec")) { //购买短信或者小秘书
            labName = "num";
            // A missing "num" extra becomes "0". The "type" extra read below must be present, or
            // type.equals throws.
            labValue = "" + getIntent().getIntExtra("num", 0);
            title.setText(getIntent().getStringExtra("title"));
            type = getIntent().getStringExtra("type");
            if (type.equals("secret")) {
                CommonUseUtils.showImageByLocalUri(img, "assets://order_secret.png", ImageView.ScaleType.CENTER_CROP);
            } else {
                CommonUseUtils.showImageByLocalUri(img, "assets://order_message.png", ImageView.ScaleType.CENTER_CROP);
            }
        } else if (urlPath.equals("/buyActivity")) { //购买交流服务(活动)
            labName = "aid";
            labValue = getIntent().getStringExtra("aid");
            title.setText(getIntent().getStringExtra("title"));
            UrlPathUtils.toSetLogoOrPic(img, getIntent().getStringExtra("pic"));
            // Only the two paths /buyActivity and /buySupply set this intent; it is started after
            // the dialog is closed.
            intent = new Intent(".friendly.activity.AccMainActivity");
            intent.putExtra("currentFrag", 1544);
            payResult = "支付成功！";
        } else if (urlPath.equals("/buySupply")) { //购买供需服务
            labName = "aid";
            labValue = getIntent().getStringExtra("aid");
            title.setText(getIntent().getStringExtra("title"));
            UrlPathUtils.toSetLogoOrPic(img, getIntent().getStringExtra("pic"));
            intent = new Intent(".friendly.activity.AccMainActivity");
            intent.putExtra("currentFrag", 1536);
            payResult = "支付成功！";
        }

        //设置合计金额的颜色
        total.setText(TextColorSizeUtils.setTextPartColorByNeed(money, 3, money.length(), ContextCompat.getColor(instance, R.color.colorGoldenAds)));

        //选择支付方式
        radioG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.aliPay_payOrderFrag) {
                    methodPay = "1";
                } else if (checkedId == R.id.weChatPay_payOrderFrag) {
                    methodPay = "2";
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // methodPay is only set by the radio listener above, so the request starts only
                // after a method has been chosen.
                if (!TextUtils.isEmpty(methodPay)) {
                    //获取订单号后提交订单
                    getOrderNoByUrl();

                    // The order request runs asynchronously, so the dialog opens at once with its
                    // initial "支付……" text while the reply is still pending.
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                } else {
                    UrlPathUtils.setupToast(instance, "请选择支付方式");
                }
            }
        });
    }

    //设置点击
    @OnClick({R.id.back_submitOrderAct})
    private void setUpOnClick(View view) {
        switch (view.getId()) {
            case R.id.back_submitOrderAct:
                // The back control leaves without placing an order.
                finish();
                break;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    //获取订单号
    private synchronized void getOrderNoByUrl() {
        // This is the first of two requests: a reply with code 0 carries the order number in
        // "data", which is passed to submitOrder. Any other reply, or one that cannot be parsed,
        // shows a generic failure toast. Only Resources.NotFoundException is caught here.
        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                try {
                    MyLog.i("orderInfo", "result:" + result);
                    JSONObject jsonObject = JSON.parseObject(result);
                    if (jsonObject != null && jsonObject.getInteger("code") == 0) {
                        String data = jsonObject.getString("data");
                        submitOrder(data);
                    } else {
                        UrlPathUtils.setupToast(instance, getResources().getString(R.string.failed));
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        RequestParams params = UrlPathUtils.backUrlWithApi("/getOrderNum");
        httpUtilsDownload.downloadDataByNew(params);
    }

    //提交订单
    private synchronized void submitOrder(String orderNoNum) {
        // The order number is stored in the field as well as being sent below.
        orderNo = orderNoNum;

        httpUtilsDownload = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                MyLog.i("orderInfo", "result" + result);

                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null && jsonObject.getInteger("code") == 0) {
                    String payInfo = jsonObject.getString("data");
                    // For Alipay, "data" is passed unchanged as the order string; otherwise it is
                    // treated as the JSON of WeChat payment fields and parsed in payWeChat.
                    if (methodPay.equals("1")) { //阿里支付
                        payV2(payInfo);
                    } else { //微信支付
                        // When WeChat is missing or too old, a toast is shown and isDismiss is
                        // set, so the next tap on the dialog button closes the screen.
                        if (!api.isWXAppInstalled()) {
                            Toast.makeText(instance, "请先安装微信应用", Toast.LENGTH_SHORT).show();
                            isDismiss = true;
                            sure.setClickable(true);
                        } else if (!api.isWXAppSupportAPI()) {
                            Toast.makeText(instance, "请先更新微信应用", Toast.LENGTH_SHORT).show();
                            isDismiss = true;
                            sure.setClickable(true);
                        }
                        payWeChat(jsonObject.getString("data"));
                    }
                } else {
                    // The server's own "errorMessage" is shown when the reply parsed; a generic
                    // failure text is shown when it did not.
                    if (jsonObject != null) {
                        UrlPathUtils.setupToast(instance, jsonObject.getString("errorMessage"));
                    } else {
                        UrlPathUtils.setupToast(instance, getResources().getString(R.string.failed));
                    }
                }
            }
        });

        //传入参数
        //通用参数
        requestParamsOrder.addBodyParameter("from", "app");

        // /directPay sends "amount" instead of labName and labValue, using the raw "money" extra
        // rather than the display string in money.
        if (!urlPath.equals("/directPay")) {
            requestParamsOrder.addBodyParameter(labName, labValue);
        } else {//批量购买VIP特别对待
            requestParamsOrder.addBodyParameter("amount", getIntent().getStringExtra("money"));
        }

        // The type codes and success text for /buysmsSec are chosen here, because onCreate sets no
        // payResult for that path.
        if (urlPath.equals("/buysmsSec")) {
            if (getIntent().getStringExtra("type").equals("secret")) {
                requestParamsOrder.addBodyParameter("type", "6");
                payResult = "小秘书充值成功！";
            } else {
                requestParamsOrder.addBodyParameter("type", "5");
                payResult = "短信充值成功！";
            }
        }

        requestParamsOrder.addBodyParameter("orderNum", orderNo);
        requestParamsOrder.addBodyParameter("paytype", methodPay);
        httpUtilsDownload.downloadDataByNew(requestParamsOrder);
    }

    /**
     * 支付宝支付业务
     */
    public void payV2(final String orderInfo) { //(从服务器获取的订单信息)


        // PayTask.payV2 blocks until the user leaves the Alipay flow, so it runs on a new thread,
        // and its result reaches the UI only through mHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {

                PayTask alipay = new PayTask(instance);
                alipay.getVersion();
                // The second argument asks the Alipay SDK to show its own loading indicator.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                MyLog.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /*
    * 微信支付
    * */
    private void payWeChat(String payInfo) {
        // submit stays disabled while the WeChat request is built, and it is enabled again at the
        // end whether or not that succeeded.
        submit.setEnabled(false);
        Toast.makeText(this, "获取订单中...", Toast.LENGTH_SHORT).show();

        try {
            // The reply must carry the keys partnerid, prepayid, noncestr, timestamp, package and
            // sign. If timestamp is missing, getLong returns null and toString throws, which the
            // catch below reports.
            JSONObject json = JSON.parseObject(payInfo);
            if (json != null) {
                PayReq req = new PayReq();
                req.appId = "YOUR_WECHAT_APP_ID";
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getLong("timestamp").toString();
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");

                // The app is registered with the WeChat SDK before each request is sent.
                api.registerApp("YOUR_WECHAT_APP_ID");
                api.sendReq(req);

                // This flag is only reached once sendReq has been called; onResume then shows the
                // outcome when the user comes back from WeChat.
                isPayWeChat = true;
            }
        } catch (Exception e) {
            // Any parse or SDK exception is logged and shown as a toast; isPayWeChat then stays
            // false.
            MyLog.e("PAY_GET", "异常：" + e.getMessage());
            Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        submit.setEnabled(true);
    }

    //支付结果对话框
    private void payResultDialog() {
        // Builds the single result dialog once, from onCreate, and keeps its views in fields for
        // the other callbacks.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_alert_audit, null);
        textView = (TextView) view.findViewById(R.id.text_alertDialog);
        sure = (TextView) view.findViewById(R.id.sure_auditDialog);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar2);

        textView.setText("支付……");
        textView.setVisibility(View.VISIBLE);

        builder.setView(view);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While no result has arrived, a tap switches the dialog to the spinner and
                // disables the button, so the user cannot close it mid-payment.
                if (!isDismiss) { //支付查询结果
                    progressBar.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                    sure.setClickable(false);
                    sure.setEnabled(false);
                } else { //消失对话框
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        instance.finish();
                        // The follow-up screen is opened only for paths that set intent in
                        // onCreate; the other paths just finish.
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Touching outside the dialog does nothing, but cancelling it, for example with the back
        // key, finishes the activity.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                instance.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLog.i("submitOrder", "isPayWeChat:" + isPayWeChat);
        // A return from the WeChat app arrives here, because WeChat reports its result outside
        // this activity.
        if (isPayWeChat) {
            sure.setClickable(true);
            sure.setEnabled(true);
            isDismiss = true;
            progressBar.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);

            // The outcome comes from the stored boolean "payResult", which defaults to false, so a
            // missing value shows the failure text.
            if (ApplicationUtils.sharedPreferences.getBoolean("payResult", false)) {
                textView.setText(payResult);
            } else {
                textView.setText("支付失败");
            }

            // The flag is cleared so that later resumes do not show the result again.
            isPayWeChat = false;
        }
    }

    //检查支付结果
    private synchronized void judgePayResult() {
        httpUtilsResultPay = new HttpUtilsDownload(new HttpUtilsDownload.BackInfoInterface() {
            @Override
            public void backInfo(String result) {
                sure.setClickable(true);
                sure.setEnabled(true);
                isDismiss = true;
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);

                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null && jsonObject.getInteger("code") == 0) {
                    MyLog.i("submitOrder", "result:" + result);

                    if (jsonObject.getInteger("data") == 2) { //支付成功
                        textView.setText("支付成功！");
                    } else { //支付失败
                        textView.setText("支付失败！");
                    }
                } else {
                    textView.setText("支付失败");
                }
            }
        });
        payResultParams = UrlPathUtils.backUrlWithApi("/checkPay");

        payResultParams.addBodyParameter("orderNum", orderNo);
        payResultParams.addBodyParameter("aid", labValue);
        if (urlPath.equals("/buyVip")) {
            payResultParams.addBodyParameter("type", "1");
        } else if (urlPath.equals("/buyAd")) {
            payResultParams.addBodyParameter("type", "4");
        } else if (urlPath.equals("/buysmsSec")) {
            if (getIntent().getStringExtra("type").equals("secret")) {
                payResultParams.addBodyParameter("type", "6");
            } else {
                payResultParams.addBodyParameter("type", "5");
            }
        } else if (urlPath.equals("/buyActivity")) {
            payResultParams.addBodyParameter("type", "2");
        } else if (urlPath.equals("/buySupply")) {
            payResultParams.addBodyParameter("type", "3");
        }
    }
}
