/*
 * Shows a paged customer list. loadCustomers fetches page `page` through the view model and hands
 * the answer to updateCustomerList, which rebuilds the adapter over the shared allCustomers list.
 * The scroll listener and checkAndLoadMoreIfNeeded call loadNextPage to append the following
 * pages. Refresh and search first go through resetLoadState, which bumps loadGeneration so that
 * every posted callback from before the reset ignores its answer. isLoading keeps loadNextPage
 * from starting again before its answer arrives, and isLastPage stops paging once a page comes
 * back empty or shorter than size.
 */
package com.obvazo.lab.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;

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
import com.obvazo.lab.adapter.CustomerListAdapter;
import com.obvazo.lab.model.user.Custumer;
import com.obvazo.lab.viewmodel.user.CustumerListViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pages customers into a RecyclerView. The first page comes from loadCustomers, and further pages come
 * from loadNextPage when the user scrolls near the end or when a short list does not fill the
 * screen.
 */
public class MyCustomerActivity extends AppCompatActivity {

    /**
     * page is the number of the last page applied, starting at 1 and set back to 1 by
     * resetLoadState; size is sent with every request and is also the length a full page must
     * reach, so an answer shorter than 20 ends paging.
     */
    private  Integer  page = 1, size = 20;
    private List<Custumer> allCustomers; // 用于存储完整客户数据
    private CustumerListViewModel custumerListViewModel;
    private boolean isLoading = false; // 加载状态标记
    private boolean isLastPage = false; // 是否最后一页
    private boolean isRefreshing = false; // 是否正在刷新（区分下拉刷新和上拉加载）
    private Integer status = -1;
    /** Raised by each reset; an answer to a request made before the last reset is dropped. */
    private int loadGeneration = 0;

    private RecyclerView order_list;
    private EditText keyword;
    private ImageView search, back;
    private SwipeRefreshLayout swipeRefreshLayout;

    private CustomerListAdapter customerListAdapter;

    /**
     * Each LiveData answer is re-posted through this main-looper handler before it touches
     * allCustomers or the adapter, and the delayed fill checks run through it as well.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_my_customer);
        // EdgeToEdge lets the layout draw under the system bars, so the root view is padded by
        // their insets to keep the content clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // 初始化组件
        initView();
        initListener();
    }

    // 初始化视图组件，并创建空列表
    private void initView() {
        back = findViewById(R.id.back);
        order_list = findViewById(R.id.order_list);
        keyword = findViewById(R.id.keyword);
        search = findViewById(R.id.search);
        // 绑定下拉刷新控件
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout_my_order);

        // Scoped to this activity, so the same view model instance comes back while the activity
        // lives, including across configuration changes.
        custumerListViewModel = new ViewModelProvider(this).get(CustumerListViewModel.class);

        // 初始化客户列表（空列表）
        allCustomers = new ArrayList<>();

        // allCustomers must be assigned before this call, because resetStatus calls
        // allCustomers.clear(); with the order swapped it would throw NullPointerException.
        initStatus();
        // 加载第一页数据
        loadCustomers();
        // 初始化列表滚动监听（实现上拉加载更多）
        initScrollListener();
    }

    private void initListener() {
        // 下拉刷新监听
        swipeRefreshLayout.setOnRefreshListener(() -> {
            isRefreshing = true;
            resetLoadState(); // 重置加载状态
            loadCustomers(); // 刷新数据
            // The spinner stops at once here rather than when the reloaded page arrives.
            swipeRefreshLayout.setRefreshing(false); // 停止刷新动画
        });

        back.setOnClickListener(v -> finish());

        search.setOnClickListener(v -> {
            // The keyword is read inside loadCustomers, so a search starts from page 1 on an
            // emptied list, and the generation bump drops any page still pending for the old
            // keyword.
            resetLoadState(); // 重置加载状态
            loadCustomers(); // 重新加载搜索结果
        });

    }

    private void initStatus() {
        getIntent().getStringExtra("flag");
        resetStatus();
    }

    // 重置状态和数据
    private void resetStatus() {
        status = -1;
        // The adapter is built over allCustomers, so clearing it must be followed by a notify for
        // the view to match.
        allCustomers.clear();
        if (customerListAdapter != null) {
            customerListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化列表滚动监听（实现上拉加载）
     */
    private void initScrollListener() {
        order_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 检查是否向下滚动（dy>0）到达底部
                if (dy > 0 && !isLoading && !isLastPage) {
                    LinearLayoutManager layoutManager =
                            (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();

                        // 距离底部最后5条时开始加载
                        if (visibleItemCount + firstVisibleItemPos >= totalItemCount - 5) {
                            loadNextPage();
                        }
                    }
                }
            }
        });
    }

    /**
     * 加载更多数据
     */
    private void loadNextPage() {
        // The scroll listener and checkAndLoadMoreIfNeeded both reach here, so the checks are
        // repeated, and a closing activity must not start a request.
        if (isLoading || isLastPage || isFinishing() || isDestroyed()) {
            return;
        }

        isLoading = true;
        showLoading();

        // page itself moves only when a non-empty answer arrives, so an empty or missing answer
        // leaves it at the last applied page.
        final int nextPage = page + 1; // 提前计算下一页页码
        // Captured so the answer can be matched against loadGeneration; after a refresh or search
        // it no longer matches and the answer is ignored, leaving isLoading and the list to the
        // new load.
        final int generation = loadGeneration;

        String kw = keyword.getText().toString();
        custumerListViewModel
                .getList(
                        nextPage,
                        size,
                        kw
                )
                .observe(this, new Observer<List<Custumer>>() {
                    @Override
                    public void onChanged(List<Custumer> customerList) {
                        mainHandler.post(() -> {
                            if (!isFinishing() && !isDestroyed() && generation == loadGeneration) {
                                isLoading = false;
                                hideLoading();

                                // isLoading was already cleared above, so an empty or null answer
                                // ends paging without touching the list.
                                if (customerList == null || customerList.isEmpty()) {
                                    isLastPage = true;
                                    return;
                                }

                                page = nextPage;
                                // Taken before addAll, so with 20 items already shown and 20 new
                                // ones the inserted range is positions 20 to 39.
                                final int positionStart = allCustomers.size();
                                allCustomers.addAll(customerList);

                                if (customerListAdapter != null) {
                                    customerListAdapter.notifyItemRangeInserted(positionStart, customerList.size());
                                }

                                // With size 20, an answer of 7 items means no further page exists,
                                // so no more requests are made.
                                if (customerList.size() < size) {
                                    isLastPage = true;
                                } else {
                                    // 检查是否需要再次加载
                                    if (positionStart + customerList.size() < 10) {
                                        mainHandler.postDelayed(() -> checkAndLoadMoreIfNeeded(), 300);
                                    }
                                }
                            }
                        });
                    }
                });

    }
    /**
     * 检查是否需要加载更多数据（如果列表数据不够填满屏幕）
     */
    private void checkAndLoadMoreIfNeeded() {
        // Checked again because the delayed call may run after a page has ended paging or after
        // another load has started.
        if (isLastPage || isLoading || isFinishing() || isDestroyed()) {
            return;
        }

        // 检查当前列表是否需要更多数据
        mainHandler.post(() -> {
            LinearLayoutManager layoutManager = (LinearLayoutManager) order_list.getLayoutManager();
            if (layoutManager != null && customerListAdapter != null) {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();

                // 无需判断是否到达底部——只要数据不够填满屏幕就加载
                if (firstVisibleItemPos >= 0 && totalItemCount <= visibleItemCount) {
                    loadNextPage();
                }
            }
        });
    }
    /**
     * 重置加载状态（刷新或搜索时使用）
     */
    private void resetLoadState() {
        // Back to page 1, so loadCustomers's result is handled as a first page: the list is cleared and
        // fully redrawn.
        loadGeneration++;
        page = 1;
        allCustomers.clear(); // 清空现有数据
        // Cleared so loadNextPage can start again right away; an answer from the abandoned request
        // is ignored by the generation check rather than by this flag.
        isLoading = false;
        isLastPage = false;
        isRefreshing = false;



        if (customerListAdapter != null) {
            customerListAdapter.notifyDataSetChanged(); // 刷新列表
        }
    }


    /**
     * Requests page `page` (1 after a reset) with the current keyword text. The result goes
     * through updateCustomerList.
     */
    private void loadCustomers() {
        // 显示加载动画（非刷新时）
        if (!isRefreshing) {
            showLoading();
        }

        String kw = keyword.getText().toString();
        final int generation = loadGeneration;

        custumerListViewModel
                .getList(
                        page,
                        size,
                        kw
                )
                .observe(this, new Observer<List<Custumer>>() {
                    @Override
                    public void onChanged(List<Custumer> customerList) {
                        // 在主线程中执行 UI 操作
                        mainHandler.post(() -> {
                            // Answers from before the last reset, or arriving while the activity
                            // closes, are ignored; otherwise the list is updated and the refresh
                            // indicator stopped.
                            if (!isFinishing() && !isDestroyed() && generation == loadGeneration) {
                                updateCustomerList(customerList); // 更新列表
                                if (isRefreshing) {
                                    isRefreshing = false;
                                    swipeRefreshLayout.setRefreshing(false); // 停止刷新动画
                                }
                                hideLoading(); // 隐藏加载动画
                            }
                        });
                    }
                });
    }
    /**
     * 更新列表数据
     */
    private void updateCustomerList(List<Custumer> customerList) {
        // customerList must be non-null from here on; toArray and isEmpty dereference it.
        Log.e("\u66f4\u65b0\u5168\u90e8\u6570\u636e", Arrays.toString(customerList.toArray()));

        // An empty page 1 leaves isLastPage false and the list as the reset left it; an empty
        // later page ends paging.
        if (customerList.isEmpty()) {
            // 空数据：非第一页时标记为最后一页
            if (page != 1) {
                isLastPage = true;
            }
            return;
        }

        // Read before the page-1 clear, so it is the insert position for later pages and is not
        // used on page 1.
        int positionStart = allCustomers.size();

        // 第一页清空旧数据
        if (page == 1) {
            // Page 1 replaces the list, so items from a previous load are dropped before the new
            // ones are added.
            allCustomers.clear();
        }

        // 添加新数据到完整列表
        allCustomers.addAll(customerList);
        Log.e("\u6570\u636e\u66f4\u65b0", "\u65b0\u589e" + customerList.size() + "\u6761\uff0c\u603b\u6570\u636e\u91cf\uff1a" + allCustomers.size());

        // 创建或更新适配器
        customerListAdapter= new CustomerListAdapter(
                getApplicationContext(),
                R.layout.layout_custumer_item,
                allCustomers
        );

        // A new adapter over allCustomers and a new layout manager are attached on each non-empty
        // answer, so the notify calls below go to the adapter just set.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        order_list.setLayoutManager(linearLayoutManager);
        order_list.setAdapter(customerListAdapter);


        // 刷新适配器数据
        if (page == 1) {
            // Page 1 redraws the whole list, and other pages report only the inserted range. After
            // a non-empty page 1, checkAndLoadMoreIfNeeded runs 500 ms later, once the list has
            // been laid out, and requests page 2 if the items do not fill the screen.
            customerListAdapter.notifyDataSetChanged();
        } else {
            customerListAdapter.notifyItemRangeInserted(positionStart, customerList.size());
        }

        // 第一页有数据时，检查是否需要继续加载以填满屏幕
        if (page == 1 && customerList.size() > 0) {
            // 延迟检查，确保UI已更新
            mainHandler.postDelayed(() -> checkAndLoadMoreIfNeeded(), 500);
        }
    }
    private void hideLoading() {
    }

    private void showLoading() {
    }
}
