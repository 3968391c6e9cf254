/*
 * Static helpers that build explicit Intents for a target class and start them, optionally for a
 * result or with extras. One helper also finishes the caller. The for-result helpers cast the
 * given Context to Activity and throw ClassCastException for any other Context.
 */
package com.renvenix.golo.travel.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 界面跳转工具
 */
public class NativeIntent {

	private NativeIntent() {
	}

	public static void showActivity(Context context, Class<?> cls) {
		showActivity(context, new Intent(context, cls));
	}

	public static void showActivity(Context context, Intent intent) {
		// From a non-Activity context Android generally requires FLAG_ACTIVITY_NEW_TASK on the
		// intent, which these helpers never add.
		context.startActivity(intent);
	}

	/**
	 * context须为Activity
	 */
	public static void showActivityForResult(Context context, Class<?> cls, int requestCode) {
		((Activity) context).startActivityForResult(new Intent(context, cls), requestCode);
	}

	/**
	 * context须为Activity, bundle通过putExtras传入
	 */
	public static void showActivityForResult(Context context, Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(context, cls);
		// A null bundle just starts the activity with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	/**
	 * 打开cls并关闭当前界面
	 */
	public static void skipActivity(Activity activity, Class<?> cls) {
		showActivity(activity, cls);
		// The new screen is started first while this activity is still alive; finish then only
		// schedules the current one to close.
		activity.finish();
	}
}
