/*
 * Shows the user's benefit records as a paged list filtered by one of three tabs, above which sit
 * totals labelled pending and completed. A tab change or pull-to-refresh clears the shared
 * allBenefits list through resetStatus and/or resetLoadState and restarts at page 1. loadBenefits
 * then fetches the first page, and updateBenefitList installs an adapter over allBenefits. Later
 * pages come from loadNextPage, triggered by scrolling near the end or by checkAndLoadMoreIfNeeded
 * when every record fits on screen, and are appended to the same list. loadGeneration stamps each
 * request so answers arriving after a reset are dropped, while isLoading and isLastPage keep
 * next-page requests from overlapping or running past the end.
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
import com.obvazo.lab.adapter.BenefitListAdapter;
import com.obvazo.lab.entity.response.user.BenefitTotalResponse;
import com.obvazo.lab.model.user.Benefit;
import com.obvazo.lab.viewmodel.user.BenefitListViewModel;
import com.obvazo.lab.viewmodel.user.BenefitTotalViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的分红界面
 */
public class BenefitActivity extends AppCompatActivity {

    /**
     * Supplies the totals shown in waited and finished; it is observed once, in initView.
     */
    private BenefitTotalViewModel benefitTotalViewModel;
    private BenefitListViewModel benefitListViewModel;
    private LinearLayout all_benefit, wait_send, finish_benefit;
    private RecyclerView order_list;
    private ImageView back;
    private TextView waited, finished;
    private TextView all_benefit_text, wait_send_text, finish_benefit_text;
    private View all_benefit_view, wait_send_view, finish_benefit_view;    // 当前选择状态 (0:全部, 1:待发放, 2:已完结)
    /**
     * Sent as the status argument of every list request; the tab handlers keep it in step with the
     * highlighted tab.
     */
    private Integer status = 0;
    /**
     * The single list every adapter is built over. Paging appends to it and resets clear it in
     * place, so the current adapter and the next-page path always point at the same data.
     */
    private List<Benefit> allBenefits; // 存储所有已加载的数据
    /**
     * Null until the first non-empty page arrives; each notify call outside updateBenefitList
     * checks for that.
     */
    private BenefitListAdapter benefitListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    // 分页相关
    private Integer page = 1;
    /**
     * Page size. A page shorter than this marks the end; for example, 13 records with size 20 sets
     * isLastPage.
     */
    private Integer size = 20;
    /**
     * True from the start of a next-page request until its answer is handled; meanwhile the scroll
     * listener and the fill check do not start another request.
     */
    private Boolean isLoading = false;
    private Boolean isLastPage = false;
    /**
     * Set by pull-to-refresh. While true, loadBenefits skips the loading indicator and stops the swipe
     * spinner when data arrives.
     */
    private boolean isRefreshing = false;
    /** Raised by each reset; an answer to a request made before the last reset is dropped. */
    private int loadGeneration = 0;
    // 用于线程安全的UI更新
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_benefit);
        // Pads the root view by the system bar insets so the edge-to-edge layout stays clear of
        // the bars; the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
        initListener();
    }

    /**
     * 初始化视图组件
     */
    private void initView() {
        back = findViewById(R.id.back);
        order_list = findViewById(R.id.order_list);
        waited = findViewById(R.id.waited);
        finished = findViewById(R.id.finished);
        all_benefit = findViewById(R.id.all_benefit);
        wait_send = findViewById(R.id.wait_send);
        finish_benefit = findViewById(R.id.finish_benefit);
        all_benefit_text = findViewById(R.id.all_benefit_text);
        wait_send_text = findViewById(R.id.wait_send_text);
        finish_benefit_text = findViewById(R.id.finish_benefit_text);
        all_benefit_view = findViewById(R.id.all_benefit_view);
        wait_send_view = findViewById(R.id.wait_send_view);
        finish_benefit_view = findViewById(R.id.finish_benefit_view);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout_my_order);
        benefitListViewModel = new ViewModelProvider(this).get(BenefitListViewModel.class);
        benefitTotalViewModel = new ViewModelProvider(this).get(BenefitTotalViewModel.class);
        allBenefits = new ArrayList<>();
        // resetStatus greys every tab, sets status 0 and empties the list; the next two lines then
        // highlight the all tab to match.
        initStatus();
        all_benefit_text.setTextColor(getColor(R.color.black));
        all_benefit_view.setVisibility(View.VISIBLE);
        // The first page is requested before the scroll listener exists. The listener cannot page
        // anyway until updateBenefitList installs a layout manager.
        loadBenefits();
        initScrollListener();
        // Totals are requested once here; tab changes and pull-to-refresh do not refresh them.
        benefitTotalViewModel.getList().observe(this, new Observer<BenefitTotalResponse>() {
            @Override
            public void onChanged(BenefitTotalResponse benefitTotalResponse) {
                // A null response leaves the total labels as they were.
                if (benefitTotalResponse == null){
                    return;
                }
                waited.setText("待发放: "+benefitTotalResponse.getIssue());
                finished.setText("已完结: "+benefitTotalResponse.getCompleted());
            }
        });
    }

    /**
     * 初始化事件监听器
     */
    private void initListener() {
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // 标记当前是下拉刷新
            isRefreshing = true;
            // resetLoadState raises loadGeneration before the new first page is requested, so any
            // answer still pending for the old list is ignored.
            resetLoadState();
            // 重新加载数据
            loadBenefits();
            // The spinner is stopped right away rather than when the answer arrives.
            swipeRefreshLayout.setRefreshing(false);
        });

        back.setOnClickListener(v -> finish());

        // Tab handlers share one order: resetStatus (status 0, all tabs grey, list cleared), then
        // this tab's status and highlight, then resetLoadState (page 1, paging flags cleared) and
        // the load. Swapping the first two would lose the chosen status.
        all_benefit.setOnClickListener(v -> {
            resetStatus(); // 重置状态
            status = 0; // 设置为全部
            all_benefit_text.setTextColor(getColor(R.color.black));
            all_benefit_view.setVisibility(View.VISIBLE);
            // resetStatus has already emptied allBenefits. Here the loadGeneration increment is
            // what discards answers still arriving for the previous tab.
            resetLoadState();
            loadBenefits();
        });

        wait_send.setOnClickListener(v -> {
            resetStatus(); // 重置状态
            status = 1; // 设置为待发放
            wait_send_text.setTextColor(getColor(R.color.black));
            wait_send_view.setVisibility(View.VISIBLE);
            resetLoadState();
            loadBenefits();
        });

        finish_benefit.setOnClickListener(v -> {
            resetStatus(); // 重置状态
            status = 2; // 设置为已完结
            finish_benefit_text.setTextColor(getColor(R.color.black));
            finish_benefit_view.setVisibility(View.VISIBLE);
            resetLoadState();
            loadBenefits();
        });
    }

    /**
     * 初始化状态
     */
    private void initStatus() {
        getIntent().getStringExtra("flag");
        resetStatus();
    }

    /**
     * 重置所有状态
     */
    private void resetStatus() {
        status = 0;

        // 重置选项卡的文字颜色
        all_benefit_text.setTextColor(getResources().getColor(R.color.grey));
        wait_send_text.setTextColor(getResources().getColor(R.color.grey));
        finish_benefit_text.setTextColor(getResources().getColor(R.color.grey));

        // 重置选项卡下标视图
        all_benefit_view.setVisibility(View.INVISIBLE);
        wait_send_view.setVisibility(View.INVISIBLE);
        finish_benefit_view.setVisibility(View.INVISIBLE);

        // 清除旧数据
        allBenefits.clear();
        // No adapter exists until the first page arrives, so there may be nothing to notify.
        if (benefitListAdapter != null) {
            benefitListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化RecyclerView滚动监听，实现分页加载
     */
    private void initScrollListener() {
        // Paging is driven only by downward scrolls and by the fill check, never by upward
        // scrolls.
        order_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 上滑时触发加载下一页
                if (dy > 0 && !isLoading && !isLastPage) {
                    // The cast relies on updateBenefitList installing a LinearLayoutManager.
                    // Before the first data there is none, and the null check stops here.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        // Example: with 20 items, 8 on screen and the first visible at position 7,
                        // 8 + 7 = 15 reaches 20 - 5, so the next page is requested.
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                        // 当滑动到倒数第5个item时加载下一页
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount - 5) {
                            loadNextPage();
                        }
                    }
                }
            }
        });
    }

    /**
     * 加载下一页数据
     */
    private void loadNextPage() {
        // 使用isFinishing检查防止在Activity销毁时加载
        if (isLoading || isLastPage || isFinishing() || isDestroyed()) {
            return;
        }

        // The flag is set before the request goes out, so scroll events arriving while it is
        // pending return early.
        isLoading = true;
        showLoading();
        // page itself advances only when the answer brings records, so an empty answer leaves it
        // unchanged.
        final int nextPage = page + 1; // 预计的下一页
        // Captured so the callback can tell whether a reset happened while the request was in
        // flight.
        final int generation = loadGeneration;

        // 加载下一页数据
        benefitListViewModel.getList(nextPage, size, status).observe(this, new Observer<List<Benefit>>() {
            @Override
            public void onChanged(List<Benefit> newBenefits) {
                // Posting defers the handling to a later main-thread message, and the activity
                // state and generation are checked again there.
                mainHandler.post(() -> {
                    // 再次检查Activity状态
                    if (isFinishing() || isDestroyed() || generation != loadGeneration) {
                        // A stale answer returns here without touching isLoading; resetLoadState
                        // has already cleared that flag for the new list.
                        return;
                    }

                    isLoading = false;
                    hideLoading();

                    if (newBenefits != null && !newBenefits.isEmpty()) {
                        // 有数据返回，更新页码
                        page = nextPage;

                        // 计算插入位置
                        int positionStart = allBenefits.size();
                        // Appending to the list the adapter wraps keeps the inserted range
                        // consistent. For example, 20 existing records plus 20 new ones inserts
                        // positions 20 to 39.
                        allBenefits.addAll(newBenefits);

                        // 通知适配器数据变化
                        if (benefitListAdapter != null) {
                            benefitListAdapter.notifyItemRangeInserted(positionStart, newBenefits.size());
                        }

                        // 检查是否还有更多数据
                        if (newBenefits.size() < size) {
                            // A short page ends paging, so no further next-page requests start.
                            isLastPage = true;
                        } else {
                            // 如果加载后内容太少，延迟后继续检查加载
                            if (positionStart + newBenefits.size() < 10) {
                                // The fill check runs only while fewer than 10 records are loaded
                                // in total, after a 300 ms delay.
                                mainHandler.postDelayed(() -> {
                                    checkAndLoadMoreIfNeeded();
                                }, 300); // 延迟300ms避免过于频繁的加载
                            }
                        }
                    } else {
                        // 没有更多数据，设置为最后一页
                        isLastPage = true;
                    }
                });
            }
        });
    }

    /**
     * 检查是否需要加载更多数据以填满屏幕
     */
    private void checkAndLoadMoreIfNeeded() {
        // 快速检查，避免不必要的布局遍历
        if (isLastPage || isLoading || isFinishing() || isDestroyed()) {
            return;
        }

        // 延后到主线程消息队列中获取布局信息
        mainHandler.post(() -> {
            // The cast holds because updateBenefitList installs a LinearLayoutManager. The null
            // checks return early when no page has arrived yet.
            LinearLayoutManager layoutManager = (LinearLayoutManager) order_list.getLayoutManager();
            if (layoutManager == null || benefitListAdapter == null) {
                return;
            }

            // totalItemCount <= visibleItemCount means every record is already on screen, for
            // example 6 records with 6 children. No scroll could trigger paging then, so the next
            // page is requested directly.
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();

            // 确保至少有一个item可见
            if (layoutManager.findFirstVisibleItemPosition() >= 0 &&
                    totalItemCount <= visibleItemCount) {
                // 所有item都已可见时才加载更多
                loadNextPage();
            }
        });
    }

    /**
     * 重置加载状态
     */
    private void resetLoadState() {
        // Raising the generation first makes every in-flight list answer stale.
        loadGeneration++;
        page = 1;
        // Cleared in place, so the existing adapter, which still wraps this list, is told below
        // that it is now empty.
        allBenefits.clear();
        isLoading = false;
        isLastPage = false;
        isRefreshing = false; // 重置刷新标记
        if (benefitListAdapter != null) {
            benefitListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 按当前状态加载分红列表
     */
    private void loadBenefits() {
        // 检查是否是下拉刷新
        if (!isRefreshing) {
            showLoading();
        }
        // Captured for the same stale-answer check as in loadNextPage.
        final int generation = loadGeneration;

        // Each call registers a new observer on the LiveData returned for these arguments.
        // Observers stay registered until the activity is destroyed, and the generation check
        // keeps older ones from changing the list.
        benefitListViewModel.getList(page, size, status).observe(this, new Observer<List<Benefit>>() {
            @Override
            public void onChanged(List<Benefit> benefits) {
                // 确保在主线程中操作UI
                mainHandler.post(() -> {
                    // 检查Activity状态
                    if (isFinishing() || isDestroyed() || generation != loadGeneration) {
                        return;
                    }

                    updateBenefitList(benefits);

                    // 如果是下拉刷新，在数据加载完成后结束刷新动画
                    if (isRefreshing) {
                        // The flag is cleared before the spinner stops, so the next load shows the
                        // loading indicator again.
                        isRefreshing = false;
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    hideLoading();
                });
            }
        });
    }

    /**
     * 更新列表数据
     */
    private void updateBenefitList(List<Benefit> newBenefits) {
        // newBenefits must not be null; an empty list is handled below.
        Log.e("更新全部数据", Arrays.toString(newBenefits.toArray()));

        // 非第一页且无数据，说明已是最后一页
        if (newBenefits.isEmpty() && page != 1) {
            // An empty page after the first marks the end. An empty first page falls through and
            // leaves the list as the reset left it, empty.
            isLastPage = true;
            return;
        }

        if (!newBenefits.isEmpty()) {
            // On page 1 the list is cleared again, so a first page never stacks on top of older
            // records.
            if (page == 1) {
                allBenefits.clear();
            }

            int positionStart = allBenefits.size();
            allBenefits.addAll(newBenefits);

            Log.e("数据更新", "新增" + newBenefits.size() + "条，总数据量：" + allBenefits.size());

            // Every non-empty answer installs a new adapter and layout manager over the same
            // allBenefits list. The field then points at this newest adapter, which is the one
            // loadNextPage notifies.
            benefitListAdapter = new BenefitListAdapter(
                    getApplicationContext(),
                    R.layout.layout_benefit_item,
                    allBenefits
            );

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            order_list.setLayoutManager(layoutManager);
            order_list.setAdapter(benefitListAdapter);

            // Page 1 refreshes the whole list; later pages report only the inserted range.
            if (page == 1) {
                benefitListAdapter.notifyDataSetChanged();
            } else {
                benefitListAdapter.notifyItemRangeInserted(positionStart, newBenefits.size());
            }

            // 第一次加载后，检查是否需要自动加载更多
            if (page == 1 && newBenefits.size() > 0) {
                // After the first page, a check 500 ms later asks for the next page if every
                // record fits on screen, since no scroll would trigger it.
                mainHandler.postDelayed(() -> {
                    checkAndLoadMoreIfNeeded();
                }, 500);
            }
        }
    }

    /**
     * 显示加载动画
     */
    private void showLoading() {
    }

    /**
     * 隐藏加载动画
     */
    private void hideLoading() {
    }
}
