/*
 * Base fragment that inflates the layout id returned by getLayout and maps the BaseView error,
 * empty and loading calls onto the loading helpers of BaseLazyFragment. Unlike BaseActivity, error
 * and empty messages always go to those helpers, with no toast fallback.
 */
package com.solrinor.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrinor.lib.base.BaseLazyFragment;
import com.solrinor.lib.loading.VaryViewHelperController;

/**
 Fragment基类:
*/
public abstract class BaseFragment extends BaseLazyFragment implements  BaseView {

    boolean isShowingLoading=false;


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with a null root, so layout params on the layout's root element are not
        // resolved against container.
        return inflater.inflate(getLayout(), null);
    }

    protected abstract int getLayout();

    @Override
    public void showError(String msg) {
        toggleShowError(true, msg, null);
    }

    @Override
    public void showNoSearchInfo(String msg) {
        toggleShowEmpty(true, msg, null);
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
        // Same covered sequence as the activity: hide loading, rebuild the controller around the
        // target view or clear it, then show loading with msg.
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
        // Loading is toggled off only when showLoading ran since the last hide.
        if (isShowingLoading) {
            toggleShowLoading(false,null);
        }
        isShowingLoading=false;
    }

    @Override
    public void hideError() {
        toggleShowError(false, "", null);
    }


}
