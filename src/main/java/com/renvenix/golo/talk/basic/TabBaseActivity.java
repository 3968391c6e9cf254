/*
 * Shows a pager of fragments under the toolbar, with a fixed row of tabs above it. A subclass
 * calls initWithTitleTabView once, passing the tab titles and a BaseFragmentPagerAdapter. The
 * inner pager adapter asks that adapter for each page's fragment and uses the titles array for the
 * page count and the labels, so the two must match index by index. The toolbar helpers change the
 * inherited toolbar and title view. A title click reaches onToobarTitleClick only after
 * setTitleClick has been called.
 */
package com.renvenix.golo.talk.basic;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.travel.tools.log.L;

/**
 * Fragment_ViewPager的基础页面，包括toolbar和fragment
 */
public class TabBaseActivity extends BaseActivity {
	ViewPager viewPager;
	BaseFragmentPagerAdapter baseFragmentPagerAdapter;
	String[] titles;

	public void initWithTitleTabView(int title, String[] titleArray, BaseFragmentPagerAdapter baseFragmentPagerAdapter) {
		initWithTitleTabView(getString(title), titleArray, baseFragmentPagerAdapter);
	}

	public void initWithTitleTabView(String title, String[] titleArray, BaseFragmentPagerAdapter baseFragmentPagerAdapter) {

		// The layout root is itself the ViewPager, so it is handed to initWithTitleView and then
		// cast directly.
		View view = LayoutInflater.from(this).inflate(R.layout.activity_viewpager, null);
		initWithTitleView(title, view);

		viewPager = (ViewPager) view;
		tabLayout.setVisibility(View.VISIBLE);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		titles = titleArray;
		// Selecting a tab moves the pager to the same index; unselect and reselect do nothing.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				
			}
		});
		this.baseFragmentPagerAdapter = baseFragmentPagerAdapter;
		MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// Linking the tabs to the pager and then rebuilding them from the adapter gives one tab
		// per title; a null titles array gives a count of 0 and no tabs.
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setTabsFromPagerAdapter(adapter);
	}

	public void setToolbarLogo(int res) {
		toolbar.setLogo(res);
	}

	public void resetTitle(String title) {
		toolbar.setTitle(title);
	}
	
	public void setTitleClick() {
		toolbarTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onToobarTitleClick();
			}
		});
	}
	
	public void setToolbarTitle(String title) {
		toolbarTitle.setText(title);
		toolbarTitle.setVisibility(View.VISIBLE);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}
	
	/**
	 * toolbar 标题被点击
	 */
	protected void onToobarTitleClick() {

	}

	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public BaseFragment getItem(int postion) {
			BaseFragment baseFragment = baseFragmentPagerAdapter.getItem(postion);
			L.e("TabBaseActivity", "baseFragment====" + baseFragment);
			return baseFragment;
		}

		@Override
		public int getCount() {
			return titles == null ? 0 : titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions past the end of the titles array get a null title instead of an index
			// error.
			return titles != null && titles.length > position ? titles[position] : null;
		}
	}

}
