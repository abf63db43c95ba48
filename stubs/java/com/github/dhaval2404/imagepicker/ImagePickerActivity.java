// Helper activity of the ImagePicker stand-in (com.github.dhaval2404 imagepicker is served by no
// registry here). It has no UI of its own: it asks the camera app (MediaStore.ACTION_IMAGE_CAPTURE)
// or the system picker (ACTION_GET_CONTENT, image/*) for an image, scales it down to fit within the
// requested maximum size (turned upright from its EXIF orientation), writes it as a JPEG under
// cacheDir/image_picker/ and returns RESULT_OK with that file's Uri as the result's data, or
// RESULT_CANCELED. It must be declared in the app's manifest, e.g.
//   <activity android:name="com.github.dhaval2404.imagepicker.ImagePickerActivity"
//       android:exported="false" android:theme="@android:style/Theme.Translucent.NoTitleBar" />
// The camera writes its full-size photo through the app's FileProvider (authority
// <package>.fileprovider) when res/xml/file_paths.xml shares cacheDir/image_picker/ (a
// <cache-path path="image_picker/" .../> entry); otherwise the camera's small preview is used.
package com.github.dhaval2404.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePickerActivity extends Activity {

    static final String EXTRA_CAMERA = "com.github.dhaval2404.imagepicker.extra.CAMERA";
    static final String EXTRA_MAX_WIDTH = "com.github.dhaval2404.imagepicker.extra.MAX_WIDTH";
    static final String EXTRA_MAX_HEIGHT = "com.github.dhaval2404.imagepicker.extra.MAX_HEIGHT";

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CAMERA_PERMISSION = 3;

    private static final String STATE_STARTED = "started";
    private static final String STATE_CAMERA_FILE = "camera_file";

    private boolean started;
    /** Where the camera app writes the photo; null when it only returns its preview bitmap. */
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            started = savedInstanceState.getBoolean(STATE_STARTED);
            String path = savedInstanceState.getString(STATE_CAMERA_FILE);
            cameraFile = path == null ? null : new File(path);
        }
        if (!started) {
            started = true;
            if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
                startCamera();
            } else {
                startGallery();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_STARTED, started);
        if (cameraFile != null) {
            outState.putString(STATE_CAMERA_FILE, cameraFile.getAbsolutePath());
        }
    }

    private File outputDir() {
        File dir = new File(getCacheDir(), "image_picker");
        dir.mkdirs();
        return dir;
    }

    private void startGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        launch(intent, REQUEST_GALLERY, "没有可用的相册应用");
    }

    private void startCamera() {
        if (needsCameraPermission()) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraFile = new File(outputDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try {
            Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (IllegalArgumentException e) {
            // The folder is not shared by the app's FileProvider: take the camera's preview bitmap.
            cameraFile = null;
        }
        launch(intent, REQUEST_CAMERA, "没有可用的相机应用");
    }

    /**
     * A camera intent needs the CAMERA permission granted only when the app declares it in its
     * manifest.
     */
    private boolean needsCameraPermission() {
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (Manifest.permission.CAMERA.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Own package: not reached.
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            fail("没有相机权限");
        }
    }

    private void launch(Intent intent, int requestCode, String unavailable) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            fail(unavailable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
            return;
        }
        if (resultCode != RESULT_OK) {
            deleteCameraFile();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            Bitmap bitmap;
            int rotation;
            if (requestCode == REQUEST_GALLERY) {
                Uri uri = data == null ? null : data.getData();
                if (uri == null) {
                    throw new IOException("no image returned");
                }
                bitmap = decode(uri);
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    rotation = in == null ? 0 : new ExifInterface(in).getRotationDegrees();
                }
            } else if (cameraFile != null) {
                bitmap = decode(Uri.fromFile(cameraFile));
                rotation = new ExifInterface(cameraFile.getAbsolutePath()).getRotationDegrees();
            } else {
                Bundle extras = data == null ? null : data.getExtras();
                Object preview = extras == null ? null : extras.get("data");
                if (!(preview instanceof Bitmap)) {
                    throw new IOException("no image returned");
                }
                bitmap = (Bitmap) preview;
                rotation = 0;
            }
            File result = write(fit(bitmap, rotation));
            deleteCameraFile();
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(result)));
            finish();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            deleteCameraFile();
            fail("图片处理失败");
        }
    }

    /** Decodes the image, subsampled by powers of two while it stays at least twice the bound. */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image: " + uri);
        }
        int maxWidth = getIntent().getIntExtra(EXTRA_MAX_WIDTH, 0);
        int maxHeight = getIntent().getIntExtra(EXTRA_MAX_HEIGHT, 0);
        // The bound applies after turning upright, so compare against the longer side to be safe.
        int limit = Math.max(maxWidth, maxHeight);
        int sample = 1;
        if (limit > 0) {
            while (Math.min(bounds.outWidth, bounds.outHeight) / (sample * 2) >= limit) {
                sample *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("cannot decode: " + uri);
        }
        return bitmap;
    }

    /** Turns the bitmap upright and scales it down, keeping its proportions, to fit the bound. */
    private Bitmap fit(Bitmap bitmap, int rotation) {
        int width = rotation % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight();
        int height = rotation % 180 == 0 ? bitmap.getHeight() : bitmap.getWidth();
        int maxWidth = getIntent().getIntExtra(EXTRA_MAX_WIDTH, 0);
        int maxHeight = getIntent().getIntExtra(EXTRA_MAX_HEIGHT, 0);
        float scale = 1f;
        if (maxWidth > 0 && width > maxWidth) {
            scale = Math.min(scale, maxWidth / (float) width);
        }
        if (maxHeight > 0 && height > maxHeight) {
            scale = Math.min(scale, maxHeight / (float) height);
        }
        if (scale == 1f && rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private File write(Bitmap bitmap) throws IOException {
        File file = new File(outputDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("cannot write " + file);
            }
        }
        return file;
    }

    private void deleteCameraFile() {
        if (cameraFile != null) {
            cameraFile.delete();
            cameraFile = null;
        }
    }

    private void fail(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
