// Part of the stand-in server (stands in for the music open API): the catalog endpoints, song files, lyrics and pictures.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

public final class MusicApi {
    private static final String PRE = "/rest/2.0/music/";
    private static final String[] ENDPOINTS = {"search/common", "search/suggestion", "search/photo", "search/lrcpic",
            "song/getRecommandSongList", "radio/catalog", "radio/songlist", "radio/artistsonglist", "song/getInfos", "song/down",
            "song/baseInfo", "song/higherInfo", "song/songBitrate", "billboard/catalog", "billboard/billlist", "artist/artistlist",
            "artist/albumlist", "artist/songlist", "artist/info", "officialdiy/diylist", "officialdiy/songlist", "album/albumlist",
            "plaza/recommendalbum", "album/info", "hot/highsonglist", "tag/catalog", "tag/songlist", "plaza/getFocusPic",
            "plaza/newarrival", "officialdiy/getGeDanList", "officialdiy/getGeDanCategory", "officialdiy/getGeDanInfo",
            "hot/highsong", "scene/smartMatch", "scene/getCategorySceneList", "song/getSmartSongList", "search/scene"};
    // from this bitrate on a song is HD: asked for with a user token, served to a paid account only
    private static final int HD_BITRATE = 192;

    static void register() {
        for (String endpoint : ENDPOINTS) {
            StubServer.route(PRE + endpoint, MusicApi::api);
        }
        StubServer.route("/file/song/", MusicApi::songFile);
        StubServer.route("/file/lrc/", MusicApi::lyric);
        StubServer.route("/file/pic/", MusicApi::picture);
    }

    private static Reply api(Request req) throws Exception {
        Reply denied = Tokens.check(req);
        if (denied != null) {
            return denied;
        }
        JSONObject data = Catalog.data();
        String endpoint = req.path.substring(PRE.length());
        switch (endpoint) {
        case "search/common": {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject song : items("songs")) {
                if (matches(req.param("query"), song)) {
                    found.add(song);
                }
            }
            return songList(found, req);
        }
        case "search/suggestion": {
            Set<String> words = new LinkedHashSet<String>();
            for (JSONObject song : items("songs")) {
                for (String word : new String[] {song.optString("title"), artistName(song), album(song).optString("title")}) {
                    if (contains(word, req.param("query"))) {
                        words.add(word);
                    }
                }
            }
            return Reply.json(new JSONObject().put("suggestion_list", new JSONArray(words)));
        }
        case "search/photo": {
            String[] terms = terms(req.param("query"));
            for (JSONObject artist : items("artists")) {
                if ("0".equals(req.param("type")) && terms.length > 0 && contains(artist.optString("name"), terms[0])) {
                    return Reply.json(new JSONObject().put("url", pic("artist", artist.optString("artist_id"), "big")));
                }
            }
            for (JSONObject album : items("albums")) {
                if ("1".equals(req.param("type")) && terms.length > 0 && contains(album.optString("title"), terms[0])
                        && (terms.length < 2 || contains(artistName(album), terms[1]))) {
                    return Reply.json(new JSONObject().put("url", pic("album", album.optString("album_id"), "big")));
                }
            }
            return Reply.error(22005, "no picture found");
        }
        case "search/lrcpic": {
            JSONArray list = new JSONArray();
            for (JSONObject song : items("songs")) {
                if (matches(req.param("query"), song)) {
                    list.put(lrcPicJson(song));
                }
            }
            return Reply.json(new JSONObject().put("result", new JSONObject().put("songinfo", list)));
        }
        case "song/getRecommandSongList": {
            JSONObject song = Catalog.song(req.param("songid"));
            if (song == null) {
                return unknown("songid");
            }
            List<JSONObject> same = new ArrayList<JSONObject>();
            List<JSONObject> others = new ArrayList<JSONObject>();
            for (JSONObject other : items("songs")) {
                if (other != song) {
                    (other.optString("artist_id").equals(song.optString("artist_id")) ? same : others).add(other);
                }
            }
            same.addAll(others);
            return Reply.json(new JSONObject().put("result", new JSONObject().put("count", same.size()).put("list", songsJson(same))));
        }
        case "radio/catalog": {
            JSONArray list = new JSONArray();
            for (JSONObject channel : items("channels")) {
                list.put(channelJson(channel));
            }
            return Reply.json(new JSONObject().put("channellist", list));
        }
        case "radio/songlist": {
            JSONObject channel = Catalog.find("channels", "channelid", req.param("channelid"));
            if (channel == null) {
                return unknown("channelid");
            }
            List<JSONObject> songs = songs(channel.optJSONArray("songs"));
            return Reply.json(new JSONObject().put("result", channelJson(channel).put("songlist", songsJson(page(songs, req)))));
        }
        case "radio/artistsonglist": {
            JSONObject artist = Catalog.find("artists", "artist_id", req.param("artist_id"));
            if (artist == null) {
                return unknown("artist_id");
            }
            List<JSONObject> songs = songsOf("artist_id", artist.optString("artist_id"), false);
            JSONObject result = new JSONObject().put("channelid", artist.optString("artist_id")).put("name", artist.optString("name"))
                    .put("artistid", artist.optString("artist_id")).put("avatar", pic("artist", artist.optString("artist_id"), "small"))
                    .put("count", String.valueOf(songs.size())).put("songlist", songsJson(page(songs, req)));
            return Reply.json(new JSONObject().put("result", result));
        }
        case "song/getInfos":
        case "song/down":
        case "song/baseInfo":
        case "song/songBitrate": {
            JSONObject song = Catalog.song(req.param("songid"));
            if (song == null) {
                return unknown("songid");
            }
            boolean all = endpoint.equals("song/songBitrate");
            int bit = all ? Integer.MAX_VALUE : intParam(req, "bit", 128);
            if (bit >= HD_BITRATE && !all) {
                String token = req.param("access_token");
                if (!Tokens.isUserToken(token)) {
                    return Reply.error(110, "a user token is needed for this bitrate");
                }
                if (!BillingApi.isVip(token)) {
                    return Reply.error(22466, "no access to this bitrate");
                }
            }
            JSONArray files = new JSONArray();
            JSONArray bitrates = song.optJSONArray("bitrates");
            for (int i = bitrates.length() - 1; i >= 0; i--) {
                int rate = bitrates.optInt(i);
                if (rate <= bit) {
                    files.put(fileJson(song, rate, !all || rate < HD_BITRATE));
                }
            }
            return Reply.json(new JSONObject().put("songinfo", songJson(song)).put("songurl", files));
        }
        case "song/higherInfo": {
            JSONObject song = Catalog.song(req.param("songid"));
            if (song == null) {
                return unknown("songid");
            }
            if (song.optInt("lossless") != 1) {
                return Reply.error(22009, "no lossless file for this song");
            }
            return losslessInfo(song);
        }
        case "billboard/catalog": {
            JSONArray list = new JSONArray();
            for (JSONObject board : items("billboards")) {
                List<JSONObject> songs = songs(board.optJSONArray("songs"));
                list.put(new JSONObject().put("type", board.optString("type")).put("name", board.optString("name"))
                        .put("comment", board.optString("comment")).put("pic", pic("billboard", board.optString("type"), "big"))
                        .put("songnums", String.valueOf(songs.size())).put("song_list", songsJson(songs.subList(0, Math.min(3, songs.size())))));
            }
            return Reply.json(new JSONObject().put("content", list));
        }
        case "billboard/billlist": {
            JSONObject board = Catalog.find("billboards", "type", req.param("type"));
            if (board == null) {
                return unknown("type");
            }
            return songList(songs(board.optJSONArray("songs")), req);
        }
        case "artist/artistlist": {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject artist : items("artists")) {
                String id = artist.optString("artist_id");
                if ((!"1".equals(req.param("lossless")) || !songsOf("artist_id", id, true).isEmpty())
                        && empty(req.param("area"), artist.optString("area_code"))
                        && empty(req.param("sex"), artist.optString("sex"))
                        && (isEmpty(req.param("abc")) || artist.optString("name").toUpperCase(Locale.ROOT).startsWith(req.param("abc").toUpperCase(Locale.ROOT)))) {
                    found.add(artist);
                }
            }
            JSONArray list = new JSONArray();
            for (JSONObject artist : page(found, req)) {
                list.put(artistJson(artist));
            }
            return Reply.json(new JSONObject().put("artistnums", found.size()).put("artistlist", list));
        }
        case "artist/albumlist": {
            JSONObject artist = Catalog.find("artists", "artist_id", req.param("artistid"));
            if (artist == null) {
                return unknown("artistid");
            }
            return albumList(albumsOf(artist.optString("artist_id")), req);
        }
        case "artist/songlist": {
            JSONObject artist = Catalog.find("artists", "artist_id", req.param("artistid"));
            if (artist == null) {
                return unknown("artistid");
            }
            return songList(songsOf("artist_id", artist.optString("artist_id"), "1".equals(req.param("lossless"))), req);
        }
        case "artist/info": {
            JSONObject artist = Catalog.find("artists", "artist_id", req.param("artistid"));
            return artist == null ? unknown("artistid") : Reply.json(artistJson(artist));
        }
        case "officialdiy/diylist": {
            List<JSONObject> topics = items("topics");
            JSONArray list = new JSONArray();
            for (JSONObject topic : page(topics, req)) {
                list.put(topicJson(topic));
            }
            return Reply.json(new JSONObject().put("total", topics.size()).put("content", list));
        }
        case "officialdiy/songlist": {
            JSONObject topic = Catalog.find("topics", "code", req.param("code"));
            if (topic == null) {
                return unknown("code");
            }
            return Reply.json(topicJson(topic).put("list", songsJson(page(songs(topic.optJSONArray("songs")), req))));
        }
        case "album/albumlist": {
            List<JSONObject> albums = new ArrayList<JSONObject>();
            for (JSONObject album : items("albums")) {
                if ((!"1".equals(req.param("is_recommend")) || album.optInt("recommend") == 1)
                        && (!"1".equals(req.param("lossless")) || !songsOf("album_id", album.optString("album_id"), true).isEmpty())) {
                    albums.add(album);
                }
            }
            return albumList(albums, req);
        }
        case "plaza/recommendalbum": {
            List<JSONObject> albums = items("albums");
            Collections.sort(albums, (a, b) -> b.optString("publishtime").compareTo(a.optString("publishtime")));
            return albumList(albums, req);
        }
        case "album/info": {
            JSONObject album = Catalog.find("albums", "album_id", req.param("albumid"));
            if (album == null) {
                return unknown("albumid");
            }
            List<JSONObject> songs = songsOf("album_id", album.optString("album_id"), "1".equals(req.param("lossless")));
            return Reply.json(new JSONObject().put("albumInfo", albumJson(album).put("songs_total", songs.size()))
                    .put("songlist", songsJson(page(songs, req))));
        }
        case "hot/highsonglist":
        case "hot/highsong": {
            List<JSONObject> songs = new ArrayList<JSONObject>();
            for (JSONObject song : items("songs")) {
                if (song.optInt(endpoint.equals("hot/highsong") ? "lossless" : "hd") == 1) {
                    songs.add(song);
                }
            }
            Collections.sort(songs, (a, b) -> b.optInt("hot") - a.optInt("hot"));
            return songList(songs, req);
        }
        case "tag/catalog":
            return Reply.json(new JSONObject().put("taglist", data.optJSONArray("tags")));
        case "tag/songlist": {
            List<JSONObject> songs = new ArrayList<JSONObject>();
            for (JSONObject song : items("songs")) {
                if (listed(song.optJSONArray("tags"), req.param("tagname"))) {
                    songs.add(song);
                }
            }
            return songList(songs, req);
        }
        case "plaza/getFocusPic": {
            JSONArray list = new JSONArray();
            for (JSONObject focus : items("focus")) {
                list.put(new JSONObject().put("title", focus.optString("title")).put("type", focus.optString("type"))
                        .put("code", focus.optString("code")).put("pic", pic("focus", focus.optString("code"), "big")));
            }
            return Reply.json(new JSONObject().put("focuslist", list));
        }
        case "plaza/newarrival": {
            List<JSONObject> songs = items("songs");
            Collections.sort(songs, (a, b) -> album(b).optString("publishtime").compareTo(album(a).optString("publishtime")));
            return songList(songs, req);
        }
        case "officialdiy/getGeDanList": {
            List<JSONObject> lists = new ArrayList<JSONObject>();
            for (JSONObject playlist : items("playlists")) {
                if (req.param("tag") == null || ("," + playlist.optString("tag") + ",").contains("," + req.param("tag") + ",")) {
                    lists.add(playlist);
                }
            }
            List<JSONObject> shown = page(lists, req);
            JSONArray content = new JSONArray();
            for (JSONObject playlist : shown) {
                content.put(playlistJson(playlist));
            }
            boolean more = intParam(req, "page_no", 1) * (long) intParam(req, "page_size", lists.size()) < lists.size();
            return Reply.json(new JSONObject().put("result", new JSONObject().put("total", lists.size()).put("havemore", more ? 1 : 0)
                    .put("content", content)));
        }
        case "officialdiy/getGeDanCategory": {
            JSONArray categories = data.optJSONArray("playlist_categories");
            int num = intParam(req, "num", categories.length());
            JSONArray list = new JSONArray();
            for (int i = 0; i < categories.length() && i < num; i++) {
                list.put(categories.optString(i));
            }
            return Reply.json(new JSONObject().put("result", list));
        }
        case "officialdiy/getGeDanInfo": {
            JSONObject playlist = Catalog.find("playlists", "listid", req.param("listid"));
            if (playlist == null) {
                return unknown("listid");
            }
            JSONObject result = playlistJson(playlist).put("desc", playlist.optString("desc"))
                    .put("content", songsJson(page(songs(playlist.optJSONArray("songs")), req)));
            return Reply.json(new JSONObject().put("result", result));
        }
        case "scene/smartMatch": {
            JSONArray infos;
            try {
                infos = new JSONArray(req.param("songInfos"));
            } catch (Exception e) {
                return Reply.error(22005, "songInfos must be a JSON array of {song, singer}");
            }
            JSONArray list = new JSONArray();
            for (int i = 0; i < infos.length(); i++) {
                JSONObject info = infos.optJSONObject(i);
                for (JSONObject song : items("songs")) {
                    if (info != null && song.optString("title").equalsIgnoreCase(info.optString("song"))
                            && (isEmpty(info.optString("singer")) || artistName(song).equalsIgnoreCase(info.optString("singer")))) {
                        List<String> names = new ArrayList<String>();
                        for (JSONObject scene : items("scenes")) {
                            if (listed(scene.optJSONArray("songs"), song.optString("song_id"))) {
                                names.add(scene.optString("scene_name"));
                            }
                        }
                        list.put(new JSONObject().put("songid", Long.parseLong(song.optString("song_id"))).put("song", song.optString("title"))
                                .put("singer", artistName(song)).put("attrs", String.join(",", names)));
                    }
                }
            }
            return Reply.json(new JSONObject().put("result", list));
        }
        case "scene/getCategorySceneList": {
            JSONArray list = new JSONArray();
            for (JSONObject scene : items("scenes")) {
                if (req.param("devicetype") == null || listed(scene.optJSONArray("devicetypes"), req.param("devicetype"))) {
                    list.put(sceneJson(scene));
                }
            }
            return Reply.json(new JSONObject().put("result", list));
        }
        case "song/getSmartSongList": {
            JSONObject scene = Catalog.find("scenes", "scene_id", req.param("scene_id"));
            if (scene == null) {
                return unknown("scene_id");
            }
            return Reply.json(new JSONObject().put("result", new JSONObject().put("songlist", songsJson(page(songs(scene.optJSONArray("songs")), req)))));
        }
        case "search/scene": {
            String text = req.param("raw_text");
            JSONArray scenes = new JSONArray();
            JSONArray songs = new JSONArray();
            JSONArray albums = new JSONArray();
            JSONArray artists = new JSONArray();
            for (JSONObject scene : items("scenes")) {
                if (mentions(text, scene.optString("scene_name")) || mentions(req.param("scene"), scene.optString("scene_name"))) {
                    scenes.put(sceneJson(scene));
                }
            }
            for (JSONObject song : items("songs")) {
                if (mentions(text, song.optString("title")) || mentions(req.param("song"), song.optString("title"))) {
                    songs.put(songJson(song));
                }
            }
            for (JSONObject album : items("albums")) {
                if (mentions(text, album.optString("title"))) {
                    albums.put(albumJson(album));
                }
            }
            for (JSONObject artist : items("artists")) {
                if (mentions(text, artist.optString("name")) || mentions(req.param("singer"), artist.optString("name"))) {
                    artists.put(artistJson(artist));
                }
            }
            JSONObject info = new JSONObject().put("scene_list", scenes).put("song_list", songs).put("album_list", albums).put("artist_list", artists);
            return Reply.ok(new JSONObject().put("scene_info", info));
        }
        default:
            return Reply.error(22005, "unknown method " + endpoint);
        }
    }

    // bytes a second at which song files are sent; 0 sends them at once
    private static volatile int sSongFileRate;

    /** A test's own call: song files go out at this many bytes a second (0: at once), as over a slow link. */
    public static void setSongFileRate(int bytesPerSecond) {
        sSongFileRate = bytesPerSecond;
    }

    /** GET /file/song/<songid>.wav */
    private static Reply songFile(Request req) {
        byte[] file = Catalog.songFile(name(req.path, ".wav"));
        return file == null ? notFound(req) : Reply.bytes(200, "audio/wav", file).paced(sSongFileRate);
    }

    /** GET /file/lrc/<songid>.lrc */
    private static Reply lyric(Request req) {
        JSONObject song = Catalog.song(name(req.path, ".lrc"));
        if (song == null) {
            return notFound(req);
        }
        String[] lines = {song.optString("title"), artistName(song), album(song).optString("title")};
        StringBuilder lrc = new StringBuilder();
        lrc.append("[ti:").append(lines[0]).append("]\n[ar:").append(lines[1]).append("]\n[al:").append(lines[2]).append("]\n");
        // Each second of the song's duration gets one made-up line rather than real lyrics:
        // seconds 0, 1 and 2 give the title, artist and album title, and each later second gives
        // the title plus its number. A 5-second song therefore ends with "[00:04.00]<title> 4".
        for (int second = 0; second < song.optInt("duration"); second++) {
            lrc.append(String.format(Locale.ROOT, "[00:%02d.00]", second)).append(second < lines.length ? lines[second] : lines[0] + " " + second).append("\n");
        }
        return Reply.text(200, lrc.toString());
    }

    /** GET /file/pic/<name>.png: a small square of a colour made from the name. */
    private static Reply picture(Request req) throws Exception {
        // Every picture is a 32 by 32 square of one colour, taken from the low 24 bits of the
        // whole path's hash, rather than real artwork. Size names such as big, small and s1000
        // change only the colour, never the pixel size.
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(req.path.hashCode() & 0xffffff).getRGB();
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Reply.bytes(200, "image/png", out.toByteArray());
    }

    private static String name(String path, String extension) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.endsWith(extension) ? name.substring(0, name.length() - extension.length()) : "";
    }

    private static Reply notFound(Request req) {
        return Reply.text(404, "not found: " + req.path);
    }

    private static Reply unknown(String param) {
        return Reply.error(22005, "unknown " + param);
    }

    // ---- catalog look-ups

    private static List<JSONObject> items(String list) {
        List<JSONObject> items = new ArrayList<JSONObject>();
        JSONArray array = Catalog.data().optJSONArray(list);
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(array.optJSONObject(i));
        }
        return items;
    }

    private static List<JSONObject> songs(JSONArray ids) {
        List<JSONObject> songs = new ArrayList<JSONObject>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            songs.add(Catalog.song(ids.optString(i)));
        }
        return songs;
    }

    static List<JSONObject> songsOf(String key, String id, boolean losslessOnly) {
        List<JSONObject> songs = new ArrayList<JSONObject>();
        for (JSONObject song : items("songs")) {
            if (song.optString(key).equals(id) && (!losslessOnly || song.optInt("lossless") == 1)) {
                songs.add(song);
            }
        }
        return songs;
    }

    private static List<JSONObject> albumsOf(String artistId) {
        List<JSONObject> albums = new ArrayList<JSONObject>();
        for (JSONObject album : items("albums")) {
            if (album.optString("artist_id").equals(artistId)) {
                albums.add(album);
            }
        }
        return albums;
    }

    private static JSONObject album(JSONObject song) {
        return Catalog.find("albums", "album_id", song.optString("album_id"));
    }

    private static JSONObject artist(JSONObject item) {
        return Catalog.find("artists", "artist_id", item.optString("artist_id"));
    }

    static String artistName(JSONObject item) {
        return artist(item).optString("name");
    }

    // ---- matching and paging

    private static String[] terms(String query) {
        List<String> terms = new ArrayList<String>();
        for (String term : (query == null ? "" : query).split("\\$+")) {
            if (term.trim().length() > 0) {
                terms.add(term.trim());
            }
        }
        return terms.toArray(new String[0]);
    }

    /** Every term of the query ("a", "title$$artist", "title$$$artist") is part of the song's title, artist or album title. */
    private static boolean matches(String query, JSONObject song) {
        String[] terms = terms(query);
        for (String term : terms) {
            if (!contains(song.optString("title"), term) && !contains(artistName(song), term) && !contains(album(song).optString("title"), term)) {
                return false;
            }
        }
        return terms.length > 0;
    }

    private static boolean contains(String text, String part) {
        return part != null && part.length() > 0 && text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    /** A spoken text names the item, or is part of its name. */
    private static boolean mentions(String text, String name) {
        return text != null && (contains(text, name) || contains(name, text));
    }

    static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** An empty filter value passes everything. */
    private static boolean empty(String filter, String value) {
        return isEmpty(filter) || filter.equals(value);
    }

    /** The JSON list holds the value as a string. */
    private static boolean listed(JSONArray list, String value) {
        return list.toString().contains("\"" + value + "\"");
    }

    private static int intParam(Request req, String key, int fallback) {
        try {
            return Integer.parseInt(req.param(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** page_no counts from 1; without a page_size every item is one page. */
    static <T> List<T> page(List<T> all, Request req) {
        int size = intParam(req, "page_size", all.size());
        int from = (int) Math.min(all.size(), (Math.max(1, intParam(req, "page_no", 1)) - 1L) * Math.max(0, size));
        return all.subList(from, size <= 0 ? all.size() : (int) Math.min(all.size(), (long) from + size));
    }

    // ---- JSON in the keys of the model classes

    private static Reply songList(List<JSONObject> songs, Request req) throws Exception {
        return Reply.json(new JSONObject().put("songnums", String.valueOf(songs.size())).put("songlist", songsJson(page(songs, req))));
    }

    private static Reply albumList(List<JSONObject> albums, Request req) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject album : page(albums, req)) {
            list.put(albumJson(album));
        }
        return Reply.json(new JSONObject().put("albumnums", albums.size()).put("albumlist", list));
    }

    private static JSONArray songsJson(List<JSONObject> songs) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject song : songs) {
            list.put(songJson(song));
        }
        return list;
    }

    /** A lossless song with its file of the best bitrate it has; UserApi's lossless play info answers the same. */
    static Reply losslessInfo(JSONObject song) throws Exception {
        JSONArray bitrates = song.optJSONArray("bitrates");
        int best = bitrates.optInt(bitrates.length() - 1);
        return Reply.json(new JSONObject().put("songinfo", songJson(song)).put("songurl", new JSONArray().put(fileJson(song, best, true))));
    }

    /** A catalog song in the keys Music parses; UserApi and RecognitionApi write songs the same. */
    static JSONObject songJson(JSONObject song) throws Exception {
        String id = song.optString("song_id");
        return new JSONObject().put("song_id", id).put("title", song.optString("title")).put("author", artistName(song))
                .put("artist_id", song.optString("artist_id")).put("album_title", album(song).optString("title"))
                .put("pic_big", pic("album", song.optString("album_id"), "big")).put("lrclink", Catalog.baseUrl() + "/file/lrc/" + id + ".lrc")
                .put("resource_type", song.optString("resource_type")).put("copy_type", song.optString("copy_type"));
    }

    /** One file of a song; from the HD bitrate on the link is left out where only the bitrate list was asked for. */
    private static JSONObject fileJson(JSONObject song, int bitrate, boolean withLink) throws Exception {
        String id = song.optString("song_id");
        return new JSONObject().put("file_link", withLink ? Catalog.baseUrl() + "/file/song/" + id + ".wav" : "")
                .put("file_size", String.valueOf(Catalog.songFile(id).length)).put("file_extension", "wav")
                .put("file_duration", String.valueOf(song.optInt("duration"))).put("file_bitrate", String.valueOf(bitrate))
                .put("show_link", showLink(song)).put("preload", "16");
    }

    /** A song of resource type "2" or "3" is also shown on a page of its own. */
    private static String showLink(JSONObject song) {
        String type = song.optString("resource_type");
        return type.equals("2") || type.equals("3") ? Catalog.baseUrl() + "/show/" + song.optString("song_id") : "";
    }

    private static JSONObject lrcPicJson(JSONObject song) throws Exception {
        String id = song.optString("song_id");
        String albumId = song.optString("album_id");
        String artistId = song.optString("artist_id");
        return new JSONObject().put("song_id", id).put("title", song.optString("title")).put("author", artistName(song))
                .put("lrclink", Catalog.baseUrl() + "/file/lrc/" + id + ".lrc").put("album_id", albumId).put("artist_id", artistId)
                .put("pic_s1000", pic("album", albumId, "s1000")).put("pic_s500", pic("album", albumId, "s500"))
                .put("pic_s180", pic("album", albumId, "s180")).put("avatar_s500", pic("artist", artistId, "s500"))
                .put("avatar_s180", pic("artist", artistId, "s180"));
    }

    private static JSONObject artistJson(JSONObject artist) throws Exception {
        String id = artist.optString("artist_id");
        JSONObject json = new JSONObject().put("artist_id", id).put("songs_total", String.valueOf(songsOf("artist_id", id, false).size()))
                .put("albums_total", String.valueOf(albumsOf(id).size())).put("avatar_big", pic("artist", id, "big"))
                .put("avatar_middle", pic("artist", id, "middle")).put("avatar_small", pic("artist", id, "small"))
                .put("avatar_mini", pic("artist", id, "mini")).put("avatar_s1000", pic("artist", id, "s1000"));
        for (String key : new String[] {"ting_uid", "name", "area", "country", "company", "constellation", "birth", "intro", "stature",
                "weight", "bloodtype"}) {
            json.put(key, artist.optString(key));
        }
        return json;
    }

    private static JSONObject albumJson(JSONObject album) throws Exception {
        String id = album.optString("album_id");
        return new JSONObject().put("album_id", id).put("title", album.optString("title")).put("author", artistName(album))
                .put("songs_total", songsOf("album_id", id, false).size()).put("publishtime", album.optString("publishtime"))
                .put("pic_small", pic("album", id, "small")).put("pic_big", pic("album", id, "big")).put("pic_s1000", pic("album", id, "s1000"))
                .put("info", album.optString("info")).put("publishcompany", album.optString("publishcompany"))
                .put("artist_ting_uid", artist(album).optString("ting_uid")).put("artist_id", album.optString("artist_id"));
    }

    private static JSONObject channelJson(JSONObject channel) throws Exception {
        String id = channel.optString("channelid");
        return new JSONObject().put("channelid", id).put("name", channel.optString("name")).put("thumb", pic("channel", id, "small"))
                .put("count", String.valueOf(channel.optJSONArray("songs").length()));
    }

    private static JSONObject topicJson(JSONObject topic) throws Exception {
        String code = topic.optString("code");
        return new JSONObject().put("code", code).put("name", topic.optString("name")).put("desc", topic.optString("desc"))
                .put("createTime", topic.optString("createTime")).put("pic", pic("topic", code, "big"))
                .put("pic_qq", pic("topic", code, "small")).put("pic_s640", pic("topic", code, "s640"));
    }

    private static JSONObject playlistJson(JSONObject playlist) throws Exception {
        String id = playlist.optString("listid");
        return new JSONObject().put("listid", id).put("title", playlist.optString("title")).put("tag", playlist.optString("tag"))
                .put("listenum", playlist.optInt("listenum")).put("collectnum", playlist.optInt("collectnum"))
                .put("pic_300", pic("playlist", id, "300")).put("pic_w300", pic("playlist", id, "w300")).put("width", 300).put("height", 300);
    }

    private static JSONObject sceneJson(JSONObject scene) throws Exception {
        String id = scene.optString("scene_id");
        return new JSONObject().put("scene_id", id).put("scene_name", scene.optString("scene_name")).put("icon", pic("scene", id, "icon"));
    }

    static String pic(String kind, String id, String size) {
        return Catalog.baseUrl() + "/file/pic/" + kind + "_" + id + "_" + size + ".png";
    }
}
