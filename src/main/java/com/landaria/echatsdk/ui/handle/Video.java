package com.landaria.echatsdk.ui.handle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.landaria.echatsdk.model.VideoMessage;
import com.landaria.echatsdk.ui.webview.AgentWeb;

/** The page asks to play a video (value: a VideoMessage), when the screen's video mode allows it. */
public class Video extends BaseHandle {
    public static final int TYPE_ID = 32;
    private final int videoMode;

    public Video(Activity activity, AgentWeb agentWeb, int videoMode) {
        super(activity, agentWeb);
        this.videoMode = videoMode;
    }

    @Override
    public int getType() {
        return TYPE_ID;
    }

    @Override
    public String handle(String value) {
        VideoMessage message = VideoMessage.parseObject(value);
        Activity activity = getActivity();
        // An unparsable value, no activity or video mode 0 starts nothing; the page always gets
        // null.
        if (message == null || activity == null || videoMode == 0) {
            return null;
        }
        // localVideoPath wins whenever it is set; url is used only when it is null.
        String url = message.localVideoPath != null ? message.localVideoPath : message.url;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        activity.startActivity(intent);
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
