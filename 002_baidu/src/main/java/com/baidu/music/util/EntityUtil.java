package com.baidu.music.util;

import java.io.ByteArrayOutputStream;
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
        if (entity == null) {
            return null;
        }
        InputStream in = entity.getContent();
        if (in == null) {
            return null;
        }
        try {
            Header encoding = entity.getContentEncoding();
            if (encoding != null && encoding.getValue() != null
                    && encoding.getValue().toLowerCase().contains("gzip")) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            String charset = EntityUtils.getContentCharSet(entity);
            if (charset == null) {
                charset = DEFAULT_CHARSET;
            }
            return out.toString(charset);
        } finally {
            in.close();
        }
    }
}
