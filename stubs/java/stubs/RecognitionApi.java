// Part of the stand-in server (stands in for song recognition): song/audio looks a file up by its MD5 or its tags, song/afp by
// the checksums of the native audiofp stand-in (MD5 of the first and of the last 64 KiB of the file). Each is matched
// against the catalog's song files; a recording of no catalog song is unknown.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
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
            String id = song.optString("song_id");
            String artist = Catalog.find("artists", "artist_id", song.optString("artist_id")).optString("name");
            if (hex(md5(Catalog.songFile(id))).equals(req.param("fmd5"))
                    || song.optString("title").equals(req.param("title")) && artist.equals(req.param("artist"))) {
                return found(id);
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
            String id = songs.optJSONObject(i).optString("song_id");
            byte[] file = Catalog.songFile(id);
            int window = Math.min(WINDOW, file.length);
            if (hex(md5(Arrays.copyOf(file, window))).equals(req.param("frontmd5"))
                    && hex(md5(Arrays.copyOfRange(file, file.length - window, file.length))).equals(req.param("backmd5"))) {
                return found(id);
            }
        }
        return Reply.error(22904, "no result");
    }

    private static Reply found(String songId) throws Exception {
        return Reply.json(new JSONObject().put("error_code", 22000).put("song", MusicApi.songJson(Catalog.song(songId))));
    }

    private static byte[] md5(byte[] data) throws Exception {
        return MessageDigest.getInstance("MD5").digest(data);
    }

    private static String hex(byte[] digest) {
        return String.format("%032x", new BigInteger(1, digest));
    }
}
