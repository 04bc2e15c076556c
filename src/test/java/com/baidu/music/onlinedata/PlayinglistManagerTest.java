/*
 * Exercises the play-list behaviour shared by the catalog managers: playing a list and stepping to
 * its next song, loading a list for the listener without playing, the transport controls, a list's
 * end and the recommendations after it, paging, and the dropping or retrying of pages when lists
 * change or fail. Events records what the play-list listener hears and is also reused by other
 * tests. awaitSong waits on real playback. A typical test makes the player with initPlayer, sets
 * Events as listener, clears ad state with noAdDue, starts a list, and waits on playback before
 * asserting.
 */
package com.baidu.music.onlinedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.cache.DataCache;
import com.baidu.music.model.Music;
import com.baidu.music.model.RecommandSongList;
import com.baidu.music.net.HttpHelper;
import com.baidu.music.util.DesUtil;
import com.baidu.utils.MD5Util;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PlayinglistManagerTest extends CatalogTestBase {

    /** Counts what the play-list listener hears. */
    public static class Events implements PlayinglistManager.OnPlayListListener {
        /**
         * Each counter goes up once per callback, so tests can check exact numbers such as one
         * list end, or lower bounds.
         */
        int prepared, listChanged, infoChanged, listEnd, statusChanged;
        /**
         * Codes are kept in arrival order, so a test can compare the whole sequence, as with the
         * run of -900 codes after offline loads.
         */
        public final List<Integer> errors = new ArrayList<Integer>();

        @Override
        public void onPlayerPrepared() {
            prepared++;
        }

        @Override
        public void onPlayListChanged() {
            listChanged++;
        }

        @Override
        public void onPlayInfoChanged() {
            infoChanged++;
        }

        @Override
        public void onPlayError(int errorCode) {
            errors.add(errorCode);
        }

        @Override
        public void onPlayListEnd() {
            listEnd++;
        }

        @Override
        public void onPlayStatusChanged() {
            statusChanged++;
        }
    }

    /**
     * There is one Events per test, and every manager in a test reports to it, so the counts add
     * up across lists.
     */
    private final Events events = new Events();

    /** No ad is due: the app has dropped the ad tactics and material (the engine's start fetches tactics). */
    private void noAdDue() {
        engine.getAdManager(context).destroyAdvertisement(false);
    }

    /**
     * Both conditions are needed: the id alone would match a paused song, and isPlaying alone
     * would match the song before.
     */
    static void awaitSong(final PlayinglistManager manager, final long songId) {
        awaitPlayback(() -> manager.isPlaying() && manager.getMusicId() == songId);
    }

    /** Plays a list through its manager, then moves on to its second song with playNext. */
    private void playToSecondSong(PlayinglistManager manager, Runnable play, long first, long second) {
        // The listener is set before playing, so the errors of every list land in the one Events
        // checked at the end of the test.
        manager.setPlayListListener(events);
        noAdDue();
        play.run();
        awaitSong(manager, first);
        manager.playNext();
        awaitSong(manager, second);
        // reset stops the player so the next list starts from a stopped state, and the assertion
        // confirms it.
        manager.reset();
        assertFalse(manager.isPlaying());
    }

    @Test
    public void everyKindOfListPlaysThroughItsManagerToItsSecondSong() {
        final AlbumManager album = engine.getAlbumManager(context);
        // Only the album manager's initPlayer is called, yet each manager below plays and is
        // followed to the second song that its catalog data gives.
        album.initPlayer(context);
        playToSecondSong(album, () -> album.playAlbum(200001), 300001, 300002);
        final ArtistManager artist = engine.getArtistManager(context);
        playToSecondSong(artist, () -> artist.playSingerSongs(100002), 300004, 300005);
        final TopListManager topList = engine.getTopListManager(context);
        playToSecondSong(topList, () -> topList.playTopList("2"), 300004, 300001);
        final TopicManager topic = engine.getTopicManager(context);
        playToSecondSong(topic, () -> topic.playTopic("400001"), 300004, 300005);
        final TagManager tag = engine.getTagManager(context);
        playToSecondSong(tag, () -> tag.playTag("摇滚"), 300007, 300008);
        final HDMusicManager hd = engine.getHDMusicManager(context);
        playToSecondSong(hd, hd::playHD, 300004, 300001);
        final PlaylistManager playlist = engine.getPlayListManager(context);
        playToSecondSong(playlist, () -> playlist.playPlaylist("500002"), 300001, 300002);
        final SceneManager scene = engine.getSceneManager(context);
        playToSecondSong(scene, () -> scene.playScene("600001"), 300002, 300001);
        final RadioManager radio = engine.getRadioManager(context);
        playToSecondSong(radio, () -> {
            radio.setChannelType(RadioManager.CHANNEL_TYPE_PUBLIC);
            radio.playChannel("public_fengge_anjing");
        }, 300002, 300003);
        playToSecondSong(radio, () -> {
            radio.setChannelType(RadioManager.CHANNEL_TYPE_ARTIST);
            radio.playChannel("100003");
        }, 300007, 300008);
        final SearchManager search = engine.getSearchManager(context);
        // The search runs synchronously here, so the lambda plays a fixed list from index 0.
        final List<Music> found = search.searchMusic("Mira", 1, 10).getItems();
        playToSecondSong(search, () -> search.playList(found, 0), 300001, 300002);
        // Recommendations for 300004 begin with 300005, so the second song played is 300006.
        playToSecondSong(search, () -> search.playRecommandSongList(300004L), 300005, 300006);
        // The failure message prints the codes if any list reported an error.
        assertTrue(events.errors.toString(), events.errors.isEmpty());
    }

    @Test
    public void theLoadFormsHandTheListToTheListenerWithoutPlaying() throws Exception {
        AlbumManager album = engine.getAlbumManager(context);
        album.initPlayer(context);
        final List<List<Music>> loaded = new ArrayList<List<Music>>();
        // The method reference adds each handed list to loaded, so its size counts the completed
        // loads.
        PlayinglistManager.OnLoadMusicListListener listener = loaded::add;
        List<PlayinglistManager> managers = new ArrayList<PlayinglistManager>();
        List<Runnable> loads = Arrays.asList(() -> album.loadAlbum(200002),
                () -> engine.getArtistManager(context).loadSingerSongs(100003),
                () -> engine.getTopListManager(context).loadTopList("11"),
                () -> engine.getTopicManager(context).loadTopic("400002"),
                () -> engine.getTagManager(context).loadTag("摇滚"),
                () -> engine.getHDMusicManager(context).loadHD(),
                () -> engine.getPlayListManager(context).loadPlaylist("500003"));
        // managers is aligned by index with loads, so the list from loads.get(i) arrives through
        // the listener of managers.get(i).
        managers.addAll(Arrays.asList(album, engine.getArtistManager(context), engine.getTopListManager(context),
                engine.getTopicManager(context), engine.getTagManager(context), engine.getHDMusicManager(context),
                engine.getPlayListManager(context)));
        // These are the expected first-song ids in decrypted form, aligned by index with loads.
        String[] firstSongs = {"300004", "300007", "300007", "300008", "300007", "300004", "300007"};
        for (int i = 0; i < loads.size(); i++) {
            managers.get(i).setOnLoadMusicListListener(listener);
            loads.get(i).run();
            final int count = i + 1;
            // count is copied to a final local for the lambda. For i = 2 the wait ends once three
            // lists have arrived.
            await(() -> loaded.size() == count);
            Music first = loaded.get(i).get(0);
            // Ids in a loaded list are encrypted: the raw id differs from the expected one, and
            // DesUtil.decrypt restores it.
            assertNotEquals(firstSongs[i], first.mId);
            assertEquals(firstSongs[i], DesUtil.decrypt(first.mId));
        }
        // Loading alone starts nothing, so the player stays in PLAYER_STATE_NONE.
        assertFalse(album.isPlaying());
        assertEquals(PlayinglistManager.PLAYER_STATE_NONE, album.getPlayerState());

        // a song of a loaded list is played by its (encrypted) id
        album.play(loaded.get(0).get(1));
        // loaded.get(0) is album 200002, whose second song decrypts to 300005, so play(Music)
        // works from the encrypted id.
        awaitSong(album, 300005);
    }

    @Test
    public void theControlsActOnTheSongPlaying() {
        final AlbumManager album = engine.getAlbumManager(context);
        // a listener set before the player is made is handed to it
        album.setPlayListListener(events);
        album.initPlayer(context);
        noAdDue();
        final List<Integer> buffering = new ArrayList<Integer>();
        // Every progress value reported is recorded, so the later wait can look for 100.
        album.setBufferUpdateListener(new PlayinglistManager.OnBufferUpdateListener() {
            @Override
            public void onBufferingUpdate(int progress) {
                buffering.add(progress);
            }

            @Override
            public void onBufferingEnd() {
            }
        });
        album.playAlbum(200001);
        awaitSong(album, 300001);
        assertEquals("Glass Harbor", album.getMusicTitle());
        assertEquals("Mira Sol", album.getMusicArtist());
        assertEquals("Northern Glass", album.getMusicAlbum());
        // duration() for this song is 4000, so the seek to 3500 further down leaves 500 of it to
        // play.
        assertEquals(4000, album.duration());
        assertEquals(PlayinglistManager.PLAYER_STATE_PLAY, album.getPlayerState());
        assertFalse(album.isAdPlaying());
        // Buffering counts as done only when the listener has heard 100 and getLoadingProgress
        // also reads 100.
        awaitPlayback(() -> buffering.contains(100) && album.getLoadingProgress() == 100);
        album.setVolume(0.5f, 0.5f);
        final int start = album.getPosition();
        // The position must move more than 300 past its first reading, which shows the player
        // advancing rather than only reporting a play state.
        awaitPlayback(() -> album.getPosition() > start + 300);

        album.pause();
        awaitPlayback(() -> !album.isPlaying());
        assertEquals(PlayinglistManager.PLAYER_STATE_PAUSE, album.getPlayerState());
        album.play();
        // play() with no argument resumes the same song.
        awaitSong(album, 300001);

        // near the end the song completes, and the next one follows (fetched as recommendations
        // after the album's last page)
        album.seekTo(3500);
        awaitSong(album, 300002);
        // listEnd counts the album's end exactly once, even though play carried on into the next
        // song.
        assertEquals(1, events.listEnd);
        // Two songs have played and the list has grown, so each of these callbacks has fired at
        // least twice, and the status has changed at least once.
        assertTrue(events.prepared >= 2 && events.infoChanged >= 2 && events.listChanged >= 2 && events.statusChanged > 0);

        album.playPrevious();
        awaitSong(album, 300001);
        // The first song has no previous one, so a second playPrevious reports
        // ERROR_PLAY_PREVIOUS_END instead of moving.
        album.playPrevious();
        awaitPlayback(() -> events.errors.contains(PlayinglistManager.ERROR_PLAY_PREVIOUS_END));

        album.reset();
        assertFalse(album.isPlaying());
        // reset clears the current song, so getMusicId falls to 0.
        assertEquals(0, album.getMusicId());
        album.release();
        assertEquals(PlayinglistManager.PLAYER_STATE_NONE, album.getPlayerState());
    }

    @Test
    public void aOneSongListWithNoRecommendationsForItEndsQuietly() {
        final SearchManager search = engine.getSearchManager(context);
        search.initPlayer(context);
        search.setPlayListListener(events);
        noAdDue();
        // the server recommends nothing for the one song (its answer cached)
        RecommandSongList none = new RecommandSongList();
        // This is a parsed recommendation answer with a count of 0 and an empty list.
        none.parse("{\"result\":{\"count\":\"0\",\"list\":[]}}");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("songid", "300003");
        // The cache key is the MD5 of the recommendation request URL with its songid parameter, so
        // the request for 300003 is answered from the cache with the empty list.
        DataCache.getInstance(context).put(MD5Util.encode("http://openapi.baidu.com/rest/2.0/music/song/getRecommandSongList?"
                + HttpHelper.buildParamsString(params)), none, 60000);
        try {
            search.playList(search.searchMusic("Cold Lantern", 1, 10).getItems(), 0);
            awaitSong(search, 300003);
            search.playNext();
            // The wait also needs isLoadingMoreRecommends to be clear, so the recommendation
            // request has finished before the size is checked.
            await(() -> events.listEnd == 1 && !search.isLoadingMoreRecommends);
            // With nothing to append, the list keeps its one song.
            assertEquals(1, search.getCurrentList().size());
        } finally {
            // Clearing the cache in finally keeps the seeded empty answer away from later tests.
            DataCache.getInstance(context).clearCache();
        }
    }

    @Test
    public void aPagedListDropsPagesOfTheListItLeftAndAsksForAFailedPageAgain() throws Exception {
        // Only the album manager's player is made, and all managers below are loaded with it in
        // place.
        engine.getAlbumManager(context).initPlayer(context);
        final List<List<Music>> loaded = new ArrayList<List<Music>>();
        final TopListManager topList = engine.getTopListManager(context);
        final TopicManager topic = engine.getTopicManager(context);
        final ArtistManager artist = engine.getArtistManager(context);
        final PlaylistManager playlist = engine.getPlayListManager(context);
        final AlbumManager album = engine.getAlbumManager(context);
        final TagManager tag = engine.getTagManager(context);
        final HDMusicManager hd = engine.getHDMusicManager(context);
        // The user songlists below are made after logging in.
        logIn();
        final CloundManager cloud = engine.getCloundManager(context);
        // The two songlists get one song each, so each list's first song is known: 300001 and
        // 300002.
        final String[] songlists = {cloud.addSonglist(context, "one").songListId, cloud.addSonglist(context, "two").songListId};
        cloud.addSongToSonglist(context, songlists[0], "300001");
        cloud.addSongToSonglist(context, songlists[1], "300002");
        List<PlayinglistManager> managers = Arrays.asList(topList, topic, artist, playlist, album, tag, hd, cloud);
        List<Runnable> firstLoads = Arrays.asList(() -> topList.loadTopList("2"), () -> topic.loadTopic("400001"),
                () -> artist.loadSingerSongs(100002), () -> playlist.loadPlaylist("500002"), () -> album.loadAlbum(200001),
                () -> tag.loadTag("摇滚"), hd::loadHD, () -> cloud.loadSonglist(songlists[0]));
        List<Runnable> secondLoads = Arrays.asList(() -> topList.loadTopList("11"), () -> topic.loadTopic("400002"),
                () -> artist.loadSingerSongs(100003), () -> playlist.loadPlaylist("500003"), () -> album.loadAlbum(200002),
                () -> tag.loadTag("安静"), hd::loadHD, () -> cloud.loadSonglist(songlists[1]));
        // firstSongs and secondSongs give the decrypted first id of each manager's first and
        // second list.
        String[] firstSongs = {"300004", "300004", "300004", "300001", "300001", "300007", "300004", "300001"};
        String[] secondSongs = {"300007", "300008", "300007", "300007", "300004", "300001", "300004", "300002"};
        for (int i = 0; i < managers.size(); i++) {
            // Each manager adds three loaded lists: the first list, the second list, and the first
            // list again after its failed load. For i = 2, count is 6, so the waits expect 7
            // lists, then at least 8, then 9. errors is 3 at that point, one offline failure per
            // manager so far.
            final int count = 3 * i;
            final int errors = i + 1;
            PlayinglistManager manager = managers.get(i);
            manager.setPlayListListener(events);
            manager.setOnLoadMusicListListener(loaded::add);
            firstLoads.get(i).run();
            await(() -> loaded.size() == count + 1);
            // the list's next page has come back, not yet handled, when the next list is asked for
            shadowOf(Looper.getMainLooper()).idle();
            manager.loadMore();
            // This polls up to 1000 times at 10 ms while the main looper stays idle, and stops
            // once the loadMore answer is queued but not yet handled.
            for (int wait = 0; wait < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); wait++) {
                Thread.sleep(10);
            }
            secondLoads.get(i).run();
            await(() -> loaded.size() >= count + 2);
            // The next list the listener hears is the second list, so the queued page of the first
            // list never reached it.
            assertEquals(secondSongs[i], DesUtil.decrypt(loaded.get(count + 1).get(0).mId));

            // a first page that failed is asked for again by the next load
            DataCache.getInstance(context).clearCache();
            setNetwork(false);
            firstLoads.get(i).run();
            // This waits for one more error per manager before the network comes back.
            await(() -> events.errors.size() == errors);
            setNetwork(true);
            // loadMore after the failure asks for the failed first page again, and that page's
            // first song is the first list's.
            manager.loadMore();
            await(() -> loaded.size() == count + 3);
            assertEquals(firstSongs[i], DesUtil.decrypt(loaded.get(count + 2).get(0).mId));
        }
        // a radio channel the same way, read in the play list as it hands no loaded list (reset keeps it from
        // playing); a page of the channel left behind, if handled, would end the list
        final RadioManager radio = engine.getRadioManager(context);
        radio.setPlayListListener(events);
        radio.setChannelType(RadioManager.CHANNEL_TYPE_ARTIST);
        radio.playChannel("100002");
        radio.reset();
        // The wait reads the radio's current list directly, whose raw ids match here without
        // decryption.
        await(() -> "300004".equals(radio.getCurrentList().get(0).mId));
        shadowOf(Looper.getMainLooper()).idle();
        radio.loadMore();
        // A page of channel 100002 is queued but left unhandled in the same way before the channel
        // changes.
        for (int wait = 0; wait < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); wait++) {
            Thread.sleep(10);
        }
        radio.playChannel("100003");
        radio.reset();
        await(() -> "300007".equals(radio.getCurrentList().get(0).mId));
        // No list end was reported, so the left-behind page of channel 100002 was never handled.
        assertEquals(0, events.listEnd);
        DataCache.getInstance(context).clearCache();
        setNetwork(false);
        radio.playChannel("100002");
        radio.reset();
        // Eight managers plus the radio give nine errors, one per offline first load.
        await(() -> events.errors.size() == managers.size() + 1);
        setNetwork(true);
        radio.loadMore();
        await(() -> "300004".equals(radio.getCurrentList().get(0).mId));
        // Every error in the sequence is -900, the code for no network.
        assertEquals(Collections.nCopies(managers.size() + 1, -900), events.errors);
    }

    @Test
    public void aSecondListStartsAtItsFirstSong() {
        final AlbumManager album = engine.getAlbumManager(context);
        album.initPlayer(context);
        // reset comes before playing, so the album starts from a stopped player.
        album.reset();
        noAdDue();
        album.playAlbum(200001);
        awaitSong(album, 300001);
        album.pause();
        awaitPlayback(() -> !album.isPlaying());
        // Starting another album while the first is paused mid-song plays the new album from its
        // first song, 300004.
        album.playAlbum(200002);
        awaitSong(album, 300004);
    }

    @Test
    public void aUserSonglistPlaysOnIntoItsNextPageThenIntoRecommendations() {
        logIn();
        final CloundManager cloud = engine.getCloundManager(context);
        cloud.initPlayer(context);
        cloud.setPlayListListener(events);
        // A new user songlist is filled with six catalog songs.
        String id = cloud.addSonglist(context, "six songs").songListId;
        assertEquals(50000, cloud.addSongToSonglist(context, id, "300001,300002,300003,300004,300005,300006"));
        noAdDue();
        cloud.playSonglist(id);
        awaitSong(cloud, 300001);
        // a page holds five songs: the sixth comes when the list nears its end
        assertEquals(5, cloud.getCurrentList().size());
        for (long song = 300002; song <= 300006; song++) {
            cloud.playNext();
            awaitSong(cloud, song);
        }
        // After stepping through the fifth song, the next page has added the sixth song at index
        // 5.
        assertEquals("300006", cloud.getCurrentList().get(5).mId);
        // after the last page the songs recommended for the last one follow
        cloud.playNext();
        // The song after 300006 is a recommendation, so any id other than 300006 counts.
        awaitPlayback(() -> cloud.isPlaying() && cloud.getMusicId() != 300006);
        assertEquals(1, events.listEnd);
        // Recommendations were appended past the six songs.
        assertTrue(cloud.getCurrentList().size() > 6);

        // played anew, the list pages again from its start
        cloud.pause();
        awaitPlayback(() -> !cloud.isPlaying());
        // Playing the songlist again replaces the grown list with its first page.
        cloud.playSonglist(id);
        awaitSong(cloud, 300001);
        for (long song = 300002; song <= 300004; song++) {
            cloud.playNext();
            awaitSong(cloud, song);
        }
        // By the fourth song the second page has come back, giving six songs instead of the longer
        // list from before.
        assertEquals(6, cloud.getCurrentList().size());
    }
}
