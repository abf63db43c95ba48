package com.obvazo.lab.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvazo.lab.R;
import com.obvazo.lab.adapter.CustomerListAdapter;
import com.obvazo.lab.model.user.Custumer;
import com.obvazo.lab.util.ToastUtils;
import com.obvazo.lab.viewmodel.user.CustumerListViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的下级
 *
 * Target of the route /pages/users/login/myjunior (the route's query extras are not needed).
 * Lists the users the current user invited (GET /api/front/user/getInviteInfo without keywords) in
 * pages of `size`, in the same rows as 我的客户. Scrolling near the end loads the next page; pulling
 * down starts again from page 1.
 */
public class MyJuniorActivity extends BaseActivity {
    private ImageView back;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recycle;
    private TextView empty_text;

    private CustumerListViewModel custumerListViewModel;
    private CustomerListAdapter customerListAdapter;

    /**
     * The adapter is built on this same list object, so it is only cleared or appended in place.
     */
    private List<Custumer> juniors = new ArrayList<>();
    /**
     * page is the next page to request, starting at 1.
     */
    private int page = 1;
    private final int size = 20;
    private boolean isLoading = false;
    private boolean isLastPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_my_junior);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
        initListener();
        loadList();
    }

    private void initView() {
        back = findViewById(R.id.back);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recycle = findViewById(R.id.recycle);
        empty_text = findViewById(R.id.empty_text);

        custumerListViewModel = new ViewModelProvider(this).get(CustumerListViewModel.class);

        // The copy button uses this context, so it is the activity.
        customerListAdapter = new CustomerListAdapter(this, R.layout.layout_custumer_item, juniors);
        recycle.setLayoutManager(new LinearLayoutManager(this));
        recycle.setAdapter(customerListAdapter);
    }

    private void initListener() {
        back.setOnClickListener(v -> finish());

        swipeRefreshLayout.setOnRefreshListener(() -> {
            page = 1;
            isLastPage = false;
            isLoading = false;
            loadList();
        });

        recycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy <= 0 || isLoading || isLastPage) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 距离底部最后5条时加载下一页
                if (layoutManager != null
                        && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 5) {
                    loadList();
                }
            }
        });
    }

    private void loadList() {
        isLoading = true;
        final int requestPage = page;
        custumerListViewModel.getList(requestPage, size, "").observe(this, new Observer<List<Custumer>>() {
            @Override
            public void onChanged(List<Custumer> list) {
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                // A first page replaces what is shown, e.g. after a pull-down.
                if (requestPage == 1) {
                    juniors.clear();
                }
                if (list != null) {
                    juniors.addAll(list);
                }
                customerListAdapter.notifyDataSetChanged();
                // A short page is the last one.
                if (list == null || list.size() < size) {
                    isLastPage = true;
                } else {
                    page = requestPage + 1;
                }
                empty_text.setVisibility(juniors.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        // getList replaced the error LiveData, so it is fetched after the call. A failed page may
        // be asked for again by scrolling or pulling down.
        custumerListViewModel.getErrorMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (s == null) {
                    return;
                }
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                ToastUtils.showToast(getApplicationContext(), s);
            }
        });
    }
}
