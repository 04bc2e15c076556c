// Part of the stand-in server (stands in for the carrier data plan service that UnicomFlowHelper asks): nobody has subscribed.
// It keeps what it is sent (Recorder "flow").
package stubs;

import org.json.JSONObject;

public final class FlowApi {
    private static final String CHECK = "baidu.ting.flow.checkProduct";

    static void register() {
        StubServer.route("/v1/restserver/ting", FlowApi::api);
    }

    private static Reply api(Request req) throws Exception {
        Recorder.record("flow", req);
        if (!CHECK.equals(req.param("method"))) {
            return Reply.error(22005, "unknown method " + req.param("method"));
        }
        String phone = req.param("phone_no");
        if (MusicApi.isEmpty(phone) && MusicApi.isEmpty(req.param("unikey"))) {
            return Reply.error(22005, "phone_no or unikey missing");
        }
        // user_status 0: the number (or device) has no data plan product
        JSONObject result = new JSONObject().put("phone_no", phone == null ? "" : phone).put("user_status", 0).put("membership", 0)
                .put("nowtime", String.valueOf(System.currentTimeMillis() / 1000));
        return Reply.ok(result);
    }
}
