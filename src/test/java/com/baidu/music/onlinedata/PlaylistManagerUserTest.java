/*
 * Collects an official play list while logged in: an unknown id is refused with
 * ERROR_INVALID_PARAMETER, and a known one is copied into the user's songlists with its title and
 * its three songs.
 */
package com.baidu.music.onlinedata;

import static org.junit.Assert.assertEquals;

import com.baidu.music.model.BaseObject;
import com.baidu.music.model.Songlist;

import org.junit.Test;

import java.util.List;

public class PlaylistManagerUserTest extends CatalogTestBase {

    @Test
    public void collectPlayListCopiesTheNamedOfficialListIntoTheUsersSonglists() {
        logIn();
        PlaylistManager playlists = engine.getPlayListManager(context);
        playlists.collectPlayList(context, "599999", result -> got.set(result));
        // answer() is generic, so the cast to int picks the integer result for assertEquals.
        assertEquals(BaseObject.ERROR_INVALID_PARAMETER, (int) answer());

        playlists.collectPlayList(context, "500002", result -> got.set(result));
        assertEquals(BaseObject.OK, (int) answer());
        // This reads the user's first page of up to ten songlists, where the collected list is the
        // only one.
        List<Songlist> lists = engine.getCloundManager(context).getSonglistLists(context, 1, 10, false).getSonglists();
        assertEquals(1, lists.size());
        assertEquals("Northern Quiet", lists.get(0).getTitle());
        assertEquals(3, lists.get(0).getCount());
    }
}
