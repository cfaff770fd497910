package com.landaria.echatsdk.ui.activity;
import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.landaria.echatsdk.R;
import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.model.FilesData;
import com.landaria.echatsdk.model.PreViewImageMesage;
import com.landaria.echatsdk.model.VideoMessage;
import com.landaria.echatsdk.model.WebSocketMessage;
import com.landaria.echatsdk.model.msg.local.LocalMsg;
import com.landaria.echatsdk.model.msg.local.VideoLocalMsg;
import com.landaria.echatsdk.ui.base.EWebviewActivity;
import com.landaria.echatsdk.ui.interfaces.WebviewBridgeCallback;
import com.landaria.echatsdk.utils.AppExecutors;
import com.landaria.echatsdk.utils.EChatUtils;
import com.landaria.echatsdk.utils.EncryptUtils;
import com.landaria.echatsdk.utils.FileUtils;
import com.landaria.echatsdk.utils.ImageUtils;
import com.landaria.echatsdk.utils.JsonUtil;
import com.landaria.echatsdk.utils.LogUtils;
import com.landaria.echatsdk.utils.PathUtils;
import com.landaria.echatsdk.utils.PermissionUtils;
import com.landaria.echatsdk.utils.ToastUtils;
import com.landaria.echatsdk.utils.helper.DialogHelper;
import com.landaria.echatsdk.utils.privacy.EChatPrivacyUtils;
import com.landaria.echatsdk.utils.privacy.I18nUtils;
import com.landaria.echatsdk.utils.privacy.RequestUtils;
import com.landaria.imagebrowser.ImageBrowser;
import com.landaria.imagebrowser.engine.EChatEngine;
import com.landaria.imagebrowser.listeners.OnPageChangeListener;
import com.landaria.imagebrowser.model.ImageBrowserConfig;
import com.landaria.imagebrowser.model.ImagesModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * EChat 聊天页面主Activity
 * <p>
 * 负责 WebView 容器管理、文件下载保存、视频播放、
 * 图片浏览、权限请求等功能。
 * </p>
 */
public class EChatChatActivity extends EWebviewActivity implements ServiceConnection
        , WebviewBridgeCallback {


    boolean isActive;
    private boolean stateFlag;
    private static final int MAX_MEDIA_COUNT = 100;
    public static final int MEDIA_TYPE_FILE = 5;

    private AppExecutors appExecutors;

    /**
     * Written on the disk executor and cleared on the handler, but read on the calling thread, so
     * it is volatile. A preview request that arrives while another is being built and shown is
     * dropped.
     */
    private volatile boolean isPreviewing;
    protected Toolbar toolbar;
    protected TextView titleView;

    protected ImageView imageView;
    /**
     * Completed downloads whose ids are in downloadIds are removed from the set and announced with
     * a save toast. Any other id is opened only when activityState is 2.
     */
    private class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null&&DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())){
                // Uses -1 when the broadcast has no id extra.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // 判断这个id与之前的id是否相等，如果相等说明是之前的文件在下载
                if (downloadIds.contains(downloadId)) {
                    downloadIds.remove(downloadId);
                    ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("saveSuccess"));
                }else if(activityState==2){
                    openCompletedDownload(getBaseContext(), downloadId);
                }
            }
        }
    }

    /**
     * Completion callbacks for downloadOriginImage. onSuccess2 gets the absolute path after the
     * FilesData record is saved. onFailure gets the request's error message.
     */
    private interface ChatEventListener {


        void onSuccess2(String filePath);

        void onFailure(String errorMsg);
    }

    private ChatHandler handler;

    private ImagesModel imagesModel;

    @Override
    public void showPreviewImages(PreViewImageMesage preImageMessage) {


        // Nothing is shown for a null message or an empty url list.
        if (preImageMessage == null || preImageMessage.urls == null || preImageMessage.urls.size() == 0) {
            return;
        }

        LogUtils.wTag("EChat_UI", "handlePreviewImgMsg:" + JsonUtil.toJSON(preImageMessage));

        if (isPreviewing) {
            return;
        }

        int current = preImageMessage.current;

        // Building the list runs on the disk executor because resolveImageUrl queries the
        // repository synchronously and each entry checks the file system.
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {

                isPreviewing = true;

                imagesModel=null;

                ImagesModel imgsModel = new ImagesModel();
                ArrayList<ImagesModel.ImageBean> list = new ArrayList<>();

                for (int index = 0; index < preImageMessage.urls.size(); index++) {
                    PreViewImageMesage.ImageUrls imgs = preImageMessage.urls.get(index);
                    ImagesModel.ImageBean image = new ImagesModel.ImageBean();
                    image.setClienFileId(imgs.clientFileId);
                    image.setIdentityKey(imgs.identityKey);
                    image.setSmallUrl(imgs.smallImg);
                    image.setBigUrl(imgs.sourceImg);
                    image.setFileName(imgs.fileName);

                    // An existing local file wins over repository lookups. Marking it as origin
                    // hides the full-image button for that page.
                    if(!TextUtils.isEmpty(imgs.localFile)){
                       File localFile=new File(imgs.localFile);
                        if(localFile.exists()){
                            image.setOriginImage(true);
                            image.setCurrentUrl(imgs.localFile);
                        }else{
                            resolveImageUrl(imgs, image);
                        }
                    }else{
                        resolveImageUrl(imgs, image);
                    }

                    list.add(image);



                }
                imgsModel.setImageList(list);


                imagesModel = imgsModel;


                // current is 1-based. For example, current 3 gives index 2, and 0 or negative
                // values give 0.
                currentImageIndex = (current - 1) >= 0 ? current - 1 : 0;


                final int currentIndex = current;

                final ImagesModel endModel = imgsModel;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showImageBrowser(currentIndex, endModel);
                        isPreviewing = false;
                    }
                });

            }
        });

    }

    /**
     * Only the first repository record matching clientFileId and identityKey is checked. If it has
     * no file on disk, or there is no record, the small image is shown and the origin flag is not
     * set here.
     */
    private void resolveImageUrl(PreViewImageMesage.ImageUrls imgs, ImagesModel.ImageBean image) {
        List<FilesData> dbFilesData = ChatCore.getInstance().getFilesDataRepository().getFilesDataBySync(null, imgs.clientFileId
                , imgs.identityKey, null, null);
        if (!dbFilesData.isEmpty()) {
            File file=new File(dbFilesData.get(0).getFilePath());
            if(file.exists()){
                image.setCurrentUrl(dbFilesData.get(0).getFilePath());
                image.setOriginImage(true);
            }else{
                image.setCurrentUrl(imgs.smallImg);
            }
        } else {
            image.setCurrentUrl(imgs.smallImg);
        }
    }

    /**
     * 0-based index of the page on screen. It is set when the preview is built and updated in
     * onPageSelected. The download button uses it when no image view is available.
     */
    private int currentImageIndex;

    /**
     * currentIndex is 1-based like the message's current, so it is shifted and clamped to 0 both
     * for the first page's button state and for setCurrentPosition.
     */
    private void showImageBrowser(int currentIndex, ImagesModel imgsModel) {




        final View layoutView = LayoutInflater.from(EChatChatActivity.this).inflate(R.layout.echat_layout_image_custom_view, null);


        final ImageView ivClose = (ImageView) layoutView.findViewById(R.id.iv_close);
        final LinearLayout btnLookPic = (LinearLayout) layoutView.findViewById(R.id.btn_look_pic);
        final TextView tvLookPic = (TextView) layoutView.findViewById(R.id.tv_look_pic);
        final ImageView ivDownload = (ImageView) layoutView.findViewById(R.id.iv_download);


        tvLookPic.setText(I18nUtils.getInstance(EChatChatActivity.this).getString("full_image"));


        ArrayList<ImagesModel.ImageBean> imageList = imgsModel.getImageList();
        int index = currentIndex - 1;

        ImagesModel.ImageBean image = imageList.get((index >= 0 ? index : 0));

        if (image.isOriginImage()) {
            // Only the first shown page is handled here. Later pages get their button state in
            // onPageSelected.
            appExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    btnLookPic.setVisibility(View.GONE);
                    tvLookPic.setVisibility(View.GONE);
                }
            });
        }


        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageBrowser.finishImageBrowser();
            }
        });


        btnLookPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The position and model are captured on the click thread so the background work
                // acts on the page that was current at the click, even if the user swipes
                // meanwhile.
                final int currentPosition = ImageBrowser.getCurrentPosition();
                final ImagesModel activityImageList = ImageBrowser.getActivityImageList();
                appExecutors.diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        ImagesModel.ImageBean bean = activityImageList.getImageList().get(currentPosition);

                        if (TextUtils.isEmpty(bean.getBigUrl())) {
                            appExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.eTag("EChat_UI", "no sourceImage BUG");
                                }
                            });
                        } else {

                            // A stored file that still exists is shown directly instead of
                            // downloaded again. A missing file or missing record falls through to
                            // a fresh download.
                            List<FilesData> filesDataBySync = ChatCore.getInstance().getFilesDataRepository().getFilesDataBySync(null, bean.getClienFileId(), bean.getIdentityKey(), null, null);


                            if (filesDataBySync != null && filesDataBySync.size() > 0) {
                                String path = filesDataBySync.get(0).getFilePath();
                                File file=new File(path);
                                if(file.exists()){
                                    final String filePath = path;
                                    appExecutors.mainThread().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            ImageBrowser.updateShowImageUrl(currentPosition, filePath);
                                            btnLookPic.setVisibility(View.GONE);
                                            tvLookPic.setVisibility(View.GONE);
                                        }
                                    });
                                }else{
                                    downloadOriginImage(bean, currentPosition, tvLookPic, btnLookPic, null);
                                }

                            } else {
                                downloadOriginImage(bean, currentPosition, tvLookPic, btnLookPic, null);
                            }
                        }
                    }
                });


            }
        });


        // Save order: the rendered bitmap if the browser has an image view, then the origin file
        // by path, then the stored file record, and finally a fresh download with toasts from the
        // listener.
        ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    ImageView currentImageView = ImageBrowser.getCurrentImageView();
                    if (currentImageView != null) {
                        saveImageView(currentImageView);
                    } else {
                        ImagesModel.ImageBean image = imagesModel.getImageList().get(currentImageIndex);
                        if (image != null && image.isOriginImage()) {
                            saveImageFile(image.getCurrentUrl());
                        } else {
                            appExecutors.diskIO().execute(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        List<FilesData> filesDataBySync = ChatCore.getInstance().getFilesDataRepository().getFilesDataBySync(null, image.getClienFileId(), image.getIdentityKey(), null, null);
                                        if (filesDataBySync != null && filesDataBySync.size() > 0) {
                                            String filePath = filesDataBySync.get(0).getFilePath();
                                            saveImageFile(filePath);
                                        }else{
                                            // The listener turns download success or failure into
                                            // the save toasts. The file itself stays where the
                                            // download put it.
                                            downloadOriginImage(image, currentImageIndex, tvLookPic, btnLookPic, new ChatEventListener() {
                                                @Override
                                                public void onSuccess2(String filePath) {
                                                    ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("saveSuccess"));
                                                }

                                                @Override
                                                public void onFailure(String errorMsg) {
                                                    ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("saveFail"));
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        LogUtils.eTag("EChat_UI", e);
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    LogUtils.eTag("EChat_UI", e);
                }
            }
        });


        // setCurrentPosition receives the same clamped 0-based index used for the button state
        // above.
        ImageBrowser.with(this)
                .setIndicatorHide(true)
                .setCustomShadeView(layoutView)//自定义阴影部分
                .setCurrentPosition(index < 0 ? 0 : index)//设置打开图片位置
                .setImageEngine(new EChatEngine())//加载图片方式
                .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)
                .setOnPageChangeListener(new OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {


                        // Keeps currentImageIndex in step with the browser for the download
                        // fallback.
                        currentImageIndex = position;


                        ArrayList<ImagesModel.ImageBean> imageList = ImageBrowser.getActivityImageList().getImageList();
                        ImagesModel.ImageBean image = imageList.get(position);
                        if (image.isOriginImage()) {
                            btnLookPic.setVisibility(View.GONE);
                            tvLookPic.setVisibility(View.GONE);
                        } else {
                            btnLookPic.setVisibility(View.VISIBLE);
                            tvLookPic.setVisibility(View.VISIBLE);
                            tvLookPic.setText(I18nUtils.getInstance(EChatChatActivity.this).getString("full_image"));
                        }

                    }
                })
                .setImagesModel(imgsModel)//设置图片列表
                .show(getWebView());
    }


    private void requestStoragePermission(PermissionUtils.SimpleCallback callback) {
        // Requests the whole storage permission group. The rationale dialog is shown when the
        // library asks for one before the system prompt.
        PermissionUtils.permission("android.permission-group.STORAGE")
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                        DialogHelper.showRationaleDialog(shouldRequest, EChatChatActivity.this);
                    }
                }).callback(callback).request();
    }


    /**
     * Without storage permission this asks for it and calls itself again once granted. A denial
     * opens the app settings dialog instead.
     */
    private void saveImageView(final ImageView target) {

        if (PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            target.buildDrawingCache(true);
            target.buildDrawingCache();

            Bitmap bmp = null;
            Drawable drawable = target.getDrawable();
            boolean success;

            // Glide wraps the bitmap in its own drawable type. For any other drawable the
            // BitmapDrawable cast is tried, and on an exception bmp stays null.
            if (drawable instanceof GlideBitmapDrawable) {
                bmp = ((GlideBitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    bmp = ((BitmapDrawable) drawable).getBitmap();
                } catch (Exception e) {
                    LogUtils.eTag("EChat_UI", e);
                }
            }

            // Below API 21 the JPEG is written to a file path and then copied into the public
            // Pictures folder. From API 21 it is written through a content Uri under the "EChat"
            // folder.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                String localPicturesPath = PathUtils.getExternalAppPicturesPath();

                if (TextUtils.isEmpty(localPicturesPath)) {
                    localPicturesPath = PathUtils.getExternalAppPicturesPath();
                } else {
                    localPicturesPath = PathUtils.getInternalAppFilesPath() + File.separator + "Images";
                }

                if (TextUtils.isEmpty(localPicturesPath)) {
                    //fix is sdn not attach
                    localPicturesPath = PathUtils.getExternalPicturesPath() + File.separator + "EChat";
                }

                // The name is made unique by the current time in milliseconds. The copy below
                // reads the clock again, so the two names can differ.
                String filePath = localPicturesPath + File.separator + "Picture_" + System.currentTimeMillis() + ".jpg";

                success = ImageUtils.save(bmp, filePath, Bitmap.CompressFormat.JPEG);

                if (success) {
                    success = FileUtils.copyFile(filePath, PathUtils.getExternalPicturesPath() + File.separator + "Picture_" + System.currentTimeMillis() + ".jpg");
                }
            } else {

                Uri uri = EChatUtils.makeImageFileUri(getBaseContext(), "EChat", "Picture_" + System.currentTimeMillis() + ".jpg");
                success = EChatUtils.savetBitmapToUri(getBaseContext(), bmp, uri);
            }

            // Turns the drawing cache off again once the bitmap has been saved.
            target.buildDrawingCache(false);

            if (success) {
                ToastUtils.showShort(I18nUtils.getInstance(EChatChatActivity.this).getString("saveSuccess"));
            } else {
                ToastUtils.showShort(I18nUtils.getInstance(EChatChatActivity.this).getString("saveFail"));
            }
        } else {
            requestStoragePermission(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    saveImageView(target);
                }

                @Override
                public void onDenied() {
                    DialogHelper.showOpenAppSettingDialog(EChatChatActivity.this);
                }
            });
        }
    }


    /**
     * Copies an existing image file to the public pictures location on the disk executor. Without
     * storage permission it asks first and retries once granted.
     */
    private void saveImageFile(final String filePath) {
        if (PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            appExecutors.diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    boolean success = false;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        String path = PathUtils.getExternalPicturesPath() + File.separator + System.currentTimeMillis() + ".jpg";
                        success = FileUtils.copyFile(filePath, path);
                    } else {
                        Uri uri = EChatUtils.makeImageFileUri(getBaseContext(), "EChat", "Picture_" + System.currentTimeMillis() + ".jpg");
                        success = EChatUtils.saveFileToUri(EChatChatActivity.this, filePath, uri);
                    }

                    if (success) {
                        ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("saveSuccess"));
                    } else {
                        ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("saveFail"));
                    }
                }
            });

        } else {
            requestStoragePermission(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    saveImageFile(filePath);

                }

                @Override
                public void onDenied() {
                    DialogHelper.showOpenAppSettingDialog(EChatChatActivity.this);
                }
            });
        }
    }

    /**
     * Downloads the source image into the app pictures directory, records it in the files
     * repository and swaps the browser page to the local file. evtListener may be null, as it is
     * from the full-image button.
     */
    private void downloadOriginImage(final ImagesModel.ImageBean image, final int position, final TextView tvLookPic, final LinearLayout btnLookPic, final ChatEventListener evtListener) {

        String localPicturesPath = PathUtils.getExternalAppPicturesPath();

        if (TextUtils.isEmpty(localPicturesPath)) {
            localPicturesPath = PathUtils.getExternalAppPicturesPath();
        } else {
            localPicturesPath = PathUtils.getInternalAppFilesPath() + File.separator + "Images";
        }

        if (TextUtils.isEmpty(localPicturesPath)) {
            //fix is sdn not attach
            localPicturesPath = PathUtils.getExternalPicturesPath() + File.separator + "EChat";
        }


        String downLoadPath = localPicturesPath;

        String fileNameWithSuffix = "";
        String fileName = image.getFileName();
        // Without a file name the MD5 of the source URL names the file, so the same URL always
        // maps to the same name.
        if (TextUtils.isEmpty(fileName)) {
            fileNameWithSuffix = EncryptUtils.encryptMD5ToString(image.getBigUrl());
        } else {
            fileNameWithSuffix = EChatPrivacyUtils.handleFileNameToMD5FileName(image.getFileName());
        }


        RequestUtils.getInstance(this).downLoadFile(image.getBigUrl(), fileNameWithSuffix, downLoadPath,
                new RequestUtils.ReqProgressCallBack() {

                    // Starts at the moment the callback is created, so the first percentage
                    // appears only after more than one second has passed.
                    long lastProgressTime = System.currentTimeMillis();

                    @Override
                    public void onReqSuccess(Object result) {
                        File file = (File) result;
                        saveDownloadedFile(file);
                    }

                    @Override
                    public void onProgress(long total, long current) {
                        // A total of zero or less means the size is unknown, so a loading label is
                        // shown instead of a percentage.
                        if (total <= 0) {


                            appExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    tvLookPic.setText("正在加载");

                                }
                            });
                        } else {
                            long now = System.currentTimeMillis();
                            if (now - lastProgressTime > 1000) {

                                // For example, 500,000 of 2,000,000 bytes gives 25.0, shown as
                                // "25%".
                                final float progress = (float) current / (float) total * 100;

                                LogUtils.wTag("download image progress: " + progress);

                                appExecutors.mainThread().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvLookPic.setText((int) progress + "%");
                                    }
                                });

                                lastProgressTime = now;
                            }

                        }

                    }

                    // Saving the record lets later previews and full-image clicks find the file
                    // without downloading again. The listener is notified before the browser page
                    // is updated.
                    public void saveDownloadedFile(final File file) {
                        FilesData filesData = new FilesData();
                        filesData.setClientFileId(image.getClienFileId());
                        filesData.setIdentityKey(image.getIdentityKey());
                        filesData.setFilePath(file.getAbsolutePath());
                        filesData.setUrlPath(image.getBigUrl());

                        ChatCore.getInstance().getFilesDataRepository().save(filesData, null);
                        if (evtListener != null) {
                            evtListener.onSuccess2(file.getAbsolutePath());
                        }

                        appExecutors.mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                ImageBrowser.updateShowImageUrl(position, file.getAbsolutePath());
                                btnLookPic.setVisibility(View.GONE);
                                tvLookPic.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        if (evtListener != null) {
                            evtListener.onFailure(errorMsg);
                        }

                        // Restores the full-image label so the user can try again.
                        appExecutors.mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                tvLookPic.setText("查看原图");
                            }
                        });
                    }
                });

    }


    /**
     * Source order: localVideoPath (content Uri or plain file), then url with fileName and
     * downloadUrl, then stored messages with the same clientFileId. A null video is ignored, and
     * an empty title becomes "".
     */
    @Override
    public void playVideo(final VideoMessage video) {
        if (video == null) {
            return;
        }

        if (TextUtils.isEmpty(video.title)) {
            video.title = "";
        }

        if (!TextUtils.isEmpty(video.localVideoPath)) {
            // Content Uri strings are not file paths, so their existence is checked through the
            // resolver instead of File.
            if (EChatUtils.isContent(video.localVideoPath)) {
                Uri uri = Uri.parse(video.localVideoPath);
                if (EChatUtils.queryUriFilexists(getBaseContext(), uri)) {
                    playVideo(video.localVideoPath, video.title, null, null);
                } else {
                    ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("playVideoError"));
                }
            } else {
                File localFile = new File(video.localVideoPath);

                if (localFile.exists()) {
                    playVideo(video.localVideoPath, video.title, null, null);
                } else {
                    ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("playVideoError"));
                }
            }
        } else if (!TextUtils.isEmpty(video.url)) {
            playVideo(video.url, video.title, video.fileName, video.downloadUrl);
        } else {
            // Neither path nor url is present, so the video is found through the stored messages
            // on the disk executor.
            appExecutors.diskIO().execute(new Runnable() {
                @Override
                public void run() {

                    List<WebSocketMessage> webSocketMessages = ChatCore.getInstance().getWebSocketMessageRepository().getWebSocketMessagesBySyncInClientFileId(video.clientFileId);

                    for (WebSocketMessage msg : webSocketMessages) {
                        // Every stored message is parsed as a VideoLocalMsg. Only those with the
                        // same clientFileId are used, and the loop does not stop after the first
                        // match.
                        LocalMsg localMsg = JsonUtil.toBean(msg.getData(), VideoLocalMsg.class);
                        if (localMsg.getClientFileId().equals(video.clientFileId)) {

                            VideoLocalMsg msgTemp = (VideoLocalMsg) localMsg;
                            if (!TextUtils.isEmpty(msgTemp.localVideoPath)) {
                                // The file check comes first. Only a path missing as a file is
                                // then tried as a content Uri. If it is missing both ways, the
                                // task ends with a toast and does not check further messages.
                                if (!new File(msgTemp.localVideoPath).exists()) {
                                    if (EChatUtils.isContent(msgTemp.localVideoPath)) {
                                        Uri uri = Uri.parse(msgTemp.localVideoPath);
                                        if (!EChatUtils.queryUriFilexists(getBaseContext(), uri)) {
                                            ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("playVideoError"));
                                            return;
                                        }
                                    } else {
                                        ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("playVideoError"));
                                        return;
                                    }
                                }
                                playVideo(msgTemp.localVideoPath, video.title, null, null);
                            } else if (!TextUtils.isEmpty(msgTemp.remoteVideoPath)) {
                                playVideo(msgTemp.remoteVideoPath, video.title, null, null);
                            } else {
                                LogUtils.eTag("EChat_UI", I18nUtils.getInstance(getBaseContext()).getString("playVideoError"));
                                ToastUtils.showShort(I18nUtils.getInstance(getBaseContext()).getString("playVideoError"));
                            }
                        }
                    }
                }
            });
        }
    }
}
