package com.baidu.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.baidu.music.SdkTestBase;
import com.baidu.music.manager.StreamPlayerDownloadMusicThreadPool;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CacheStreamPlayerTest extends SdkTestBase {
    /** The system's media provider here: it keeps the paths the media scanner is asked to scan. */
    public static class MediaProvider extends ContentProvider {
        static final List<String> sScanned = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            sScanned.add(arg);
            return new Bundle();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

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
    private final List<Object> saves = new ArrayList<Object>();
    private final List<Object> errors = new ArrayList<Object>();
    private final boolean[] prepared = {false};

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
        if (player != null) {
            player.release();
        }
    }

    @Test
    public void aSongStreamsIntoItsCacheFileWhileItPlaysAndIsSavedAndScanned() throws Exception {
        authorize();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File dir = useDirs();
        player.prepare(300001);
        awaitPlayback(() -> prepared[0]);
        player.start();
        awaitPlayback(() -> player.isPlaying() && player.position() > 1200 && !saves.isEmpty());
        assertEquals(4000, player.duration());
        String saved = (String) saves.get(0);
        long size = new File(saved).length();
        assertEquals(44 + 4 * 8000 * 2, size);
        File[] cached = new File(dir, "cache").listFiles();
        assertEquals(1, cached.length);
        assertTrue(cached[0].getName().endsWith(".player_cache"));
        assertEquals(size, cached[0].length());
        String canonical = new File(saved).getCanonicalPath();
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
        assertTrue(errors.get(0) instanceof Throwable);
        // the listener hears the error before the failed run ends: wait for the one download thread
        boolean[] ended = {false};
        StreamPlayerDownloadMusicThreadPool.submits(() -> ended[0] = true);
        awaitPlayback(() -> ended[0]);

        assertTrue(cache.delete() && cache.mkdir());
        player.resumeDownload();
        awaitPlayback(() -> prepared[0] && saves.size() == 1 && errors.size() == 2);
        assertEquals(CacheStreamPlayer.OnSavedListener.SAVE_STATUS_ERROR_FAIL, saves.get(0));
        assertEquals(CacheStreamPlayer.ERROR_SAVE_FAIL, errors.get(1));
        player.start();
        awaitPlayback(() -> player.isPlaying());
    }
}
