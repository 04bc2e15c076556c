package com.baidu.mtjstatsdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * UTF-8 text files of the statistics SDK. With onSdCard false the file is
 * getFilesDir()/fileName, otherwise it lies in the external storage root.
 */
public class FileUtil {

    private static final String TAG = "statsdk";

    private static final String ENCODING = "UTF-8";

    private FileUtil() {
    }

    /**
     * Writes content to the file, appending when append is true and replacing it otherwise.
     */
    public static void writeFile(boolean onSdCard, Context context, String fileName, String content, boolean append) {
        File file = getFile(onSdCard, context, fileName);
        if (file == null || content == null) {
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write(content.getBytes(ENCODING));
            out.flush();
        } catch (IOException e) {
            LogUtil.error(TAG, "writeFile " + fileName + " error:" + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }

    /**
     * Returns the file's text, or "" when the file is missing or cannot be read.
     */
    public static String readFile(boolean onSdCard, Context context, String fileName) {
        File file = getFile(onSdCard, context, fileName);
        if (file == null || !file.exists()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString(ENCODING);
        } catch (IOException e) {
            LogUtil.error(TAG, "readFile " + fileName + " error:" + e.getMessage());
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }

    private static File getFile(boolean onSdCard, Context context, String fileName) {
        if (fileName == null) {
            return null;
        }
        if (onSdCard) {
            return new File(Environment.getExternalStorageDirectory(), fileName);
        }
        if (context == null) {
            return null;
        }
        return new File(context.getFilesDir(), fileName);
    }
}
