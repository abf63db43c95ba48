/*
 * Shows the amount to pay and lets the user pick one of three payment methods. Only when method is
 * "aliPay" does it ask GetPayUrlViewModel for a pay payload, which it hands to WebActivity. Once
 * that payload arrives, a main-looper Handler polls OrderRepository.queryStatus for the order
 * every 5 s. Any status other than "PROCESSING" stops polling and opens OrderDetailActivity. The
 * token, price and order number come from the launching Intent. isRunning is the one flag shared
 * by startTimer, stopTimer and the repeating runnable, and onDestroy clears it so polling ends
 * with the screen.
 */
package com.obvazo.lab.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.obvazo.lab.R;
import com.obvazo.lab.entity.response.order.PayUrlResponse;
import com.obvazo.lab.repository.order.OrderRepository;
import com.obvazo.lab.util.ToastUtils;
import com.obvazo.lab.viewmodel.order.GetPayUrlViewModel;

import java.util.Objects;

public class CashDeskActivity extends AppCompatActivity {
    private TextView money,confirm_pay;
    private ImageView back;
    /**
     * method holds the chosen pay channel key, and its default "aliPay" matches zfb_checkbox being
     * checked in initView. openId and ifH5 are never reassigned here and reach getData unchanged.
     */
    private String method ="aliPay",orderNo,token,openId="";
    private CheckBox wx_checkbox,zfb_checkbox,card_checkbox;
    private Boolean ifH5 =false;
    private OrderRepository orderRepository;
    private Handler handler;
    private Runnable runnable;
    /**
     * isRunning gates the polling chain: the runnable re-posts itself only while this is true.
     */
    private boolean isRunning = false;
    private GetPayUrlViewModel getPayUrlViewModel;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_cash_desk);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
        initListener();
    }
    private void initView(){
        money=findViewById(R.id.money);
        back=findViewById(R.id.back);
        confirm_pay=findViewById(R.id.confirm_pay);
        wx_checkbox=findViewById(R.id.wx_checkbox);
        zfb_checkbox=findViewById(R.id.zfb_checkbox);
        card_checkbox=findViewById(R.id.card_checkbox);
        zfb_checkbox.setChecked(true);
        // The extras are read once; orderNo is later used both for status polling and as the extra
        // passed to OrderDetailActivity.
        token=getIntent().getStringExtra("token");
        money.setText(getIntent().getStringExtra("payPrice")+" 元");
        orderNo=getIntent().getStringExtra("orderNo");
        getPayUrlViewModel =new ViewModelProvider(this).get(GetPayUrlViewModel.class);
        orderRepository=new OrderRepository();
        handler = new Handler(Looper.getMainLooper());
        // The runnable checks isRunning before working, so a tick already queued when stopTimer
        // runs does nothing. Otherwise it polls and re-posts itself, giving runs at about 0 s, 5 s
        // and 10 s after startTimer.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (isRunning) {
                    // 执行您的任务
                    performTask();

                    // 5 秒后再次执行任务
                    handler.postDelayed(this, 5000);
                }
            }
        };
    }
    private void startTimer() {
        // The guard keeps a second call from posting a second, parallel chain of ticks.
        if (!isRunning) {
            isRunning = true;
            handler.post(runnable); // 开始定时任务
        }
    }

    private void stopTimer() {
        isRunning = false;
        // Clearing the flag alone would still let one queued tick fire; removing the callback
        // drops it.
        handler.removeCallbacks(runnable); // 停止定时任务
    }

    private void performTask() {
        // 查询订单支付状态
        Log.d("Timer", "任务执行中... 时间：" + System.currentTimeMillis());

        // The handler already runs on the main looper, so this wrapped work is already on the UI
        // thread and runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new observer is attached to a fresh queryStatus result on every poll, one
                // every 5 s. With code 200, any status other than "PROCESSING" ends polling and
                // opens the order detail; an answer that lands once polling has stopped opens
                // nothing.
                orderRepository.queryStatus(orderNo).observeForever(response -> {
                    // A failed or non-200 response leaves the timer running, so the next tick
                    // retries.
                    if(response != null && response.getCode() == 200 && isRunning){
                        // getData() is compared through toString(), so the status must render
                        // exactly as "PROCESSING" for polling to go on.
                        if(!response.getData().toString().equals("PROCESSING")){
                            stopTimer();
                            Intent intent = new Intent(getApplicationContext(), OrderDetailActivity.class);
                            intent.putExtra("orderNo", orderNo);
                            startActivity(intent);
                        }
                    }
                });
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer(); // 在销毁时停止定时任务
    }

    private void initListener(){
        back.setOnClickListener(v->finish());
        // A CheckBox toggles itself before its click listener runs, so each listener re-checks its
        // own box. Clicking the selected box again keeps it selected, and the three boxes act as a
        // single-choice group.
        wx_checkbox.setOnClickListener(v->{wx_checkbox.setChecked(true);
                                            zfb_checkbox.setChecked(false);
                                            card_checkbox.setChecked(false);method ="wechatPay";});
        zfb_checkbox.setOnClickListener(v->{wx_checkbox.setChecked(false);
                                            zfb_checkbox.setChecked(true);
                                            card_checkbox.setChecked(false);method ="aliPay";});
        card_checkbox.setOnClickListener(v->{wx_checkbox.setChecked(false);
                                            zfb_checkbox.setChecked(false);
                                            card_checkbox.setChecked(true);method ="quickPay";});
        confirm_pay.setOnClickListener(v -> {
            // Any method other than "aliPay" stops here with a toast, so the pay-URL request is
            // made only for that value.
            if(!Objects.equals(method, "aliPay")){
                ToastUtils.showToast(this,"暂时只支持支付宝支付");
                return;
            }
            // On each value the payload goes to WebActivity and polling begins; startTimer's guard
            // keeps repeated values from starting more chains.
            getPayUrlViewModel.getData(token, method, openId, ifH5).observe(this, new Observer<PayUrlResponse>() {
                @Override
                public void onChanged(PayUrlResponse payUrlResponse) {
                    String payload = payUrlResponse.getPayload();
                    Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                    intent.putExtra("payload", payload);
                    startActivity(intent);
                    startTimer();
                }
            });
            // Errors arrive on a separate LiveData and are only shown as a toast, without starting
            // polling.
            getPayUrlViewModel.getErrorMessage().observe(this, new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    // 处理错误消息的逻辑
                    ToastUtils.showToast(getApplicationContext(), s);
                }
            });
        });
    }
}
