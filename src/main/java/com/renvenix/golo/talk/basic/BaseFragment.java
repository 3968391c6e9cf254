/*
 * Gives fragments a generic factory that builds an instance through its no-argument constructor
 * and attaches the given arguments before returning it.
 */
package com.renvenix.golo.talk.basic;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 所有Fragment的基类
 */
public class BaseFragment extends Fragment {

	/**
	 * 创建Fragment实例并设置参数（args可为null）
	 */
	public static <T extends BaseFragment> T newInstance(Bundle args, Class<T> cls) throws IllegalAccessException, java.lang.InstantiationException {
		T fragment = cls.newInstance();
		fragment.setArguments(args);
		return fragment;
	}
}
