/*
 * Exercises AlbumManager's sync and async catalogue calls against the stub server's fixed album
 * data. Every async result goes through one shared listener whose three callbacks all store into
 * got. answer() from CatalogTestBase waits for that value and takes it, so each async call is read
 * before the next one is made.
 */
package com.baidu.music.onlinedata;

import static org.junit.Assert.assertEquals;

import com.baidu.music.model.Album;
import com.baidu.music.model.AlbumList;

import org.junit.Before;
import org.junit.Test;

public class AlbumManagerTest extends CatalogTestBase {
    private AlbumManager albums;
    /**
     * All three callbacks write the same slot, so the expected type is stated where the value is
     * read, through a typed local or an Album cast.
     */
    private final AlbumManager.AlbumListener listener = new AlbumManager.AlbumListener() {
        public void onGetAlbumList(AlbumList list) {
            got.set(list);
        }

        public void onGetNewAlbumList(AlbumList list) {
            got.set(list);
        }

        public void onGetAlbum(Album album) {
            got.set(album);
        }
    };

    @Before
    public void setUp() {
        albums = engine.getAlbumManager(context);
    }

    @Test
    public void recommendedAlbumsAndLosslessAlbums() {
        // The synchronous call returns its list directly. The lossless list that follows arrives
        // through the listener.
        AlbumList recommended = albums.getAlbumList(context, 1, 10);
        assertEquals(3, recommended.getItems().size());
        assertEquals("江南夜雨", recommended.getItems().get(1).mTitle);
        albums.getLosslessAlbumListAsync(context, 1, 10, listener);
        AlbumList lossless = answer();
        assertEquals(2, lossless.getItems().size());
        assertEquals("Paper Moon Nights", lossless.getItems().get(1).mTitle);
    }

    @Test
    public void newAlbumsComeNewestFirst() {
        albums.getNewAlbumListAsync(context, 2, listener);
        AlbumList fresh = answer();
        assertEquals(2, fresh.getItems().size());
        assertEquals("远方来信", fresh.getItems().get(0).mTitle);
        assertEquals("Paper Moon Nights", fresh.getItems().get(1).mTitle);
    }

    @Test
    public void anAlbumsInfoWithItsSongs() {
        albums.getAlbumAsync(context, 200002, listener);
        Album album = answer();
        assertEquals("陈远", album.mArtist);
        assertEquals(3, album.getItems().size());
        assertEquals("Northern Glass", albums.getAlbum(context, 200001).mTitle);
    }

    @Test
    public void aLosslessAlbumHoldsItsLosslessSongsOnly() {
        Album album = albums.getLosslessAlbum(context, 200001);
        assertEquals(2, album.getItems().size());
        assertEquals("Silver Morning", album.getItems().get(1).mTitle);
        albums.getLosslessAlbumAsync(context, 200003, listener);
        assertEquals(2, ((Album) answer()).getItems().size());
    }

    @Test
    public void aLosslessAlbumHoldsItsSongsAfterAnAlbumListWasPaged() {
        // Loading an album and paging it with loadMore runs first, showing that the player's album
        // paging does not change what the later lossless lookups return.
        albums.initPlayer(context);
        albums.loadAlbum(200002);
        albums.loadMore();
        assertEquals(2, albums.getLosslessAlbum(200001).getItems().size());
        albums.getLosslessAlbumAsync(context, 200003, listener);
        assertEquals(2, ((Album) answer()).getItems().size());
    }
}
