/*
 * Shows a shop's product list, loaded page by page from ProductListViewModel's LiveData, with
 * keyword search, price or sales sorting, a two-column or one-column layout and pull-to-refresh.
 * Taps on search, sort and layout go through a 300 ms debounce into resetLoadState and then
 * loadShop, which fetches page 1 and passes it to updateProductList. Scrolling near the end, or a
 * first page that doesn't fill the screen, calls loadNextPage. isLoading lets one load run at a
 * time, loadGeneration drops responses from before a reset, and allProducts is changed in place
 * with an adapter notify after each change. Each load registers a new observer, handles the
 * response on the main handler, then removes that observer in a finally block.
 */
package com.obvazo.lab.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvazo.lab.R;
import com.obvazo.lab.adapter.GoodsAdapter;
import com.obvazo.lab.entity.response.goods.MarketListResponse;
import com.obvazo.lab.model.goods.Market;
import com.obvazo.lab.util.ToastUtils;
import com.obvazo.lab.viewmodel.product.ProductListViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MarketListActivity extends BaseActivity {
    private TextView search;
    private EditText search_text;
    private TextView price;
    private TextView sales;
    private TextView defaults;
    private ImageView classify;
    private RecyclerView rv_goods;
    private GoodsAdapter goodsAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Claimed by compareAndSet at the start of a load, and released in that load's finally block,
     * by resetLoadState, or by the 10 s timeout.
     */
    private final AtomicBoolean isLoading = new AtomicBoolean(false);
    /**
     * Set when a page comes back null, empty, shorter than size, or holding only ids already
     * listed; only resetLoadState clears it.
     */
    private final AtomicBoolean isLastPage = new AtomicBoolean(false);
    /**
     * When set at response time, the first-page handler stops the swipe spinner instead of calling
     * decrementLoadingAndHide.
     */
    private final AtomicBoolean isRefreshing = new AtomicBoolean(false);

    private final AtomicInteger loadingCounter = new AtomicInteger(0);

    private Integer merId;
    /**
     * Number of the last page merged into allProducts; resetLoadState puts it back to 1, and
     * loadNextPage raises it only after new items are added.
     */
    private Integer page = 1;
    /**
     * Also the end-of-list test: a next page with fewer raw items than this marks the last page.
     */
    private Integer size = 20;
    private String keyword = "";
    /**
     * Holds "", "asc" or "desc"; each sort tap clears the other order, so at most one of the two
     * is non-empty.
     */
    private String priceOrder = "";
    private String salesOrder = "";
    private Integer cid;
    private List<Market> allProducts = new ArrayList<>();

    private ProductListViewModel productListViewModel;
    /**
     * Runs response handling, timeouts and the fill-screen check; onDestroy clears its queue.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Chooses item_goods2 in one column when true, item_goods in two columns when false.
     */
    private Boolean is_single_line = false;

    /**
     * Each load sets this flag before building its observer and clears it just before observing,
     * and a reset sets it again; loadGeneration is what drops a response still in flight.
     */
    private final AtomicBoolean shouldIgnoreNextResponse = new AtomicBoolean(false);
    /** Raised by each reset; a response to a load made before the last reset is dropped. */
    private int loadGeneration = 0;
    /** The keyword the shown list was loaded with; later pages ask for it, not for typed text. */
    private String listKeyword = "";
    /**
     * Replaced by every load, so it always points at the newest observer, which the finally blocks
     * and onDestroy remove.
     */
    private Observer<MarketListResponse> currentObserver;

    /**
     * Kept as one instance so removeCallbacks in debouncedResetAndLoad can cancel a reload already
     * queued.
     */
    private final Runnable resetLoadRunnable = this::performResetAndLoad;
    private final Handler debounceHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_market_list);
        // Edge-to-edge lets content draw under the system bars, so the root view is padded by
        // their insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Must come after setContentView, because initView looks up views in that layout.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued callbacks stops pending response handlers and 10 s timeouts from
        // touching views after destroy.
        mainHandler.removeCallbacksAndMessages(null);
        debounceHandler.removeCallbacksAndMessages(null);
        // Any observer that still fires now takes its early-return branch.
        shouldIgnoreNextResponse.set(true);
        forceHideLoading();

        if (productListViewModel != null && currentObserver != null) {
            LiveData<MarketListResponse> liveData = productListViewModel.getList(
                    "", "", "", 1, size, cid, merId);
            liveData.removeObserver(currentObserver);
        }

        // Detaching the adapter and scroll listeners means no late scroll event can call
        // loadNextPage.
        if (rv_goods != null) {
            rv_goods.setAdapter(null);
            rv_goods.clearOnScrollListeners();
        }
    }

    private void initView() {
        rv_goods = findViewById(R.id.rv_goods);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        search_text = findViewById(R.id.search_text);
        search = findViewById(R.id.search);
        price = findViewById(R.id.price);
        sales = findViewById(R.id.sales);
        defaults = findViewById(R.id.defaults);
        classify = findViewById(R.id.classify);

        // Scoped to this activity, so the same ViewModel is returned after a configuration change.
        productListViewModel = new ViewModelProvider(this).get(ProductListViewModel.class);
        // The intent's productName is the first search term; it fills the field and is used by the
        // first loadShop.
        keyword = getIntent().getStringExtra("productName");
        search_text.setText(keyword);

        initScrollListener();
        initListener();
        loadShop();
    }

    private void initListener() {
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Refresh skips the debounce and resets and loads at once.
            isRefreshing.set(true);
            resetLoadState();
            loadShop();
            // Hides the spinner after one second if it is still showing, whether or not the
            // response has arrived.
            swipeRefreshLayout.postDelayed(() -> {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });

        search.setOnClickListener(v -> {
            // Takes the field text at tap time, then waits for the debounce like the other
            // controls.
            keyword = search_text.getText().toString();
            // Material 1.4.0 的 ViewUtils 没有 hideKeyboard：直接收起输入法
            ((android.view.inputmethod.InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(search_text.getWindowToken(), 0);
            debouncedResetAndLoad();
        });

        price.setOnClickListener(v -> {
            salesOrder = "";
            // Cycles the order: "" gives "asc", "asc" gives "desc", "desc" gives "asc"; salesOrder
            // is cleared first so only price sorting is sent.
            priceOrder = ("desc".equals(priceOrder) || "".equals(priceOrder)) ? "asc" : "desc";
            debouncedResetAndLoad();
        });

        sales.setOnClickListener(v -> {
            priceOrder = "";
            // Same cycle as price, clearing priceOrder so only sales sorting is sent.
            salesOrder = ("desc".equals(salesOrder) || "".equals(salesOrder)) ? "asc" : "desc";
            debouncedResetAndLoad();
        });

        defaults.setOnClickListener(v -> {
            priceOrder = "";
            salesOrder = "";
            debouncedResetAndLoad();
        });

        classify.setOnClickListener(v -> {
            // Toggling needs a reload, because updateProductList is where a mismatched adapter
            // layout is replaced.
            is_single_line = !is_single_line;
            debouncedResetAndLoad();
        });

        search_text.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Keeps keyword in step with typing, so refreshes and sorts use the current text even
            // before the search button is tapped; paging stays with listKeyword.
            @Override public void afterTextChanged(Editable s) {
                keyword = s.toString();
            }
        });
    }

    // Collapses rapid taps into a single reload after 300 ms
    private void debouncedResetAndLoad() {
        debounceHandler.removeCallbacks(resetLoadRunnable);
        debounceHandler.postDelayed(resetLoadRunnable, 300);
    }

    /**
     * Resetting first puts page back to 1, clears isLoading and raises loadGeneration, so loadShop
     * can claim the load and older responses are dropped.
     */
    private void performResetAndLoad() {
        resetLoadState();
        loadShop();
    }

    private void initScrollListener() {
        rv_goods.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls count, and not while a load runs or after the last page.
                if (dy > 0 && !isLoading.get() && !isLastPage.get()) {
                    // The cast matches the GridLayoutManager that updateProductList installs.
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                        // Prefetch when within 5 items of the end
                        if (visibleItemCount + firstVisibleItem >= totalItemCount - 5) {
                            loadNextPage();
                        }
                    }
                }
            }
        });
    }

    private void loadNextPage() {
        // Cheap early exits; the compareAndSet below is what stops two scroll events from both
        // starting a load.
        if (isLoading.get() || isLastPage.get()) return;
        if (isFinishing() || isDestroyed()) return;
        if (!isLoading.compareAndSet(false, true)) return;
        incrementLoadingAndShow();
        // page itself is not changed here; it advances only once the response adds new items.
        final Integer nextPage = page + 1;
        // Captured so the posted handler can tell whether a reset happened after this request.
        final int generation = loadGeneration;
        shouldIgnoreNextResponse.set(true);
        currentObserver = new Observer<MarketListResponse>() {
            @Override
            public void onChanged(MarketListResponse marketListResponse) {
                if (shouldIgnoreNextResponse.get()) {
                    decrementLoadingAndHide();
                    return;
                }

                if (isFinishing() || isDestroyed()) {
                    decrementLoadingAndHide();
                    return;
                }

                mainHandler.post(() -> {
                    // Returning before the try leaves isLoading alone; resetLoadState already
                    // cleared it when it raised loadGeneration.
                    if (generation != loadGeneration) return;
                    try {
                        if (isFinishing() || isDestroyed()) return;

                        List<Market> newMarkets = marketListResponse != null ? marketListResponse.getList() : null;

                        // A missing response and an empty page are both taken as the end of the
                        // list.
                        if (newMarkets == null || newMarkets.isEmpty()) {
                            isLastPage.set(true);
                            return;
                        }

                        final List<Market> filteredNewItems = new ArrayList<>();
                        for (Market market : newMarkets) {
                            if (!containsProduct(allProducts, market)) {
                                filteredNewItems.add(market);
                            }
                        }

                        // A page whose ids are all already listed is also treated as the end, so
                        // the same page is not requested again and again.
                        if (filteredNewItems.isEmpty()) {
                            isLastPage.set(true);
                            return;
                        }

                        page = nextPage;
                        // Example: 20 items listed and 15 new ones give an insert of 15 rows
                        // starting at position 20.
                        final int startPosition = allProducts.size();
                        allProducts.addAll(filteredNewItems);

                        if (goodsAdapter != null) {
                            goodsAdapter.notifyItemRangeInserted(startPosition, filteredNewItems.size());
                        }

                        // Counts raw items before duplicates are removed; with size 20, a page of
                        // 12 ends paging.
                        if (newMarkets.size() < size) {
                            isLastPage.set(true);
                        }

                    } finally {
                        // The finally block also runs after the early returns inside try, so
                        // isLoading is released on every path past the generation check.
                        isLoading.set(false);
                        decrementLoadingAndHide();
                        if (productListViewModel != null && currentObserver != null) {
                            LiveData<MarketListResponse> liveData = productListViewModel.getList(
                                    keyword, priceOrder, salesOrder, nextPage, size, cid, merId);
                            liveData.removeObserver(currentObserver);
                        }
                    }
                });
            }
        };

        shouldIgnoreNextResponse.set(false);
        LiveData<MarketListResponse> liveData = productListViewModel.getList(
                listKeyword, priceOrder, salesOrder, nextPage, size, cid, merId);
        liveData.observe(this, currentObserver);
        // Safety timeout in case no response arrives
        mainHandler.postDelayed(() -> {
            if (isLoading.get()) {
                Log.w("MarketListActivity", "加载超时，强制隐藏加载动画");
                isLoading.set(false);
                forceHideLoading();
            }
        }, 10000);
    }

    private boolean containsProduct(List<Market> list, Market product) {
        // An item with no id never counts as a duplicate, so it is always added.
        if (product == null || product.getId() == null) {
            return false;
        }
        // Linear scan by id, so checking a page costs page size times the number of listed items.
        for (Market item : list) {
            if (item != null && product.getId().equals(item.getId())) {
                return true;
            }
        }
        return false;
    }

    private void resetLoadState() {
        // Any handler already posted by an earlier load compares this against its captured
        // generation and returns.
        loadGeneration++;
        page = 1;
        // The list is emptied and the adapter told at once, so the screen shows no stale rows
        // while page 1 loads.
        allProducts.clear();
        // Clearing isLoading lets the next loadShop claim the load even if an earlier request is
        // still in flight.
        isLoading.set(false);
        isLastPage.set(false);
        isRefreshing.set(false);
        shouldIgnoreNextResponse.set(true);
        loadingCounter.set(0);
        forceHideLoading();
        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }
    }

    private void loadShop() {
        shouldIgnoreNextResponse.set(true);

        // If another load already holds isLoading, this call does nothing.
        if (!isLoading.compareAndSet(false, true)) return;
        final int generation = loadGeneration;
        // Records the keyword behind this list, so loadNextPage keeps asking for it even after the
        // field is edited.
        listKeyword = keyword;

        currentObserver = new Observer<MarketListResponse>() {
            @Override
            public void onChanged(MarketListResponse marketListResponse) {
                // An ignored or late response still releases isLoading, so loads aren't blocked.
                if (shouldIgnoreNextResponse.get() || isFinishing() || isDestroyed()) {
                    isLoading.set(false);
                    if (!isRefreshing.get()) {
                        decrementLoadingAndHide();
                    }
                    return;
                }

                mainHandler.post(() -> {
                    if (generation != loadGeneration) return;
                    try {
                        if (isFinishing() || isDestroyed()) return;

                        List<Market> markets = marketListResponse != null ? marketListResponse.getList() : null;

                        updateProductList(markets);

                    } finally {
                        isLoading.set(false);
                        // A refresh ends by stopping the swipe spinner; any other load ends by
                        // calling decrementLoadingAndHide.
                        if (isRefreshing.get()) {
                            isRefreshing.set(false);
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            decrementLoadingAndHide();
                        }

                        if (productListViewModel != null && currentObserver != null) {
                            LiveData<MarketListResponse> liveData = productListViewModel.getList(
                                    keyword, priceOrder, salesOrder, page, size, cid, merId);
                            liveData.removeObserver(currentObserver);
                        }
                    }
                });
            }
        };

        shouldIgnoreNextResponse.set(false);
        // Requests page, which is 1 after resetLoadState, with the current keyword and sort
        // orders.
        LiveData<MarketListResponse> liveData = productListViewModel.getList(
                keyword, priceOrder, salesOrder, page, size, cid, merId);
        liveData.observe(this, currentObserver);
        // Safety timeout in case no response arrives
        mainHandler.postDelayed(() -> {
            if (isLoading.get()) {
                Log.w("MarketListActivity", "loadShop超时，强制隐藏加载动画");
                isLoading.set(false);
                if (isRefreshing.get()) {
                    isRefreshing.set(false);
                    swipeRefreshLayout.setRefreshing(false);
                }
                forceHideLoading();
            }
        }, 10000);
    }

    private void updateProductList(List<Market> newItems) {
        Log.e("更新全部数据", newItems != null ? Arrays.toString(newItems.toArray()) : "null");

        // On page 1 an empty result shows a toast and returns before any adapter is created or the
        // fill-screen check is scheduled; on a later page it also marks the last page.
        if (newItems == null || newItems.isEmpty()) {
            if (page == 1) {
                ToastUtils.showToast(this, "没有找到数据");
            } else {
                ToastUtils.showToast(this, "没有更多数据了");
                isLastPage.set(true);
            }
            return;
        }

        // Skip items already present (by id)
        List<Market> filteredNewItems = new ArrayList<>();
        for (Market item : newItems) {
            if (!containsProduct(allProducts, item)) {
                filteredNewItems.add(item);
            }
        }

        // Page 1 replaces the whole list; later pages append.
        if (page == 1) {
            allProducts.clear();
            allProducts.addAll(filteredNewItems);
        } else {
            allProducts.addAll(filteredNewItems);

            if (filteredNewItems.size() < newItems.size()) {
                Log.d("去重", "过滤了 " + (newItems.size() - filteredNewItems.size()) + " 条重复数据");
            }
        }

        Log.e("数据更新", "新增" + filteredNewItems.size() + "条，总数据量：" + allProducts.size());
        // Rebuild the adapter when missing or when its item layout no longer matches the display mode
        boolean needRecreateAdapter = (goodsAdapter == null) ||
                (goodsAdapter != null &&
                        ((is_single_line && goodsAdapter.getItemLayoutRes() != R.layout.item_goods2) ||
                                (!is_single_line && goodsAdapter.getItemLayoutRes() != R.layout.item_goods)));

        if (needRecreateAdapter) {
            GridLayoutManager gridLayoutManager;
            if (is_single_line) {
                goodsAdapter = new GoodsAdapter(allProducts, this, R.layout.item_goods2);
                gridLayoutManager = new GridLayoutManager(this, 1);
            } else {
                goodsAdapter = new GoodsAdapter(allProducts, this, R.layout.item_goods);
                gridLayoutManager = new GridLayoutManager(this, 2);
            }
            // A new GridLayoutManager comes with each rebuild, so the span count always matches
            // the item layout.
            rv_goods.setLayoutManager(gridLayoutManager);
            rv_goods.setAdapter(goodsAdapter);
            goodsAdapter.notifyDataSetChanged();
        }
        else {
            if (page == 1) {
                goodsAdapter.notifyDataSetChanged();
            } else {
                int newDataCount = filteredNewItems.size();
                if (newDataCount > 0) {
                    // The new items sit at the end of allProducts, so their first position is the
                    // total minus the number added.
                    int startPosition = allProducts.size() - newDataCount;
                    goodsAdapter.notifyItemRangeInserted(startPosition, newDataCount);
                }

                if (newDataCount == 0) {
                    isLastPage.set(true);
                    ToastUtils.showToast(this, "没有更多数据了");
                }
            }
        }

        // The 500 ms delay gives the RecyclerView time to lay out the first page before its
        // visible rows are counted.
        if (page == 1 && newItems.size() > 0) {
            mainHandler.postDelayed(() -> {
                checkAndLoadMoreIfNeeded();
            }, 500);
        }
    }

    // Loads another page if the first page doesn't fill the screen
    private void checkAndLoadMoreIfNeeded() {
        // Skipped when paging is over, a load is running or the activity is going away.
        if (isLastPage.get() || isLoading.get() || isFinishing() || isDestroyed()) return;

        mainHandler.post(() -> {
            GridLayoutManager layoutManager = (GridLayoutManager) rv_goods.getLayoutManager();
            if (layoutManager != null && goodsAdapter != null) {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // All items fit on screen when the item count is no more than the attached
                // children; example: 4 items and 4 children request page 2. A first visible
                // position of -1 means nothing is laid out yet.
                if (firstVisibleItem >= 0 && totalItemCount <= visibleItemCount) {
                    loadNextPage();
                }
            }
        });
    }

    /**
     * Used by resetLoadState, onDestroy and the timeouts to drop the whole count at once instead
     * of decrementing it step by step.
     */
    private void forceHideLoading() {
        loadingCounter.set(0);
    }

    private void showLoading() {
        incrementLoadingAndShow();
    }

    private void hideLoading() {
        decrementLoadingAndHide();
    }

    private void incrementLoadingAndShow() {
    }

    private void decrementLoadingAndHide() {
    }
}
