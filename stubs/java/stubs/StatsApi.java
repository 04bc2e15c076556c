// Part of the stand-in server (stands in for the statistics services): the v.gif usage logs and the statistics service that
// com.baidu.mtjstatsdk's DataCore posts to. It keeps everything it is sent (Recorder "stats") for tests to read.
package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class StatsApi {
    /** While true the statistics service answers 503, as when it can't be reached (Recorder "stats-refused" keeps what it refused). */
    private static volatile boolean sServiceDown;

    public static void setServiceDown(boolean down) {
        sServiceDown = down;
    }

    static void register() {
        StubServer.route("/v.gif", StatsApi::log);
        StubServer.route("/maamonitor/v.gif", StatsApi::log);
        StubServer.route("/mtj/log", StatsApi::service);
    }

    /** GET click.stats.example/v.gif, log.stats.example/maamonitor/v.gif, stats.example/v.gif: the log is the query. */
    private static Reply log(Request req) {
        Recorder.record("stats", req);
        return Reply.bytes(200, "image/gif", new byte[0]);
    }

    /** POST stats.example/mtj/log with one JSON object (events and game data of an app key). */
    private static Reply service(Request req) throws Exception {
        if (!"POST".equals(req.method)) {
            return Reply.text(405, "POST only");
        }
        if (sServiceDown) {
            Recorder.record("stats-refused", req);
            return Reply.text(503, "service unavailable");
        }
        JSONObject body;
        try {
            body = new JSONObject(new String(req.body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return Reply.text(400, "not a JSON object: " + e.getMessage());
        }
        Recorder.record("stats", req);
        JSONArray events = body.optJSONArray("events");
        return Reply.json(new JSONObject().put("received", events == null ? 0 : events.length()));
    }
}
