/*
 * Maps path strings, optionally followed by a query, to Activity or Fragment classes and opens
 * them. A lazily created singleton fills a path-to-RouteInfo map in its constructor, and callers
 * may register more paths later. Each navigate call runs parseUrl to split the path from the
 * query, looks the path up, checks the route type, merges query values with any caller Bundle
 * through mergeParams, then starts an Intent or replaces a Fragment in a container. Lookup
 * failures and type mismatches are only logged, never thrown. The static Bundle helpers at the end
 * stand apart from the route map.
 */
package com.obvazo.lab.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obvazo.lab.activity.DiyActivity;
import com.obvazo.lab.activity.GoodsDetailActivity;
import com.obvazo.lab.activity.MyJuniorActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 页面路由管理器
 * 支持Activity和Fragment的统一路由管理
 */
public class RouteManager {

    private static final String TAG = "RouteManager";
    
    // 路由类型枚举
    private enum RouteType {
        ACTIVITY,   // Activity页面
        FRAGMENT    // Fragment页面
    }
    
    // 路由信息封装类
    private static class RouteInfo {
        Class<?> targetClass;
        /**
         * Decides which navigate method accepts this entry; the other navigate method logs a type
         * mismatch and returns.
         */
        RouteType routeType;
        
        RouteInfo(Class<?> targetClass, RouteType routeType) {
            this.targetClass = targetClass;
            this.routeType = routeType;
        }
    }
    
    /**
     * Created on the first getInstance call, and the map it owns then lives for the rest of the
     * process.
     */
    private static RouteManager instance;
    /**
     * Keyed by the path without its query; registering the same path again replaces the old entry,
     * so the last registration wins, whatever its type.
     */
    private final Map<String, RouteInfo> routeMap;

    private RouteManager() {
        routeMap = new HashMap<>();
        // Runs before the instance is assigned, so the built-in routes are already present in the
        // first result getInstance hands out.
        initRoutes();
    }

    /**
     * 获取RouteManager单例实例
     * @return RouteManager实例
     */
    public static RouteManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (RouteManager.class) {
                if (instance == null) {
                    instance = new RouteManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化所有路由映射
     */
    private void initRoutes() {
        // Activity路由映射
        registerActivity("/pages/activity/small_page/index", DiyActivity.class); // 页面装修页面
        registerActivity("/pages/goods/goods_details/index", GoodsDetailActivity.class); // 商品详情页面
        registerActivity("/pages/users/login/myjunior", MyJuniorActivity.class); // 我的下级页面
    }

    /**
     * 注册Activity路由
     * @param path 路由路径
     * @param activityClass Activity类
     */
    public void registerActivity(String path, Class<?> activityClass) {
        // No type check is made on activityClass; only the ACTIVITY tag stored here is what
        // navigateToActivity checks.
        routeMap.put(path, new RouteInfo(activityClass, RouteType.ACTIVITY));
        Log.d(TAG, "注册Activity路由: " + path + " -> " + activityClass.getSimpleName());
    }

    /**
     * 注册Fragment路由
     * @param path 路由路径
     * @param fragmentClass Fragment类
     */
    public void registerFragment(String path, Class<?> fragmentClass) {
        // The class needs a public no-argument constructor, because navigateToFragment builds it
        // through newInstance.
        routeMap.put(path, new RouteInfo(fragmentClass, RouteType.FRAGMENT));
        Log.d(TAG, "注册Fragment路由: " + path + " -> " + fragmentClass.getSimpleName());
    }

    /**
     * 跳转到Activity页面
     * @param context 上下文
     * @param url 页面路径，支持参数传递
     */
    public void navigateToActivity(Context context, String url) {
        // With null extras, only the values from the URL query reach the Activity.
        navigateToActivity(context, url, null);
    }

    /**
     * 跳转到Activity页面（带额外参数）
     * @param context 上下文
     * @param url 页面路径，支持参数传递
     * @param extras 额外参数
     */
    public void navigateToActivity(Context context, String url, Bundle extras) {
        if (context == null) {
            Log.e(TAG, "Context不能为空");
            return;
        }

        // A null or blank url yields a request whose path is null; the lookup below then finds
        // nothing, and the method logs and returns.
        RouteRequest request = parseUrl(url);
        RouteInfo routeInfo = routeMap.get(request.path);

        if (routeInfo == null) {
            Log.e(TAG, "路由不存在: " + request.path);
            logRouteNotFound(context);
            return;
        }

        if (routeInfo.routeType != RouteType.ACTIVITY) {
            Log.e(TAG, "路由类型不匹配，期望Activity: " + request.path);
            return;
        }

        // 创建Intent
        Intent intent = new Intent(context, routeInfo.targetClass);

        // 合并URL参数和额外参数
        Bundle mergedExtras = mergeParams(request.queryParams, extras);
        // An empty Bundle is not attached, so getExtras on the target Activity may return null
        // rather than an empty Bundle.
        if (!mergedExtras.isEmpty()) {
            intent.putExtras(mergedExtras);
        }

        // Example: "/pages/goods/goods_details/index?id=12&name=a%20b" starts GoodsDetailActivity
        // with the string extras id="12" and name="a b".
        context.startActivity(intent);
        Log.d(TAG, "跳转到: " + routeInfo.targetClass.getSimpleName() + 
              ", 参数: " + mergedExtras.toString());
    }

    /**
     * 切换到Fragment页面（替换当前容器中的Fragment）
     * @param fragmentManager Fragment管理器
     * @param containerId 容器ID
     * @param url Fragment路径，支持参数传递
     */
    public void navigateToFragment(FragmentManager fragmentManager, int containerId, String url) {
        // Defaults: no extra Bundle, and the transaction is put on the back stack.
        navigateToFragment(fragmentManager, containerId, url, null, true);
    }

    /**
     * 切换到Fragment页面（替换当前容器中的Fragment）
     * @param fragmentManager Fragment管理器
     * @param containerId 容器ID
     * @param url Fragment路径，支持参数传递
     * @param extras 额外参数
     * @param addToBackStack 是否添加到返回栈
     */
    public void navigateToFragment(FragmentManager fragmentManager, int containerId, String url, Bundle extras, boolean addToBackStack) {
        // Same parsing and lookup as navigateToActivity, but a missing route is logged without the
        // extra warning from logRouteNotFound.
        RouteRequest request = parseUrl(url);
        RouteInfo routeInfo = routeMap.get(request.path);

        if (routeInfo == null) {
            Log.e(TAG, "路由不存在: " + request.path);
            return;
        }

        if (routeInfo.routeType != RouteType.FRAGMENT) {
            Log.e(TAG, "路由类型不匹配，期望Fragment: " + request.path);
            return;
        }

        // Any exception from instantiation, the cast or the transaction is caught and logged here,
        // so the caller gets no signal that nothing was shown.
        try {
            // 创建Fragment实例
            Fragment fragment = (Fragment) routeInfo.targetClass.newInstance();
            
            // 合并URL参数和额外参数
            Bundle mergedExtras = mergeParams(request.queryParams, extras);
            if (!mergedExtras.isEmpty()) {
                // Arguments are set before the transaction so the Fragment can read them from its
                // first lifecycle callback.
                fragment.setArguments(mergedExtras);
            }

            // Fragment切换
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // replace removes the Fragments currently in containerId before it adds the new one.
            transaction.replace(containerId, fragment);
            
            if (addToBackStack) {
                // The route path names the back-stack entry, so a back press undoes this replace
                // and popBackStack can target the entry by that path.
                transaction.addToBackStack(request.path);
            }
            
            // commit schedules the transaction to run later on the main thread rather than running
            // it at once.
            transaction.commit();
            Log.d(TAG, "切换到Fragment: " + routeInfo.targetClass.getSimpleName() + 
                  ", 参数: " + mergedExtras.toString());
        } catch (Exception e) {
            Log.e(TAG, "创建Fragment失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 解析路由请求
     * @param url 路由URL
     * @return RouteRequest对象
     */
    private RouteRequest parseUrl(String url) {
        // path stays null and queryParams stays empty unless url has content.
        RouteRequest request = new RouteRequest();
        
        if (url == null || url.trim().isEmpty()) {
            return request;
        }

        // Splits on every '?', but only parts[0] and parts[1] are read, so any text after a second
        // '?' is ignored.
        String[] parts = url.split("\\?");
        // trim drops surrounding spaces, so " /a ?x=1" still looks up "/a".
        request.path = parts[0].trim();

        // 解析URL参数
        if (parts.length > 1) {
            request.queryParams = parseQueryParams(parts[1]);
        }

        return request;
    }

    /**
     * 解析查询参数
     * @param queryString 查询字符串
     * @return 参数Map
     */
    private Map<String, String> parseQueryParams(String queryString) {
        Map<String, String> params = new HashMap<>();
        
        if (queryString == null || queryString.isEmpty()) {
            return params;
        }

        // Example: "id=12&flag&name=a%20b" gives id→"12", flag→"" and name→"a b"; keys are kept as
        // written and only values are decoded.
        String[] pairs = queryString.split("&");
        for (String pair : pairs) {
            // The limit of 2 keeps any further '=' inside the value, so "q=a=b" gives q→"a=b".
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                // When a key repeats, the last value wins, because put overwrites the earlier one.
                params.put(keyValue[0], Uri.decode(keyValue[1]));
            } else if (keyValue.length == 1) {
                params.put(keyValue[0], "");
            }
        }

        return params;
    }

    /**
     * 合并参数
     * @param urlParams URL参数
     * @param extras 额外参数
     * @return 合并后的Bundle
     */
    private Bundle mergeParams(Map<String, String> urlParams, Bundle extras) {
        Bundle bundle = new Bundle();

        // 添加URL参数
        if (urlParams != null) {
            for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                // URL values always arrive as Strings, numbers included, so targets must read them
                // with getString.
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }

        // 添加额外参数
        if (extras != null) {
            // Added after the URL values, so a caller key overrides a query key of the same name;
            // for example, ?id=5 plus extras with id=7 (int) leaves the int 7.
            bundle.putAll(extras);
        }

        return bundle;
    }

    /**
     * 记录路由未找到的日志
     * @param context 上下文
     */
    private void logRouteNotFound(Context context) {
        // 只记录日志
        Log.w(TAG, "请检查路由是否正确: " + context.getClass().getSimpleName());
    }

    /**
     * 路由请求封装类
     */
    private static class RouteRequest {
        String path;
        /**
         * Starts as an empty map, so mergeParams always receives a non-null map from requests
         * built by parseUrl.
         */
        Map<String, String> queryParams = new HashMap<>();
    }

    /**
     * 创建Bundle参数的辅助方法
     * @param key 参数键
     * @param value 参数值
     * @return Bundle对象
     */
    public static Bundle createBundle(String key, Object value) {
        Bundle bundle = new Bundle();
        // A null key or value leaves the returned Bundle empty instead of failing.
        putToBundle(bundle, key, value);
        return bundle;
    }

    /**
     * 向Bundle添加参数
     * @param bundle Bundle对象
     * @param key 参数键
     * @param value 参数值
     */
    public static void putToBundle(Bundle bundle, String key, Object value) {
        if (bundle == null || key == null || value == null) {
            return;
        }

        // Order matters: String and the boxed numbers are also Serializable, so they are tested
        // first to get typed entries; an object that is both Serializable and Parcelable is stored
        // through putSerializable.
        if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            bundle.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
            bundle.putDouble(key, (Double) value);
        } else if (value instanceof Serializable) {
            bundle.putSerializable(key, (Serializable) value);
        } else if (value instanceof Parcelable) {
            bundle.putParcelable(key, (Parcelable) value);
        } else {
            // Other types are only logged, so the key is absent from the Bundle.
            Log.w(TAG, "不支持的参数类型: " + value.getClass().getSimpleName());
        }
    }
}
