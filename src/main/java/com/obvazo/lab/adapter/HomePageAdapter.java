/*
 * Renders the home page as a list of components taken from a Map<String, ComponentConfig>, one row
 * per entry. Positions are mapped to keys through keyIndex, a snapshot of the map's key order that
 * setList discards. Every holder carries views for all component kinds; each bind first resets all
 * of them, then shows the one picked by the first non-null config part in the order picture,
 * swiper, hot words, goods list, menu. Swiper rows start an auto-scroll whose runnable and page
 * callback are stored on the holder, so the next reset can stop them.
 */
package com.obvazo.lab.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.obvazo.lab.R;
import com.obvazo.lab.model.config.ComponentConfig;
import com.obvazo.lab.model.config.Swiper;
import com.obvazo.lab.util.LoadImg;
import com.obvazo.lab.util.RouteManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomePageAdapter extends RecyclerView.Adapter<HomePageAdapter.ViewHolder> {

    private Context context;
    private int resource;
    private Map<String, ComponentConfig> value ;
    private int selectedPosition = -1;
    private List<String> keyIndex;
    public HomePageAdapter(Context context, int resource, Map<String, ComponentConfig> value) {
        this.context = context;
        this.resource = resource;
        this.value = value;
    }

    /**
     * keyIndex is cleared so the next getSelectItem rebuilds it from the new map's key order;
     * otherwise positions would keep mapping to the old keys.
     */
    public void setList(Map<String, ComponentConfig> value) {
        this.value = value;
        keyIndex = null;
        notifyDataSetChanged();
    }
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged(); // 通知数据变化
    }

    public interface OnButtonClickListener {
        void onButtonClick(int position, TextView buttonView);
    }

    private OnButtonClickListener buttonClickListener;

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    /**
     * Returns null for a null map or an out-of-range position. The key list is built lazily once
     * and reused until setList; the row order is the map's iteration order, so with keys a, b, c
     * in that order, position 1 yields the config under "b".
     */
    public ComponentConfig getSelectItem(int position) {
        if (value == null || position < 0 || position >= value.size()) {
            return null;
        }
        if (keyIndex == null) {
            keyIndex = new ArrayList<>(value.keySet());
        }
        // Covers a map that grew after the snapshot: with two keys captured and three entries now,
        // position 2 passes the size check above but is rejected here.
        if (position >= keyIndex.size()) {
            return null;
        }
        String key = keyIndex.get(position);
        return value.get(key);
    }

    @NonNull
    @Override
    public HomePageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(resource, parent, false);
        return new HomePageAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HomePageAdapter.ViewHolder holder, int position) {
        // Reset runs before the null check so that an empty row does not show views left over from
        // its previous item.
        final ComponentConfig item = getSelectItem(position);
        resetLayoutParams(holder);
        if (item == null) {
            return;
        }
        // The order of these checks sets priority: a config that has both a picture style and a
        // swiper config is rendered only as a picture.
        if (item.getPicStyle() != null) {
            setupPicView(holder, item);
        } else if (item.getSwiperConfig() != null) {
            setupSwiperView(holder, item);
        } else if (item.getHotWords() != null) {
            setupSearchView(holder, item);
        }else if (item.getGoodsList() != null) {
            setGoodsListView(holder, item);
        } else if (item.getMenuConfig() != null) {
            setMenuList(holder, item);
        } else {
            holder.pic.setVisibility(View.GONE);
            holder.viewPager.setVisibility(View.GONE);
            holder.goods_container.setVisibility(View.GONE);
        }
    }

    /**
     * Brings a recycled holder back to a blank state: every view hidden, with zero padding and
     * margins and no background; the pager and goods list lose their adapters; and the previous
     * auto-scroll is cancelled.
     */
    private void resetLayoutParams(ViewHolder holder) {

        // 重置 pic 视图
        holder.pic.setVisibility(View.GONE);
        holder.pic.setPadding(0, 0, 0, 0);
        // The cast requires pic's parent to be a LinearLayout, since these params come from that
        // parent.
        LinearLayout.LayoutParams picParams = (LinearLayout.LayoutParams) holder.pic.getLayoutParams();
        if (picParams != null) {
            picParams.setMargins(0, 0, 0, 0);
            holder.pic.setLayoutParams(picParams);
        }

        // 重置 viewPager 和 tabLayout 视图
        holder.viewPager.setVisibility(View.GONE);
        holder.tabLayout.setVisibility(View.GONE);
        holder.viewPager.setPadding(0, 0, 0, 0);
        holder.tabLayout.setPadding(0, 0, 0, 0);
        ViewGroup.MarginLayoutParams tabParams = (ViewGroup.MarginLayoutParams) holder.tabLayout.getLayoutParams();
        if (tabParams != null) {
            tabParams.setMargins(0, 0, 0, 0);
            holder.tabLayout.setLayoutParams(tabParams);
        }
        ViewGroup.MarginLayoutParams pagerParams = (ViewGroup.MarginLayoutParams) holder.viewPager.getLayoutParams();
        if (pagerParams != null) {
            pagerParams.setMargins(0, 0, 0, 0);
            holder.viewPager.setLayoutParams(pagerParams);
        }
        // 停止上次绑定留下的自动轮播
        holder.viewPager.removeCallbacks(holder.autoScroll);
        if (holder.autoScrollCallback != null) {
            holder.viewPager.unregisterOnPageChangeCallback(holder.autoScrollCallback);
        }
        // 清空 viewPager 的项
        if (holder.viewPager.getAdapter() != null) {
            // Dropping the old SwiperAdapter keeps a non-swiper row from holding the previous
            // bind's pages.
            holder.viewPager.setAdapter(null);
        }

        // 重置其他视图
        holder.goods_container.setVisibility(View.GONE);
        holder.goods_container.setPadding(0, 0, 0, 0);
        // Adapter and layout manager are cleared so setGoodsListView or setMenuList can install
        // their own on a reused holder.
        holder.goods_container.setAdapter(null);
        holder.goods_container.setLayoutManager(null);
        ViewGroup.MarginLayoutParams goodsContainerParams = (ViewGroup.MarginLayoutParams) holder.goods_container.getLayoutParams();
        if (goodsContainerParams != null) {
            goodsContainerParams.setMargins(0, 0, 0, 0);
            holder.goods_container.setLayoutParams(goodsContainerParams);
        }
        // 清空背景
        holder.pic.setBackground(null);
        holder.viewPager.setBackground(null);
        holder.tabLayout.setBackground(null);
        holder.goods_container.setBackground(null);
    }

    /**
     * Only the first picture of the list is used, so that list must not be empty. Padding uses the
     * config values directly as pixels, while the margin converts the mb value from dp: a value of
     * 8 at density 2.0 gives 8px of padding and 16px of margin on every side. A tap routes through
     * RouteManager using the first picture's link.
     */
    private void setupPicView(ViewHolder holder, ComponentConfig item) {
        holder.pic.setVisibility(View.VISIBLE);
        holder.viewPager.setVisibility(View.GONE);
        holder.tabLayout.setVisibility(View.GONE);
        LoadImg.loadImage(holder.pic, item.getPicStyle().getPicList().get(0).getImage());
        holder.pic.setPadding(item.getLrConfig().getVal(), item.getUpConfig().getVal(), item.getLrConfig().getVal(), item.getDownConfig().getVal());
        int marginInPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                item.getMbConfig().getVal(),
                context.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.pic.getLayoutParams();
        params.setMargins(marginInPx, marginInPx, marginInPx, marginInPx);
        holder.pic.setLayoutParams(params);
        holder.pic.setOnClickListener(v ->
                RouteManager.getInstance().navigateToActivity(context,item.getPicStyle().getPicList().get(0).getLink())
        );
    }

    /**
     * Fills the shared goods_container with a vertical list of GoodsListAdapter rows.
     */
    private void setGoodsListView(ViewHolder holder, ComponentConfig item) {
        holder.goods_container.setVisibility(View.VISIBLE);
        // Created with a null list and filled afterwards through setList, which also
        // notifies the adapter.
        GoodsListAdapter adapter = new GoodsListAdapter(context, R.layout.goods_item, null);
        LinearLayoutManager mgr = new LinearLayoutManager(context);
        mgr.setOrientation(RecyclerView.VERTICAL);
        holder.goods_container.setLayoutManager(mgr);
        holder.goods_container.setAdapter(adapter);
        adapter.setList(item.getGoodsList().getList());
        // The empty listener also makes the container clickable, as View.setOnClickListener does.
        holder.goods_container.setOnClickListener(v -> {});

    }

    /**
     * Shows the menu entries in a four-column grid inside the same goods_container, one entry per
     * cell, using the order_item_grid layout.
     */
    private void setMenuList(@NonNull ViewHolder holder, ComponentConfig item) {
        holder.goods_container.setVisibility(View.VISIBLE);
        MenuListAdapter adapter = new MenuListAdapter(context, R.layout.order_item_grid, null);
        GridLayoutManager mgr = new GridLayoutManager(context,4);
        holder.goods_container.setLayoutManager(mgr);
        holder.goods_container.setAdapter(adapter);
        adapter.setList(item.getMenuConfig().getList());
    }
    /**
     * Padding takes the raw config values as pixels. Pages, tabs, auto-scroll and margins are set
     * only when the list is non-empty; with an empty or null list the pager stays visible but has
     * no adapter after the reset.
     */
    private void setupSwiperView(ViewHolder holder, ComponentConfig item) {
        holder.pic.setVisibility(View.GONE);
        holder.viewPager.setVisibility(View.VISIBLE);
        holder.tabLayout.setVisibility(View.VISIBLE);

        // 设置内边距
        holder.viewPager.setPadding(item.getLrConfig().getVal(), item.getUpConfig().getVal(),
                item.getLrConfig().getVal(), item.getDownConfig().getVal());

        List<Swiper> images = item.getSwiperConfig().getList();
        if (images != null && !images.isEmpty()) {
            SwiperAdapter adapter = new SwiperAdapter(images, context);
            holder.viewPager.setAdapter(adapter);

            // 使用 TabLayoutMediator 连接 TabLayout 和 ViewPager2
            new TabLayoutMediator(holder.tabLayout, holder.viewPager, (tab, position) -> {
                if (position == 0) {
                    tab.setIcon(R.mipmap.indicator_selected);
                } else {
                    tab.setIcon(R.mipmap.indicator);
                }
            }).attach();

            holder.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    tab.setIcon(R.mipmap.indicator_selected);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    tab.setIcon(R.mipmap.indicator);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            // 设置自动滚动
            setupAutoScroll(holder, images.size());

            // 设置外边距
            int marginInPx = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    item.getLrConfig().getVal(),
                    context.getResources().getDisplayMetrics());
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.viewPager.getLayoutParams();
            params.setMargins(marginInPx, marginInPx, marginInPx, marginInPx);
            holder.viewPager.setLayoutParams(params);
        }
    }

    private void setupSearchView(ViewHolder holder, ComponentConfig item) {
    }

    /**
     * A null map counts as zero rows, matching the guard in getSelectItem.
     */
    @Override
    public int getItemCount() {
        return value == null ? 0 : value.size();
    }

    /**
     * One holder type serves every component kind, so all five views are looked up for each row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView pic;
        ViewPager2 viewPager;
        TabLayout tabLayout;
        LinearLayout search_container;
        RecyclerView goods_container;
        // 本次绑定的自动轮播，重新绑定时先移除
        Runnable autoScroll;
        ViewPager2.OnPageChangeCallback autoScrollCallback;

        public ViewHolder(View view) {
            super(view);
            pic = view.findViewById(R.id.pic);
            viewPager = view.findViewById(R.id.viewPager);
            tabLayout = view.findViewById(R.id.tabLayout);
            search_container = view.findViewById(R.id.search_container);
            goods_container = view.findViewById(R.id.goods_container);
        }
    }
    /**
     * Fewer than two images means there is nothing to rotate, so no runnable or callback is
     * installed and the holder's fields keep whatever they held before.
     */
    private void setupAutoScroll(ViewHolder holder, int itemCount) {
        if (itemCount <= 1) {
            return; // 如果只有一张或零张图片，不需要滚动
        }

        // Posted through the pager itself, on the UI thread: while the row is detached (scrolled
        // off or its page gone) the pager holds the pending turn instead of the main looper.
        final ViewPager2 viewPager = holder.viewPager;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The modulo wraps from the last page to the first: with 3 images on page 2, (2 +
                // 1) % 3 = 0.
                int nextPage = (viewPager.getCurrentItem() + 1) % itemCount;
                viewPager.setCurrentItem(nextPage, true);
                viewPager.postDelayed(this, 3000); // 每3秒切换一次
            }
        };

        viewPager.postDelayed(runnable, 3000);
        // Storing the runnable and the callback on the holder is what lets resetLayoutParams
        // cancel them when the row is bound again.
        holder.autoScroll = runnable;

        // Any page selection, including a manual swipe, removes the pending turn and posts it
        // again, so the 3 second delay restarts from the latest page change.
        viewPager.registerOnPageChangeCallback(holder.autoScrollCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                viewPager.removeCallbacks(runnable);
                viewPager.postDelayed(runnable, 3000); // 每3秒切换一次
            }
        });
    }
}
