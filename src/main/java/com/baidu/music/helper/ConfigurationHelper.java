/*
 * Keeps key-value settings in a text file in the app's internal files directory, one key:value
 * pair per line, and builds fixed folder paths under external storage. writeConfig appends a pair,
 * both writeBatchConfig overloads replace the whole file, and readConfig re-reads the whole file
 * on each call, so the file holds all state between calls.
 */
package com.baidu.music.helper;

import android.content.Context;
import android.os.Environment;

import com.baidu.music.util.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ConfigurationHelper {

    private static final String TAG = "Configuration";

    private Context mContext;
    private static ConfigurationHelper mInstance;

    private static final String DIR_MUSIC = "/baidu/music";
    private static final String DIR_LYRIC = "/lyric";
    private static final String DIR_DOWNLOAD = "/download";

    private String mConfigFilename;
    private Map<String, String> mConfig;

    /**
     * loadConfig cuts each line at the first ':', so keys cannot contain one but values can; e.g.
     * the line "a:b:c" reads back as key "a" with value "b:c".
     */
    private static final char SEPERATOR = ':';

    private ConfigurationHelper(Context context) {
        mContext = context;
        mConfigFilename = mContext.getFilesDir().getAbsolutePath()
                + File.separator + "baidumusic_config";
    }

    /**
     * Synchronized so concurrent first calls make only one instance; the context of that first
     * call is kept, and contexts passed later are ignored.
     */
    public static synchronized ConfigurationHelper getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new ConfigurationHelper(context);
        }
        return mInstance;
    }

    private boolean isFileExsit(String filename) {
        File f = new File(filename);
        if (f.exists()) {
            return true;
        }

        return false;
    }

    private boolean createFile(String filename) throws IOException {
        File f = new File(mConfigFilename);
        return f.createNewFile();
    }

    public void writeConfig(String key, String value) throws IOException {
        if (!isFileExsit(mConfigFilename)) {
            createFile(mConfigFilename);
        }

        // The pair is appended; loadConfig lets the later line of a key win.
        BufferedWriter writer = new BufferedWriter(new FileWriter(
                mConfigFilename, true));
        // String concatenation writes a null value as the text "null", which readConfig then
        // returns as that string; a value holding a line break splits into two lines, and the part
        // after the break is read as a separate line.
        writer.write(key + SEPERATOR + value + "\n");
        writer.close();
    }

    public void writeBatchConfig(Map<String, String> config) throws IOException {
        if (null == config) {
            LogUtil.d(TAG, "illegal params.");
            return;
        }

        if (!isFileExsit(mConfigFilename)) {
            createFile(mConfigFilename);
        }

        // FileWriter without the append flag truncates the file, so only the pairs in this map
        // remain; an empty map leaves an empty file.
        BufferedWriter writer = new BufferedWriter(new FileWriter(
                mConfigFilename));
        Set<String> keys = config.keySet();
        for (String key : keys) {
            writer.write(key + SEPERATOR + config.get(key) + "\n");
        }
        writer.close();
    }

    public void writeBatchConfig(String[] keys, String[] values)
            throws IOException {
        // A null array or mismatched lengths log and return without touching the file.
        if (null == keys || null == values || keys.length != values.length) {
            LogUtil.d(TAG, "illegal params.");
            return;
        }

        if (!isFileExsit(mConfigFilename)) {
            createFile(mConfigFilename);
        }

        BufferedWriter writer = new BufferedWriter(new FileWriter(
                mConfigFilename));
        for (int index = 0; index < keys.length; index++) {
            // Writing stops at the first null key, so the pairs after it are dropped; null values
            // are still written as the text "null".
            if (null == keys[index]) {
                break;
            }

            writer.write(keys[index] + SEPERATOR + values[index] + "\n");
        }
        writer.close();
    }

    public String readConfig(String key) {
        // Reloads on every call and overwrites mConfig, so pairs written since the last read are
        // seen; returns null when the file is missing or unreadable, or when the key is absent.
        mConfig = loadConfig();
        if (null == mConfig) {
            return null;
        }

        return mConfig.get(key);
    }

    private Map<String, String> loadConfig() {
        if (!isFileExsit(mConfigFilename)) {
            return null;
        }

        BufferedReader reader = null;
        Map<String, String> config = new HashMap<String, String>();
        String line = null;
        String key = null;
        String value = null;

        try {
            reader = new BufferedReader(new FileReader(mConfigFilename));
            while (null != (line = reader.readLine())) {
                int indexofsep = line.indexOf(SEPERATOR);
                // Lines without a separator, such as an empty line, are skipped.
                if (indexofsep < 0) {
                    continue;
                }
                key = line.substring(0, indexofsep);
                value = line.substring(indexofsep + 1);
                config.put(key, value);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Any read failure discards the pairs gathered so far, so readConfig returns null.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return config;
    }

    /**
     * Read from the external storage root at each call, with DIR_MUSIC appended; the lyric and
     * download paths append their own folder to this result.
     */
    public static String getMusicBasePath() {
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        sb.append(DIR_MUSIC);

        return sb.toString();
    }

    public static String getDefaultLyricPath() {
        StringBuilder sb = new StringBuilder();
        sb.append(getMusicBasePath());
        sb.append(DIR_LYRIC);

        return sb.toString();
    }

    public static String getDefaultDownloadPath() {
        StringBuilder sb = new StringBuilder();
        sb.append(getMusicBasePath());
        sb.append(DIR_DOWNLOAD);

        return sb.toString();
    }
}
