/*
 * Identifies an audio file by asking a remote music service, first by tags and file hash, then by
 * an acoustic fingerprint. getMusicFromTitle sends title, artist, album, file MD5 and size through
 * DataAcquirer, and falls back to searchMusic if that lookup does not return OK. searchMusic calls
 * the native getAudioFP to write a sample into the cache directory and return begin and end
 * hashes, then uploads the sample through recognize. Depending on the reply it returns the match,
 * retries after storing a server-sent PCM configuration, or returns a Music carrying the error
 * code. The HTTP helpers map network and status failures onto BaseObject error codes instead of
 * throwing. cancel sets a volatile flag that is checked between steps.
 */
package com.baidu.music.audiofp;

import android.content.Context;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.Music;
import com.baidu.music.net.HttpHelper;
import com.baidu.music.net.PreemptiveAuthorizer;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.music.util.EntityUtil;
import com.baidu.music.util.LogUtil;
import com.baidu.music.util.NetworkUtil;
import com.baidu.utils.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AudioFP {
    private static final String TAG = "AudioFP";
    static {
        // The library loads when the class initializes; if it cannot be found, the first use of
        // AudioFP fails with UnsatisfiedLinkError.
        System.loadLibrary("audiofp");
    }

    private static final int VERSION = 1;
    private static final String FORMAT = "mp3";

    private static final String URL_PRE = "https://openapi.baidu.com/file/2.0/music/";
    private static final String URL = URL_PRE + "song/afp?";
    private static final String AUDIO_URL = "https://openapi.baidu.com/rest/2.0/music/song/audio?";

    /**
     * The name is fixed, so every search overwrites the same sample file in the app cache
     * directory.
     */
    private static final String sampleFile = "sample.wma";
    private Context mContext;
    /**
     * Volatile, so a cancel() from another thread is seen by the working thread. Nothing in this
     * class clears it, so a cancelled instance stays cancelled.
     */
    private volatile boolean isCancel = false;

    public AudioFP(Context context) {
        mContext = context;
    }

    /**
     * Throws AudioFPException for a missing or unreadable file before any network call is made.
     */
    public Music getMusicFromTitle(Context context, String localPath, String title, String album, String artist) throws AudioFPException {
        AudioFPResult music = new AudioFPResult();
        File f = new File(localPath);
        if (!f.exists()) {
            throw new AudioFPException(1, "File does not exist: " + localPath);
        }

        if (!f.canRead()) {
            throw new AudioFPException(1, "Can't read file: " + localPath);
        }

        String url = AUDIO_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("title", title);
        params.put("artist", artist);
        params.put("album", album);
        params.put("fmd5", getFileMD5(f));
        params.put("cmd5", "");
        params.put("version", "1002");
        params.put("source", "12122");
        params.put("req_type", "1");
        params.put("match_flag", "7");
        params.put("pcm_version", "0");
        params.put("filesize", "" + f.length());
        params.put("access_token", OAuthHelper.getToken(mContext, OAuthHelper.PUBLIC_AUTHORITY).getAccessToken());
        // Any non-OK code from this lookup, including a network failure, sends the search on to
        // the fingerprint path, which can itself throw AudioFPException.
        music = new DataAcquirer<AudioFPResult>().acquire(context, url, params, music, 0);
        if (music.getErrorCode() == BaseObject.OK) {
            return music.music;
        } else {
            return searchMusic(localPath);
        }
    }

    public Music searchMusic(String filepath) throws AudioFPException {
        AudioFPMD5 fp = null;
        // The sample written by the native step lands here and is the file that recognize uploads.
        String dstfile = mContext.getCacheDir().getAbsolutePath() + File.separator + sampleFile;
        LogUtil.d(TAG, dstfile);

        File f = new File(filepath);
        if (!f.exists()) {
            throw new AudioFPException(1, "File does not exist: " + filepath);
        }

        if (!f.canRead()) {
            throw new AudioFPException(1, "Can't read file: " + filepath);
        }
        // A cancel returns null rather than throwing, so callers get the same result as for no
        // match.
        if (isCancel)
            return null;
        // The native call reads filepath, writes the sample to dstfile and returns the two hashes;
        // a null return becomes AudioFPException 255.
        fp = getAudioFP(filepath, dstfile);

        if (fp == null) {
            throw new AudioFPException(255, "internal error");
        }

        LogUtil.d(TAG, "begin: " + fp.beginmd5 + "; end: " + fp.endmd5);

        if (isCancel)
            return null;
        // Both hashes are converted to strings by concatenation before being sent as query
        // parameters.
        AudioFPResult result = recognize(dstfile, fp.beginmd5 + "", fp.endmd5 + "");
        LogUtil.d(TAG, "AudioFPResult : " + result);
        if (result == null)
            return null;
        // OK with a song returns it marked OK. OK without a song falls through to the final null.
        if (result.getErrorCode() == BaseObject.OK) {
            if (result.music != null) {
                result.music.setErrorCode(BaseObject.OK);
                return result.music;
            }
        } else if (result.getErrorCode() == BaseObject.ERROR_AFP_DATA_INVALID) {
            // 服务端返回新的PCM配置，按新配置重新识别
            if (result.pcm == null)
                return null;
            setPCMConfig(result.pcm);
            // The recursion repeats the native step and the upload with the new configuration, and
            // repeats again for as long as the server answers ERROR_AFP_DATA_INVALID with a pcm
            // block.
            return searchMusic(filepath);
        } else {
            // Any other code comes back as an empty Music whose error code the caller must check,
            // not as null.
            return onError(result.getErrorCode());
        }
        return null;
    }

    private Music onError(int errorcode) {
        Music error = new Music();
        error.setErrorCode(errorcode);
        return error;
    }

    private void setPCMConfig(PCMInfo pcm) {
        // Each string is parsed into a static PCMConfig field, so the configuration is shared by
        // all AudioFP instances. A non-numeric value throws NumberFormatException, leaving the
        // fields assigned before it already updated.
        PCMConfig.version = Integer.parseInt(pcm.version);
        PCMConfig.mode = Integer.parseInt(pcm.mode);
        PCMConfig.channel_num = Integer.parseInt(pcm.channel_num);
        PCMConfig.bgn_time = Double.parseDouble(pcm.bgn_time);
        PCMConfig.end_time = Double.parseDouble(pcm.end_time);
        PCMConfig.bit_rate = Long.parseLong(pcm.bit_rate);
        PCMConfig.pcm_rate = Long.parseLong(pcm.pcm_rate);
        PCMConfig.pcm_offset1 = Long.parseLong(pcm.pcm_offset1);
        PCMConfig.pcm_offset2 = Long.parseLong(pcm.pcm_offset2);
        PCMConfig.md5_bgn_time = Long.parseLong(pcm.md5_bgn);
        PCMConfig.md5_end_time = Long.parseLong(pcm.md5_end);
    }

    private AudioFPResult recognize(String samplePath, String frontmd5, String backmd5) throws AudioFPException {
        String url = URL;
        File file = new File(samplePath);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ver", "1");
        params.put("frontmd5", frontmd5);
        params.put("backmd5", backmd5);
        params.put("fileformat", FORMAT);
        params.put("filesize", "" + file.length());
        params.put("access_token", OAuthHelper.getToken(mContext, OAuthHelper.PUBLIC_AUTHORITY).getAccessToken());

        // The parameters go in the query string; only the sample file goes in the multipart body.
        HttpPost post = createHttpPostMultiPart(mContext, url, params, samplePath);
        AudioFPResult result = new AudioFPResult();
        String response = execute(mContext, post, result);
        // A code execute set (-900 offline, a mapped HTTP status, ...) stands; only a body is parsed.
        if (result.getErrorCode() == BaseObject.NO_DATA) {
            result.parse(response);
        }
        return result;
    }

    private String execute(Context context, HttpRequestBase httpRequest, BaseObject obj) {
        String response = "";
        // An offline device is caught before any request and reported as
        // ERROR_NETWORK_UNAVAILABLE, with an empty body returned.
        if (!NetworkUtil.isNetworkConnected(context)) {
            obj.setErrorCode(BaseObject.ERROR_NETWORK_UNAVAILABLE);
            return response;
        }

        try {
            HttpResponse httpResponse = execute(context, httpRequest, true);
            // After a cancel the response is dropped unread and the error code is left unchanged.
            if (isCancel)
                return "";
            response = getContent(obj, httpResponse);
        } catch (IOException e) {
            String info = e.getMessage();
            LogUtil.e(TAG, "executeAndParse IOException : " + info);
            // The exception message is the only timeout signal here: a message ending in "timed
            // out" maps to ERROR_NETWORK_TIMEOUT, and anything else to ERROR_HTTP_REQUEST_ERROR.
            if (!TextUtil.isEmpty(info) && info.endsWith("timed out")) {
                obj.setErrorCode(BaseObject.ERROR_NETWORK_TIMEOUT);
            } else {
                obj.setErrorCode(BaseObject.ERROR_HTTP_REQUEST_ERROR);
            }
        }
        return response;
    }

    private HttpResponse execute(Context context, HttpRequestBase httpRequest, boolean isSetCookie) throws IOException {
        try {
            httpRequest.addHeader("Accept-Encoding", "gzip");

            // A new client is built for every request, with 30-second timeouts.
            DefaultHttpClient httpClient = createHttpClient(30, true);
            if (isSetCookie)
                httpClient.addRequestInterceptor(new PreemptiveAuthorizer(), 0);
            NetworkUtil.fillProxy(context, httpClient.getParams());
            return httpClient.execute(httpRequest);
        } catch (IOException e) {
            LogUtil.e(TAG, "execute IOException : " + e.getMessage());
            // Aborting releases the connection before the exception is rethrown to the caller,
            // which maps it to an error code.
            httpRequest.abort();
            throw e;
        }
    }

    private String getContent(BaseObject obj, HttpResponse httpResponse) {
        if (isCancel)
            return "";

        int statusCode = httpResponse.getStatusLine().getStatusCode();
        LogUtil.d(TAG, "statusCode: " + statusCode);
        String result = "";
        // Only 200 reads the body and leaves the error code untouched. 408, 400 and 401 each map
        // to their own code. Every other status discards the body and reports
        // ERROR_HTTP_REQUEST_ERROR.
        switch (statusCode) {
        case HttpStatus.SC_OK:
            try {
                result = EntityUtil.toString(httpResponse.getEntity());
            } catch (IOException e) {
                // A read failure returns null instead of an empty string, together with the error
                // code.
                result = null;
                if (obj != null)
                    obj.setErrorCode(BaseObject.ERROR_HTTP_REQUEST_ERROR);
            }
            break;
        case HttpStatus.SC_REQUEST_TIMEOUT:
            obj.setErrorCode(BaseObject.ERROR_NETWORK_TIMEOUT);
            break;
        case HttpStatus.SC_BAD_REQUEST:
            obj.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            break;
        case HttpStatus.SC_UNAUTHORIZED:
            obj.setErrorCode(BaseObject.ERROR_AUTHORIZATION_FAIL);
            break;
        default:
            obj.setErrorCode(BaseObject.ERROR_HTTP_REQUEST_ERROR);
            try {
                httpResponse.getEntity().consumeContent();
            } catch (IOException e) {
                e.printStackTrace();
            }
            break;
        }
        return result;
    }

    private DefaultHttpClient createHttpClient(int timeOut, boolean isAllowRedirect) {
        DefaultHttpClient apacheClient = new DefaultHttpClient();
        HttpParams httpParams = new BasicHttpParams();
        // Stale checking matters only for reused connections, and each client here serves a single
        // request.
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
        // Seconds are converted to milliseconds: 30 gives 30000 ms for both the connect and socket
        // timeouts.
        HttpConnectionParams.setConnectionTimeout(httpParams, timeOut * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, timeOut * 1000);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpClientParams.setRedirecting(httpParams, isAllowRedirect);
        apacheClient.setParams(httpParams);
        return apacheClient;
    }

    private HttpPost createHttpPostMultiPart(Context context, String url, HashMap<String, String> params, String filename) {
        String baseUrl = url;
        url += HttpHelper.buildParamsString(params);
        LogUtil.d(TAG, "---" + baseUrl);
        HttpPost httpPost = new HttpPost(url);
        MultipartEntity postEntity = new MultipartEntity();

        File file = new File(filename);
        // The file is sent as the "upload" part with an audio/x-mpeg content type. FileBody reads
        // it when the entity is written, not here.
        ContentBody cbFileData = new FileBody(file, "audio/x-mpeg");
        postEntity.addPart("upload", cbFileData);
        httpPost.setEntity(postEntity);

        return httpPost;
    }

    public void cancel() {
        isCancel = true;
    }

    /**
     * Returns the MD5 as 32 lowercase hex digits, or null if the file is missing or unreadable.
     */
    private String getFileMD5(File file) {
        if (!file.exists()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        // %032x left-pads with zeros. BigInteger drops leading zero bytes and digits, so a digest
        // starting with byte 0x0a would otherwise print only 31 digits.
        return String.format("%032x", bigInt);
    }

    /**
     * Implemented in the audiofp native library loaded by the static block.
     */
    private static native AudioFPMD5 getAudioFP(String filepath, String dstfile);
}
