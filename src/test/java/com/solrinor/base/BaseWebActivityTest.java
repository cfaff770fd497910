/*
 * Opens BaseWebActivity with a page address, the share flag and a news number, and checks that the
 * web view loads that address and that the share button shows. It then calls the JavaScript bridge
 * object registered on the web view, as a page script would, and checks that the app starts the
 * named screen with the script's JSON.
 */
package com.solrinor.base;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.solrinor.activity.R;
import com.solrinor.activity.WebViewActivity;
import com.solrinor.base.html.JsInteractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseWebActivityTest {

    /** The page loads with the share button, and its script opens a screen of the app through the bridge. */
    @Test
    public void loadsPageAndBridgeOpensScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebActivity.class)
                .putExtra("url", "http://127.0.0.1/news/7.html").putExtra("showShare", "1").putExtra("newsNo", "7");
        BaseWebActivity activity = Robolectric.buildActivity(BaseWebActivity.class, intent).setup().get();
        // ShadowWebView records loaded URLs and registered JavaScript interfaces, because
        // Robolectric runs no real page.
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.baseweb_webview));

        assertEquals("http://127.0.0.1/news/7.html", web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgbtnRight).getVisibility());

        ((JsInteractor) web.getJavascriptInterface("ECEJ_JSWB")).openPage(WebViewActivity.class.getName(), "{\"id\":7}");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The JSON from the script is passed on unchanged in the JS extra.
        assertEquals("{\"id\":7}", opened.getStringExtra("JS"));
    }
}
