/*
 * Puts the account name into the current account's GameData, which it reads from the core and
 * writes back, then stores the name through BDGStoreTools.
 */
package com.baidu.mtjstatsdk.game;

import android.content.Context;

import com.baidu.mtjstatsdk.game.model.GameData;

/**
 * Sets the current account's name and stores it.
 */
class AccountNameTask extends GameDataTask {

    private final Context context;

    private final String accountName;

    AccountNameTask(BDGameDataCore core, Context context, String accountName, String appKey) {
        super(core, appKey);
        this.context = context;
        this.accountName = accountName;
    }

    @Override
    void runTask() {
        GameData accounthash = core.getBDGameAccountHash(appKey);
        accounthash.setName(accountName);
        core.putBDGameAccountHash(appKey, accounthash);
        // The account ID is read from BDGameDataCore when the task runs, not when the task is
        // made.
        BDGStoreTools.getInstance().setAccountNameWithAppKey(contextOf(context), appKey,
                BDGameDataCore.currentAccountID, accountName);
    }
}
