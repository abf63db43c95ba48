package com.obvazo.lab.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obvazo.lab.R;

public class LoadImg {

    /**
     * Loads url into the view with Glide, tied to the lifecycle of the view's screen.
     * R.mipmap.loading shows while it loads and R.mipmap.loadfail when it fails or url is
     * null/empty.
     */
    public static void loadImage(ImageView imageView, String url) {
        Glide.with(imageView)
                .load(url)
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.loadfail)
                .into(imageView);
    }
}
