/*
 * Reads and writes SharedPreferences, picking the typed accessor from the runtime class of the
 * default or stored value. Reads and writes on the same key must use matching types: storing
 * Integer 5 and then reading with default 0L makes getLong throw ClassCastException.
 */
package com.renvenix.golo.travel.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写工具. 值的类型由默认值/写入值的类型决定
 */
public class SPUtils {

	/**
	 * 默认的文件名
	 */
	public static final String FILE_NAME = "share_data";

	private SPUtils() {
	}

	/**
	 * 从默认文件读取
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		return get(context, FILE_NAME, key, defaultObject);
	}

	/**
	 * 按默认值的类型读取, 默认值为null或其它类型时按String读取
	 */
	public static Object get(Context context, String fileName, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// The checks run in a fixed order. Any other type, such as a Double or a null default,
		// falls through to getString, so get(key, 1.5) reads a String with default "1.5".
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// A null default gives getString(key, null), so a missing key returns null.
		return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
	}

	/**
	 * 写入默认文件并同步提交
	 */
	public static boolean putCommit(Context context, String key, Object object) {
		return putCommit(context, FILE_NAME, key, object);
	}

	/**
	 * 按值的类型写入并同步提交, 其它类型写入toString()
	 */
	public static boolean putCommit(Context context, String fileName, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// A null value writes putString(key, null), which Android treats as removing the key.
			// Other types are stored as their toString text and can only be read back with a
			// String default.
			editor.putString(key, object == null ? null : object.toString());
		}
		// commit writes synchronously and reports success, blocking the calling thread until the
		// disk write ends.
		return editor.commit();
	}

	/**
	 * 默认文件中是否有该key
	 */
	public static boolean contains(Context context, String key) {
		// Checks only the default file, unlike get and putCommit, which also take a file name.
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).contains(key);
	}

	/**
	 * 清空指定文件
	 */
	public static void clear(Context context, String fileName) {
		// The commit result is discarded, so a failed clear is not reported.
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
