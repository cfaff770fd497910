/*
 * Shows a SIM card's data usage and its plans. The "simInfoBean" and "sid" extras fill two MB
 * labels and a ring whose progress is the used share of the total. They also back three tabs, each
 * holding a TabFragment built from the same bean and sid. Tab labels, fragments and page titles
 * all come from the same index into one array, so they line up. Tapping the bill area opens
 * MyBillActivity with the same sid.
 */
package com.solrinor.activity.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.base.TabFragment;
import com.solrinor.bean.SimInfoBean;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.widgets.CircleProgress;

import java.util.ArrayList;
import java.util.List;

public class PhoneCardManagerActivity extends BaseActivity implements RequestListener {
    private View back_img;
    private TextView total_data_tv, left_data_tv;
    private CircleProgress mCpLoading;
    private SimInfoBean simInfoBean;
    private View bill_ll;
    private String[] tabs = {"年套餐", "季套餐", "月套餐"};
    private List<TabFragment> tabFragmentList = new ArrayList<>();
    private String sid;


    /**
     * Both extras are read without checks, and initViewsAndEvents dereferences simInfoBean, so a
     * missing "simInfoBean" extra ends in a NullPointerException there.
     */
    @Override
    protected void getBundleExtras(Bundle extras) {
        simInfoBean = (SimInfoBean) extras.getSerializable("simInfoBean");
        sid = extras.getString("sid");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_phone_card_manager;
    }

    @Override
    protected void initViewsAndEvents() {
        back_img = findViewById(R.id.back_img);
        back_img.setOnClickListener(v -> {
            finish();
        });
        left_data_tv = (TextView) findViewById(R.id.left_data_tv);
        total_data_tv = (TextView) findViewById(R.id.total_data_tv);
        // Despite the field name, this label shows the used amount, not what remains; both labels
        // get a " MB" suffix.
        left_data_tv.setText(String.valueOf(simInfoBean.getUsed()) + " MB");
        total_data_tv.setText(String.valueOf(simInfoBean.getTotal()) + " MB");

        mCpLoading = (CircleProgress) this.findViewById(R.id.cp_loading);
        // Percent used is computed in double so it is not truncated before scaling: used 300 and
        // total 1000 give 300*100/1000 = 30. A total of zero gives Infinity, which the int cast
        // turns into Integer.MAX_VALUE, or NaN when used is also zero, which casts to 0.
        mCpLoading.setProgress((int) (simInfoBean.getUsed().doubleValue() * 100 / simInfoBean.getTotal()));
        mCpLoading.setOnCircleProgressListener(new CircleProgress.OnCircleProgressListener() {
            @Override
            public boolean OnCircleProgress(int progress) {
                // Once the widget reports 100, the ring is set back to 0.
                if (progress == 100) {
                    mCpLoading.setProgress(0);
                }
                return false;
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);

        //为tab layout添加tab
        for (int i = 0; i < tabs.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabs[i]));
            tabFragmentList.add(TabFragment.newInstance(i, simInfoBean, sid));
        }

        // Pages are the prebuilt fragments, so getItem never creates new ones. destroyItem does
        // nothing, so a page's fragment is not detached when it scrolls out of range.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return tabFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return tabFragmentList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // 页面不销毁
            }
        });
        // setupWithViewPager clears the tabs added above and rebuilds them from getPageTitle,
        // which returns the same labels. false turns off automatic refresh when the adapter
        // changes later.
        tabLayout.setupWithViewPager(viewPager,false);
        bill_ll = findViewById(R.id.bill_ll);
        bill_ll.setOnClickListener(this);
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    /**
     * bill_ll uses this activity as its click listener, so its taps arrive here after the base
     * handling in super.onClick; sid is forwarded so the bill screen works on the same card.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == bill_ll) {
            Intent intent = new Intent();
            intent.setClass(mContext, MyBillActivity.class);
            intent.putExtra("sid",sid);
            startActivity(intent);
        }
    }

    @Override
    public void requestSuccess(String path, String result, String status, Object extend) {

    }

    @Override
    public void requestFail(String path, String result, int what, String paramString) {

    }
}
