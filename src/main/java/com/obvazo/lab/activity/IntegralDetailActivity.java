/*
 * Shows the user's integral records as a vertically paged list with three filter tabs,
 * pull-to-refresh and load-more on scroll. A tab click or a refresh calls resetLoadState and then
 * loadList, which asks IntegralListViewModel for page 1; updateIntegralList then replaces the list
 * with that answer. Later pages come from loadNextPage, started by the scroll listener or by
 * checkAndLoadMoreIfNeeded. All these paths share page, isLoading, isLastPage and loadGeneration,
 * so a reset must run before loadList: that sets page back to 1 and makes answers to older
 * requests get dropped.
 */
package com.obvazo.lab.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvazo.lab.R;
import com.obvazo.lab.adapter.IntegralListAdapter;
import com.obvazo.lab.model.user.Integral;
import com.obvazo.lab.viewmodel.user.IntegralListViewModel;

import java.util.ArrayList;
import java.util.List;

public class IntegralDetailActivity extends AppCompatActivity {

    private LinearLayout all_order;
    private View all_order_view;
    private TextView all_order_text;
    private LinearLayout income;
    private View income_view;
    private TextView income_text;
    private LinearLayout paid;
    private View paid_view;
    private TextView paid_text;
    private ImageView back;
    private RecyclerView integral_list;
    private IntegralListAdapter integralListAdapter;
    private IntegralListViewModel integralListViewModel;
    /**
     * Number of the next page to request; 1 means the next answer replaces the list, and after
     * each non-empty answer it points one past the page just shown.
     */
    private Integer page = 1;
    private Integer size = 10;
    /**
     * Set while a request is outstanding so loadList and loadNextPage do not start overlapping
     * requests; cleared when an accepted answer has been handled or by a reset.
     */
    private Boolean isLoading = false;
    /**
     * Once set, stops further load-more requests until the next reset.
     */
    private Boolean isLastPage = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isRefreshing = false;
    /** Raised by each reset; an answer to a request made before the last reset is dropped. */
    private int loadGeneration = 0;
    /**
     * Passed to the adapter at construction; every change to it below is followed by an adapter
     * notification.
     */
    private List<Integral> allIntegrals = new ArrayList<>();
    /**
     * Sent with every request as its string form "1".
     */
    Integer type = 1;
    /**
     * Filter sent with every request; empty for the all tab, otherwise the label string of the
     * chosen tab.
     */
    String action = "";

    /**
     * Answers are re-posted through this handler, and onDestroy clears its queue, so any deferred
     * work is discarded once the screen goes away.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_integral_detail);
        // Pads the root view by the system bar insets, because edge-to-edge drawing would
        // otherwise place content under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        initView();

        initListener();
    }

    private void initView() {
        all_order = findViewById(R.id.all_order);
        all_order_view = findViewById(R.id.all_order_view);
        all_order_text = findViewById(R.id.all_order_text);
        income = findViewById(R.id.income);
        income_view = findViewById(R.id.income_view);
        income_text = findViewById(R.id.income_text);
        paid = findViewById(R.id.paid);
        paid_view = findViewById(R.id.paid_view);
        paid_text = findViewById(R.id.paid_text);
        back = findViewById(R.id.back);
        integral_list = findViewById(R.id.integral_list);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout_my_integral);

        // 初始化积分列表
        integralListAdapter = new IntegralListAdapter(this, R.layout.layout_integral_item, allIntegrals);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        integral_list.setLayoutManager(layoutManager);
        integral_list.setAdapter(integralListAdapter);

        // 初始化ViewModel
        integralListViewModel = new ViewModelProvider(this).get(IntegralListViewModel.class);

        // 初始化滚动监听
        initScrollListener();

        // First load uses the all tab, since action starts empty.
        loadList();
    }

    private void initListener(){
        // Refresh throws away the loaded pages and fetches page 1 again with the current tab
        // filter.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            isRefreshing = true;
            resetLoadState();
            loadList();
            // Hides the spinner straight away, without waiting for the answer.
            swipeRefreshLayout.setRefreshing(false);
        });
        back.setOnClickListener(view -> finish());
        all_order.setOnClickListener(view -> {
            // Each tab first un-highlights all three tabs, then highlights itself, sets its filter
            // and reloads from page 1.
            resetStatus();
            all_order_text.setTextColor(getColor(R.color.colorPrimary));
            all_order_view.setVisibility(View.VISIBLE);
            action = "";
            resetLoadState();
            loadList();
        });
        income.setOnClickListener(view -> {
            resetStatus();
            income_text.setTextColor(getColor(R.color.colorPrimary));
            income_view.setVisibility(View.VISIBLE);
            action = "收入";
            resetLoadState();
            loadList();
        });
        paid.setOnClickListener(view -> {
            resetStatus();
            paid_text.setTextColor(getColor(R.color.colorPrimary));
            paid_view.setVisibility(View.VISIBLE);
            action = "支出";
            resetLoadState();
            loadList();
        });
    }

    private void resetStatus(){
        all_order_text.setTextColor(getColor(R.color.black));
        all_order_view.setVisibility(View.GONE);
        paid_text.setTextColor(getColor(R.color.black));
        paid_view.setVisibility(View.GONE);
        income_text.setTextColor(getColor(R.color.black));
        income_view.setVisibility(View.GONE);
    }

    /**
     * Raising loadGeneration makes any answer still in flight fail its generation check. Clearing
     * isLoading lets the following loadList start even while an older request is pending.
     */
    private void resetLoadState() {
        loadGeneration++;
        page = 1;
        allIntegrals.clear();
        isLoading = false;
        isLastPage = false;
        isRefreshing = false;
        // The adapter is notified only once it exists.
        if (integralListAdapter != null) {
            integralListAdapter.notifyDataSetChanged();
        }
    }

    private void loadList(){
        // A second call while a request is outstanding is ignored, not queued.
        if (isLoading) return;
        isLoading = true;
        showLoading();
        // Captured so that an answer arriving after a tab change or refresh can be recognised and
        // ignored.
        final int generation = loadGeneration;
        integralListViewModel.getList(page, size, type.toString(), action).observe(this, new Observer<List<Integral>>() {
            @Override
            public void onChanged(List<Integral> integrals) {
                mainHandler.post(() -> {
                    // A stale or late answer returns here before isLoading is cleared; the reset
                    // that made it stale has already cleared it.
                    if (isFinishing() || isDestroyed() || generation != loadGeneration) return;
                    updateIntegralList(integrals);
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    isLoading = false;
                    hideLoading();
                });
            }
        });
    }

    private void initScrollListener() {
        integral_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 仅在向下滚动时触发
                if (dy <= 0 || isLoading || isLastPage) return;

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // 当剩余3个item时预加载
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount - 3) {
                    loadNextPage();
                }
            }
        });
    }

    private void loadNextPage() {
        if (isLoading || isLastPage || isFinishing() || isDestroyed()) return;
        isLoading = true;
        showLoading();
        // page already holds the number to fetch, e.g. 2 after the first page; it is captured so
        // the update below does not depend on page changing meanwhile.
        int nextPage = page;
        final int generation = loadGeneration;
        integralListViewModel.getList(nextPage, size, type.toString(), action).observe(this, new Observer<List<Integral>>() {
            @Override
            public void onChanged(List<Integral> newIntegrals) {
                mainHandler.post(() -> {
                    if (isFinishing() || isDestroyed() || generation != loadGeneration) return;
                    // A non-empty page is appended and page becomes nextPage + 1; e.g. page 2 with
                    // 10 items moves page to 3 and inserts at positions 10 to 19.
                    if (newIntegrals != null && !newIntegrals.isEmpty()) {
                        // 先更新页码
                        page = nextPage + 1;
                        // 添加数据到列表
                        int startPosition = allIntegrals.size();
                        allIntegrals.addAll(newIntegrals);
                        // 通知适配器数据变化
                        if (integralListAdapter != null) {
                            integralListAdapter.notifyItemRangeInserted(startPosition, newIntegrals.size());
                        }
                        Log.d("LoadNextPage", "加载下一页成功，新页码：" + page + "，总数据量：" + allIntegrals.size());
                        // 判断是否到最后一页
                        if (newIntegrals.size() < size) {
                            // Fewer than size (10) items means the server has nothing beyond this
                            // page.
                            isLastPage = true;
                            Log.d("LoadNextPage", "已到最后一页");
                        }
                    } else {
                        // An empty or null answer also marks the end, and page stays unchanged.
                        isLastPage = true;
                        Log.d("LoadNextPage", "没有更多数据，已是最后一页");
                    }
                    isLoading = false;
                    hideLoading();
                });
            }
        });
    }

    /**
     * Handles only the answer to a page-1 request from loadList, so page is 1 on entry and becomes
     * 2 when data arrives.
     */
    private void updateIntegralList(List<Integral> integrals) {
        // A null answer leaves list and page untouched; the caller still clears isLoading.
        if (integrals == null) return;
        Log.d("UpdateList", "收到数据：" + integrals.size() + "条，当前页码：" + page);
        if (integrals.isEmpty()) {
            if (page == 1) {
                // 首次加载就没数据
                allIntegrals.clear();
                // Clearing the list on an empty first page also empties the view after a tab
                // switch.
                integralListAdapter.notifyDataSetChanged();
            } else {
                // 不是首次加载，没有更多数据了
                isLastPage = true;
            }
            return;
        }
        // 如果是第一页，清空列表
        if (page == 1) {
            allIntegrals.clear();
        }
        // 记录添加前的位置
        int startPosition = allIntegrals.size();
        // 添加新数据到列表
        allIntegrals.addAll(integrals);
        // 更新页码（注意：这里只在第一页时更新，因为loadNextPage中已经更新了）
        if (page == 1) {
            // e.g. 10 items on page 1 move page to 2, and the next loadNextPage asks for page 2.
            page = page + 1;
        }
        Log.d("UpdateList", "数据更新完成，新增" + integrals.size() + "条，总数据量：" + allIntegrals.size() + "，当前页码：" + page);
        // 通知UI更新
        if (page == 2) { // 第一页加载完成
            integralListAdapter.notifyDataSetChanged();
        } else { // 加载更多
            // Range insert keeps existing rows and animates only the new ones.
            integralListAdapter.notifyItemRangeInserted(startPosition, integrals.size());
        }
        // 判断是否到最后一页
        if (integrals.size() < size) {
            isLastPage = true;
            Log.d("UpdateList", "数据量小于请求量，已到最后一页");
        }
        // 如果数据不足一屏，自动加载下一页
        if (page == 2 && allIntegrals.size() < 5) {
            // Checked after a short delay so the RecyclerView has laid out the new rows before
            // their count is read.
            mainHandler.postDelayed(() -> checkAndLoadMoreIfNeeded(), 300);
        }
    }

    /**
     * Bails out early on a known last page or an active request, then reads the layout counts in a
     * later main-thread message.
     */
    private void checkAndLoadMoreIfNeeded() {
        if (isLastPage || isLoading || isFinishing() || isDestroyed()) return;
        mainHandler.post(() -> {
            LinearLayoutManager layoutManager = (LinearLayoutManager) integral_list.getLayoutManager();
            if (layoutManager == null || integralListAdapter == null) return;
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            // Requests more only when the adapter reports fewer items than the layout has attached
            // children.
            if (totalItemCount < visibleItemCount) {
                Log.d("CheckLoadMore", "数据不足一屏，自动加载更多");
                loadNextPage();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending posts, including the delayed load-more check, so none of them touches the
        // views after destruction.
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void hideLoading() {
    }

    private void showLoading() {
    }
}
