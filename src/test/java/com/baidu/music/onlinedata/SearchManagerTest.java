/*
 * Checks the search calls against the catalog: paged song search, suggestions, artist avatar and
 * album picture links, and lyric lookups. Sync calls return their result directly. Async calls
 * report through the listener, whose callbacks each store into got, and the test then reads that
 * value with answer().
 */
package com.baidu.music.onlinedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.music.model.BaseObject;
import com.baidu.music.model.LrcPicList;
import com.baidu.music.model.SearchResult;
import com.baidu.music.model.SearchSuggestion;

import org.junit.Before;
import org.junit.Test;

public class SearchManagerTest extends CatalogTestBase {
    private SearchManager search;
    /**
     * The callbacks store different types into got, so each answer() is typed or cast to match the
     * async call just made.
     */
    private final SearchManager.SearchListener listener = new SearchManager.SearchListener() {
        public void onSearchMusic(SearchResult result) {
            got.set(result);
        }

        public void onGetSearchSuggestion(SearchSuggestion result) {
            got.set(result);
        }

        public void onSearchLyric(String lyricUrl) {
            got.set(lyricUrl);
        }

        public void onSearchArtistAvatar(String artistAvatarUrl) {
            got.set(artistAvatarUrl);
        }

        public void onSearchAlbumPicture(String albumUrl) {
            got.set(albumUrl);
        }
    };

    @Before
    public void setUp() {
        search = engine.getSearchManager(context);
    }

    @Test
    public void searchMusicPagesTheSongsThatMatch() {
        // On page 1 with two per page, count reports all three matches while the items hold only
        // the first two.
        SearchResult page = search.searchMusic("mira", 1, 2);
        assertEquals(BaseObject.OK, page.getErrorCode());
        assertEquals(3, page.getCount());
        assertEquals("Glass Harbor", page.getItems().get(0).mTitle);
        assertEquals("Silver Morning", page.getItems().get(1).mTitle);
        // Page 2 holds only the third match.
        search.searchMusicAsync("mira", 2, 2, listener);
        SearchResult second = answer();
        assertEquals(1, second.getItems().size());
        assertEquals("Cold Lantern", second.getItems().get(0).mTitle);
    }

    @Test
    public void suggestionsAreTheNamesThatContainTheWord() {
        // Lower-case "paper" matches the capitalised names, and the suggestions are those names
        // themselves.
        search.getSearchSuggestionAsync("paper", listener);
        SearchSuggestion suggestion = answer();
        assertEquals("[Paper Moon, Paper Moon Nights]", suggestion.getItems().toString());
    }

    @Test
    public void artistAvatarAndAlbumPictureAreLinks() {
        // Only the ending of each link is checked, which names the picture file.
        assertTrue(search.searchArtistAvatar("陈远").endsWith("/file/pic/artist_100002_big.png"));
        search.searchAlbumPictureAsync("Northern Glass", "Mira Sol", listener);
        assertTrue(((String) answer()).endsWith("/file/pic/album_200001_big.png"));
    }

    @Test
    public void lyricPicturesAndTheLyricLinkOfATitleAndArtist() {
        // Lyric pictures for a title and artist come back as two entries, and the second one has a
        // lyric link.
        LrcPicList list = search.getLyricPic(context, "Paper Moon", "Night Orchard");
        assertEquals(2, list.getItems().size());
        assertEquals("300007", list.getItems().get(0).getSongID());
        assertTrue(list.getItems().get(1).getLrclink().endsWith("/file/lrc/300008.lrc"));
        // The async form answers with the lyric link alone.
        search.searchLyricAsync("Glass Harbor", "Mira Sol", listener);
        assertTrue(((String) answer()).endsWith("/file/lrc/300001.lrc"));
    }
}
