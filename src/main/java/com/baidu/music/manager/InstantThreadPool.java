/*
 * Holds one shared, lazily created pool that runs submitted Jobs on its workers. close purges
 * queued jobs and shuts the pool down.
 */
package com.baidu.music.manager;

public class InstantThreadPool extends ThreadPool {

    private static InstantThreadPool instance;

    private static final int MAX_THREAD_COUNT = 4;

    private InstantThreadPool() {

        super(2, MAX_THREAD_COUNT, 0, 6);
    }

    public static InstantThreadPool getInstance() {

        if (instance != null) {
            return instance;
        }

        // Only one caller at a time gets past here, so racing first calls still create a single
        // pool.
        synchronized (InstantThreadPool.class) {

            if (instance == null) {
                instance = new InstantThreadPool();
            }

        }

        return instance;
    }

    public static void submit(Job task) {

        getInstance().put(task);
    }

    public static void close() {

        getInstance().purge();
        getInstance().shutdown();
        // After this, getInstance builds a new pool on demand.
        instance = null;
    }

}
