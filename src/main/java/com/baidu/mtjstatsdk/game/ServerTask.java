package com.baidu.mtjstatsdk.game;

import android.content.Context;

/**
 * Makes the server current and stores it for the account. GameData keeps no server: it is the
 * text of the records made after this.
 */
class ServerTask extends GameDataTask {

    private final String server;

    private final Context context;

    ServerTask(BDGameDataCore core, String server, Context context, String appKey) {
        super(core, appKey);
        this.server = server;
        this.context = context;
    }

    @Override
    void runTask() {
        BDGameDataCore.currentServer = server;
        BDGStoreTools.getInstance().setAccountServerWithAppKey(contextOf(context), appKey,
                BDGameDataCore.currentAccountID, server);
    }
}
