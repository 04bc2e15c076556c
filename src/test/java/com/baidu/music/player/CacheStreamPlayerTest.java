/*
 * Runs the caching stream player end to end. One test streams a song into a cache file, saves it
 * and hands it to the media scanner. Another makes download and save fail, checks that both reach
 * the error listeners, and checks that resumeDownload recovers. A third checks that a lookup
 * overtaken by a later prepare never prepares. The last drives MusicDownloadTask directly against
 * a local HTTP server. useDirs builds the player and wires its listeners into the shared saves,
 * errors and prepared fields, and releasePlayer frees that player after each test.
 */
package com.baidu.music.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.baidu.music.SdkTestBase;
import com.baidu.music.manager.StreamPlayerDownloadMusicThreadPool;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import stubs.Catalog;

public class CacheStreamPlayerTest extends SdkTestBase {
    /** The system's media provider here: it keeps the paths the media scanner is asked to scan. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so the test can read what the provider instance registered by Robolectric
         * received; synchronized because calls may arrive on a thread other than the test's.
         * Entries are never cleared.
         */
        static final List<String> sScanned = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call's argument is kept whatever the method name; the first test looks for the
            // saved file's canonical path among them.
            sScanned.add(arg);
            return new Bundle();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Queries, inserts, deletes and updates do nothing here and answer with null or zero rows.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private CacheStreamPlayer player;
    /**
     * Holds the saved path on success or the status code on failure, so a String and an Integer
     * tell the two outcomes apart.
     */
    private final List<Object> saves = new ArrayList<Object>();
    /**
     * Collects Throwables from the download error listener and int codes from the error listener,
     * in the order they arrive.
     */
    private final List<Object> errors = new ArrayList<Object>();
    /**
     * An array, so the prepared listener's lambda can set it.
     */
    private final boolean[] prepared = {false};

    /**
     * Points the configuration singleton's cache and save paths into a fresh temp folder and turns
     * auto-save on; the player is built only after that. The second test relies on both folders
     * existing once this returns, since it deletes them.
     */
    private File useDirs() throws Exception {
        File dir = Files.createTempDirectory("player").toFile();
        Configuration configuration = Configuration.getInstance(context);
        configuration.setCachePath(new File(dir, "cache").getPath());
        configuration.setSavePath(new File(dir, "save").getPath());
        configuration.setAutoSave(true);
        player = new CacheStreamPlayer(context);
        player.setOnPreparedListener(() -> prepared[0] = true);
        player.setOnSaveListener((code, path) -> saves.add(code == 0 ? path : code));
        player.setOnDownloadErrorListener(errors::add);
        player.setOnErrorListener(code -> errors.add(code));
        return dir;
    }

    @After
    public void releasePlayer() {
        // The download-task test never calls useDirs, so the player can be null here.
        if (player != null) {
            player.release();
        }
    }

    @Test
    public void aSongStreamsIntoItsCacheFileWhileItPlaysAndIsSavedAndScanned() throws Exception {
        authorize();
        // Registers the provider under the media store's authority, so scan requests made through
        // it land in sScanned.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File dir = useDirs();
        player.prepare(300001);
        awaitPlayback(() -> prepared[0]);
        player.start();
        // Waits until playback is past 1.2 s and a save has been reported, so the save happened
        // while the song was playing.
        awaitPlayback(() -> player.isPlaying() && player.position() > 1200 && !saves.isEmpty());
        assertEquals(4000, player.duration());
        String saved = (String) saves.get(0);
        long size = new File(saved).length();
        // Song 300001 is 4 s of 16-bit mono at 8000 Hz: a 44-byte header plus 4 × 8000 × 2 = 64000
        // data bytes gives 64044.
        assertEquals(44 + 4 * 8000 * 2, size);
        File[] cached = new File(dir, "cache").listFiles();
        // Exactly one cache file, ending in .player_cache and as long as the saved copy, so the
        // whole song went through the cache.
        assertEquals(1, cached.length);
        assertTrue(cached[0].getName().endsWith(".player_cache"));
        assertEquals(size, cached[0].length());
        // The scan request is expected to carry the canonical form of the saved path, so the list
        // is searched for that form.
        String canonical = new File(saved).getCanonicalPath();
        // Scanning can lag behind the save event, so it is awaited rather than checked at once.
        awaitPlayback(() -> MediaProvider.sScanned.contains(canonical));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void downloadAndSaveErrorsAreReportedAndTheDownloadResumes() throws Exception {
        authorize();
        File dir = useDirs();
        File cache = new File(dir, "cache");
        File save = new File(dir, "save");
        // the cache and save folders turn into plain files: nothing can be written there
        assertTrue(cache.delete() && cache.createNewFile() && save.delete() && save.createNewFile());
        player.prepare(300003);
        awaitPlayback(() -> !errors.isEmpty());
        // The first error is a Throwable, so it came from the download error listener and not from
        // the error-code listener.
        assertTrue(errors.get(0) instanceof Throwable);
        // the listener hears the error before the failed run ends: wait for the one download thread
        boolean[] ended = {false};
        StreamPlayerDownloadMusicThreadPool.submits(() -> ended[0] = true);
        awaitPlayback(() -> ended[0]);

        // Only the cache becomes a folder again while save stays a plain file, so the resumed
        // download can finish but saving fails. This yields one SAVE_STATUS_ERROR_FAIL save event,
        // a second error ERROR_SAVE_FAIL, and playback from the cache all the same.
        assertTrue(cache.delete() && cache.mkdir());
        player.resumeDownload();
        awaitPlayback(() -> prepared[0] && saves.size() == 1 && errors.size() == 2);
        assertEquals(CacheStreamPlayer.OnSavedListener.SAVE_STATUS_ERROR_FAIL, saves.get(0));
        assertEquals(CacheStreamPlayer.ERROR_SAVE_FAIL, errors.get(1));
        player.start();
        awaitPlayback(() -> player.isPlaying());
    }

    @Test
    public void aLateLookupOfThePreviousSongDoesNotPrepareIt() throws Exception {
        authorize();
        useDirs();
        player.prepare(300002);
        // This first prepare downloads and saves 300002, so it is cached for what follows.
        awaitPlayback(() -> saves.size() == 1);
        player.stop();
        // 300002 (5 s) is cached now; 300001 (4 s) is chosen while 300002 is still being looked up
        List<Integer> durations = Collections.synchronizedList(new ArrayList<Integer>());
        player.setOnPreparedListener(() -> durations.add(player.duration()));
        player.prepare(300002);
        player.prepare(300001);
        awaitPlayback(() -> saves.size() == 2);
        // Only 300001's 4000 ms duration was recorded: the earlier 300002 request, though cached,
        // did not fire a prepare once 300001 was chosen.
        assertEquals(Collections.singletonList(4000), durations);
    }

    /** Keeps a download task's outcomes and the last total it reported. */
    private static MusicDownloadTask.MusicDownloadTaskListener recorder(List<String> events, long[] total) {
        return new MusicDownloadTask.MusicDownloadTaskListener() {
            public void taskStarted(MusicDownloadTask task) {
            }

            public void taskProgress(MusicDownloadTask task, long downloadSize, long totalSize) {
                // Overwritten on every progress report, so after a run it holds that run's last
                // total.
                total[0] = totalSize;
            }

            public void taskCompleted(MusicDownloadTask task, Object result) {
                events.add("completed");
            }

            public void taskFailed(MusicDownloadTask task, Throwable error) {
                events.add("failed");
            }

            public void taskCancelled(MusicDownloadTask task, Object result) {
                events.add("cancelled");
            }
        };
    }

    @Test
    public void theDownloadTaskFailsCutOrErrorRepliesAndWritesWholeOrChunkedRepliesFromTheStart() throws Exception {
        byte[] song = Catalog.songFile("300001");
        // each request gets the next reply; like many servers, this one ignores Range
        Deque<String> replies = new ArrayDeque<String>(Arrays.asList("cut", "404", "whole", "cut", "whole", "chunked"));
        // Port 0 lets the system pick a free port on the loopback address; the URL below reads
        // back the port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String reply = replies.poll();
            byte[] body = reply.equals("404") ? "no such file".getBytes() : song;
            // A response length of 0 tells this HTTP server to send the body chunked, with no
            // Content-Length.
            exchange.sendResponseHeaders(reply.equals("404") ? 404 : 200, reply.equals("chunked") ? 0 : body.length);
            // "cut" sends half the file, then the connection closes
            exchange.getResponseBody().write(body, 0, reply.equals("cut") ? body.length / 2 : body.length);
            exchange.getResponseBody().flush();
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/song.wav";
        File dir = Files.createTempDirectory("download").toFile();
        List<String> events = new ArrayList<String>();
        long[] total = {0};
        try {
            // cut, resumed into a 404, resumed into the whole file
            MusicDownloadTask resumed = new MusicDownloadTask(url, new File(dir, "a").getPath(), recorder(events, total));
            resumed.run();
            resumed.resume();
            resumed.run();
            resumed.resume();
            resumed.run();
            // cut, then run again without resume
            MusicDownloadTask rerun = new MusicDownloadTask(url, new File(dir, "b").getPath(), recorder(events, total));
            rerun.run();
            rerun.run();
            assertEquals(Arrays.asList("failed", "failed", "completed", "failed", "completed"), events);
            // Both files equal the song byte for byte even after partial cut replies, so a full
            // reply is written from the start rather than appended to what was left.
            assertArrayEquals(song, Files.readAllBytes(new File(dir, "a").toPath()));
            assertArrayEquals(song, Files.readAllBytes(new File(dir, "b").toPath()));

            MusicDownloadTask chunked = new MusicDownloadTask(url, new File(dir, "c").getPath(), recorder(events, total));
            chunked.run();
            assertArrayEquals(song, Files.readAllBytes(new File(dir, "c").toPath()));
            // The chunked reply carried no length, yet the run's last progress report gives the
            // song's full length.
            assertEquals(song.length, total[0]);
            assertTrue(resumed.isFinished() && rerun.isFinished() && chunked.isFinished());
        } finally {
            server.stop(0);
        }
        // no reply at all: the task stays unfinished, so it can be resumed
        MusicDownloadTask refused = new MusicDownloadTask(url, new File(dir, "d").getPath(), recorder(events, total));
        refused.run();
        // The events list is shared by every task here, so only its newest entry belongs to the
        // refused run.
        assertEquals("failed", events.get(events.size() - 1));
        assertFalse(refused.isFinished());
    }
}
