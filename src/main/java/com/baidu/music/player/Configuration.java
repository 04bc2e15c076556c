/*
 * Keeps the player settings in a private SharedPreferences file named by
 * PLAYERSETTINGS_PREFREENCE, with one shared instance handed out by getInstance: cache and save
 * directories, cache size in bytes, the auto-save flag and a cache count. Each setter checks its
 * input, updates the matching field where there is one and commits the preference. Each getter
 * reads the preference and falls back to the field, so a stored value wins over the field,
 * including after the process restarts. The path setters create the directory before storing it,
 * getCachePath creates a missing final directory on read, and clearCache empties the directory
 * that getCachePath returns.
 */
package com.baidu.music.player;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.music.util.LogUtil;
import com.baidu.utils.FileUtil;
import com.baidu.utils.TextUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class Configuration {
    /** 最大缓存个数 **/
    private static final int MAX_CACHE_NUMBER = 1;
    private static final String TAG = "Configuration";
    private static final String DEFAULT_CACHE_PATH = "/sdcard/baidu/musicsdk/cache/music/";
    private static final String DEFAULT_SAVE_PATH = "/sdcard/baidu/musicsdk/download/music/";
    /**
     * 15 * 1024 * 1024 = 15,728,640 bytes, which getMaxCacheSize returns until setCacheSize has
     * stored a value.
     */
    private static final long DEFAULT_CACHE_SIZE = 15 * 1024 * 1024;// 15M
    private static final boolean DEFAULT_AUTO_SAVE = false;
    
    
    /**
     * volatile so that the unlocked read at the top of getInstance sees a fully built object.
     */
    private static volatile Configuration mInstance;
    private Context mContext;
    /**
     * File and key names of the stored settings; renaming any of them makes values already saved
     * under the old name unreachable.
     */
    private final String PLAYERSETTINGS_PREFREENCE = "configuration";
    private final String PLAYERSETTINGS_AUTO_SAVE = "auto_save";
    private final String PLAYERSETTINGS_SAVE_PATH = "save_path";
    private final String PLAYERSETTINGS_CACHE_PATH = "cache_path";
    private final String PLAYERSETTINGS_MAX_CACHE_NUMBER = "max_cache_number";
    private final String PLAYERSETTINGS_MAX_CACHE_SIZE = "max_cache_size";
    /** 缓存路径 **/
    private String cachePath = DEFAULT_CACHE_PATH;
    /** 保存路径 **/
    private String savePath = DEFAULT_SAVE_PATH;
    /** 最大缓存空间,单位B **/
    private long cacheSize = DEFAULT_CACHE_SIZE;
    /** 是否支持自动缓存 **/
    private boolean autoSave = DEFAULT_AUTO_SAVE;
    
    /**
     * Instances built here directly keep their own fields, but they read and write the same
     * preference file as the shared instance.
     */
    public Configuration(Context context){
        mContext = context;
    }
    
    /**
     * Double-checked locking: the first caller's context is kept, and the context passed on any
     * later call is ignored.
     */
    public static Configuration getInstance(Context context) {
        if (mInstance != null) {
            return mInstance;
        }
        synchronized (Configuration.class) {
            if (mInstance == null) {
                mInstance = new Configuration(context);
            }
        }
        return mInstance;
    }

    
    public void setCachePath(String path) throws FileNotFoundException {
        if (TextUtil.isEmpty(path)) {
            throw new IllegalArgumentException("cache path can not be empty");
        }
        // "/sdcard/x" becomes "/sdcard/x/" and a path that already ends in the separator is kept,
        // so every path this setter stores ends with it.
        String dir = path.endsWith(File.separator) ? path : path + File.separator;
        // The field and the preference are written only after the directory could be created.
        if (!FileUtil.createNewDirectory(dir)) {
            throw new FileNotFoundException("cachePath : " + path + " not found ");
        }
        cachePath = dir;
        
        SharedPreferences preferences = mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(PLAYERSETTINGS_CACHE_PATH, this.cachePath);
        // commit writes synchronously, so the new value is on disk before the method returns.
        ed.commit();
    }

    public String getCachePath() {
        SharedPreferences preferences = mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
        // The field is only the fallback for when nothing was stored; after setCachePath both hold
        // the same value.
        String cachepath = preferences.getString(PLAYERSETTINGS_CACHE_PATH, cachePath);
        //返回已创建缓存路径
        File file = new File(cachepath);
        // mkdir creates only the last directory level, not missing parents, and the path is
        // returned whether or not it succeeded.
        if(!file.exists()){
            file.mkdir();
        }
        return cachepath;
    }

    public void setSavePath(String path) throws FileNotFoundException {
        if (TextUtil.isEmpty(path)) {
            throw new IllegalArgumentException("save path can not be empty");
        }
        String dir = path.endsWith(File.separator) ? path : path + File.separator;
        LogUtil.d(TAG, "savepath = " + path);
        if (!FileUtil.createNewDirectory(dir)) {
            throw new FileNotFoundException("savePath : " + path + " not found ");
        }
        this.savePath = dir;
        
        SharedPreferences preferences = mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(PLAYERSETTINGS_SAVE_PATH, this.savePath);
        ed.commit();
    }

    public String getSavePath() {
        SharedPreferences preferences = mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
        // Unlike getCachePath, this read does not create the directory.
        return preferences.getString(PLAYERSETTINGS_SAVE_PATH, savePath);
    }

    public void setCacheSize(long size) {
        // Zero passes this check; only negative sizes are rejected.
        if (size < 0) {
            throw new IllegalArgumentException("cache size must greatter than zero");
        }
        this.cacheSize = size;
        
        SharedPreferences preferences = mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preferences.edit();
        ed.putLong(PLAYERSETTINGS_MAX_CACHE_SIZE, size);
        ed.commit();
    }

    public long getMaxCacheSize() {
        SharedPreferences preferences = mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
        long size = preferences.getLong(PLAYERSETTINGS_MAX_CACHE_SIZE, cacheSize);
        return size;
    }
    
    /** 是否支持自动保存 **/
    public void setAutoSave(boolean isSupport) {
        this.autoSave = isSupport;
        
        SharedPreferences preferences = mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean(PLAYERSETTINGS_AUTO_SAVE, isSupport);
        ed.commit();
    }

    /** 是否支持自动保存，默认为false **/
    public boolean isAutoSave() {
        SharedPreferences preferences = mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
        boolean isAutoSave = preferences.getBoolean(PLAYERSETTINGS_AUTO_SAVE, autoSave);
        
        return isAutoSave;
    }
    
    /** 获取最大缓存数，默认个数：MAX_CACHE_NUMBER，可从配置文件中获取 **/
    public int getMaxCacheNumber() {
        SharedPreferences preferences = mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
        // Falls back to MAX_CACHE_NUMBER (1) when nothing is stored; there is no field, and
        // setMaxCacheNumber stores any int without checking it.
        int maxCacheNumber = preferences.getInt(PLAYERSETTINGS_MAX_CACHE_NUMBER, MAX_CACHE_NUMBER);
        return maxCacheNumber;
    }
    
    /** 设置最大缓存数 **/
    public void setMaxCacheNumber(int maxCacheNumber) {
        SharedPreferences preferences = mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preferences.edit();
        ed.putInt(PLAYERSETTINGS_MAX_CACHE_NUMBER, maxCacheNumber);
        ed.commit();
    }

    public void clearCache(){
        String cachePath = getCachePath();
        File file = new File(cachePath);
        // listFiles gives null when the path is not a directory or cannot be read, and the method
        // then returns without deleting anything.
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        // Only direct entries are deleted; File.delete fails on a non-empty subdirectory, and each
        // failure is ignored.
        for(int i = 0; i<files.length; i++){
            files[i].delete();
        }
    }
}
