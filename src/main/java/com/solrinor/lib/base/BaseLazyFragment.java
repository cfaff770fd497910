/*
 * Base fragment that, besides the usual setup, turns visibility hints into three callbacks:
 * onFirstUserVisible, onUserVisible and onUserInvisible. onActivityCreated and the first visible
 * hint both call initPrepare. Whichever comes first only marks the fragment prepared, and the
 * second fires onFirstUserVisible, so that callback waits for both, in either order. EventBus
 * registration spans onCreate to onDestroy, while ButterKnife binding spans onViewCreated to
 * onDestroyView.
 */
package com.solrinor.lib.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.lib.loading.VaryViewHelperController;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import de.greenrobot.event.EventBus;

/**
 * Fragment基类: 在ViewPager里第一次可见、可见、不可见时回调
 */
public abstract class BaseLazyFragment extends Fragment {

    /**
     * Static, so it is shared by all instances and overwritten in each onCreate.
     */
    protected static String TAG_LOG = null;
    protected String TAG_REQUEST;
    protected Context mContext = null;
    protected VaryViewHelperController mVaryViewHelperController = null;
    private Unbinder mUnbinder;
    /**
     * Both flags start true, so the first visible hint and the first invisible hint are consumed
     * here instead of reaching onUserVisible or onUserInvisible.
     */
    private boolean isFirstVisible = true;
    private boolean isFirstInvisible = true;
    private boolean isPrepared;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG_LOG = this.getClass().getSimpleName();
        TAG_REQUEST = TAG_LOG;
        if (needsBindEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds to the view passed in, so getLoadingTargetView may return a bound field.
        // initViewsAndEvents runs after both.
        mUnbinder = ButterKnife.bind(this, view);
        if (getLoadingTargetView() != null) {
            mVaryViewHelperController = new VaryViewHelperController(getLoadingTargetView());
        }
        initViewsAndEvents();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPrepare();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the check in onCreate, so needsBindEventBus must keep returning the same value
        // for the whole life of the fragment.
        if (needsBindEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Example: a false hint, then onActivityCreated, then hints true, false, true. The first
        // two steps do nothing. The later hints fire onFirstUserVisible, then onUserInvisible,
        // then onUserVisible.
        if (isVisibleToUser) {
            if (isFirstVisible) {
                isFirstVisible = false;
                initPrepare();
            } else {
                onUserVisible();
            }
        } else {
            if (isFirstInvisible) {
                isFirstInvisible = false;
            } else {
                onUserInvisible();
            }
        }
    }

    /**
     * isPrepared is never cleared once set, so every later call fires onFirstUserVisible again,
     * for instance a second onActivityCreated.
     */
    private synchronized void initPrepare() {
        if (isPrepared) {
            onFirstUserVisible();
        } else {
            isPrepared = true;
        }
    }

    public void onEventMainThread(EventCenter eventCenter) {
        if (eventCenter != null) {
            hasEventComming(eventCenter);
        }
    }

    protected abstract int getContentViewLayoutID();

    protected abstract boolean needsBindEventBus();

    protected abstract void hasEventComming(EventCenter eventCenter);

    protected abstract View getLoadingTargetView();

    protected abstract void initViewsAndEvents();

    protected abstract void onFirstUserVisible();

    protected abstract void onUserVisible();

    protected abstract void onUserInvisible();

    protected void readyGo(Class<?> clazz) {
        readyGo(clazz, null);
    }

    protected void readyGo(Class<?> clazz, Bundle bundle) {
        // getActivity supplies the Intent context, so this needs the fragment to be attached.
        Intent intent = new Intent(getActivity(), clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void readyGoForResult(Class<?> clazz, int requestCode, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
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
