/*
 * Shows a click-through series of guide images once per stage. The not-logged-in set appears on
 * the very first launch, and the logged-in set on the first launch after that flag is stored;
 * otherwise the screen skips straight to Main1Activity. Each flag is committed as soon as its
 * guide starts, so leaving midway still prevents a repeat.
 */
package com.renvenix.golo.talk.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.BaseActivity;
import com.renvenix.golo.travel.tools.ActivityStackUtils;
import com.renvenix.golo.travel.tools.NativeIntent;
import com.renvenix.golo.travel.tools.SPUtils;

/**
 * 
 * 引导界面
 * 
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {
	ImageView imageView, okBtn;
	private int count = 0;
	boolean isLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initNoTileView(R.layout.activity_guide);
		imageView = (ImageView) findViewById(R.id.guide_image);
		okBtn = (ImageView) findViewById(R.id.guide_ok_btn);
		imageView.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		if (!(Boolean) SPUtils.get(this, "unLogin_first_enter",
				false)) {
			imageView.setImageResource(R.mipmap.guide_unlogin_1);
			SPUtils.putCommit(this, "unLogin_first_enter",true);
			isLogin = false;
			// count is the number of images in the set: 7 here and 6 for the logged-in set.
			count = 7;
		} else if (!(Boolean) SPUtils.get(this,
				"Login_first_enter", false)) {
			imageView.setImageResource(R.mipmap.guide_login_1);
			SPUtils.putCommit(this, "Login_first_enter", true);
			isLogin = true;
			count = 6;
		} else {
			NativeIntent.skipActivity(this, Main1Activity.class);
		}
	}
int index = 0;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_image:
			index++;
			// With count 7, the OK button appears on the sixth tap, when index reaches 6 and the
			// last image shows. Later taps raise index but change no image.
			if(index == (count -1)){
				okBtn.setVisibility(View.VISIBLE);
			}
			if (index < count) {
				// 引导图资源id连续(public.xml), 按第一张的偏移取下一张
				if (isLogin) {
					imageView.setImageResource(R.mipmap.guide_login_1 + index);
				} else {
					imageView
							.setImageResource(R.mipmap.guide_unlogin_1 + index);
				}
			}
			break;
		case R.id.guide_ok_btn:
			// Users without a login go on to Main1Activity; logged-in users just finish this
			// screen.
			if (!isLogin) {
				NativeIntent.skipActivity(this, Main1Activity.class);
			} else {
				ActivityStackUtils.finishActivity(this);
			}
			break;
		}
	}
}
