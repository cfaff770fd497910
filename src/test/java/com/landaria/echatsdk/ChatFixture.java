package com.landaria.echatsdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.landaria.echatsdk.core.ChatManager;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.service.EChatService;
import com.landaria.echatsdk.ui.activity.EChatChatActivity;
import com.landaria.echatsdk.ui.interfaces.WebViewJavascriptBridge;
import com.solrinor.BaseApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import static org.robolectric.Shadows.shadowOf;

/** What the chat's tests and the start class share: a fresh SDK, the bound service, the page's start. */
public class ChatFixture {

    /** Forgets the SDK's singletons of an earlier test's application, then starts it as the app does. */
    public static void freshSdk() throws Exception {
        for (String name : new String[]{"core.EChatSDK", "core.ChatCore", "core.ChatHandler",
                "data.source.local.WebSocketMessageLocalDataSource", "data.source.local.TalkIdMsgGroupIdLocalDataSource",
                "data.source.local.FilesDataLocalDataSource", "utils.privacy.I18nUtils", "utils.privacy.I18nRulesUtils",
                "utils.privacy.RequestUtils", "utils.privacy.H5ResAutoUpdateUtils", "utils.EChatMessageSubscription"}) {
            Class<?> type = Class.forName("com.landaria.echatsdk." + name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Constructor<ChatManager> manager = ChatManager.class.getDeclaredConstructor();
        manager.setAccessible(true);
        Field holder = Class.forName("com.landaria.echatsdk.core.ChatManager$InstanceHolder").getDeclaredField("INSTANCE");
        holder.setAccessible(true);
        holder.set(null, manager.newInstance());
        ((BaseApplication) RuntimeEnvironment.getApplication()).onCreate();
    }

    /**
     * Binding the chat service as the platform does: bindService hands the service's binder over,
     * and unbindService calls no onServiceDisconnected (the screen would bind again from it, forever).
     */
    public static void bindService(Application app) {
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        EChatService service = Robolectric.buildService(EChatService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EChatService.class),
                service.onBind(new Intent(app, EChatService.class)));
    }

    /**
     * Robolectric's WebView runs no script: plays what chat.html does on load through the bridge the
     * screen registers (pageReady, then startChat), and returns the bridge.
     */
    public static WebViewJavascriptBridge playPageStart(EChatChatActivity chat) {
        WebViewJavascriptBridge bridge = (WebViewJavascriptBridge) shadowOf(chat.getWebView()).getJavascriptInterface("EchatJsBridge");
        bridge.callEchatNativeConnect("{\"functionName\":\"pageReady\",\"value\":{\"history\":{\"data\":[{\"mt\":\"641\"}]}}}");
        bridge.callEchatNativeConnect("{\"functionName\":\"startChat\"}");
        return bridge;
    }

    /** A fresh SDK and service, the chat opened from the host's screen as the SDK's public call does, the page started. */
    public static ActivityController<EChatChatActivity> openChat() throws Exception {
        freshSdk();
        Application app = RuntimeEnvironment.getApplication();
        bindService(app);
        Activity help = Robolectric.buildActivity(Activity.class).setup().get();
        EChatSDK.openEChatActivity(help);
        ActivityController<EChatChatActivity> controller = Robolectric.buildActivity(EChatChatActivity.class,
                shadowOf(help).getNextStartedActivity()).setup();
        playPageStart(controller.get());
        return controller;
    }
}
