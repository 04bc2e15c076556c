package com.baidu.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtil {

    private FileUtil() {
    }

    /**
     * Creates the directory and its parents when missing. True when it exists afterwards.
     */
    public static boolean checkDir(String dir) {
        if (TextUtil.isEmpty(dir)) {
            return false;
        }
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.isDirectory();
    }

    /**
     * The extension of the url's last path segment without the dot, "" when it has none.
     * Query and fragment are left out: "http://a/b/c.lrc?x=1" gives "lrc".
     */
    public static String getExtension(String url) {
        if (TextUtil.isEmpty(url)) {
            return "";
        }
        int end = url.length();
        int hash = url.indexOf('#');
        if (hash >= 0) {
            end = hash;
        }
        int question = url.indexOf('?');
        if (question >= 0 && question < end) {
            end = question;
        }
        String path = url.substring(0, end);
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(dot + 1);
    }

    /**
     * Removes the characters a file name may not hold: \ / : * ? " < > | and control
     * characters.
     */
    public static String filterFileName(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 0x20 || "\\/:*?\"<>|".indexOf(c) >= 0) {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * True when the directory exists already or has been created.
     */
    public static boolean createNewDirectory(String dir) {
        return checkDir(dir);
    }

    /**
     * Deletes the file if it exists. True when it is gone afterwards.
     */
    public static boolean deleteFile(String path) {
        if (TextUtil.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }

    private static File[] listFiles(String dir, final String suffix) {
        if (TextUtil.isEmpty(dir)) {
            return new File[0];
        }
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return new File[0];
        }
        List<File> result = new ArrayList<File>();
        for (File file : files) {
            if (file.isFile() && (suffix == null || file.getName().endsWith(suffix))) {
                result.add(file);
            }
        }
        return result.toArray(new File[result.size()]);
    }

    /**
     * Deletes the files in dir whose names end with suffix.
     */
    public static void clearFiles(String dir, String suffix) {
        for (File file : listFiles(dir, suffix)) {
            file.delete();
        }
    }

    /**
     * Total bytes of the files in dir whose names end with suffix.
     */
    public static long getDirLength(String dir, String suffix) {
        long length = 0;
        for (File file : listFiles(dir, suffix)) {
            length += file.length();
        }
        return length;
    }

    /**
     * Deletes the oldest files in dir whose names end with suffix until bytesToFree bytes have
     * been freed or none is left.
     */
    public static void removeOldFiles(String dir, long bytesToFree, String suffix) {
        List<File> files = new ArrayList<File>(Arrays.asList(listFiles(dir, suffix)));
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                long l = lhs.lastModified();
                long r = rhs.lastModified();
                return l < r ? -1 : (l == r ? 0 : 1);
            }
        });
        long freed = 0;
        for (File file : files) {
            if (freed >= bytesToFree) {
                break;
            }
            long length = file.length();
            if (file.delete()) {
                freed += length;
            }
        }
    }

    /**
     * True when the path lies on the external storage.
     */
    public static boolean checkPathInSDcard(String path) {
        if (TextUtil.isEmpty(path)) {
            return false;
        }
        File sdcard = Environment.getExternalStorageDirectory();
        if (sdcard == null) {
            return false;
        }
        String root = sdcard.getAbsolutePath();
        String target = new File(path).getAbsolutePath();
        return target.equals(root) || target.startsWith(root + File.separator);
    }

    /**
     * True when the external storage is mounted and has at least bytes free.
     */
    public static boolean checkSDCardHasEnoughSpace(long bytes) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() >= bytes;
    }

    /**
     * Reads the stream to its end; the caller closes it.
     */
    public static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /**
     * Copies src to dst, replacing dst.
     */
    public static boolean copyfile(File src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }
}
