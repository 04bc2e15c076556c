/*
 * Builds query-string statistics URLs for playback, user actions and ad events, and uploads them
 * as HTTP GET requests on a low-priority thread pool. Most getters return one "key=value" fragment
 * made by the three getKeyAndValue overloads. getCommonUrl, getBehaviourUrl and getAdCommonUrl
 * join such fragments with "&" after a fixed base address. writeUrltoDb stores URLs AES-encrypted
 * in a local database, limited by a pending counter, and sendStartLog later decrypts them, queues
 * them for upload and clears the table. The single instance from createInstance also holds mutable
 * ad-timing state (start timestamp, elapsed times, buffer count, last tactics and listen ids) that
 * callers reset and read between ad rounds.
 */
package com.baidu.music.log;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;

import com.baidu.algorithm.aes.AES;
import com.baidu.android.common.util.DeviceId;
import com.baidu.music.Config;
import com.baidu.music.login.LoginManager;
import com.baidu.music.manager.Job;
import com.baidu.music.manager.MinPriorityThreadPool;
import com.baidu.music.model.User;
import com.baidu.music.net.HttpHelper;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.music.util.DeviceUtil;
import com.baidu.music.util.LogUtil;
import com.baidu.utils.FileUtil;
import com.baidu.utils.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Singleton with a private constructor, so every caller shares one instance, its cached device
 * model and its ad-timing fields.
 */
public class LogHelper {

    private static final String TAG = "LogHelper";

    // 加密的密钥
    private static final String KEY = "YOUR_AES_KEY";
    
    // 单例对象
    private static LogHelper mInstance = null;

    // httpclient，用于发送消息
    private static DefaultHttpClient mHttpClient = null;

    /**
     * Static and set by the constructor; every getter that reads packages, location, connectivity
     * or files goes through it, so createInstance must have run first.
     */
    private static Context mContext = null;
    // 待发送log的数量
    private int mPendingSize = -1;
    // 数据库中最多容纳的待发送log的数量
    private static final int MAX_CACHE_COUNT = 20;

    private DeviceUtil mDeviceInfo;

    // 记录第一次启动的目标文件
    private static final String FILE = "first_launch";

    // 基本的logurl地址
    private static final String BASE_URL = "http://click.stats.example/v.gif?";

    public static final String TAG_ACTION = "action";
    public static final String TAG_LUID = "luid";
    public static final String TAG_GPS = "gps";
    public static final String TAG_TIME_ZONE = "timezone";
    public static final String TAG_VERSION = "ver";

    private static final String ACTION_START = "start";// 启动事件
    private static final String ACTION_PLAY = "play";// 播放
    private static final String ACTION_LOCALPLAY = "localplay";// 本地播放
    private static final String ACTION_DOWNLOAD = "dl";// 下载
    private static final String ACTION_LYRIC = "lrc";// 歌词
    private static final String ACTION_IMAGE = "img";// 图片
    private static final String ACTION_INSTALL = "install";
    public static final String ACTION_ADD_FAV = "af";// 收藏
    public static final String ACTION_CANCEL_FAV = "cf";// 取消收藏
    private static final String ACTION_SETTINGS = "setting";// 设置界面
    public static final String ACTION_SEARCH = "search";// 搜索
    public static final String ACTION_SHARE = "share";// 分享
    public static final String ACTION_BEHAVIOUR = "behaviour";// 行为上报
    public static final String ACTION_LOADTACTIC = "loadtactic";// 加载广告策略
    public static final String ACTION_LOADMATIERAL = "loadmatieral";// 加载广告单元
    public static final String ACTION_PLAYSTART = "playstart";// 播放广告素材
    public static final String ACTION_PLAY100MS = "play100ms";// 播放广告素材持续时间
    public static final String ACTION_PLAYEND = "playend";// 广告播放完成
    public static final String ACTION_LOADPIC = "loadpic";// 广告图片加载完成

    public static final int ACTION_START_TYPE = 0;
    public static final int ACTION_PLAY_TYPE = 1;
    public static final int ACTION_DOWNLOAD_TYPE = 2;
    public static final int ACTION_LYRIC_TYPE = 3;
    public static final int ACTION_IMAGE_TYPE = 4;
    public static final int ACTION_ADD_FAV_TYPE = 5;
    public static final int ACTION_CANCEL_FAV_TYPE = 6;
    public static final int ACTION_SETTINGS_TYPE = 7;
    public static final int ACTION_SEARCH_TYPE = 8;
    public static final int ACTION_SHARE_TYPE = 9;
    public static final int ACTION_INSTALL_TYPE = 10;
    public static final int ACTION_LOCALPLAY_TYPE = 11;
    public static final int ACTION_BEHAVIOUR_TYPE = 12;
    public static final int ACTION_LOADTACTIC_TYPE = 13;
    public static final int ACTION_LOADMATIERAL_TYPE = 14;
    public static final int ACTION_PLAYSTART_TYPE = 15;
    public static final int ACTION_PLAY100MS_TYPE = 16;
    public static final int ACTION_PLAYEND_TYPE = 17;
    public static final int ACTION_LOADPIC_TYPE = 18;

    /**
     * The separator between key and value, despite its name; every getKeyAndValue overload writes
     * it right after the key.
     */
    public static final String SEPARATE_DOT = "=";

    public static final String PARAM_SEP = "&";

    public static final String TAG_PID = "pid";
    private int mDefaultPid = 121;// b端的发送者

    public static final String TAG_REF = "ref";
    private String mDefaultRef = "sdk";// b端的在sdk上的来源

    public static final String TAG_TIME = "time";
    public static final String TAG_UID = "cuid";
    private static final String PARAM_IMEI = "IMEI";
    private static final String PARAM_MEID = "MEID";
    private String mUid = "";// 设备uid

    public static final String TAG_PRODUCT = "type";
    private static final String PRODUCT_TING = "7";// 产品类型

    public static final String TAG_DEVICE = "mod";
    private static final String DEVICE_ANDROID = "android";// 设备

    public static final String TAG_DEVICE_MODEL = "dm";
    private String mDeviceModel = "";// 设备型号

    public static final String TAG_SYSTEM_VERSION = "sv";

    public static final String TAG_MODEL_TYPE = "mt";
    public static final String TAG_CARRIOR = "carrier";

    public static final String TAG_MARKET_CHANNEL = "mc";

    public static final String TAG_MARKET_CHANNEL_ENCODE = "mcs";

    // 成功、失败
    public static final String TAG_SUCCESS = "s";

    // 请求耗时
    public static final String TAG_CONNECT_TIME = "ct";

    /**
     * Upper bound in milliseconds (30 000) that getConnectTime clamps to.
     */
    public static final long MAX_CONNECT_TIME = 30 * 1000;

    // 是否首次使用
    public static final String TAG_FIRST_LAUNCHER = "fl";
    public int mFirstLauncher = -1;// 首次使用

    // 启动时间
    public static final String TAG_LAUNCHER_TIME = "lt";
    // 启动耗时
    public static final String TAG_RUNNING_DURATION = "rd";

    // 歌曲百度id、版本
    public static final String TAG_SONG_UID = "suid";
    public static final String TAG_SONG_VERSION = "svs";
    // 歌手
    public static final String TAG_SINGER = "singer";

    // 歌手百度id
    public static final String TAG_SINGERID = "singerid";


    // 歌曲名称
    public static final String TAG_TRACK_TITLE = "title";
    // 专辑
    public static final String TAG_ALBUM = "album";
    // 来源
    public static final String TAG_SONG_FROM = "from";
    // 二级来源
    public static final String TAG_SONG_FROM2 = "from2";

    private static final String FROM_SDK = "SDK";

    public static final String TAG_SOURCE = "source";
    private static final String SOURCE_ONLINE = "online";
    
    // 播放时间长度、播放开始时间、播放总时长、收藏页面
    public static final String TAG_TOTAL_TIME = "tt";

    public static final String TAG_BEGIN_TIME = "st";

    public static final String TAG_PLAYED_TIME = "pt";

    /**
     * Twenty minutes in milliseconds, 1 200 000.
     */
    public static final long MAX_PLAY_TIME = 20 * 60 * 1000;

    public static final String TAG_SONG_IN_LIST = "list";
    private String mSongInList = "";

    // 是否无损
    public static final String TAG_SONG_IS_LOSSLESS = "ndq";

    public static final String TAG_FACTORY = "fac";
    public static final String TAG_SDK_VERSION = "v";

    public static final String TAG_NETWORK_STATE = "ns";
    /**
     * Codes written by getNetworkState: 0 for no network or another type, 1 for mobile, 2 for
     * wifi; getAdNet uses the same constants with wifi and mobile exchanged.
     */
    private static final int NETWORK_STATE_UNKNOWN = 0;// 未知网络
    private static final int NETWORK_STATE_CELL = 1;// 移动网络
    private static final int NETWORK_STATE_WIFI = 2;// wifi

    // 广告统计上报地址
    private static final String AD_URL = "http://log.stats.example/maamonitor/v.gif?";
    /**
     * 广告加载时间（从广告策略到开始加载） s2l
     */
    public static final String AD_TAG_S2L = "s2l";
    /**
     * 加载时间（从开始加载到加载结束） l2p
     */
    public static final String AD_TAG_L2P = "l2p";
    /**
     * 图片时间（从图片开始到图片结束） pic2load
     */
    public static final String AD_TAG_PIC2LOAD = "pic2load";
    /**
     * 缓存次数buffct
     */
    public static final String AD_TAG_BUFFCT = "buffct";
    /**
     * 用户代理
     */
    public static final String AD_TAG_UA = "ua";
    /**
     * 网络 net
     */
    public static final String AD_TAG_NET = "net";
    /**
     * 来源
     */
    public static final String AD_TAG_FROM = "from";

    /**
     * 产品名
     */
    public static final String AD_TAG_PRODUCT = "product";

    /**
     * 软件版本号
     */
    public static final String AD_TAG_VERSION = "version";
    /**
     * These keys are added by getAdCommonUrl only when the matching current* field is non-null.
     */
    public static final String AD_TAG_TACTICS_ID = "tactics_id";
    public static final String AD_TAG_LISTEN_TYPE = "listen_type";
    public static final String AD_TAG_LISTEN_TYPE_ID = "listen_type_id";
    public static final String AD_TAG_TIMESTAMP = "timestamp";
    public static final String AD_TAG_COM_ID = "com_id";
    /**
     * 不同的播放方式对应不同的类型
     */
    public static final String AD_TAG_LISTEN_TYPE_SINGER = "1";//歌手
    public static final String AD_TAG_LISTEN_TYPE_ALBUM = "2";//专辑
    public static final String AD_TAG_LISTEN_TYPE_PLAYLIST = "3";//歌单
    public static final String AD_TAG_LISTEN_TYPE_TOPLIST = "4";//百度榜单
    public static final String AD_TAG_LISTEN_TYPE_CUSTOM = "5";//私人FM
    public static final String AD_TAG_LISTEN_TYPE_SCENE = "6";//精彩场景歌曲
    public static final String AD_TAG_LISTEN_TYPE_RADIO = "7";//电台场景歌曲
    public static final String AD_TAG_LISTEN_TYPE_TEMPLIST = "8";//临时列表
    public static final String AD_TAG_LISTEN_TYPE_SPECIAL_AD = "9";//特殊定制广告
    public static final String AD_TAG_LISTEN_TYPE_FAVORITE = "10";//我喜欢的音乐
    
    /**
     * 广告计时的起始时间戳
     */
    public long timestamp = -1;
    /**
     * 广告加载时间（从广告策略到开始加载）s2l
     */
    public long S2L = -1;

    /**
     * 加载时间 l2p
     */
    public long L2P = -1;
    /**
     * 缓存成功次数 buffct
     */
    public long buffct = 0;

    /**
     * 图片时间(从图片开始到图片结束) pic2load
     */
    public long PIC2LOAD = -1;

    // 统计用来源
    public String from = "open";

    // 产品名
    public String product = "music";

    /**
     * 获取最后一轮广告的策略id tactics_id
     */
    public String currentTacticsId = null;

    /**
     * 最后一轮操作类型 listen_type
     */
    public String currentListenType = null;

    /**
     * 当前最后一轮 播的内容的id listen_type_id
     */
    public  String currentListenTypeId = null;
    
    /**
     * Synchronized so that concurrent first calls build only one instance; the context from the
     * first call is kept and the arguments of later calls are ignored.
     */
    public static synchronized LogHelper createInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LogHelper(context);
        }

        return mInstance;
    }

    /**
     * Stores the context in the static field and builds the shared HTTP client; sendLog replaces
     * that client with a new one for every upload job.
     */
    private LogHelper(Context context) {
        mContext = context;
        mDeviceInfo = new DeviceUtil(context);

        mHttpClient = HttpHelper.createHttpClient();
    }

    /*
     * 软件启动后，重新发送上次没有发送出去的urlString
     */
    public void sendStartLog(Context context) {
        // With a null context nothing is read or cleared and the pending counter keeps its value.
        if (context == null) {
            return;
        }
        Cursor cursor = LogDatabaseHelper.queryAllLog(context);
        if (cursor == null) {
            // exception occurred querying the DB, exit now
            return;
        }
        LogUtil.d(TAG, "+++send start log , count is >>>" + cursor.getCount());
        try {

            // Each decrypted URL is only queued through sendLog, so this loop ends before any
            // upload has finished.
            while (cursor.moveToNext()) {
                // A row that cannot be decrypted is skipped, so the rows after it are still sent.
                try {
                    // 第 1 列为加密后的 log 数据
                    final String urlString = AES.decrypt(KEY,
                            cursor.getString(1));
                    sendLog(urlString, ACTION_START);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The table is cleared right after queuing, whatever the later upload results and
        // including rows that failed to decrypt, so those rows are not retried. Resetting the
        // counter to 0 lets writeUrltoDb accept 20 more entries before it starts dropping.
        LogDatabaseHelper.clearLog(context);
        mPendingSize = 0;
    }

    /**
     * 发送url
     * 
     * @param client
     *            httpclient
     * @param url
     *            发送的Url
     */
    public static boolean executeSend(DefaultHttpClient client, String url) {
        // A null or empty URL counts as sent and returns true.
        if (TextUtil.isEmpty(url)) {
            return true;
        }

        // Only spaces are escaped here, so other reserved characters must already be encoded;
        // getSinger, getTrackTitle and getAlbum URL-encode their values. Example: "title=a b" is
        // requested as "title=a%20b".
        final HttpGet request = new HttpGet(url.replace(" ", "%20"));
        try {
            // Any HTTP status, error codes included, leads to true; the status code is only
            // logged.
            final HttpResponse response = client.execute(request);
            // return statusline code
            final int statusCode = response.getStatusLine().getStatusCode();
            LogUtil.d(TAG, "+++sendUrl," + "statuscode:" + statusCode + ",url:"
                    + url);
        } catch (final IllegalArgumentException e0) {
            LogUtil.d(TAG,
                    "+++Arg exception trying to execute request for  : " + e0);
            // Each failure branch aborts the request so the connection is released, then returns
            // false.
            request.abort();
            return false;
        } catch (final IOException e1) {
            LogUtil.d(TAG, "IOException trying to execute request for " + e1);
            request.abort();
            return false;
        } catch (Exception ioex) {
            LogUtil.d(TAG, "Exception trying to execute request for " + ioex);
            request.abort();
            return false;
        }
        return true;
    }

    /**
     * Returns at once; the upload runs later as a Job on MinPriorityThreadPool, and the boolean
     * from executeSend is discarded, so a failed send is neither retried nor reported.
     */
    public void sendLog(final String url, String action) {
        final Job uploadJob = new Job() {
            @Override
            protected void run() {
                if (TextUtil.isEmpty(url)) {
                    return;
                }
                try {
                    // Each job builds a new client and stores it in the static field before
                    // sending through it.
                    mHttpClient = HttpHelper.createHttpClient();
                    executeSend(mHttpClient, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        MinPriorityThreadPool.submit(uploadJob);
    }

    /**
     * 存一个统计项到数据库 return true：表示已处理，false：表示待发送log过多被丢弃。
     */
    public boolean writeUrltoDb(int actionType, String url) {
        // An empty URL is reported as handled without touching the database or the counter.
        if (TextUtil.isEmpty(url)) {
            return true;
        }
        // getAction returns the whole "action=<name>" fragment, and that fragment, not the bare
        // name, is what goes into the action column.
        String action = getAction(actionType);
        if (TextUtil.isEmpty(action)) {
            return true;
        }
        LogUtil.d(TAG, "+++writeUrltoDb..");

        // Once the pending count reaches MAX_CACHE_COUNT (20), the log is dropped and false is
        // returned. The count starts at -1, which is below the cap, and is 0 after each replay.
        if (mPendingSize >= MAX_CACHE_COUNT) {
            // 如果数据库里堆积的大小超过20条，则丢弃这条待发送的log
            return false;
        }
        // If encryption throws, log_data is left out and the row is still inserted with only the
        // action column, and it is still counted.
        ContentValues cv = new ContentValues();
        try {
            cv.put("log_data", AES.encrypt(KEY, url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        cv.put("action", action);

        // 直接在调用线程上写入数据库
        LogDatabaseHelper.insertLog(mContext, cv);
        // The counter rises only here and is reset only by sendStartLog; it is not reloaded from
        // the database. Example: from the initial -1, writes succeed while the value is below 20,
        // so 21 writes pass and the 22nd is dropped; after a replay, 20 pass.
        mPendingSize++;
        return true;
    }

    /**
     * Maps the numeric type to its name through a chain of comparisons and wraps it as
     * "action=<name>". Types with no branch, such as 12 to 18, leave the value empty and give
     * "action=". Example: ACTION_DOWNLOAD_TYPE (2) gives "action=dl".
     */
    public String getAction(int actionType) {
        String action = "";
        if (actionType == ACTION_START_TYPE) {
            // 启动播放
            action = ACTION_START;
        } else if (actionType == ACTION_PLAY_TYPE) {
            // 播放
            action = ACTION_PLAY;
        } else if (ACTION_LOCALPLAY_TYPE == actionType) {
            // 本地播放
            action = ACTION_LOCALPLAY;
        } else if (actionType == ACTION_DOWNLOAD_TYPE) {
            // 下载
            action = ACTION_DOWNLOAD;
        } else if (actionType == ACTION_LYRIC_TYPE) {
            // 歌词
            action = ACTION_LYRIC;
        } else if (actionType == ACTION_IMAGE_TYPE) {
            // 图片
            action = ACTION_IMAGE;
        } else if (actionType == ACTION_ADD_FAV_TYPE) {
            // 添加收藏
            action = ACTION_ADD_FAV;
        } else if (actionType == ACTION_CANCEL_FAV_TYPE) {
            // 取消收藏
            action = ACTION_CANCEL_FAV;
        } else if (ACTION_SETTINGS_TYPE == actionType) {
            // 设置界面
            action = ACTION_SETTINGS;
        } else if (ACTION_SEARCH_TYPE == actionType) {
            // 搜索
            action = ACTION_SEARCH;
        } else if (ACTION_SHARE_TYPE == actionType) {
            // 分享
            action = ACTION_SHARE;
        } else if (ACTION_INSTALL_TYPE == actionType) {
            action = ACTION_INSTALL;
        }

        return getKeyAndValue(TAG_ACTION, action);
    }

    /**
     * Joins fragments in a fixed order: pid, ref, the product group (type, mc, mcs), mod, cuid,
     * dm, ns, time and source. BASE_URL already ends with "?", so the first fragment follows it
     * directly, e.g.
     * "...?pid=121&ref=sdk&type=7&mc=...&mcs=...&mod=android&cuid=...&dm=...&ns=2&time=...&source=online".
     */
    public String getCommonUrl() {
        StringBuilder commonBuilder = new StringBuilder();
        commonBuilder.append(BASE_URL);
        commonBuilder.append(getPid());
        commonBuilder.append(PARAM_SEP);
        commonBuilder.append(getRef());
        commonBuilder.append(PARAM_SEP);
        // getProduct returns three parameters with their own inner separators, so only one "&" is
        // added after it.
        commonBuilder.append(getProduct());
        commonBuilder.append(PARAM_SEP);
        commonBuilder.append(getDevice());
        commonBuilder.append(PARAM_SEP);
        commonBuilder.append(getDeviceUID());
        commonBuilder.append(PARAM_SEP);
        commonBuilder.append(getDeviceModel());
        commonBuilder.append(PARAM_SEP);
        // The network state is read fresh each time the URL is built.
        commonBuilder.append(getNetworkState());
        commonBuilder.append(PARAM_SEP);
        // The time recorded is when the URL is built, which can be earlier than the queued request
        // that sends it.
        commonBuilder.append(getActionHappenTime());
        commonBuilder.append(PARAM_SEP);
        commonBuilder.append(getSource());

        return commonBuilder.toString();
    }

    /**
     * Builds the status report on the same base address with cuid, luid, mod, pid, dm, time,
     * timezone, ver, ver, type and gps. getVersion and getSoftwareVersion both use the key "ver",
     * so the query holds "ver=1.0" followed by "ver=<versionName>", and type here is the constant
     * "status" rather than the product code.
     */
    public String getBehaviourUrl() {

        StringBuilder commonBuilder = new StringBuilder();
        commonBuilder.append(BASE_URL);
        commonBuilder.append(getDeviceUID());
        commonBuilder.append(PARAM_SEP);
        commonBuilder.append(getLuId());
        commonBuilder.append(PARAM_SEP);
        commonBuilder.append(getDevice());
        commonBuilder.append(PARAM_SEP);
        commonBuilder.append(getPid());
        commonBuilder.append(PARAM_SEP);
        commonBuilder.append(getDeviceModel());
        commonBuilder.append(PARAM_SEP);
        commonBuilder.append(getActionHappenTime());
        commonBuilder.append(PARAM_SEP);
        commonBuilder.append(getTimeZone());
        commonBuilder.append(PARAM_SEP);
        commonBuilder.append(getVersion());
        commonBuilder.append(PARAM_SEP);
        commonBuilder.append(getSoftwareVersion());
        commonBuilder.append(PARAM_SEP);
        commonBuilder.append(getType());
        commonBuilder.append(PARAM_SEP);
        commonBuilder.append(getGps());

        return commonBuilder.toString();
    }

    /**
     * Looks up the logged-in user on every call; with no user the fragment is "luid=".
     */
    public String getLuId() {
        StringBuilder luid = new StringBuilder();
        final LoginManager manager = LoginManager.getInstance(mContext);
        User user = manager.getUser(mContext);
        if (user != null) {
            luid.append(getKeyAndValue(TAG_LUID, user.getUid()));
        } else {
            luid.append(getKeyAndValue(TAG_LUID, null));
        }

        return luid.toString();
    }

    public String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        StringBuilder timezone = new StringBuilder();
        // The short name without daylight time. It depends on the default locale, for example
        // "GMT+08:00".
        timezone.append(tz.getDisplayName(false, TimeZone.SHORT));

        // The display name goes in as given, without URL encoding.
        return getKeyAndValue(TAG_TIME_ZONE, timezone.toString());

    }

    public String getVersion() {
        return getKeyAndValue(TAG_VERSION, "1.0");
    }

    /**
     * Reads the versionName of the host package; any exception, or a null versionName, gives
     * "ver=". getAdCommonUrl also uses this value.
     */
    public String getSoftwareVersion() {
        try {

            final PackageManager manager = mContext.getPackageManager();
            final PackageInfo info = manager.getPackageInfo(
                    mContext.getPackageName(), 0);
            final String version = info.versionName;
            return getKeyAndValue(TAG_VERSION, version);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return getKeyAndValue(TAG_VERSION, null);
    }

    public String getType() {
        return getKeyAndValue(TAG_PRODUCT, "status");
    }

    /**
     * Reads only the GPS provider's cached fix and does not request a new one; with no cached fix
     * the result is "gps=".
     */
    public String getGps() {
        LocationManager loctionManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        // Location的provider有3种gps,passive,network.
        Location location = loctionManager
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);

        // The value is longitude, latitude, speed and the current time in ms joined by commas,
        // e.g. "gps=10.5,20.25,0.0,<now>". The last item is when the string is built, not when the
        // fix was taken.
        if (location != null) {
            StringBuilder gps = new StringBuilder();
            gps.append(location.getLongitude());
            gps.append(",");
            gps.append(location.getLatitude());
            gps.append(",");
            gps.append(location.getSpeed());
            gps.append(",");
            gps.append(System.currentTimeMillis());

            return getKeyAndValue(TAG_GPS, gps.toString());
        }

        return getKeyAndValue(TAG_GPS, null);
    }

    /**
     * Refreshes mUid from DeviceId on every call instead of caching it.
     */
    public String getDeviceUID() {
        mUid = DeviceId.getDeviceID(mContext);
        return getKeyAndValue(TAG_UID, mUid);
    }

    /**
     * The int pid widens to the long overload, so 121 gives "pid=121".
     */
    public String getPid() {
        return getKeyAndValue(TAG_PID, mDefaultPid);
    }

    public String getRef() {
        return getKeyAndValue(TAG_REF, mDefaultRef);
    }

    public String getActionHappenTime() {
        return getKeyAndValue(TAG_TIME, System.currentTimeMillis());
    }

    /**
     * 来源 source
     */
    public String getSource() {
        return getKeyAndValue(TAG_SOURCE, SOURCE_ONLINE);

    }

    /**
     * mc为 market channel的缩写
     */
    private String getMCEncode() {
        // The client id of the public client-credentials token serves as the market channel;
        // getMarketChannel repeats the same lookup for the plain value.
        String mc = OAuthHelper.getToken(mContext,
                "public_client_credentials_token").getClientId();

        // If encryption throws, null is returned, and getProduct appends it as the text "null".
        String result = null;
        try {
            result = getKeyAndValue(TAG_MARKET_CHANNEL_ENCODE,
                    AES.encrypt(KEY, mc));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns three parameters at once: "type=7&mc=<clientId>&mcs=<encrypted clientId>".
     */
    public String getProduct() {
        StringBuilder sb = new StringBuilder();
        sb.append(TAG_PRODUCT);
        sb.append(SEPARATE_DOT);
        sb.append(PRODUCT_TING);
        sb.append(PARAM_SEP);

        String mc = getMarketChannel();
        sb.append(mc);
        sb.append(PARAM_SEP);
        sb.append(getMCEncode());
        return sb.toString();
    }

    public String getDevice() {
        return getKeyAndValue(TAG_DEVICE, DEVICE_ANDROID);
    }

    // 获取终端型号
    public String getDeviceModel() {
        // Fetched lazily once and cached on the instance; getAdUa shares the same cache.
        if (mDeviceModel == null || mDeviceModel.length() == 0) {
            mDeviceModel = DeviceUtil.getPhoneVersion();
        }
        return getKeyAndValue(TAG_DEVICE_MODEL, mDeviceModel);
    }

    // 获取系统版本
    public String getSystemVersion() {
        return getKeyAndValue(TAG_SYSTEM_VERSION, DeviceUtil.getSdkVersion());
    }

    // 服务提供商，目前没用
    public String getCarrior() {
        // Always "carrier=", because the String overload drops empty values.
        return getKeyAndValue(TAG_CARRIOR, "");
    }

    /**
     * Return market channel
     * 
     * @return
     */
    public String getMarketChannel() {
        return getKeyAndValue(TAG_MARKET_CHANNEL, OAuthHelper.getToken(mContext,
                "public_client_credentials_token").getClientId());
    }

    // 是否首次使用
    public String getFirstLauncher() {
        // Checks and creates the marker in one step. The first call on a fresh install returns
        // "fl=1" and creates the file, so every later call, in this process or a later one,
        // returns "fl=0" as long as the file remains.
        StringBuilder flauncher = new StringBuilder();
        flauncher.append(TAG_FIRST_LAUNCHER);
        flauncher.append(SEPARATE_DOT);
        if (isFirstLauch()) {
            // 如果是首次使用，生成这个文件，是非首次就会返回是0.
            flauncher.append(1);
            try {
                // The path is the files directory's string form with "first_launch" appended
                // directly; isFirstLauch and setFirstLaunch build the same string, so all three
                // use one marker. If creation throws, "fl=1" is still returned and the next call
                // reports a first launch again.
                String filename = mContext.getFilesDir() + FILE;
                File f = new File(filename);
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            flauncher.append(0);
        }

        return flauncher.toString();
    }

    /**
     * Only tests for the marker and never creates it, so repeated calls stay true until
     * getFirstLauncher or setFirstLaunch runs.
     */
    public boolean isFirstLauch() {
        String filename = mContext.getFilesDir() + FILE;
        File f = new File(filename);
        if (f.exists()) {
            // 如果存在，是非首次启动
            return false;
        }
        return true;
    }

    /**
     * 首次启动后创建首次标示文件
     */
    public void setFirstLaunch() {
        // Does nothing if the marker already exists.
        String filename = mContext.getFilesDir() + FILE;
        File f = new File(filename);
        // 文件已经存在
        if (f.exists()) {
            return;
        }
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty id gives "suid="; other ids are appended without encoding.
     */
    public String getSongUid(String songUid) {
        if (TextUtil.isEmpty(songUid)) {
            return getKeyAndValue(TAG_SONG_UID, "");
        }
        return getKeyAndValue(TAG_SONG_UID, songUid);
    }

    public String getSongVersion(String songVersion) {
        if (TextUtil.isEmpty(songVersion)) {
            return getKeyAndValue(TAG_SONG_VERSION, "");
        }
        return getKeyAndValue(TAG_SONG_VERSION, songVersion);
    }

    /**
     * The name is URL-encoded with Config.ENCODING so that spaces, "&" or "=" in it cannot split
     * the query; if the encoding is unsupported the method returns null.
     */
    public String getSinger(String singer) {
        String result = null;
        try {
            if (TextUtil.isEmpty(singer)) {
                result = getKeyAndValue(TAG_SINGER, "");
            } else {
                // 用url编码
                result = getKeyAndValue(TAG_SINGER,
                        URLEncoder.encode(singer, Config.ENCODING));

            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 增加一个歌手的百度id的上报
     */
    public String getSingerId(String singerid) {
        // Works like getSinger, but the encoding exception is swallowed without logging and null
        // is returned.
        String result = null;
        try {
            if (TextUtil.isEmpty(singerid)) {
                result = getKeyAndValue(TAG_SINGERID, "");
            } else {
                result = getKeyAndValue(TAG_SINGERID,
                        URLEncoder.encode(singerid, Config.ENCODING));

            }
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }


    public String getTrackTitle(String trackTitle) {
        String result = null;
        try {
            if (TextUtil.isEmpty(trackTitle)) {
                result = getKeyAndValue(TAG_TRACK_TITLE, "");
            } else {
                // 用url编码
                result = getKeyAndValue(
                        TAG_TRACK_TITLE,
                        URLEncoder.encode(
                                trackTitle, Config.ENCODING));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getAlbum(String album) {
        String result = null;
        try {
            if (TextUtil.isEmpty(album)) {
                result = getKeyAndValue(TAG_ALBUM, "");
            } else {
                // 用url编码
                result = getKeyAndValue(TAG_ALBUM,
                        URLEncoder.encode(
                                album, Config.ENCODING));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses the long overload under key "pt", so a negative duration gives "pt=". getPlayTime uses
     * the same key but passes text, so -5 there gives "pt=-5".
     */
    public String getDuration(long duration) {
        return getKeyAndValue(TAG_PLAYED_TIME, duration);
    }

    /***
     * 来源固定为SDK，参数未使用
     */
    public String getFrom(String from) {
        return getKeyAndValue(TAG_SONG_FROM, FROM_SDK);
    }

    public String getFrom2(String from) {
        return getKeyAndValue(TAG_SONG_FROM2, FROM_SDK);
    }

    /**
     * true gives "s=1", false gives "s=0".
     */
    public String getSuccess(boolean success) {
        return getKeyAndValue(TAG_SUCCESS, success);
    }

    public String getBeginTime(long beginTime) {
        return getKeyAndValue(TAG_BEGIN_TIME, beginTime);
    }

    /***
     * 最大连接时间为30秒
     */
    public String getConnectTime(long duration) {
        // Clamps into 0..30000. Example: 45000 gives "ct=30000", -20 gives "ct=0", and 1200 passes
        // through as "ct=1200".
        if (duration < 0) {
            duration = 0;
        } else if (duration > MAX_CONNECT_TIME) {
            duration = MAX_CONNECT_TIME;
        }
        return getKeyAndValue(TAG_CONNECT_TIME, duration);
    }

    public String getPlayTime(long playDuration) {
        // Concatenating with "" selects the String overload, so negative values are kept, unlike
        // getDuration.
        return getKeyAndValue(TAG_PLAYED_TIME, playDuration + "");
    }

    public String getTotalTime(long totaltime) {
        return getKeyAndValue(TAG_TOTAL_TIME, totaltime);
    }

    public String getSongInList() {
        // An empty mSongInList gives "list=".
        return getKeyAndValue(TAG_SONG_IN_LIST, mSongInList);
    }

    /**
     * Built by hand rather than with getKeyAndValue so that a null or empty input falls back to
     * "SDK"; any other value is appended as given, without URL encoding.
     */
    public String getSongFrom(String from) {
        StringBuilder fromBuilder = new StringBuilder();
        fromBuilder.append(TAG_SONG_FROM);
        fromBuilder.append(SEPARATE_DOT);
        if (TextUtil.isEmpty(from)) {
            fromBuilder.append(FROM_SDK);
        } else {
            fromBuilder.append(from);
        }
        return fromBuilder.toString();
    }

    public String isLossless(boolean lossless) {
        // Selects the long overload: "ndq=1" for lossless, "ndq=0" otherwise.
        return getKeyAndValue(TAG_SONG_IS_LOSSLESS, lossless ? 1 : 0);
    }

    public String getFactory() {
        // The manufacturer string is appended raw, without URL encoding.
        return getKeyAndValue(TAG_FACTORY, Build.MANUFACTURER);
    }

    public String getSdkVersion() {
        return getKeyAndValue(TAG_SDK_VERSION, "3.2.1");
    }

    public static String getKeyAndValue(String key, boolean value) {
        StringBuilder keyAndValue = new StringBuilder();
        keyAndValue.append(key).append(SEPARATE_DOT);
        if (value) {
            keyAndValue.append(1);
        } else {
            keyAndValue.append(0);
        }
        return keyAndValue.toString();
    }

    /**
     * A negative value, including the -1 placeholders of the ad fields, yields just "key=".
     * Example: ("s2l", -1) gives "s2l=" and ("s2l", 350) gives "s2l=350".
     */
    public static String getKeyAndValue(String key, long value) {
        StringBuilder keyAndValue = new StringBuilder();
        keyAndValue.append(key).append(SEPARATE_DOT);
        if (value >= 0) {
            keyAndValue.append(value);
        }
        return keyAndValue.toString();
    }

    /**
     * A null or empty value gives "key="; any other value is appended raw, so callers encode it
     * first when needed.
     */
    public static String getKeyAndValue(String key, String value) {
        StringBuilder keyAndValue = new StringBuilder();
        keyAndValue.append(key).append(SEPARATE_DOT);
        if (!TextUtil.isEmpty(value)) {
            keyAndValue.append(value);
        }
        return keyAndValue.toString();
    }

    /**
     * Classifies by the active network's type name, ignoring case: "wifi" gives "ns=2", "mobile"
     * gives "ns=1", and any other name or no active network gives "ns=0".
     */
    public String getNetworkState() {
        int networkStatetype = NETWORK_STATE_UNKNOWN;
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
        if (networkinfo != null) {
            if ("wifi".equalsIgnoreCase(networkinfo.getTypeName())) {

                networkStatetype = NETWORK_STATE_WIFI;
            } else if ("mobile".equalsIgnoreCase(networkinfo.getTypeName())) {
                networkStatetype = NETWORK_STATE_CELL;
            } else {
                networkStatetype = NETWORK_STATE_UNKNOWN;
            }
        }
        StringBuilder networkState = new StringBuilder();
        networkState.append(TAG_NETWORK_STATE);
        networkState.append(SEPARATE_DOT);
        networkState.append(networkStatetype);
        return networkState.toString();
    }

    /**
     * Test if internet is currently available
     * 
     * 
     * @return return true on if available, false otherwise.
     */
    public static boolean isNetworkAvailable(Context context) {
        // Scans every network, not only the active one, and returns true at the first one in state
        // CONNECTED. A null manager, a null array or no connected entry all give false.
        final ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            LogUtil.d(TAG, "+++couldn't get connectivity manager");
        } else {
            final NetworkInfo[] infos = connectivity.getAllNetworkInfo();
            if (infos != null) {
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                        LogUtil.d(TAG, "+++network is available");
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * 调试模式下把log写入sdcard
     */
    private static void writeToSdcard(String filename, String url,
            String action) {
        // Writes nothing unless debug mode is on.
        if (!LogUtil.isDebugMode())
            return;
        LogUtil.d(TAG, "writeToSdcard: action " + action + " url:>>" + url);
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + filename;
        File file = new File(path);
        // 检查sdcard 目录
        FileUtil.checkDir(file.getParent());
        FileOutputStream fos = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            String endString = "\n";

            // Opened in append mode, so each call adds two lines: the time with the action, then
            // the URL.
            fos = new FileOutputStream(file, true);

            long time = System.currentTimeMillis();
            // In Android's DateFormat "kk" is the hour of day from 1 to 24.
            String timeStr = DateFormat.format(
                    "yyyy-MM-dd kk:mm:ss", time).toString();

            fos.write(timeStr.getBytes());
            fos.write(("  " + action).getBytes());
            fos.write(endString.getBytes());

            fos.write(url.getBytes());
            fos.write(endString.getBytes());
        } catch (IOException e) {
            LogUtil.d(TAG, "writeToSdcard,IOException");
        } catch (NumberFormatException e) {
            LogUtil.d(TAG, "writeToSdcard,NumberFormatException");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * 广告统计用
     * 
     * @return
     */
    public String getAdCommonUrl() {
        // Starts at AD_URL with cuid, from=android, product=open, ua, timestamp and ver, then adds
        // tactics_id, listen_type and listen_type_id only for non-null fields. The net, s2l, l2p
        // and buffct fragments come from their own getters and are not included here.
        StringBuilder commonBuilder = new StringBuilder();
        commonBuilder.append(AD_URL);
        commonBuilder.append(getDeviceUID());
        commonBuilder.append(PARAM_SEP);
        commonBuilder.append(getAdFrom());
        commonBuilder.append(PARAM_SEP);
        commonBuilder.append(getAdProduct());
        commonBuilder.append(PARAM_SEP);
        commonBuilder.append(getAdUa());
        commonBuilder.append(PARAM_SEP);
        // Before resetAdTimeStamp runs, or after resetAdvDatas, timestamp is -1 and this fragment
        // is "timestamp=".
        commonBuilder.append(getTimeStamp());
        commonBuilder.append(PARAM_SEP);
        commonBuilder.append(getSoftwareVersion());
        if (currentTacticsId != null) {
            commonBuilder.append(PARAM_SEP);
            commonBuilder.append(getKeyAndValue(AD_TAG_TACTICS_ID, currentTacticsId));
        }
        if (currentListenType != null) {
            commonBuilder.append(PARAM_SEP);
            commonBuilder.append(getKeyAndValue(AD_TAG_LISTEN_TYPE, currentListenType));
        }
        if (currentListenTypeId != null) {
            commonBuilder.append(PARAM_SEP);
            commonBuilder.append(getKeyAndValue(AD_TAG_LISTEN_TYPE_ID, currentListenTypeId));
        }
        return commonBuilder.toString();
    }

    // 网络，广告上报中 wifi 记为 1，移动网络记为 2
    public String getAdNet() {
        // Same classification as getNetworkState, but the two constants are assigned the other way
        // round; other types or no active network give 0.
        int networkStatetype = NETWORK_STATE_UNKNOWN;
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
        if (networkinfo != null) {
            if ("wifi".equalsIgnoreCase(networkinfo.getTypeName())) {

                networkStatetype = NETWORK_STATE_CELL;
            } else if ("mobile".equalsIgnoreCase(networkinfo.getTypeName())) {
                networkStatetype = NETWORK_STATE_WIFI;
            } else {
                networkStatetype = NETWORK_STATE_UNKNOWN;
            }
        }
        StringBuilder networkState = new StringBuilder();
        networkState.append(AD_TAG_NET);
        networkState.append(SEPARATE_DOT);
        networkState.append(networkStatetype);
        return networkState.toString();
    }

    // 用户代理
    public String getAdUa() {
        // Shares the mDeviceModel cache with getDeviceModel, so "ua" carries the same value as
        // "dm".
        if (mDeviceModel == null || mDeviceModel.length() == 0) {
            mDeviceModel = DeviceUtil.getPhoneVersion();
        }
        return getKeyAndValue(AD_TAG_UA, mDeviceModel);
    }

    /**
     * 下载广告开始时间
     */
    public synchronized void resetAdTimeStamp() {
        // Marks the start of ad timing that getAdS2L and getAdL2P measure from; this write is
        // synchronized, while the readers are not.
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * 缓存次数清零
     */
    public void resetBuffct() {
        this.buffct = 0;
    }

    /**
     * 每缓存成功一次 +1
     */
    public void addBuffct() {
        // Incremented without locking; for example three calls after resetBuffct give "buffct=3"
        // from getAdBuffct.
        this.buffct += 1;
    }

    public String getAdBuffct() {
        return getKeyAndValue(AD_TAG_BUFFCT, buffct);
    }

    public String getTimeStamp() {
        return getKeyAndValue(AD_TAG_TIMESTAMP, timestamp);
    }

    /**
     * 广告加载时间
     * 
     * @return
     */
    public String getAdS2L() {
        // Recomputes the elapsed ms since timestamp on every call and stores it in S2L. Example:
        // timestamp 1000 and now 1350 give "s2l=350". With no start timestamp the previous S2L is
        // reported, which is -1, shown as "s2l=", after a reset.
        if (timestamp != -1) {
            S2L = System.currentTimeMillis() - timestamp;
        }
        return getKeyAndValue(AD_TAG_S2L, S2L);
    }

    /**
     * 加载时间
     * 
     * @return
     */
    public String getAdL2P() {
        // Measured from the same start as getAdS2L, not from the end of that interval, so a later
        // call gives a larger L2P.
        if (timestamp != -1) {
            L2P = System.currentTimeMillis() - timestamp;
        }
        return getKeyAndValue(AD_TAG_L2P, L2P);
    }

    public String getAdFrom() {
        // Constant fragment "from=android".
        return getKeyAndValue(AD_TAG_FROM, "android");
    }

    public String getAdProduct() {

        return getKeyAndValue(AD_TAG_PRODUCT, "open");
    }

    /**
     * 广告触发后，上报完行为后，初始化所有数据
     */
    public void resetAdvDatas() {
        // Returns the timing and buffer fields to their initial values, so the getters report
        // empty values or zero until resetAdTimeStamp runs again. The tactics and listen ids are
        // kept and still appear in getAdCommonUrl.
        this.timestamp = -1;
        this.S2L = -1;
        this.L2P = -1;
        this.PIC2LOAD = -1;
        this.buffct = 0;
    }

    /**
     * 设置当前播放类型及内容id
     * 
     * @param listenType
     * @param listenTypeId
     */
    public void setListenTypeAndId(String listenType, String listenTypeId) {
        // Either value may be null, which drops its parameter from getAdCommonUrl.
        currentListenType = listenType;
        currentListenTypeId = listenTypeId;
    }
    /**
     * 设置当前策略id
     * @param tacticId
     */
    public void setCurrentTacticsId(String tacticId) {
        // A null id drops tactics_id from getAdCommonUrl.
        currentTacticsId = tacticId;
    }
}
