/*
 * Hosts the main screen, whose bottom navigation is built from a list observed through
 * BottomNavigationListViewModel. With no stored token, that list is cut down to the items titled
 * 首页 and 我的. Each item's unchecked and checked icons are fetched with Glide, and the menu is built
 * only after every icon has reported success or failure. Selecting an item swaps fragments inside
 * R.id.fragment_container, reusing instances cached by title, which is also each fragment's tag.
 * The shop cart is rebuilt on every visit, and a double tap rebuilds any page; an update check
 * runs on a cold launch, at most once per process.
 */
package com.obvazo.lab.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvazo.lab.R;
import com.obvazo.lab.fragment.ClassifyFragment;
import com.obvazo.lab.fragment.HomePageFragment;
import com.obvazo.lab.fragment.MoreFragment;
import com.obvazo.lab.fragment.ShopCartFragment;
import com.obvazo.lab.fragment.UnLoginFragment;
import com.obvazo.lab.fragment.UserInfoFragment;
import com.obvazo.lab.model.config.BottomNavigationItem;
import com.obvazo.lab.network.retrofit.RetrofitClient;
import com.obvazo.lab.util.SecurePreferencesExample;
import com.obvazo.lab.util.UpdateManager;
import com.obvazo.lab.viewmodel.config.BottomNavigationListViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MainActivity extends BaseActivity {
    private BottomNavigationView bottomNavigationView;

    /**
     * Icons keyed by menu item id, which is the item's server id. Filled by loadIconsAndSetupMenu,
     * then read when building the menu and when swapping icons on selection.
     */
    private Map<Integer, Drawable> normalIconsCache = new HashMap<>();
    private Map<Integer, Drawable> selectedIconsCache = new HashMap<>();

    List<BottomNavigationItem> itemList = new ArrayList<>();
    private BottomNavigationListViewModel bottomNavigationListViewModel;

    /**
     * Appended on every list emission and never cleared here, so repeated emissions accumulate
     * ids.
     */
    private List<Integer> itemIdList = new ArrayList<>();

    /**
     * Static, so it outlives this activity instance and suppresses the update check for any
     * MainActivity created later in the same process, for example after rotation.
     */
    private static boolean hasShownUpdateDialog = false;

    private Fragment currentFragment = null;
    /**
     * Keyed by navigation title, and the same string is used as the fragment tag when adding. That
     * lets onCreate rebuild the map from tags after the system restores fragments.
     */
    private Map<String, Fragment> fragmentCache = new HashMap<>();

    /**
     * Together with lastClickTitle, detects a second tap on the same item within 500 ms in
     * handleNavigation.
     */
    private long lastClickTime = 0;
    private String lastClickTitle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RetrofitClient.initialize(MainActivity.this);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);

        bottomNavigationView = findViewById(R.id.bottom_navigation);

        // 重建（如旋转屏幕）时系统已恢复之前添加的 Fragment：放回缓存并先隐藏，由底部导航选中时再显示
        FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
        // currentFragment stays null after this loop, so the first selection adds or shows its
        // fragment without hiding any of these restored ones, which are already hidden.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragmentCache.put(fragment.getTag(), fragment);
            restored.hide(fragment);
        }
        restored.commit();

        getNavItemsFromApi();

        // The flag is set inside checkUpdate, so only the first qualifying launch in a process
        // starts a check.
        if (!hasShownUpdateDialog && isAppLaunch()) {
            checkUpdate();
        }
    }

    private void checkUpdate() {
        // 检查新版本
        UpdateManager manager = new UpdateManager(this);
        manager.checkUpdate(RetrofitClient.BASE_URL + "/api/front/index/index/get/version", false);
        hasShownUpdateDialog = true;
    }

    /**
     * The checks run in order and the first match decides. Reopening from recents returns false
     * even when the intent is MAIN/LAUNCHER. Any other intent counts as a launch only if this
     * activity is the task root.
     */
    private boolean isAppLaunch() {
        // 判断是否是冷启动
        // 1. 检查 Intent Flag
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            return false;
        }

        // 2. 检查 Intent Action 和 Category
        if (Intent.ACTION_MAIN.equals(getIntent().getAction()) &&
                getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
            return true;
        }

        // 3. 检查是否是任务的根 Activity
        if (!isTaskRoot()) {
            return false;
        }

        return true;
    }

    /**
     * Must run after setContentView, because the observer eventually touches bottomNavigationView.
     * Each emission rebuilds itemList and the whole menu.
     */
    private void getNavItemsFromApi() {
        bottomNavigationListViewModel = new ViewModelProvider(this).get(BottomNavigationListViewModel.class);
        bottomNavigationListViewModel.getList().observe(this, new Observer<List<BottomNavigationItem>>() {
            @Override
            public void onChanged(List<BottomNavigationItem> list) {
                itemList.clear();

                // A null or empty emission clears itemList but leaves the existing menu unchanged,
                // since no menu rebuild is started.
                if (list != null && !list.isEmpty()) {
                    // 将列表倒序
                    Collections.reverse(list);

                    // Token presence alone decides login state here. It is read on every emission,
                    // so the filter follows the stored value at that moment.
                    String token = SecurePreferencesExample.getSecureData(getApplicationContext(), "token", null);
                    if (token != null) {
                        // 已登陆就显示所有页面
                        for (BottomNavigationItem item : list) {
                            itemList.add(new BottomNavigationItem(item.getId(), item.getName(), item.getChecked(), item.getUnchecked(), "home"));
                            itemIdList.add(item.getId());
                        }
                    } else {
                        List<String> itemStrList = Arrays.asList("首页", "我的");

                        // 未登陆只显示首页和我的
                        for (BottomNavigationItem item : list) {
                            if (itemStrList.contains(item.getName())) {
                                itemList.add(new BottomNavigationItem(item.getId(), item.getName(), item.getChecked(), item.getUnchecked(), "home"));
                                itemIdList.add(item.getId());
                            }
                        }
                    }

                    // 预加载图标并设置菜单
                    loadIconsAndSetupMenu(itemList);
                }
            }
        });
    }

    private void loadIconsAndSetupMenu(List<BottomNavigationItem> list) {
        // A one-element array, so the anonymous callbacks can increment a shared counter that a
        // plain local could not be captured as.
        final int[] loadedCount = {0};
        // For example, 3 items need 6 callbacks, and the menu is built on the 6th whichever order
        // they arrive in. With an empty list the total is 0, no callback ever runs, and the menu
        // is never built.
        final int totalItems = list.size() * 2; // 每个项目需要加载两个图标

        for (BottomNavigationItem item : list) {
            // 加载普通图标
            String unCheckedUrl = item.getUnchecked();

            // Success and failure both count toward the total, so one broken URL only swaps in the
            // loadfail icon and does not block the menu.
            loadIcon(unCheckedUrl, new IconLoadCallback() {
                @Override
                public void onIconLoaded(Drawable drawable) {
                    normalIconsCache.put(item.getId(), drawable);
                    loadedCount[0]++;
                    checkAndSetupMenu(list, loadedCount[0], totalItems);
                }

                @Override
                public void onLoadFailed() {
                    // 使用默认图标
                    normalIconsCache.put(item.getId(), ContextCompat.getDrawable(MainActivity.this, R.mipmap.loadfail));
                    loadedCount[0]++;
                    checkAndSetupMenu(list, loadedCount[0], totalItems);
                }
            });

            // 加载选中图标
            loadIcon(item.getChecked(), new IconLoadCallback() {
                @Override
                public void onIconLoaded(Drawable drawable) {
                    selectedIconsCache.put(item.getId(), drawable);
                    loadedCount[0]++;
                    checkAndSetupMenu(list, loadedCount[0], totalItems);
                }

                @Override
                public void onLoadFailed() {
                    // 使用默认图标
                    selectedIconsCache.put(item.getId(), ContextCompat.getDrawable(MainActivity.this, R.mipmap.loadfail));
                    loadedCount[0]++;
                    checkAndSetupMenu(list, loadedCount[0], totalItems);
                }
            });
        }
    }

    /**
     * Compares for equality, so setup happens exactly once per loadIconsAndSetupMenu call, when
     * the last callback arrives. runOnUiThread guards against a callback arriving off the main
     * thread.
     */
    private void checkAndSetupMenu(List<BottomNavigationItem> list, int loadedCount, int totalItems) {
        if (loadedCount == totalItems) {
            runOnUiThread(() -> setupBottomNavigation(list));
        }
    }

    private void loadIcon(String url, IconLoadCallback callback) {
        // An empty URL reports failure synchronously, so the counter can reach its total before
        // loadIcon even returns.
        if (url.isEmpty()) {
            callback.onLoadFailed();
            return;
        }

        // Icons are requested at 48×48 pixels. The error drawable Glide passes on failure is
        // ignored, because the callbacks substitute R.mipmap.loadfail themselves.
        Glide.with(this)
                .asDrawable()
                .load(url)
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.loadfail)
                .override(48, 48)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        callback.onIconLoaded(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        callback.onLoadFailed();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    private void setupBottomNavigation(List<BottomNavigationItem> list) {
        Menu menu = bottomNavigationView.getMenu();
        // Rebuilds from scratch, so each emission replaces the previous items. Items are added in
        // list order, which is the reversed server order.
        menu.clear();

        for (BottomNavigationItem item : list) {
            MenuItem menuItem = menu.add(0, item.getId(), 0, item.getName());

            Drawable normalIcon = normalIconsCache.get(item.getId());
            if (normalIcon != null) {
                menuItem.setIcon(normalIcon);
            }
        }

        // Inside this listener, getSelectedItemId still returns the previously selected item. That
        // is why the old icon can be reset to normal before the new one gets its selected
        // drawable.
        bottomNavigationView.setOnItemSelectedListener(item -> {
            int newItemId = item.getItemId();
            int oldItemId = bottomNavigationView.getSelectedItemId();

            // 重置旧图标
            if (oldItemId != Menu.NONE) {
                MenuItem oldMenuItem = bottomNavigationView.getMenu().findItem(oldItemId);
                Drawable normalIcon = normalIconsCache.get(oldItemId);
                if (normalIcon != null) {
                    oldMenuItem.setIcon(normalIcon);
                }
            }

            // 设置新图标
            Drawable selectedIcon = selectedIconsCache.get(newItemId);
            if (selectedIcon != null) {
                item.setIcon(selectedIcon);
            }

            // The title, not the id, drives navigation. It must match one of the strings in
            // createFragment, or handleNavigation does nothing beyond the icon swap.
            handleNavigation(Objects.requireNonNull(item.getTitle()).toString());
            return true;
        });

        if (!list.isEmpty()) {
            // 检查是否需要直接跳转到购物车
            String targetTag = getIntent().getStringExtra("fragment_tag");

            // Set by callers through the fragment_tag extra. When no item is named 购物车, for
            // example when logged out, nothing is selected programmatically.
            if (targetTag != null && targetTag.equals("shopcart")) {
                // 找到购物车的 ID 并设置选中状态
                int cartItemId = -1;
                for (BottomNavigationItem item : list) {
                    if ("购物车".equals(item.getName())) {
                        cartItemId = item.getId();
                        break;
                    }
                }

                if (cartItemId != -1) {
                    // Selecting a different item fires the listener above, which already loads the
                    // cart through handleNavigation. The explicit icon set and the instanceof
                    // check below keep the result correct whether or not the listener ran.
                    bottomNavigationView.setSelectedItemId(cartItemId);

                    // 设置购物车图标为选中状态
                    MenuItem menuItem = bottomNavigationView.getMenu().findItem(cartItemId);
                    Drawable selectedIcon = selectedIconsCache.get(cartItemId);
                    if (selectedIcon != null) {
                        menuItem.setIcon(selectedIcon);
                    }

                    // 直接加载购物车 Fragment
                    // 选中监听已加载时不再叠加第二个
                    if (!(currentFragment instanceof ShopCartFragment)) {
                        loadShopCartFragment(true);
                    }
                }
            } else {
                // 默认选中第一个
                bottomNavigationView.setSelectedItemId(list.get(0).getId());

                MenuItem menuItem = bottomNavigationView.getMenu().findItem(list.get(0).getId());
                Drawable selectedIcon = selectedIconsCache.get(list.get(0).getId());
                if (selectedIcon!= null) {
                    menuItem.setIcon(selectedIcon);
                }
            }
        }
    }

    /**
     * Example: taps on 首页 at t=1000 and t=1300 give an interval of 300, so the page is rebuilt.
     * The reset to 0/null means a third tap at t=1500 starts a fresh pair instead of rebuilding
     * again. A first tap ever compares against 0, so it never counts as a double tap.
     */
    private void handleNavigation(String clickedTitle) {

        long currentTime = System.currentTimeMillis();

        long clickInterval = currentTime - lastClickTime;

        // 500 毫秒内重复点击同一项则完全重新加载
        if (clickInterval < 500 && clickedTitle.equals(lastClickTitle)) {
            reloadFragmentCompletely(clickedTitle);
            lastClickTime = 0;
            lastClickTitle = null;
            return;
        }

        lastClickTime = currentTime;
        lastClickTitle = clickedTitle;

        String token = SecurePreferencesExample.getSecureData(getApplicationContext(), "token", null);

        // The cart skips fragmentCache lookups here and is always replaced with a new instance.
        if ("购物车".equals(clickedTitle)) {
            // 购物车每次都重新加载
            loadShopCartFragment(true); // 强制刷新购物车
        } else {

            Fragment cachedFragment = fragmentCache.get(clickedTitle);

            if (cachedFragment == null) {
                cachedFragment = createFragment(clickedTitle, token);
                if (cachedFragment != null) {
                    fragmentCache.put(clickedTitle, cachedFragment);
                }
            }

            // Hiding instead of removing keeps each cached fragment's state. Tapping the visible
            // item again only asks it to refresh, if it implements OnRefreshListener.
            if (cachedFragment != null && cachedFragment != currentFragment) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                if (currentFragment != null) {
                    transaction.hide(currentFragment);
                }

                if (!cachedFragment.isAdded()) {
                    transaction.add(R.id.fragment_container, cachedFragment, clickedTitle);
                } else {
                    transaction.show(cachedFragment);
                }

                transaction.commit();
                currentFragment = cachedFragment;
            } else if (cachedFragment != null && cachedFragment == currentFragment) {
                refreshCurrentFragment();
            }
        }
    }

    /**
     * Creates the replacement first, so an unknown tag changes nothing. The old instance is
     * removed and the new one is added under the same tag in one transaction, so only one fragment
     * holds that tag afterwards.
     */
    private void reloadFragmentCompletely(String tag) {
        String token = SecurePreferencesExample.getSecureData(getApplicationContext(), "token", null);
        Fragment newFragment = createFragment(tag, token);

        if (newFragment == null) return;

        Fragment oldFragment = fragmentCache.get(tag);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }

        if (oldFragment != null && oldFragment.isAdded()) {
            transaction.remove(oldFragment);
        }

        transaction.add(R.id.fragment_container, newFragment, tag);

        transaction.commit();

        fragmentCache.put(tag, newFragment);
        currentFragment = newFragment;
    }

    /**
     * With forceRefresh, any previous cart is removed and a new ShopCartFragment takes its cache
     * slot. Otherwise the cached one is shown and refreshed in place. Every current caller passes
     * true.
     */
    private void loadShopCartFragment(boolean forceRefresh) {
        String token = SecurePreferencesExample.getSecureData(getApplicationContext(), "token", null);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }

        Fragment cachedFragment = fragmentCache.get("购物车");
        Fragment newFragment;

        if (forceRefresh || cachedFragment == null) {
            if (cachedFragment != null && cachedFragment.isAdded()) {
                transaction.remove(cachedFragment);
            }

            newFragment = new ShopCartFragment();
            fragmentCache.put("购物车", newFragment);
            transaction.add(R.id.fragment_container, newFragment, "购物车");
        } else {
            newFragment = cachedFragment;
            if (!newFragment.isAdded()) {
                transaction.add(R.id.fragment_container, newFragment, "购物车");
            } else {
                transaction.show(newFragment);
            }

            if (newFragment instanceof SwipeRefreshLayout.OnRefreshListener) {
                ((SwipeRefreshLayout.OnRefreshListener) newFragment).onRefresh();
            }
        }

        transaction.commit();
        currentFragment = newFragment;
    }

    private void refreshCurrentFragment() {
        if (currentFragment instanceof SwipeRefreshLayout.OnRefreshListener) {
            ((SwipeRefreshLayout.OnRefreshListener) currentFragment).onRefresh();
        }
    }

    /**
     * 我的 resolves by the token passed in, so a cached 我的 fragment keeps the login state from when
     * it was created until it is rebuilt by a double tap or by forceReloadFragment.
     */
    private Fragment createFragment(String title, String token) {
        switch (title) {
            case "首页":
                return new HomePageFragment();
            case "分类":
                return new ClassifyFragment();
            case "购物车":
                return new ShopCartFragment();
            case "more":
                return new MoreFragment();
            case "我的":
                return token == null ? new UnLoginFragment() : new UserInfoFragment();
            default:
                return null;
        }
    }

    /**
     * Acts only when the cart was the last tapped title or is on screen. Because a double tap
     * resets lastClickTitle, the currentFragment check still covers that case.
     */
    public void refreshShopCart() {
        runOnUiThread(() -> {
            if ("购物车".equals(lastClickTitle) || currentFragment instanceof ShopCartFragment) {
                loadShopCartFragment(true);
            }
        });
    }

    /**
     * Posts to the UI thread so callers on other threads can request a rebuild. Tags are the
     * navigation titles.
     */
    public void forceReloadFragment(String tag) {
        runOnUiThread(() -> reloadFragmentCompletely(tag));
    }

    /**
     * Uses luma weights of 0.299, 0.587 and 0.114. White gives darkness 0, so it is not dark; pure
     * red (255,0,0) gives 1 − 0.299 = 0.701, so it is dark; the cutoff is 0.5.
     */
    private boolean isColorDark(int color) {
        double darkness = 1
                - (0.299 * Color.red(color)
                + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }

    /**
     * Each loadIcon call reports through exactly one of these methods in the paths shown, which is
     * what the counter in loadIconsAndSetupMenu depends on.
     */
    interface IconLoadCallback {
        void onIconLoaded(Drawable drawable);
        void onLoadFailed();
    }

}
