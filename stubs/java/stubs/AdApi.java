// Part of the stand-in server (stands in for the ad service, cube/*): it keeps what it is sent (Recorder "ad") and offers one
// audio ad for the first recommended catalog album: a short clip of the album's first song (a WAV) and its text copy,
// with tactics that make the ad due before the first song.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

public final class AdApi {
    private static final String PRE = "/rest/2.0/music/cube/";
    private static final String CLIP = "/cube/clip/"; // GET /cube/clip/<ad id>.wav
    private static final int CLIP_SECONDS = 2;
    private static final int COPY_SECONDS = 5; // the copy stays this long after the clip
    // afrequency: the ad comes before song 1, at most once per song, from second 0
    private static final String FREQUENCY = "1,1,0";
    private static int sLastTacticsId;

    static void register() {
        for (String endpoint : new String[] {"tactics", "material", "action", "start"}) {
            StubServer.route(PRE + endpoint, AdApi::api);
        }
        StubServer.route(CLIP, AdApi::clip);
    }

    private static Reply api(Request req) throws Exception {
        Recorder.record("ad", req);
        Reply denied = Tokens.check(req);
        if (denied != null) {
            return denied;
        }
        JSONObject album = album();
        String endpoint = req.path.substring(PRE.length());
        switch (endpoint) {
        case "tactics": {
            long now = System.currentTimeMillis() / 1000;
            int id;
            synchronized (AdApi.class) {
                id = ++sLastTacticsId;
            }
            return Reply.ok(new JSONObject().put("tactics_id", String.valueOf(id)).put("afrequency", FREQUENCY).put("minimum_time", "0")
                    .put("expire_time", String.valueOf(now + 3600)).put("now_time", String.valueOf(now)));
        }
        case "material": {
            String id = album.optString("album_id");
            String big = MusicApi.pic("album", id, "big");
            String copy = album.optString("title") + " - " + MusicApi.artistName(album);
            JSONObject display = new JSONObject().put("picture", big).put("pic_width", "32").put("pic_hight", "32")
                    .put("duration", String.valueOf(COPY_SECONDS)).put("weburl", big);
            JSONObject ad = new JSONObject().put("id", id).put("audio_url", "http://" + req.host + CLIP + id + ".wav")
                    .put("audio_duration", String.valueOf(CLIP_SECONDS * 1000)).put("audio_size", String.valueOf(clip(album).length))
                    .put("audio_type", "wav").put("audio_bitrate", String.valueOf(Catalog.SAMPLE_RATE * 16 / 1000))
                    .put("audio_picture", MusicApi.pic("album", id, "small")).put("link_url", big).put("info", copy)
                    .put("display_type", "2").put("display_content", display);
            return Reply.json(new JSONObject().put("error_code", 22000).put("result", new JSONArray().put(ad)));
        }
        case "action":
            if (!album.optString("album_id").equals(req.param("com_id"))) {
                return Reply.error(22005, "unknown com_id " + req.param("com_id"));
            }
            return Reply.json(new JSONObject().put("error_code", 22000));
        case "start":
            return Reply.json(new JSONObject().put("error_code", 22000));
        default:
            return Reply.error(22005, "unknown method " + endpoint);
        }
    }

    private static Reply clip(Request req) {
        JSONObject album = album();
        if (!req.path.equals(CLIP + album.optString("album_id") + ".wav")) {
            return Reply.text(404, "not found: " + req.path);
        }
        return Reply.bytes(200, "audio/wav", clip(album));
    }

    /** The album the ad is for: the first recommended one. */
    private static JSONObject album() {
        return Catalog.find("albums", "recommend", "1");
    }

    /** The first seconds of the album's first song: its WAV (44-byte header) cut short, with the sizes in the header set anew. */
    private static byte[] clip(JSONObject album) {
        String songId = MusicApi.songsOf("album_id", album.optString("album_id"), false).get(0).optString("song_id");
        byte[] song = Catalog.songFile(songId);
        byte[] clip = Arrays.copyOf(song, Math.min(song.length, 44 + CLIP_SECONDS * Catalog.SAMPLE_RATE * 2));
        le(clip, 4, clip.length - 8);
        le(clip, 40, clip.length - 44);
        return clip;
    }

    private static void le(byte[] bytes, int at, int value) {
        for (int i = 0; i < 4; i++) {
            bytes[at + i] = (byte) (value >> (8 * i));
        }
    }
}
