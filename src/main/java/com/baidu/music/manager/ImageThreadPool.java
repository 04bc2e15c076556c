/*
 * Keeps one lazily built, shared pool for Jobs: submit queues a job on it, and close drops queued
 * work and shuts it down.
 */
package com.baidu.music.manager;

public class ImageThreadPool extends ThreadPool {

    private static ImageThreadPool instance;

    private static final int MAX_THREAD_COUNT = 4;

    private ImageThreadPool() {

        super(2, MAX_THREAD_COUNT, 0, 3);
    }

    public static ImageThreadPool getInstance() {

        if (instance != null) {
            return instance;
        }

        // The check is repeated under the lock so that concurrent first calls create only one
        // pool.
        synchronized (ImageThreadPool.class) {

            if (instance == null) {
                instance = new ImageThreadPool();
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
        // Cleared last, so the next submit builds a fresh pool instead of using the shut one.
        instance = null;
    }

}
