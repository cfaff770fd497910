/*
 * Feeds a fixed list of lazy fragments to a ViewPager, one page per list entry; a null list means
 * no pages.
 */
package com.solrinor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solrinor.lib.base.BaseLazyFragment;

import java.util.List;

/**
 * fragment适配器
 */
public class VPFragmentAdapter extends FragmentPagerAdapter {

    private List<BaseLazyFragment> mListFragments = null;

    public VPFragmentAdapter(FragmentManager fm, List<BaseLazyFragment> fragments) {
        super(fm);
        mListFragments = fragments;
    }

    @Override
    public int getCount() {
        return null != mListFragments ? mListFragments.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to size minus one, or a null list, return null instead of throwing.
        if (null != mListFragments && position > -1 && position < mListFragments.size()) {
            return mListFragments.get(position);
        }
        return null;
    }
}
