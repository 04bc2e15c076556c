/*
 * Keeps the download table's content URI as one constant, built once when DownloadItemColumns
 * loads; DownloadThreadManager queries the table through getContentUri.
 */
package com.baidu.music.download.db;

import android.net.Uri;

public class DBConfig {

    private DBConfig() {
    }

    public static final class DownloadItemColumns {

        /**
         * The authority and path that DBHelper serves.
         */
        private static final Uri CONTENT_URI = Uri.parse("content://TingMp3/download");

        private DownloadItemColumns() {
        }

        public static Uri getContentUri() {
            return CONTENT_URI;
        }
    }
}
