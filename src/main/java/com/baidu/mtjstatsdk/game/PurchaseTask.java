/*
 * Adds one purchase record, with item name, amount and unit price, to the current account's
 * GameData.
 */
package com.baidu.mtjstatsdk.game;

import com.baidu.mtjstatsdk.game.model.Charge;
import com.baidu.mtjstatsdk.game.model.GameData;

/**
 * Records a purchase of an item: amount and unit price.
 */
class PurchaseTask extends GameDataTask {

    private final String itemName;

    private final int amount;

    private final int unit;

    PurchaseTask(BDGameDataCore core, String itemName, int amount, int unit, String appKey) {
        super(core, appKey);
        this.itemName = itemName;
        this.amount = amount;
        this.unit = unit;
    }

    @Override
    void runTask() {
        GameData accounthash = core.getBDGameAccountHash(appKey);
        // The Charge is stamped with the server and level current when the task runs, not when
        // onPurchase was called.
        accounthash.addCharge(new Charge(itemName, amount, unit, core.getCurrentServer(),
                BDGameDataCore.currentLevel));
        core.putBDGameAccountHash(appKey, accounthash);
    }
}
