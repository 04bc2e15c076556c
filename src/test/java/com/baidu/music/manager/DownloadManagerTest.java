/*
 * Tests the music download manager with songs from Catalog: queueing under a limit on running
 * downloads, pause and resume, reloading a paused entry's size from the database, the bitrate of a
 * lossless preview, and ids that are refused or end failed. Each test registers a Recording
 * listener per song id, starts downloads and uses awaitStatus to wait until that listener's latest
 * status equals a target. Tests that catch a download part-way set a nonzero
 * MusicApi.setSongFileRate and set it back to 0 afterwards. The tests share the one
 * DownloadManager instance, so each deletes its entries and listeners before it ends.
 */
package com.baidu.music.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.baidu.music.SdkTestBase;
import com.baidu.music.download.DownloadController;
import com.baidu.music.download.DownloadThreadManager;
import com.baidu.music.download.db.DBConfig;
import com.baidu.music.download.db.DBHelper;
import com.baidu.music.model.DownloadEntry;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.Catalog;
import stubs.MusicApi;

public class DownloadManagerTest extends SdkTestBase {

    /**
     * Records what a listener is told: the statuses in order and the last byte counts. It is a listener of both download
     * managers (the download package's listener extends this package's), so the download package's test uses it too.
     */
    public static class Recording implements com.baidu.music.download.DownloadManager.DownloadProgressListener {
        /**
         * Every status in arrival order, repeats included, so tests can compare the whole
         * sequence.
         */
        public final List<Integer> statuses = new ArrayList<Integer>();
        /**
         * bytes and total keep only the latest progress call's values; the tests compare total
         * with the song file's length and check that bytes fell short of it.
         */
        long bytes;
        long total;

        @Override
        public void onDownloadStatusChanged(long musicId, int status) {
            statuses.add(status);
        }

        @Override
        public void onDownloadProgressChanged(long musicId, long progress, long all) {
            bytes = progress;
            total = all;
        }

        int last() {
            // 0 is returned while no status has arrived, so awaitStatus cannot match an empty list
            // unless it waits for 0.
            return statuses.isEmpty() ? 0 : statuses.get(statuses.size() - 1);
        }
    }

    /**
     * Registers a new Recording with the manager for songId; callers remove it with
     * deleteDownloadListener.
     */
    private Recording listen(DownloadManager manager, long songId) {
        Recording recording = new Recording();
        manager.addDownloadListener(songId, recording);
        return recording;
    }

    private static void awaitStatus(final Recording recording, final int status) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest status counts, so a status reached and then left again does not
                // end the wait.
                return recording.last() == status;
            }
        });
    }

    @Test
    public void twoSongsDownloadOneAtATimeAndAPausedOneResumes() {
        authorize();
        final DownloadManager manager = DownloadManager.getInstance(context);
        File dir = new File(context.getFilesDir(), "songs");
        // Files are saved under files/songs; the entry's full path is later checked to lie there.
        manager.setSavePath(dir.getPath());
        final Recording first = listen(manager, 300001);
        Recording second = listen(manager, 300002);
        MusicApi.setSongFileRate(48000);
        // With one running download allowed, the second song must wait while the first runs; the
        // finally block sets the limit back to 5.
        manager.setMaxDownloadingSize(1);
        try {
            manager.addDownload(300001, "128", DownloadManager.DOWNLOAD_TYPE_DEFAULT);
            // The second song is added only after the first reports 192, so it finds the one slot
            // taken, and its entry, once it exists, must show status 190.
            awaitStatus(first, 192);
            manager.addDownload(300002, "128", DownloadManager.DOWNLOAD_TYPE_DEFAULT);
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return manager.getDownloadEntryInfo(300002, "128", DownloadManager.DOWNLOAD_TYPE_DEFAULT) != null;
                }
            });
            assertEquals(190, manager.getDownloadEntryInfo(300002, "128", DownloadManager.DOWNLOAD_TYPE_DEFAULT).getDownloadStatus());
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Pausing waits until some bytes have arrived, so the first song is stopped
                    // part-way.
                    return first.bytes > 0;
                }
            });
            manager.pauseDownload(300001, "128", DownloadManager.DOWNLOAD_TYPE_DEFAULT);
            // Resuming straight after pausing must give the first song the sequence 192, 193, 192,
            // 192, 200 while the second runs 192, 200.
            manager.resumeDownload(300001, "128", DownloadManager.DOWNLOAD_TYPE_DEFAULT);
            awaitStatus(second, 200);
            awaitStatus(first, 200);
        } finally {
            MusicApi.setSongFileRate(0);
            manager.setMaxDownloadingSize(5);
            manager.deleteDownloadListener(300001);
            manager.deleteDownloadListener(300002);
        }
        assertEquals(Arrays.asList(192, 193, 192, 192, 200), first.statuses);
        assertEquals(Arrays.asList(192, 200), second.statuses);
        long size = Catalog.songFile("300001").length;
        assertEquals(size, first.total);
        assertTrue(first.bytes < size);

        DownloadEntry entry = manager.getDownloadEntryInfo(300001, "128", DownloadManager.DOWNLOAD_TYPE_DEFAULT);
        // The file sits in the save directory under the entry's file name plus .wav, and must
        // match the entry's full path, size and byte count.
        File file = new File(dir, entry.getFileName() + ".wav");
        assertEquals(file.getPath(), entry.getFullPath());
        assertEquals(size, file.length());
        assertEquals(size, entry.getCurrentBytes());
        // The database row for song 300001 at bitrate 128, read through the content URI of
        // TingMp3DB.db version 2, must hold the same final status, path and total size.
        Cursor row = DBHelper.getInstance(context, "TingMp3DB.db", 2).query(DBConfig.DownloadItemColumns.getContentUri(), null,
                "song_id=? and bitrate=?", new String[] {"300001", "128"}, null);
        assertTrue(row.moveToFirst());
        assertEquals(200, row.getInt(row.getColumnIndexOrThrow("status")));
        assertEquals(file.getPath(), row.getString(row.getColumnIndexOrThrow("_data")));
        assertEquals(size, row.getLong(row.getColumnIndexOrThrow("total_bytes")));
        row.close();
        // Both entries are deleted so later tests start without them.
        manager.deleteDownload(300001, "128", DownloadManager.DOWNLOAD_TYPE_DEFAULT);
        manager.deleteDownload(300002, "128", DownloadManager.DOWNLOAD_TYPE_DEFAULT);
    }

    @Test
    public void aSongPausedWhileDownloadingIsReloadedWithItsSize() {
        authorize();
        DownloadManager manager = DownloadManager.getInstance(context);
        manager.setSavePath(new File(context.getFilesDir(), "songs").getPath());
        Recording recording = listen(manager, 300008);
        MusicApi.setSongFileRate(16000);
        manager.addDownload(300008, "128", DownloadManager.DOWNLOAD_TYPE_DEFAULT);
        awaitStatus(recording, 192);
        manager.pauseDownload(300008, "128", DownloadManager.DOWNLOAD_TYPE_DEFAULT);
        // The rate is set back to 0 right after pausing, before the database is reopened.
        MusicApi.setSongFileRate(0);
        manager.deleteDownloadListener(300008);

        // Closing and reopening the download database, then reading the entry through a new
        // DownloadThreadManager, shows the total size was stored and not only held in memory.
        manager.closeDownloadDB(context);
        manager.openDownloadDB(context);
        DownloadEntry reloaded = new DownloadThreadManager(context).getDownloadEntry(300008, "128");
        assertEquals(Catalog.songFile("300008").length, reloaded.getTotalBytes());
        manager.deleteDownload(300008, "128", DownloadManager.DOWNLOAD_TYPE_DEFAULT);
    }

    @Test
    public void aLosslessPreviewIsDownloadedUnderItsOwnBitrate() {
        authorize();
        DownloadManager manager = DownloadManager.getInstance(context);
        manager.setSavePath(new File(context.getFilesDir(), "songs").getPath());
        Recording recording = listen(manager, 300007);
        // Asked for 128 with the lossless preview type, the entry must be stored under bitrate
        // 2000, flagged lossless, with a file name ending -2000, and no default-type entry at 128
        // may exist.
        manager.addDownload(300007, "128", DownloadManager.DOWNLOAD_TYPE_LOSSLESS_EXP);
        awaitStatus(recording, 200);
        manager.deleteDownloadListener(300007);

        DownloadEntry entry = manager.getDownloadEntryInfo(300007, "128", DownloadManager.DOWNLOAD_TYPE_LOSSLESS_EXP);
        assertEquals("2000", entry.getBitrate());
        assertTrue(entry.isLossless());
        assertTrue(entry.getFileName().endsWith("-2000"));
        assertEquals(Catalog.songFile("300007").length, new File(entry.getFullPath()).length());
        assertNull(manager.getDownloadEntryInfo(300007, "128", DownloadManager.DOWNLOAD_TYPE_DEFAULT));
        manager.deleteDownload(300007, "128", DownloadManager.DOWNLOAD_TYPE_LOSSLESS_EXP);
    }

    @Test
    public void anInvalidIdIsRefusedAndSongsThatCannotBeHadEndFailed() {
        authorize();
        DownloadManager manager = DownloadManager.getInstance(context);
        Recording invalid = new Recording();
        // The listener for -1 is added on DownloadController directly and must hear no status at
        // all, as -1 is refused.
        DownloadController.getInstance(context).addListener(-1, invalid);
        Recording unknown = listen(manager, 999999);
        Recording noCopyright = listen(manager, 300003);
        Recording noLosslessFile = listen(manager, 300004);

        manager.addDownload(-1, "128", DownloadManager.DOWNLOAD_TYPE_DEFAULT);
        manager.addDownload(999999, "128", DownloadManager.DOWNLOAD_TYPE_DEFAULT);
        manager.addDownload(300003, "128", DownloadManager.DOWNLOAD_TYPE_DEFAULT);
        manager.addDownload(300004, "128", DownloadManager.DOWNLOAD_TYPE_LOSSLESS_EXP);
        // Unknown song 999999 and the lossless request for 300004 must end with 500, and song
        // 300003 with 601; 999999 and 300003 leave no default entry at 128.
        awaitStatus(unknown, 500);
        awaitStatus(noCopyright, 601);
        awaitStatus(noLosslessFile, 500);
        DownloadController.getInstance(context).removeListener(-1);
        for (long id : new long[] {999999, 300003, 300004}) {
            manager.deleteDownloadListener(id);
        }

        assertTrue(invalid.statuses.isEmpty());
        assertNull(manager.getDownloadEntryInfo(999999, "128", DownloadManager.DOWNLOAD_TYPE_DEFAULT));
        assertNull(manager.getDownloadEntryInfo(300003, "128", DownloadManager.DOWNLOAD_TYPE_DEFAULT));
    }
}
