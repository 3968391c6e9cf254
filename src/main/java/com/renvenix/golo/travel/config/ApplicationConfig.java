/*
 * Keeps process-wide static state: the application Context, its Resources, package name, version
 * name and code, a Handler on the main looper, and an AppConfigInfo built from a Properties set.
 * setAppInfo must run before any of these are read. It stores the Android values, then passes the
 * properties to setValue, which uses reflection to copy each property whose key matches a declared
 * field name of AppConfigInfo. release nulls the context, resources, handler and config object,
 * but leaves packageName and the version fields as they were.
 */
package com.renvenix.golo.travel.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.renvenix.golo.travel.entity.AppConfigInfo;
import com.renvenix.golo.travel.tools.log.L;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 *
 * @ClassName: ApplicationConfig
 * @Description: 存储Application相关变量
 *
 */
public class ApplicationConfig {

	/**
	 * 当前运行设备的全局Context
	 */
	public static Context context;

	/**
	 * 全局Handler
	 */
	public static Handler handler;

	/**
	 * 根目录
	 */
	public final static String APP_ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "goloTalk" + File.separator;

	/**
	 * app配置信息
	 */
	public static AppConfigInfo appInfo;

	public static Resources resources;

	public static String packageName;

	public static String app_version;

	public static int app_version_code;



	static String tag = ApplicationConfig.class.getSimpleName();

	/**
	 * 设置相关Application全局属性变量值
	 */
	public static void setAppInfo(Context context, Properties ps) throws NullPointerException {

		// Empty properties count as missing too, so a caller with no config entries gets the
		// exception before any static field is changed.
		if (context == null || ps == null || ps.isEmpty()) {
			throw new NullPointerException("context is not null and config info is not null");
		}

		ApplicationConfig.context = context;
		resources = context.getResources();
		packageName = context.getPackageName();
		handler = new Handler(Looper.getMainLooper());
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			app_version = packageInfo.versionName;
			app_version_code = packageInfo.versionCode;
			// This runs only after the package lookup succeeds; on NameNotFoundException the
			// context, resources and handler are already set, but appInfo keeps whatever it held
			// before.
			setValue(ps);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}



	/**
	 * 将分析的配置文件信息，存入配置对象appConfigInfo
	 */
	@SuppressWarnings("rawtypes")
	private static void setValue(Properties ps) {

		// An existing appInfo is reused, so a second call overlays new values and leaves unchanged
		// every field it has no key for.
		if (null == appInfo) {
			appInfo = new AppConfigInfo();
		}
		Class configClass = appInfo.getClass();
		Field[] fs = configClass.getDeclaredFields();
		try {
			for (int i = 0; i < fs.length; i++) {
				Field f = fs[i];
				f.setAccessible(true);
				Class<?> fieldType = f.getType();
				String value = getValue4Key(ps, f.getName());
				if (TextUtils.isEmpty(value)) {
					continue;
				}
				if (fieldType.equals(String.class)) {
					f.set(appInfo, value);
				} else if (fieldType.equals(Boolean.class) || fieldType.equals(boolean.class)) {
					// Only the exact text "1" gives true; "true" or "0" both give false.
					f.set(appInfo, value.equals("1"));
				} else if (fieldType.equals(Integer.class) || fieldType.equals(int.class)) {
					// A value that is no number leaves this field at its default, not the fields after it.
					try {
						f.set(appInfo, Integer.parseInt(value));
					} catch (NumberFormatException e) {
						Log.e(tag, "setValue: " + f.getName() + " is no number: " + value);
					}
				}
			}
			L.d(tag, "setValue", "appInfo="+appInfo);
		} catch (Exception e) {
		}
	}



	/**
	 * 获取配置变量值
	 *
	 * @param key
	 */
	private static String getValue4Key(Properties ps, String key) {
		if (ps.containsKey(key))
			return ps.getProperty(key);
		return null;
	}

	/**
	 * 资源释放
	 */
	public static void release() {
		handler = null;
		appInfo = null;
		resources = null;
		context = null;
	}

}
