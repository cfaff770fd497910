/*
 * Object exposed to page scripts; each method marked @JavascriptInterface is callable from
 * JavaScript and uses the stored Context to dial, show a toast or start an activity.
 */
package com.solrinor.base.html;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

/**
 * JS交互类，可以扩展其它功能
 *
 */
public class JsInteractor {
    protected Context mContext;
    public JsInteractor(Context context){
        this.mContext = context;
    }

    @JavascriptInterface
    public void finishCurPage() {
    }

    @JavascriptInterface
    public void dial(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void openPage(String jsClass,String jsParam){
        try {
            Intent intent = new Intent();
            intent.putExtra("JS", jsParam);
            intent.setClass(mContext,Class.forName(jsClass));
            mContext.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
