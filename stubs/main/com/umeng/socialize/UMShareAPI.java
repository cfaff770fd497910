// Stand-in for the Umeng share/sign-in SDK (com.umeng.socialize), which no registry serves and
// which is a sign-in service: no platform is asked. A sign-in is answered on the main thread as
// cancelled, unless a test's own call to signIn set the account that the platform hands back
// (for WeChat its "unionid").
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();
    private static Map<String, String> account;

    public static UMShareAPI get(Context context) {
        return instance;
    }

    /** Sets the account the next sign-ins return (null: they are cancelled). */
    public static void signIn(Map<String, String> signedIn) {
        account = signedIn;
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> data = account;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (data == null) {
                    listener.onCancel(platform, 0);
                } else {
                    listener.onComplete(platform, 0, data);
                }
            }
        });
    }
}
