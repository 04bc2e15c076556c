/*
 * Checks song fetches against a fixed catalog: listen and download links at a chosen bitrate, sync
 * and async, plus base info, a paying user's 320 link, lossless previews, the fill of all
 * bitrates, the show link, and the codes for an unknown id or no network. Sync calls return their
 * result directly. Async calls report through the listener below, which stores each result in got,
 * and each test reads it with answer() before making the next async call.
 */
package com.baidu.music.onlinedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.music.login.LoginManager;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.Music;

import org.junit.Before;
import org.junit.Test;

public class MusicManagerTest extends CatalogTestBase {
    private MusicManager music;
    /**
     * Both callbacks write to the same holder, so each async result is read before another request
     * is made.
     */
    private final MusicManager.MusicListener listener = new MusicManager.MusicListener() {
        public void onGetMusic(Music result) {
            got.set(result);
        }

        public void onGetMusicBitrate(Music result) {
            got.set(result);
        }
    };

    @Before
    public void setUp() {
        music = engine.getMusicManager(context);
    }

    @Test
    public void songInfoForListeningDownloadingAndBaseInfo() {
        // At bitrate "128" the listen answer holds two items, and the first one carries the
        // requested bitrate and a file link.
        Music listen = music.getMusicSync(300001, MusicManager.TYPE_LISTEN, "128");
        assertEquals(BaseObject.OK, listen.getErrorCode());
        assertEquals("Glass Harbor", listen.mTitle);
        assertEquals(2, listen.getItems().size());
        assertEquals("128", listen.getItems().get(0).mFileBitrate);
        assertTrue(listen.getItems().get(0).mFileLink.endsWith("/file/song/300001.wav"));
        // The async download form reports through onGetMusic, and its first item has the requested
        // "64".
        music.getMusicAsync(300004, MusicManager.TYPE_DOWNLOAD, "64", listener);
        Music download = answer();
        assertEquals("江南夜雨", download.mTitle);
        assertEquals("64", download.getItems().get(0).mFileBitrate);
        music.getMusicInfo(300007, listener);
        assertEquals("Paper Moon Nights", ((Music) answer()).mAlbumTitle);
    }

    @Test
    public void aVipGetsThe320kbpsListenLink() {
        // The 320 request is made as a paying user, whose VIP level reads 1.
        logInPaying();
        assertEquals(1, LoginManager.getInstance(context).getUserVipLevel(context).getLevel());
        Music listen = music.getMusicSync(300001, MusicManager.TYPE_LISTEN, "320");
        assertEquals(BaseObject.OK, listen.getErrorCode());
        assertEquals("320", listen.getItems().get(0).mFileBitrate);
        assertTrue(listen.getItems().get(0).mFileLink.endsWith("/file/song/300001.wav"));
    }

    @Test
    public void losslessPreviewOfALosslessSongOnly() {
        music.getLosslessExpMusicAsync(300008, listener);
        Music lossless = answer();
        assertEquals("1000", lossless.getItems().get(0).mFileBitrate);
        // Song 300003 isn't lossless, so the sync form reports INVALIDE_FACTORY_FOR_LOSSLESS
        // instead of giving a link.
        assertEquals(BaseObject.INVALIDE_FACTORY_FOR_LOSSLESS, music.getLosslessExpMusic(300003).getErrorCode());
    }

    @Test
    public void allBitratesAreCopiedIntoTheCallersSong() {
        Music song = new Music();
        song.mId = "300002";
        music.getMusicAllBitrateAsync(song, listener);
        // The listener gets back an object equal to the song passed in. The checks that follow
        // read the caller's own song, so the four items were written into it, with 1000 first.
        assertEquals(song, answer());
        assertEquals(4, song.getItems().size());
        assertEquals("1000", song.getItems().get(0).mFileBitrate);
    }

    @Test
    public void onlyAShownSongHandsItsShowLink() {
        // An anonymous class can only capture final locals, so the results go into an array: slot
        // 0 holds the isShowLink flag and slot 1 holds the link.
        final Object[] shown = new Object[2];
        MusicManager.MusicShowLinkListener showListener = new MusicManager.MusicShowLinkListener() {
            public void isShowLink(boolean islink) {
                shown[0] = islink;
            }

            public void onGetShowLink(String link) {
                shown[1] = link;
            }
        };
        music.getShowLinkSync(300006, "128", showListener);
        await(() -> shown[1] != null);
        assertEquals(true, shown[0]);
        assertTrue(((String) shown[1]).endsWith("/show/300006"));
        music.getShowLinkSync(300005, "128", showListener);
        // Song 300005 isn't shown, so only isShowLink(false) arrives. The == Boolean.FALSE test
        // works because autoboxing false gives that cached instance.
        await(() -> shown[0] == Boolean.FALSE);
    }

    @Test
    public void anUnknownSongIsReportedAsABadParameterAndNoNetworkAsMinus900() {
        assertEquals(BaseObject.ERROR_INVALID_PARAMETER, music.getMusicSync(399999, MusicManager.TYPE_LISTEN, "128").getErrorCode());
        // With setNetwork(false), even a known song fails with ERROR_NETWORK_UNAVAILABLE, the -900
        // of the test name.
        setNetwork(false);
        assertEquals(BaseObject.ERROR_NETWORK_UNAVAILABLE, music.getMusicSync(300001, MusicManager.TYPE_LISTEN, "128").getErrorCode());
    }
}
