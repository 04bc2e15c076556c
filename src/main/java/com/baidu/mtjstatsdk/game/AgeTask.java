/*
 * Records an age for the current account on the key's data thread. It updates the account's
 * in-memory GameData and then writes the age to preferences.
 */
package com.baidu.mtjstatsdk.game;

import android.content.Context;

import com.baidu.mtjstatsdk.game.model.GameData;

/**
 * Sets the current account's age and stores it.
 */
class AgeTask extends GameDataTask {

    private final Context context;

    private final int age;

    AgeTask(BDGameDataCore core, Context context, int age, String appKey) {
        super(core, appKey);
        this.context = context;
        this.age = age;
    }

    @Override
    void runTask() {
        GameData accounthash = core.getBDGameAccountHash(appKey);
        accounthash.setAge(age);
        core.putBDGameAccountHash(appKey, accounthash);
        // The account ID is read when the task runs, not when setAge was called. A null context
        // falls back to the core's last app context through contextOf.
        BDGStoreTools.getInstance().setAccountAgeWithAppKey(contextOf(context), appKey,
                BDGameDataCore.currentAccountID, age);
    }
}
