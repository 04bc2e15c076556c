/*
 * Wraps a ThreadPoolExecutor that has an unbounded queue and threads of a fixed priority, tracking
 * each submitted Job's Future so that jobs can be cancelled one at a time or all at once. put can
 * also schedule a timeout on a main-thread Handler; when it fires, the Handler calls the job's
 * onTimeOut if the job is unfinished, then cancels it. Jobs are weak keys, so an entry disappears
 * once nothing else holds the job.
 */
package com.baidu.music.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.music.util.LogUtil;

import java.util.ConcurrentModificationException;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadPool {
	protected static final String TAG = "ThreadPool";
	private WeakHashMap<Job, Future<?>> mThreads = new WeakHashMap<Job, Future<?>>();
	private LinkedBlockingQueue<Runnable> mBlockQueue = new LinkedBlockingQueue<Runnable>();
	private ThreadPoolExecutor mPool;

	private static final int MSG_TIMEOUT = 1;

	private ThreadPool() {
	}

	/**
	 * keepAliveTime is in seconds. Because the LinkedBlockingQueue is unbounded, the executor
	 * queues extra tasks instead of starting threads beyond corePoolSize, so maximumPoolSize has
	 * no effect.
	 */
	public ThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, final int threadPriority) {
		mPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, mBlockQueue,
				new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r);
						t.setPriority(threadPriority);
						return t;
					}
				});
	}

	/**
	 * Static and bound to the main looper, so the timeouts of every pool run on the UI thread; the
	 * job is cancelled even when it already finished.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIMEOUT:
				Job job = (Job) msg.obj;
				if (null != job) {
					if (!job.isFinish()) {
						LogUtil.d(TAG, job.getName() + " time out!");
						job.onTimeOut();
					}
					job.cancel();
				}
				break;

			default:
				break;
			}
		}
	};

	void put(Job job) {
		if (null == job) {
			return;
		}

		LogUtil.d(TAG, "Put " + job.getName() + " into thread pool!");

		// getMaxTime is used as milliseconds, as sendMessageDelayed expects; zero or a negative
		// value means no timeout is scheduled.
		int time = job.getMaxTime();
		if (time > 0) {
			Message msg = mHandler.obtainMessage(MSG_TIMEOUT, job);
			mHandler.sendMessageDelayed(msg, job.getMaxTime());
		}

		Future<?> future = mPool.submit(job.getRunnable());
		job.setThreadPool(this);
		mThreads.put(job, future);
	}

	void remove(Job job) {
		if (null == job) {
			return;
		}

		// cancel(true) interrupts the worker if the job is already running, and the job is then
		// unlinked from any pool.
		Future<?> future = mThreads.remove(job);
		if (null != future) {
			future.cancel(true);
		}

		mPool.remove(job.getRunnable());
		job.setThreadPool(null);
	}

	/**
	 * Drops every queued task, then cancels every tracked future with interruption. If the weak
	 * map changes during iteration, the exception is only printed and the map is left uncleared.
	 */
	void purge() {
		mPool.purge();
		mBlockQueue.clear();

		if (!mThreads.isEmpty()) {
			Set<Job> jobs = mThreads.keySet();
			Future<?> future = null;

			try {
				for (Job job : jobs) {
					future = mThreads.get(job);
					LogUtil.d(TAG, "Purge thread pool, " + job.getName() + " removed!");
					if (null != future) {
						future.cancel(true);
					}
				}

				mThreads.clear();
			} catch (ConcurrentModificationException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * After shutdown the executor accepts no new work, so a later put is refused by the executor
	 * with RejectedExecutionException.
	 */
	public void shutdown() {
		purge();
		mPool.shutdown();
	}
}
