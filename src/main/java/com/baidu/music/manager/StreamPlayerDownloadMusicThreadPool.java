package com.baidu.music.manager;

public class StreamPlayerDownloadMusicThreadPool extends ThreadPool {

    private static StreamPlayerDownloadMusicThreadPool instance;

    // One live download at a time.
    private static final int MAX_THREAD_COUNT = 1;

    private StreamPlayerDownloadMusicThreadPool() {

        super(1, MAX_THREAD_COUNT, 0, 5);
    }

    public static StreamPlayerDownloadMusicThreadPool getInstance() {

        if (instance != null) {
            return instance;
        }

        synchronized (StreamPlayerDownloadMusicThreadPool.class) {

            if (instance == null) {
                instance = new StreamPlayerDownloadMusicThreadPool();
            }

        }

        return instance;
    }

    /**
     * Takes a plain Runnable (the player's download task) and runs it as a Job on this pool.
     */
    public static void submits(final Runnable task) {

        if (task == null) {
            return;
        }

        getInstance().put(new Job() {
            @Override
            protected void run() {
                task.run();
            }
        });
    }

    public static void close() {

        getInstance().purge();
        getInstance().shutdown();
        // Clearing instance makes the next submit or getInstance build a new pool instead of
        // reusing the shut-down one.
        instance = null;
    }

}
