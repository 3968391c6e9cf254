/*
 * Initializes the app process and owns the logout teardown. onCreate sets the analytics scenario
 * and registers one token-lost listener on the shared UserInfoManager. Only in the main process,
 * the one whose name equals the package name, it also stores the static context, reads
 * app.properties from assets into ApplicationConfig and TalkConfig, and installs the exception
 * handler. The token-lost listener and loginOut run the same teardown: clear the token, release
 * the thread pool and HTTP center, drop all singletons, re-register the listener, then navigate
 * from the top activity.
 */
package com.renvenix.golo.talk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.renvenix.golo.talk.login.view.LoginActivity;
import com.renvenix.golo.talk.main.Main1Activity;
import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.entity.AppConfigInfo;
import com.renvenix.golo.travel.http.HttpMsgCenter;
import com.renvenix.golo.travel.logic.login.UserInfoManager;
import com.renvenix.golo.travel.tools.ActivityStackUtils;
import com.renvenix.golo.travel.tools.ExceptionHandler;
import com.renvenix.golo.travel.tools.PropertyListener;
import com.renvenix.golo.travel.tools.Singlton;
import com.renvenix.golo.travel.tools.ThreadPoolManager;
import com.socket.util.TalkConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.Properties;

public class MyApplication extends Application{
	public static Context context;
	private static final String PROPERTIES_FILE_NAME = "app.properties";
	/** The token-lost listener (id 1) of UserInfoManager, registered again after loginOut's removeAll. */
	private static PropertyListener tokenLoseListener;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		
		String packageName = getPackageName();
	    String processName = getProcessName(this);
	    // getProcessName returns null when no running process matches; equals then gives false and
	    // this process is treated as a secondary one.
	    boolean defaultProcess = packageName.equals(processName);
	    // Registers only when no token-lost listener is present, and tokenLoseListener is assigned
	    // only on this branch.
	    if (!Singlton.getInstance(UserInfoManager.class).hasListener(UserInfoManager.TOKEN_LOSE))
	    {
	    	Singlton.getInstance(UserInfoManager.class).addListener(tokenLoseListener = new PropertyListener()
			{
				@Override
				public void onMessageReceive(Object object, int msgId, Object... params)
				{
					// 1. 注销当前用户信息
					synchronized (PROPERTIES_FILE_NAME)
					{
						// Locking the constant string makes overlapping token-lost callbacks run
						// this teardown one after another.
						Singlton.getInstance(UserInfoManager.class).cleanToken();
						ThreadPoolManager.release();
						
						HttpMsgCenter.getInstance().release();
						Singlton.removeAll();
						
						// After removeAll, this check and add apply to whatever instance
						// getInstance returns now, so token loss keeps being handled.
						if (!Singlton.getInstance(UserInfoManager.class).hasListener(UserInfoManager.TOKEN_LOSE))
							Singlton.getInstance(UserInfoManager.class).addListener(this, UserInfoManager.TOKEN_LOSE);
						// 2. 退出当前Activity， 跳转到登录界面
						Activity topActivity = ActivityStackUtils.topActivity();
						Intent intent = new Intent(topActivity, LoginActivity.class);
						// 告诉登录界面 token过期了
						intent.putExtra("action", "tokenLose");
						// The top activity is not finished; the login screen opens on top of it.
						topActivity.startActivity(intent);
					}
				}
			}, UserInfoManager.TOKEN_LOSE);
	    }
	    if (defaultProcess) {
	    	// context is set before configAppInfo because that method reads the assets through it.
	    	context = this;  
	        configAppInfo();
	        new ExceptionHandler().init();
		}
	}
	
	/**
	 * 检查当前进程名
	 * @return
	 */
	public String getProcessName(Context cxt) {
	    // Looks up this pid among the running app processes and returns its name, or null if none
	    // matches.
	    int pid = android.os.Process.myPid();
	    ActivityManager mActivityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
	            .getRunningAppProcesses()) {
	        if (appProcess.pid == pid) {
	            return appProcess.processName;
	        }
	    }
	    return null;
	}
	
	/**
	 * 读取assets中的app配置属性
	 */
	private void configAppInfo() {
		Properties prop;
		try
		{
			prop = new Properties();
			// A failure while opening or parsing the file is only printed, and the TalkConfig
			// assignments below are then skipped.
			InputStream is = context.getAssets().open(PROPERTIES_FILE_NAME);
			prop.load(is);
			is.close();
			ApplicationConfig.setAppInfo(context, prop);
			AppConfigInfo info = ApplicationConfig.appInfo;
			// Copies the talk and test server settings from the parsed config into TalkConfig's
			// static fields.
			TalkConfig.server_address = info.talk_server_address;
			TalkConfig.config_url = info.talk_config_url;
			TalkConfig.demo_server_path = info.demo_server_path;
			TalkConfig.demo_web_url = info.demo_web_url;
			TalkConfig.test_server_host = info.test_server_host;
			TalkConfig.test_server_port = info.test_server_port;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 当前用户注销
	 */
	public static void loginOut()
	{
		// 1. 注销当前用户信息
		Singlton.getInstance(UserInfoManager.class).cleanToken();
		ThreadPoolManager.release();
		HttpMsgCenter.getInstance().release();
		Singlton.removeAll();
		// Re-registers the token-lost listener under id 1, as the token-lost path does.
		Singlton.getInstance(UserInfoManager.class).addListener(tokenLoseListener, UserInfoManager.TOKEN_LOSE);
		
		// 2. 当前不在主界面时, 跳到主界面
		Activity topActivity = ActivityStackUtils.topActivity();
		// Class names are compared, so Main1Activity is started only when another activity is on
		// top.
		if (!Main1Activity.class.getName().equals(topActivity.getClass().getName()))
		{
			Intent intent = new Intent(topActivity, Main1Activity.class);
			topActivity.startActivity(intent);
		}

	}
	
}
