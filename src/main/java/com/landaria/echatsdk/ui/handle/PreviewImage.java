/*
 * Handles the page's previewImage request by opening a full-screen image browser over the
 * activity. The browser carries a custom overlay with a close button and a download button.
 * Downloading takes the bitmap from the visible image view and saves it to shared pictures
 * storage, requesting storage permission first and retrying the save once permission is granted. A
 * toast reports whether the save succeeded.
 */
package com.landaria.echatsdk.ui.handle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.landaria.echatsdk.R;
import com.landaria.echatsdk.model.PreViewImageMesage;
import com.landaria.echatsdk.ui.webview.AgentWeb;
import com.landaria.echatsdk.utils.EChatUtils;
import com.landaria.echatsdk.utils.FileUtils;
import com.landaria.echatsdk.utils.ImageUtils;
import com.landaria.echatsdk.utils.JsonUtil;
import com.landaria.echatsdk.utils.LogUtils;
import com.landaria.echatsdk.utils.PathUtils;
import com.landaria.echatsdk.utils.PermissionUtils;
import com.landaria.echatsdk.utils.ToastUtils;
import com.landaria.echatsdk.utils.helper.DialogHelper;
import com.landaria.echatsdk.utils.privacy.I18nUtils;
import com.landaria.imagebrowser.ImageBrowser;
import com.landaria.imagebrowser.engine.EChatEngine;
import com.landaria.imagebrowser.listeners.OnPageChangeListener;
import com.landaria.imagebrowser.model.ImageBrowserConfig;
import com.landaria.imagebrowser.model.ImagesModel;

import java.io.File;
import java.util.ArrayList;

public class PreviewImage extends BaseHandle{
    public static final String FUNCTION_NAME = "previewImage";


    /**
     * Type bit 2: the bridge runs this handler only while the JavaScript mode has bit 2 set.
     */
    public static final int TYPE_ID = 2;

    public PreviewImage(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
    }

    @Override
    public int getType() {
        return TYPE_ID;
    }

    @Override
    public String handle(String str) {
        // Parse or display failures are only logged, and the page receives null whether or not a
        // preview opened.
        try {
            PreViewImageMesage message = PreViewImageMesage.parseObject(str);
            showPreview(message);
        } catch (Exception ignored) {
            LogUtils.eTag(TAG, ignored);
        }
        return null;
    }

    /**
     * Together with the synchronized method, this flag stops a second request from starting a
     * preview while one is still being built.
     */
    private volatile boolean previewing = false;

    private synchronized void showPreview(final PreViewImageMesage message) {
        // A request with no image URLs opens nothing.
        if (message == null || message.urls == null || message.urls.size() == 0) {
            return;
        }
        LogUtils.wTag(TAG, "handlePreviewImage: " + JsonUtil.toJSON(message));
        if (previewing) {
            return;
        }
        this.previewing = true;
        int currentIndex = message.current;
        ImagesModel model = new ImagesModel();
        ArrayList<ImagesModel.ImageBean> list = new ArrayList<>();
        // Only each entry's sourceImg is used, and each entry is marked as an original image.
        for (int i = 0; i < message.urls.size(); i++) {
            PreViewImageMesage.ImageUrls urls = message.urls.get(i);
            ImagesModel.ImageBean imageBean = new ImagesModel.ImageBean();
            imageBean.setOriginImage(true);
            imageBean.setCurrentUrl(urls.sourceImg);
            list.add(imageBean);
        }
        model.setImageList(list);
        showImageBrowser(currentIndex, model);
        this.previewing = false;
    }

    public void showImageBrowser(final int currentIndex, final ImagesModel model) {
        // The overlay views are captured by the listeners below, so they stay bound to this one
        // browser instance.
        View customView = LayoutInflater.from(currentActivity()).inflate(R.layout.echat_layout_image_custom_view, null);
        ImageView ivClose = customView.findViewById(R.id.iv_close);
        final LinearLayout btnLookPic = customView.findViewById(R.id.btn_look_pic);
        final TextView tvLookPic = customView.findViewById(R.id.tv_look_pic);
        final ImageView ivDownLoad = customView.findViewById(R.id.iv_download);
        //去掉查看原图功能。
        btnLookPic.setVisibility(View.GONE);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageBrowser.finishImageBrowser();
            }
        });

        ivDownLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ImageView currentImageView = ImageBrowser.getCurrentImageView();
                    // A missing image view is turned into an exception so that it is logged along
                    // with any save failure.
                    if (currentImageView == null) {
                        throw new IllegalStateException("get imageview is null");
                    }
                    saveImage(currentImageView);
                } catch (Exception e) {
                    LogUtils.eTag(TAG, e);
                }
            }
        });


        ImageBrowser.with(currentActivity())
                .setIndicatorHide(true)
                .setCustomShadeView(customView)
                .setCurrentPosition((currentIndex - 1) < 0 ? 0 : currentIndex - 1)
                .setImageEngine(new EChatEngine())
                .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)
                .setOnPageChangeListener(new OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int currentIndex) {
                        btnLookPic.setVisibility(View.GONE);
                        tvLookPic.setVisibility(View.GONE);
                    }
                })
                .setImagesModel(model)
                .show(getActivity().getWindow().getDecorView());
    }


    private void saveImage(final ImageView imageView) {
        // Both storage permissions must be granted; otherwise permission is requested and, once
        // granted, this method runs again with the same view.
        if (PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE")) {
            imageView.buildDrawingCache(true);
            imageView.buildDrawingCache();
            Drawable drawable = imageView.getDrawable();
            Bitmap bitmap = null;
            // Only Glide and plain bitmap drawables yield a bitmap; for any other drawable the
            // cast fails, the failure is logged, and bitmap stays null.
            if (drawable instanceof GlideBitmapDrawable) {
                bitmap = ((GlideBitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                } catch (Exception ignored) {
                    LogUtils.eTag(TAG, ignored);
                }
            }
            boolean result;
            // Below API 21 the image is written to an app path and then copied into the shared
            // pictures directory. From API 21 on, it is written straight to a Uri created under an
            // "EChat" folder.
            if (Build.VERSION.SDK_INT < 21) {
                String path = PathUtils.getExternalAppPicturesPath();
                // The base path is the shared pictures "EChat" folder when the app pictures path
                // is empty, and the app's internal "Images" folder otherwise.
                if (TextUtils.isEmpty(PathUtils.getExternalAppPicturesPath())) {
                    path = PathUtils.getExternalPicturesPath() + File.separator + "EChat";
                } else {
                    path = PathUtils.getInternalAppFilesPath() + File.separator + "Images";
                }
                path = path + File.separator + "Picture_" + System.currentTimeMillis() + ".jpg";
                result = ImageUtils.save(bitmap, path, Bitmap.CompressFormat.JPEG);
                if (result) {
                    // The copy's name takes a fresh timestamp, so it can differ from the first
                    // file's name.
                    String filePathNew = PathUtils.getExternalPicturesPath() + File.separator + "Picture_" + System.currentTimeMillis() + ".jpg";
                    result = FileUtils.copyFile(path, filePathNew);
                }
            } else {
                String name = "Picture_" + System.currentTimeMillis() + ".jpg";
                Uri uri = EChatUtils.makeImageFileUri(currentActivity(), "EChat", name);
                result = EChatUtils.saveBitmapToUri(currentActivity(), bitmap, uri);
            }
            imageView.buildDrawingCache(false);
            // The toast text comes from the localized "saveSuccess" or "saveFail" entry.
            if (result) {
                ToastUtils.showShort(I18nUtils.getInstance(currentActivity()).getString("saveSuccess"));
            } else {
                ToastUtils.showShort(I18nUtils.getInstance(currentActivity()).getString("saveFail"));
            }
        } else {
            requestStoragePermission(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    saveImage(imageView);
                }

                @Override
                public void onDenied() {
                    // When permission is denied, the user is offered a dialog leading to the app
                    // settings.
                    DialogHelper.showOpenAppSettingDialog(currentActivity());
                }
            });
        }
    }

    private void requestStoragePermission(final PermissionUtils.SimpleCallback callback) {
        // Requests the storage permission group and shows a rationale dialog whenever the
        // permission library asks for one, then passes the outcome to the given callback.
        PermissionUtils.permission("android.permission-group.STORAGE")
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                        DialogHelper.showRationaleDialog(shouldRequest, currentActivity());
                    }
                })
                .callback(callback)
                .request();
    }

    private Activity currentActivity() {
        return getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


}
