/*
 * Tests for every job the chat page hands to the native screen beyond plain text: picking,
 * recording and uploading media; voice recording and playback; downloading, opening and cancelling
 * files; image previews, links, dialogs, the title and the close button; history and reconnects.
 * Setup matches the chat test, plus clearing the file provider's cached folders, granting storage,
 * audio and camera permissions, and waiting for chat status 2. runTasks appends each new WebView
 * URL to the page buffer while it runs the main looper. pageGets consumes that buffer up to each
 * match, so consecutive pageGets calls must name page calls in the order they arrive. stored polls
 * for rows that the disk thread writes late.
 */
package com.landaria.echatsdk.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.landaria.echatsdk.ChatFixture;
import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.ui.interfaces.WebViewJavascriptBridge;
import com.solrinor.Fixtures;
import com.solrinor.stubs.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs the chat page starts (media, files, previews, links, dialogs) against the replacement
 * chat and upload server, the test playing the page through the bridge as in {@link EChatChatActivityTest} ({@link ChatFixture}).
 */
@RunWith(RobolectricTestRunner.class)
public class EChatPageJobsTest {

    private ChatServer server;
    private ActivityController<EChatChatActivity> controller;
    private WebViewJavascriptBridge bridge;
    /** Every call the screen made to the page so far. */
    private final StringBuilder page = new StringBuilder();
    /**
     * The last URL already appended to page. It keeps the same URL from being appended again while
     * the WebView still shows it, so two identical calls in a row are recorded only once.
     */
    private String lastUrl;

    @Before
    public void openChat() throws Exception {
        server = ChatServer.start();
        ChatFixture.freshSdk();
        // roots.get(null) reads sCache as a static field of the support FileProvider. Being
        // static, it outlives each test's application and its folders, so it is read by reflection
        // and emptied here.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();// the file provider's folders of an earlier test's phone
        Application app = RuntimeEnvironment.getApplication();
        ChatFixture.bindService(app);
        // Granting these up front keeps the media, voice and camera paths from stopping at a
        // permission request. One test revokes the camera permission on its own.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO", "android.permission.CAMERA");
        Activity help = Robolectric.buildActivity(Activity.class).setup().get();
        EChatSDK.openEChatActivity(help);
        // Unlike the chat test, the started intent is built into the screen without first checking
        // that it names the chat screen.
        controller = Robolectric.buildActivity(EChatChatActivity.class, shadowOf(help).getNextStartedActivity()).setup();
        bridge = ChatFixture.playPageStart(controller.get());
        // Setup waits for the chat to be ready, so each test can send or upload at once.
        assertTrue(Fixtures.waitFor(() -> ChatCore.getInstance().getChatStatus() == 2));
    }

    @After
    public void closeChat() throws Exception {
        com.landaria.echatsdk.core.ChatManager.getInstance().close();
        ChatServer.stop();
    }

    @Test
    public void imagePickedFromThePhoneIsUploadedAndComesBackAsMt865() throws Exception {
        byte[] photo = pickPhoto("photo.jpg");
        // The order matters because pageGets consumes the buffer: prepareUpload must reach the
        // page before uploadStart.
        assertTrue(pageGets("\\\"functionName\\\":\\\"prepareUpload\\\""));
        assertTrue(pageGets("\\\"functionName\\\":\\\"uploadStart\\\""));
        // Robolectric records started services without running them, so the upload is run here,
        // after the page has been told it started.
        Fixtures.runStartedServices();
        assertTrue(pageGets("\\\"mt\\\":\\\"865\\\""));
        ChatServer.Visitor visitor = server.visitor(ChatCore.getInstance().getVisitorId());
        // The server holds only this one file at this point, so the first value is the uploaded
        // photo.
        assertArrayEquals(photo, visitor.files.values().iterator().next());

        byte[] second = pickPhoto("second.jpg");
        assertTrue(pageGets("\\\"functionName\\\":\\\"uploadStart\\\""));
        // Tokens are expired after uploadStart but before the service runs, so the second upload
        // fails. The page then gets send status 3 and the server still holds one file.
        server.expireTokens();
        Fixtures.runStartedServices();
        assertTrue(pageGets("\\\"sendStatus\\\":3"));
        assertTrue(visitor.files.size() == 1);

        // The page's retry: the message is sending again (updateLocalMsg) and its upload request goes once more (resendFile).
        com.landaria.echatsdk.model.WebSocketMessage failed = stored(() -> ChatCore.getInstance().getWebSocketMessageRepository()
                .getWebSocketMessagesBySync(ChatCore.getInstance().getVisitorId(), false).stream().filter(m -> m.getData().contains("\"sendStatus\":3")).findFirst());
        // updateLocalMsg gets the stored data as a JSON object, not a string, with its status
        // switched from 3 to 1.
        bridge.callEchatNative("{\"functionName\":\"updateLocalMsg\",\"value\":" + failed.getData().replace("\"sendStatus\":3", "\"sendStatus\":1") + "}");
        // The resend names the failed message's clientFileId and the core's current service state
        // as uploadServiceType. et, ft and isResend carry the values the page would send for a
        // retried file.
        bridge.callEchatNativeConnect("{\"functionName\":\"resendFile\",\"value\":{\"et\":\"123\",\"ft\":2,\"clientFileId\":\"" + failed.getClientFileId()
                + "\",\"uploadServiceType\":" + ChatCore.getInstance().getServiceState() + ",\"isResend\":1}}");
        assertTrue(pageGets("\\\"functionName\\\":\\\"uploadStart\\\""));
        Fixtures.runStartedServices();
        assertTrue(pageGets("\\\"mt\\\":\\\"865\\\""));
        // Two files: the first photo and the retried second one, found by its bytes because the
        // map's order is not relied on.
        assertEquals(2, visitor.files.size());
        assertTrue(visitor.files.values().stream().anyMatch(file -> java.util.Arrays.equals(second, file)));
    }

    @Test
    public void videoPickedFromThePhoneGoesUpAfterItsThumbnailAndComesBackAsMt866() throws Exception {
        // The bytes are not a real MP4. The thumbnail comes from the frame registered below, since
        // the shadow retriever returns only frames added to it.
        byte[] video = "MP4 bytes of clip.mp4".getBytes("UTF-8");
        Uri uri = addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", "video/mp4", video);
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        frame.eraseColor(android.graphics.Color.BLUE);
        // The frame is registered under the media store uri at time 0.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), uri, 0, frame);// the video's first picture
        pick(uri);
        assertTrue(pageGets("\\\"functionName\\\":\\\"prepareUpload\\\""));
        goesUpAfterItsThumbnail(video);
    }

    /** With a camera app that answers the action installed, the page's uploadMedia of the value opens the chat's camera screen. */
    private Intent cameraScreenWith(String action, String value) {
        android.content.ComponentName cameraApp = new android.content.ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cameraApp);
        android.content.IntentFilter captures = new android.content.IntentFilter(action);
        captures.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cameraApp, captures);
        bridge.callEchatNative("{\"functionName\":\"uploadMedia\",\"value\":\"" + value + "\"}");
        runTasks();
        return shadowOf(controller.get()).getNextStartedActivityForResult().intent;
    }

    @Test
    public void videoRecordedWithThePhonesCameraGoesUpWithAThumbnailMadeFromIt() throws Exception {
        Intent open = cameraScreenWith(MediaStore.ACTION_VIDEO_CAPTURE, "record");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, open).setup().get();
        // The camera screen starts a chooser. The record intent is its first initial intent.
        Intent chooser = shadowOf(camera).getNextStartedActivityForResult().intent;
        Intent record = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // The defaults differ (-1 against 0), so if neither intent carried its extra the values
        // would still not match and the test fails.
        assertEquals(open.getLongExtra("extra_size", -1), record.getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, 0));
        // The clip file is taken as the output uri's last segment inside the camera screen's cache
        // folder, which is where the test expects CameraActivity to point the camera app.
        File clip = new File(camera.getCacheDir(), record.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getLastPathSegment());
        byte[] video = "MP4 bytes the camera recorded".getBytes("UTF-8");
        Files.write(clip.toPath(), video);// the camera app records into the file it was given
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        // Here the frame is registered under the file path, not a content uri.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), 0, frame);
        // RESULT_OK with no data, as camera apps answer when they wrote to the file they were
        // given.
        shadowOf(camera).receiveResult(chooser, Activity.RESULT_OK, null);
        // The camera screen answers 102 for a recorded video. The chat gets that code and the
        // camera screen's result intent as the answer to the intent it started.
        assertEquals(102, shadowOf(camera).getResultCode());
        shadowOf(controller.get()).receiveResult(open, 102, shadowOf(camera).getResultIntent());
        goesUpAfterItsThumbnail(video);
    }

    @Test
    public void aPhotoTakenWhileTheCameraScreenWasRecreatedComesBack() throws Exception {
        Intent open = cameraScreenWith(MediaStore.ACTION_IMAGE_CAPTURE, "camera");
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, open).setup();
        // The capture intent is the EXTRA_INTENT of the chooser the camera screen started.
        Intent capture = shadowOf(camera.get()).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        File photo = new File(camera.get().getCacheDir(), capture.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getLastPathSegment());
        Thread.sleep(5);
        camera.recreate();// the phone turned while its camera app was open
        Files.write(photo.toPath(), "JPEG bytes".getBytes("UTF-8"));// the camera app takes the photo into the file it was given
        // The result reaches the recreated instance with request code 1. The assertion below
        // passes only if the photo's path was carried across the recreate.
        shadowOf(camera.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
        // The camera screen answers 101 for a photo.
        assertEquals(101, shadowOf(camera.get()).getResultCode());
        assertEquals(photo.getAbsolutePath(), CameraActivity.getImagePath(shadowOf(camera.get()).getResultIntent()));
    }

    @Test
    public void theGalleryStillOpensAfterThePhotoButtonWasRefusedTheCamera() throws Exception {
        // Only the camera permission is taken back. The storage permissions from setup remain for
        // the gallery pick below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.CAMERA");
        bridge.callEchatNative("{\"functionName\":\"uploadMedia\",\"value\":\"camera\"}");// Photo, the camera not allowed
        runTasks();
        pickPhoto("photo.jpg");// "Picture or video"
        assertTrue(pageGets("\\\"functionName\\\":\\\"prepareUpload\\\""));
    }

    /** The video the screen was given goes up after its thumbnail and comes back as mt 866. */
    private void goesUpAfterItsThumbnail(byte[] video) throws Exception {
        // The order of the pageGets calls checks that the thumbnail's remote path reaches the page
        // before mt 866.
        assertTrue(pageGets("\\\"functionName\\\":\\\"uploadStart\\\""));
        Fixtures.runStartedServices();
        assertTrue(pageGets("\\\"remoteThumbnailPath\\\":\\\"http:"));// the thumbnail went up first
        assertTrue(pageGets("\\\"mt\\\":\\\"866\\\""));
        ChatServer.Visitor visitor = server.visitor(ChatCore.getInstance().getVisitorId());
        // Two files reach the server: the thumbnail and the video, which is found by its bytes.
        assertEquals(2, visitor.files.size());
        assertTrue(visitor.files.values().stream().anyMatch(file -> java.util.Arrays.equals(video, file)));
    }

    @Test
    public void voiceIsSentWithItsDurationAfterACancelledAndATooShortClipAndAReceivedFileDownloadsAndOpens() throws Exception {
        // The first init, start, willcancel, stop cycle is cancelled. The second stops too soon.
        // Neither may send a file, so the server later holds just one.
        voice("init");
        voice("startrecord");
        voice("willcancelrecord");
        voice("stoprecord");// Cancel voice
        voice("init");
        voice("startrecord");
        voice("stoprecord");// a clip under a second
        voice("init");
        voice("startrecord");
        // The recorder is read by reflection from the AudioRecordManager singleton. Its shadow
        // gives the output path, and the bytes written there stand in for what was recorded.
        Object recorder = field(com.echat.audio.AudioRecordManager.getInstance(controller.get()), "recorder");
        String clip = shadowOf((android.media.MediaRecorder) recorder).getOutputPath();
        Files.write(new File(clip).toPath(), "AMR clip".getBytes("UTF-8"));// what the microphone recorded
        // 1100 ms makes the clip a little over a second, which the page receives as duration 1.
        Thread.sleep(1100);
        voice("stoprecord");
        assertTrue(pageGets("\\\"type\\\":\\\"success\\\",\\\"duration\\\":1"));
        assertTrue(pageGets("\\\"functionName\\\":\\\"uploadStart\\\""));
        Fixtures.runStartedServices();
        assertTrue(pageGets("\\\"mt\\\":\\\"866\\\""));
        ChatServer.Visitor visitor = server.visitor(ChatCore.getInstance().getVisitorId());
        assertEquals(1, visitor.files.size());
        assertArrayEquals("AMR clip".getBytes("UTF-8"), visitor.files.values().iterator().next());
        // The voice message also reaches the server as an event carrying voiceDuration=1.
        assertTrue(visitor.events.toString().contains("voiceDuration=1"));

        // sendStaffFile returns the file's identity. The file reaches the page as mt 642, and the
        // identity is then used as identityKey and clientFileId.
        String identity = server.sendStaffFile(visitor.visitorId, "manual.pdf", "PDF manual".getBytes("UTF-8"));
        assertTrue(pageGets("\\\"mt\\\":\\\"642\\\""));
        bridge.callEchatNativeConnect("{\"functionName\":\"downloadFile\",\"value\":{\"identityKey\":\"" + identity + "\",\"downloadType\":0,\"isNeedOpen\":1}}");
        Fixtures.runStartedServices();
        assertTrue(pageGets("\\\"loadStatus\\\":1"));
        // The row's data is polled until it reads loadStatus 1, and its localFile holds the
        // downloaded bytes.
        String localFile = stored(() -> fileRows(identity).filter(file -> Integer.valueOf(1).equals(file.loadStatus)).map(file -> file.localFile).findFirst());
        assertArrayEquals("PDF manual".getBytes("UTF-8"), Files.readAllBytes(new File(localFile).toPath()));

        bridge.callEchatNative("{\"functionName\":\"openFile\",\"value\":{\"identityKey\":\"" + identity + "\",\"clientFileId\":\"" + identity + "\",\"localFile\":\"" + localFile + "\"}}");
        assertTrue(pageGets("\\\"status\\\":1"));
        // The screen starts a chooser. Its EXTRA_INTENT is the viewer, whose data must be a
        // content uri from the chat's file provider, not a file path.
        Intent viewer = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(viewer.getData().toString().startsWith("content://com.solrinor.activity.echatprovider/"));
    }

    @Test
    public void voiceRecordingReportsItsLoudnessAndAtItsTimeLimitIsSent() throws Exception {
        // record_time is in seconds: 30 becomes a 30000 ms maximum duration on the recorder.
        bridge.callEchatNative("{\"functionName\":\"voice\",\"value\":{\"type\":\"init\",\"record_time\":30}}");
        voice("startrecord");
        android.media.MediaRecorder recorder = (android.media.MediaRecorder) field(com.echat.audio.AudioRecordManager.getInstance(controller.get()), "recorder");
        // A loudness report in dB must reach the page while recording, before the time limit.
        assertTrue(pageGets("\\\"db\\\":"));
        assertEquals(30000, shadowOf(recorder).getMaxDuration());
        Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), "AMR clip".getBytes("UTF-8"));
        // The info listener is called from another thread, as the platform does. join makes sure
        // it has run before the page is watched.
        Thread platform = new Thread(() -> shadowOf(recorder).getInfoListener().onInfo(recorder, android.media.MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0));
        platform.start();// the recorder tells: 30 s recorded
        platform.join();
        // The timeout notice comes first, then the success with duration 30, and then the upload.
        assertTrue(pageGets("\\\"timeout\\\":30"));
        assertTrue(pageGets("\\\"type\\\":\\\"success\\\",\\\"duration\\\":30"));
        assertTrue(pageGets("\\\"functionName\\\":\\\"uploadStart\\\""));
    }

    @Test
    public void filesDownloadFromThePageAndFromALinkThatOpensWhenDoneAndDownloadsAreCancelled() throws Exception {
        // On a phone the public folders are in its external storage, which the file provider shares.
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        String visitorId = ChatCore.getInstance().getVisitorId();
        String guide = server.sendStaffFile(visitorId, "guide.pdf", "PDF guide".getBytes("UTF-8"));
        assertTrue(pageGets("\\\"mt\\\":\\\"642\\\""));
        // downloadFileInWeb gets the file's URL with an attname query. The file is saved as
        // guide.pdf in the public Downloads folder.
        bridge.callEchatNative("{\"functionName\":\"downloadFileInWeb\",\"value\":{\"value\":\"" + server.url() + "/mychat/files/" + guide + "?attname=guide.pdf\"}}");
        // The looper is run inside the wait, since the viewer is started only from a main-thread
        // task.
        assertTrue(Fixtures.waitFor(() -> { runTasks(); return shadowOf(controller.get()).peekNextStartedActivity() != null; }));
        File saved = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "guide.pdf");
        assertArrayEquals("PDF guide".getBytes("UTF-8"), Files.readAllBytes(saved.toPath()));
        Intent viewer = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(viewer.getData().toString().startsWith("content://com.solrinor.activity.echatprovider/"));
        // text() reads the SDK's own string for the key, so the toast is compared in the running
        // locale.
        assertEquals(text("saveSuccess"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // fileSize 9 is the length of "PDF guide" in UTF-8.
        String byUrl = "{\"functionName\":\"downloadFile\",\"value\":{\"fileName\":\"guide.pdf\",\"fileUrl\":\"" + server.url() + "/mychat/files/" + guide
                + "\",\"fileIdentity\":\"" + guide + "\",\"fileSize\":9}}";
        bridge.callEchatNative(byUrl);
        assertTrue(pageGets("\u4e0b\u8f7d\u6210\u529f"));// downloaded
        // The same request again reaches the branch for a file already on the phone.
        bridge.callEchatNative(byUrl);
        assertTrue(pageGets("\u672c\u5730\u5df2\u5b58\u5728"));// the second time it is on the phone already

        bridge.callEchatNativeConnect("{\"functionName\":\"cancelDownloadFile\",\"value\":{\"identityKey\":\"" + guide + "\"}}");
        // Cancelling an already downloaded file sets its stored row to loadStatus 3. This is
        // polled because the disk thread writes it.
        assertTrue(Fixtures.waitFor(() -> ChatCore.getInstance().getWebSocketMessageRepository().getWebSocketMessagesBySyncInClientFileId(guide)
                .get(0).getData().contains("\"loadStatus\":3")));
        // The latch is set before the slow file is sent and counted down at the end, after the
        // downloads that must still be running have been cancelled.
        server.slowDownloads = new java.util.concurrent.CountDownLatch(1);
        // 64 * 1024 = 65536 zero bytes, large enough to be caught part way.
        String slow = server.sendStaffFile(visitorId, "slow.pdf", new byte[64 * 1024]);
        assertTrue(pageGets("\\\"mt\\\":\\\"642\\\""));
        bridge.callEchatNativeConnect("{\"functionName\":\"downloadFile\",\"value\":{\"identityKey\":\"" + slow + "\",\"downloadType\":0,\"isNeedOpen\":0}}");
        Fixtures.runStartedServices();
        // A row with loadStatus 2 and a non-empty local file shows that part of the file has
        // arrived.
        stored(() -> fileRows(slow).filter(file -> Integer.valueOf(2).equals(file.loadStatus) && new File(file.localFile).length() > 0).findFirst());// half has come
        bridge.callEchatNativeConnect("{\"functionName\":\"cancelDownloadFile\",\"value\":{\"identityKey\":\"" + slow + "\"}}");
        assertTrue(pageGets("\\\"loadStatus\\\":3"));
        // A no-op task is queued on the disk executor and awaited for at most 15 s. The row is
        // read only after the executor has reached it.
        java.util.concurrent.FutureTask<Void> diskDone = new java.util.concurrent.FutureTask<>(() -> null);
        new com.landaria.echatsdk.utils.AppExecutors().diskIO().execute(diskDone);
        diskDone.get(15, java.util.concurrent.TimeUnit.SECONDS);// the disk thread has saved what the failure stored
        assertEquals(Integer.valueOf(3), fileRows(slow).findFirst().get().loadStatus);
        String big = server.sendStaffFile(visitorId, "big.pdf", new byte[64 * 1024]);
        String bigUrl = server.url() + "/mychat/files/" + big;
        // fileSize 65536 is the 64 * 1024 bytes of big.pdf.
        bridge.callEchatNative("{\"functionName\":\"downloadFile\",\"value\":{\"fileName\":\"big.pdf\",\"fileUrl\":\"" + bigUrl
                + "\",\"fileIdentity\":\"" + big + "\",\"fileSize\":65536}}");
        assertTrue(pageGets("handleDownloadFileProgress"));// on its way
        // This cancel names the download by its fileUrl instead of an identityKey.
        bridge.callEchatNative("{\"functionName\":\"cancelDownloadFile\",\"value\":{\"fileUrl\":\"" + bigUrl + "\"}}");
        assertTrue(pageGets("\\\"code\\\":1,\\\"fileIdentity\\\":\\\"" + big));// the download failed: cancelled
        server.slowDownloads.countDown();

        // The page's download links are handed to the download manager in the legacy chat (the bridge's forms above else).
        EChatChatActivity legacy = Robolectric.buildActivity(EChatChatActivity.class,
                new Intent(controller.getIntent()).putExtra(EChatChatActivity.EXTRA_TEMP_LOW_ANDROID, true)).setup().get();
        // The destination name comes from the content disposition, terms.pdf, not from the URL.
        shadowOf(legacy.getWebView()).getDownloadListener().onDownloadStart(server.url() + "/mychat/files/" + guide, "WebView",
                "attachment; filename=\"terms.pdf\"", "application/pdf", 9);// a download link on the page
        android.app.DownloadManager.Request request = downloadRequest(legacy);
        assertEquals(server.url() + "/mychat/files/" + guide, shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/" + android.os.Environment.DIRECTORY_DOWNLOADS + "/terms.pdf"));
        // The shadow download manager fetches nothing, so the test writes the file and marks the
        // request successful itself.
        Files.write(new File(shadowOf(request).getDestination().getPath()).toPath(), "PDF terms".getBytes("UTF-8"));
        shadowOf(request).setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);// the download manager has it
        // The completion broadcast carries the request's id. The screen answers it by opening the
        // file with ACTION_VIEW through its file provider.
        legacy.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
        runTasks();
        Intent opened = shadowOf(legacy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getData().toString().startsWith("content://com.solrinor.activity.echatprovider/"));
    }

    @Test
    public void theShippedPageOffersEachVisitorActionTheBridgeServes() throws Exception {
        // The path is relative to the working directory of the test run. Each entry is a literal
        // fragment of the page's calls, so renaming a call in chat.html fails here with that entry
        // as the message.
        String page = new String(Files.readAllBytes(new File("src/main/h5/sdk-static/visitor/sdk/chat.html").toPath()), "UTF-8");
        for (String call : new String[]{"'sendMessage'", "'uploadMedia', 'gallery'", "'uploadMedia', 'camera'", "'uploadMedia', 'record'",
                "type: 'init'", "'startrecord'", "'willcancelrecord'", "'stoprecord'", "type: 'play'", "'stopplay'", "'map'", "'uploadMediaV2', {type: 'gallery'",
                "'previewImage'", "'video'", "'openUrl'", "'downloadFile'", "'openFile'", "'downloadFileInWeb'", "'cancelDownloadFile'",
                "'updateLocalMsg'", "'resendFile'", "'loadPreHistory'", "'registChatAction'", "'restartChat'", "'destoryView'", "'connectToGetUnread'"}) {
            assertTrue(call, page.contains(call));
        }
    }

    @Test
    public void aFileDownloadedByItsLinkReportsItsSizeAsProgress() throws Exception {
        String manual = server.sendStaffFile(ChatCore.getInstance().getVisitorId(), "manual.pdf", new byte[20000]);
        bridge.callEchatNative("{\"functionName\":\"downloadFile\",\"value\":{\"fileName\":\"manual.pdf\",\"fileUrl\":\"" + server.url()
                + "/mychat/files/" + manual + "\",\"fileIdentity\":\"" + manual + "\",\"fileSize\":20000}}");
        // With fileSize 20000, the finished download's progress reads total 20000 and current
        // 20000.
        assertTrue(pageGets("\\\"total\\\":20000,\\\"current\\\":20000"));
        assertTrue(pageGets("\u4e0b\u8f7d\u6210\u529f"));// downloaded
    }

    @Test
    public void aReceivedVideoPlaysFullscreenFromItsFileOrItsLinkAndAMissingFileToasts() throws Exception {
        // Every source gets a 1000 ms duration, so the shadow player can prepare and play.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        File clip = new File(controller.get().getExternalFilesDir(null), "clip.mp4");
        Files.write(clip.toPath(), "MP4 clip".getBytes("UTF-8"));
        String link = server.url() + "/mychat/files/" + server.sendStaffFile(ChatCore.getInstance().getVisitorId(), "clip.mp4", "MP4 clip".getBytes("UTF-8"));
        // One pass plays a local file through localVideoPath, the other plays the link through
        // url.
        for (String[] video : new String[][]{{"localVideoPath", clip.getPath()}, {"url", link}}) {
            bridge.callEchatNative("{\"functionName\":\"video\",\"value\":{\"title\":\"Clip\",\"" + video[0] + "\":\"" + video[1] + "\"}}");
            runTasks();
            // player and screen are static fields of JZVideoPlayer, read by reflection.
            android.media.MediaPlayer player = (android.media.MediaPlayer) field(com.echat.jzvd.JZVideoPlayer.class, "player");
            assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(video[1]), shadowOf(player).getDataSource());
            assertTrue(player.isPlaying());
            // Fullscreen means the player's screen view hangs directly on the chat's decor view.
            assertEquals(controller.get().getWindow().getDecorView(), ((android.view.View) field(com.echat.jzvd.JZVideoPlayer.class, "screen")).getParent());
            controller.get().onBackPressed();// back leaves the player, not the chat
            assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(player).getState());
            assertFalse(controller.get().isFinishing());
        }
        // gone.mp4 is never written, so the local-file branch must toast playVideoError instead of
        // playing.
        bridge.callEchatNative("{\"functionName\":\"video\",\"value\":{\"localVideoPath\":\"" + new File(clip.getParent(), "gone.mp4") + "\"}}");
        runTasks();
        assertEquals(text("playVideoError"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileInputGetsThePhotoPickedInTheSheetOrNothingWhenTheSheetIsCancelled() throws Exception {
        Uri photo = addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "form.jpg", "image/jpeg", "JPEG form".getBytes("UTF-8"));
        java.util.List<Object> answers = new java.util.ArrayList<>();
        android.webkit.WebChromeClient chrome = shadowOf(controller.get().getWebView()).getWebChromeClient();
        // The callback is answers::add, so whatever the screen hands back is kept in order. The
        // params argument is null.
        chrome.onShowFileChooser(controller.get().getWebView(), answers::add, null);// <input type=file> tapped
        runTasks();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.landaria.echatsdk.R.id.ll_photo).performClick();// gallery
        runTasks();
        Intent picker = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        shadowOf(controller.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        runTasks();
        // The newer chooser gets an array holding the picked uri.
        assertArrayEquals(new Uri[]{photo}, (Uri[]) answers.get(0));

        // The older WebView's call, the sheet closed with no choice.
        java.lang.reflect.Method older = chrome.getClass().getMethod("openFileChooser", android.webkit.ValueCallback.class, String.class, String.class);
        older.setAccessible(true);
        older.invoke(chrome, (android.webkit.ValueCallback<Uri>) answers::add, "image/*", "");
        runTasks();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
        runTasks();
        // The cancelled sheet answers the older callback with null, so the list holds the earlier
        // array and then null.
        assertEquals(java.util.Arrays.asList(answers.get(0), null), answers);
    }

    @Test
    public void aVideoIsSavedToDcimAndTheFullImageToPicturesEChat() throws Exception {
        // A local broadcast of DOWNLOAD_VIDEO carrying the video URL and file name.
        android.support.v4.content.LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(new Intent("com.echat.chat.action.DOWNLOAD_VIDEO")
                .putExtra("extra_video_url", server.url() + "/mychat/files/v1").putExtra("extra_video_file_name", "clip.mp4"));// the player's save button
        runTasks();
        android.app.AlertDialog choice = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The second item of the list dialog is Download.
        shadowOf(choice.getListView()).performItemClick(1);// Download
        runTasks();
        android.app.DownloadManager.Request request = downloadRequest(controller.get());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/" + android.os.Environment.DIRECTORY_DCIM + "/clip.mp4"));
        controller.get().sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));// the download manager has it
        runTasks();
        assertEquals(text("saveSuccess"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        String photo = server.sendStaffFile(ChatCore.getInstance().getVisitorId(), "big.jpg", "JPEG source".getBytes("UTF-8"));
        // Unlike the preview test below, which gives only smallImg and expects a browser intent,
        // this preview also gives sourceImg and expects the image browser dialog.
        bridge.callEchatNative("{\"functionName\":\"previewImage\",\"value\":{\"current\":1,\"urls\":[{\"clientFileId\":\"c2\",\"identityKey\":\"" + photo
                + "\",\"smallImg\":\"" + server.url() + "/mychat/files/small\",\"sourceImg\":\"" + server.url() + "/mychat/files/" + photo + "\"}]}}");
        // A new dialog is told apart from the earlier choice by identity.
        assertTrue(Fixtures.waitFor(() -> { runTasks(); return org.robolectric.shadows.ShadowDialog.getLatestDialog() != choice; }));
        android.app.Dialog browser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        browser.findViewById(com.landaria.echatsdk.R.id.btn_look_pic).performClick();// full image
        // The full-image button hides once the source image has loaded.
        assertTrue(Fixtures.waitFor(() -> { runTasks(); return browser.findViewById(com.landaria.echatsdk.R.id.btn_look_pic).getVisibility() == android.view.View.GONE; }));
        // The toast count is taken first, so the wait below needs a new saveSuccess toast and not
        // the one left from the video.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        browser.findViewById(com.landaria.echatsdk.R.id.iv_download).performClick();// save
        assertTrue(Fixtures.waitFor(() -> { runTasks(); return text("saveSuccess").equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()))
                && org.robolectric.shadows.ShadowToast.shownToastCount() > toasts; }));
        // The saved image must be in the media store under the relative path Pictures/EChat, with
        // the source bytes.
        try (android.database.Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns.RELATIVE_PATH + " = ?", new String[]{"Pictures/EChat"}, null)) {
            assertTrue(row.moveToFirst());
            assertArrayEquals("JPEG source".getBytes("UTF-8"), Files.readAllBytes(new File(row.getString(0)).toPath()));
        }
    }

    private static String text(String key) {
        return com.landaria.echatsdk.utils.privacy.I18nUtils.getInstance(RuntimeEnvironment.getApplication()).getString(key);
    }

    /** The one download the screen handed to the phone's download manager. */
    private static android.app.DownloadManager.Request downloadRequest(Activity screen) {
        // Exactly one request must exist. Ids are then scanned from 0 upwards until it is found,
        // so the loop ends at that request.
        org.robolectric.shadows.ShadowDownloadManager downloads = shadowOf((android.app.DownloadManager) screen.getSystemService(android.content.Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        for (long id = 0; ; id++) {
            if (downloads.getRequest(id) != null) {
                return downloads.getRequest(id);
            }
        }
    }

    @Test
    public void previewLinkInHalfModeAndConfirmDialogAnswerThePage() throws Exception {
        // With only smallImg given, the preview opens the link in a browser through ACTION_VIEW.
        bridge.callEchatNative("{\"functionName\":\"previewImage\",\"value\":{\"current\":1,\"urls\":[{\"clientFileId\":\"c1\","
                + "\"identityKey\":\"k1\",\"smallImg\":\"" + server.url() + "/mychat/files/k1\"}]}}");
        // The browser intent may be started from another thread, so this waits without running the
        // looper.
        assertTrue(Fixtures.waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null));
        Intent browser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.url() + "/mychat/files/k1", browser.getDataString());

        // openType half opens WebviewBottomDialogActivity, which loads the URL itself.
        bridge.callEchatNative("{\"functionName\":\"openUrl\",\"value\":{\"url\":\"" + server.url() + "/help\",\"openType\":\"half\"}}");
        Intent half = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WebviewBottomDialogActivity.class.getName(), half.getComponent().getClassName());
        WebviewBottomDialogActivity dialog = Robolectric.buildActivity(WebviewBottomDialogActivity.class, half).setup().get();
        assertEquals(server.url() + "/help", shadowOf(dialog.getWebView()).getLastLoadedUrl());

        bridge.callEchatNative("{\"functionName\":\"dialog\",\"value\":{\"type\":\"confirm\",\"title\":\"End the chat?\","
                + "\"message\":\"The staff will be told.\",\"buttonLabels\":[\"End\",\"Stay\"]}}");
        runTasks();
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The first label, End, is placed on the negative button.
        assertEquals("End", confirm.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // The buttonIndex object is a JSON string inside the value, which is inside the JS string,
        // so its quotes are escaped three levels deep.
        assertTrue(pageGets("\"dialog\\\",\\\"value\\\":\\\"{\\\\\\\"buttonIndex\\\\\\\":1}"));// End is button 1
    }

    @Test
    public void linksOpenOverTheChatOrInTheBrowserAndTelAndMailtoOpenTheDialerAndMail() throws Exception {
        // coverChat opens BrowserActivity over the chat, and it loads the URL.
        Intent cover = openUrl(server.url() + "/help", "coverChat");
        assertEquals(BrowserActivity.class.getName(), cover.getComponent().getClassName());
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, cover).setup().get();
        assertEquals(server.url() + "/help", shadowOf(page.getWebView()).getLastLoadedUrl());

        // default opens ACTION_VIEW with a custom tabs toolbar color extra.
        Intent tab = openUrl(server.url() + "/terms", "default");
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(server.url() + "/terms", tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.TOOLBAR_COLOR"));

        // tel: and mailto: links open the dialer and mail by their scheme, with openType coverChat
        // and half here.
        Intent dialer = openUrl("tel:4001234567", "coverChat");
        assertEquals(Intent.ACTION_VIEW, dialer.getAction());
        assertEquals("tel:4001234567", dialer.getDataString());
        Intent mail = openUrl("mailto:help@solrinor.example", "half");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@solrinor.example", mail.getDataString());
    }

    @Test
    public void workOrderAttachmentsGoUpWithTheTokensTheApiGives() throws Exception {
        byte[] receipt = "JPEG bytes of receipt.jpg".getBytes("UTF-8");
        Uri uri = addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "receipt.jpg", "image/jpeg", receipt);
        // uploadMediaV2 carries the work order's token and nonce, and maxNum limits the pick.
        bridge.callEchatNative("{\"functionName\":\"uploadMediaV2\",\"value\":{\"type\":\"gallery\",\"maxNum\":3,\"token\":\"wo1\",\"nonce\":\"n1\"}}");
        runTasks();
        Intent picker = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        shadowOf(controller.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(pageGets("\\\"functionName\\\":\\\"prepareUpload\\\""));
        // The page buffer is checked directly, without consuming it, while services are re-run on
        // each pass, because the upload service starts only once its token has come.
        for (long end = System.currentTimeMillis() + 15000; page.indexOf("uploadSuccess") < 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            Fixtures.runStartedServices();// the upload, once its token came
            runTasks();
        }
        assertTrue(pageGets("\\\"functionName\\\":\\\"uploadSuccess\\\""));
        assertTrue(pageGets("\\\"sendStatus\\\":2"));
        ChatServer.Visitor visitor = server.visitor(ChatCore.getInstance().getVisitorId());
        assertEquals(1, visitor.files.size());
        // A work-order upload reaches the server as a file but sends no chat text.
        assertTrue(visitor.texts().isEmpty());

        // The same from a work-order page opened over the chat, through its own bridge.
        bridge.callEchatNative("{\"functionName\":\"openUrl\",\"value\":{\"url\":\"" + server.url() + "/workorder\",\"openType\":\"coverChat\",\"registerBridge\":1}}");
        BrowserActivity workOrder = Robolectric.buildActivity(BrowserActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        ((com.landaria.echatsdk.ui.common.NotChatJavaScriptBridge) shadowOf(workOrder.getWebView()).getJavascriptInterface("EchatJsBridge"))
                .callEchatNative("{\"functionName\":\"uploadMediaV2\",\"value\":{\"type\":\"gallery\",\"maxNum\":1,\"token\":\"wo2\",\"nonce\":\"n2\"}}");
        // idle() runs every due main task at once. The work-order page's result is read from its
        // own WebView's last URL, not from the chat's page buffer.
        shadowOf(Looper.getMainLooper()).idle();
        picker = shadowOf(workOrder).getNextStartedActivityForResult().intent;
        shadowOf(workOrder).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        for (long end = System.currentTimeMillis() + 15000; !String.valueOf(shadowOf(workOrder.getWebView()).getLastLoadedUrl()).contains("uploadSuccess")
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            Fixtures.runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(workOrder.getWebView()).getLastLoadedUrl().contains("\\\"sendStatus\\\":2"));
        assertEquals(2, visitor.files.size());
        // After the work-order flow, the chat's own gallery pick must still reach prepareUpload.
        pick(uri);// "Picture or video" still opens
        assertTrue(pageGets("\\\"functionName\\\":\\\"prepareUpload\\\""));
    }

    @Test
    public void aPlacePickedOnTheMapGoesToThePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE");
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        // The location manager's shadow reports this position, which the map screen is expected to
        // send back.
        shadowOf((android.location.LocationManager) controller.get().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);// where the phone is
        bridge.callEchatNative("{\"functionName\":\"map\"}");
        runTasks();
        Intent map = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        GaodeMapActivity picker = Robolectric.buildActivity(GaodeMapActivity.class, map).setup().get();
        // The send control is found by its view tag, and the map screen's result is handed to the
        // chat as the answer to the intent it started.
        picker.getWindow().getDecorView().findViewWithTag("send").performClick();
        shadowOf(controller.get()).receiveResult(map, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(pageGets("\\\"functionName\\\":\\\"location\\\""));
        assertTrue(pageGets("\\\"latitude\\\":31.2304,\\\"longitude\\\":121.4737"));
    }

    @Test
    public void pageSetsTitleToastsAsksAlertAndPromptGetsVisitorIdAndNetworkAndPlaysVoice() throws Exception {
        android.widget.TextView title = controller.get().findViewById(com.landaria.echatsdk.R.id.toolbar_title);
        // Before the page sets a title, the toolbar shows the staff name the server gave.
        assertTrue(Fixtures.waitFor(() -> { runTasks(); return "Alice".equals(title.getText().toString()); }));// the staff's name first
        bridge.callEchatNative("{\"functionName\":\"setTitle\",\"value\":\"Support desk\"}");
        bridge.callEchatNative("{\"functionName\":\"toast\",\"value\":{\"type\":\"short\",\"message\":\"Copied\"}}");
        runTasks();
        assertEquals("Support desk", title.getText().toString());
        assertEquals("Copied", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // The answer is looked for by the callback name first, then by the visitor id that follows
        // it.
        bridge.callEchatNative("{\"functionName\":\"getVisitorId\",\"callback\":\"onVisitor\"}");
        assertTrue(pageGets("onVisitor"));
        assertTrue(pageGets(ChatCore.getInstance().getVisitorId()));
        // With the active network set to a connected Wi-Fi one, getNetworkType answers
        // NETWORK_WIFI.
        shadowOf((android.net.ConnectivityManager) controller.get().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));// the phone is on Wi-Fi
        bridge.callEchatNative("{\"functionName\":\"getNetworkType\"}");
        assertTrue(pageGets("\\\"functionName\\\":\\\"getNetworkType\\\",\\\"value\\\":\\\"NETWORK_WIFI\\\""));

        bridge.callEchatNative("{\"functionName\":\"dialog\",\"value\":{\"type\":\"alert\",\"title\":\"Note\",\"message\":\"Saved.\",\"buttonLabels\":[\"Fine\"]}}");
        runTasks();
        android.support.v7.app.AlertDialog alert = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The alert's only label, Fine, sits on the positive button and answers buttonIndex 0.
        alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(pageGets("{\\\\\\\"buttonIndex\\\\\\\":0}"));
        bridge.callEchatNative("{\"functionName\":\"dialog\",\"value\":{\"type\":\"prompt\",\"title\":\"Your name?\",\"message\":\"\",\"buttonLabels\":[\"Send\",\"Skip\"]}}");
        runTasks();
        android.support.v7.app.AlertDialog prompt = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The prompt's input is found by searching its view tree, and the negative button answers
        // buttonIndex 1 with that input.
        findEditText(prompt.getWindow().getDecorView()).setText("Ana");
        prompt.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(pageGets("\\\\\\\"buttonIndex\\\\\\\":1,\\\\\\\"input\\\\\\\":\\\\\\\"Ana\\\\\\\"}"));

        File clip = new File(controller.get().getExternalFilesDir(null), "staff.amr");
        Files.write(clip.toPath(), "AMR".getBytes("UTF-8"));
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        bridge.callEchatNative("{\"functionName\":\"voice\",\"value\":{\"type\":\"play\",\"localFile\":\"" + clip + "\"}}");
        runTasks();
        // player is read by reflection from the AudioPlayManager singleton, and stopplay must take
        // it to END.
        android.media.MediaPlayer player = (android.media.MediaPlayer) field(com.echat.audio.AudioPlayManager.getInstance(), "player");
        assertTrue(player.isPlaying());
        voice("stopplay");
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void pageStatusAndStaffSetTheTitleTheCloseButtonFollowsThePageAndDestoryViewEndsTheScreen() throws Exception {
        // Once the chat is in progress the close button shows. changeCloseBtnStatus "0" then hides
        // it and "1" shows it again.
        assertTrue(Fixtures.waitFor(() -> { runTasks(); return closeShown(controller.get()); }));// chatting: the close button shows
        bridge.callEchatNative("{\"functionName\":\"changeCloseBtnStatus\",\"value\":\"0\"}");
        runTasks();
        assertFalse(closeShown(controller.get()));
        bridge.callEchatNative("{\"functionName\":\"changeCloseBtnStatus\",\"value\":\"1\"}");
        runTasks();
        assertTrue(closeShown(controller.get()));

        // Below Android 5 the page's status and staff set the title and the close button.
        EChatChatActivity legacy = Robolectric.buildActivity(EChatChatActivity.class,
                new Intent(controller.getIntent()).putExtra(EChatChatActivity.EXTRA_TEMP_LOW_ANDROID, true)).setup().get();
        // The legacy screen's bridge is the javascript interface its WebView registered as
        // EchatJsBridge.
        WebViewJavascriptBridge legacyPage = (WebViewJavascriptBridge) shadowOf(legacy.getWebView()).getJavascriptInterface("EchatJsBridge");
        android.widget.TextView title = legacy.findViewById(com.landaria.echatsdk.R.id.toolbar_title);
        legacyPage.callEchatNative("{\"functionName\":\"chatStatus\",\"value\":\"chatting\"}");
        legacyPage.callEchatNative("{\"functionName\":\"chatStaffInfo\",\"value\":{\"staffNickName\":\"Bob\"}}");
        runTasks();
        assertEquals("Bob", title.getText().toString());
        assertTrue(closeShown(legacy));
        // The status end-1-0 sets the title to the chatEnd text and hides the close button.
        legacyPage.callEchatNative("{\"functionName\":\"chatStatus\",\"value\":\"end-1-0\"}");
        runTasks();
        assertEquals(text("chatEnd"), title.getText().toString());
        assertFalse(closeShown(legacy));

        // destoryView finishes the screen, and destroying it destroys its WebView.
        bridge.callEchatNative("{\"functionName\":\"destoryView\"}");
        runTasks();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(controller.get().getWebView()).wasDestroyCalled());
    }

    private static boolean closeShown(EChatChatActivity chat) {
        android.view.MenuItem close = ((android.support.v7.widget.Toolbar) chat.findViewById(com.landaria.echatsdk.R.id.toolbar))
                .getMenu().findItem(com.landaria.echatsdk.R.id.action_close);
        // A missing menu item counts as hidden.
        return close != null && close.isVisible();
    }

    @Test
    public void pageReloadsHistoryRegistersAgainAndDisconnects() throws Exception {
        String visitorId = ChatCore.getInstance().getVisitorId();
        ChatServer.Visitor visitor = server.visitor(visitorId);
        // Each pageGets below needs a fresh occurrence of the message, because the previous match
        // was consumed from the buffer.
        server.sendStaffMessage(visitorId, "Hello from Alice");
        assertTrue(pageGets("Hello from Alice"));
        bridge.callEchatNativeConnect("{\"functionName\":\"loadPreHistory\",\"value\":{\"baseTalkId\":\"t1\",\"talkType\":\"1\"}}");
        assertTrue(pageGets("Hello from Alice"));// the history again
        bridge.callEchatNativeConnect("{\"functionName\":\"queryTalkIDs\"}");
        assertTrue(pageGets("Hello from Alice"));

        // The event count is taken before registChatAction, so the wait needs an event the server
        // records after it.
        int registered = visitor.events.size();
        assertTrue(bridge.callEchatNativeConnect("{\"functionName\":\"registChatAction\",\"value\":\"109\"}"));
        assertTrue(Fixtures.waitFor(() -> visitor.events.size() > registered));
        bridge.callEchatNativeConnect("{\"functionName\":\"disconnect\"}");
        // After disconnect the server can no longer reach the visitor.
        assertTrue(Fixtures.waitFor(() -> !server.reaches(visitorId)));
    }

    /**
     * Searches depth-first for the first EditText, returning null when the tree holds none.
     */
    private static android.widget.EditText findEditText(android.view.View view) {
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A link the page opens, and the screen that opens it. */
    private Intent openUrl(String url, String openType) {
        // The started activity is read at once, with no looper run, so the test expects the screen
        // to start it within the bridge call.
        bridge.callEchatNative("{\"functionName\":\"openUrl\",\"value\":{\"url\":\"" + url + "\",\"openType\":\"" + openType + "\"}}");
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private void voice(String type) {
        bridge.callEchatNative("{\"functionName\":\"voice\",\"value\":{\"type\":\"" + type + "\"}}");
        runTasks();
    }

    /**
     * A Class owner reads a static field of that class. Any other owner reads a field declared on
     * its own class, not a superclass.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The page's gallery button, and the phone's picker handing back a photo of the media store. */
    private byte[] pickPhoto(String name) throws Exception {
        // The bytes name the file, so photos picked in one test differ and can be found among the
        // server's files.
        byte[] bytes = ("JPEG bytes of " + name).getBytes("UTF-8");
        pick(addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name, "image/jpeg", bytes));
        return bytes;
    }

    private static Uri addToMediaStore(Uri table, String name, String mimeType, byte[] bytes) throws Exception {
        // The file goes in the app's external files folder. Its row gets the path, name, size and
        // MIME type, and the inserted row's uri is what pickers hand back.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Files.write(file.toPath(), bytes);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.SIZE, bytes.length);
        row.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, row);
    }

    /** The page's gallery button, and the phone's picker handing back the item. */
    private void pick(Uri uri) {
        bridge.callEchatNative("{\"functionName\":\"uploadMedia\",\"value\":\"gallery\"}");
        runTasks();
        // The gallery opens through startActivityForResult, and its answer is OK with the uri as
        // data.
        Intent picker = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        shadowOf(controller.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static java.util.stream.Stream<com.landaria.echatsdk.model.msg.local.FileLocalMsg> fileRows(String identity) {
        // Each row's data is parsed into FileLocalMsg, which carries loadStatus and localFile.
        return ChatCore.getInstance().getWebSocketMessageRepository().getWebSocketMessagesBySyncInClientFileId(identity).stream()
                .map(m -> com.landaria.echatsdk.utils.JsonUtil.toBean(m.getData(), com.landaria.echatsdk.model.msg.local.FileLocalMsg.class));
    }

    /** What the disk thread has stored: the app saves there after it tells the page. */
    private static <T> T stored(java.util.function.Supplier<java.util.Optional<T>> query) throws InterruptedException {
        // Polls every 20 ms for at most 15 s. The last query's get() throws NoSuchElementException
        // when the row never came, so the test fails there.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            java.util.Optional<T> found = query.get();
            if (found.isPresent()) {
                return found.get();
            }
        }
        return query.get().get();
    }

    /** Runs the main looper task by task, collecting what the screen hands to the page, until it holds text (at most 15 s); the page keeps what follows the text. */
    private boolean pageGets(String text) throws InterruptedException {
        // Waits until the buffer holds text, sleeping only when runTasks found nothing to run.
        // Then everything up to the end of the match is deleted. For example, with the buffer A,
        // B, C, a match on B leaves only C, so a following pageGets for A waits out its 15 s and
        // returns false.
        long end = System.currentTimeMillis() + 15000;
        while (page.indexOf(text) < 0 && System.currentTimeMillis() < end) {
            if (!runTasks()) {
                Thread.sleep(20);
            }
        }
        int at = page.indexOf(text);
        if (at >= 0) {
            page.delete(0, at + text.length());
        }
        return at >= 0;
    }

    /** Runs the main looper's due tasks one by one, keeping each call to the page; false when there were none. */
    private boolean runTasks() {
        // The URL is recorded before each task and once more when the looper is idle, so the URL
        // loaded by the last task is caught too. A task that loads several URLs leaves only its
        // last in the buffer.
        ShadowWebView webView = shadowOf(controller.get().getWebView());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        boolean ran = false;
        do {
            String url = webView.getLastLoadedUrl();
            if (url != null && !url.equals(lastUrl)) {
                page.append(url).append('\n');
                lastUrl = url;
            }
            if (looper.isIdle()) {
                return ran;
            }
            looper.runOneTask();
            ran = true;
        } while (true);
    }
}
