/*
 * Drives DownloadManager against StubServer and follows each song through the status codes that a
 * Recording listener collects. The tests cover these cases: a lossless download that needs a
 * signed-in user, a finished entry surviving a database close and reopen, a paused queued song
 * resumed through a new DownloadThreadManager, and a song downloaded again after
 * DownloadController deleted it. DownloadManager is a singleton shared across tests, so each test
 * removes its downloads and listeners at the end and restores any rate or limit it changed.
 */
package com.baidu.music.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.music.SdkTestBase;
import com.baidu.music.manager.DownloadManagerTest.Recording;
import com.baidu.music.model.DownloadEntry;
import com.baidu.music.oauth.OAuthHelper;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.MusicApi;

public class DownloadManagerTest extends SdkTestBase {

    /**
     * Waits until at least as many statuses have arrived as are expected, then requires the list
     * to be exactly equal, so any extra status fails the test. Clearing the list afterwards means
     * the next call sees only statuses reported after this one.
     */
    private static void awaitStatuses(final Recording recording, final Integer... statuses) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recording.statuses.size() >= statuses.length;
            }
        });
        assertEquals(Arrays.asList(statuses), recording.statuses);
        recording.statuses.clear();
    }

    @Test
    public void aLosslessSongNeedsASignedInUserWhoBoughtIt() {
        authorize();
        // The app token stays but the user token is removed. The lossless request must then call
        // onAccountTokenInvalid right away, since the count is checked without waiting.
        OAuthHelper.clearToken(context, OAuthHelper.USER_AUTHORITY);
        DownloadManager manager = DownloadManager.getInstance(context);
        Recording recording = new Recording();
        manager.addDownloadListener(300008, recording);
        manager.addDownload(300008, "320", true);
        assertEquals(1, accountInvalid.get());

        // logIn gives a signed-in user who has not paid, so the second request reports only status
        // 1001 and leaves no entry for the song.
        logIn();
        manager.addDownload(300008, "320", true);
        awaitStatuses(recording, 1001);
        manager.deleteDownloadListener(300008);
        assertNull(manager.getDownloadEntryInfo(300008, "320", true));
    }

    @Test
    public void aFinishedSongOutlivesAReopenedDatabaseAndIsFetchedAgainOnlyWhenItsFileIsGone() {
        authorize();
        DownloadManager manager = DownloadManager.getInstance(context);
        manager.setSavePath(new File(context.getFilesDir(), "songs").getPath());
        Recording recording = new Recording();
        manager.addDownloadListener(300006, recording);
        manager.addDownload(300006, "128", false);
        // Statuses 192 and then 200 are the full sequence for a download that runs to the end, and
        // the finished entry is then looked up to get its file path.
        awaitStatuses(recording, 192, 200);
        final File file = new File(manager.getDownloadEntryInfo(300006, "128", false).getFullPath());
        assertTrue(file.exists());

        manager.closeDownloadDB(context);
        manager.openDownloadDB(context);
        // A new DownloadThreadManager reads the entry back from the reopened database, so status,
        // extension and path must all have been stored there and not only kept in memory.
        DownloadEntry reloaded = new DownloadThreadManager(context).getDownloadEntry(300006, "128");
        assertEquals(200, reloaded.getDownloadStatus());
        assertEquals("wav", reloaded.getPostFix());
        assertEquals(file.getPath(), reloaded.getFullPath());
        // Adding the song again while its file still exists reports only 201, without the 192/200
        // sequence of a new fetch.
        manager.addDownload(300006, "128", false);
        awaitStatuses(recording, 201);

        assertTrue(file.delete());
        manager.addDownload(300006, "128", false);
        awaitStatuses(recording, 192, 200);
        assertTrue(file.exists());

        // The file and the manager's entry must be gone as soon as deleteDownload returns. The
        // database row is polled for instead, because its removal can finish later.
        manager.deleteDownload(300006, "128", false);
        manager.deleteDownloadListener(300006);
        assertFalse(file.exists());
        assertNull(manager.getDownloadEntryInfo(300006, "128", false));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new DownloadThreadManager(context).getDownloadEntry(300006, "128") == null;
            }
        });
    }

    @Test
    public void aSongStillQueuedAtCloseFinishesUnderItsOwnExtensionAfterReopening() {
        authorize();
        DownloadManager manager = DownloadManager.getInstance(context);
        File dir = new File(context.getFilesDir(), "songs");
        manager.setSavePath(dir.getPath());
        Recording running = new Recording();
        Recording queued = new Recording();
        manager.addDownloadListener(300001, running);
        manager.addDownloadListener(300002, queued);
        // The server's song-file rate is set so that 300001 is still running when 300002 arrives,
        // and a limit of one running download keeps 300002 queued behind it.
        MusicApi.setSongFileRate(24000);
        manager.setMaxDownloadingSize(1);
        manager.addDownload(300001, "128", false);
        awaitStatuses(running, 192);
        manager.addDownload(300002, "128", false);
        // The pause is only sent once the manager holds the queued entry. Pausing before that
        // would find nothing to pause.
        await(() -> manager.getDownloadEntryInfo(300002, "128", false) != null);
        manager.pauseDownload(300002, "128", false);
        awaitStatuses(queued, 193);
        awaitStatuses(running, 200);
        // The rate and the running limit are restored before the database is reopened, so the
        // resumed song and later tests run at full speed with up to five downloads.
        MusicApi.setSongFileRate(0);
        manager.setMaxDownloadingSize(5);

        manager.closeDownloadDB(context);
        manager.openDownloadDB(context);
        DownloadThreadManager reopened = new DownloadThreadManager(context);
        reopened.resumeDownload(300002, "128");
        awaitStatuses(queued, 192, 200);
        DownloadEntry entry = reopened.getDownloadEntry(300002, "128");
        // The resumed entry must get its full path from the save directory, its file name and the
        // ".wav" extension of the served file.
        assertEquals(new File(dir, entry.getFileName() + ".wav").getPath(), entry.getFullPath());
        assertTrue(new File(entry.getFullPath()).exists());
        manager.deleteDownload(300001, "128", false);
        manager.deleteDownload(300002, "128", false);
        manager.deleteDownloadListener(300001);
        manager.deleteDownloadListener(300002);
    }

    @Test
    public void aSongDownloadedAgainAfterADeleteThatKeptItsEntryHasItsRowAgain() {
        authorize();
        DownloadManager manager = DownloadManager.getInstance(context);
        manager.setSavePath(new File(context.getFilesDir(), "songs").getPath());
        Recording recording = new Recording();
        manager.addDownloadListener(300004, recording);
        manager.addDownload(300004, "128", false);
        awaitStatuses(recording, 192, 200);
        // This delete goes through DownloadController, not DownloadManager. Re-adding the song
        // must then run the full 192/200 sequence again and leave a database row whose status is
        // 200.
        DownloadController.getInstance(context).deleteDownload(300004, "128", false);
        manager.addDownload(300004, "128", false);
        awaitStatuses(recording, 192, 200);

        assertEquals(200, new DownloadThreadManager(context).getDownloadEntry(300004, "128").getDownloadStatus());
        manager.deleteDownload(300004, "128", false);
        manager.deleteDownloadListener(300004);
    }
}
