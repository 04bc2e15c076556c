package com.baidu.music.manager;

import android.os.Handler;
import android.os.Looper;

import com.baidu.music.util.LogUtil;

/**
 * A unit of background work: run() executes on a worker thread of the pool it is submitted to, then
 * onPostRun() is posted to the main thread unless the job was cancelled. Not a Runnable itself, so
 * subclasses may keep run() protected; the pool gets getRunnable() instead.
 */
public abstract class Job {
    private static final String TAG = "Job";

    private static Handler mMainHandler = new Handler(Looper.getMainLooper());

    private String mName;
    private volatile boolean mFinish = false;
    private volatile boolean mCancel = false;
    private volatile ThreadPool mThreadPool;

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCancel) {
                return;
            }

            try {
                Job.this.run();
            } catch (Throwable e) {
                // The executor would swallow it silently; onPostRun still follows so listeners
                // are not left waiting.
                LogUtil.e(TAG, getName() + " failed: " + e);
            } finally {
                mFinish = true;
            }

            if (mCancel) {
                return;
            }

            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mCancel) {
                        onPostRun();
                    }
                }
            });
        }
    };

    protected abstract void run();

    /**
     * Called on the main thread after run() returned.
     */
    protected void onPostRun() {
    }

    /**
     * Called on the main thread when the job has not finished within getMaxTime().
     */
    protected void onTimeOut() {
    }

    /**
     * Safe to call more than once and after the job finished: drops the job from its pool
     * (interrupting it if running) and suppresses a pending onPostRun.
     */
    public void cancel() {
        mCancel = true;
        ThreadPool pool = mThreadPool;
        if (null != pool) {
            pool.remove(this);
        }
    }

    public boolean isFinish() {
        return mFinish;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return null != mName ? mName : getClass().getName();
    }

    /**
     * Milliseconds; zero means no time limit.
     */
    int getMaxTime() {
        return 0;
    }

    Runnable getRunnable() {
        return mRunnable;
    }

    void setThreadPool(ThreadPool threadPool) {
        mThreadPool = threadPool;
    }
}
