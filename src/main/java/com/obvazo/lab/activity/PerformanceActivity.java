/*
 * Fetches the user's performance once, when the screen is created, and writes the first node's,
 * second node's and total figures into three text views. onCreate binds the views and gets the
 * view model in initView, which then starts the load. Both observers use this activity as
 * lifecycle owner, so results and error toasts arrive only while it is at least started.
 */
package com.obvazo.lab.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.obvazo.lab.R;
import com.obvazo.lab.entity.response.user.PerformanceResponse;
import com.obvazo.lab.util.ToastUtils;
import com.obvazo.lab.viewmodel.user.PerformanceViewModel;

/**
 * 我的业绩
 *
 * Shows the performance of the user's two nodes (客服1 / 客服2, node 0 / 1 as chosen in 代注册)
 * and their total, from GET /api/front/user/getPerformance.
 */
public class PerformanceActivity extends BaseActivity {
    private ImageView back;
    private TextView performance1;
    private TextView performance2;
    private TextView performance_text;

    private PerformanceViewModel performanceViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_performance);
        // Edge-to-edge drawing puts content under the system bars, so the root view is padded by
        // their insets each time they are applied.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
        initListener();
    }

    private void initView() {
        back = findViewById(R.id.back);
        performance1 = findViewById(R.id.performance1);
        performance2 = findViewById(R.id.performance2);
        performance_text = findViewById(R.id.performance_text);

        // ViewModelProvider keyed to this activity returns the same view model after a rotation
        // instead of a new one.
        performanceViewModel = new ViewModelProvider(this).get(PerformanceViewModel.class);
        // The load comes last in initView because its observer writes into the views bound above.
        loadPerformance();
    }

    private void initListener() {
        back.setOnClickListener(v -> finish());
    }

    private void loadPerformance() {
        performanceViewModel.getList().observe(this, new Observer<PerformanceResponse>() {
            @Override
            public void onChanged(PerformanceResponse performanceResponse) {
                // The three values go into the views as returned, with no formatting or currency
                // sign added.
                performance1.setText(performanceResponse.getOnePerformance());
                performance2.setText(performanceResponse.getTwoPerformance());
                performance_text.setText(performanceResponse.getTotalPerformance());
            }
        });
        // getList replaced the error LiveData, so it is fetched after the call.
        performanceViewModel.getErrorMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtils.showToast(getApplicationContext(), s);
            }
        });
    }
}
