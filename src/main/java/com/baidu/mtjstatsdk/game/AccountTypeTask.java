/*
 * Sets the account type on the current account's GameData, writes the data back to the core, then
 * stores the type through BDGStoreTools.
 */
package com.baidu.mtjstatsdk.game;

import android.content.Context;

import com.baidu.mtjstatsdk.game.model.GameData;

/**
 * Sets the current account's type (a BDGameAccountType value) and stores it.
 */
class AccountTypeTask extends GameDataTask {

    private final Context context;

    private final int accountType;

    AccountTypeTask(BDGameDataCore core, Context context, int accountType, String appKey) {
        super(core, appKey);
        this.context = context;
        this.accountType = accountType;
    }

    @Override
    void runTask() {
        GameData accounthash = core.getBDGameAccountHash(appKey);
        accounthash.setAccountType(accountType);
        core.putBDGameAccountHash(appKey, accounthash);
        // The account is BDGameDataCore.currentAccountID as it stands when runTask executes.
        BDGStoreTools.getInstance().setAccountTypeWithAppKey(contextOf(context), appKey,
                BDGameDataCore.currentAccountID, accountType);
    }
}
