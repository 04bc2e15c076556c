/*
 * Builds a pending recharge order from the request and keeps it only in the core's order history.
 */
package com.baidu.mtjstatsdk.game;

import com.baidu.mtjstatsdk.game.model.ItemChange;

/**
 * Keeps the requested recharge order (in memory) until onRechargeSuccess names it.
 */
class RechargeRequestTask extends GameDataTask {

    private final String orderId;

    private final String iapId;

    private final double currencyAmount;

    private final int virtualCurrencyAmount;

    private final int type;

    RechargeRequestTask(BDGameDataCore core, String orderId, String iapId, double currencyAmount,
            int virtualCurrencyAmount, int type, String appKey) {
        super(core, appKey);
        this.orderId = orderId;
        this.iapId = iapId;
        this.currencyAmount = currencyAmount;
        this.virtualCurrencyAmount = virtualCurrencyAmount;
        this.type = type;
    }

    @Override
    void runTask() {
        // Server and level are read when the task runs, so a later onRechargeSuccess records the
        // values from request time.
        ItemChange order = new ItemChange(orderId, iapId, currencyAmount, virtualCurrencyAmount, type,
                core.getCurrentServer(), BDGameDataCore.currentLevel);
        // Kept out of GameData, so a request that never succeeds never reaches the account's
        // changes.
        core.addOrderToHistory(order);
    }
}
