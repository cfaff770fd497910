/*
 * Base screen class that wires an optional back button and title view found by id in each layout,
 * routes the BaseView error, empty and loading calls either to the loading target view or to a
 * toast, and hides the soft keyboard when a touch lands outside the focused EditText. The title
 * and back-button helpers only act after setContentView has looked those views up, and each does
 * nothing when its view is missing. The back button finishes the screen through this class's
 * onClick.
 */
package com.solrinor.base;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solrinor.activity.R;
import com.solrinor.lib.base.BaseAppCompatActivity;
import com.solrinor.lib.loading.VaryViewHelperController;
import com.solrinor.utils.ToastAlone;

/**
 * 表示层基类:
 */
public abstract class BaseActivity extends BaseAppCompatActivity implements BaseView, View.OnClickListener  {

    protected ImageButton imgbtnBack;
    protected TextView tvTitle;
    /**
     * True between showLoading and hideLoading, so hideLoading toggles the loading view off only
     * when one was requested.
     */
    boolean isShowingLoading=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isApplyKitKatTranslucency();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Looked up again after every setContentView; either may be null when the layout lacks
        // that id, which each helper below checks.
        imgbtnBack=findViewById(R.id.imgbtnBack);
        tvTitle=findViewById(R.id.tvTitle);
        if(imgbtnBack!=null){
            imgbtnBack.setOnClickListener(this);
        }
    }

    /**
     * Get the activity's title
     *
     * @return String
     */
    public String getTitleString() {
        // Returns "" rather than null when the layout has no title view.
        return tvTitle != null ? tvTitle.getText().toString() : "";
    }


    /**
     * Sets the title for this activity.
     *
     */
    public void setTitleString(int resId) {
        setTitleString(getString(resId));
    }
    /**
     * Sets the title for this activity.
     *
     */
    public void setTitleString(String title) {
        if(tvTitle!=null){
            tvTitle.setText(title);
        }
    }
    /**
     隐藏返回按钮
     */
    public void hideBackButton(){
        if(imgbtnBack!=null){
            imgbtnBack.setVisibility(View.GONE);
        }
    }
    /**
     显示返回按钮
     */
    public void showBackButton(){
        if(imgbtnBack!=null){
            imgbtnBack.setVisibility(View.VISIBLE);
        }
    }
    /**
     设置返回按钮的资源
     */
    public void setBackBtnRes(int resid){
        if (imgbtnBack!=null) {
            imgbtnBack.setImageResource(resid);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        // Only the back button id is handled here; other clicks are ignored.
        int id = v.getId();
        if (id == R.id.imgbtnBack) {
            finish();
        }
    }


    @Override
    public void showError(String msg) {
        // Without a loading target view the message falls back to a short toast; otherwise the
        // error layout is shown over the target.
        if (getLoadingTargetView()==null) {
            ToastAlone.showToastShort(this,msg);
        }else {
            toggleShowError(true, msg, null);
        }
    }

    @Override
    public void showNoSearchInfo(String msg) {
        if (getLoadingTargetView()==null) {
            ToastAlone.showToastShort(this,msg);
        }else {
            toggleShowEmpty(true, msg, null);
        }
    }

    @Override
    public void showLoading(String msg) {
        showLoading(msg, false);
    }

    /**
     * 显示扩大布局
     * @param msg
     * @param iscovered
     */
    @Override
    public void showLoading(String msg, boolean iscovered) {

        isShowingLoading=true;
        // When covered, the current loading view is hidden first and the helper controller is
        // rebuilt around the current target view, or cleared when there is none, before loading is
        // shown again with msg.
        if (iscovered) {
            toggleShowLoading(false, msg);
            //覆盖视图布局
            if(getLoadingTargetView()!=null){
                this.mVaryViewHelperController = new VaryViewHelperController(getLoadingTargetView());
            }else {
                this.mVaryViewHelperController=null;
            }

        }
        toggleShowLoading(true,msg);

    }


    @Override
    public void hideLoading() {

        if (isShowingLoading) {
            toggleShowLoading(false,null);
        }
        isShowingLoading=false;
    }

    @Override
    public void hideError() {
        toggleShowError(false, "", null);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN, so a drag does not close the keyboard; every event is still
        // passed on to super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏
     *
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are strict: for an EditText at left 10 with width 100, x from 11 to 109
            // counts as inside, while a touch at x 10 or 110 counts as outside and hides the
            // keyboard.
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    /**
     * 获取InputMethodManager，隐藏软键盘
     *
     * @param token
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open when the user opened it explicitly.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns true here; onCreate calls it but does not use the result.
     */
    protected boolean isApplyKitKatTranslucency() {
        return true;
    }

}
