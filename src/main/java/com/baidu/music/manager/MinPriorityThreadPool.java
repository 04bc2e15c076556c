/*
 * Lazily builds one shared pool, capped by a MAX_THREAD_COUNT of 1 and given Thread.MIN_PRIORITY
 * as its last argument. submit queues a Job on it, and close purges it, shuts it down and forgets
 * it.
 */
package com.baidu.music.manager;

public class MinPriorityThreadPool extends ThreadPool {

    private static MinPriorityThreadPool instance;

    private static final int MAX_THREAD_COUNT = 1;

    private MinPriorityThreadPool() {

        super(1, MAX_THREAD_COUNT, 0, Thread.MIN_PRIORITY);
    }

    public static MinPriorityThreadPool getInstance() {

        if (instance != null) {
            return instance;
        }

        // Rechecking inside the lock keeps concurrent first callers from creating two pools.
        synchronized (MinPriorityThreadPool.class) {

            if (instance == null) {
                instance = new MinPriorityThreadPool();
            }

        }

        return instance;
    }

    public static void submit(Job task) {

        getInstance().put(task);
    }

    /**
     * Before any pool exists, getInstance here first creates one, only to shut it down.
     */
    public static void close() {

        getInstance().purge();
        getInstance().shutdown();
        instance = null;
    }

}
