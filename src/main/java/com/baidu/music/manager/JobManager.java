package com.baidu.music.manager;

/**
 * Entry for jobs handed back to the caller (e.g. lyric downloads). They share the data request
 * pool, so SDKEngine's shutdown of that pool stops them too.
 */
public class JobManager {

    private JobManager() {
    }

    public static void submit(Job job) {

        DataRequestThreadPool.submit(job);
    }

}
