// Part of the stand-in server (stands in for the sign-in service): the tokens it issued, and the check of signed calls.
package stubs;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class Tokens {
    private static final SecureRandom sRandom = new SecureRandom();
    private static final Set<String> sAccessTokens = new HashSet<String>();
    private static final Set<String> sUserTokens = new HashSet<String>();
    private static final Map<String, String> sSecrets = new HashMap<String, String>();

    /**
     * Each call issues a fresh token set for any non-empty id and secret; no client list or stored
     * secret exists here.
     */
    public static synchronized String[] issueApp(String clientId, String secret) {
        if (clientId == null || clientId.length() == 0 || secret == null || secret.length() == 0) {
            return null;
        }
        return issue();
    }

    public static synchronized String[] issueUser() {
        String[] tokens = issue();
        sUserTokens.add(tokens[0]);
        return tokens;
    }

    public static synchronized boolean isUserToken(String accessToken) {
        return sUserTokens.contains(accessToken);
    }

    public static synchronized String secretOfSession(String sessionKey) {
        return sSecrets.get(sessionKey);
    }

    /** Like check, for the calls only a signed-in user may make: an issued user token, else error 110. */
    public static Reply checkUser(Request req) {
        Reply denied = check(req);
        return denied != null || isUserToken(req.param("access_token")) ? denied
                : Reply.error(110, "Access token invalid or no longer valid");
    }

    public static Reply check(Request req) {
        String token = req.param("access_token");
        if (token != null) {
            synchronized (Tokens.class) {
                // An issued access token stays valid until the JVM ends, since nothing removes it,
                // though the token answer states expires_in, after which an OAuth 2.0 server
                // refuses the token.
                return sAccessTokens.contains(token) ? null : Reply.error(110, "Access token invalid or no longer valid");
            }
        }
        String sessionKey = req.param("session_key");
        String sign = req.param("sign");
        String secret = sessionKey == null ? null : secretOfSession(sessionKey);
        if (secret == null || sign == null || req.param("timestamp") == null) {
            return Reply.error(110, "Access token invalid or no longer valid");
        }
        TreeMap<String, String> sorted = new TreeMap<String, String>(req.params);
        sorted.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(e.getKey()).append("=").append(e.getValue());
        }
        sb.append(secret);
        return md5(sb.toString()).equals(sign) ? null : Reply.error(110, "Invalid signature");
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The MD5 of the bytes in 32 hex digits. */
    static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String[] issue() {
        String[] tokens = {random(), random(), random()};
        sAccessTokens.add(tokens[0]);
        sSecrets.put(tokens[1], tokens[2]);
        return tokens;
    }

    private static String random() {
        return String.format("%032x", new BigInteger(128, sRandom));
    }
}
