/*
 * Tests the usage logs the SDK sends, each found among the requests recorded under "stats" by its
 * path and query parameters. awaitLog polls findLog until a matching request exists, and the other
 * log tests reuse both helpers. Each test drives one SDK feature (engine start, search,
 * favourites, ads, lyrics, behaviour) or the offline queue, then waits for its log. queuedLogs
 * counts rows in the log database, which shows logs held back while there is no network.
 */
package com.baidu.music.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.baidu.music.login.LoginManager;
import com.baidu.music.model.Music;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.music.onlinedata.AdvertiseMentManager;
import com.baidu.music.onlinedata.CatalogTestBase;
import com.baidu.music.onlinedata.CloundManager;

import org.junit.Test;

import stubs.Recorder;
import stubs.Request;

public class OnlineDataLogTest extends CatalogTestBase {

    /** Waits for a usage log (a v.gif request) under the path whose query holds every key=value pair given. */
    static Request awaitLog(final String path, final String... pairs) {
        // await yields no value, so once a match exists the search is run again to return it.
        await(() -> findLog(path, pairs) != null);
        return findLog(path, pairs);
    }

    /**
     * Returns the first recorded request whose path equals path and whose parameters match pairs,
     * read as key, value, key, value; e.g. {"action","dl","suid","300005"} needs action=dl and
     * suid=300005. pairs must hold an even count, and null comes back when nothing matches.
     */
    static Request findLog(String path, String... pairs) {
        for (Request r : Recorder.received("stats")) {
            boolean all = r.path.equals(path);
            // The loop stops at the first mismatch because all is part of its condition; a
            // parameter absent from the query reads as null and so never equals the expected
            // value.
            for (int i = 0; all && i < pairs.length; i += 2) {
                all = pairs[i + 1].equals(r.param(pairs[i]));
            }
            if (all) {
                return r;
            }
        }
        return null;
    }

    private int queuedLogs() {
        // The cursor is closed in finally, so the count is returned without leaving it open.
        Cursor cursor = LogDatabaseHelper.queryAllLog(context);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void theEngineSendsTheInstallLogOnceAndAStartLogThatTellsTheFirstLaunch() {
        // the engine was got (and so started) by CatalogTestBase's set-up
        Request install = awaitLog("/v.gif", "action", "install");
        assertEquals("121", install.param("pid"));
        // The first start log must carry fl=1.
        awaitLog("/v.gif", "action", "start", "fl", "1");

        // After sendFirstLaunch, a further start log must carry fl=0, and across every recorded
        // request the install log must still have been sent exactly once.
        OnlineDataLog.createInstance(context).sendFirstLaunch();
        OnlineDataLog.createInstance(context).sendStartLog();
        awaitLog("/v.gif", "action", "start", "fl", "0");
        int installs = 0;
        for (Request r : Recorder.received("stats")) {
            installs += "install".equals(r.param("action")) ? 1 : 0;
        }
        assertEquals(1, installs);
    }

    @Test
    public void aSearchLogCarriesTheKeyword() {
        engine.getSearchManager(context).searchMusic("Glass & Harbor", 1, 10);
        Request search = awaitLog("/v.gif", "action", "search", "skey", "Glass & Harbor");
        // The mc parameter must equal the client id of the stored public client-credentials token.
        assertEquals(OAuthHelper.getToken(context, "public_client_credentials_token").getClientId(), search.param("mc"));
    }

    @Test
    public void favouriteLogsCarryTheSongIdsAddedAndRemoved() {
        CloundManager clound = engine.getCloundManager(context);
        // The ids are given with spaces around them; the af log must hold them trimmed and joined
        // by a bare comma.
        clound.addCloundSong(context, " 300001, 300002 ");
        clound.delCloundSong(context, "300003");
        awaitLog("/v.gif", "action", "af", "singid", "300001,300002");
        awaitLog("/v.gif", "action", "cf", "singid", "300003");
    }

    @Test
    public void aLogMadeOfflineWaitsInTheDatabaseAndGoesOutWithTheNextStart() {
        // With the network off the search log cannot go out, so at least one row must wait in the
        // log database; the start log sent once the network is back must carry it out and empty
        // the table.
        setNetwork(false);
        engine.getSearchManager(context).searchMusic("Offline", 1, 10);
        assertTrue(queuedLogs() > 0);

        setNetwork(true);
        OnlineDataLog.createInstance(context).sendStartLog();
        awaitLog("/v.gif", "action", "search", "skey", "Offline");
        assertEquals(0, queuedLogs());
    }

    @Test
    public void theAdTacticsAndMaterialLogsGoToTheAdMonitor() {
        AdvertiseMentManager ads = engine.getAdManager(context);
        ads.getAdvertiseMentAsync(context, null);
        ads.getAdMaterialAsync(context);
        // These three logs go to /maamonitor/v.gif rather than /v.gif and are told apart by their
        // type parameter.
        OnlineDataLog.createInstance(context).sendAdPic("120", "71", "9");
        awaitLog("/maamonitor/v.gif", "type", "loadtactic", "from", "android");
        awaitLog("/maamonitor/v.gif", "type", "loadmatieral", "product", "open");
        awaitLog("/maamonitor/v.gif", "type", "loadpic", "com_id", "71", "pic2load", "120", "from", "android");
    }

    @Test
    public void aLyricDownloadSendsItsLyricLog() {
        Music song = new Music();
        song.mId = "300001";
        song.mTitle = "Glass Harbor";
        OnlineDataLog log = OnlineDataLog.createInstance(context);
        // Every step uses the id beginLyricAction returns, and the connect and action steps are
        // ended before sendLyricLog sends the log for that id.
        long id = log.beginLyricAction(song);
        log.beginLyricConnect(id);
        log.endLyricConnect(id, true);
        log.endLyricAction(id, true);
        log.sendLyricLog(id);
        assertEquals("Glass Harbor", awaitLog("/v.gif", "action", "lrc", "suid", "300001").param("title"));
    }

    @Test
    public void aBehaviourLogCarriesTheSignedInUsersId() {
        // logIn signs a user in, so the status log must carry that user's uid as luid.
        logIn();
        String uid = LoginManager.getInstance(context).getUser(context).getUid();
        OnlineDataLog.createInstance(context).sendBehaviourLog();
        awaitLog("/v.gif", "type", "status", "luid", uid);
    }
}
