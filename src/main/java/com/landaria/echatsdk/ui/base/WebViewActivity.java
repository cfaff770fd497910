/*
 * Keeps at most one progress dialog and one alert dialog per screen. The show calls do nothing
 * once isInvalidContext reports the activity finishing or destroyed, and onDestroy dismisses both
 * dialogs so neither outlives its window.
 */
package com.landaria.echatsdk.ui.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.landaria.echatsdk.R;

/**
 * The SDK's screens: a title in the toolbar (R.id.toolbar_title), a progress dialog and an alert
 * dialog with two buttons.
 */
public abstract class WebViewActivity extends AppCompatActivity {

    /** The alert's buttons: the first is cancel, the second confirm. */
    public interface AlertDiaglogCallback {
        void cancel();

        void confirm();
    }

    protected AlertDialog.Builder mDialog;
    protected AlertDialog alertDialog;
    private ProgressDialog progressDialog;

    public boolean isInvalidContext() {
        return isFinishing() || isDestroyed();
    }

    public void setTitleText(String title) {
        TextView titleView = findViewById(R.id.toolbar_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void showProgressDialog(String message) {
        if (isInvalidContext()) {
            return;
        }
        // Made once and reused; each later call only updates the message and shows the dialog if
        // it is hidden. It is cancelable, so back dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isShowProgressDialog() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * buttons needs at least two entries: buttons[0] is the negative button, which calls cancel,
     * and buttons[1] the positive one, which calls confirm. The callback must not be null.
     */
    public void showAlertDialog(String title, String message, String[] buttons, final AlertDiaglogCallback callback) {
        if (isInvalidContext()) {
            return;
        }
        // The previous alert is dismissed first. setCancelable(false) means only a button closes
        // the new one.
        dismissAlertDialog();
        mDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
                .setNegativeButton(buttons[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.cancel();
                    }
                })
                .setPositiveButton(buttons[1], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.confirm();
                    }
                });
        alertDialog = mDialog.create();
        alertDialog.show();
    }

    public void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public boolean isShowAlertDialog() {
        return alertDialog != null && alertDialog.isShowing();
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        dismissAlertDialog();
        super.onDestroy();
    }
}
