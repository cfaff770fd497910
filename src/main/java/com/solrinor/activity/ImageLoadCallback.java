/*
 * Loader callback that puts a loaded device thumbnail into the list row tagged with its path.
 */
package com.solrinor.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.solrinor.utils.NativeDeviceImageLoader;

/**
 * 设备缩略图载入后, 放进还显示着这台设备 (以路径为标签) 的那一行
 */
class ImageLoadCallback implements NativeDeviceImageLoader.NativeImageCallBack {

    private final DeviceListActivity.DeviceAdapter adapter;

    ImageLoadCallback(DeviceListActivity.DeviceAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onImageLoader(Bitmap bitmap, String path) {
        ImageView image = (ImageView) adapter.listView.findViewWithTag(path);
        // A recycled row now shows another path, so the lookup finds nothing; a null bitmap leaves
        // the old image in place.
        if (bitmap != null && image != null) {
            image.setImageBitmap(bitmap);
        }
    }
}
