package com.baidu.mtjstatsdk.game;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mtjstatsdk.game.model.GameData;
import com.baidu.mtjstatsdk.util.DebugConfig;
import com.baidu.mtjstatsdk.util.LogUtil;

/**
 * Makes the account current and stores it for the key. On a change of account the server and
 * level of the new account are restored, so its records do not carry the old account's.
 */
class AccountSetTask extends GameDataTask {

    private final Context context;

    private final String accountId;

    AccountSetTask(BDGameDataCore core, Context context, String accountId, String appKey) {
        super(core, appKey);
        this.context = context;
        this.accountId = accountId;
    }

    @Override
    void runTask() {
        if (TextUtils.isEmpty(accountId)) {
            if (DebugConfig.isLogEnabled(appKey)) {
                LogUtil.error(TAG, "AccountSetTask: the account id is empty, nothing set");
            }
            return;
        }
        Context ctx = contextOf(context);
        BDGStoreTools store = BDGStoreTools.getInstance();
        boolean changed = !accountId.equals(BDGameDataCore.currentAccountID);

        BDGameDataCore.currentAccountID = accountId;
        store.setAccountIDWithAppKey(ctx, appKey, accountId);
        if (changed) {
            BDGameDataCore.currentServer = store.getAccountServerWithAppKey(ctx, appKey, accountId);
            BDGameDataCore.currentLevel = store.getAccountLevelWithAppKey(ctx, appKey, accountId);
            BDGameDataCore.currentLevelTime = store.getAccountLevelTimeWithAppKey(ctx, appKey, accountId);
        }

        BDGameDataCore.ensureAccount(appKey);
        GameData accounthash = core.getBDGameAccountHash(appKey);
        accounthash.setAccountId(accountId);
        core.putBDGameAccountHash(appKey, accounthash);
    }
}
