package com.baidu.mtjstatsdk.game;

import java.util.HashMap;

import android.text.TextUtils;

/**
 * Writes the key's game data, as it is before the change posted after this task, to the cache
 * file. Nothing is written without a key, a context or any account data, so an empty start does
 * not replace data of an earlier run that was not sent yet.
 */
class SaveTask extends GameDataTask {

    SaveTask(BDGameDataCore core, String appKey) {
        super(core, appKey);
    }

    @Override
    void runTask() {
        if (TextUtils.isEmpty(appKey) || BDGameDataCore.appContext == null) {
            return;
        }
        HashMap<String, Object> accounts = BDGameDataCore.accountHashMap.get(appKey);
        if (accounts == null || accounts.isEmpty()) {
            return;
        }
        core.writeLogToFile(BDGameDataCore.appContext, appKey);
    }

    /**
     * Only writes the file: nothing is sent for it.
     */
    @Override
    boolean notifiesDataCore() {
        return false;
    }
}
