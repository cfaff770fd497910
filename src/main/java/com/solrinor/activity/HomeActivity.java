/*
 * Hosts the main screen as a ViewPager of fragments with a RadioGroup tab bar, and builds both
 * from two flags in UserInfoBean. showIndex "0" leaves out HomeFrag and showGateway "0" leaves out
 * GateWayFrag, while CameraFrag, MessageFrag and MineFrag are always added. This gives three to
 * five pages, and the unused trailing tabs are hidden. A tab check moves the pager to the matching
 * index, and a page selection checks the matching tab; currentIndex carries the index between
 * them. A second back press within two seconds exits the app.
 */
package com.solrinor.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.solrinor.BaseApplication;
import com.solrinor.adapter.VPFragmentAdapter;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.lib.base.BaseLazyFragment;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.ToastAlone;
import com.solrinor.widgets.XViewPager;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;

public class HomeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    @BindView(R.id.vpMain)
    XViewPager mViewPager;
    @BindView(R.id.rgTabbar)
    RadioGroup rgTabbar;
    @BindView(R.id.rb_01)
    RadioButton rb_01;
    @BindView(R.id.rb_02)
    RadioButton rb_02;
    @BindView(R.id.rb_03)
    RadioButton rb_03;
    @BindView(R.id.rb_04)
    RadioButton rb_04;
    @BindView(R.id.rb_05)
    RadioButton rb_05;

    /**
     * Time in ms of the last back press that showed the exit toast; it starts at 0, so the first
     * press always shows the toast.
     */
    private long DOUBLE_CLICK_TIME = 0;
    /**
     * Page index shared by the tab listener and the page listener; tabs rb_01 to rb_05 map to 0 to
     * 4.
     */
    private int currentIndex = 0;


    // ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_home;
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
        setTitleString("标题");

        List<BaseLazyFragment> mFragments = new ArrayList<>();
        getResources().getConfiguration().locale.getCountry();
        String showIndex = UserInfoBean.getInstance().getShowIndex();
        String showGateway = UserInfoBean.getInstance().getShowGateway();
        // With showIndex "0", HomeFrag is skipped, so the four remaining tabs shift their icons up
        // by one place and rb_05 is hidden.
        if (!TextUtils.isEmpty(showIndex) && showIndex.equals("0")) {
            rb_01.setCompoundDrawablesWithIntrinsicBounds(null,
                    mContext.getResources().getDrawable(R.drawable.selector_tab_cashback_business), null, null);
            rb_02.setCompoundDrawablesWithIntrinsicBounds(null,
                    mContext.getResources().getDrawable(R.drawable.selector_tab_customer_remind), null, null);
            rb_03.setCompoundDrawablesWithIntrinsicBounds(null,
                    mContext.getResources().getDrawable(R.drawable.selector_tab_message), null, null);
            rb_04.setCompoundDrawablesWithIntrinsicBounds(null,
                    mContext.getResources().getDrawable(R.drawable.selector_tab_mine), null, null);
            rb_05.setVisibility(View.GONE);
        } else {
            mFragments.add(new HomeFrag());

            rb_01.setCompoundDrawablesWithIntrinsicBounds(null,
                    mContext.getResources().getDrawable(R.drawable.selector_tab_home), null, null);
            rb_02.setCompoundDrawablesWithIntrinsicBounds(null,
                    mContext.getResources().getDrawable(R.drawable.selector_tab_cashback_business), null, null);
            rb_03.setCompoundDrawablesWithIntrinsicBounds(null,
                    mContext.getResources().getDrawable(R.drawable.selector_tab_customer_remind), null, null);
            rb_04.setCompoundDrawablesWithIntrinsicBounds(null,
                    mContext.getResources().getDrawable(R.drawable.selector_tab_message), null, null);
            rb_05.setCompoundDrawablesWithIntrinsicBounds(null,
                    mContext.getResources().getDrawable(R.drawable.selector_tab_mine), null, null);

            rb_05.setVisibility(View.VISIBLE);
        }
        // CameraFrag is always added; it is page 0 when showIndex is "0" and page 1 otherwise.
        mFragments.add(new CameraFrag());


        // With showGateway "0", GateWayFrag is skipped and the tab icons set above are overwritten
        // once more. If both flags are "0", the pages are Camera, Message and Mine, with rb_04 and
        // rb_05 hidden. If only showGateway is "0", the pages are Home, Camera, Message and Mine,
        // with rb_05 hidden.
        if (!TextUtils.isEmpty(showGateway) && showGateway.equals("0")) {
            if (!TextUtils.isEmpty(showIndex) && showIndex.equals("0")) {
                rb_01.setCompoundDrawablesWithIntrinsicBounds(null,
                        mContext.getResources().getDrawable(R.drawable.selector_tab_cashback_business), null, null);
                rb_02.setCompoundDrawablesWithIntrinsicBounds(null,
                        mContext.getResources().getDrawable(R.drawable.selector_tab_message), null, null);
                rb_03.setCompoundDrawablesWithIntrinsicBounds(null,
                        mContext.getResources().getDrawable(R.drawable.selector_tab_mine), null, null);


                rb_04.setVisibility(View.GONE);
                rb_05.setVisibility(View.GONE);
            } else {
                rb_01.setCompoundDrawablesWithIntrinsicBounds(null,
                        mContext.getResources().getDrawable(R.drawable.selector_tab_home), null, null);
                rb_02.setCompoundDrawablesWithIntrinsicBounds(null,
                        mContext.getResources().getDrawable(R.drawable.selector_tab_cashback_business), null, null);
                rb_03.setCompoundDrawablesWithIntrinsicBounds(null,
                        mContext.getResources().getDrawable(R.drawable.selector_tab_message), null, null);
                rb_04.setCompoundDrawablesWithIntrinsicBounds(null,
                        mContext.getResources().getDrawable(R.drawable.selector_tab_mine), null, null);

                rb_05.setVisibility(View.GONE);
            }
        } else {
            mFragments.add(new GateWayFrag());
        }
        mFragments.add(new MessageFrag());
        mFragments.add(new MineFrag());

        // The first tab is checked before the listener is attached, so this check does not call
        // selectPager while the pager still has no adapter.
        rgTabbar.check(R.id.rb_01);
        rgTabbar.setOnCheckedChangeListener(this);

        mViewPager.setEnableScroll(false);
        // The limit equals the page count, so every page within that many pages of the current one
        // is kept alive and not rebuilt when tabs switch.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mViewPager.setAdapter(new VPFragmentAdapter(getSupportFragmentManager(), mFragments));
        mViewPager.setOnPageChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void hasEventComming(EventCenter e) {

    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvRight:
                // tvRight is the only id handled here; it opens a wait dialog with an empty
                // message.
                CustomProgress.openprogress(mContext, "");
                break;
        }
    }

    private void selectPager(int type) {
        // Returns early when type is negative or past the adapter's page count.
        if (type < 0 || type > mViewPager.getAdapter().getCount()) {
            return;
        }
        // Moves to currentIndex without animation; every caller sets currentIndex to type just
        // before calling.
        mViewPager.setCurrentItem(currentIndex, false);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_01:
                currentIndex = 0;
                selectPager(currentIndex);
                break;
            case R.id.rb_02:
                currentIndex = 1;
                selectPager(currentIndex);
                break;
            case R.id.rb_03:
                currentIndex = 2;
                selectPager(currentIndex);
                break;
            case R.id.rb_04:
                currentIndex = 3;
                selectPager(currentIndex);
                break;
            case R.id.rb_05:
                currentIndex = 4;
                selectPager(currentIndex);
                break;

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentIndex in step with the pager so the tab bar can be re-checked to match.
        currentIndex = position;
        refreshBottomBarViews();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void refreshBottomBarViews() {
        // Each index checks its tab; an index above 4 leaves the tab bar unchanged.
        switch (currentIndex) {
            case 0:
                rgTabbar.check(R.id.rb_01);
                break;
            case 1:
                rgTabbar.check(R.id.rb_02);
                break;
            case 2:
                rgTabbar.check(R.id.rb_03);
                break;
            case 3:
                rgTabbar.check(R.id.rb_04);
                break;
            case 4:
                rgTabbar.check(R.id.rb_05);
                break;
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
        // For example, a press at time t shows the toast and resets the timer. A press at t+1500
        // exits, while one at t+2500 shows the toast again and resets the timer.
        if (System.currentTimeMillis() - DOUBLE_CLICK_TIME > 2000) {
            ToastAlone.showToast(this, getString(R.string.double_click_exit), Toast.LENGTH_SHORT);
            DOUBLE_CLICK_TIME = System.currentTimeMillis();
        } else {
            // finish() closes this activity, then exitApp is called on the application instance.
            finish();
            BaseApplication.getInstance().exitApp();
        }
    }
}
