package com.baidu.music.manager;

public class DatabaseThreadPool extends ThreadPool {

    private static DatabaseThreadPool instance;

    private static final int MAX_THREAD_COUNT = 8;

    private DatabaseThreadPool() {

        super(2, MAX_THREAD_COUNT, 0, 3);
    }

    public static DatabaseThreadPool getInstance() {

        if (instance != null) {
            return instance;
        }

        synchronized (DatabaseThreadPool.class) {

            if (instance == null) {
                instance = new DatabaseThreadPool();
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
        // Clearing instance makes the next submit or getInstance build a new pool instead of
        // reusing the shut-down one.
        instance = null;
    }

}
