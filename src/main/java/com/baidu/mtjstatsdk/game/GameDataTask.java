package com.baidu.mtjstatsdk.game;

import android.content.Context;

import com.baidu.mtjstatsdk.DataCore;
import com.baidu.mtjstatsdk.util.LogUtil;

/**
 * A change of the game data, run in posting order on BDGameDataCore's data thread, never during a
 * send of DataCore, which then sends the change after the key's sender delay. An exception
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
            DataCore dataCore = DataCore.getInstance(appKey);
            synchronized (dataCore) {
                runTask();
            }
            // A recorded change goes out after the key's sender delay; SaveTask only writes the file.
            if (notifiesDataCore()) {
                dataCore.onGameData(contextOf(null), appKey);
            }
        } catch (Exception e) {
            LogUtil.error(TAG, getClass().getSimpleName() + " error:" + e);
        }
    }

    abstract void runTask();

    /**
     * Whether DataCore is told of the change once runTask is done.
     */
    boolean notifiesDataCore() {
        return true;
    }

    /**
     * The context handed to the call, or else the last one the core was given.
     */
    static Context contextOf(Context context) {
        return context != null ? context : BDGameDataCore.appContext;
    }
}
