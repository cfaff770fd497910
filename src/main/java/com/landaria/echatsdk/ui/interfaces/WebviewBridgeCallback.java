/*
 * Implemented by the chat screen to carry out what the chat page asks through its bridge, from
 * closing the page to pickers, previews, dialogs and opening downloaded files.
 */
package com.landaria.echatsdk.ui.interfaces;

import com.landaria.echatsdk.model.DialogMessage;
import com.landaria.echatsdk.model.PreViewImageMesage;
import com.landaria.echatsdk.model.ToastMessage;
import com.landaria.echatsdk.model.VideoMessage;
import com.landaria.echatsdk.model.VoiceMessage;

/** What the chat page's bridge asks of the chat screen. */
public interface WebviewBridgeCallback {
    void closeChatPage();

    void handleVoiceMessage(VoiceMessage voiceMessage);

    void handleDialogAction(String value);

    void handleProgressAction(String value);

    void openLocationMap();

    void showPreviewImages(PreViewImageMesage message);

    void playVideo(VideoMessage videoMessage);

    void showToast(ToastMessage toastMessage);

    void requestNetworkType();

    void showMessageDialog(DialogMessage dialogMessage);

    void handleStatusCode(int code);

    void openMediaPicker(String mediaType, int requestType, boolean canSave, int maxNum);

    void reportUploadError(int type);

    void handleUrlOpen(String url, String openTarget, int viewType, int openType);

    void openDownloadedFile(String identityKey, String clientFileId, String localFile);

    void onBridgeEvent(String value);
}
