package com.obvazo.lab.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.obvazo.lab.adapter.OrderListAdapter;
import com.obvazo.lab.model.order.Orders;
import com.obvazo.lab.util.ToastUtils;
import com.obvazo.lab.viewmodel.order.OrderViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 *
 * Orders by status tab: 全部 / 待付款 / 待发货 / 待收货 / 已完成, sent as the status query of
 * GET /api/front/order/list as "" / "0" / "1" / "4" / "6" (the codes OrderListAdapter labels).
 * The String extra "flag" (a title of the personal centre's order grid) picks the first tab; no
 * extra means 全部. Pages of 10 are appended when the list is scrolled near its end. The list is
 * loaded again from page 1 after the adapter removes a cancelled or deleted order, on pull to
 * refresh, and when the screen comes back (after paying or changing an order elsewhere).
 */
public class OrderListActivity extends BaseActivity {
    /**
     * Status query per tab, in tab order.
     */
    private static final String[] STATUS = {"", "0", "1", "4", "6"};

    private ImageView back;
    private LinearLayout[] tabs;
    private TextView[] tabTexts;
    private View[] tabViews;
    private TextView empty_text;
    private RecyclerView order_list;
    private SwipeRefreshLayout swipeRefreshLayout;

    private OrderViewModel orderViewModel;
    private OrderListAdapter orderListAdapter;
    /**
     * The adapter keeps this list itself and removes cancelled or deleted rows from it.
     */
    private final List<Orders> allOrders = new ArrayList<>();

    private int currentTab = 0;
    /**
     * Last page loaded.
     */
    private int page = 1;
    private final int size = 10;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Raised by every reload; answers to loads started before it are dropped.
     */
    private int generation = 0;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_order_list);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
        initListener();
        selectTab(tabOfFlag(getIntent().getStringExtra("flag")));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 从支付、订单详情等页面返回后刷新
        reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        back = findViewById(R.id.back);
        tabs = new LinearLayout[]{findViewById(R.id.all_order), findViewById(R.id.obligation),
                findViewById(R.id.wait_deliver), findViewById(R.id.wait_receive), findViewById(R.id.finished)};
        tabTexts = new TextView[]{findViewById(R.id.all_order_text), findViewById(R.id.obligation_text),
                findViewById(R.id.wait_deliver_text), findViewById(R.id.wait_receive_text), findViewById(R.id.finished_text)};
        tabViews = new View[]{findViewById(R.id.all_order_view), findViewById(R.id.obligation_view),
                findViewById(R.id.wait_deliver_view), findViewById(R.id.wait_receive_view), findViewById(R.id.finished_view)};
        empty_text = findViewById(R.id.empty_text);
        order_list = findViewById(R.id.order_list);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout_my_order);

        orderViewModel = new ViewModelProvider(this).get(OrderViewModel.class);

        // The adapter shows dialogs and starts PayActivity with this context, so it must be the
        // activity.
        orderListAdapter = new OrderListAdapter(this, R.layout.layout_order_list, allOrders);
        order_list.setLayoutManager(new LinearLayoutManager(this));
        order_list.setAdapter(orderListAdapter);
        // The adapter tells nobody when it cancels or deletes an order; it only removes the row.
        // The removal is the signal to load the tab again (a cancelled order stays under 全部).
        orderListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                // Posted, so the adapter finishes its own notifications first.
                mainHandler.post(() -> reload());
            }
        });
    }

    private void initListener() {
        back.setOnClickListener(v -> finish());

        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(v -> selectTab(index));
        }

        swipeRefreshLayout.setOnRefreshListener(() -> {
            reload();
            swipeRefreshLayout.setRefreshing(false);
        });

        order_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy <= 0 || isLoading || isLastPage) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                // 滑动到倒数第3个时加载下一页
                if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 3) {
                    loadPage(page + 1);
                }
            }
        });
    }

    /**
     * Grid title → tab. Unknown or missing titles open 全部.
     */
    private int tabOfFlag(String flag) {
        if (flag == null) {
            return 0;
        }
        switch (flag) {
            case "待付款":
            case "待支付":
                return 1;
            case "待发货":
                return 2;
            case "待收货":
                return 3;
            case "已完成":
                return 4;
            default:
                return 0;
        }
    }

    private void selectTab(int index) {
        currentTab = index;
        for (int i = 0; i < tabs.length; i++) {
            tabTexts[i].setTextColor(getColor(i == index ? R.color.colorPrimary : R.color.black));
            tabViews[i].setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
        }
        reload();
    }

    /**
     * Clears the list and loads page 1 of the current tab.
     */
    private void reload() {
        generation++;
        allOrders.clear();
        orderListAdapter.notifyDataSetChanged();
        isLastPage = false;
        isLoading = false;
        loadPage(1);
    }

    private void loadPage(int pageToLoad) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        isLoading = true;
        final int loadGeneration = generation;
        orderViewModel.getList(STATUS[currentTab], pageToLoad, size).observe(this, new Observer<List<Orders>>() {
            @Override
            public void onChanged(List<Orders> orders) {
                // An answer for an earlier tab or an earlier reload is dropped.
                if (loadGeneration != generation) {
                    return;
                }
                isLoading = false;
                page = pageToLoad;
                if (pageToLoad == 1) {
                    allOrders.clear();
                    allOrders.addAll(orders);
                    orderListAdapter.notifyDataSetChanged();
                } else {
                    int start = allOrders.size();
                    allOrders.addAll(orders);
                    orderListAdapter.notifyItemRangeInserted(start, orders.size());
                }
                // 不足一页说明已经是最后一页
                if (orders.size() < size) {
                    isLastPage = true;
                }
                empty_text.setVisibility(allOrders.isEmpty() ? View.VISIBLE : View.GONE);
                // A full page that does not fill the screen cannot be scrolled, so the next page
                // is asked for once the rows are laid out.
                if (!isLastPage) {
                    order_list.post(() -> {
                        if (loadGeneration == generation && !isLoading && !isLastPage
                                && !order_list.canScrollVertically(1)) {
                            loadPage(page + 1);
                        }
                    });
                }
            }
        });
        // getList replaced the error LiveData, so it is fetched after the call.
        orderViewModel.getErrorMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (s != null) {
                    isLoading = false;
                    ToastUtils.showToast(getApplicationContext(), s);
                }
            }
        });
    }
}
