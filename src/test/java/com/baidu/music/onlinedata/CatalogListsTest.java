/*
 * Reads each catalogue list through its manager from the shared OnlineManagerEngine and asserts
 * counts and chosen items from the stub server's data. Listener interfaces with several callbacks
 * are implemented inline, with only the callback under test storing into got. Single-callback
 * listeners are passed as got::set. answer() waits for delivery on the main looper and clears got,
 * so each async result is read before the next call.
 */
package com.baidu.music.onlinedata;

import static org.junit.Assert.assertEquals;

import com.baidu.music.model.Channel;
import com.baidu.music.model.FocusList;
import com.baidu.music.model.MusicList;
import com.baidu.music.model.Playlist;
import com.baidu.music.model.PlaylistTag;
import com.baidu.music.model.RadioList;
import com.baidu.music.model.TagList;
import com.baidu.music.model.Topic;
import com.baidu.music.model.TopicList;
import com.baidu.music.model.TopListDescriptionList;
import com.baidu.music.model.TopLists;

import org.junit.Test;

/** The catalogue lists: billboards, topics, tags, radio channels, focus posters, new arrivals, official playlists, hot lossless songs. */
public class CatalogListsTest extends CatalogTestBase {

    @Test
    public void billboardCatalogue() {
        // Only onGetTopList stores a value. The other two callbacks stay empty, so a call to them
        // could not satisfy the wait.
        engine.getTopListManager(context).getTopListAsync(context, new TopListManager.TopListListener() {
            public void onGetTopListMusic(MusicList musicList) {
            }

            public void onGetDescriptionList(TopListDescriptionList list) {
            }

            public void onGetTopList(TopLists topLists) {
                got.set(topLists);
            }
        });
        TopLists boards = answer();
        assertEquals(3, boards.getItems().size());
        // The board type is a String, and each board carries its own songs, read here as the
        // second song of the second board.
        assertEquals("2", boards.getItems().get(1).getType());
        assertEquals("Glass Harbor", boards.getItems().get(1).getItems().get(1).mTitle);
    }

    @Test
    public void topicsArePaged() {
        TopicList topics = engine.getTopicManager(context).getTopicListSync(context, 1, 10);
        assertEquals(2, topics.getItems().size());
        engine.getTopicManager(context).getTopicListAsync(context, 2, 1, new TopicManager.TopicListener() {
            public void onGetTopicList(TopicList topicList) {
                got.set(topicList);
            }

            public void onGetTopic(Topic topic) {
            }
        });
        TopicList second = answer();
        // Page 2 of size 1 reports a count of 2, the total across both pages, not the single item
        // returned.
        assertEquals(2, second.getCount());
        assertEquals("夜车", second.getItems().get(0).mName);
    }

    @Test
    public void tagsAndRadioChannels() {
        TagList tags = engine.getTagManager(context).getTagListSync(context);
        // The tags are compared through List.toString, which fixes both their names and their
        // order.
        assertEquals("[流行, 摇滚, 安静]", tags.getItems().toString());
        engine.getRadioManager(context).getRadioListAsync(new RadioManager.RadioListener() {
            public void onGetRadioList(RadioList radioList) {
                got.set(radioList);
            }

            public void onGetPublicChannel(Channel channel) {
            }

            public void onGetArtistChannel(Channel channel) {
            }
        });
        RadioList channels = answer();
        assertEquals(2, channels.getItems().size());
        assertEquals("public_fengge_anjing", channels.getItems().get(1).mChannelId);
    }

    @Test
    public void focusPostersAndNewArrivals() {
        engine.getFocusManager(context).getFocusListAsync(context, got::set);
        FocusList focus = answer();
        assertEquals(2, focus.getItems().size());
        // mCode is held as a String.
        assertEquals("400002", focus.getItems().get(1).mCode);
        MusicList fresh = engine.getFreshMusicManager(context).getFreshMusicListSync(context, 3);
        assertEquals(3, fresh.getItems().size());
        assertEquals("Paper Moon", fresh.getItems().get(0).mTitle);
        engine.getFreshMusicManager(context).getFreshMusicListAsync(context, 1, got::set);
        assertEquals(1, ((MusicList) answer()).getItems().size());
    }

    @Test
    public void officialPlaylistsByTagAndTheirCategories() {
        PlaylistManager playlists = engine.getPlayListManager(context);
        Playlist western = playlists.getPlayList(context, 1, 10, "欧美");
        assertEquals(2, western.getItems().size());
        assertEquals("Night Ride", western.getItems().get(1).getTitle());
        // The "全部" category paged at size 2 over 3 playlists gives a total of 3 and a have-more
        // flag of 1, since 2 < 3.
        playlists.getPlayList(context, 1, 2, "全部", got::set);
        Playlist all = answer();
        assertEquals(3, all.getTotal());
        assertEquals(1, all.getHavemore());
        playlists.getPlayListTag(context, "2", got::set);
        // The categories for "2" are compared in order through toString.
        assertEquals("[华语, 欧美]", ((PlaylistTag) answer()).getItems().toString());
    }

    @Test
    public void hotLosslessSongsPagedAndNot() {
        LosslessManager lossless = engine.getLosslessManager(context);
        MusicList page = lossless.getLossLessMusicList(context, 1, 2);
        // Paged at size 2, getCount still reports all 4 songs, and the unpaged async call returns
        // all 4 items in one list.
        assertEquals(4, page.getCount());
        assertEquals("Paper Moon", page.getItems().get(1).mTitle);
        lossless.getLossLessMusicListAsync(context, got::set);
        assertEquals(4, ((MusicList) answer()).getItems().size());
    }
}
