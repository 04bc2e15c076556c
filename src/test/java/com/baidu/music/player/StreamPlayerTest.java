/*
 * Tests StreamPlayer against the stub server. Songs prepared by id play, pause, stop, restart and
 * seek to completion, and successive songs load with their own durations. Lossless requests
 * succeed only for a paying user, and server and engine failures reach the playlist listener's
 * error list. OnlinePlayer plays an AAC file without a duration and reports a file without a link.
 * start() builds a fresh player wired to the shared Events recorder, and releasePlayer frees it
 * after each test.
 */
package com.baidu.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.baidu.music.SdkTestBase;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicFile;
import com.baidu.music.onlinedata.PlayinglistManagerTest;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Catalog;
import stubs.Reply;
import stubs.StubServer;

public class StreamPlayerTest extends SdkTestBase {
    private StreamPlayer player;
    /**
     * Receives playlist callbacks; tests read the error codes it collects in events.errors.
     */
    private final PlayinglistManagerTest.Events events = new PlayinglistManagerTest.Events();

    private void start() {
        player = new StreamPlayer(context);
        player.setPlaylistListener(events);
    }

    @After
    public void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }

    private void awaitSong(final long songId) {
        // Checks the song id as well as playing, since the previous song may still be playing
        // after a new prepare.
        awaitPlayback(() -> player.isPlaying() && player.getMusicId() == songId);
    }

    @Test
    public void aSongPreparedByIdPlaysPausesStopsAndSeeksToItsEnd() {
        authorize();
        start();
        final int[] seeks = {0};
        final int[] completions = {0};
        player.setOnSeekCompleteListener(() -> seeks[0]++);
        player.setOnCompletionListener(() -> completions[0]++);
        player.prepare(300002, "128");
        awaitSong(300002);
        assertEquals(5000, player.duration());
        final int at = player.position();
        // Captures the position, then waits for it to advance by 300 ms, so playback is actually
        // progressing.
        awaitPlayback(() -> player.position() > at + 300);

        player.pause();
        awaitPlayback(() -> !player.isPlaying());
        player.start();
        awaitSong(300002);
        player.stop();
        awaitPlayback(() -> !player.isPlaying());
        player.start();
        awaitSong(300002);

        // 4600 of 5000 ms leaves 400 ms, so one seek-complete and then one completion are
        // expected.
        player.seek(4600);
        awaitPlayback(() -> seeks[0] == 1 && completions[0] == 1);
        assertEquals(4, player.getPlayerState());
    }

    @Test
    public void aSecondSongIsFetchedAfterTheFirst() {
        authorize();
        start();
        player.play(300003L);
        awaitSong(300003);
        assertEquals(3000, player.duration());
        // Each prepare replaces the current song; the durations 3, 5 and 6 s are those of songs
        // 300003, 300002 and 300008.
        player.prepare(300002, "128");
        awaitSong(300002);
        assertEquals(5000, player.duration());
        player.prepare(300008, "128");
        awaitSong(300008);
        assertEquals(6000, player.duration());
    }

    @Test
    public void losslessPlayAsksTheLosslessServiceAndBadSongIdsAreRefused() {
        logIn();
        start();
        // the user has bought no lossless song: the lossless service refuses it (22466, reported as 1001)
        player.prepareLossless(300001);
        awaitPlayback(() -> !events.errors.isEmpty());
        assertEquals(Integer.valueOf(1001), events.errors.get(0));

        // An id of 0 is refused synchronously with an IllegalArgumentException, so it adds nothing
        // to events.errors.
        try {
            player.prepare(0, "128");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // An unknown id reaches the server and fails asynchronously, becoming the second recorded
        // error.
        player.play(399999L);
        awaitPlayback(() -> events.errors.size() == 2);
        // the server's "parameter not valid" for a song it does not know
        assertEquals(Integer.valueOf(BaseObject.ERROR_INVALID_PARAMETER), events.errors.get(1));
    }

    @Test
    public void aLosslessSongAPayingUserBoughtPlays() {
        logInPaying();
        start();
        player.prepareLossless(300001);
        awaitSong(300001);
        assertEquals(4000, player.duration());
    }

    /**
     * Volatile because the route's handler may read it on a thread other than the test's.
     */
    private static volatile boolean sFileMissing;

    @Test
    public void aSongFileTheEngineCannotLoadIsReportedWithTheEnginesCode() {
        authorize();
        // while the flag is up, the song's file is gone from the server
        StubServer.route("/file/song/300006.wav", req -> sFileMissing ? Reply.bytes(404, "text/plain", new byte[0])
                : Reply.bytes(200, "audio/wav", Catalog.songFile("300006")));
        sFileMissing = true;
        try {
            start();
            player.prepare(300006, "128");
            awaitPlayback(() -> !events.errors.isEmpty());
            assertEquals(Integer.valueOf(1), events.errors.get(0));
        } finally {
            // Lowered in finally, so the route, which stays registered, serves the song's file to
            // later tests.
            sFileMissing = false;
        }
    }

    @Test
    public void theLastSongOfTheListHasNoNextAndAReleasedSharedPlayerIsMadeAnew() {
        start();
        Music first = new Music();
        first.mId = "300003";
        Music last = new Music();
        last.mId = "300002";
        player.setPlayList(Arrays.asList(first, last));
        // Index 1 is the last of two songs, so playNext has nowhere to go and returns false.
        player.setmCurrentIndex(1);
        assertFalse(player.playNext());

        StreamPlayer shared = StreamPlayer.getInstance(context);
        shared.release();
        // After release, getInstance builds a new shared player rather than returning the released
        // one.
        StreamPlayer again = StreamPlayer.getInstance(context);
        again.release();
        assertNotSame(shared, again);
    }

    @Test
    public void anAacFileWithoutADurationPlaysAndAFileWithoutALinkIsReported() {
        // Drives OnlinePlayer directly on the main looper, bypassing StreamPlayer's song lookup.
        OnlinePlayer online = new OnlinePlayer(context, Looper.getMainLooper());
        final List<Integer> errors = new ArrayList<Integer>();
        online.setOnErrorListener(errors::add);
        MusicFile file = new MusicFile();
        file.mFileExt = "aac";
        // An empty duration string leaves the engine to supply the duration.
        file.mFileDuration = "";
        file.mFileLink = Catalog.baseUrl() + "/file/song/300003.wav";
        online.startOnlineImpl(file);
        awaitPlayback(online::isPlaying);
        // the engine's own duration
        assertEquals(3000, online.getDuration());

        // After reset, an empty link makes the same call fail with ERROR_INTERNAL instead of
        // playing.
        online.reset();
        file.mFileLink = "";
        online.startOnlineImpl(file);
        awaitPlayback(() -> !errors.isEmpty());
        assertEquals(Integer.valueOf(OnlinePlayer.ERROR_INTERNAL), errors.get(0));
        online.release();
    }
}
