/*
 * Checks ArtistManager's artist catalogue calls against the stub server: hot and lossless artist
 * lists, a list by area, single artists, and an artist's albums and songs. Sync variants are
 * asserted on their return values. Each async call is followed by answer(), which waits until the
 * shared listener or a got::set reference has stored the result.
 */
package com.baidu.music.onlinedata;

import static org.junit.Assert.assertEquals;

import com.baidu.music.model.AlbumList;
import com.baidu.music.model.Artist;
import com.baidu.music.model.ArtistList;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.MusicList;

import org.junit.Before;
import org.junit.Test;

public class ArtistManagerTest extends CatalogTestBase {
    private ArtistManager artists;
    /**
     * Every callback stores into the single got slot, so a test must read each answer before
     * making its next async call.
     */
    private final ArtistManager.ArtistListener listener = new ArtistManager.ArtistListener() {
        public void onGetHotArtistList(ArtistList list) {
            got.set(list);
        }

        public void onGetArtistAlbumList(AlbumList list) {
            got.set(list);
        }

        public void onGetArtistMusicList(MusicList list) {
            got.set(list);
        }

        public void onGetArtist(Artist artist) {
            got.set(artist);
        }
    };

    @Before
    public void setUp() {
        artists = engine.getArtistManager(context);
    }

    @Test
    public void hotArtistsArePaged() {
        ArtistList page = artists.getHotArtistList(context, 1, 2);
        // Page 1 of size 2 still reports a count of 4, so getCount is the total across pages, not
        // the page size. Page 2 of size 2 then starts at the third artist.
        assertEquals(4, page.getCount());
        assertEquals("Mira Sol", page.getItems().get(0).mName);
        assertEquals("陈远", page.getItems().get(1).mName);
        artists.getHotArtistListAsync(context, 2, 2, listener);
        assertEquals("Night Orchard", ((ArtistList) answer()).getItems().get(0).mName);
    }

    @Test
    public void hotLosslessArtistsAreThoseWithLosslessSongs() {
        assertEquals(2, artists.getLosslessArtistList(context, 1, 10).getItems().size());
        artists.getLosslessArtistListAsync(context, 1, 10, listener);
        ArtistList list = answer();
        assertEquals("Mira Sol", list.getItems().get(0).mName);
        assertEquals("Night Orchard", list.getItems().get(1).mName);
    }

    @Test
    public void artistsOfAnAreaWhenNoSexIsGiven() {
        // The two unspecified filters are passed as null and got::set is the callback. The area
        // list must still come back OK with its two artists.
        artists.getArtistListInArea(context, 1, 10, null, ArtistManager.AREA_TYPE_CHINA, null, got::set);
        ArtistList area = answer();
        assertEquals(BaseObject.OK, area.getErrorCode());
        assertEquals(2, area.getItems().size());
        assertEquals("林小雨", area.getItems().get(1).mName);
    }

    @Test
    public void anArtistsInfo() {
        artists.getArtistAsync(context, 100003, listener);
        Artist artist = answer();
        assertEquals("Night Orchard", artist.mName);
        // mMusicCount is held as a String, so it is compared with "2" rather than a number.
        assertEquals("2", artist.mMusicCount);
        assertEquals("Mira Sol", artists.getArtistSync(context, 100001).mName);
    }

    @Test
    public void anArtistsAlbums() {
        AlbumList albums = artists.getArtistAlbumListSync(context, 100002, 1, 10);
        assertEquals(2, albums.getItems().size());
        artists.getArtistAlbumListAsync(context, 100002, 1, 1, listener);
        assertEquals("江南夜雨", ((AlbumList) answer()).getItems().get(0).mTitle);
    }

    @Test
    public void anArtistsSongsAndLosslessSongs() {
        MusicList songs = artists.getArtistMusicList(context, 100001, 1, 10);
        assertEquals(3, songs.getItems().size());
        // Page 2 of size 2 starts at the third song, so its first item is the last of the three
        // returned on page 1.
        artists.getArtistMusicListAsync(context, 100001, 2, 2, listener);
        assertEquals("Cold Lantern", ((MusicList) answer()).getItems().get(0).mTitle);
        // The lossless list for the same artist holds two of those three songs.
        artists.getArtistLosslessMusicListAsync(context, 100001, 1, 10, listener);
        MusicList lossless = answer();
        assertEquals(2, lossless.getItems().size());
        assertEquals("Silver Morning", lossless.getItems().get(1).mTitle);
    }
}
