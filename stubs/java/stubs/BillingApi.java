// Part of the stand-in server (stands in for the billing service): the VIP products, orders, the payment check, the user's
// products and VIP state. It answers unpaid: it takes orders but confirms no payment, so nobody buys anything, unless a
// test's own call of setPaid makes a user a paying one. It keeps what it is sent (Recorder "billing").
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BillingApi {
    private static final String PRE = "/rest/2.0/music/";
    private static final String[] ENDPOINTS = {"pay/product", "pay/trade", "pay/callback", "user/buyvipcheck", "user/userProduct",
            "vip/uservipinfo"};
    // the VIP terms on offer: months, price in yuan
    private static final int[][] OFFERS = {{1, 15}, {3, 40}, {12, 150}};
    private static final Pattern TRADE_NO = Pattern.compile("out_trade_no=\"?(\\d+)");
    // orders made through pay/trade: out_trade_no -> access token of the buyer
    private static final Map<String, String> sOrders = new HashMap<String, String>();
    private static long sLastTradeNo = System.currentTimeMillis();
    // access tokens of the users a test made paying ones
    private static final Set<String> sPaid = new HashSet<String>();

    static void register() {
        for (String endpoint : ENDPOINTS) {
            StubServer.route(PRE + endpoint, BillingApi::api);
        }
    }

    /**
     * For tests only: makes the token's user a paying one (VIP, every lossless song of the catalog bought, orders
     * confirmed), or an unpaid one again.
     */
    public static void setPaid(String accessToken, boolean paid) {
        synchronized (sPaid) {
            if (paid) {
                sPaid.add(accessToken);
            } else {
                sPaid.remove(accessToken);
            }
        }
    }

    /** Whether the token's user has paid: only a test's setPaid makes one. Read by MusicApi and UserApi. */
    static boolean isVip(String accessToken) {
        synchronized (sPaid) {
            return sPaid.contains(accessToken);
        }
    }

    private static Reply api(Request req) throws Exception {
        Recorder.record("billing", req);
        Reply denied = Tokens.checkUser(req);
        if (denied != null) {
            return denied;
        }
        String token = req.param("access_token");
        String endpoint = req.path.substring(PRE.length());
        switch (endpoint) {
        case "pay/product":
        case "user/buyvipcheck":
            return Reply.ok(new JSONObject().put("product", product()));
        case "pay/trade": {
            int[] offer = offer(req.param("month"));
            if (offer == null) {
                return Reply.error(22005, "no VIP term of month " + req.param("month"));
            }
            String tradeNo;
            synchronized (sOrders) {
                tradeNo = String.valueOf(++sLastTradeNo);
                sOrders.put(tradeNo, token);
            }
            String orderInfo = "partner=\"" + req.param("partner") + "\"&out_trade_no=\"" + tradeNo + "\"&subject=\"VIP " + offer[0]
                    + "\"&total_fee=\"" + offer[1] + "\"";
            return Reply.ok(new JSONObject().put("orderInfo", orderInfo));
        }
        case "pay/callback": {
            Matcher m = TRADE_NO.matcher(req.param("content") == null ? "" : req.param("content"));
            String tradeNo = m.find() ? m.group(1) : null;
            synchronized (sOrders) {
                if (tradeNo == null || !token.equals(sOrders.get(tradeNo))) {
                    return Reply.error(22005, "no order of this user in content");
                }
            }
            if (!isVip(token)) {
                return Reply.error(22005, "order " + tradeNo + " is not paid");
            }
            return Reply.ok(new JSONObject().put("out_trade_no", tradeNo));
        }
        case "user/userProduct":
            // the products this user bought: the VIP product for a paying user, else none
            return Reply.ok(new JSONObject().put("product", isVip(token) ? new JSONArray().put(product()) : new JSONArray()));
        case "vip/uservipinfo":
            return Reply.ok(new JSONObject().put("level", isVip(token) ? "1" : "0").put("vip_start_time", "").put("vip_end_time", ""));
        default:
            return Reply.error(22005, "unknown method " + endpoint);
        }
    }

    /** The VIP product in the keys ProductList and FirmProductList parse, one detail per term. */
    private static JSONObject product() throws Exception {
        JSONArray detail = new JSONArray();
        for (int[] offer : OFFERS) {
            detail.put(new JSONObject().put("month", String.valueOf(offer[0])).put("money", String.valueOf(offer[1]))
                    .put("info", offer[0] + " month(s) of VIP for " + offer[1] + " yuan"));
        }
        return new JSONObject().put("name", "VIP").put("type", "comm").put("desc", "VIP membership, " + OFFERS.length + " terms")
                .put("detail", detail);
    }

    private static int[] offer(String month) {
        for (int[] offer : OFFERS) {
            if (String.valueOf(offer[0]).equals(month)) {
                return offer;
            }
        }
        return null;
    }
}
