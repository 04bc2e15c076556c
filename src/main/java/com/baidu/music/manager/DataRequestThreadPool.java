/*
 * Lazily builds one shared worker pool for Jobs, which JobManager.submit also feeds. submit queues
 * a job on it, and close drops queued work, shuts the pool down and forgets it, so a later call
 * builds a new one.
 */
package com.baidu.music.manager;

public class DataRequestThreadPool extends ThreadPool {

    private static DataRequestThreadPool instance;

    private static final int MAX_THREAD_COUNT = 8;

    private DataRequestThreadPool() {

        super(4, MAX_THREAD_COUNT, 0, 5);
    }

    public static DataRequestThreadPool getInstance() {

        if (instance != null) {
            return instance;
        }

        // The second check under the class lock stops two first callers from each building a pool.
        synchronized (DataRequestThreadPool.class) {

            if (instance == null) {
                instance = new DataRequestThreadPool();
            }

        }

        return instance;
    }

    public static void submit(Job task) {

        getInstance().put(task);
    }

    /**
     * Called before any pool exists, this first builds one through getInstance, only to shut it
     * down.
     */
    public static void close() {

        getInstance().purge();
        getInstance().shutdown();
        instance = null;
    }

}
