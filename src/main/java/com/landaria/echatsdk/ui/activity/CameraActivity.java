package com.landaria.echatsdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Takes a photo through the phone's camera app into the app's cache and returns it: result code
 * 101 with the image path, 103 when no camera app can take it.
 */
public class CameraActivity extends Activity {
    private static final String EXTRA_IMAGE_PATH = "extra_image_path";
    private static final String EXTRA_VIDEO_PATH = "extra_video_path";
    private File photo;

    public static String getImagePath(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_IMAGE_PATH);
    }

    public static String getVideoPath(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_VIDEO_PATH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photo = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".echatprovider", photo);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (capture.resolveActivity(getPackageManager()) == null) {
            setResult(103);
            finish();
            return;
        }
        startActivityForResult(capture, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && photo.isFile()) {
            setResult(101, new Intent().putExtra(EXTRA_IMAGE_PATH, photo.getAbsolutePath()));
        }
        finish();
    }
}
