/*
 * Static facade that hands each game call to the BDGameDataCore instance for its app key. setOn is
 * the exception and goes to the key's DataCore. initGame stores a non-null context as the shared
 * app context before it initialises the core, so tasks that later get no context can fall back to
 * it. None of these methods checks its arguments, and each value reaches the core as given.
 */
package com.baidu.mtjstatsdk.game;

import android.content.Context;

import com.baidu.mtjstatsdk.DataCore;

/**
 * Public entry of the game statistics. Call initGame first and setAccount before the other game
 * calls; each call is handed to the key's BDGameDataCore, which records it on its own thread.
 */
public class BDGameSDK {

    private BDGameSDK() {
    }

    /**
     * Turns on a feature of the statistics SDK, given by its flag, for the key.
     */
    public static void setOn(Context context, int flag, String appKey) {
        DataCore.getInstance(appKey).setOn(context, flag, appKey);
    }

    public static void initGame(Context context, String appKey) {
        // A null context leaves any earlier app context in place rather than clearing it.
        if (context != null) {
            // appContext is one static field shared by all app keys, so the last initGame call
            // with a context wins.
            BDGameDataCore.appContext = context;
        }
        BDGameDataCore.getInstance(appKey).initGameSDK(appKey);
    }

    public static void setAccount(Context context, String accountId, String appKey) {
        BDGameDataCore.getInstance(appKey).setAccount(context, accountId, appKey);
    }

    public static void setAccountName(Context context, String accountName, String appKey) {
        BDGameDataCore.getInstance(appKey).setAccountName(context, accountName, appKey);
    }

    /**
     * @param accountType one of BDGameAccountType
     */
    public static void setAccountType(Context context, int accountType, String appKey) {
        BDGameDataCore.getInstance(appKey).setAccountType(context, accountType, appKey);
    }

    public static void setLevel(Context context, int level, String appKey) {
        BDGameDataCore.getInstance(appKey).setLevel(context, level, appKey);
    }

    public static void setGender(Context context, int gender, String appKey) {
        BDGameDataCore.getInstance(appKey).setGender(context, gender, appKey);
    }

    public static void setAge(Context context, int age, String appKey) {
        BDGameDataCore.getInstance(appKey).setAge(context, age, appKey);
    }

    public static void setServer(Context context, String server, String appKey) {
        BDGameDataCore.getInstance(appKey).setServer(context, server, appKey);
    }

    public static void onRechargeRequest(String orderId, String iapId, double currencyAmount,
            int virtualCurrencyAmount, int type, String appKey) {
        // orderId is what a later onRechargeSuccess call must repeat to complete this order.
        BDGameDataCore.getInstance(appKey).onRechargeRequest(orderId, iapId, currencyAmount,
                virtualCurrencyAmount, type, appKey);
    }

    public static void onRechargeSuccess(String orderId, String appKey) {
        // Pass the orderId used in onRechargeRequest. An unknown or already completed order is
        // dropped, and it is logged only while debug is on for the key.
        BDGameDataCore.getInstance(appKey).onRechargeSuccess(orderId, appKey);
    }

    public static void onPurchase(String itemName, int amount, int unit, String appKey) {
        BDGameDataCore.getInstance(appKey).onPurchase(itemName, amount, unit, appKey);
    }

    public static void onUse(String itemName, int amount, String appKey) {
        BDGameDataCore.getInstance(appKey).onUse(itemName, amount, appKey);
    }

    public static void onTaskStart(String taskID, String appKey) {
        BDGameDataCore.getInstance(appKey).onTaskStart(taskID, appKey);
    }

    /**
     * taskID must match the one given to onTaskStart for the task to be closed.
     */
    public static void onTaskFinished(String taskID, String appKey) {
        BDGameDataCore.getInstance(appKey).onTaskFinished(taskID, appKey);
    }

    /**
     * The reason is passed on as given and is not checked.
     */
    public static void onTaskFailed(String taskID, String reason, String appKey) {
        BDGameDataCore.getInstance(appKey).onTaskFailed(taskID, reason, appKey);
    }
}
