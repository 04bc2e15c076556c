/*
 * Base for the reply models: it keeps an int error code and a message, parses a JSON string in a
 * fixed order, and plugs into the cache through Cacheable. parse(String) rejects empty or
 * malformed text with ERROR_INVALID_DATA_FORMAT. Otherwise it keeps the text only through a weak
 * reference, copies error_code and error_msg, and lets HttpHelper.parseSeverError act on this
 * object. It then calls the subclass's parse(JSONObject) override. buildCacheData returns the
 * retained text, and parseCacheData feeds a cached string back through parse(String).
 */
package com.baidu.music.model;

import com.baidu.cache.Cacheable;
import com.baidu.music.net.HttpHelper;
import com.baidu.utils.TextUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseObject implements Serializable, Cloneable, Cacheable {

    // ////////////////////////////////////////////////////////////////
    // Definitions

    // /////////////////////////////////////////////////////////////
    // Defination about the state of Object
    public static final int OK = 50000;
    public static final int NO_DATA = -800;
    public static final int ERROR_NETWORK_UNAVAILABLE = -900;
    public static final int ERROR_NETWORK_TIMEOUT = -901;
    public static final int ERROR_INVALID_DATA_FORMAT = -902;
    public static final int ERROR_INVALID_SERVER_STATE = -903;

    // please add invalid parameter in this block
    public static final int ERROR_INVALID_PARAMETER = -904;

    /* please add oauth errorcode in this block */
    // OAuth error code
    public static final int ERROR_AUTHORIZATION_FAIL = -905;
    public static final int ERROR_UNKNOWN_SERVER_ERROR = -906;
    public static final int ERROR_HTTP_REQUEST_ERROR = -907;
    public static final int ERROR_UNKNOWN_ERROR = -908;
    public static final int ERROR_OAUTH_ERROR = -909;
    public static final int ERROR_NOT_LOGIN = -1000;

    /** 服务器返回错误码定义*/
    public static final int ERROR_NO_TOKEN = 100;// 没有token
    public static final int ERROR_API_KEY_UNUSEFUL = 101;// API key不可用
    public static final int ERROR_SESSION_KEY_NOT_VALID = 102;// session key不合法
    public static final int ERROR_INVALID_TOKEN = 110;// 非法的token
    public static final int ERROR_ACCESS_TOKEN_INVALIDE = 111;// access token 非法
    public static final int ERROR_SESSION_KEY_INVALIDE = 112;// session key 过期
    public static final int ERROR_INCORRECT_SIGN = 104;// 签名错误

    public static final int ERROR_OAUTH_ERROR_THRESHOLD = 1000;// oauth错误边界值

    /**歌曲信息获取错误码定义 */
    public static final int ERROR_PARAM = 22005;// 参数不合法
    public static final int INVALIDE_FACTORY_FOR_LOSSLESS = 22009;// 传入参数secondtry不合法

    public static final int ERROR_SONG_NO_LOSSLESS = 23300;// 接口正常，无法下载或者播放sq格式

    //打点上报
    public static final int ERROR_AFP_DATA_INVALID = 22900;  // 数据不合法
    public static final int ERROR_AFP_SYS_BUSY = 22901;  // CRS繁忙，可稍后重试
    public static final int ERROR_AFP_SERVICE_CLOSED = 22902;  // AFP未接入
    public static final int ERROR_AFP_MATCH_FAIL = 22903;  //匹配失败
    public static final int ERROR_AFP_PSVR_NORESULT = 22904;  //无结果
    public static final int ERROR_AFP_OTHER_ERR = 22905;  //其它错误

    /**服务端相应成功定义*/
    public static final int SERVER_SUCCESS = 22000;

    /** 音乐功能相关错误码定义*/
    public static final int ERROR_MUSIC_PESSMISSION_DENY = 22467;//会员音乐访问权限受限

    // cache error
    public static final int ERROR_CACHE_TIMEOUT = 30000;// cache数据过期
    public static final int ERROR_CACHE_UNCACHED = 30001;// cache数据不存在

    public static final String ERROR_TAG = "error_code";
    public static final String ERROR_DESP = "error_msg";

    // /////////////////////////////////////////////////////////////
    // Defination about User Management
    public static final int ERROR_FAV_FREQUENTLY = 22011;
    public static final int ERROR_FAV_FAILED = 22001;
    public static final int ERROR_FAV_USER_LIMIT = 22331;// 用户收藏达到上限
    public static final int ERROR_FAV_REPEAT = 22322;// 重复添加收藏

    // //////////////////////////////////////////////////////////////
    // Definition about songrights
    public static final int ERROR_NON_PAYMENT_ACCOUNT = 22465;// 非商户账号
    public static final int ERROR_INSUFFICIENT_PERMISSIONS = 22466;// 无权访问

    // ////////////////////////////////////////////////////////////////
    // Variables
    protected int mErrorCode = NO_DATA;

    protected String mErrorDescription;
    /**
     * Weak and transient: the JSON text is neither serialized nor kept alive, so once no other
     * strong reference holds it, getJSON may return null.
     */
    private transient WeakReference<String> mJsonReference;

    // ////////////////////////////////////////////////////////////////
    // Functions
    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int error) {
        mErrorCode = error;
    }

    /**
     * True only when the code equals OK; parse(String) copies error_code as given, so a reply's
     * code makes the object available only if it equals OK or a later step sets OK.
     */
    public boolean isAvailable() {
        if (mErrorCode == OK) {
            return true;
        }
        return false;
    }

    public void resetState() {
        mErrorCode = NO_DATA;
    }

    /**
     * 获取错误描述
     * 
     * @return String
     */
    public String getErrorDescription() {
        return mErrorDescription;
    }

    public void setErrorDescription(String description) {
        mErrorDescription = description;
    }

    /**
     * Returns null before any successful parse(String), and also after the collector has cleared
     * the weak reference.
     */
    public String getJSON() {
        String json = null;
        if (mJsonReference != null) {
            json = mJsonReference.get();
        }

        return json;
    }

    // ////////////////////////////////////////////////////////////////////
    // parser functions
    public final void parse(String jsonStr) {
        // Empty input sets the format error and skips everything below, including subclass parsing
        // and storing the JSON reference.
        if (TextUtil.isEmpty(jsonStr)) {
            setErrorCode(ERROR_INVALID_DATA_FORMAT);
            return;
        }

        JSONObject obj = null;
        try {
            obj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            // when the jsonObject format is wrong, set the data invalide
            // state(true).
            setErrorCode(ERROR_INVALID_DATA_FORMAT);
            return;
        }

        // add weak reference
        mJsonReference = new WeakReference<String>(jsonStr);

        // -XXX- shall we return here if the jsonStr is not a valid jsonObject
        // data?
        if (obj.has(ERROR_TAG)) {
            setErrorCode(obj.optInt(ERROR_TAG));
        }
        if (obj.has(ERROR_DESP)) {
            setErrorDescription(obj.optString(ERROR_DESP));
        }
        // 对服务器返回错误码统一处理
        HttpHelper.parseSeverError(this);

        // Than begin to parse jsonObject data.
        if (obj != null) {
            this.parse(obj);
        }
    }

    /**
     * Empty by default; subclasses override it to read their own fields from the already-parsed
     * JSON object.
     */
    protected void parse(JSONObject jsonObj) {
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("BaseObject [mErrorCode=");
        builder.append(mErrorCode);
        builder.append(", mErrorDescription=");
        builder.append(mErrorDescription);
        builder.append("]");
        return builder.toString();
    }

    /**
     * 对象所占的内存大小, 单元: bytes. Subclass should override this function to calculate its
     * memory to cache
     * 
     * @return memory size
     */
    @Override
    public long calculateMemSize() {
        return 0;
    }

    /**
     * 使用JSON格式输出数据
     * 
     * @return JSON格式的字符串
     */
    @Override
    public String buildCacheData() {
        return getJSON();
    }

    /**
     * Reparses into this same object and returns it, so its error code and fields are overwritten
     * from the cached text.
     */
    @Override
    public BaseObject parseCacheData(String cache) {
        parse(cache);
        return this;
    }

    /**
     * Needs both an OK code and JSON text that is still reachable; a cleared weak reference makes
     * an otherwise valid object uncacheable.
     */
    @Override
    public boolean isCacheable() {
        if (isAvailable() && !TextUtil.isEmpty(getJSON())) {
            return true;
        }
        return false;
    }

    /**
     * @see java.lang.Object#clone()
     */
    @Override
    public BaseObject clone() {
        BaseObject object = null;
        try {
            object = (BaseObject) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return object;
    }

}
