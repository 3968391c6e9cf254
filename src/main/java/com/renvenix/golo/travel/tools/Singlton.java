/*
 * Process-wide registry with one instance per class, guarded by the class lock. getInstance builds
 * missing instances reflectively and caches them. setInstance stores instances the caller builds,
 * and removeAll empties the registry.
 */
package com.renvenix.golo.travel.tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局单例容器. 每个类只保存一个实例, 首次获取时通过无参构造创建
 */
public class Singlton {

	private static final Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();

	private Singlton() {
	}

	/**
	 * 获取指定类的实例. 没有缓存时用无参构造创建并缓存; 没有无参构造(或创建失败)时返回null,
	 * 由调用者自行创建后通过setInstance保存
	 */
	@SuppressWarnings("unchecked")
	public static synchronized <T> T getInstance(Class<T> clazz) {
		Object obj = instances.get(clazz);
		if (obj == null) {
			try {
				// newInstance needs an accessible no-arg constructor. On failure nothing is
				// cached, so each later call tries again and returns null again.
				obj = clazz.newInstance();
				instances.put(clazz, obj);
			} catch (Exception e) {
				return null;
			}
		}
		return (T) obj;
	}

	/**
	 * 保存实例, 以它的类作为key, 已有的同类实例被替换
	 */
	public static synchronized void setInstance(Object obj) {
		if (obj != null) {
			// Keyed by the runtime class, so a subclass instance is stored under the subclass and
			// getInstance on a superclass does not find it.
			instances.put(obj.getClass(), obj);
		}
	}

	/**
	 * 清空所有实例
	 */
	public static synchronized void removeAll() {
		instances.clear();
	}
}
