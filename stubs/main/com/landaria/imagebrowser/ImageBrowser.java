package com.landaria.imagebrowser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.landaria.imagebrowser.engine.EChatEngine;
import com.landaria.imagebrowser.listeners.OnPageChangeListener;
import com.landaria.imagebrowser.model.ImageBrowserConfig;
import com.landaria.imagebrowser.model.ImagesModel;

/**
 * Stand-in for the chat's image-browser fork (not served): show() hands the current image to the
 * platform's image viewer and keeps the app's own controls (its custom shade view: close, full
 * image, save) over the screen in a dialog; the statics answer for the images last shown.
 */
public class ImageBrowser {
    private static ImagesModel shownModel;
    private static int shownPosition;
    private static android.app.Dialog shade;

    private final Activity activity;
    private ImagesModel imagesModel;
    private int currentPosition;
    private OnPageChangeListener onPageChangeListener;
    private View shadeView;

    private ImageBrowser(Activity activity) {
        this.activity = activity;
    }

    public static ImageBrowser with(Activity activity) {
        return new ImageBrowser(activity);
    }

    public ImageBrowser setIndicatorHide(boolean hide) { return this; }
    public ImageBrowser setCustomShadeView(View view) {
        shadeView = view;
        return this;
    }
    public ImageBrowser setImageEngine(EChatEngine engine) { return this; }
    public ImageBrowser setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType type) { return this; }

    public ImageBrowser setCurrentPosition(int position) {
        currentPosition = position;
        return this;
    }

    public ImageBrowser setOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListener = listener;
        return this;
    }

    public ImageBrowser setImagesModel(ImagesModel model) {
        imagesModel = model;
        return this;
    }

    public void show(View anchor) {
        shownModel = imagesModel;
        shownPosition = currentPosition;
        ImagesModel.ImageBean bean = imagesModel.getImageList().get(currentPosition);
        String url = bean.getCurrentUrl() != null ? bean.getCurrentUrl() : bean.getSmallUrl();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "image/*");
        activity.startActivity(intent);
        if (shadeView != null) {
            if (shade != null) {
                shade.dismiss();
            }
            shade = new android.app.Dialog(activity);
            shade.setContentView(shadeView);
            shade.show();
        }
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(currentPosition);
        }
    }

    public static ImagesModel getActivityImageList() {
        return shownModel;
    }

    public static int getCurrentPosition() {
        return shownPosition;
    }

    /** The browser shows no view inside the app. */
    public static ImageView getCurrentImageView() {
        return null;
    }

    public static void updateShowImageUrl(int position, String url) {
        if (shownModel != null && position < shownModel.getImageList().size()) {
            shownModel.getImageList().get(position).setCurrentUrl(url);
            shownModel.getImageList().get(position).setOriginImage(true);
        }
    }

    public static void finishImageBrowser() {
        shownModel = null;
        if (shade != null) {
            shade.dismiss();
            shade = null;
        }
    }
}
