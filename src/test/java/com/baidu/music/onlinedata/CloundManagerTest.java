/*
 * Covers CloundManager's per-user favourites and songlists: adding, listing, checking and removing
 * favourite songs; building, editing and deleting a songlist; keeping a cached answer with the
 * user who asked for it; and refusing user calls when nobody is logged in. setUp logs in before
 * fetching the manager. Async results go into got through lambdas and are read with answer(). The
 * static ids helper turns songs into a comma-joined id string for comparisons that depend on
 * order.
 */
package com.baidu.music.onlinedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.music.login.LoginManager;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicList;
import com.baidu.music.model.Songlist;
import com.baidu.music.model.SonglistList;
import com.baidu.music.model.VirtualObject;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import stubs.Recorder;

public class CloundManagerTest extends CatalogTestBase {
    private CloundManager clound;

    @Before
    public void setUp() {
        logIn();
        clound = engine.getCloundManager(context);
    }

    /**
     * Joins mId values with commas and no spaces, so "300002,300001" also fixes the order. An
     * empty list gives "".
     */
    static String ids(List<Music> songs) {
        StringBuilder ids = new StringBuilder();
        for (Music song : songs) {
            ids.append(ids.length() == 0 ? "" : ",").append(song.mId);
        }
        return ids.toString();
    }

    @Test
    public void addTwoFavouritesListThemRemoveOneAndListAgain() {
        // The ids string has a space after the comma, yet both songs are added. The listing then
        // shows the later song first.
        clound.addCloundSong(context, "300001, 300002", (ids, code) -> got.set(code));
        assertEquals(BaseObject.OK, (int) answer());
        assertEquals("300002,300001", ids(clound.getCloundSongs(context, 1, 10, false).getItems()));
        // isInClound answers 1 for a favourite and, further down, 0 once that song has been
        // removed.
        assertEquals(1, clound.isInClound(context, "300001"));

        assertEquals(BaseObject.OK, clound.delCloundSong(context, "300001"));
        clound.getCloundSongs(context, 1, 10, false, list -> got.set(list));
        assertEquals("300002", ids(this.<MusicList>answer().getItems()));
        clound.isInClound(context, "300001", (ids, isFavourite) -> got.set(isFavourite));
        assertEquals(0, (int) answer());
    }

    @Test
    public void createASonglistAddSongsReadItBackRenameAndDelete() {
        VirtualObject created = clound.addSonglist(context, "Road trip");
        assertEquals(BaseObject.OK, created.getErrorCode());
        // The new songlist's id comes back on the VirtualObject and is used for every later call
        // on that list.
        String id = created.songListId;
        clound.addSongToSonglist(context, id, "300003,300004", (list, ids, code) -> got.set(code));
        assertEquals(BaseObject.OK, (int) answer());

        // initPlayer is called before loadSonglist, which hands its songs to the listener set just
        // above rather than returning them.
        clound.initPlayer(context);
        clound.setOnLoadMusicListListener(songs -> got.set(songs));
        clound.loadSonglist(id);
        List<Music> songs = answer();
        assertEquals(2, songs.size());
        assertEquals("Cold Lantern", songs.get(0).mTitle);
        assertEquals("江南夜雨", songs.get(1).mTitle);

        assertEquals(BaseObject.OK, clound.updateSonglist(context, id, "Night drive"));
        assertEquals(BaseObject.OK, clound.delSongInSonglist(context, id, "300003"));
        clound.getSonglistLists(context, 1, 10, false, lists -> got.set(lists));
        List<Songlist> lists = this.<SonglistList>answer().getSonglists();
        assertEquals(1, lists.size());
        assertEquals("Night drive", lists.get(0).getTitle());
        // After the rename and the removal of 300003 from two songs, the list shows the new title
        // and a count of 1.
        assertEquals(1, lists.get(0).getCount());

        clound.delSonglist(context, id, (listId, code) -> got.set(code));
        assertEquals(BaseObject.OK, (int) answer());
        // After the delete, a fresh synchronous listing reports no songlists at all.
        assertEquals(0, clound.getSonglistLists(context, 1, 10, false).getCount());
    }

    @Test
    public void aCachedAnswerBelongsToTheUserWhoAskedForIt() {
        assertEquals(BaseObject.OK, clound.addCloundSong(context, "300005"));
        // The cached call sees one favourite for this user. After logging in again, the same
        // cached call must report 0, so the earlier answer is not served to the next login.
        assertEquals(1, clound.getCloundSongs(context, 1, 10, true).getCount());
        logIn();
        assertEquals(0, clound.getCloundSongs(context, 1, 10, true).getCount());
    }

    @Test
    public void withNoUserLoggedInTheCallsReportItAndSendNothing() throws Exception {
        LoginManager.getInstance(context).logout();
        // Records how many user requests the stub had already received, so the last check shows
        // that none of these calls reached the server.
        int sent = Recorder.received("user").size();
        clound.addCloundSong(context, "300001", (ids, code) -> got.set(code));
        clound.getSonglistLists(context, 1, 10, false, lists -> got.set(lists));
        engine.getLosslessManager(context).getUserSongListSync(context, 1, 10, new LosslessManager.LosslessListener() {
            public void onGetUserSongList(MusicList musicList) {
                got.set(musicList);
            }

            public void onGetLosslessMusic(Music music) {
                got.set(music);
            }
        });
        // The synchronous radio action returns ERROR_NOT_LOGIN on its result instead of going
        // through a listener.
        assertEquals(BaseObject.ERROR_NOT_LOGIN, engine.getRadioManager(context)
                .radioAction(context, "300001", RadioManager.RADIO_PLAYACTION_ADDFAVORIVATE).getErrorCode());
        // Sleeping and then idling the main looper gives any wrongly delivered callback time to
        // arrive. got must still be null afterwards.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(got.get());
        // Four is the number of refused calls made above: the favourite add, the songlist listing,
        // the lossless user list and the radio action.
        assertEquals(4, accountInvalid.get());
        assertEquals(sent, Recorder.received("user").size());
    }
}
