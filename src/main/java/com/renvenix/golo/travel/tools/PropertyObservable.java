/*
 * Keeps a registry from message IDs to listeners and delivers events by posting each matching
 * listener's callback to ApplicationConfig.handler. The registration methods and the lookup in
 * fireEvent synchronize on this instance. Callbacks run later on the handler's thread, outside
 * that lock.
 */
package com.renvenix.golo.travel.tools;

import com.renvenix.golo.travel.config.ApplicationConfig;

import java.util.ArrayList;

/**
 * 属性变化监听通知实现类. 当属性被修改时,通知被注册的监听器. 属性类本身作为被观察对象
 */
public class PropertyObservable {

	/**
	 * Public, so code that uses it directly does not go through the synchronized methods of this
	 * class.
	 */
	public MultiHashMap<Integer, PropertyListener> map = new MultiHashMap<Integer, PropertyListener>();

	/**
	 * 返回指定消息监听的个数
	 * 
	 * @param msgID
	 */
	public synchronized int getListenerCount(int msgID) {
		ArrayList<PropertyListener> ls = map.get(msgID);
		return ls != null ? ls.size() : 0;
	}

	/**
	 * 返回是否存在指定消息监听
	 * 
	 * @param msgID
	 */
	public boolean hasListener(int msgID) {
		return getListenerCount(msgID) > 0;
	}

	/**
	 * 监听器中监听的消息个数
	 */
	public synchronized int size() {
		return map.size();
	}

	/**
	 * 设置指定属性值变化侦听器. 新的监听将覆盖老的监听
	 * 
	 * @param msgID
	 * @param listener
	 */
	public synchronized void setListener(int msgID, PropertyListener listener) {
		if (listener != null) {
			// The entry for msgID is removed before the put. A null listener leaves the existing
			// entries untouched.
			map.remove(Integer.valueOf(msgID));
			map.put(msgID, listener);
		}
	}

	/**
	 * 增加指定属性值变化侦听器
	 * 
	 * @param listener
	 * @param msgIds
	 */
	public synchronized void addListener(PropertyListener listener, int... msgIds) {
		if (listener != null && msgIds != null) {
			for(int id : msgIds) {
				map.put(id, listener);
			}
		}
	}

	/**
	 * 删除指定属性值变化侦听器
	 * 
	 * @param listener
	 * @param msgIds
	 */
	public synchronized void removeListener(PropertyListener listener, int... msgIds) {
		if (listener != null && msgIds != null) {
			for(int id : msgIds) {
				map.remove(Integer.valueOf(id), listener);
			}
		}
	}

	/**
	 * 删除指定属性值变化侦听器
	 * 
	 * @param listener
	 */
	public synchronized void removeListener(PropertyListener listener) {
		if (listener != null) {
			map.removeValue(listener);
		}
	}

	/**
	 * 清空侦听器
	 */
	public synchronized void clearListeners() {
		map.clear();
	}

	/**
	 * 根据消息ID,向监听器触发消息事件
	 * 
	 * @param msgID
	 * @param args
	 */
	public void fireEvent(final Object sender, final int msgID, 
			final Object...args) {
		PropertyListener[] arrays;
		synchronized (this) {
			ArrayList<PropertyListener> ls = map.get(msgID);
			// The array allocation never yields null, so only a missing list ends the call early.
			if (ls == null || (arrays = new PropertyListener[ls.size()]) == null) {
				return;
			}
			// Copying under the lock means listeners added or removed during delivery do not
			// affect this round.
			ls.toArray(arrays);
		}
		for (final PropertyListener observer : arrays) {
			if (observer != null) {
				try {
					// Failures while posting are swallowed, so one failed post does not stop the
					// others.
					ApplicationConfig.handler.post(new Runnable() {
						@Override
						public void run() {
							observer.onMessageReceive(sender, msgID, args);
						}
					});
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * 根据消息ID,向监听器触发消息事件, 该事件由当前对象发出
	 * 
	 * @param msgID
	 * @param args
	 */
	public void fireEvent(final int msgID, final Object... args) {
		// Null or empty args become an empty array, so listeners never receive a null args array
		// from this overload.
		if(args != null && args.length > 0) {
			fireEvent((Object)this, msgID, args);
		}else {
			fireEvent((Object)this, msgID, new Object[]{});
		}
	}

}
