/*
 * Registration screen built on the phone-and-code form of PhoneCodeActivity. submit only sends a
 * request when the parent's submit returns true, and the outcome comes back later as a
 * RegisterLogic.REGISTER event handled in onMessageReceive. A result code of 0 moves to
 * MainActivity. Other codes that isHandlerCommonCode does not handle close the loading dialog with
 * a matching message.
 */
package com.renvenix.golo.talk.login.view;

import android.os.Bundle;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.LoadView;
import com.renvenix.golo.talk.main.MainActivity;
import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.config.ServerReturnCode;
import com.renvenix.golo.travel.logic.login.RegisterLogic;
import com.renvenix.golo.travel.tools.MD5Util;
import com.renvenix.golo.travel.tools.NativeIntent;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册界面
 */
public class RegisterActivity extends PhoneCodeActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.string.register);
		// 2: register result event
		registerLogic.addListener(this, RegisterLogic.REGISTER);
	}

	@Override
	protected void getCode() {
		super.getCode();
		// 3: verify code type for registration
		getVerifyCode(3);
	}

	@Override
	protected boolean submit() {
		boolean flag = super.submit();
		if (flag) {
			// The error branches below close this dialog; on success no close call is made and the
			// screen moves to MainActivity instead.
			showLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG,
					R.string.regsiting);
			Map<String, String> params = new HashMap<String, String>();
			params.put("loginKey", phone);
			params.put("verify_code", code);
			// The password is sent as its MD5 digest rather than the typed text.
			params.put("password", MD5Util.MD5(psw));
			params.put("app_id", ApplicationConfig.appInfo.app_id);
			registerLogic.register(params);
		}
		return flag;
	}

	@Override
	public void onMessageReceive(Object sender, int eventID, Object... args) {
		super.onMessageReceive(sender, eventID, args);
		if (sender instanceof RegisterLogic) {
			switch (eventID) {
			case RegisterLogic.REGISTER:
				// args[0] carries the numeric result code; for codes not matched below, args[1]
				// supplies the text shown in the default branch.
				int registerCode = Integer.parseInt(args[0].toString());
				if (registerCode == 0) {
					NativeIntent.skipActivity(this, MainActivity.class);
				} else {
					if (!isHandlerCommonCode(registerCode)) {
						switch (registerCode) {
						case ServerReturnCode.VERIFY_CODE_ERR:
							closeLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG,R.string.verifycode_error);
							break;
						case ServerReturnCode.CODE_IS_ERROR:
							closeLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG,R.string.code_is_error);
							break;
						default:
							closeLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG, args[1].toString());
							break;
						}
					}
				}
				break;
			}
		}
	}

}
