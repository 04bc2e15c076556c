package com.baidu.mtjstatsdk.game;

import android.content.Context;

import com.baidu.mtjstatsdk.util.LogUtil;

/**
 * A change of the game data, run in posting order on BDGameDataCore's data thread. An exception
 * ends only the task that threw it; thrown out of run() it would stop the data thread.
 */
abstract class GameDataTask implements Runnable {

    static final String TAG = "statsdk";

    final BDGameDataCore core;

    final String appKey;

    GameDataTask(BDGameDataCore core, String appKey) {
        this.core = core;
        this.appKey = appKey;
    }

    @Override
    public final void run() {
        try {
            runTask();
        } catch (Exception e) {
            LogUtil.error(TAG, getClass().getSimpleName() + " error:" + e);
        }
    }

    abstract void runTask();

    /**
     * The context handed to the call, or else the last one the core was given.
     */
    static Context contextOf(Context context) {
        return context != null ? context : BDGameDataCore.appContext;
    }
}
