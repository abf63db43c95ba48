/*
 * Holds one process-wide Retrofit instance whose OkHttp client runs TokenAuthenticator and then a
 * logging interceptor, with 30-second connect, read and write timeouts and Gson conversion.
 * initialize must run before any getter, since each getter calls create on the static field and
 * would throw NullPointerException while it is null. Each getter returns a fresh proxy for one
 * service interface.
 */
package com.obvazo.lab.network.retrofit;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.obvazo.lab.network.service.ConfigService;
import com.obvazo.lab.network.service.IntegralService;
import com.obvazo.lab.network.service.OrderService;
import com.obvazo.lab.network.service.ProductService;
import com.obvazo.lab.network.service.ShopCartService;
import com.obvazo.lab.network.service.UserService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    // 服务器地址：系统属性 com.obvazo.lab.server 可改指（运行与测试指向本机的替身服务器）
    public static final String BASE_URL = System.getProperty("com.obvazo.lab.server", "https://api.shop-mall.example/");
    public static final String PRIVATE_URL = "https://www.shop-brand.example/privacy/index.html";
    public static final String ROUTE = "";
    /**
     * Set by the first initialize only; later calls keep it, so the Context captured by that first
     * call is the one TokenAuthenticator reads the token through.
     */
    private static Retrofit retrofit;
    public static void initialize(Context context) {
        if (retrofit == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // 仅可调试的构建把日志级别设为 BODY 以打印完整请求和响应信息，发布版不记录
            logging.setLevel((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                    ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
            // 日志中隐藏登录令牌
            logging.redactHeader("Authori-Zation");
            // Application interceptors run in the order added, so the logger sees the request
            // after TokenAuthenticator has added its headers, which is why the token header is
            // redacted there.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new TokenAuthenticator(context))
                    .connectTimeout(30, TimeUnit.SECONDS)  // 设置连接超时时间
                    .readTimeout(30, TimeUnit.SECONDS)     // 设置读取超时时间
                    .addInterceptor(logging)
                    .writeTimeout(30, TimeUnit.SECONDS)    // 设置写入超时时间
                    .build();
            // Service paths begin with a slash, which Retrofit resolves against the host root, so
            // any path segment in BASE_URL would be dropped.
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();
        }
    }

    public static ConfigService getConfigService() {
        return retrofit.create(ConfigService.class);
    }

    public static UserService getUserService() {
        return retrofit.create(UserService.class);
    }

    public static IntegralService getIntegralService() {
        return retrofit.create(IntegralService.class);
    }

    public static ShopCartService getShopCartService() {
        return retrofit.create(ShopCartService.class);
    }

    public static ProductService getProductService() {
        return retrofit.create(ProductService.class);
    }

    public static OrderService getOrderService() {
        return retrofit.create(OrderService.class);
    }

    public static <T> T getService(Class<T> serviceClass) {
        return retrofit.create(serviceClass);
    }
}
