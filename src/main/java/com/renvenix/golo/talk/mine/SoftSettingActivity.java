/*
 * Settings screen that shows the app version, a new-version marker and entries for changing the
 * password and logging out. The marker starts visible only when the "apk_content" preferences hold
 * a non-empty version_no. Tapping version_update shows a loading dialog and calls
 * getUpdateVersion. The result comes back through onMessageReceive under GET_VERSION, which closes
 * the dialog and, for code 0, either hides the marker and clears the stored preferences or shows
 * the marker and the update dialog.
 */
package com.renvenix.golo.talk.mine;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenix.golo.talk.MyApplication;
import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.BaseActivity;
import com.renvenix.golo.talk.basic.LoadView;
import com.renvenix.golo.talk.utils.CommonUtils;
import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.logic.version.UpdateLogic;
import com.renvenix.golo.travel.tools.NativeIntent;
import com.renvenix.golo.travel.tools.PropertyListener;
import com.renvenix.golo.travel.tools.StringUtils;

import org.json.JSONObject;

public class SoftSettingActivity  extends BaseActivity implements PropertyListener{

	private UpdateLogic updateLogic;
	private SharedPreferences sharedPreferences;
	private ImageView new_version_img;
	private TextView version_code;
	private RelativeLayout mine_layout_change_psw;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void initViews() {
		initWithTitleView(R.string.soft_setting, R.layout.soft_about_layout);
		new_version_img=(ImageView)findViewById(R.id.new_version_img);
		version_code=(TextView)findViewById(R.id.version_code);
		findViewById(R.id.version_update).setOnClickListener(this);
		mine_layout_change_psw=(RelativeLayout)findViewById(R.id.mine_layout_change_psw);
		mine_layout_change_psw.setOnClickListener(this);
		findViewById(R.id.rl_exit_layout).setOnClickListener(this);
		// The listener is registered here, before any click can start a check, so the GET_VERSION
		// reply reaches this screen.
		updateLogic=new UpdateLogic(context);
		updateLogic.addListener(this, UpdateLogic.GET_VERSION);
		sharedPreferences=this.getSharedPreferences("apk_content", MODE_PRIVATE);
		// The "" default means a missing key counts as empty and leaves the marker in its layout
		// state.
		String version_no=sharedPreferences.getString("version_no", "");
		if(!StringUtils.isEmpty(version_no))
			new_version_img.setVisibility(View.VISIBLE);
		version_code.setText("v"+ApplicationConfig.app_version);
	}

	@Override
	public void onClick(View v) {

		// super.onClick runs first so the base activity handles its own views before this switch.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.version_update:
			showLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG, R.string.check_new_version_info);
			updateLogic.getUpdateVersion();
			break;
		case R.id.mine_layout_change_psw://修改密码
			NativeIntent.showActivity(context, UpdatePswActivity.class);
			break;
			
		case R.id.rl_exit_layout://退出登录
			MyApplication.loginOut();
			break;

		default:
			break;
		}


	}




	@SuppressLint("NewApi")
	@Override
	public void onMessageReceive(Object baseModule, int ID, Object... params) {

		if (baseModule instanceof UpdateLogic) {
			switch (ID) {
			case UpdateLogic.GET_VERSION:
				closeLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG);
				// For any code other than 0 nothing changes beyond closing the dialog.
				int code = Integer.parseInt(params[0].toString());
				 
				if (code == 0) {
					try {
						JSONObject jsonObject = (JSONObject) params[1];
						if(jsonObject==null)
						{
							showSnake(R.string.no_new_version);
							new_version_img.setVisibility(View.GONE);
							// clear() drops every key in apk_content, version_no included, so the
							// marker stays hidden the next time this screen opens.
							sharedPreferences.edit().clear().commit();
						}
						else
						{
							new_version_img.setVisibility(View.VISIBLE);
							CommonUtils.showUpdateDialog(bodyLayout,context,sharedPreferences,jsonObject);
						}
					} catch (Exception e) {
						// A params[1] that is not a JSONObject throws ClassCastException and ends
						// up here, which hides the marker.
						e.printStackTrace();
						new_version_img.setVisibility(View.GONE);
					}
				}

				break;

			default:
				break;
			}
		}
	}
	



}
