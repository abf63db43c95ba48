package com.obvazo.lab.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvazo.lab.R;
import com.obvazo.lab.activity.MarketListActivity;
import com.obvazo.lab.adapter.HomePageAdapter;
import com.obvazo.lab.entity.response.config.FrontPageInfoResponse;
import com.obvazo.lab.model.config.ComponentConfig;
import com.obvazo.lab.util.ToastUtils;
import com.obvazo.lab.viewmodel.config.FrontPageInfoViewModel;

import java.util.Map;
import java.util.TreeMap;

/**
 * The 首页 tab: the server-decorated page with id {@link #HOME_PAGE_ID}, drawn by HomePageAdapter
 * the same way DiyActivity draws a page. Pictures, swipers, goods and menus lead wherever the
 * adapter sends them; the search bar (shown when a component has hot words) opens the product
 * search. MainActivity calls onRefresh when the tab is tapped again.
 */
public class HomePageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The home page is the decorated page with this id (GET /api/front/pagediy/info/0).
     */
    public static final Integer HOME_PAGE_ID = 0;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView pic_container;
    private HomePageAdapter homePageAdapter;
    private LinearLayout search_container;
    private TextView title;
    private FrontPageInfoViewModel frontPageInfoViewModel;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public HomePageFragment() {
        // Required empty public constructor
    }

    /**
     * The decorated page this tab shows.
     */
    protected Integer getPageId() {
        return HOME_PAGE_ID;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        initView(view);
        initListener();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loaded once the view lifecycle exists, since the observers are bound to it.
        loadPage();
    }

    private void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        pic_container = view.findViewById(R.id.pic_container);
        search_container = view.findViewById(R.id.search_container);
        title = view.findViewById(R.id.title);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        pic_container.setLayoutManager(linearLayoutManager);
        // The adapter starts with no data. It is filled when the page config arrives.
        homePageAdapter = new HomePageAdapter(getContext(), R.layout.layout_pic_container, null);
        pic_container.setAdapter(homePageAdapter);

        frontPageInfoViewModel = new ViewModelProvider(this).get(FrontPageInfoViewModel.class);
    }

    private void initListener() {
        swipeRefreshLayout.setOnRefreshListener(this);
        search_container.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), MarketListActivity.class);
            startActivity(intent);
        });
    }

    @Override
    public void onRefresh() {
        // MainActivity may call this for a tab whose view is gone; there is nothing to reload then.
        if (getView() == null) {
            return;
        }
        swipeRefreshLayout.setRefreshing(true);
        loadPage();
    }

    private void loadPage() {
        LiveData<FrontPageInfoResponse> page = frontPageInfoViewModel.getList(getPageId());
        page.observe(getViewLifecycleOwner(), response -> {
            swipeRefreshLayout.setRefreshing(false);
            // TreeMap orders components by string key, as DiyActivity does.
            Map<String, ComponentConfig> map = new TreeMap<>(response.getValue());
            homePageAdapter.setList(map);

            if (response.getTitle() != null) {
                title.setText(response.getTitle());
            }

            boolean hasHotWords = false;
            for (ComponentConfig componentConfig : map.values()) {
                if (componentConfig != null && componentConfig.getHotWords() != null) {
                    hasHotWords = true;
                }
            }
            search_container.setVisibility(hasHotWords ? View.VISIBLE : View.GONE);
        });
        // The view model replaces its error LiveData on each load, so it is fetched after getList.
        frontPageInfoViewModel.getErrorMessage().observe(getViewLifecycleOwner(), s -> {
            if (s != null) {
                swipeRefreshLayout.setRefreshing(false);
                ToastUtils.showToast(getContext(), s);
            }
        });
    }
}
