package com.baidu.music.util;

import com.baidu.utils.TextUtil;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES codec of the song ids handed to the host app. The same id always gives the same lower-case
 * hex string, and decrypt gives the id back.
 */
public class DesUtil {

    private static final String KEY = "MusicSDK";

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    private static final String CHARSET = "UTF-8";

    private DesUtil() {
    }

    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey());
        byte[] data = cipher.doFinal(text.getBytes(CHARSET));
        return TextUtil.toHex(data);
    }

    public static String decrypt(String text) throws Exception {
        byte[] data = TextUtil.fromHex(text);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey());
        return new String(cipher.doFinal(data), CHARSET);
    }

    private static SecretKey getKey() throws Exception {
        return SecretKeyFactory.getInstance("DES").generateSecret(
                new DESKeySpec(KEY.getBytes(CHARSET)));
    }
}
