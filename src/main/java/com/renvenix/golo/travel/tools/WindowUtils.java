/*
 * Static helpers for screen size in pixels and for showing or hiding the soft keyboard of a view.
 */
package com.renvenix.golo.travel.tools;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renvenix.golo.travel.config.ApplicationConfig;

/**
 * 屏幕和软键盘工具
 */
public class WindowUtils {

	private WindowUtils() {
	}

	/**
	 * 屏幕宽高(像素), {宽, 高}
	 */
	public static int[] getScreenWH() {
		DisplayMetrics dm = ApplicationConfig.context.getResources().getDisplayMetrics();
		// The values follow the current orientation, so width and height swap when the screen
		// rotates.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * 隐藏view所在窗口的软键盘
	 */
	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The view's window token tells the input method which window's keyboard to hide.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 让view获取焦点并弹出软键盘
	 */
	public static void showKeyboard(View view) {
		// Focus is requested first because the input method only shows a keyboard for the view it
		// is serving.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
