/*
 * Butter Knife binding for AbsWebViewActivity: the constructor looks up the WebView and progress
 * wrapper by id, in the window's decor view or a given root, and assigns them to the activity's
 * fields. unbind clears those fields and the stored target.
 */
package com.solrinor.base.html;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrinor.activity.R;

public class AbsWebViewActivity_ViewBinding implements Unbinder {
  private AbsWebViewActivity target;

  @UiThread
  public AbsWebViewActivity_ViewBinding(AbsWebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AbsWebViewActivity_ViewBinding(AbsWebViewActivity target, View source) {
    this.target = target;

    // Butter Knife's Utils throws if the id is missing or the view has the wrong type.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.baseweb_webview, "field 'mWebView'", WebView.class);
    target.llProgressbar = Utils.findRequiredViewAsType(source, R.id.llPbWrapper, "field 'llProgressbar'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AbsWebViewActivity target = this.target;
    // The target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.llProgressbar = null;
  }
}
