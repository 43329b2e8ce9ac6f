/*
 * Takes a payment amount and, when it parses to a positive number, opens SubmitOrderActivity with
 * methodClass "/directPay" and the typed text as money. A TextWatcher reshapes the input as it is
 * typed: it keeps at most two decimals, turns a leading '.' into "0.", and allows only '.' after a
 * leading 0.
 */
package com.dalvivex.www.friendly.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalvivex.www.friendly.BaseActivity;
import com.dalvivex.www.friendly.R;
import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.UrlPathUtils;

public class BatchVipActivity extends BaseActivity {
    private ImageView backImg;
    private EditText moneyInput;
    private Button btn;
    private Intent intentSub;
    private float allMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_vip);
        moneyInput = (EditText) findViewById(R.id.money_batchVipAct);
        btn = (Button) findViewById(R.id.sure_batchVipAct);
        backImg = (ImageView) findViewById(R.id.back_batchVipAct);
        // One intent is reused for every tap; its money extra is overwritten each time.
        intentSub = new Intent(this, SubmitOrderActivity.class);
        intentSub.putExtra("methodClass", "/directPay");
        //只能输入大于零的数
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //判断小数点后两位
                if (s.toString().contains(".")) {
                    // This counts the characters after the dot: for "12.345", 6-1-2 gives 3, which
                    // is more than 2, so the text is cut at index 2+3 to "12.34". setText calls
                    // the watcher again, which then finds nothing to change.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        moneyInput.setText(s);
                        moneyInput.setSelection(s.length());
                    }
                }

                //判断是否第一个输入是小数点，如果是显示0.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    moneyInput.setText(s);
                    moneyInput.setSelection(2);
                }

                //判断是否第一个输入是0，如果是则下一个输入的时候只能是小数点
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        moneyInput.setText(s.subSequence(0, 1));
                        moneyInput.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Empty text throws here and counts as 0, so the toast is shown instead of
                    // opening the order screen; "0." parses to 0 and gives the same result.
                    allMoney = Float.parseFloat(moneyInput.getText().toString().trim());
                } catch (NumberFormatException e) {
                    //输入为空或无法解析时按0处理
                    allMoney = 0;
                }
                //支付
                if (allMoney > 0) {
                    // The trimmed text is passed on, not the parsed float, so "0.50" reaches the
                    // order screen exactly as typed.
                    intentSub.putExtra("money", moneyInput.getText().toString().trim());
                    startActivity(intentSub);
                } else {
                    UrlPathUtils.setupToast(ApplicationUtils.context, "请输入正确购买金额");
                }
            }
        });

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
