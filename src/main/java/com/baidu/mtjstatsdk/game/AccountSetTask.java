package com.baidu.mtjstatsdk.game;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mtjstatsdk.game.model.GameData;
import com.baidu.mtjstatsdk.util.DebugConfig;
import com.baidu.mtjstatsdk.util.LogUtil;

import java.util.HashMap;

/**
 * Stores the account set for the key and gives it its game data. switchAccount has already made
 * it current on the caller's thread, restoring the server and level of a new account, so its
 * records do not carry the old account's.
 */
class AccountSetTask extends GameDataTask {

    private final Context context;

    private final String accountId;

    AccountSetTask(BDGameDataCore core, Context context, String accountId, String appKey) {
        super(core, appKey);
        this.context = context;
        this.accountId = accountId;
    }

    /**
     * Makes the account current; an empty id changes nothing.
     */
    static void switchAccount(Context context, String accountId, String appKey) {
        if (TextUtils.isEmpty(accountId) || accountId.equals(BDGameDataCore.currentAccountID)) {
            return;
        }
        Context ctx = contextOf(context);
        BDGStoreTools store = BDGStoreTools.getInstance();
        BDGameDataCore.currentAccountID = accountId;
        BDGameDataCore.currentServer = store.getAccountServerWithAppKey(ctx, appKey, accountId);
        BDGameDataCore.currentLevel = store.getAccountLevelWithAppKey(ctx, appKey, accountId);
        BDGameDataCore.currentLevelTime = store.getAccountLevelTimeWithAppKey(ctx, appKey, accountId);
    }

    @Override
    void runTask() {
        if (TextUtils.isEmpty(accountId)) {
            if (DebugConfig.isLogEnabled(appKey)) {
                LogUtil.error(TAG, "AccountSetTask: the account id is empty, nothing set");
            }
            return;
        }
        BDGStoreTools.getInstance().setAccountIDWithAppKey(contextOf(context), appKey, accountId);

        // Looked up by this task's id, which a later setAccount may no longer have current.
        HashMap<String, Object> accounts = core.getBDGameAccountHashMap(appKey);
        GameData accounthash = (GameData) accounts.get(accountId);
        if (accounthash == null) {
            accounthash = new GameData();
        }
        accounthash.setAccountId(accountId);
        accounts.put(accountId, accounthash);
    }
}
