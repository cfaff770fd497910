/*
 * Shows a help screen of rows, each leading somewhere. The issues and website rows open
 * WebViewActivity with a title and URL, the video row opens VideoActivity, the mail row offers to
 * copy the support address, the call row opens the dialer, and the server row opens the EChatSDK
 * chat screen. The call row is hidden when the locale language is Chinese. Every row uses this
 * activity as its click listener, and onClick tells them apart by view identity.
 */
package com.solrinor.activity.mine;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.landaria.echatsdk.core.EChatSDK;
import com.solrinor.activity.R;
import com.solrinor.activity.WebViewActivity;
import com.solrinor.base.BaseActivity;
import com.solrinor.utils.MyDialog;

import java.util.Locale;

public class HelpActivity extends BaseActivity {

  @BindView(R.id.rlIssues)
  View rlIssues;
  @BindView(R.id.rlVideo)
  View rlVideo;
  @BindView(R.id.rlWeb)
  View rlWeb;
  @BindView(R.id.rlMail)
  View rlMail;
  @BindView(R.id.mail_value_tv)
  TextView mail_value_tv;
  @BindView(R.id.rlCall)
  View rlCall;
  @BindView(R.id.rlServer)
  View rlServer;

  @Override
  protected int getContentViewLayoutID() {
    return R.layout.activity_hlep;
  }

  @Override
  protected void initViewsAndEvents() {
    setTitleString(getString(R.string.mine_help));
    Locale locale = getResources().getConfiguration().locale;
    String language = locale.getLanguage();
    // Only the language part is compared, so every Chinese region variant hides the call row. The
    // row keeps its listener but cannot be tapped while GONE.
    if (language.equalsIgnoreCase("zh")) {
      rlCall.setVisibility(View.GONE);
    } else {
      rlCall.setVisibility(View.VISIBLE);
    }
    rlIssues.setOnClickListener(this);
    rlVideo.setOnClickListener(this);
    rlWeb.setOnClickListener(this);
    rlMail.setOnClickListener(this);
    rlCall.setOnClickListener(this);
    rlServer.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    // These are separate ifs rather than else-ifs, but the rows are distinct views, so at most one
    // branch runs per click.
    if (v == rlIssues) {
      Bundle bundle = new Bundle();
      bundle.putString("title", "Issues");
      bundle.putString("url", getString(R.string.mine_help_issues_url));
      readyGo(WebViewActivity.class, bundle);
    }
    if (v == rlVideo) {
      readyGo(VideoActivity.class);
    }
    if (v == rlWeb) {
      Bundle bundle = new Bundle();
      bundle.putString("title", "Web");
      bundle.putString("url", getString(R.string.mine_help_web_url));
      readyGo(WebViewActivity.class, bundle);
    }
    if (v == rlMail) {
      final String mail = getString(R.string.mine_help_mail);
      // Only the right button acts, copying the address to the clipboard; dismissing or pressing
      // the left button does nothing.
      MyDialog.dialog2Btn(mContext, mail, getString(R.string.cancel), getString(R.string.copy), new MyDialog.Dialog2Listener() {
        @Override
        public void dismiss() {
        }

        @Override
        public void leftOnclick() {
        }

        @Override
        public void rightOnclick() {
          ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
          clipboardManager.setText(mail);
        }
      });
    }
    if (v == rlCall) {
      //拨号
      String telephone = getString(R.string.after_sales_telephone_value);
      Intent intent = new Intent();
      // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
      // call.
      intent.setAction(Intent.ACTION_DIAL);
      intent.setData(Uri.parse("tel:" + telephone));
      startActivity(intent);
    }
    if (v == rlServer) {
      EChatSDK.openEChatActivity(mContext);
    }
  }

  @Override
  protected View getLoadingTargetView() {
    return null;
  }

  @Override
  protected void getBundleExtras(Bundle extras) {

  }


}
