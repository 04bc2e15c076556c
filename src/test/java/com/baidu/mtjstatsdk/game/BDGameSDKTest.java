package com.baidu.mtjstatsdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;

import com.baidu.mtjstatsdk.StatSDKService;
import com.baidu.mtjstatsdk.util.FileUtil;
import com.baidu.music.SdkTestBase;
import com.baidu.music.WebConfig;
import com.baidu.music.log.BaiduMTJTest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.Recorder;
import stubs.StatsApi;

public class BDGameSDKTest extends SdkTestBase {
    /** The key the SDK's start gives the game statistics (SDKEngine.init, BaiduMTJ.open). */
    private static final String KEY = WebConfig.MTJ_KEY;

    /** Lets the game data thread finish what the calls posted. */
    private static void idleGameData() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && "GameDataThread".equals(t.getName())) {
                shadowOf(((HandlerThread) t).getLooper()).idle();
            }
        }
    }

    /** A test's calls go out together, after the sender delay. */
    @Before
    public void sendAfterTwoSeconds() {
        StatSDKService.setLogSenderDelayed(2, KEY);
    }

    /** The current account is one for all keys: the next test's start is to find one of the SDK's key. */
    @After
    public void leaveAnAccountOfTheSdksKey() {
        BDGameSDK.setAccount(context, "sdk-user", KEY);
    }

    /** Sends an event, which takes the key's game data along, and returns the account's data as the service got it. */
    private JSONObject sendGameData(String account) throws Exception {
        idleGameData();
        int from = Recorder.received("stats").size();
        StatSDKService.onEvent(context, "game_event", "game_event", 1, KEY);
        JSONArray game = BaiduMTJTest.awaitServiceBody(from, "\"d\":\"" + account + "\"").getJSONArray("game");
        for (int i = 0; i < game.length(); i++) {
            if (account.equals(game.getJSONObject(i).getString("d"))) {
                return game.getJSONObject(i);
            }
        }
        throw new AssertionError(account + " not in " + game);
    }

    private String cacheFile() {
        return FileUtil.readFile(false, context, KEY + "game__local_stat_cache.json");
    }

    @Test
    public void anAccountSetThenALevelAndAFinishedTaskReachTheService() throws Exception {
        String account = "hero-" + System.nanoTime();
        BDGameSDK.setAccount(context, account, KEY);
        BDGameSDK.setLevel(context, 7, KEY);
        BDGameSDK.onTaskStart("dragon", KEY);
        BDGameSDK.onTaskFinished("dragon", KEY);

        JSONObject data = sendGameData(account);
        assertEquals(7, data.getInt("l"));
        JSONObject task = data.getJSONArray("tsk").getJSONObject(0);
        assertEquals("dragon", task.getString("i"));
        assertEquals(1, task.getInt("r"));
        assertTrue(task.getLong("e") >= task.getLong("s"));
    }

    @Test
    public void theProfileAndTheTradeOfAnAccountAreRecordedInItsGameData() throws Exception {
        String account = "trader-" + System.nanoTime();
        BDGameSDK.setAccount(context, account, KEY);
        BDGameSDK.setAccountName(context, "Ann", KEY);
        BDGameSDK.setAccountType(context, BDGameAccountType.QQ, KEY);
        BDGameSDK.setAge(context, 30, KEY);
        BDGameSDK.setGender(context, 2, KEY);
        BDGameSDK.onRechargeRequest("order-1", "gems", 6.5, 60, 1, KEY);
        BDGameSDK.onRechargeSuccess("order-1", KEY);
        BDGameSDK.onPurchase("sword", 2, 10, KEY);
        BDGameSDK.onUse("potion", 3, KEY);
        BDGameSDK.onTaskStart("maze", KEY);
        BDGameSDK.onTaskFailed("maze", "lost", KEY);

        JSONObject data = sendGameData(account);
        assertEquals("Ann", data.getString("n"));
        assertEquals(BDGameAccountType.QQ, data.getInt("ty"));
        assertEquals(30, data.getInt("a"));
        assertEquals(2, data.getInt("sx"));
        JSONObject recharge = data.getJSONArray("chg").getJSONObject(0);
        assertEquals("order-1", recharge.getString("o"));
        assertEquals(60, recharge.getInt("va"));
        assertEquals("sword", data.getJSONArray("pch").getJSONObject(0).getString("i"));
        assertEquals(3, data.getJSONArray("use").getJSONObject(0).getInt("n"));
        JSONObject task = data.getJSONArray("tsk").getJSONObject(0);
        assertEquals(0, task.getInt("r"));
        assertEquals("lost", task.getString("m"));
    }

    @Test
    public void gameDataTheServiceDoesNotTakeStaysInTheCacheFileUntilALaterSend() throws Exception {
        String account = "keeper-" + System.nanoTime();
        StatsApi.setServiceDown(true);
        try {
            BDGameSDK.setAccount(context, account, KEY);
            BDGameSDK.onUse("torch", 1, KEY);
            idleGameData();
            int refused = Recorder.received("stats-refused").size();
            StatSDKService.onEvent(context, "game_event", "game_event", 1, KEY);
            await(() -> Recorder.received("stats-refused").size() > refused);
            BDGameSDK.onUse("rope", 1, KEY);
            idleGameData();
            assertTrue(cacheFile().contains("\"torch\""));
        } finally {
            StatsApi.setServiceDown(false);
        }

        JSONArray used = sendGameData(account).getJSONArray("use");
        assertEquals(2, used.length());
        assertEquals("rope", used.getJSONObject(1).getString("i"));
        await(() -> !cacheFile().contains("\"torch\""));
    }

    @Test
    public void aRestartedProcessRebuildsItsStoredAccountAndReadsItBackUnderItsId() {
        String account = "returning-" + System.nanoTime();
        BDGameSDK.initGame(context, KEY);
        BDGameSDK.setAccount(context, account, KEY);
        idleGameData();
        BDGameDataCore core = BDGameDataCore.getInstance(KEY);
        // as after a restart: the account ID is only in storage
        BDGameDataCore.currentAccountID = null;
        core.clearDataCoreHashWithAPPKey(context, KEY);
        assertTrue(cacheFile().contains("\"d\":\"" + account + "\""));
        assertEquals(Collections.singleton(account), core.readLogFromFileDataCoreHash(context, KEY).keySet());
    }

    /** The app keys of the bodies the statistics service got after the first {@code from} requests that hold the text. */
    private static List<String> keysOfBodies(int from, String text) throws JSONException {
        List<String> keys = new ArrayList<String>();
        for (String body : BaiduMTJTest.serviceBodies(from, text)) {
            keys.add(new JSONObject(body).getString("appkey"));
        }
        return keys;
    }

    @Test
    public void aGamesDataGoesOutByItselfAfterItsSenderDelay() {
        String game = "game-key-" + System.nanoTime();
        int from = Recorder.received("stats").size();
        BDGameSDK.initGame(context, game);
        StatSDKService.setLogSenderDelayed(1, game);
        BDGameSDK.setAccount(context, "solo-" + System.nanoTime(), game);
        BDGameSDK.onPurchase("shield", 1, 5, game);
        await(() -> BaiduMTJTest.serviceBodies(from, "\"shield\"").size() == 1);
    }

    @Test
    public void aGamesDataGoesOutOnceUnderItsOwnKeyAndNeverUnderTheSdksKey() throws Exception {
        String game = "game-key-" + System.nanoTime();
        int from = Recorder.received("stats").size();
        BDGameSDK.initGame(context, game);
        BDGameSDK.setAccount(context, "duo-" + System.nanoTime(), game);
        BDGameSDK.onPurchase("helmet", 1, 5, game);
        await(() -> BaiduMTJTest.serviceBodies(from, "\"helmet\"").size() == 1);

        int sdk = Recorder.received("stats").size();
        StatSDKService.onEvent(context, "sdk_event", "sdk_event", 1, KEY);
        await(() -> BaiduMTJTest.serviceBodies(sdk, "\"sdk_event\"").size() == 1);
        assertEquals(Arrays.asList(game), keysOfBodies(from, "\"helmet\""));
        // DataCore asks the cache of every game key it sends: a key that recorded nothing has none
        assertNull(BDGameDataCore.getInstance(game).getCacheLog(context, "sdk-key-" + System.nanoTime()));
    }
}
