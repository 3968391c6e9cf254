/*
 * Splash screen that shows activity_welcome and, 3000 ms later on the shared handler, opens
 * MainActivity when UserInfoManager reports a login or Main1Activity otherwise.
 */
package com.renvenix.golo.talk.main;

import android.os.Bundle;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.BaseActivity;
import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.logic.login.UserInfoManager;
import com.renvenix.golo.travel.tools.NativeIntent;
import com.renvenix.golo.travel.tools.Singlton;

public class WelcomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initNoTileView(R.layout.activity_welcome);
		
		ApplicationConfig.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 已离开启动页时不再跳转
				if (isFinishing())
					return;
				// The login check runs when the delay ends, not in onCreate, so it sees the state
				// at that moment.
				if (Singlton.getInstance(UserInfoManager.class).checkIsLogin())
					NativeIntent.skipActivity(WelcomeActivity.this, MainActivity.class);
				else
					NativeIntent.skipActivity(WelcomeActivity.this, Main1Activity.class);
			}
		}, 3000);
	}
}
