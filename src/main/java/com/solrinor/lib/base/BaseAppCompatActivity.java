/*
 * Base activity that runs a fixed setup sequence in onCreate and undoes it in onDestroy.
 * Subclasses supply the layout id, the extras handling, the loading target view and the view
 * setup. Extras are read first. Then the layout is set and ButterKnife-bound, the loading
 * controller is built on the target view, the activity registers with EventBus if asked, it is
 * recorded in BaseAppManager, and only then does initViewsAndEvents run. The toggleShow helpers
 * swap the target view for loading, empty or error pages.
 */
package com.solrinor.lib.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.lib.loading.VaryViewHelperController;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import de.greenrobot.event.EventBus;

/**
 * Activity基类: 取参数、设置布局、绑定View、加载页面、EventBus、记录Activity
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * Static, so one value is shared by every subclass. Each onCreate overwrites it with the
     * simple class name of the activity being created.
     */
    protected static String TAG_LOG = null;
    protected String TAG_REQUEST;
    protected Context mContext = null;
    protected VaryViewHelperController mVaryViewHelperController = null;
    private Unbinder mUnbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        TAG_LOG = this.getClass().getSimpleName();
        TAG_REQUEST = TAG_LOG;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getBundleExtras(extras);
        }
        // A layout id of 0 skips both setContentView and binding. mUnbinder then stays null, which
        // onDestroy checks for.
        if (getContentViewLayoutID() != 0) {
            setContentView(getContentViewLayoutID());
            mUnbinder = ButterKnife.bind(this);
        }
        // Runs after binding, so a subclass may return a bound view here. If it returns null, the
        // controller stays null and the toggleShow helpers do nothing.
        if (getLoadingTargetView() != null) {
            mVaryViewHelperController = new VaryViewHelperController(getLoadingTargetView());
        }
        if (needsBindEventBus()) {
            EventBus.getDefault().register(this);
        }
        BaseAppManager.getInstance().addActivity(this);
        initViewsAndEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseAppManager.getInstance().removeActivity(this);
        // needsBindEventBus must give the same answer here as in onCreate, so that only a
        // registered activity unregisters.
        if (needsBindEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    /**
     * EventBus delivers EventCenter posts to this method name on the main thread. A null event is
     * not passed on to hasEventComming.
     */
    public void onEventMainThread(EventCenter eventCenter) {
        if (eventCenter != null) {
            hasEventComming(eventCenter);
        }
    }

    protected abstract int getContentViewLayoutID();

    protected abstract void getBundleExtras(Bundle extras);

    protected abstract void initViewsAndEvents();

    protected abstract View getLoadingTargetView();

    protected boolean needsBindEventBus() {
        return false;
    }

    protected void hasEventComming(EventCenter eventCenter) {
    }

    protected boolean isApplyStatusBarTranslucency() {
        return false;
    }

    public void readyGo(Class<?> clazz) {
        readyGo(clazz, null);
    }

    public void readyGo(Class<?> clazz, Bundle bundle) {
        startActivity(intent(clazz, bundle));
    }

    public void readyGoForResult(Class<?> clazz, int requestCode) {
        readyGoForResult(clazz, requestCode, null);
    }

    public void readyGoForResult(Class<?> clazz, int requestCode, Bundle bundle) {
        startActivityForResult(intent(clazz, bundle), requestCode);
    }

    private Intent intent(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    protected void setSystemBarTintDrawable(Drawable drawable) {
        // Only a ColorDrawable sets the status bar colour; any other drawable, or null, is
        // ignored.
        if (drawable instanceof ColorDrawable) {
            getWindow().setStatusBarColor(((ColorDrawable) drawable).getColor());
        }
    }

    protected void toggleShowLoading(boolean toggle, String msg) {
        VaryViewHelperController.toggle(mVaryViewHelperController, toggle, () -> mVaryViewHelperController.showLoading(msg));
    }

    protected void toggleShowEmpty(boolean toggle, String msg, View.OnClickListener onClickListener) {
        VaryViewHelperController.toggle(mVaryViewHelperController, toggle, () -> mVaryViewHelperController.showEmpty(msg, onClickListener));
    }

    protected void toggleShowError(boolean toggle, String msg, View.OnClickListener onClickListener) {
        VaryViewHelperController.toggle(mVaryViewHelperController, toggle, () -> mVaryViewHelperController.showError(msg, onClickListener));
    }
}
