/*
 * Shows a promotional poster and lets the user save it to the gallery. The poster is built from a
 * banner picture fetched through BannerViewModel, the stored nickname, and a code returned by
 * WechatCodeViewModel. initView looks up the views, creates the view models and the composer, then
 * calls loadPic. The banner observer in loadPic picks a picture URL and requests the code, and the
 * code observer hands everything to ImageComposer, which draws into banner_image. The save button
 * later reads the bitmap back from that ImageView and passes it to the same ImageComposer, whose
 * listener is replaced on each click and cleared in onDestroy.
 */
package com.obvazo.lab.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.obvazo.lab.R;
import com.obvazo.lab.entity.request.WechatRequest;
import com.obvazo.lab.entity.response.user.WechatCodeResponse;
import com.obvazo.lab.model.user.Banner;
import com.obvazo.lab.util.ImageComposer;
import com.obvazo.lab.util.SecurePreferencesExample;
import com.obvazo.lab.util.ToastUtils;
import com.obvazo.lab.viewmodel.user.BannerViewModel;
import com.obvazo.lab.viewmodel.user.WechatCodeViewModel;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

/**
 * 推广海报页面：合成海报图片并支持保存到图库
 */
public class BannnerActivity extends AppCompatActivity{

    private BannerViewModel bannerViewModel;
    private ImageComposer imageComposer;
    private ImageView banner_image,back;
    private TextView save_banner;
    private WechatCodeViewModel wechatCodeViewModel;
    /**
     * Starts as "客服1", but initView overwrites it with the "service" intent extra, so it is null
     * when the extra is absent. loadPic compares it with Objects.equals, which accepts null.
     */
    private String service = "客服1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_bannner);
        // Pads the root view by the system bar insets so content drawn edge-to-edge is not covered
        // by the status or navigation bar. The insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // initView must run before initListener, because the listeners are attached to views that
        // initView looks up.
        initView();
        initListener();
    }

    /**
     * 初始化视图组件
     */
    private void initView() {
        service = getIntent().getStringExtra("service");
        banner_image = findViewById(R.id.banner_image);
        back = findViewById(R.id.back);
        save_banner = findViewById(R.id.save_banner);
        bannerViewModel = new ViewModelProvider(this).get(BannerViewModel.class);
        wechatCodeViewModel = new ViewModelProvider(this).get(WechatCodeViewModel.class);
        // A single ImageComposer both composes and saves the poster, so the listener set on save
        // applies to this shared instance.
        imageComposer = new ImageComposer(this);
        // Loading starts only after both view models and the composer exist, since loadPic uses
        // all three.
        loadPic();
    }

    /**
     * 初始化事件监听器
     */
    private void initListener() {
        back.setOnClickListener(v -> finish());
        save_banner.setOnClickListener(v -> {
            Bitmap imageBitmap = getBitmapFromImageView(banner_image);
            // A recycled bitmap can no longer be drawn or written, so it is rejected together with
            // a null result.
            if (imageBitmap != null && !imageBitmap.isRecycled()) {
                // The listener is set before saveBitmapToFile so this save's outcome reaches it.
                // Each click replaces the listener from the previous click.
                imageComposer.setOnImageSavedListener(new ImageComposer.OnImageSavedListener() {
                    @Override
                    public void onSaved(String filePath) {
                        // Both callbacks go through runOnUiThread because a toast needs the main
                        // thread, and this code does not fix which thread ImageComposer calls back
                        // on.
                        runOnUiThread(() -> {
                            ToastUtils.showToast(BannnerActivity.this, "图片保存成功到图库");
                        });
                    }

                    @Override
                    public void onError(String error) {
                        runOnUiThread(() -> {
                            ToastUtils.showToast(BannnerActivity.this,"保存失败: " + error);
                        });
                    }
                });
                imageComposer.saveBitmapToFile(imageBitmap);

            } else {
                ToastUtils.showToast(this,"获取图片失败或图片已回收");
            }
        });
    }

    /**
     * 从ImageView获取Bitmap
     */
    private Bitmap getBitmapFromImageView(ImageView imageView) {
        try {
            Drawable drawable = imageView.getDrawable();
            // Three attempts in order: the drawable's own bitmap, a redraw of the drawable onto a
            // new bitmap, then a blocking Glide load.
            if (drawable != null) {
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        return bitmap;
                    }
                }
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                // Drawables without a natural size report a non-positive intrinsic size, so the
                // view's laid-out size is used instead. For example, a 1080x1920 view yields a
                // 1080x1920 bitmap.
                if (width <= 0 || height <= 0) {
                    width = imageView.getWidth();
                    height = imageView.getHeight();
                }
                if (width > 0 && height > 0) {
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // The bounds must match the new canvas, or the drawable would paint at its old
                    // bounds and could leave the bitmap partly empty.
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    return bitmap;
                }
            }

            // Reached when there is no drawable or no positive size is available. submit().get()
            // blocks the calling thread until Glide finishes, and a failed or interrupted load
            // yields null.
            try {
                return Glide.with(this)
                        .asBitmap()
                        .load(imageView.getDrawable())
                        .submit()
                        .get();
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            // Any other exception is logged and ends in the same null result that the click
            // handler reports as a failed read.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加载图片
     */
    private void loadPic(){
        // Each emission that has at least one banner starts a new code request and registers
        // another observer for its answer.
        bannerViewModel.getList().observe(this, new Observer<List<Banner>>() {
            @Override
            public void onChanged(List<Banner> banners) {
                if (banners == null || banners.isEmpty()) {
                    return;
                }
                // With service "客服1", the second banner is used when there are at least two: three
                // banners give index 1, one banner gives index 0. Any other service value, null
                // included, uses index 0.
                String url = Objects.equals(service, "客服1") ? (banners.size() > 1 ? banners.get(1).getPic() : banners.get(0).getPic()) : banners.get(0).getPic();

                // When nothing is stored, the nickname falls back to an empty string and the id
                // falls back to 0.
                String name = SecurePreferencesExample.getSecureData(getApplicationContext(),
                        "nickname","");
                Integer id = SecurePreferencesExample.getSecureData(getApplicationContext(),
                        "id",0);

                // The second argument embeds the stored id; for example, id 42 gives
                // "id=0&spread=42&node=0".
                WechatRequest request = new WechatRequest("pages/users/wechat_login/index","id=0&spread=" + id +"&node=0");

                wechatCodeViewModel.getList(request).observe(BannnerActivity.this, new Observer<WechatCodeResponse>() {
                    @Override
                    public void onChanged(WechatCodeResponse wechatCodeResponse) {
                        // Without a response there is no code, and the poster is not composed at
                        // all.
                        if (wechatCodeResponse == null){
                            return;
                        }

                        String code = wechatCodeResponse.getCode();

                        // The numeric arguments are passed through unchanged; their meaning is
                        // defined inside ImageComposer.
                        imageComposer.composeAndDisplay(
                                banner_image,                  // 目标 ImageView
                                url,
                                name,                // 用户昵称
                                code,
                                630f,
                                2650f,
                                150f,
                                2550f,
                                400,
                                400
                        );
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the listener drops the anonymous listener that refers to this activity, so the
        // composer no longer reaches the activity through it.
        if (imageComposer != null) {
            imageComposer.setOnImageSavedListener(null);
        }
    }
}
