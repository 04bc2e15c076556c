/*
 * Client of an outside service, the statistics server: the events and settings handed over by
 * StatSDKService and the game data of the registered GameCacheLoadListener are sent as one JSON
 * object by HTTP POST to http://stats.example/mtj/log.
 */
package com.baidu.mtjstatsdk;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mtjstatsdk.util.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the statistics per app key and sends them. Each event, and each change of the game data,
 * schedules a send after the key's sender delay (seconds, 0 = at once); what is recorded meanwhile
 * goes along. A key of SDK type "2" (game) also sends the listener's cached game data, which the
 * listener resets once the server has accepted it. Events of a failed send wait for the next one.
 */
public class DataCore {

    private static final String TAG = "statsdk";

    private static final String LOG_URL = "http://stats.example/mtj/log";

    private static final String SDK_TYPE_GAME = "2";

    private static final int TIMEOUT = 10000;

    /**
     * Events kept per key while the server cannot be reached; the oldest are dropped beyond it.
     */
    private static final int MAX_EVENT_COUNT = 1000;

    private static DataCore instance;

    /**
     * Guards the key data and every call of the cache listener.
     */
    private final Object mCoreDataLock = new Object();

    private GameCacheLoadListener mCacheListener;

    private Context mContext;

    private final HashMap<String, KeyData> mKeyData = new HashMap<String, KeyData>();

    private final ScheduledExecutorService mSender = Executors
            .newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "StatSDKSender");
                    t.setDaemon(true);
                    return t;
                }
            });

    /**
     * Settings and unsent events of one app key.
     */
    private static class KeyData {
        String channel = "";
        boolean saveChannel = false;
        String versionName = "";
        String sdkType = "";
        int sendDelay = 0;
        List<Integer> onFlags = new ArrayList<Integer>();
        List<JSONObject> events = new ArrayList<JSONObject>();
        boolean sendScheduled = false;
    }

    private DataCore() {
    }

    /**
     * There is one DataCore for all app keys; each call passes its key again.
     */
    public static synchronized DataCore getInstance(String appKey) {
        if (instance == null) {
            instance = new DataCore();
        }
        return instance;
    }

    public boolean haveSetCacheLogWithCoreDataLock() {
        synchronized (mCoreDataLock) {
            return mCacheListener != null;
        }
    }

    public void setCacheLogWithCoreDataLock(GameCacheLoadListener listener) {
        synchronized (mCoreDataLock) {
            mCacheListener = listener;
        }
    }

    public void setSDKType(String appKey, String type) {
        synchronized (mCoreDataLock) {
            getKeyData(appKey).sdkType = type == null ? "" : type;
        }
    }

    /**
     * Turns on a feature, given by its flag, for the key; the flags are sent with the key's data.
     */
    public void setOn(Context context, int flag, String appKey) {
        setContext(context);
        synchronized (mCoreDataLock) {
            List<Integer> flags = getKeyData(appKey).onFlags;
            if (!flags.contains(flag)) {
                flags.add(flag);
            }
        }
    }

    void setAppChannel(Context context, String channel, boolean saveChannel, String appKey) {
        setContext(context);
        synchronized (mCoreDataLock) {
            KeyData data = getKeyData(appKey);
            data.channel = channel == null ? "" : channel;
            data.saveChannel = saveChannel;
        }
    }

    void setAppVersionName(String versionName, String appKey) {
        synchronized (mCoreDataLock) {
            getKeyData(appKey).versionName = versionName == null ? "" : versionName;
        }
    }

    void setLogSenderDelayed(int delay, String appKey) {
        synchronized (mCoreDataLock) {
            getKeyData(appKey).sendDelay = delay < 0 ? 0 : delay;
        }
    }

    void onEvent(Context context, String eventId, String label, int acc, String appKey) {
        setContext(context);
        // Without an app key the server cannot file the event.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(eventId)) {
            LogUtil.error(TAG, "onEvent dropped, appKey and eventId can not be empty");
            return;
        }
        synchronized (mCoreDataLock) {
            KeyData data = getKeyData(appKey);
            try {
                JSONObject event = new JSONObject();
                event.put("id", eventId);
                event.put("label", label == null ? "" : label);
                event.put("acc", acc);
                event.put("t", System.currentTimeMillis());
                data.events.add(event);
            } catch (JSONException e) {
                LogUtil.error(TAG, "onEvent error:" + e.getMessage());
                return;
            }
            trimEvents(data);
            scheduleSend(appKey, data);
        }
    }

    /**
     * Called by the game statistics once a change of the key's game data is recorded.
     */
    public void onGameData(Context context, String appKey) {
        setContext(context);
        synchronized (mCoreDataLock) {
            scheduleSend(appKey, getKeyData(appKey));
        }
    }

    private void setContext(Context context) {
        if (context == null) {
            return;
        }
        synchronized (mCoreDataLock) {
            Context appContext = context.getApplicationContext();
            mContext = appContext != null ? appContext : context;
        }
    }

    private KeyData getKeyData(String appKey) {
        KeyData data = mKeyData.get(appKey);
        if (data == null) {
            data = new KeyData();
            mKeyData.put(appKey, data);
        }
        return data;
    }

    private void scheduleSend(final String appKey, KeyData data) {
        if (data.sendScheduled) {
            return;
        }
        data.sendScheduled = true;
        mSender.schedule(new Runnable() {
            @Override
            public void run() {
                send(appKey);
            }
        }, data.sendDelay, TimeUnit.SECONDS);
    }

    /**
     * Runs on the sender thread. The game data tasks wait for it (they lock this DataCore), so
     * nothing recorded during a send is lost when the sent game data is cleared.
     */
    private synchronized void send(String appKey) {
        List<JSONObject> events;
        JSONArray gameData = null;
        GameCacheLoadListener listener;
        Context context;
        JSONObject body = new JSONObject();

        synchronized (mCoreDataLock) {
            KeyData data = getKeyData(appKey);
            data.sendScheduled = false;
            events = data.events;
            data.events = new ArrayList<JSONObject>();
            listener = mCacheListener;
            context = mContext;

            if (SDK_TYPE_GAME.equals(data.sdkType) && listener != null && context != null) {
                gameData = loadGameCache(listener, context, appKey);
            }

            try {
                body.put("appkey", appKey);
                body.put("sdktype", data.sdkType);
                body.put("channel", data.channel);
                body.put("savechannel", data.saveChannel);
                body.put("version", data.versionName);
                body.put("on", new JSONArray(data.onFlags));
                body.put("time", System.currentTimeMillis());
                body.put("events", new JSONArray(events));
                body.put("game", gameData == null ? new JSONArray() : gameData);
            } catch (JSONException e) {
                LogUtil.error(TAG, "send error:" + e.getMessage());
                return;
            }
        }

        boolean sent = post(body.toString());

        synchronized (mCoreDataLock) {
            if (sent) {
                if (gameData != null && gameData.length() > 0) {
                    try {
                        listener.clearDataCoreHashWithAPPKey(context, appKey);
                    } catch (Exception e) {
                        LogUtil.error(TAG, "clearDataCoreHashWithAPPKey error:" + e);
                    }
                }
            } else {
                // Put the unsent events back in front of the ones recorded meanwhile.
                KeyData data = getKeyData(appKey);
                events.addAll(data.events);
                data.events = events;
                trimEvents(data);
            }
        }
    }

    /**
     * Drops the oldest events beyond MAX_EVENT_COUNT.
     */
    private void trimEvents(KeyData data) {
        while (data.events.size() > MAX_EVENT_COUNT) {
            data.events.remove(0);
        }
    }

    /**
     * Brings the key's cache file up to date and returns its content. An empty account map is not
     * written, as that would replace data of an earlier run that was never sent.
     */
    private JSONArray loadGameCache(GameCacheLoadListener listener, Context context, String appKey) {
        try {
            HashMap<String, Object> accounts = listener.getBDGameAccountHashMap(appKey);
            if (accounts != null && !accounts.isEmpty()) {
                listener.writeLogToFile(context, appKey);
            }
            return listener.getCacheLog(context, appKey);
        } catch (Exception e) {
            LogUtil.error(TAG, "loadGameCache error:" + e);
            return null;
        }
    }

    /**
     * True when the server answered 2xx.
     */
    private boolean post(String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(LOG_URL).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            byte[] bytes = body.getBytes("UTF-8");
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                in.close();
            }
            LogUtil.debug(TAG, "send statuscode:" + code + ", body:" + body);
            return code >= 200 && code < 300;
        } catch (Exception e) {
            LogUtil.error(TAG, "send failed:" + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
