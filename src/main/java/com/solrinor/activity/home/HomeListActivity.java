/*
 * Shows the devices stored in the UserInfoBean singleton in a list, with no paging and no network
 * calls. initViewsAndEvents creates the adapter and then fills it once from that stored list; the
 * request callbacks are empty.
 */
package com.solrinor.activity.home;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.solrinor.activity.R;
import com.solrinor.adapter.HomeListAdapter;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.BaseEntity;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.AnimUtil;

import in.srain.cube.views.ptr.loadingview.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class HomeListActivity extends BaseActivity implements RequestListener {
    private final String TAG = HomeListActivity.class.getSimpleName();
    @BindView(R.id.loadmoreList)
    LoadMoreListView loadmoreList;
    private HomeListAdapter homeListAdapter;
    /**
     * Starts empty and is replaced by the singleton's list in initDatas.
     */
    private List<DeviceInfoBean> deviceInfoBeanList = new ArrayList<DeviceInfoBean>();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_home_list;
    }

    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        setTitleString(getString(R.string.device_list));
        homeListAdapter = new HomeListAdapter(mContext);
        loadmoreList.setAdapter(homeListAdapter);
        loadmoreList.setLayoutAnimation(AnimUtil.getFromLeftAnimationController());
        // Load-more is off because the whole list is already held locally.
        loadmoreList.setHasLoadMore(false);
        // Must run after the adapter is set on the list, since it adds the rows to that adapter.
        initDatas();
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {

    }

    @Override
    public void requestSuccess(String path, String response, String code, Object tag) {

    }

    @Override
    public void requestFail(String path, String code, int statusCode, String errorMsg) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    private void initDatas() {
        // Takes the singleton's list as it stands and passes it straight to the adapter's
        // addListBottom.
        deviceInfoBeanList = UserInfoBean.getInstance().getDeviceInfoBeanList();
        homeListAdapter.addListBottom(deviceInfoBeanList);
    }

    /**
     * Builds fifteen entries with ids "0" to "14", each labelled 我的 followed by the same number.
     */
    private List<BaseEntity> getBaseEntities() {
        List<BaseEntity> baseEntities = new ArrayList<BaseEntity>();
        for (int i = 0; i < 15; i++) {
            BaseEntity baseEntity = new BaseEntity(i + "", "我的" + i);
            baseEntities.add(baseEntity);
        }
        return baseEntities;
    }

}
