/*
 * Click listener that opens a fixed Facebook page in WebViewActivity, started through the
 * AboutActivity it was given. The page title is always Facebook.
 */
package com.solrinor.activity.mine;

import android.os.Bundle;
import android.view.View;

import com.solrinor.activity.WebViewActivity;

class FacebookClickListener implements View.OnClickListener {
    final AboutActivity activity;

    FacebookClickListener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    public void onClick(View v) {
        Bundle facebookBundle = new Bundle();
        facebookBundle.putString("title", "Facebook");
        facebookBundle.putString("url", "https://www.facebook.com/ExampleVendor-0000000000000000/");
        activity.readyGo(WebViewActivity.class, facebookBundle);
    }
}
