/*
 * Records a reached level in the account's GameData, together with the current server and the
 * level time. It then writes the level and the time to preferences under the current account.
 */
package com.baidu.mtjstatsdk.game;

import android.content.Context;

import com.baidu.mtjstatsdk.game.model.GameData;

/**
 * Records the level reached, at the time setLevel took, and stores level and time.
 */
class LevelTask extends GameDataTask {

    private final Context context;

    private final int level;

    LevelTask(BDGameDataCore core, Context context, int level, String appKey) {
        super(core, appKey);
        this.context = context;
        this.level = level;
    }

    @Override
    void runTask() {
        // Read once, so GameData and the stored level time get the same value even if the field
        // changes meanwhile.
        long levelTime = BDGameDataCore.currentLevelTime;
        GameData accounthash = core.getBDGameAccountHash(appKey);
        accounthash.setMaxLevel(level, core.getCurrentServer(), levelTime);
        core.putBDGameAccountHash(appKey, accounthash);

        Context ctx = contextOf(context);
        // Read once, so both preference writes go to the same account's entries.
        String accountId = BDGameDataCore.currentAccountID;
        BDGStoreTools.getInstance().setAccountLevelWithAppKey(ctx, appKey, accountId, level);
        BDGStoreTools.getInstance().setAccountLevelTimeWithAppKey(ctx, appKey, accountId, levelTime);
    }
}
