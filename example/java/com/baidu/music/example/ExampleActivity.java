/*
 * Chains three asynchronous steps and logs what each returns under TAG. onCreate sets up SDKEngine
 * with the keys, the comma-separated scope list and the token callbacks, then asks OAuthManager to
 * authorise. The authorise callback starts search, the search callback always goes on to
 * fetchAlbum, and the album callback ends the chain. Each step starts from inside the previous
 * step's listener, so the order holds without any shared state.
 */
package com.baidu.music.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.baidu.music.SDKEngine;
import com.baidu.music.SDKInterface;
import com.baidu.music.interfaces.OAuthInterface;
import com.baidu.music.manager.OAuthManager;
import com.baidu.music.model.Album;
import com.baidu.music.model.AlbumList;
import com.baidu.music.model.Music;
import com.baidu.music.model.SearchResult;
import com.baidu.music.model.SearchSuggestion;
import com.baidu.music.onlinedata.AlbumManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.music.onlinedata.SearchManager;

/**
 * An app's part: it starts the SDK, authorises itself, searches a song and fetches an album, logging what comes back.
 */
public class ExampleActivity extends Activity {
    /**
     * Public so that ExampleRun can read the log lines written under this tag.
     */
    public static final String TAG = "MusicSdkExample";
    private static final String QUERY = "Paper Moon";
    /** An album the app knows, e.g. from a list it showed. */
    private static final long ALBUM_ID = 200003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before authorize, so the keys, scopes and token callbacks are already passed to the
        // engine when authorisation starts.
        SDKEngine.getInstance().init(this, "example-app-key", "example-secret-key", "music_media_basic,music_search_basic",
                new SDKInterface() {
                    @Override
                    public void onAccountTokenInvalid() {
                        // Both token callbacks only log a warning; nothing here authorises again.
                        Log.w(TAG, "the user's token is no longer valid");
                    }

                    @Override
                    public void onOrdinaryInvalid() {
                        Log.w(TAG, "the app's token is no longer valid");
                    }
                });
        // The result arrives later in onAuthorizeFinish, so onCreate returns before the search
        // begins.
        OAuthManager.getInstance(this).authorize(new OAuthInterface.onAuthorizeFinishListener() {
            @Override
            public void onAuthorizeFinish(int status) {
                // Inside the anonymous listener, "this" is the listener, so the activity is named
                // as ExampleActivity.this to reach OAuthManager.
                Log.i(TAG, "authorised, status " + status + ", token valid for " + OAuthManager.getInstance(ExampleActivity.this).validate() + " s");
                // Only status 0 goes on; any other status ends the chain here, with no search or
                // album log.
                if (status == 0) {
                    search();
                }
            }
        });
    }

    private void search() {
        OnlineManagerEngine.getInstance(this).getSearchManager(this).searchMusicAsync(QUERY, 1, 10, new SearchManager.SearchListener() {
            @Override
            public void onSearchMusic(SearchResult result) {
                Log.i(TAG, "search \"" + QUERY + "\": code " + result.getErrorCode() + ", " + result.getCount() + " songs");
                // The code and count are logged whatever the result; the songs are listed only
                // when the result is available.
                if (result.isAvailable()) {
                    for (Music music : result.getItems()) {
                        Log.i(TAG, "  song " + music.mId + " \"" + music.mTitle + "\" by " + music.mArtist + " on \"" + music.mAlbumTitle + "\"");
                    }
                }
                // Called outside the availability check, so the album is fetched even after a
                // failed search.
                fetchAlbum();
            }

            // Left empty: this activity logs only the music search.
            @Override
            public void onGetSearchSuggestion(SearchSuggestion result) {
            }

            @Override
            public void onSearchLyric(String lyricUrl) {
            }

            @Override
            public void onSearchArtistAvatar(String artistAvatarUrl) {
            }

            @Override
            public void onSearchAlbumPicture(String albumUrl) {
            }
        });
    }

    private void fetchAlbum() {
        OnlineManagerEngine.getInstance(this).getAlbumManager(this).getAlbumAsync(this, ALBUM_ID, new AlbumManager.AlbumListener() {
            @Override
            public void onGetAlbum(Album album) {
                // Logged before the availability check, so a line starting "album" appears even
                // when the fetch fails, which is the line ExampleRun waits for.
                Log.i(TAG, "album " + ALBUM_ID + ": code " + album.getErrorCode() + ", \"" + album.mTitle + "\" by " + album.mArtist
                        + " (" + album.mPublishTime + "), " + album.getTotalCount() + " songs");
                if (album.isAvailable()) {
                    for (Music music : album.getItems()) {
                        Log.i(TAG, "  track \"" + music.mTitle + "\"");
                    }
                }
            }

            // Left empty, as only the single album is requested.
            @Override
            public void onGetAlbumList(AlbumList albumList) {
            }

            @Override
            public void onGetNewAlbumList(AlbumList albumList) {
            }
        });
    }
}
