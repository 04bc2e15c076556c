// Part of the stand-in server (stands in for the music open API's user calls): favourites, songlists, the private radio,
// user info and the lossless user calls. Each user's data lives in memory under the access token Tokens.issueUser gave out.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class UserApi {
    private static final String PRE = "/rest/2.0/";
    private static final String[] ENDPOINTS = {"music/favorite/delSongFavorite", "music/favorite/addSongFavorite",
            "music/favorite/getFavoriteSong", "music/favorite/isFavorite", "music/favorite/addList", "music/favorite/delList",
            "music/favorite/upList", "music/favorite/addListSong", "music/favorite/delListSong", "music/favorite/getList",
            "music/favorite/getListInfo", "music/favorite/getcollectsong", "music/radio/serv", "music/radio/getFavoriteSong",
            "music/radio/playAction", "music/user/getUserBaseInfo", "passport/users/getLoggedInUser", "music/lossless/usersonglist",
            "music/lossless/playinfo"};
    private static final String PRIVATE_CHANNEL = "private";
    private static final Map<String, User> sUsers = new HashMap<String, User>();
    private static int sLastUid = 700000;
    private static int sLastListId = 800000;

    private static final class User {
        final int uid = ++sLastUid;
        final List<String> favourites = new ArrayList<String>(); // song ids, newest first
        final Map<String, Songlist> songlists = new LinkedHashMap<String, Songlist>();
        final Set<String> neverPlay = new HashSet<String>(); // private radio action 1
    }

    private static final class Songlist {
        final String id = String.valueOf(++sLastListId);
        final String created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        final List<String> songs = new ArrayList<String>();
        String title;
    }

    static void register() {
        for (String endpoint : ENDPOINTS) {
            StubServer.route(PRE + endpoint, UserApi::api);
        }
    }

    private static Reply api(Request req) throws Exception {
        Recorder.record("user", req);
        Reply denied = Tokens.checkUser(req);
        if (denied != null) {
            return denied;
        }
        String token = req.param("access_token");
        synchronized (sUsers) {
            // Accounts are keyed by access token, so signing in again with a new token starts from
            // no favourites, songlists or never-play songs, and everything is lost when the JVM
            // ends; the real service keeps this data per user account.
            User user = sUsers.get(token);
            if (user == null) {
                user = new User();
                sUsers.put(token, user);
            }
            return handle(req.path.substring(PRE.length()), req, user);
        }
    }

    private static Reply handle(String endpoint, Request req, User user) throws Exception {
        List<String> ids = ids(req.param("songId"));
        Songlist list = user.songlists.get(req.param("id"));
        switch (endpoint) {
        case "music/favorite/addSongFavorite": {
            List<String> fail = unknown(ids);
            int before = user.favourites.size();
            for (String id : ids) {
                if (!fail.contains(id) && !user.favourites.contains(id)) {
                    user.favourites.add(0, id);
                }
            }
            if (fail.size() == ids.size()) {
                return Reply.error(22005, "unknown songId " + req.param("songId"));
            }
            return before == user.favourites.size() ? Reply.error(22322, "already a favourite") : done(fail);
        }
        case "music/favorite/delSongFavorite": {
            List<String> fail = new ArrayList<String>(ids);
            fail.removeAll(user.favourites);
            user.favourites.removeAll(ids);
            return fail.size() == ids.size() ? Reply.error(22005, "not a favourite: " + req.param("songId")) : done(fail);
        }
        case "music/favorite/getFavoriteSong":
        case "music/favorite/getcollectsong":
            return songList(user.favourites, req);
        case "music/favorite/isFavorite": {
            List<String> items = ids(req.param("item"));
            if (items.isEmpty()) {
                return Reply.error(22005, "item missing");
            }
            return Reply.ok(new JSONObject().put("id", user.favourites.containsAll(items) ? 1 : 0));
        }
        case "music/favorite/addList": {
            if (MusicApi.isEmpty(req.param("title"))) {
                return Reply.error(22005, "title missing");
            }
            list = new Songlist();
            list.title = req.param("title");
            user.songlists.put(list.id, list);
            return Reply.ok(new JSONObject().put("listId", list.id));
        }
        case "music/favorite/delList":
            if (list == null) {
                return Reply.error(22005, "unknown id " + req.param("id"));
            }
            user.songlists.remove(list.id);
            return done(new ArrayList<String>());
        case "music/favorite/upList":
            if (list == null || MusicApi.isEmpty(req.param("title"))) {
                return Reply.error(22005, "unknown id or title missing");
            }
            list.title = req.param("title");
            return done(new ArrayList<String>());
        case "music/favorite/addListSong": {
            List<String> fail = unknown(ids);
            if (list == null || fail.size() == ids.size()) {
                return Reply.error(22005, "unknown id or songId");
            }
            for (String id : ids) {
                if (!fail.contains(id) && !list.songs.contains(id)) {
                    list.songs.add(id);
                }
            }
            return done(fail);
        }
        case "music/favorite/delListSong": {
            if (list == null) {
                return Reply.error(22005, "unknown id or songId");
            }
            List<String> fail = new ArrayList<String>(ids);
            fail.removeAll(list.songs);
            if (fail.size() == ids.size()) {
                return Reply.error(22005, "unknown id or songId");
            }
            list.songs.removeAll(ids);
            return done(fail);
        }
        case "music/favorite/getList": {
            JSONArray lists = new JSONArray();
            for (Songlist each : MusicApi.page(new ArrayList<Songlist>(user.songlists.values()), req)) {
                lists.put(listJson(each));
            }
            return Reply.json(new JSONObject().put("total", user.songlists.size()).put("play_list", lists));
        }
        case "music/favorite/getListInfo":
            if (list == null) {
                return Reply.error(22005, "unknown id " + req.param("id"));
            }
            return Reply.json("1".equals(req.param("with_song")) ? listJson(list).put("songlist", songsJson(MusicApi.page(list.songs, req)))
                    : listJson(list));
        case "music/radio/serv":
            return channel(user, null);
        case "music/radio/getFavoriteSong":
            return Reply.ok(new JSONObject().put("list", songsJson(user.favourites)));
        case "music/radio/playAction": {
            String item = req.param("item_id");
            String action = req.param("action_no");
            if (!PRIVATE_CHANNEL.equals(req.param("ch_name")) || Catalog.song(item) == null) {
                return Reply.error(22005, "unknown ch_name or item_id");
            }
            if ("4".equals(action)) {
                user.favourites.remove(item);
                user.favourites.add(0, item);
            } else if ("5".equals(action)) {
                user.favourites.remove(item);
            } else if ("1".equals(action)) {
                user.neverPlay.add(item);
            } else if (!"0".equals(action) && !"2".equals(action)) {
                return Reply.error(22005, "unknown action_no " + action);
            }
            return channel(user, item);
        }
        case "music/user/getUserBaseInfo": {
            String uid = String.valueOf(user.uid);
            return Reply.ok(new JSONObject().put("uid", uid).put("username", "user" + user.uid)
                    .put("portrait", "user_" + user.uid).put("avatar_big", MusicApi.pic("user", uid, "big"))
                    .put("avatar_small", MusicApi.pic("user", uid, "small"))
                    .put("song_collect_num", String.valueOf(user.favourites.size()))
                    .put("user_gedan_num", String.valueOf(user.songlists.size())).put("userid", uid));
        }
        case "passport/users/getLoggedInUser":
            return Reply.json(new JSONObject().put("uid", String.valueOf(user.uid)).put("uname", "user" + user.uid));
        case "music/lossless/usersonglist": {
            // the songs this user bought in lossless quality: every lossless song of the catalog for a paying user, else none
            List<String> bought = new ArrayList<String>();
            JSONArray all = Catalog.data().optJSONArray("songs");
            boolean paid = BillingApi.isVip(req.param("access_token"));
            if (paid) {
                for (int i = 0; i < all.length(); i++) {
                    if (all.optJSONObject(i).optInt("lossless") == 1) {
                        bought.add(all.optJSONObject(i).optString("song_id"));
                    }
                }
            }
            return songList(bought, req);
        }
        case "music/lossless/playinfo": {
            JSONObject song = Catalog.song(req.param("song_id"));
            if (song == null) {
                return Reply.error(22005, "unknown song_id " + req.param("song_id"));
            }
            if (song.optInt("lossless") != 1) {
                return Reply.error(23300, "no lossless file of this song");
            }
            if (!BillingApi.isVip(req.param("access_token"))) {
                // not bought: no permission, which the player maps to 1001
                return Reply.error(22466, "no permission: lossless song not bought");
            }
            return MusicApi.losslessInfo(song);
        }
        default:
            return Reply.error(22005, "unknown method " + endpoint);
        }
    }

    /** The private channel: favourites first, then the rest of the catalog, without the songs never to play; after an action it goes on after that item. */
    private static Reply channel(User user, String after) throws Exception {
        List<String> songs = new ArrayList<String>(user.favourites);
        JSONArray all = Catalog.data().optJSONArray("songs");
        for (int i = 0; i < all.length(); i++) {
            String id = all.optJSONObject(i).optString("song_id");
            if (!songs.contains(id)) {
                songs.add(id);
            }
        }
        songs.removeAll(user.neverPlay);
        int at = songs.indexOf(after) + 1;
        List<String> next = new ArrayList<String>(songs.subList(at, songs.size()));
        next.addAll(songs.subList(0, at));
        next.remove(after);
        return Reply.ok(new JSONObject().put("ch_name", PRIVATE_CHANNEL).put("list", songsJson(next)));
    }

    private static JSONArray songsJson(List<String> ids) throws Exception {
        JSONArray songs = new JSONArray();
        for (String id : ids) {
            songs.put(MusicApi.songJson(Catalog.song(id)));
        }
        return songs;
    }

    private static Reply songList(List<String> ids, Request req) throws Exception {
        return Reply.json(new JSONObject().put("songnums", String.valueOf(ids.size())).put("songlist", songsJson(MusicApi.page(ids, req))));
    }

    private static JSONObject listJson(Songlist list) throws Exception {
        return new JSONObject().put("id", list.id).put("title", list.title).put("create_time", list.created).put("song_count", list.songs.size());
    }

    /** Success of a write; the ids that could not be handled go back as fail_song_id. */
    private static Reply done(List<String> fail) throws Exception {
        StringBuilder text = new StringBuilder();
        for (String id : fail) {
            text.append(text.length() == 0 ? "" : ",").append(id);
        }
        return Reply.ok(new JSONObject().put("fail_song_id", text.toString()));
    }

    /** The ids of a comma list that are no catalog song. */
    private static List<String> unknown(List<String> ids) {
        List<String> unknown = new ArrayList<String>();
        for (String id : ids) {
            if (Catalog.song(id) == null) {
                unknown.add(id);
            }
        }
        return unknown;
    }

    private static List<String> ids(String list) {
        List<String> ids = new ArrayList<String>();
        for (String id : Arrays.asList((list == null ? "" : list).split(","))) {
            if (id.trim().length() > 0) {
                ids.add(id.trim());
            }
        }
        return ids;
    }
}
