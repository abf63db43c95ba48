// Stand-in for ImagePicker of the com.github.dhaval2404 imagepicker library (no registry here serves
// it), with just the members the app calls: ImagePicker.Companion.with(activity), then cameraOnly() or
// galleryOnly(), maxResultSize(w, h) and start(). start() opens ImagePickerActivity (this stand-in's
// helper, to be declared in the manifest) for a result with REQUEST_CODE; the result is RESULT_OK
// with an Intent whose getData() is a file Uri of the picked image, a JPEG scaled down to fit within
// maxResultSize, or RESULT_CANCELED.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

public final class ImagePicker {

    /** Request code of start(); the result comes back to the activity's onActivityResult. */
    public static final int REQUEST_CODE = 7201;

    /** Entry point, as the callers reach it: ImagePicker.Companion.with(activity). */
    public static final Companion Companion = new Companion();

    private ImagePicker() {
    }

    public static final class Companion {

        private Companion() {
        }

        public Builder with(Activity activity) {
            return new Builder(activity);
        }
    }

    public static final class Builder {

        private final Activity activity;
        private boolean camera;
        private int maxWidth;
        private int maxHeight;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        /** Take a new photo with the camera app. */
        public Builder cameraOnly() {
            camera = true;
            return this;
        }

        /** Pick an existing image (the default). */
        public Builder galleryOnly() {
            camera = false;
            return this;
        }

        /** Bound of the result in pixels; a larger image is scaled down keeping its proportions. 0 means no bound. */
        public Builder maxResultSize(int width, int height) {
            maxWidth = width;
            maxHeight = height;
            return this;
        }

        public void start() {
            Intent intent = new Intent(activity, ImagePickerActivity.class);
            intent.putExtra(ImagePickerActivity.EXTRA_CAMERA, camera);
            intent.putExtra(ImagePickerActivity.EXTRA_MAX_WIDTH, maxWidth);
            intent.putExtra(ImagePickerActivity.EXTRA_MAX_HEIGHT, maxHeight);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
