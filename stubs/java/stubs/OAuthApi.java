// Part of the stand-in server (stands in for the sign-in service): /oauth/2.0/token and /oauth/2.0/authorize.
package stubs;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class OAuthApi {
    private static final long EXPIRES_IN = 30L * 24 * 3600;
    // client ids that got an app token; only they may ask a user to authorize
    private static final Set<String> sClients = new HashSet<String>();

    static void register() {
        StubServer.route("/oauth/2.0/token", OAuthApi::token);
        StubServer.route("/oauth/2.0/authorize", OAuthApi::authorize);
    }

    private static Reply token(Request req) throws Exception {
        if (!"client_credentials".equals(req.param("grant_type"))) {
            return error("unsupported_grant_type", "grant_type must be client_credentials");
        }
        String clientId = req.param("client_id");
        // Any non-empty client id and secret are accepted here, so invalid_client comes back only
        // when one is missing or empty, whereas an OAuth 2.0 server checks the secret against the
        // client it registered.
        String[] tokens = Tokens.issueApp(clientId, req.param("client_secret"));
        if (tokens == null) {
            return error("invalid_client", "unknown client id or wrong client secret");
        }
        synchronized (sClients) {
            sClients.add(clientId);
        }
        String scope = req.param("scope");
        JSONObject json = new JSONObject();
        json.put("access_token", tokens[0]);
        // This refresh token is random and kept nowhere, and the grant check above refuses every
        // other grant, so it can never be redeemed.
        json.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        json.put("session_key", tokens[1]);
        json.put("session_secret", tokens[2]);
        json.put("scope", scope == null ? "basic" : scope);
        json.put("expires_in", EXPIRES_IN);
        return Reply.json(json);
    }

    private static Reply authorize(Request req) throws Exception {
        String redirect = req.param("redirect_uri");
        if (redirect == null) {
            return Reply.text(400, "redirect_uri missing");
        }
        String clientId = req.param("client_id");
        boolean known;
        synchronized (sClients) {
            known = sClients.contains(clientId);
        }
        if (!known) {
            return Reply.redirect(redirect + "#error=invalid_client&error_description=" + URLEncoder.encode("unknown client id", "UTF-8"));
        }
        String[] tokens = Tokens.issueUser();
        return Reply.redirect(redirect + "#access_token=" + tokens[0] + "&session_key=" + tokens[1] + "&session_secret=" + tokens[2]
                + "&expires_in=" + EXPIRES_IN);
    }

    private static Reply error(String error, String description) throws Exception {
        JSONObject json = new JSONObject().put("error", error).put("error_description", description);
        return Reply.bytes(400, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
