/*
 * Reads the active network from ConnectivityManager and the SIM from TelephonyManager to classify
 * the connection and pick HTTP proxies. Every network check goes through getActiveNetworkInfo, so
 * a null context or a missing service reads as no network rather than throwing. fillProxy puts the
 * system mobile proxy on request params. getUnicomProxy builds a flow-free proxy from addresses
 * stored in preferences, choosing the WAP or the normal pair by the network's extra info.
 */
package com.baidu.music.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;

import com.baidu.music.helper.PreferencesHelper;
import com.baidu.utils.TextUtil;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpParams;

public class NetworkUtil {

    private static final String NETWORK_STATE_NONE = "0";
    private static final String NETWORK_STATE_WIFI = "1";
    private static final String NETWORK_STATE_MOBILE = "2";

    private NetworkUtil() {
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

    /**
     * A network counts only when it is connected and of the given type, so a wifi network that is
     * still connecting gives false.
     */
    private static boolean isConnected(NetworkInfo info, int type) {
        return info != null && info.isConnected() && info.getType() == type;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        return isConnected(getActiveNetworkInfo(context), ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isUsingMobileNetwork(Context context) {
        return isConnected(getActiveNetworkInfo(context), ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * "1" for wifi, "2" for a mobile network, "0" otherwise.
     */
    public static String getNetworkState(Context context) {
        // Only the one active network is inspected, so with both radios up the result follows
        // whichever network Android made active.
        NetworkInfo info = getActiveNetworkInfo(context);
        if (isConnected(info, ConnectivityManager.TYPE_WIFI)) {
            return NETWORK_STATE_WIFI;
        }
        if (isConnected(info, ConnectivityManager.TYPE_MOBILE)) {
            return NETWORK_STATE_MOBILE;
        }
        return NETWORK_STATE_NONE;
    }

    /**
     * True for a China Unicom SIM (operator 46001, 46006 or 46009).
     */
    public static boolean isUniomSim(Context context) {
        if (context == null) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        // getSimOperator gives the SIM's MCC+MNC, e.g. "46001". An empty or null value matches
        // none of the three and gives false.
        String operator = tm.getSimOperator();
        return "46001".equals(operator) || "46006".equals(operator)
                || "46009".equals(operator);
    }

    /**
     * Puts the proxy of the current mobile network into the params. Nothing is set on wifi or
     * when no proxy is configured.
     */
    public static void fillProxy(Context context, HttpParams params) {
        if (params == null || !isUsingMobileNetwork(context)) {
            return;
        }
        // No default proxy shows as a null host or port -1, and the check below then leaves the
        // params untouched.
        String host = Proxy.getDefaultHost();
        int port = Proxy.getDefaultPort();
        if (!TextUtil.isEmpty(host) && port > 0) {
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, port));
        }
    }

    /**
     * The Unicom flow-free proxy, or null when it is not to be used: no flow-free service, not on
     * a mobile network, or no proxy address stored.
     */
    public static HttpHost getUnicomProxy(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // This check comes first, so the preferences are never read when the phone is off mobile
        // data.
        if (!isConnected(info, ConnectivityManager.TYPE_MOBILE)) {
            return null;
        }
        PreferencesHelper preferences = PreferencesHelper.getPreferences(context);
        if (!preferences.isFlowFree()) {
            return null;
        }
        String url;
        String port;
        // Example: extra info "3gwap" contains "wap", so the WAP host and port are used; "3gnet"
        // uses the normal pair.
        if (isWapNetwork(info)) {
            url = preferences.getFlowProxyWapUrl();
            port = preferences.getFlowProxyWapPort();
        } else {
            url = preferences.getFlowProxyUrl();
            port = preferences.getFlowProxyPort();
        }
        if (TextUtil.isEmpty(url) || TextUtil.isEmpty(port)) {
            return null;
        }
        // A port that is not a number, even after trimming, gives null instead of an exception.
        try {
            return new HttpHost(url, Integer.parseInt(port.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean isWapNetwork(NetworkInfo info) {
        // The match runs on lower-cased extra info, so "CMWAP" also counts as WAP; missing extra
        // info counts as not WAP.
        if (info == null || info.getExtraInfo() == null) {
            return false;
        }
        return info.getExtraInfo().toLowerCase().contains("wap");
    }
}
