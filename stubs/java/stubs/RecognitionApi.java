// Part of the stand-in server (stands in for song recognition): song/audio looks a file up by its MD5 or its tags, song/afp by
// the checksums of the native audiofp stand-in (MD5 of the first and of the last 64 KiB of the file). Each is matched
// against the catalog's song files; a recording of no catalog song is unknown.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

public final class RecognitionApi {
    private static final int WINDOW = 64 * 1024;

    static void register() {
        StubServer.route("/rest/2.0/music/song/audio", RecognitionApi::audio);
        StubServer.route("/file/2.0/music/song/afp", RecognitionApi::afp);
    }

    /** GET song/audio: the file's whole MD5 (32 hex digits) or its title and artist. */
    private static Reply audio(Request req) throws Exception {
        Recorder.record("song/audio", req);
        Reply denied = Tokens.check(req);
        if (denied != null) {
            return denied;
        }
        JSONArray songs = Catalog.data().optJSONArray("songs");
        for (int i = 0; i < songs.length(); i++) {
            JSONObject song = songs.optJSONObject(i);
            if (Tokens.md5(Catalog.songFile(song.optString("song_id"))).equals(req.param("fmd5"))
                    || song.optString("title").equals(req.param("title")) && MusicApi.artistName(song).equals(req.param("artist"))) {
                return found(song);
            }
        }
        return Reply.error(22904, "no result");
    }

    /** POST song/afp (multipart, part "upload" the sample): frontmd5 and backmd5 as audiofp computes them. */
    private static Reply afp(Request req) throws Exception {
        Reply denied = Tokens.check(req);
        if (denied != null) {
            return denied;
        }
        JSONArray songs = Catalog.data().optJSONArray("songs");
        for (int i = 0; i < songs.length(); i++) {
            JSONObject song = songs.optJSONObject(i);
            byte[] file = Catalog.songFile(song.optString("song_id"));
            int window = Math.min(WINDOW, file.length);
            if (Tokens.md5(Arrays.copyOf(file, window)).equals(req.param("frontmd5"))
                    && Tokens.md5(Arrays.copyOfRange(file, file.length - window, file.length)).equals(req.param("backmd5"))) {
                return found(song);
            }
        }
        return Reply.error(22904, "no result");
    }

    private static Reply found(JSONObject song) throws Exception {
        return Reply.json(new JSONObject().put("error_code", 22000).put("song", MusicApi.songJson(song)));
    }
}
