/*
 * Click listener that opens a fixed YouTube channel in WebViewActivity through the given
 * AboutActivity. The title depends on the activity's language field: for de, in any letter case,
 * it reads Online video guideline, and otherwise YouTube.
 */
package com.solrinor.activity.mine;

import android.os.Bundle;
import android.view.View;

import com.solrinor.activity.WebViewActivity;

class YoutubeClickListener implements View.OnClickListener {
    final AboutActivity activity;

    YoutubeClickListener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    public void onClick(View v) {
        Bundle youTubeBundle = new Bundle();
        if (activity.language.equalsIgnoreCase("de")) {
            //如果当前的语言是德语的话,那么youtube界面需要显示为online video guideline
            youTubeBundle.putString("title", "Online video guideline");
        } else {
            youTubeBundle.putString("title", "YouTube");
        }
        youTubeBundle.putString("url", "https://www.youtube.com/channel/UC0000000000000000000000");
        activity.readyGo(WebViewActivity.class, youTubeBundle);
    }
}
