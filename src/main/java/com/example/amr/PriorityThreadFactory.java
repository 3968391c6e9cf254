/*
 * Creates threads named prefix-0, prefix-1 and so on, whose run first applies the Android priority
 * given at construction and then runs the submitted task.
 */
package com.example.amr;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 创建指定名称前缀和线程优先级(android.os.Process的THREAD_PRIORITY_*)的线程
 */
public class PriorityThreadFactory implements ThreadFactory
{

	private final String mName;
	private final int mPriority;
	private final AtomicInteger mNumber = new AtomicInteger();

	public PriorityThreadFactory(String name, int priority)
	{
		mName = name;
		mPriority = priority;
	}

	@Override
	public Thread newThread(final Runnable r)
	{
		return new Thread(mName + "-" + mNumber.getAndIncrement())
		{
			@Override
			public void run()
			{
				// Set inside run because Process.setThreadPriority changes the calling thread, so
				// it has to execute on the new thread itself.
				Process.setThreadPriority(mPriority);
				r.run();
			}
		};
	}
}
