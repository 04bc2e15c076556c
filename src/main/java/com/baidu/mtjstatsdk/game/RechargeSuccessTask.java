/*
 * Completes a recharge: it finds the pending order by orderId, marks it done and adds it to the
 * account's GameData.
 */
package com.baidu.mtjstatsdk.game;

import com.baidu.mtjstatsdk.game.model.GameData;
import com.baidu.mtjstatsdk.game.model.ItemChange;
import com.baidu.mtjstatsdk.util.DebugConfig;
import com.baidu.mtjstatsdk.util.LogUtil;

/**
 * Moves the requested order into the account's changes as completed (count 1).
 */
class RechargeSuccessTask extends GameDataTask {

    private final String orderId;

    RechargeSuccessTask(BDGameDataCore core, String appKey, String orderId) {
        super(core, appKey);
        this.orderId = orderId;
    }

    @Override
    void runTask() {
        ItemChange order = core.getOrderFromHistory(orderId);
        // A success with no matching request, or a repeated one, only logs and returns.
        // GameDataTask.run still notifies DataCore afterwards.
        if (order == null) {
            if (DebugConfig.isLogEnabled(appKey)) {
                LogUtil.error(TAG, "onRechargeSuccess: no recharge request for order " + orderId);
            }
            return;
        }
        order.setCount(1);
        GameData accounthash = core.getBDGameAccountHash(appKey);
        accounthash.addChange(order);
        core.putBDGameAccountHash(appKey, accounthash);
        // Removed only after the change is stored. A second success for the same orderId then
        // finds no order and is dropped.
        core.removeOrderFromHistory(order);
    }
}
