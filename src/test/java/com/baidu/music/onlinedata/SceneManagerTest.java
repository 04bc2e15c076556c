/*
 * Covers scene lookups: matching songs to scenes, the default scenes of a device type, text and
 * field searches, and playing a scene's list with its paging. The last test checks two things. A
 * loadMore called before a new scene's first page arrives still ends with that scene's songs. A
 * first page lost offline is fetched again by the next loadMore.
 */
package com.baidu.music.onlinedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.cache.DataCache;
import com.baidu.music.model.DefaultSceneList;
import com.baidu.music.model.SceneSongList;
import com.baidu.music.model.SearchSceneResult;

import org.junit.Before;
import org.junit.Test;

public class SceneManagerTest extends CatalogTestBase {
    private SceneManager scenes;

    @Before
    public void setUp() {
        scenes = engine.getSceneManager(context);
    }

    @Test
    public void smartMatchNamesTheScenesOfEachSong() {
        // The input is a JSON array of songs with an optional singer, and the second entry is
        // still matched to 300008 without one.
        scenes.smartMatchAsync("[{\"song\":\"Glass Harbor\",\"singer\":\"Mira Sol\"},{\"song\":\"Late Train Home\"}]", got::set);
        SceneSongList matched = answer();
        assertEquals(2, matched.mSceneSongList.size());
        assertEquals("早晨", matched.mSceneSongList.get(0).scene);
        assertEquals(300008, matched.mSceneSongList.get(1).songId);
        assertEquals("开车", matched.mSceneSongList.get(1).scene);
    }

    @Test
    public void theScenesOfADeviceType() {
        DefaultSceneList box = scenes.getDefaultSceneListSync(SceneManager.DeviceType.box);
        assertEquals(2, box.mSceneInfo.size());
        assertEquals("学习", box.mSceneInfo.get(1).mSceneName);
        scenes.getDefaultSceneListAsync(got::set, SceneManager.DeviceType.vehicle);
        assertEquals("600002", ((DefaultSceneList) answer()).mSceneInfo.get(0).mSceneId);
        // Parsing an error answer with an empty result leaves a list whose calculateMemSize is 0.
        DefaultSceneList none = new DefaultSceneList();
        none.parse("{\"error_code\":22000,\"result\":[]}");
        assertEquals(0, none.calculateMemSize());
    }

    @Test
    public void aSceneSearchByText() {
        scenes.searchSceneAsync("早晨开车", got::set);
        SearchSceneResult result = answer();
        assertEquals(2, result.mSceneInfos.size());
        assertEquals("开车", result.mSceneInfos.get(1).mSceneName);
    }

    @Test
    public void aSceneSearchBySceneOrSinger() {
        // The arguments are positional: the first filters by scene name and the third by singer.
        scenes.searchScenesAsync("学习", null, null, null, got::set);
        SearchSceneResult result = answer();
        assertEquals(1, result.mSceneInfos.size());
        assertEquals("600003", result.mSceneInfos.get(0).mSceneId);
        scenes.searchScenesAsync(null, null, "Mira Sol", null, got::set);
        result = answer();
        // A singer search finds no scenes, so mSceneInfos stays null, and the result's size equals
        // that of its first artist.
        assertNull(result.mSceneInfos);
        assertEquals(result.mArtists.get(0).calculateMemSize(), result.calculateMemSize());
    }

    @Test
    public void aSceneAskedForMoreBeforeItsFirstPageCameStillReplacesThePlayListAndAFailedPageIsAskedForAgain() {
        scenes.initPlayer(context);
        scenes.playScene("600001");
        await(() -> "300002,300001,300005".equals(CloundManagerTest.ids(scenes.getCurrentList())));
        // loadMore is called right after playScene, before the first page of 600002 has come back.
        scenes.playScene("600002");
        scenes.loadMore();
        await(() -> CloundManagerTest.ids(scenes.getCurrentList()).contains("300007"));
        // The list was replaced by scene 600002 and starts with 300007, rather than being extended
        // from 600001.
        assertTrue(CloundManagerTest.ids(scenes.getCurrentList()).startsWith("300007,300008,300004"));
        // a first page that failed is asked for again by the next load
        PlayinglistManagerTest.Events events = new PlayinglistManagerTest.Events();
        scenes.setPlayListListener(events);
        // Clearing the cache sends the offline request to the network, where it fails.
        DataCache.getInstance(context).clearCache();
        setNetwork(false);
        scenes.playScene("600003");
        await(() -> events.errors.size() == 1);
        setNetwork(true);
        scenes.loadMore();
        await(() -> CloundManagerTest.ids(scenes.getCurrentList()).startsWith("300003"));
        // reset stops the scene's playback at the end of the test.
        scenes.reset();
    }
}
