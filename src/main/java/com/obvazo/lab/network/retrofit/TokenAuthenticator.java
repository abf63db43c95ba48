/*
 * Runs on every request: adds a Device-Type header and, when a token is stored, the token header,
 * then proceeds and peeks at the response body without consuming it. A JSON body whose code is 402
 * posts a LOGIN_FAILED TokenExpiredEvent on the default EventBus, a body that is not JSON posts
 * NET_ERROR, and the response is returned as received.
 */
package com.obvazo.lab.network.retrofit;

import android.content.Context;

import com.obvazo.lab.util.SecurePreferencesExample;
import com.obvazo.lab.util.TokenExpiredEvent;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenAuthenticator implements Interceptor {
    Context context;

    public TokenAuthenticator(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // Read on each call rather than cached, so a login or logout takes effect on the next
        // request.
        String token = SecurePreferencesExample.getSecureData(context, "token", null);
        Request.Builder builder = originalRequest.newBuilder();

        builder.header("Device-Type", "Android"); // 添加设备类型请求头

        if (token != null) {
            builder.header("Authori-Zation", token);
        }

        Request newRequest = builder
                .method(originalRequest.method(), originalRequest.body())
                .build();

        // 执行请求并处理响应
        Response response = chain.proceed(newRequest);
        BufferedSource source = response.body().source();
        // Asks the source to load the whole body into its buffer; cloning that buffer lets this
        // code read a copy while the caller still reads the full body.
        source.request(Long.MAX_VALUE); // 解析整个响应
        Buffer buffer = source.buffer().clone(); // 获取响应内容但不消耗流

        String responseBodyString = buffer.readUtf8();
        try {
            // 尝试解析 JSONObject 并检查 code 是否为 402
            JSONObject jsonObject = new JSONObject(responseBodyString);
            // A missing or non-numeric code yields 0, so such responses count as valid and post
            // nothing.
            int code = jsonObject.optInt("code", 0);
            if (code == 402) {
                // 如果 code 为 402，通知登录已失效
                onLoginExpired();
            }
        } catch (JSONException ignored) {
            // 响应无法解析为 JSON 时通知网络错误
            netError();
        }

        return response; // 返回原始响应，保持流不被消耗

    }

    private void onLoginExpired() {
        // Notify that the login is no longer valid
        EventBus.getDefault().post(new TokenExpiredEvent("LOGIN_FAILED"));
    }

    private void netError() {
        // Notify that the response could not be parsed
        EventBus.getDefault().post(new TokenExpiredEvent("NET_ERROR"));
    }

}
