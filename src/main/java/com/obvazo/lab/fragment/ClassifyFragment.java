package com.obvazo.lab.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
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
import java.util.List;

/**
 * The 分类 tab: the product list with search, price/sales sorting and the one/two-column toggle,
 * on MarketListActivity's layout (activity_market_list), view model and GoodsAdapter. Pull down or
 * tapping the tab again reloads page 1; scrolling near the end loads the next page.
 */
public class ClassifyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private TextView search;
    private EditText search_text;
    private TextView price;
    private TextView sales;
    private TextView defaults;
    private ImageView classify;
    private RecyclerView rv_goods;
    private GoodsAdapter goodsAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    private ProductListViewModel productListViewModel;

    private final List<Market> allProducts = new ArrayList<>();
    private Integer page = 1;
    private final Integer size = 20;
    private String keyword = "";
    private String priceOrder = "";
    private String salesOrder = "";
    private boolean is_single_line = false;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Bumped by every reload, so a page still in flight from an earlier query is dropped instead
     * of being appended to the new list.
     */
    private int generation = 0;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public ClassifyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Same screen as the product search, so its layout is reused.
        View view = inflater.inflate(R.layout.activity_market_list, container, false);
        initView(view);
        initListener();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reload();
    }

    private void initView(View view) {
        rv_goods = view.findViewById(R.id.rv_goods);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        search_text = view.findViewById(R.id.search_text);
        search = view.findViewById(R.id.search);
        price = view.findViewById(R.id.price);
        sales = view.findViewById(R.id.sales);
        defaults = view.findViewById(R.id.defaults);
        classify = view.findViewById(R.id.classify);

        productListViewModel = new ViewModelProvider(this).get(ProductListViewModel.class);
        setupAdapter();
    }

    private void initListener() {
        swipeRefreshLayout.setOnRefreshListener(this);

        search.setOnClickListener(v -> {
            keyword = search_text.getText().toString();
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(search_text.getWindowToken(), 0);
            reload();
        });

        price.setOnClickListener(v -> {
            salesOrder = "";
            // The first tap sorts ascending, later taps alternate.
            priceOrder = ("desc".equals(priceOrder) || "".equals(priceOrder)) ? "asc" : "desc";
            reload();
        });

        sales.setOnClickListener(v -> {
            priceOrder = "";
            salesOrder = ("desc".equals(salesOrder) || "".equals(salesOrder)) ? "asc" : "desc";
            reload();
        });

        defaults.setOnClickListener(v -> {
            priceOrder = "";
            salesOrder = "";
            reload();
        });

        // Switching between two columns and single lines keeps the loaded items.
        classify.setOnClickListener(v -> {
            is_single_line = !is_single_line;
            setupAdapter();
        });

        rv_goods.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy <= 0 || isLoading || isLastPage) {
                    return;
                }
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // Prefetch when within 5 items of the end.
                if (layoutManager != null
                        && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 5) {
                    loadPage(page + 1);
                }
            }
        });
    }

    private void setupAdapter() {
        if (is_single_line) {
            goodsAdapter = new GoodsAdapter(allProducts, getContext(), R.layout.item_goods2);
            rv_goods.setLayoutManager(new GridLayoutManager(getContext(), 1));
        } else {
            goodsAdapter = new GoodsAdapter(allProducts, getContext(), R.layout.item_goods);
            rv_goods.setLayoutManager(new GridLayoutManager(getContext(), 2));
        }
        rv_goods.setAdapter(goodsAdapter);
    }

    @Override
    public void onRefresh() {
        // MainActivity may call this for a tab whose view is gone; there is nothing to reload then.
        if (getView() == null) {
            return;
        }
        reload();
    }

    /**
     * Starts over at page 1 with the current keyword and sort.
     */
    private void reload() {
        generation++;
        isLoading = false;
        isLastPage = false;
        swipeRefreshLayout.setRefreshing(true);
        loadPage(1);
    }

    private void loadPage(int wanted) {
        isLoading = true;
        final int requestGeneration = generation;
        // Positional, as MarketListActivity calls it: keyword, priceOrder, salesOrder, page,
        // limit, cid, merId (cid and merId are not used here).
        LiveData<MarketListResponse> liveData = productListViewModel.getList(
                keyword, priceOrder, salesOrder, wanted, size, null, null);
        liveData.observe(getViewLifecycleOwner(), response -> {
            if (requestGeneration != generation) {
                return;
            }
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            showPage(wanted, response.getList());
        });
        // The view model replaces its error LiveData on each load, so it is fetched after getList.
        productListViewModel.getErrorMessage().observe(getViewLifecycleOwner(), s -> {
            if (s == null || requestGeneration != generation) {
                return;
            }
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            ToastUtils.showToast(getContext(), s);
        });
    }

    private void showPage(int loadedPage, List<Market> markets) {
        if (loadedPage == 1) {
            allProducts.clear();
        }
        if (markets == null || markets.isEmpty()) {
            isLastPage = true;
            if (loadedPage == 1) {
                ToastUtils.showToast(getContext(), "没有找到数据");
            }
            goodsAdapter.notifyDataSetChanged();
            return;
        }
        page = loadedPage;
        allProducts.addAll(markets);
        // A page shorter than the limit is the last one.
        if (markets.size() < size) {
            isLastPage = true;
        }
        goodsAdapter.notifyDataSetChanged();
    }
}
