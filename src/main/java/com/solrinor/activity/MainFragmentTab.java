/*
 * Bottom-tab screen that swaps four fragments in the id_content area. A tab click first resets
 * every icon to its normal image, then showTab hides all fragments already created and either adds
 * the chosen one on first use or shows it again, setting its selected icon in the same
 * transaction. Fragments are created lazily and kept in fields, so each tab's fragment is added
 * only once.
 */
package com.solrinor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MainFragmentTab extends FragmentActivity implements View.OnClickListener{
	
	// Tab相关布局
	private LinearLayout homeTab;
	private LinearLayout messageTab;
	private LinearLayout albumsTab;
	private LinearLayout moreTab;
	// Tab相关图标
	private ImageButton homeIcon;
	private ImageButton messageIcon;
	private ImageButton albumsIcon;
	private ImageButton moreIcon;
	// Tab页
	private Fragment homeFragment;
	private Fragment messageFragment;
	private Fragment albumsFragment;
	private Fragment moreFragment;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_fragment_tab);
		
		initViews();   //初始化视图
		// Listeners are set after initViews, which must run first because it fills the tab fields.
		setTabListeners();
	}

	/**
	 * 设置底部标签的的监听器.
	 */
	private void setTabListeners() {
		homeTab.setOnClickListener(this);
		messageTab.setOnClickListener(this);
		albumsTab.setOnClickListener(this);
		moreTab.setOnClickListener(this);
	}

	/**
	 * 初始化各布局控件.
	 */
	private void initViews()
	{
		homeTab = (LinearLayout) findViewById(R.id.id_tab_home);
		messageTab = (LinearLayout) findViewById(R.id.id_tab_message);
		albumsTab = (LinearLayout) findViewById(R.id.id_tab_albums);
		moreTab = (LinearLayout) findViewById(R.id.id_tab_more);
		//tab图标
		homeIcon = (ImageButton) findViewById(R.id.id_tab_img_home);
		messageIcon = (ImageButton)findViewById(R.id.id_tab_img_message);
		albumsIcon =(ImageButton) findViewById(R.id.id_tab_img_albums);
		moreIcon =(ImageButton) findViewById(R.id.id_tab_img_more);
	}
	/**
	 * 显示指定标签的Fragment
	 * @param i 第几个tab
	 */
	private void showTab(int i) {
		// Hiding all fragments before showing one keeps exactly the chosen tab visible within a
		// single commit.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		
		hideFragments(transaction);
	
		switch (i) {
			case 0:
				// The first selection adds a new fragment to the container; later selections reuse
				// it with show instead of adding again.
				if(homeFragment == null){
					homeFragment = new Fragment();
					transaction.add(R.id.id_content, homeFragment);
				} else {
					transaction.show(homeFragment);
				}
				homeIcon.setImageResource(R.drawable.tab_home);
				break;
			case 1:
				if(messageFragment == null){
					messageFragment = new Fragment();
					transaction.add(R.id.id_content, messageFragment);
				} else {
					transaction.show(messageFragment);
				}
				messageIcon.setImageResource(R.drawable.tab_message_selected);
				break;
			case 2:
				if(albumsFragment == null){
					albumsFragment = new Fragment();
					transaction.add(R.id.id_content, albumsFragment);
				} else {
					transaction.show(albumsFragment);
				}
				albumsIcon.setImageResource(R.drawable.tab_albums_selected);
				break;
			case 3:
				if(moreFragment == null){
					moreFragment = new Fragment();
					transaction.add(R.id.id_content, moreFragment);
				} else {
					transaction.show(moreFragment);
				}
				moreIcon.setImageResource(R.drawable.tab_more_selected);
				break;	
		}
		transaction.commit();
	}
	
	/**
	 * 隐藏所有的Fragment
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if(homeFragment != null){
			transaction.hide(homeFragment);
		}
		if(messageFragment != null){
			transaction.hide(messageFragment);
		}
		if(albumsFragment != null){
			transaction.hide(albumsFragment);
		}
		if(moreFragment != null){
			transaction.hide(moreFragment);
		}
	}

	@Override
	public void onClick(View v) {
		// Icons are reset before showTab so only the clicked tab ends up with its selected image.
		resetTabIcons();
		switch (v.getId()) {
		case R.id.id_tab_home:
			showTab(0);
			break;
		case R.id.id_tab_message:
			showTab(1);
			break;
		case R.id.id_tab_albums:
			showTab(2);
			break;
		case R.id.id_tab_more:
			showTab(3);
			break;
		}
	}
	
	/**
	 * 重置底部标签
	 */
	private void resetTabIcons(){
		homeIcon.setImageResource(R.drawable.tab_home_normal);
		messageIcon.setImageResource(R.drawable.tab_message_normal);
		albumsIcon.setImageResource(R.drawable.tab_albums);
		moreIcon.setImageResource(R.drawable.tab_more_normal);
	}
	
}
