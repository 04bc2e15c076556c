/*
 * Turns an HTTP response entity into a string, unzipping gzip bodies and using UTF-8 when the
 * entity names no charset.
 */
package com.baidu.music.util;

import com.baidu.utils.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class EntityUtil {

    private static final String DEFAULT_CHARSET = "UTF-8";

    private EntityUtil() {
    }

    /**
     * Reads the entity as text, unzipping it when its Content-Encoding is gzip. The charset is
     * the entity's, UTF-8 when it names none.
     */
    public static String toString(HttpEntity entity) throws IOException {
        // A null entity or an entity with no content stream gives null, not an empty string.
        if (entity == null) {
            return null;
        }
        InputStream in = entity.getContent();
        if (in == null) {
            return null;
        }
        try {
            Header encoding = entity.getContentEncoding();
            // The match ignores case and looks for a substring, so a value such as "x-gzip" is
            // also unzipped.
            if (encoding != null && encoding.getValue() != null
                    && encoding.getValue().toLowerCase().contains("gzip")) {
                in = new GZIPInputStream(in);
            }
            byte[] data = FileUtil.readFully(in);
            String charset = EntityUtils.getContentCharSet(entity);
            if (charset == null) {
                charset = DEFAULT_CHARSET;
            }
            return new String(data, charset);
        } finally {
            // Closing the outer stream also closes the raw stream inside a GZIPInputStream. If the
            // gzip header fails to read, in is still the raw stream and is closed here.
            in.close();
        }
    }
}
