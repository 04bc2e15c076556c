/*
 * Adds one item use, with name and amount, to the current account's GameData.
 */
package com.baidu.mtjstatsdk.game;

import com.baidu.mtjstatsdk.game.model.GameData;
import com.baidu.mtjstatsdk.game.model.Usage;

/**
 * Records the use of an item.
 */
class UseTask extends GameDataTask {

    private final String itemName;

    private final int amount;

    UseTask(BDGameDataCore core, String itemName, int amount, String appKey) {
        super(core, appKey);
        this.itemName = itemName;
        this.amount = amount;
    }

    @Override
    void runTask() {
        GameData accounthash = core.getBDGameAccountHash(appKey);
        // The Usage is stamped with the server and level current when the task runs, not when
        // onUse was called.
        accounthash.addUsage(new Usage(itemName, amount, core.getCurrentServer(), BDGameDataCore.currentLevel));
        core.putBDGameAccountHash(appKey, accounthash);
    }
}
