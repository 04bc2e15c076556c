// Part of the stand-in server (stands in for the SDK's remote services): one answer of a route.
package stubs;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class Reply {
    final int status;
    final String contentType;
    final byte[] body;
    final String location;
    // bytes a second at which the body is sent; 0 sends it at once
    int rate;

    private Reply(int status, String contentType, byte[] body, String location) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
        this.location = location;
    }

    public static Reply json(JSONObject body) {
        return new Reply(200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    /** Success of a music open API call: error_code 22000 and the result. */
    public static Reply ok(JSONObject result) {
        try {
            return json(new JSONObject().put("error_code", 22000).put("result", result));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Reply error(int errorCode, String msg) {
        try {
            return json(new JSONObject().put("error_code", errorCode).put("error_msg", msg));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Reply bytes(int status, String contentType, byte[] body) {
        return new Reply(status, contentType, body, null);
    }

    public static Reply text(int status, String text) {
        return bytes(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply redirect(String location) {
        return new Reply(302, "text/plain; charset=utf-8", new byte[0], location);
    }

    /** This answer with its body sent at the given bytes a second, as over a slow link. */
    public Reply paced(int bytesPerSecond) {
        rate = bytesPerSecond;
        return this;
    }
}
