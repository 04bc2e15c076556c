/*
 * Contrasts a plain user with a paying one for LosslessManager's bought-songs list and lossless
 * play info. Sync calls are asserted directly, and async ones through a listener that stores into
 * got and is read with answer().
 */
package com.baidu.music.onlinedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.music.model.BaseObject;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicList;

import org.junit.Test;

public class LosslessManagerTest extends CatalogTestBase {
    private final LosslessManager.LosslessListener listener = new LosslessManager.LosslessListener() {
        public void onGetUserSongList(MusicList musicList) {
            got.set(musicList);
        }

        public void onGetLosslessMusic(Music music) {
            got.set(music);
        }
    };

    @Test
    public void nothingIsBoughtSoTheListIsEmptyAndPlayInfoIsRefused() {
        logIn();
        LosslessManager lossless = engine.getLosslessManager(context);
        // An empty purchase list still comes back OK with a count of 0, not as an error.
        MusicList bought = lossless.getUserSongList(context, 1, 10);
        assertEquals(BaseObject.OK, bought.getErrorCode());
        assertEquals(0, bought.getCount());
        lossless.getUserSongListSync(context, 1, 10, listener);
        // The listener variant must agree with the direct call and report 0 as well.
        assertEquals(0, this.<MusicList>answer().getCount());

        // the server's code for a lossless song this user has no rights to
        assertEquals(22466, lossless.getLosslessMusic(context, 300001).getErrorCode());
        lossless.getLosslessMusicSync(context, 300002, listener);
        assertEquals(22466, this.<Music>answer().getErrorCode());
    }

    @Test
    public void aPayingUserHasTheLosslessSongsBoughtWithTheirLosslessFiles() {
        logInPaying();
        LosslessManager lossless = engine.getLosslessManager(context);
        MusicList bought = lossless.getUserSongList(context, 1, 10);
        // The paying user's list holds 4 songs, with 300001 first.
        assertEquals(4, bought.getCount());
        assertEquals("300001", bought.getItems().get(0).mId);

        // For a paying user the play info succeeds, and its first file is the lossless one:
        // bitrate "1000" with a link ending in .wav.
        Music music = lossless.getLosslessMusic(context, 300001);
        assertEquals(BaseObject.OK, music.getErrorCode());
        assertEquals("Glass Harbor", music.mTitle);
        assertEquals("1000", music.getItems().get(0).mFileBitrate);
        assertTrue(music.getItems().get(0).mFileLink.endsWith("/file/song/300001.wav"));
    }
}
