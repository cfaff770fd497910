/*
 * Offers the camera apps in one chooser, with still capture as the target and video recording as
 * an extra choice. Both write into cache files shared through the app's FileProvider. The two
 * files are named in onCreate, kept across re-creation in the saved state, and checked in
 * onActivityResult to learn which capture produced output.
 */
package com.landaria.echatsdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.landaria.echatsdk.utils.EChatConstants;
import com.landaria.echatsdk.utils.EChatUtils;

import java.io.File;

/**
 * Takes a photo or records a video (within extra_size bytes) through the phone's camera app into
 * the app's cache and returns it: result code 101 with the image path, 102 with the video path
 * and, as the image path, a thumbnail made from the video, 103 when no camera app can take them.
 */
public class CameraActivity extends Activity {
    private static final String EXTRA_IMAGE_PATH = "extra_image_path";
    private static final String EXTRA_VIDEO_PATH = "extra_video_path";
    private File photo;
    private File video;

    public static String getImagePath(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_IMAGE_PATH);
    }

    public static String getVideoPath(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_VIDEO_PATH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the chooser was already launched, so the first files are kept and the
        // screen waits for its result instead of launching again.
        if (savedInstanceState != null) {
            photo = (File) savedInstanceState.getSerializable("photo");
            video = (File) savedInstanceState.getSerializable("video");
            return;
        }
        photo = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        // Both names may share the same millisecond; the different extensions keep them apart.
        video = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".mp4");
        Intent capture = output(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), photo);
        // Without extra_size, the limit is EChatConstants.DEFAULT_UPLOAD_SIZE bytes.
        Intent record = output(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), video)
                .putExtra(MediaStore.EXTRA_SIZE_LIMIT, getIntent().getLongExtra("extra_size", EChatConstants.DEFAULT_UPLOAD_SIZE));
        PackageManager packageManager = getPackageManager();
        // The chooser still opens if at least one of the two intents has an app.
        if (capture.resolveActivity(packageManager) == null && record.resolveActivity(packageManager) == null) {
            setResult(103);
            finish();
            return;
        }
        startActivityForResult(Intent.createChooser(capture, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{record}), 1);
    }

    private Intent output(Intent intent, File file) {
        // getUriForFile throws IllegalArgumentException unless a provider with the authority
        // package name + ".echatprovider" covers the cache file. The write grant lets the camera
        // app fill the URI.
        return intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".echatprovider", file))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photo", photo);
        outState.putSerializable("video", video);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A file exists only if the camera app wrote it, and the video is checked first. A
        // cancelled or empty capture sets no result, so the caller gets RESULT_CANCELED.
        if (resultCode == RESULT_OK && video.isFile()) {
            setResult(102, new Intent().putExtra(EXTRA_VIDEO_PATH, video.getAbsolutePath())
                    .putExtra(EXTRA_IMAGE_PATH, EChatUtils.createThumbnailFromVideo(video.getAbsolutePath())));
        } else if (resultCode == RESULT_OK && photo.isFile()) {
            setResult(101, new Intent().putExtra(EXTRA_IMAGE_PATH, photo.getAbsolutePath()));
        }
        finish();
    }
}
