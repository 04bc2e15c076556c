/*
 * Plays album 200001 through the album manager's player and checks the play log its song 300001
 * sends once played to its end. The log must hold the title, s=1, a play time pt of at least 3 and
 * a start time st no earlier than the clock read just before playing.
 */
package com.baidu.music.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.music.SdkTestBase;
import com.baidu.music.onlinedata.AlbumManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;

import org.junit.Test;

import stubs.Request;

public class StreamPlayerLogTest extends SdkTestBase {

    @Test
    public void aSongPlayedToItsEndSendsItsPlayLog() {
        authorize();
        AlbumManager albums = OnlineManagerEngine.getInstance(context).getAlbumManager(context);
        albums.initPlayer(context);
        // before is in milliseconds, so st is compared as a millisecond timestamp.
        long before = System.currentTimeMillis();
        albums.playAlbum(200001);
        awaitPlayback(() -> OnlineDataLogTest.findLog("/v.gif", "action", "play", "suid", "300001") != null);
        albums.reset();
        Request play = OnlineDataLogTest.findLog("/v.gif", "action", "play", "suid", "300001");
        assertEquals("Glass Harbor", play.param("title"));
        assertEquals("1", play.param("s"));
        assertTrue(Long.parseLong(play.param("pt")) >= 3);
        assertTrue(Long.parseLong(play.param("st")) >= before);
    }
}
