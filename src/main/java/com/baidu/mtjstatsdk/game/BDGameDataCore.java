/*
 * Keeps game analytics data for each app key and account, and persists it as JSON. Public setters
 * and event methods run on the caller's thread: they check the app key and usually the current
 * account, queue a SaveTask through postAccountChange, and post a task object to one background
 * HandlerThread that applies the change. Account data sits in the static accountHashMap, keyed by
 * app key and then by account ID, and is written to a file named after the app key. Started tasks
 * are kept separately per account in taskHistory, in one file shared by every app key. getInstance
 * must run before any setter, because it creates the Handler they post to.
 */
package com.baidu.mtjstatsdk.game;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.baidu.mtjstatsdk.DataCore;
import com.baidu.mtjstatsdk.GameCacheLoadListener;
import com.baidu.mtjstatsdk.game.model.GameData;
import com.baidu.mtjstatsdk.game.model.ItemChange;
import com.baidu.mtjstatsdk.game.model.Task;
import com.baidu.mtjstatsdk.util.DebugConfig;
import com.baidu.mtjstatsdk.util.FileUtil;
import com.baidu.mtjstatsdk.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that also serves as DataCore's GameCacheLoadListener. DataCore can
 * therefore ask it to write, reload or rebuild the cache for one app key.
 */
public class BDGameDataCore implements GameCacheLoadListener {

    /**
     * cache GameData.
     */
    static HashMap<String, HashMap<String, Object>> accountHashMap = new HashMap<String, HashMap<String,Object>>();

    /**
     * current account ID.
     */
    static String currentAccountID;
    /**
     * GameDataCore thread.
     */
    private static HandlerThread dataThread = new HandlerThread("GameDataThread");

    /**
     * GameDatacore thread Handler.
     */
    private static Handler dataHandler;

    /**
     * Server of the current account, or null until setServer runs or clearDataCoreHashWithAPPKey
     * restores it from BDGStoreTools.
     */
    static String currentServer;

    /**
     * Current account level. setLevel sets it on the caller's thread, and
     * clearDataCoreHashWithAPPKey overwrites it with the stored value.
     */
    static int currentLevel = 0;
    /**
     * Time of the last level change in milliseconds, from System.currentTimeMillis in setLevel or
     * read back from the store.
     */
    static long currentLevelTime= 0;
    /**
     * Last non-null Context passed in. The task history file methods rely on it, so it must be set
     * before they run.
     */
    static Context appContext;

    /**
     * global instance
     */
    private static BDGameDataCore instance;

    /**
     * here to write cache.
     */
    JSONArray cacheJsonArray;

    /**
     * App key from the latest initGameSDK call. Every setter calls initGameSDK, so the most recent
     * key wins, and clearDataCoreHashWithAPPKey acts only for this key.
     */
    static String appKey;

    /**
     * constructor. there construct handler thread.
     */
    private BDGameDataCore() {
        // The thread has to be started before getLooper. Without that, HandlerThread has no Looper
        // to give, and the Handler could not be built.
        dataThread.start();
        dataThread.setPriority(Thread.MAX_PRIORITY);
        // All posted tasks run one at a time on this thread, in the order they were posted.
        dataHandler = new Handler(dataThread.getLooper());
    }

    /**
     * get the game account ID.
     * @return current account ID.
     */
    public String getCurrentAccountID() {
        return currentAccountID;
    }

    /**
     * get the current account server.
     * @return current account server.
     */
    public String getCurrentServer() {
        // Replaces a null server with "" and stores it, so callers never get null back.
        if (currentServer == null) {
            currentServer = "";
        }
        return currentServer;
    }

    /**
     * Creates the instance on first use without any locking, then makes sure an account map exists
     * for the given key on every call. The same instance serves every app key.
     */
    public static BDGameDataCore getInstance(String appKey) {
        if(instance == null)
        instance = new BDGameDataCore();

        ensureAccount(appKey);
        return instance;
    }

    /**
     * Creates the inner map for appKey if it is missing, plus an empty GameData for the current
     * account if that is missing too. Entries that already exist are left alone, so calling this
     * again never discards data.
     */
    static void ensureAccount(String appKey){

        // Passes false, so only the app key is checked here. An empty key returns before any map
        // entry is created.
        boolean isValid = isValidAccount(appKey, false);
        if (!isValid) {
            return;
        }

        // Called on the caller's thread too, so the map changes take the lock that writeLogToFile
        // holds while it walks the map on the data thread.
        synchronized (accountHashMap) {
            if (!accountHashMap.containsKey(appKey)) {
                accountHashMap.put(appKey, new HashMap<String, Object>());
            }
            HashMap<String, Object> startAppKeyHashMap = accountHashMap.get(appKey);


            // No account set yet: the key's inner map exists but stays empty until setAccount
            // supplies an ID.
            if (currentAccountID == null) {
                return;
            }

            if(!startAppKeyHashMap.containsKey(currentAccountID)){
                startAppKeyHashMap.put(currentAccountID, new GameData());
            }
        }
    }


    /**
     *   init with appkey.
     * @param appKey  your app key.
     */
    public void initGameSDK(String appKey) {
        // Takes effect even when the key is null or empty, because no check happens at this point.
        BDGameDataCore.appKey = appKey;
        DataCore dataCore = DataCore.getInstance(appKey);
        // Registers this object as DataCore's cache listener only once per DataCore, so repeated
        // setter calls do not register it again.
        if (!dataCore.haveSetCacheLogWithCoreDataLock()) {
            DataCore.getInstance(appKey).setCacheLogWithCoreDataLock(this);
        }
        // Tags the DataCore for this key with SDK type "2" on every call.
        DataCore.getInstance(appKey).setSDKType(appKey, "2");
    }

    /**
     * get game data
     * @param appKey  appKey.
     * @return GameData .
     */
    public  GameData getBDGameAccountHash(String appKey) {
        // Returns the stored GameData for the current account. If there is none, it returns a new
        // GameData that is not stored, so callers must hand their changes back through
        // putBDGameAccountHash.
        String currentAccountID = getCurrentAccountID();
        // Goes through getBDGameAccountHashMap, which creates the inner map when it is absent.
        HashMap<String, Object> accountData = getBDGameAccountHashMap(appKey);
        GameData accounthash = (GameData) accountData.get(currentAccountID);
        if (accounthash == null) {
            accounthash = new GameData();
        }
        return accounthash;
    }

    /**
     * put game data in account data with currentAccountID
     * @param appKey  appKey
     * @param accounthash gameData
     */
    public void putBDGameAccountHash(String appKey,GameData accounthash) {
        String currentAccountID = getCurrentAccountID();
        // Relies on the inner map for appKey already existing, because getInstance or
        // ensureAccount creates it. It also stores the object under whatever currentAccountID
        // holds at the moment of the call.
        HashMap<String, Object> accountData = accountHashMap.get(appKey);
        accountData.put(currentAccountID, accounthash);
    }

    /**
     * return full account data.
     * @return accountData.
     */
    @Override
    public  HashMap<String, Object> getBDGameAccountHashMap(String appKey) {

        // ensureAccount creates nothing for a null or empty key, so in that case this still
        // returns null.
        if( accountHashMap.get(appKey) == null){
            ensureAccount(appKey);
        }
        return accountHashMap.get(appKey);
    }


    /**
     * get json array to write cache.
     * @param context app context.
     * @return JSONArray array to write
     */
    public JSONArray getCacheJSONArray(Context context,String appKey) {
        // Loads the file only while the field is null. readLogFromFileJSONArray fills the field as
        // a side effect, so a failed parse leaves it null and the next call tries again.
        if (cacheJsonArray == null) {
            readLogFromFileJSONArray(context, appKey);
        }

        return cacheJsonArray;
    }



    @Override
	public void clearDataCoreHashWithAPPKey(Context ctx,String writeWithKey){
        // Runs only for the key registered through initGameSDK. Calls for other keys return
        // without doing anything.
        if (appKey == null) {
            return;
        }
        if (!appKey.equals(writeWithKey)) {
            return;
        }
        appContext = ctx;
        // Discards the in-memory GameData of every account under this key, not only the current
        // one.
        accountHashMap.remove(appKey);
        // Clears the cached array, so the next getCacheJSONArray call reads the file again.
        cacheJsonArray = null;

        // Recreates the inner map, and an empty GameData if an account ID is already known in
        // memory.
        ensureAccount(appKey);

		LogUtil.debug("statsdk", "accountID=" + currentAccountID);
        if (currentAccountID == null) {
            // A fresh process has no ID in memory, so the last stored ID for this key is used.
            currentAccountID = BDGStoreTools.getInstance().getAccountIDWithAppKey(appContext, appKey);
        }

		LogUtil.debug("statsdk", "accountID=" + currentAccountID);

        // With no stored account there is nothing to rebuild, and the file is not written.
        if(currentAccountID == null){
            return;
        }

        // The stored server is loaded only when memory has none, so a server set in this process
        // is kept.
        if (currentServer == null) {
            currentServer = BDGStoreTools.getInstance().getAccountServerWithAppKey(appContext, appKey, currentAccountID);

        }

        GameData accounthash = getBDGameAccountHash(appKey);

        accounthash.setAccountId(currentAccountID);
        accounthash.setAge(BDGStoreTools.getInstance().getAccountAgeWithAppKey(appContext, appKey, currentAccountID));
        accounthash.setGender(BDGStoreTools.getInstance().getAccountGenderWithAppKey(appContext, appKey, currentAccountID));

        // Unlike the server, the level and its time are always overwritten with the stored values,
        // even if setLevel already ran.
        currentLevel = BDGStoreTools.getInstance().getAccountLevelWithAppKey(appContext, appKey, currentAccountID);
        currentLevelTime = BDGStoreTools.getInstance().getAccountLevelTimeWithAppKey(appContext, appKey, currentAccountID);
        accounthash.addLevel(currentLevel, currentServer, currentLevelTime);


        String accountName = BDGStoreTools.getInstance().getAccountNameWithAppKey(appContext, appKey, currentAccountID);
        int accountType = BDGStoreTools.getInstance().getAccountTypeWithAppKey(appContext, appKey, currentAccountID);

        accounthash.setName(accountName);
        accounthash.setAccountType(accountType);
        // The ID may have been restored only after ensureAccount ran, so the rebuilt data is stored
        // here before the file is written.
        putBDGameAccountHash(appKey, accounthash);
        // Writes every account under this key, including the one just rebuilt.
        writeLogToFile(ctx, appKey);
    }

    /**
     * set the game account id.
     * @param ctx app context.
     * @param accountId account id
     * @param appKey appkey
     */
    protected  void setAccount(Context ctx, String accountId,String appKey) {

        // Only logs. An empty ID still passes the check below, because that check looks at the app
        // key alone.
        if ((accountId == null || accountId.equals("")) && DebugConfig.isLogEnabled(appKey)) {
            LogUtil.error("statsdk", "设置的账号id不能为空或者为null || The account that you have been set is null or empty, please check it.");
        }

        // Passes false because this call is the one that establishes the current account.
        boolean needReturn = !isValidAccount(appKey, false);
        if (needReturn) {
            return;
        }

        if (ctx != null) {
            appContext = ctx;
        }
        // Switched on the caller's thread, as setLevel sets currentLevel, so the calls that follow
        // find the account.
        AccountSetTask.switchAccount(ctx, accountId, appKey);

        postAccountChange(appKey);
        // Both runnables go on the same queue, so the SaveTask from postAccountChange runs before
        // AccountSetTask.
        dataHandler.post(new AccountSetTask(this,ctx, accountId, appKey));
    }

    /**
     * set the game account name
     * @param ctx  app context.
     * @param accountName  account name
     * @param appKey appKey
     */
    protected  void setAccountName(Context ctx, String accountName,String appKey) {

        // Unlike setAccount, this calls initGameSDK first, so the listener and key are registered
        // before the check.
        initGameSDK(appKey);
        if ((accountName == null || accountName.equals("")) && DebugConfig.isLogEnabled(appKey)) {
            LogUtil.debug("statsdk", "设置的账号名称为空或者为null || The account that you have been set is null or empty.");

        }

        // Passes true: a name is accepted only after an account ID has been set.
        boolean needReturn = !isValidAccount(appKey, true);
        if (needReturn) {
            return;
        }


        if (ctx != null) {
            appContext = ctx;
        }

        postAccountChange(appKey);
        dataHandler.post(new AccountNameTask(this,ctx, accountName, appKey));
    }

    /**
     * set the game account type
     * @param ctx app context.
     * @param accountType   account type
     * @param appKey appkey
     */
    protected void setAccountType(Context ctx, int accountType, String appKey) {
        initGameSDK(appKey);
        if (ctx != null) {
            appContext = ctx;
        }

        // Queued before the type check. A rejected type such as -1 therefore still posts a
        // SaveTask, but no AccountTypeTask.
        postAccountChange(appKey);
        // Zero is accepted, including ANONYMOUS; only negative values are rejected.
        if (accountType > -1) {
            boolean isValid = isValidAccount(appKey, true);
            if (!isValid) {
                return;
            }

            dataHandler.post(new AccountTypeTask(this,ctx, accountType, appKey));
        } else {
            if (DebugConfig.isLogEnabled(appKey)) {
                LogUtil.debug("statsdk", "account type that you set is not right");
            }
        }
    }

    /**
     * set the game account level
     * @param ctx  app context.
     * @param level    level
     * @param appKey  appkey
     */
    protected  void setLevel(Context ctx, int level,String appKey) {
        initGameSDK(appKey);
        if (ctx != null) {
            appContext = ctx;
        }

        // Levels must be positive. Zero or a negative level only logs, and no SaveTask is queued.
        if (level > 0) {

            boolean isValid = isValidAccount(appKey, true);
            if (!isValid) {
                return;
            }
            // Set here on the caller's thread before the task runs, so code that reads
            // currentLevel right after this call sees the new level.
            currentLevel = level;
            currentLevelTime = System.currentTimeMillis();

            postAccountChange(appKey);
            dataHandler.post(new LevelTask(this,ctx,level,appKey));
        } else {
            if (DebugConfig.isLogEnabled(appKey)) {
                LogUtil.debug("statsdk", "Level that you set is null");
            }
        }

    }

    /**
     * set the game account gender
     * @param ctx app context .
     * @param gender  gender
     * @param appKey appkey
     */
    protected  void setGender(Context ctx, int gender,String appKey) {
        initGameSDK(appKey);
        if (ctx != null) {
            appContext = ctx;
        }

        // A gender outside 0 to 2 only triggers a warning. The value is still posted to GenderTask
        // unchanged.
        if ((gender < 0 || gender > 2) && DebugConfig.isLogEnabled(appKey)) {
            LogUtil.warn("statsdk", "Gender that you set is not right");
        }

        boolean isValid = isValidAccount(appKey, true);
        if (!isValid) {
            return;
        }
        LogUtil.debug("statsdk", "setGender checkLoadCacheWait");
        postAccountChange(appKey);
        dataHandler.post(new GenderTask(this,gender, ctx, appKey));
    }

    /**
     * set the game account age
     * @param ctx app context .
     * @param age  age
     * @param appKey  appkey
     */
    protected void setAge(Context ctx, int age, String appKey) {
        initGameSDK(appKey);
        if (ctx != null) {
            appContext = ctx;
        }

        // Ages must be positive. Zero or a negative age only logs, and nothing is posted.
        if (age > 0) {
            boolean isValid = isValidAccount(appKey, true);
            if (!isValid) {
                return;
            }

            postAccountChange(appKey);
            dataHandler.post(new AgeTask(this,ctx, age, appKey));
        } else {
            if (DebugConfig.isLogEnabled(appKey)) {
                LogUtil.debug("statsdk", "Age that you set is not right");
            }
        }
    }

    /**
     * set the game account server
     * @param ctx app context .
     * @param server server
     * @param appKey appkey.
     */
    protected  void setServer(Context ctx, String server,String appKey) {
        initGameSDK(appKey);
        if (ctx != null) {
            appContext = ctx;
        }

        // equalsIgnoreCase("") matches only the empty string, so this rejects null or empty.
        // Whitespace such as " " is accepted.
        if (server == null || server.equalsIgnoreCase("")) {
            if (DebugConfig.isLogEnabled(appKey)) {
                LogUtil.debug("statsdk", "server that you set is nil");
            }
        } else {

            boolean isValid = isValidAccount(appKey, true);
            if (!isValid) {
                return;
            }

            postAccountChange(appKey);
            dataHandler.post(new ServerTask(this,server, ctx, appKey));
        }
    }

    /**
     * check the app key and, if needed, that a current account ID is set.
     * @param appKey app key.
     * @param needCurrentAccountID whether a current account ID is required.
     * @return true if valid.
     */
    static boolean isValidAccount(String appKey, boolean needCurrentAccountID) {
        // A null or empty key fails before the account check. The log call receives that same null
        // or empty key.
        if (appKey == null || appKey.equals("")) {
            if (DebugConfig.isLogEnabled(appKey)) {
                LogUtil.error("statsdk", "AppKey can not be null");
            }
            return false;
        }

        if (needCurrentAccountID) {
            // TextUtils.isEmpty treats null and "" alike, so an empty ID stored by setAccount also
            // fails here.
            if (TextUtils.isEmpty(currentAccountID)) {
                if (DebugConfig.isLogEnabled(appKey)) {
                    LogUtil.error("statsdk", "accountID can not be null, you must set it before call any other game interface, use BDGameSDK.setAccount");
                }
                return false;
            }
        }

        return true;
    }


    /**
     * new request.
     * @param orderId name of order
     * @param iapId iapId
     * @param currencyAmount currency amount
     * @param virtualCurrencyAmount virtual currency amount.
     * @param type  type
     * @param appKey appkey
     */
    protected  void onRechargeRequest(String orderId, String iapId, double currencyAmount, int virtualCurrencyAmount, int type,String appKey) {
        initGameSDK(appKey);
        // orderId and iapId are both required. Amounts may be zero but not negative, and type is
        // not checked.
        if (orderId == null || iapId == null) {
            if (DebugConfig.isLogEnabled(appKey)) {
                LogUtil.error("statsdk", "on charge request, the forward two parameters orderId and Iapid can not be nil");
            }
            return;
        }
        else if (currencyAmount< 0 || virtualCurrencyAmount < 0) {
            if (DebugConfig.isLogEnabled(appKey)) {
                LogUtil.error("statsdk", "on charge request, the center two parameters amount and virtualAmount can not be nil");
            }
            return;
        } else {

            boolean isValid = isValidAccount(appKey, true);
            if (!isValid) {
                return;
            }

            postAccountChange(appKey);
            // The task receives every argument as given. The only change made on the caller's
            // thread is the queued SaveTask before it.
            dataHandler.post(new RechargeRequestTask(this,orderId, iapId, currencyAmount, virtualCurrencyAmount, type,appKey));
        }
    }


    /**
     * rechargeSuccess
     * @param orderId   order id.
     * @param appKey  appkey
     */
    protected  void onRechargeSuccess(String orderId,String appKey) {
        // Needs only the order ID. Matching it to the earlier request is left to
        // RechargeSuccessTask.
        initGameSDK(appKey);
        if (orderId == null) {
            if (DebugConfig.isLogEnabled(appKey)) {
                LogUtil.error("statsdk", "on charge request, the forward two parameters orderId and Iapid can not be nil");
            }
            return;
        } else {
            boolean isValid = isValidAccount(appKey, true);
            if (!isValid) {
                return;
            }

            postAccountChange(appKey);
            dataHandler.post(new RechargeSuccessTask(this,appKey, orderId));
        }

    }

    /**
     * purchase
     */
    protected  void onPurchase(String itemName, int amount, int unit,String appKey) {
        initGameSDK(appKey);

        // Queued before the parameter check, so invalid arguments such as amount -1 still post a
        // SaveTask but no PurchaseTask.
        postAccountChange(appKey);
        // Zero amount and zero unit are allowed; only negatives and a null name are rejected.
        if (itemName == null || amount < 0 || unit < 0) {
            if (DebugConfig.isLogEnabled(appKey)) {
                LogUtil.error("statsdk", "onPurchase called failed, please check your parameters");
        }
            return;
        } else {
            boolean isValid = isValidAccount(appKey, true);
            if (!isValid) {
                return;
            }
            dataHandler.post(new PurchaseTask(this,itemName, amount, unit,appKey));
        }
    }

    /**
     * onUse
     */
    protected  void onUse(String itemName, int amount,String appKey) {
        initGameSDK(appKey);
        // As in onPurchase, the SaveTask is posted even when the item name is null or the amount
        // is negative.
        postAccountChange(appKey);
        if (itemName == null || amount < 0) {
            if (DebugConfig.isLogEnabled(appKey)) {
                LogUtil.error("statsdk", "onUse called failed, please check your parameters");
            }
            return;
        } else {
            boolean isValid = isValidAccount(appKey, true);
            if (!isValid) {
                return;
            }

            dataHandler.post(new UseTask(this,itemName, amount,appKey));
        }
    }


    /**
     * task start
     * @param taskID task ID.
     */
    protected  void onTaskStart(String taskID,String appKey) {
        initGameSDK(appKey);
        // The SaveTask is posted before the null check, so a null taskID still queues a save but
        // no TaskStartTask.
        postAccountChange(appKey);
        if (taskID == null) {
            if (DebugConfig.isLogEnabled(appKey)) {
                LogUtil.error("statsdk", "on task fail, taskID can't be null");
            }
            return;
        } else {
            boolean isValid = isValidAccount(appKey, true);
            if (!isValid) {
                return;
            }
           dataHandler.post(new TaskStartTask(this,taskID,appKey));
        }
    }

    /**
     * task finish
     * @param taskID task ID.
     */
    protected void onTaskFinished(String taskID,String appKey) {
        initGameSDK(appKey);
        postAccountChange(appKey);
        // No check on the caller's thread here. finishTask runs on the data thread and rejects a
        // null taskID or a missing account there.
        dataHandler.post(new TaskFinishTask(this,taskID,appKey));
    }

    /**
     * task fail
     * @param taskID task ID .
     * @param reason fail reason.
     */
    protected void onTaskFailed(String taskID, String reason,String appKey) {
        initGameSDK(appKey);
        postAccountChange(appKey);
        // Posted without checks, like onTaskFinished. finishTask later validates and records the
        // reason as the task message.
        dataHandler.post(new TaskFailTask(this,taskID, reason,appKey));
    }

    /**
     * finish the task
     * @param taskID mission ID
     * @param isSuccess  if successed.
     * @param reason  fail reason.
     */
    final void finishTask(String taskID, boolean isSuccess, String reason,String appKey) {
        // Runs on the data thread, so currentAccountID is read when the task runs, not when it was
        // posted.
        if (taskID == null) {
            if (DebugConfig.isLogEnabled(appKey)) {
                LogUtil.error("statsdk", "on task fail, taskID can't be null");
            }
            return;
        } else {
            boolean isValid = isValidAccount(appKey, true);
            if (!isValid) {
                return;
            }

            // Looks for the task in the current GameData first, then in the persisted history. For
            // example, a task started before clearDataCoreHashWithAPPKey wiped the map is found
            // only in history.
            GameData accounthash = getBDGameAccountHash(appKey);
            Task mission = accounthash.findTask(taskID);
            if (mission == null) {
                LogUtil.debug("statsdk","get task from history");
                mission = getTaskFromHistory(taskID);
                if (mission == null) {
                    if (DebugConfig.isLogEnabled(appKey)) {
                        LogUtil.error("statsdk", "You forget called onTaskStart first or you haven't called onTaskStart");
                    }
                    return;
                } else {
                    // A task taken from history gets progress 1 before the finish fields are set.
                    mission.setProgress(1);
                }
            }
            mission.setFinished(isSuccess);
            mission.setEndTime(System.currentTimeMillis());
            // A null reason keeps any message the task already holds.
            if (reason != null) {
                mission.setMessage(reason);
            }
            accounthash.addTask(mission);
            // Required because getBDGameAccountHash may have returned a new GameData that is not
            // yet in the map.
            putBDGameAccountHash(appKey, accounthash);

            // Once finished, the task is dropped from history and the history file is rewritten,
            // so a second finish call finds it only in GameData.
            removeTaskFromHistory(mission);
            return;
        }

    }


    /**
     * write to file.
     * @param context
     */

    @Override
	public void writeLogToFile(Context context,String appKey) {
        // Holds the same lock that ensureAccount takes. The account map cannot gain or lose
        // entries while its keys are walked, which would otherwise throw
        // ConcurrentModificationException.
        synchronized (accountHashMap) {
            // Requires the inner map for appKey to exist, as ensureAccount or getInstance makes
            // sure it does.
            HashMap<String, Object> startAppKeyHashMap = accountHashMap.get(appKey);
            Set<String> keySet = startAppKeyHashMap.keySet();
            JSONArray jsonArray = new JSONArray();
            for (String accountKey : keySet) {
                try {
                    GameData accountData = (GameData) startAppKeyHashMap.get(accountKey);
                    JSONObject jsonObject = accountData.toJson(context, appKey);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    LogUtil.error("statsdk", "accountToJSONObject error:" + e.getMessage());
                }

            }
            LogUtil.debug("statsdk", "accountToJSONObject:" + jsonArray.toString() + "size=" +jsonArray.toString().getBytes().length);
            // For an app key "abc" the file name is "abcgame__local_stat_cache.json". The same
            // name is used by readLogFromFile and readLogFromFileJSONArray.
            FileUtil.writeFile(false, context, appKey + "game" + "__local_stat_cache.json", jsonArray.toString(),false);
        }

    }

    /**
     * read from file.
     * @param context
     * @return
     */
    protected String readLogFromFile(Context context,String appKey) {
        // Returns the raw text without parsing and does not touch cacheJsonArray.
        return FileUtil.readFile(false, context, appKey + "game" + "__local_stat_cache.json");
    }

    /**
     * read the JSON data from file.
     * @param context
     * @return
     */
    protected  JSONArray readLogFromFileJSONArray(Context context,String appKey) {
        try {
            String logJSON =  FileUtil.readFile(false, context, appKey + "game" + "__local_stat_cache.json");
            // Assigns the field as well as returning it. getCacheJSONArray depends on this side
            // effect.
            cacheJsonArray = new JSONArray(logJSON);
            return cacheJsonArray;
        } catch (JSONException e) {
           LogUtil.debug("statsdk", "readLogFromFileJSONArray error:" + e.getMessage());
        }

        return null;
    }

    /**
     * read the cache to memory.
     * @param context
     * @return
     */
    @Override
	public HashMap<String, Object> readLogFromFileDataCoreHash(Context context,String appKey) {

        // Takes the live inner map stored in accountHashMap, so entries added below are visible to
        // every other method. It is null if ensureAccount never ran for this key.
        HashMap<String, Object> startAppKeyHashMap = accountHashMap.get(appKey);

        synchronized(accountHashMap) {
            try {
                JSONArray jsonArray = readLogFromFileJSONArray(context, appKey);
                if (jsonArray == null) {
                    // With no readable file the in-memory map is returned as it is.
                    return startAppKeyHashMap;
                }
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    // Entries from the file replace in-memory entries with the same account ID.
                    // Accounts only in memory stay, and a bad entry stops the loop after the
                    // earlier entries are loaded.
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    // Each entry is stored under its account ID, as ensureAccount keys the map.
                    startAppKeyHashMap.put(object.getString("d"), new GameData(object));
                }
            } catch (JSONException e) {
                LogUtil.error("statsdk", "readLogFromFileDataCoreHash error:" + e.getMessage());
            }
            return startAppKeyHashMap;
        }
    }

    private void postAccountChange(String appKey) {
        // Posted to the same queue as the task that follows it, so the save runs first.
        dataHandler.post(new SaveTask(this,appKey));
    }

    @Override
	public JSONArray getCacheLog(Context context, String appKey) {
       // Reads the file again on every call, unlike getCacheJSONArray, which reads only while its
       // field is null.
       return readLogFromFileJSONArray(context, appKey);
    }


    /**
     * Started tasks per account ID. The file for this data is
     * "gamehistory__local_stat_cache.json", with no app key in the name, so every app key shares
     * it.
     */
    static HashMap<String, List<Task>> taskHistory = new HashMap<String, List<Task>>();

    /**
     * Orders per account ID, held only in memory. Nothing here writes it to a file, so it starts
     * empty in each process.
     */
    static HashMap<String, List<ItemChange>> orderHistory = new HashMap<String, List<ItemChange>>();

    /**
     * Records a started task for the current account and rewrites the history file on every
     * change. A task whose ID is already listed is replaced and moved to the end; otherwise the
     * list is sorted, trimmed to the cap, and the task appended.
     */
    void addTaskToHistory(Task task){
        if(currentAccountID == null){
            return;
        }
        if(task == null){
            return;
        }
        List<Task> taskList = taskHistory.get(currentAccountID);

        LogUtil.debug("statsdk", "taskList add task=" + taskHistory.size());
        // The file is read only when the whole map is empty. Once any account has a list in
        // memory, the file is not read again.
        if(taskHistory.size() == 0){
            readTaskHistoryFromFile(appContext);
            taskList = taskHistory.get(currentAccountID);
        }
        if(taskList == null){
            taskList = new ArrayList<Task>();
        }

        LogUtil.debug("statsdk", "taskList add taskList=" + taskList.size());

        int length = taskList.size();
        for(int i=0;i<length;i++){
            Task listTask = taskList.get(i);
            // Returns right after removing and adding, so the list size change never affects the
            // loop bounds.
            if(listTask.getId().equals(task.getId())){
                taskList.remove(listTask);
                taskList.add(task);
                taskHistory.put(currentAccountID, taskList);
                writeTaskHistoryToFile(appContext);
                return;
            }
        }

        // The order is defined by TaskComparator, and the trim below removes whatever sorts first.
        Collections.sort(taskList, new TaskComparator(this));

        // keep at most 100 tasks per account
        if(length >= 100){
            // Uses the size taken before any change. For example, with 100 listed tasks, index 0
            // is removed and the new task added, leaving 100.
            taskList.remove(0);
        }
        taskList.add(task);
        taskHistory.put(currentAccountID, taskList);
        writeTaskHistoryToFile(appContext);
        LogUtil.debug("statsdk", "taskList add task= " + taskHistory.size());
    }

    /**
     * Removes the current account's task with the same ID from history and rewrites the file. It
     * does nothing when no account is set or the list is empty.
     */
    private void removeTaskFromHistory(Task task){
        LogUtil.error("statsdk", "1 removeTaskFromTaskHistory");
        if(currentAccountID == null){
            return;
        }

        if(task == null){
            return;
        }
        LogUtil.error("statsdk", "2 removeTaskFromTaskHistory");

        List<Task> taskList = taskHistory.get(currentAccountID);

        if(taskList == null || taskList.size() == 0){
            return;
        }
        LogUtil.error("statsdk", "3 removeTaskFromTaskHistory");

        int length = taskList.size();
        for(int i=0;i<length;i++){
            Task listTask = taskList.get(i);
            if(listTask.getId().equals(task.getId())){
                // List.remove(Object) removes the first element equal to task by equals. It is
                // called with the passed object, not with listTask.
                taskList.remove(task);
                taskHistory.put(currentAccountID, taskList);
                writeTaskHistoryToFile(appContext);
                LogUtil.error("statsdk", "4 removeTaskFromTaskHistory");
                return;
            }
        }
        LogUtil.error("statsdk", "5 removeTaskFromTaskHistory");
    }

    /**
     * Loads the history file when the map is empty, then returns the first listed task with the
     * given ID. It returns the stored object itself, so finishTask's changes apply to that same
     * object before it is removed.
     */
    private Task getTaskFromHistory(String taskID){
        if(currentAccountID == null){
            return  null;
        }
        if(taskID == null){
            return null;
        }
        if(taskHistory.size() == 0){
            readTaskHistoryFromFile(appContext);
        }

        List<Task> taskList = taskHistory.get(currentAccountID);
        LogUtil.debug("statsdk", "getTaskFromHistory taskList=" + taskList);
        if(taskList == null || taskList.size() == 0){
            return null;
        }


        int length = taskList.size();
        for(int i=0;i<length;i++){
            Task listTask = taskList.get(i);
            if(listTask.getId().equals(taskID)){
                LogUtil.debug("statsdk", "getTaskFromHistory getTaskID=" + listTask.getId() + listTask.getStartTime());
                return listTask;
            }
        }
        return null;
    }

    private void writeTaskHistoryToFile(Context context){
        // Serialises every account in taskHistory, not only the current one, so the shared file
        // holds all of them.
        Set<String> keySet = taskHistory.keySet();


        JSONArray jsonArray = new JSONArray();
        for (String accountKey : keySet) {
            try {
                LogUtil.debug("statsdk", "writeTaskHistoryToFile key=" + accountKey);
                JSONObject jsonObject = new JSONObject();
                // The "accountid" and "tsk" keys must match those read by readTaskHistoryFromFile.
                jsonObject.put("accountid", accountKey);

                List<Task> taskList = taskHistory.get(accountKey);
                // Accounts with a null or empty task list are left out of the file.
                if(taskList == null){
                    continue;
                }

                JSONArray jsonTaskArray = GameData.tasksToJson(taskList);
                if(jsonTaskArray.length() == 0){
                    continue;
                }
                jsonObject.put("tsk", jsonTaskArray);
                jsonArray.put(jsonObject);
                LogUtil.debug("statsdk", "writeTaskHistoryToFile mJson=" + jsonObject.toString());
            } catch (JSONException e) {
                LogUtil.error("statsdk", "writeTaskHistoryToFile taskListToJsonArray error:" + e.getMessage());
            }
        }

        LogUtil.debug("statsdk", "writeTaskHistoryToFile:" + jsonArray.toString() + "size=" +jsonArray.toString().getBytes().length);
        // Always written under the same fixed name, whatever the app key.
        FileUtil.writeFile(false, context, "gamehistory" + "__local_stat_cache.json", jsonArray.toString(),false);

    }
    /**
     * read the task history file into memory.
     * @param context
     */
    private void readTaskHistoryFromFile(Context context) {
        try {
            String fileName = "gamehistory" + "__local_stat_cache.json";
            //extract from /data/data/packagename/files
            String path = context.getFilesDir().getAbsolutePath();

            File file = new File(path + File.separator + fileName);
            if(!file.exists()){

                LogUtil.debug("statsdk", "===datadirectory=" + path + File.separator + fileName);
                return;
            }
            String jsonString =  FileUtil.readFile(false, context, fileName);

            if(jsonString == null){
                return ;
            }
            JSONArray array = new JSONArray(jsonString);
            int length = array.length();
            // A JSONException on any entry stops the loop. Entries already loaded stay in
            // taskHistory.
            for (int i = 0; i < length; i++) {
                JSONObject object = (JSONObject) array.get(i);
                String accountIDstring = object.getString("accountid");
                JSONArray taskArray = object.getJSONArray("tsk");
                if(accountIDstring != null && taskArray != null){
                    List<Task> taskList = GameData.parseTasks(taskArray);
                    // A list from the file replaces any in-memory list for that account.
                    taskHistory.put(accountIDstring, taskList);
                }
            }
        } catch (JSONException e) {
            LogUtil.error("statsdk", "readFromHistoryFile error:" + e.getMessage());
        }

    }


    /**
     * Records an order for the current account. An existing order with the same name is replaced
     * and moved to the end; otherwise the order is appended, with no size limit.
     */
    void addOrderToHistory(ItemChange order){
        if(currentAccountID == null || order == null){
            return;
        }

        List<ItemChange> orderList = orderHistory.get(currentAccountID);

        if(orderList == null){
            orderList = new ArrayList<ItemChange>();
        }
        int length = orderList.size();
        for(int i=0;i<length;i++){
            ItemChange listOrder = orderList.get(i);
            if(listOrder.getName().equals(order.getName())){
                orderList.remove(listOrder);
                orderList.add(order);
                orderHistory.put(currentAccountID, orderList);
                return;
            }
        }

        orderList.add(order);
        orderHistory.put(currentAccountID, orderList);
    }

    /**
     * Removes the first order whose name matches. Nothing happens with no account, a null order or
     * an empty list.
     */
    void removeOrderFromHistory(ItemChange order){
        if(currentAccountID == null){
            return;
        }

        if(order == null){
            return;
        }

        List<ItemChange> orderList = orderHistory.get(currentAccountID);

        if(orderList == null || orderList.size() == 0){
            return;
        }


        int length = orderList.size();
        for(int i=0;i<length;i++){
            ItemChange listOrder = orderList.get(i);
            if(listOrder.getName().equals(order.getName())){
                orderList.remove(listOrder);
                orderHistory.put(currentAccountID, orderList);
                return;
            }
        }
    }

     /**
      * Returns the first order with this name for the current account, or null if there is no
      * account, no name or no match.
      */
     final ItemChange getOrderFromHistory(String orderName){
        if(currentAccountID == null){
            return  null;
        }
        if(orderName == null){
            return null;
        }
        List<ItemChange> orderList = orderHistory.get(currentAccountID);

        if(orderList == null || orderList.size() == 0){
            return null;
        }

        int length = orderList.size();
        for(int i=0;i<length;i++){
            ItemChange listOrder = orderList.get(i);
            if(listOrder.getName().equals(orderName)){
                return listOrder;
            }
        }
        return null;
    }
}
