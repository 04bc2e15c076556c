/*
 * Records a gender for the current account on the key's data thread. It updates the account's
 * in-memory GameData and then writes the gender to preferences.
 */
package com.baidu.mtjstatsdk.game;

import android.content.Context;

import com.baidu.mtjstatsdk.game.model.GameData;

/**
 * Sets the current account's gender and stores it.
 */
class GenderTask extends GameDataTask {

    private final int gender;

    private final Context context;

    GenderTask(BDGameDataCore core, int gender, Context context, String appKey) {
        super(core, appKey);
        this.gender = gender;
        this.context = context;
    }

    @Override
    void runTask() {
        GameData accounthash = core.getBDGameAccountHash(appKey);
        accounthash.setGender(gender);
        core.putBDGameAccountHash(appKey, accounthash);
        // Stored under the account ID current when the task runs. A null context falls back to the
        // core's app context.
        BDGStoreTools.getInstance().setAccountGenderWithAppKey(contextOf(context), appKey,
                BDGameDataCore.currentAccountID, gender);
    }
}
