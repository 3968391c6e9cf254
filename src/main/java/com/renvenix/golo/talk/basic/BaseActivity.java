/*
 * Base for activities: onCreate caches the context, launching intent, inflater and resources and
 * registers the activity with ActivityStackUtils, and a subclass then builds its screen with
 * initWithTitleView or initNoTileView. Both wrap the content in a FrameLayout that also hosts a
 * LoadView and set bodyLayout there, so showSnake and the loading-view methods need one of those
 * init methods to have run first. isHandlerCommonCode turns a few shared server codes into a
 * message shown as the loading view closes.
 */
package com.renvenix.golo.talk.basic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.travel.config.ServerReturnCode;
import com.renvenix.golo.travel.tools.ActivityStackUtils;

/**
 * 所有界面的基类: 标题栏(Toolbar + 隐藏的TabLayout), 内容区, 加载提示
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
	protected Context context;
	protected Toolbar toolbar;
	protected TextView toolbarTitle;
	protected TabLayout tabLayout;
	/** 内容view, 也是Snackbar的依附view */
	protected View bodyLayout;
	protected Intent targetIntent;
	protected LayoutInflater inflater;
	protected Resources resources;
	private LoadView loadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		targetIntent = getIntent();
		inflater = getLayoutInflater();
		resources = getResources();
		ActivityStackUtils.addActivity(this);
	}

	public void initWithTitleView(int title, int layout) {
		initWithTitleView(getString(title), layout);
	}

	public void initWithTitleView(String title, int layout) {
		// Inflated with a null parent, so the layout root's own layout params are dropped;
		// initBody then gives it MATCH_PARENT in both directions.
		initWithTitleView(title, inflater.inflate(layout, null));
	}

	public void initWithTitleView(String title, View body) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// The toolbar is built in code in the primary color; the centred toolbarTitle and the tab
		// strip are added hidden so that subclasses can show them.
		toolbar = new Toolbar(this);
		toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
		toolbar.setTitle(title);
		toolbarTitle = new TextView(this);
		toolbarTitle.setVisibility(View.GONE);
		toolbar.addView(toolbarTitle, new Toolbar.LayoutParams(Gravity.CENTER));
		root.addView(toolbar);
		tabLayout = new TabLayout(this);
		tabLayout.setVisibility(View.GONE);
		root.addView(tabLayout);
		// Zero height with weight 1 makes the body fill whatever space is left under the toolbar
		// and the tab strip.
		root.addView(initBody(body), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		setSupportActionBar(toolbar);
		// The back arrow calls onLeftBack, which subclasses can override; by default it finishes
		// this activity through ActivityStackUtils.
		toolbar.setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLeftBack(v);
			}
		});
	}

	public void initNoTileView(int layout) {
		// Without a title bar, the body container itself becomes the content view.
		setContentView(initBody(inflater.inflate(layout, null)));
	}

	/** 内容放在容器的第0个位置, 加载view盖在其上 */
	private View initBody(View body) {
		FrameLayout container = new FrameLayout(this);
		container.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		bodyLayout = body;
		loadView = new LoadView(this, container, LoadView.LoadViewStyle.LOAD_VIEW, this);
		return container;
	}

	public void showSnake(int resId) {
		showSnake(getString(resId));
	}

	public void showSnake(String res) {
		// bodyLayout is set only in initBody, so this requires an init method to have run first.
		Snackbar.make(bodyLayout, res, Snackbar.LENGTH_SHORT).show();
	}

	public void showLoadingView(LoadView.LoadViewStyle style, int resId) {
		showLoadingView(style, getString(resId));
	}

	public void showLoadingView(LoadView.LoadViewStyle style, String... loadString) {
		loadView.showLoadView(style, loadString);
	}

	public void closeLoadingView(LoadView.LoadViewStyle style, int resId) {
		closeLoadingView(style, getString(resId));
	}

	public void closeLoadingView(LoadView.LoadViewStyle style, String... loadString) {
		loadView.closeLoadView(style, loadString);
	}

	/**
	 * 处理网络/服务器的通用错误码: 关闭加载提示并显示原因
	 * @return 已处理时为true
	 */
	public boolean isHandlerCommonCode(int code) {
		int msg;
		// NET_WORK_FAIL and TIME_OUT both give the check-network message and REQUEST_EXCEPTION
		// gives unknown reason; any other code returns false and leaves the loading view
		// untouched.
		switch (code) {
			case ServerReturnCode.NET_WORK_FAIL:
			case ServerReturnCode.TIME_OUT:
				msg = R.string.please_check_net;
				break;
			case ServerReturnCode.REQUEST_EXCEPTION:
				msg = R.string.unknown_reason;
				break;
			default:
				return false;
		}
		LoadView.LoadViewStyle style = loadView.getLoadViewStyle();
		// Closes using the style currently shown, or LOAD_DIALOG when the loading view reports
		// none.
		closeLoadingView(style == null ? LoadView.LoadViewStyle.LOAD_DIALOG : style, msg);
		return true;
	}

	public void onLeftBack(View v) {
		ActivityStackUtils.finishActivity(this);
	}

	/**
	 * Empty here; subclasses override it to handle clicks.
	 */
	@Override
	public void onClick(View v) {
	}
}
