/*
 * Wraps the app's default SharedPreferences in one shared instance that offers typed getters and
 * setters for settings, login tokens, search history, directory filters and mobile-data (flow)
 * values. getPreferences builds the instance from the first Context passed, and every later caller
 * shares its SharedPreferences and its single Editor. Each setter puts one or more values on that
 * Editor and calls commit at once, so the write has finished before the setter returns. List
 * settings are stored as one delimited string and converted by the static covert helpers. Several
 * flow values use a key made of a prefix plus the saved phone number, so setFlowPhone decides
 * which entries those getters and setters reach.
 */
package com.baidu.music.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;

import com.baidu.music.util.NetworkUtil;
import com.baidu.utils.TextUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class PreferencesHelper {
	/**
	 * Backing store for every getter; it is also the source of change notifications for listeners
	 * added by addListener or setSharePreferencesListener.
	 */
	private SharedPreferences mSharedPreferences;
	/**
	 * The one Editor used by every setter. Each setter commits straight after its puts, so no
	 * change stays pending between calls.
	 */
	private Editor mEditor;
	/**
	 * The context passed to the first getPreferences call, kept for the constructor and for the
	 * SIM check in isFlowFree.
	 */
	private Context mContext;
	/**
	 * The singleton, created lazily by getPreferences and never reset in this class.
	 */
	private static PreferencesHelper mPreferences = null;
	/**
	 * Bookkeeping for addListener and removeListener. Notifications come from mSharedPreferences,
	 * not from this list.
	 */
	private ArrayList<WeakReference<OnSharedPreferenceChangeListener>> mListeners = new ArrayList<WeakReference<OnSharedPreferenceChangeListener>>();

	/**
	 * 是否使用http流
	 */
	public static final boolean USE_STREAM = false;
	
	/**
	 * 百度MP3的版本
	 */
	public static final String BAIDU_MP3_VERSION = "baidu_mp3_version";
	/**
	 * 获百度MP3最新的版本
	 */
	public static final String LATEST_VERSION = "latest_version";
	/**
	 * Boolean keys. getDownLoadLyric and getDownLoadImage default to true for the first two; the
	 * online-listen strategy accessors default to false for the third.
	 */
	public static final String AUTO_DOWNLOAD_LYRIC = "auto_download_lyric";
	public static final String AUTO_DOWNLOAD_IMAGE = "auto_download_image";
	public static final String AUTO_DOWNLOAD_PLAY = "auto_download_play";
	/**
	 * Long value read by getFilterSize, which falls back to DEFAULT_FILTER_SIZE when the key is
	 * unset.
	 */
	public static final String MUSIC_SIZE_FILTER = "music_size_filter";

	/**
	 * Holds the directory filter list as one string in which every entry ends with SPLIT_CHAR,
	 * e.g. "/a;/b;".
	 */
	public static final String MUSIC_DIRECTORY_FILTER = "music_directory_filter";

	public static final String MUSIC_AUTOCLOSE_FILTER = "music_autoclose_filter";
	/**
	 * Long read by getTotalCacheSize, which returns 0 when the key is unset.
	 */
	public static final String TOTAL_CACHE_SIZE = "total_cache_size";

	// 最近添加的歌曲的时间限制
	public static final String RECENTLY_ADDED_DAYS = "recently_added_days";

	/**
	 * Int login level read by getLoginLevel, 0 when unset.
	 */
	public static final String USER_LOGIN_STATUS = "user_login_status";
	/**
	 * The three token keys are written together by the three-argument setUserBduss. The
	 * one-argument form writes only this key and leaves the other two as they were.
	 */
	public static final String USER_LOGIN_BDUSS = "user_login_bduss";
	public static final String USER_LOGIN_PTOKEN = "user_login_ptoken";
	public static final String USER_LOGIN_STOKEN = "user_login_stoken";
	public static final String USER_NAME = "user_name";
	public static final String USER_NICKNAME = "user_nickname";
	public static final String USER_PWD = "user_pwd";

	/**
	 * Stored as an int. The default of 1 when the key is absent means first launch; setFirstLaunch
	 * writes 0.
	 */
	public static final String FIRST_LAUNCH = "first_launch";
	public static final String DOWNLOAD_DIRECTORY = "download_directory";
	/**
	 * Computed once, when the class is initialised, by ConfigurationHelper.getDefaultDownloadPath.
	 * getDownloadDirectory returns it until a non-empty path is saved.
	 */
	public static final String DEFAULT_DOWNLOAD_DIR = ConfigurationHelper.getDefaultDownloadPath();

	public static final int RECENTLY_ADDED_DAYS_LIMIT = 14; // 两周

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	public static final String SEARCH_HISTORY = "search_history";
	/**
	 * covertStringToArrays passes the separator to String.split as a regular expression. Both
	 * separators here contain no pattern metacharacters, so they match literally.
	 */
	public static final String SEARCH_SPLIT_CHAR = ";\n";

	/*** 在线听歌策略一 ，优先下载歌曲 */
	public static final int ONLINE_LISTEN_STRATEGY_ONE = 0;
	/*** 在线听歌策略二，不下载，在线听歌 */
	public static final int ONLINE_LISTEN_STRATEGY_TWO = 1;

	/**
	 * Default returned by getFilterSize when MUSIC_SIZE_FILTER has never been written.
	 */
	public static final long DEFAULT_FILTER_SIZE = 500; /* 默认过滤歌曲大小 */
	public static final String SPLIT_CHAR = ";";

	// //////////////////////////////////////////////////////////////////////////////////////////////
	private PreferencesHelper(Context context) {
		mContext = context;
		// Reads the default shared preferences file for this context's package.
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		mEditor = mSharedPreferences.edit();
	}

	/**
	 * Tries to drop the listener from mListeners and always calls unregister on
	 * mSharedPreferences. The return value is whatever the list removal reports, and false for a
	 * null listener.
	 */
	public synchronized boolean removeListener(OnSharedPreferenceChangeListener listener) {
		boolean ret = false;
		if (listener != null) {
			WeakReference<OnSharedPreferenceChangeListener> ref = new WeakReference<OnSharedPreferenceChangeListener>(listener);

			ret = mListeners.remove(ref);
		}
		mSharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
		return ret;

	}

	/**
	 * Adds the listener to mListeners unless the list already reports containing it, then
	 * registers it with mSharedPreferences either way. Returns true only when a new entry was
	 * added, and false for null, which is not registered at all.
	 */
	public synchronized boolean addListener(OnSharedPreferenceChangeListener listener) {
		boolean ret = false;
		if (listener != null) {
			WeakReference<OnSharedPreferenceChangeListener> ref = new WeakReference<OnSharedPreferenceChangeListener>(listener);
			if (!mListeners.contains(ref)) {
				ret = mListeners.add(ref);
			}
			mSharedPreferences.registerOnSharedPreferenceChangeListener(listener);
		}
		return ret;
	}

	/**
	 * Synchronized so that concurrent first calls still create one instance. Only the first call's
	 * context is kept; later calls ignore their argument.
	 */
	public static synchronized PreferencesHelper getPreferences(Context context) {
		if (mPreferences == null) {
			mPreferences = new PreferencesHelper(context);
		}

		return mPreferences;
	}

	/**
	 * Registers directly with mSharedPreferences without touching mListeners. The matching
	 * delPreferencesListener below also bypasses the list.
	 */
	public void setSharePreferencesListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		mSharedPreferences.registerOnSharedPreferenceChangeListener(listener);
	}

	public void delPreferencesListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		mSharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * These generic accessors work for any key. The getters use fixed defaults: empty string, -1
	 * for ints and false for booleans. A stored -1 or false therefore reads the same as an absent
	 * key.
	 */
	public void setString(String key, String value) {
		mEditor.putString(key, value);
		mEditor.commit();
	}

	public String getString(String key) {
		return mSharedPreferences.getString(key, "");
	}

	public void setInt(String key, int value) {
		mEditor.putInt(key, value);
		mEditor.commit();
	}

	public int getInt(String key) {
		return mSharedPreferences.getInt(key, -1);
	}

	public void setBoolean(String key, boolean value) {
		mEditor.putBoolean(key, value);
		mEditor.commit();
	}

	public boolean getBoolean(String key) {
		return mSharedPreferences.getBoolean(key, false);
	}

	/**
	 * Returns 0 when no size has been saved.
	 */
	public long getTotalCacheSize() {
		return mSharedPreferences.getLong(TOTAL_CACHE_SIZE, 0);
	}

	public void setTotalCacheSize(long size) {
		mEditor.putLong(TOTAL_CACHE_SIZE, size);
		mEditor.commit();
	}

	/**
	 * 获取最近添加的时间限制. 如果时间在当前时间减去这个天数后，算为最近添加
	 * 
	 * @return 天数
	 */
	public int getRecentlyAddedDays() {
		// Returns RECENTLY_ADDED_DAYS_LIMIT, 14 days, until setRecentlyAddedDays stores another
		// value.
		return mSharedPreferences.getInt(RECENTLY_ADDED_DAYS, RECENTLY_ADDED_DAYS_LIMIT);
	}

	public void setRecentlyAddedDays(int limitDays) {
		mEditor.putInt(RECENTLY_ADDED_DAYS, limitDays);
		mEditor.commit();
	}

	public boolean isFirstLaunch() {
		// Any stored value other than 1 counts as not the first launch. setFirstLaunch only ever
		// writes 0.
		int launch = mSharedPreferences.getInt(FIRST_LAUNCH, 1);
		if (launch == 1) {
			return true;
		} else {
			return false;
		}
	}

	public void setFirstLaunch() {
		mEditor.putInt(FIRST_LAUNCH, 0);
		mEditor.commit();
	}

	public void setDownloadDirectory(String path) {
		// Null or empty paths are ignored, so the previously stored directory, or
		// DEFAULT_DOWNLOAD_DIR, stays in effect.
		if (TextUtil.isEmpty(path)) {
			return;
		}

		mEditor.putString(DOWNLOAD_DIRECTORY, path);
		mEditor.commit();
	}

	public String getDownloadDirectory() {
		return mSharedPreferences.getString(DOWNLOAD_DIRECTORY, DEFAULT_DOWNLOAD_DIR);
	}

	public String getAppVersion() {
		// Falls back to INIT_APP_VERSION, as getLatestVersion does. Before either key is saved,
		// both report the same version string.
		return mSharedPreferences.getString(BAIDU_MP3_VERSION, INIT_APP_VERSION);
	}

	public static final String INIT_APP_VERSION = "1.6.0";

	public void setAppVersion(String appVersion) {
		// Null or empty versions are dropped and the last saved value is kept. setLatestVersion
		// applies the same rule.
		if (appVersion == null || appVersion.length() == 0) {
			return;
		}
		mEditor.putString(BAIDU_MP3_VERSION, appVersion);
		mEditor.commit();
	}

	public int getLoginLevel() {
		// Returns 0 when no login level has been stored.
		return mSharedPreferences.getInt(USER_LOGIN_STATUS, 0);
	}

	public void setLoginLevel(int level) {
		mEditor.putInt(USER_LOGIN_STATUS, level);
		mEditor.commit();
	}

	public void setUserBduss(String bduss) {
		mEditor.putString(USER_LOGIN_BDUSS, bduss);
		mEditor.commit();
	}

	/**
	 * All three tokens go into a single commit, so they are persisted together.
	 */
	public void setUserBduss(String bduss, String ptoken, String stoken) {
		mEditor.putString(USER_LOGIN_BDUSS, bduss);
		mEditor.putString(USER_LOGIN_PTOKEN, ptoken);
		mEditor.putString(USER_LOGIN_STOKEN, stoken);
		mEditor.commit();
	}

	public void setUserName(String uname) {
		mEditor.putString(USER_NAME, uname);
		mEditor.commit();
	}

	public String getUserBduss() {
		// All user string getters return an empty string, not null, for an absent key.
		return mSharedPreferences.getString(USER_LOGIN_BDUSS, "");
	}
	
	public String getUserPtoken() {
		return mSharedPreferences.getString(USER_LOGIN_PTOKEN, "");
	}

	public String getUserStoken() {
		return mSharedPreferences.getString(USER_LOGIN_STOKEN, "");
	}

	public String getUserName() {
		return mSharedPreferences.getString(USER_NAME, "");
	}

	public String getUserNickname() {
		return mSharedPreferences.getString(USER_NICKNAME, "");
	}

	public String getUserPwd() {
		return mSharedPreferences.getString(USER_PWD, "");
	}

	public String getLatestVersion() {
		return mSharedPreferences.getString(LATEST_VERSION, INIT_APP_VERSION);
	}

	public void setLatestVersion(String appVersion) {
		if (appVersion == null || appVersion.length() == 0) {
			return;
		}
		mEditor.putString(LATEST_VERSION, appVersion);
		mEditor.commit();
	}

	/**
	 * 自动下载歌词
	 */
	public boolean getDownLoadLyric() {
		return mSharedPreferences.getBoolean(AUTO_DOWNLOAD_LYRIC, true);
	}

	public void setDownLoadLyric(boolean value) {
		mEditor.putBoolean(AUTO_DOWNLOAD_LYRIC, value);
		mEditor.commit();
	}

	public boolean getDownLoadImage() {
		return mSharedPreferences.getBoolean(AUTO_DOWNLOAD_IMAGE, true);
	}

	public void setDownLoadImage(boolean value) {
		mEditor.putBoolean(AUTO_DOWNLOAD_IMAGE, value);
		mEditor.commit();
	}

	/**
	 * Stored as a boolean under AUTO_DOWNLOAD_PLAY, false by default. The int
	 * ONLINE_LISTEN_STRATEGY constants are not involved here.
	 */
	public boolean getOnlineListenStrategy() {
		return mSharedPreferences.getBoolean(AUTO_DOWNLOAD_PLAY, false);
	}

	public void setOnlineListenStrategy(boolean value) {
		mEditor.putBoolean(AUTO_DOWNLOAD_PLAY, value);
		mEditor.commit();
	}

	public long getFilterSize() {
		return mSharedPreferences.getLong(MUSIC_SIZE_FILTER, DEFAULT_FILTER_SIZE);
	}

	public void setFilterSize(long value) {
		mEditor.putLong(MUSIC_SIZE_FILTER, value);
		mEditor.commit();
	}

	public void clearSearchHistory() {
		// Stores an empty string, which getSearchHistory turns into null rather than an empty
		// list.
		mEditor.putString(SEARCH_HISTORY, "");
		mEditor.commit();
	}

	public void setSearchHistory(ArrayList<String> s) {
		// For example, ["rock", "jazz"] is saved as "rock;\njazz;\n". A null or empty list is
		// saved as "".
		String value = covertArraysToString(s, SEARCH_SPLIT_CHAR);
		mEditor.putString(SEARCH_HISTORY, value);
		mEditor.commit();
	}

	public ArrayList<String> getSearchHistory() {
		String value = mSharedPreferences.getString(SEARCH_HISTORY, "");
		// Returns null when nothing, or only an empty string, is stored. Otherwise it returns the
		// non-empty entries in saved order.
		return covertStringToArrays(value, SEARCH_SPLIT_CHAR);
	}

	public ArrayList<String> getFilterPaths() {
		String value = mSharedPreferences.getString(MUSIC_DIRECTORY_FILTER, "");
		return covertStringToArrays(value, SPLIT_CHAR);
	}

	/**
	 * Returns the saved filter paths that also appear in currentPaths, in saved order, or null
	 * when there are none. For example, saved "/a;/b;" with current [/b, /c] gives [/b].
	 */
	public ArrayList<String> getFilterPaths(ArrayList<String> currentPaths) {
		String value = mSharedPreferences.getString(MUSIC_DIRECTORY_FILTER, "");
		return findOverLapString(currentPaths, covertStringToArrays(value, SPLIT_CHAR));
	}

	public void setFilterPaths(ArrayList<String> s) {
		// Reads back through getFilterPaths with the same SPLIT_CHAR, so a path containing ";"
		// would come back split into two entries.
		String value = covertArraysToString(s, SPLIT_CHAR);
		mEditor.putString(MUSIC_DIRECTORY_FILTER, value);
		mEditor.commit();
	}

	/**
	 * 将列表中的每一项后接分隔符拼成一个字符串
	 * 
	 * @param srcArrays 字符串列表
	 * @param split 分隔符
	 * @return 拼接结果，列表为空时返回空串
	 */
	public static String covertArraysToString(ArrayList<String> srcArrays, String split) {
		// A null list is handled like an empty one and also yields "".
		if (srcArrays == null || srcArrays.size() == 0) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		for (String src : srcArrays) {
			// Items are appended unchanged, including null, which StringBuilder writes as the text
			// "null".
			sb.append(src);
			sb.append(split);
		}
		return sb.toString();
	}

	/**
	 * Splits srcString on split, used as a regular expression, and keeps only non-empty pieces.
	 * Returns null for a null or empty string or separator. For "a;;b;" with ";", String.split
	 * gives [a, "", b], dropping the trailing empty piece, and the loop keeps [a, b].
	 */
	public static ArrayList<String> covertStringToArrays(String srcString, String split) {
		if (srcString == null || srcString.length() == 0) {
			return null;
		}

		if (split == null || split.length() == 0) {
			return null;
		}

		String[] srcList = srcString.split(split);
		if (srcString == null || srcList.length == 0) {
			return null;
		}

		ArrayList<String> destList = new ArrayList<String>();
		String temp = "";
		for (int i = 0; i < srcList.length; i++) {
			temp = srcList[i];
			if (temp != null && temp.length() != 0) {
				destList.add(temp);
			}
		}

		return destList;
	}

	/**
	 * Returns the non-empty entries of src that dest contains, in src's order and keeping src's
	 * duplicates. Returns null when either list is null or empty, or when nothing matches. For
	 * example, dest [x, y] and src [y, z, y] gives [y, y].
	 */
	public static ArrayList<String> findOverLapString(ArrayList<String> dest, ArrayList<String> src) {
		if (dest == null || dest.size() == 0) {
			return null;
		}

		if (src == null || src.size() == 0) {
			return null;
		}

		ArrayList<String> findList = new ArrayList<String>();
		for (String temp : src) {
			if (temp == null || temp.length() == 0) {
				continue;
			}

			if (dest.contains(temp)) {
				findList.add(temp);
			}
		}

		if (findList.size() == 0) {
			return null;
		}

		return findList;
	}

	/**
	 * Builds one flag per dest entry, true when src contains that entry. A null src gives all
	 * false; a null or empty dest gives null. For example, dest [a, b, c] with src [c, a] gives
	 * [true, false, true].
	 */
	public static boolean[] getCheckItems(ArrayList<String> dest, ArrayList<String> src) {
		if (dest == null) {
			return null;
		}

		if (dest.size() == 0) {
			return null;
		}

		int length = dest.size();
		boolean[] checkItems = new boolean[length];
		String temp = "";
		for (int i = 0; i < length; i++) {
			temp = dest.get(i);
			if (src != null && src.contains(temp)) {
				checkItems[i] = true;
			} else {
				checkItems[i] = false;
			}
		}

		return checkItems;
	}

	// 缓存流量信息
	public static final String FLOW_USERSTATUS = "flow_user_status"; // 用户状态


	/**
	 * FLOW_ALLFLOW, FLOW_SONGNUM, FLOW_START_TIME, FLOW_MOBILE_RATE and FLOW_PHONE_SIGN are used
	 * as prefixes, with the saved phone number from getFlowPhone appended to form the real key.
	 */
	public static final String FLOW_ALLFLOW = "flow_all_flow"; // 该月流量
	public static final String FLOW_SONGNUM = "flow_song_num"; // 该月听歌曲数
	public static final String FLOW_MEMBERSHIP = "flow_membership"; // 是否为会员
	public static final String FLOW_DISPLAY = "flow_display"; // 是否客服显示
	public static final String FLOW_FIRST_MOBILE_TIP = "flow_first_mobile"; // 移动流量第一次弹提示
	public static final String FLOW_FIRST_LIMIT_TIPS = "flow_first_limit"; // 限速是否提示
	public static final String FLOW_PROXY_URL = "flow_proxy_url"; // 代理地址
	public static final String FLOW_PROXY_PORT = "flow_proxy_port"; // 代理port
	public static final String FLOW_PHONE_NO = "flow_phone_no"; // 本地电话
	public static final String FLOW_START_TIME = "flow_start_time";// 开通时间
	public static final String FLOW_MOBILE_RATE = "flow_mobile_rate"; // 收费流量累计
	public static final String FLOW_SERVICE_OPEN = "flow_service_open"; // 流量服务是否开启
	public static final String FLOW_SHARE_FIRST_TIP = "flow_share_first_tip"; // 分享第一次提示
	public static final String FLOW_MV_FIRST_TIP = "flow_mv_first_tip"; // mv第一次提示
	public static final String FLOW_WEB_SEARCH_FIRST_TIP = "flow_web_search_first_tip"; // 网络搜索第一次提示
	public static final String FLOW_APP_DOWNLOAD_FIRST_TIP = "flow_app_download_first_tip"; // 应用下载第一次提示
	public static final String FLOW_DOWNLOAD_ALARM_TIP = "flow_download_alarm_tip"; // 限速提示标识(下载)
	public static final String FLOW_LISTEN_ALARM_TIP = "flow_listen_alarm_tip"; // 限速提示标识（听歌）
	public static final String FLOW_DOWNLOAD_ALARM_TIME = "flow_download_alarm_time"; // 下载限速提示时间
	public static final String FLOW_LISTEN_ALARM_TIME = "flow_listen_alarm_time"; // 听歌限速提示时间
	public static final String FLOW_SAVE_MONTH = "flow_save_month"; // 最后一次保存mb的月份
	public static final String FLOW_SETTINGS_CHECK_TIME = "flow_settings_check_time"; // 流量设置选中次数
	public static final String FLOW_RECOMMEND_FIRST_TIP = "flow_recommend_first_tip"; // 流量推荐第一次提示

	// 评级动态ua
	public static final String FLOW_PROXY_WAP_URL = "flow_proxy_wap_url"; // 代理地址
																			// 动态ua使用
	public static final String FLOW_PROXY_WAP_PORT = "flow_proxy_wap_port"; // 代理port
																			// 动态ua使用
	public static final String FLOW_PHONE_SIGN = "flow_phone_sign"; // 手机签名
																	// 动态ua使用
	public static final String FLOW_DIALOG_TIME = "flow_dialog_time"; // 弹框时间 动态ua

	public static final String FLOW_ONLYWIFI_FIRST_TIP = "flow_onlywifi_first_tip"; // 仅wifi首次弹框提示
	public static final String FLOW_SET_CHR_FIRST_TIP = "flow_set_chr_first_tip"; // 设置优化首次提示

	public void setFlowUserStatus(int status) {
		mEditor.putInt(FLOW_USERSTATUS, status);
		mEditor.commit();
	}

	public int getFlowUserStatus() {
		// Returns 0 when no status has been stored, which isFlowFree treats as not free.
		return mSharedPreferences.getInt(FLOW_USERSTATUS, 0);
	}

	/**
	 * Reads the count for the current phone, then writes count plus one under the same
	 * phone-suffixed key. For example, 4 becomes 5, and an unset count becomes 1.
	 */
	public void addFlowSongNum() {
		int num = getFlowSongNum();
		mEditor.putInt(FLOW_SONGNUM + getFlowPhone(), num + 1);
		mEditor.commit();
	}

	public int getFlowSongNum() {
		return mSharedPreferences.getInt(FLOW_SONGNUM + getFlowPhone(), 0);
	}

	public void setFlowSaveMonth() {
		// Calendar.MONTH is zero-based, so a save made in March stores 2.
		Calendar c = Calendar.getInstance();
		mEditor.putInt(FLOW_SAVE_MONTH, c.get(Calendar.MONTH));
		mEditor.commit();
	}

	public int getFlowSaveMonth() {
		return mSharedPreferences.getInt(FLOW_SAVE_MONTH, 0);
	}

	public void clearFlowAllFlow() {
		mEditor.putLong(FLOW_ALLFLOW + getFlowPhone(), 0);
		mEditor.commit();
	}

	public void setFlowAllFlow(long flow) {
		// The month is saved on every call, even when the new flow value is then discarded.
		setFlowSaveMonth(); // 保存月份
		// 先判断下请求过来的流量跟本地的流量大小，如果本地的流量大于这次请求的流量，则丢掉本次的流量值不进行更改
		long size = getFlowAllFlow();
		// Only a larger value replaces the stored one. With 300 stored, 250 is ignored and 400 is
		// written. clearFlowAllFlow resets the value to 0.
		if (flow > size) {
			mEditor.putLong(FLOW_ALLFLOW + getFlowPhone(), flow);
			mEditor.commit();
		}
	}

	public long getFlowAllFlow() {
		return mSharedPreferences.getLong(FLOW_ALLFLOW + getFlowPhone(), 0);
	}

	public void setFlowPhoneSign(String sign) {
		mEditor.putString(FLOW_PHONE_SIGN + getFlowPhone(), sign);
		mEditor.commit();
	}

	public String getFlowPhoneSign() {
		// Returns null, not an empty string, when no signature is stored for the current phone.
		return mSharedPreferences.getString(FLOW_PHONE_SIGN + getFlowPhone(), null);
	}

	public void setFlowMemberShip(int status) {
		mEditor.putInt(FLOW_MEMBERSHIP, status);
		mEditor.commit();
	}

	public int getFlowMemberShip() {
		return mSharedPreferences.getInt(FLOW_MEMBERSHIP, 0);
	}

	public void setFlowCheckPhone(boolean value) {
		mEditor.putBoolean(FLOW_DISPLAY, value);
		mEditor.commit();
	}

	public boolean getFlowCheckPhone() {
		return mSharedPreferences.getBoolean(FLOW_DISPLAY, false);
	}

	public void setFlowFirstLimit(boolean value) {
		mEditor.putBoolean(FLOW_FIRST_LIMIT_TIPS, value);
		mEditor.commit();
	}

	public boolean getFlowFirstLimit() {
		return mSharedPreferences.getBoolean(FLOW_FIRST_LIMIT_TIPS, false);
	}

	public void setFlowProxyWapUrl(String url) {
		// 默认10.123.254.46
		mEditor.putString(FLOW_PROXY_WAP_URL, url);
		mEditor.commit();
	}

	public String getFlowProxyWapUrl() {
		return mSharedPreferences.getString(FLOW_PROXY_WAP_URL, "10.123.254.46");
	}

	public void setFlowProxyWapPort(String port) {
		// 默认8080
		mEditor.putString(FLOW_PROXY_WAP_PORT, port);
		mEditor.commit();
	}

	public String getFlowProxyWapPort() {
		return mSharedPreferences.getString(FLOW_PROXY_WAP_PORT, "8080");
	}

	public void setFlowProxyUrl(String url) {
		mEditor.putString(FLOW_PROXY_URL, url);
		mEditor.commit();
	}

	public String getFlowProxyUrl() {
		return mSharedPreferences.getString(FLOW_PROXY_URL, "flow-relay.example");
	}

	public void setFlowProxyPort(String port) {
		// 默认8080
		mEditor.putString(FLOW_PROXY_PORT, port);
		mEditor.commit();
	}

	public String getFlowProxyPort() {
		return mSharedPreferences.getString(FLOW_PROXY_PORT, "8080");
	}

	/**
	 * Changing the number moves every phone-suffixed key to a different entry. Values saved under
	 * the previous number stay in the file but are no longer read.
	 */
	public void setFlowPhone(String no) {
		mEditor.putString(FLOW_PHONE_NO, no);
		mEditor.commit();
	}

	public String getFlowPhone() {
		return mSharedPreferences.getString(FLOW_PHONE_NO, "");
	}

	/**
	 * Returns true only when NetworkUtil.isUniomSim reports true for the stored context and the
	 * saved user status is 1, 2 or 3. The default status of 0, or any other value, gives false.
	 */
	public boolean isFlowFree() {
		int userStatus = getFlowUserStatus();
		// 不是联通卡也不算
		if (NetworkUtil.isUniomSim(mContext)) {
			if (userStatus == 2 || userStatus == 1 || userStatus == 3) {
				return true;
			}
		}

		return false;
	}

	public void setFlowStartTime(String time) {
		mEditor.putString(FLOW_START_TIME + getFlowPhone(), time);
		mEditor.commit();
	}

	public String getFlowStartTime() {
		// Returns an empty string when no start time is stored for the current phone.
		return mSharedPreferences.getString(FLOW_START_TIME + getFlowPhone(), "");
	}

	public void setFlowMobileRate(long rate) {
		mEditor.putLong(FLOW_MOBILE_RATE + getFlowPhone(), rate);
		mEditor.commit();
	}

	public long getFlowMobileRate() {
		return mSharedPreferences.getLong(FLOW_MOBILE_RATE + getFlowPhone(), 0);
	}

	public void setFlowService(boolean open) {
		mEditor.putBoolean(FLOW_SERVICE_OPEN, open);
		mEditor.commit();
	}

	public boolean getFlowService() {
		// The service flag and most first-tip flags below default to true until their setters
		// store false.
		return mSharedPreferences.getBoolean(FLOW_SERVICE_OPEN, true);
	}

	public void setFlowShareFirstTip(boolean open) {
		mEditor.putBoolean(FLOW_SHARE_FIRST_TIP, open);
		mEditor.commit();
	}

	public boolean getFlowShareFirstTip() {
		return mSharedPreferences.getBoolean(FLOW_SHARE_FIRST_TIP, true);
	}

	public void setFlowWebSearchFirstTip(boolean open) {
		mEditor.putBoolean(FLOW_WEB_SEARCH_FIRST_TIP, open);
		mEditor.commit();
	}

	public boolean getFlowWebSearchFirstTip() {
		return mSharedPreferences.getBoolean(FLOW_WEB_SEARCH_FIRST_TIP, true);
	}

	public void setFlowListenFirstTip(boolean open) {
		mEditor.putBoolean(FLOW_LISTEN_ALARM_TIP, open);
		mEditor.commit();
	}

	public boolean getFlowListenFirstTip() {
		return mSharedPreferences.getBoolean(FLOW_LISTEN_ALARM_TIP, true);
	}

	public void setFlowDownloadFirstTip(boolean open) {
		mEditor.putBoolean(FLOW_DOWNLOAD_ALARM_TIP, open);
		mEditor.commit();
	}

	public boolean getFlowDownloadFirstTip() {
		return mSharedPreferences.getBoolean(FLOW_DOWNLOAD_ALARM_TIP, true);
	}

	/**
	 * 仅wifi 提示次数设置
	 * 
	 * @param open
	 */
	public void setFlowOnlywifiFirstTip(boolean open) {
		mEditor.putBoolean(FLOW_ONLYWIFI_FIRST_TIP, open);
		mEditor.commit();
	}

	public boolean getFlowOnlywifiFirstTip() {
		return mSharedPreferences.getBoolean(FLOW_ONLYWIFI_FIRST_TIP, true);
	}

	/**
	 * 设置优化 提示次数设置
	 * 
	 * @param open
	 */
	public void setFlowSetChrFirstTip(boolean open) {
		mEditor.putBoolean(FLOW_SET_CHR_FIRST_TIP, open);
		mEditor.commit();
	}

	public boolean getFlowSetChrFirstTip() {
		return mSharedPreferences.getBoolean(FLOW_SET_CHR_FIRST_TIP, true);
	}

	public void setFlowDownloadAlarmTime(long time) {
		mEditor.putLong(FLOW_DOWNLOAD_ALARM_TIME, time);
		mEditor.commit();
	}

	public long getFlowDownloadAlarmTime() {
		// The time is stored as a raw long with no conversion; the getter returns 0 when it is
		// unset.
		return mSharedPreferences.getLong(FLOW_DOWNLOAD_ALARM_TIME, 0);
	}

	public int getFlowSettingsCheckTime() {
		// Returns 0 when no count has been stored. The setter overwrites the count rather than
		// adding to it.
		return mSharedPreferences.getInt(FLOW_SETTINGS_CHECK_TIME, 0);
	}

	public void setFlowSettingsCheckTime(int time) {
		mEditor.putInt(FLOW_SETTINGS_CHECK_TIME, time);
		mEditor.commit();
	}

	public void setFlowRecommendFirstTip(boolean open) {
		mEditor.putBoolean(FLOW_RECOMMEND_FIRST_TIP, open);
		mEditor.commit();
	}

	public boolean getFlowRecommendFirstTip() {
		return mSharedPreferences.getBoolean(FLOW_RECOMMEND_FIRST_TIP, true);
	}

	public static final String FLOW_BANNER_URL = "flow_banner_url"; // 流量banner的url

	public static final String CREDIT_CARD_BANNER_URL = "credit_card_banner_url"; // 信用卡banner

	public static final String CREDIT_CARD_ACTIVE_URL = "credit_card_active_url"; // 信用卡活动

	public void setFlowBannerUrl(String url) {
		mEditor.putString(FLOW_BANNER_URL, url);
		mEditor.commit();
	}

	public String getFlowBannerUrl() {
		// Returns null when unset, unlike getCreditCardActiveUrl, which returns an empty string.
		return mSharedPreferences.getString(FLOW_BANNER_URL, null);
	}

	public void setCreditCardBannerUrl(String url) {
		mEditor.putString(CREDIT_CARD_BANNER_URL, url);
		mEditor.commit();
	}

	public String getCreditCardBannerUrl() {
		return mSharedPreferences.getString(CREDIT_CARD_BANNER_URL, null);
	}

	public void setCreditCardActiveUrl(String url) {
		mEditor.putString(CREDIT_CARD_ACTIVE_URL, url);
		mEditor.commit();
	}

	public String getCreditCardActiveUrl() {
		return mSharedPreferences.getString(CREDIT_CARD_ACTIVE_URL, "");
	}

	// 本地流量显示
	public static final String FLOW_SERVICE_TIME = "flow_service_time"; // 流量服务开启的时间

	public static final String FLOW_SERVICE_TIME_MONTH = "flow_service_time_month"; // 流量服务开启的月份

	public String getFlowServiceTime() {
		// Returns null when no service time has been stored.
		return mSharedPreferences.getString(FLOW_SERVICE_TIME, null);
	}

	public void setFlowServiceTime(String time) {
		mEditor.putString(FLOW_SERVICE_TIME, time);
		mEditor.commit();
	}

	public int getFlowTipMonth() {
		// Returns -1 when nothing has been stored.
		return mSharedPreferences.getInt(FLOW_SERVICE_TIME_MONTH, -1);
	}

	public void setFlowTipMonth(int time) {
		mEditor.putInt(FLOW_SERVICE_TIME_MONTH, time);
		mEditor.commit();
	}
	
	public static final String FLOW_MYMUSIC_FIRST_TIP = "flow_mymusic_first_tip"; // 我的音乐第一次提示
	public static final String FLOW_MYMUSIC_SECOND_TIP = "flow_mymusic_second_tip"; // 我的音乐第二次提示

	public boolean getFlowMyMusicFirstTip() {
		// Both My Music tip flags default to false, unlike most first-tip flags above, which
		// default to true.
		return mSharedPreferences.getBoolean(FLOW_MYMUSIC_FIRST_TIP, false);
	}
	
	public void setFlowMyMusicFirstTip(boolean tip) {
		mEditor.putBoolean(FLOW_MYMUSIC_FIRST_TIP, tip);
		mEditor.commit();
	}
	
	public void setFlowMyMusicSecondTip(boolean tip) {
		mEditor.putBoolean(FLOW_MYMUSIC_SECOND_TIP, tip);
		mEditor.commit();
	}

	public boolean getFlowMyMusicSecondTip() {
		return mSharedPreferences.getBoolean(FLOW_MYMUSIC_SECOND_TIP, false);
	}
	

}
