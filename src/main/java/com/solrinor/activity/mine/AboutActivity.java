/*
 * Shows the app version and a set of contact rows on the about screen. initViewsAndEvents fills in
 * the version text, makes this activity the click listener of the web, call, Weibo and email rows,
 * and records the UI language. onClick then turns a tap into a WebViewActivity launch, a dial
 * prompt or a mail chooser. The view fields are package-private because AboutActivity_ViewBinding
 * writes them directly.
 */
package com.solrinor.activity.mine;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrinor.activity.R;
import com.solrinor.activity.WebViewActivity;
import com.solrinor.base.BaseActivity;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.utils.MyDialog;

public class AboutActivity extends BaseActivity {

    TextView versionTv;
    View rl_email;
    View rlWeb;
    View rlCall;
    View rlWeibo;
    View rlWechat;
    View server_LL;
    TextView tv_copyright;
    ImageView image_1;

    /**
     * 备用的客服电话，邮箱
     */
    View rl_backup_1;
    TextView tv_backup_1;
    TextView tv_backup_value_1;
    ImageView img_backup_1;
    View rl_backup_2;
    TextView tv_backup_2;
    TextView tv_backup_value_2;
    ImageView img_backup_2;

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViewsAndEvents() {
        setTitleString(R.string.mine_about);

        String versionName;
        try {
            // Looks up this app's own package; flag 0 asks for no extra sections, only basic
            // fields such as versionName.
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails the label reads V???; otherwise a versionName of 1.4.2 shows as
            // V1.4.2.
            versionName = "???";
        }
        versionTv.setText("V" + versionName);
        // Only these four rows get this activity as listener, and each tap is routed through
        // onClick below.
        rlWeb.setOnClickListener(this);
        rlCall.setOnClickListener(this);
        rlWeibo.setOnClickListener(this);
        rl_email.setOnClickListener(this);
        //当前使用的语言
        language = this.getResources().getConfiguration().locale.getLanguage();

        server_LL.setVisibility(View.VISIBLE);
        tv_copyright.setVisibility(View.VISIBLE);
        rl_backup_1.setVisibility(View.GONE);
        rl_backup_2.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (rlWeb == v) {
            Bundle bd = new Bundle();
            bd.putString("title", getString(R.string.web));
            bd.putString("url", "http://" + getString(R.string.web_value));
            readyGo(WebViewActivity.class, bd);
        }
        if (v == rlWeibo) {
            Bundle bd = new Bundle();
            bd.putString("title", getString(R.string.weibo));
            bd.putString("url", getString(R.string.weibo_url));
            readyGo(WebViewActivity.class, bd);
        }
        if (rlCall == v) {
            // The prompt text joins the call label and the number with a full-width colon.
            final String str = getString(R.string.call) + "：" + getString(R.string.call_value);
            MyDialog.dialog2BtnNoClose(mContext, str, getString(R.string.cancel), getString(R.string.to_call), new MyDialog.Dialog2Listener() {
                @Override
                public void rightOnclick() {
                    String phoneNumber = getString(R.string.call_value);
                    Intent intent = new Intent();
                    // ACTION_DIAL only fills in the dialer with the number; the user still has to
                    // place the call.
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phoneNumber));
                    startActivity(intent);
                }

                @Override
                public void dismiss() {

                }

                @Override
                public void leftOnclick() {

                }
            });

        }
        if (v == rl_email) {
            String emailToast = getString(R.string.mail);
            // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle mail. The
            // same address is also passed as CC, and the subject and body start empty.
            Uri emailUri = Uri.parse("mailto:" + getString(R.string.mail_value));
            String[] email = {getString(R.string.mail_value)};
            Intent intent = new Intent(Intent.ACTION_SENDTO, emailUri);
            intent.putExtra(Intent.EXTRA_CC, email);//抄送人
            intent.putExtra(Intent.EXTRA_SUBJECT, "");//主题
            intent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(intent, emailToast));

        }
    }


    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    /**
     * Lowercase language code of the current locale, for example de. It stays empty until
     * initViewsAndEvents sets it, and YoutubeClickListener reads it to choose its page title.
     */
    String language = "";
}
