/*
 * Holds download constants and static predicates that sort status codes into ranges and bitrates
 * into lossless or HD. The status ranges follow HTTP classes: 200–299 success, 400–499 client
 * error, 500–599 server error. Completed means success or any error, so 490 counts as completed
 * while 192 does not. The download directory path is a static, mutable string.
 */
package com.baidu.music.download;

import com.baidu.music.helper.ConfigurationHelper;

import java.io.File;

public class DownloadHelper {

    public static final String TAG = "DownloadHelper";

    public static final int MAX_DOWNLOAD_THREADS = 5;

    public static final String NOTIFICAION_ID = "notify_id";

    /**
     * download messages
     */
    public static final int DOWNLOAD_MESSAGE_LOAD_DATA_COMPLETED = 100;
    public static final int DOWNLOAD_MESSAGE_DATA_CHANGED = 101;
    public static final int DOWNLOAD_MESSAGE_STATUS_PAUSE = 102;
    public static final int DOWNLOAD_MESSAGE_PROGRESS_CHANGED = 103;
    public static final int DOWNLOAD_MESSAGE_PROGRESS_FINISH = 104;
    public static final int DOWNLOAD_MESSAGE_STATUS_RESUME = 105;
    public static final int DOWNLOAD_MESSAGE_STATUS_RUNNING = 106;
    public static final int DOWNLOAD_MESSAGE_ERROR = 107;

    // end download messages

    public static final String FILENAME_SEQUENCE_SEPARATOR = "-";

    public static final String FILE_SEPARATOR = File.separator;

    /**
     * Read from the configuration when the class loads; setDirPath changes this string, but
     * DOWNLOAD_DIRECTORY keeps the File built from the first value.
     */
    public static String DEFAULT_DL_SUBDIR = ConfigurationHelper.getDefaultDownloadPath();
    public static final File DOWNLOAD_DIRECTORY = new File(DEFAULT_DL_SUBDIR);

    public static final String TEMP_POSTFIX = ".temp";

    public static boolean isStatusSuccess(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }

    public static boolean isStatusError(int statusCode) {
        return statusCode >= 400 && statusCode < 600;
    }

    public static boolean isStatusClientError(int statusCode) {
        return statusCode >= 400 && statusCode < 500;
    }

    public static boolean isStatusServerError(int statusCode) {
        return statusCode >= 500 && statusCode < 600;
    }

    /**
     * True for 200–299 and 400–599; codes such as 190, 193 or 300–399 are not completed.
     */
    public static boolean isStatusCompleted(int statusCode) {
        return isStatusSuccess(statusCode) || isStatusError(statusCode);
    }

    /**
     * "1000" and "2000" are lossless; null is not.
     */
    public static boolean isLosslessBitrate(String bitrate) {
        return "1000".equals(bitrate) || "2000".equals(bitrate);
    }

    /**
     * HD means numeric and at least 192 but not "1000": "320" and "2000" are HD, "128" and "1000"
     * are not. Any other bitrate that is not a number throws NumberFormatException, null
     * NullPointerException.
     */
    public static boolean isHDBitrate(String bitrate) {
        return !bitrate.equals("1000") && Integer.valueOf(bitrate) >= 192;
    }

    public static final String TEMP = "temp";

    public static final String DEFAULT_USER_AGENT = "BaiduMp3DownloadManager";

    public static final int MAX_DOWNLOADS = 30;

    public static final int BUFFER_SIZE = 4096;

    public static final int MIN_PROGRESS_STEP = 4096;
    public static final long MIN_PROGRESS_TIME = 1000;

    /**
     * Affects only later reads of DEFAULT_DL_SUBDIR, such as the save_path written for new
     * download rows.
     */
    public static void setDirPath(String path) {
        DEFAULT_DL_SUBDIR = path;
    }
}
