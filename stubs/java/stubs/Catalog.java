// Part of the stand-in server (stands in for the music open API): the catalog data file stubs/catalog.json and the song files made from it.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The catalog data file stubs/catalog.json, loaded once. */
public final class Catalog {
    static final int SAMPLE_RATE = 8000;
    private static JSONObject sData;
    private static final Map<String, byte[]> sFiles = new HashMap<String, byte[]>();

    public static synchronized JSONObject data() {
        if (sData == null) {
            try {
                sData = new JSONObject(new String(Files.readAllBytes(StubServer.file("catalog.json").toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("stubs/catalog.json", e);
            }
        }
        return sData;
    }

    public static JSONObject song(String songId) {
        return find("songs", "song_id", songId);
    }

    public static synchronized byte[] songFile(String songId) {
        byte[] file = sFiles.get(songId);
        if (file == null) {
            JSONObject song = song(songId);
            if (song != null) {
                file = wav(song.optInt("duration"), 300 + (int) (Long.parseLong(songId) % 40) * 20);
                sFiles.put(songId, file);
            }
        }
        return file;
    }

    public static String baseUrl() {
        return "http://openapi.baidu.com";
    }

    /** The catalog item of the given list whose key holds the value, or null. */
    static JSONObject find(String list, String key, String value) {
        JSONArray items = data().optJSONArray(list);
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item.optString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    /** 16-bit mono PCM at 8000 Hz: a sine tone of the given pitch. */
    private static byte[] wav(int seconds, int hz) {
        int samples = seconds * SAMPLE_RATE;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples * 2);
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        le(out, 36 + samples * 2, 4);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        le(out, 16, 4);
        le(out, 1, 2);                  // PCM
        le(out, 1, 2);                  // mono
        le(out, SAMPLE_RATE, 4);
        le(out, SAMPLE_RATE * 2, 4);    // byte rate
        le(out, 2, 2);                  // block align
        le(out, 16, 2);                 // bits per sample
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        le(out, samples * 2, 4);
        for (int i = 0; i < samples; i++) {
            le(out, (int) (Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE) * 8000), 2);
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }
}
