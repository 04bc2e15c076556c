/*
 * Checks what BaiduMTJ posts to the statistics service, using the requests that Recorder keeps
 * under "stats". serviceBodies skips the requests already recorded before a given point and keeps
 * only the /mtj/log bodies that contain a text. awaitServiceBody waits for one of them and parses
 * it as JSON. The test reports a 2500 ms link time on wifi and expects a body in the
 * "wifi_select_link_less_than_3" bucket. That body must carry the MTJ key, the version string and
 * the app token's client id as its channel.
 */
package com.baidu.music.log;

import static org.junit.Assert.assertEquals;

import com.baidu.music.SdkTestBase;
import com.baidu.music.WebConfig;
import com.baidu.music.oauth.OAuthHelper;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.Recorder;
import stubs.Request;

public class BaiduMTJTest extends SdkTestBase {

    /** Waits for a body posted to the statistics service after the first {@code from} requests that holds the text. */
    public static JSONObject awaitServiceBody(final int from, final String text) throws Exception {
        await(() -> !serviceBodies(from, text).isEmpty());
        return new JSONObject(serviceBodies(from, text).get(0));
    }

    /** The bodies posted to the statistics service after the first {@code from} requests that hold the text. */
    public static List<String> serviceBodies(int from, String text) {
        List<String> bodies = new ArrayList<String>();
        List<Request> received = Recorder.received("stats");
        // Math.min keeps subList in range when fewer requests exist than from. In that case the
        // sublist is empty instead of throwing.
        for (Request r : received.subList(Math.min(from, received.size()), received.size())) {
            String body = new String(r.body, StandardCharsets.UTF_8);
            if (r.path.equals("/mtj/log") && body.contains(text)) {
                bodies.add(body);
            }
        }
        return bodies;
    }

    @Test
    public void initOpensTheStatisticsAndALinkTimeGoesOutInItsNetworkBucket() throws Exception {
        authorize();
        // init runs again once the app token exists, and the channel asserted below is that
        // token's client id.
        initSdk();
        // The count is taken after init, so the bodies searched are only those sent after this
        // point.
        int from = Recorder.received("stats").size();
        long now = System.currentTimeMillis();
        // The start time is 2500 ms before the end time. On the wifi network that SdkTestBase
        // sets, that lands in the bucket for less than 3 named below.
        BaiduMTJ.getInstance(context).preSendSelectLinkTime(now - 2500, now);
        JSONObject body = awaitServiceBody(from, "\"wifi_select_link_less_than_3\"");
        assertEquals(WebConfig.MTJ_KEY, body.getString("appkey"));
        assertEquals("baidu-music_v3.2.1", body.getString("version"));
        assertEquals(OAuthHelper.getToken(context, "public_client_credentials_token").getClientId(),
                body.getString("channel"));
    }
}
