package com.baidu.music.util;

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
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0x0f, 16));
            sb.append(Character.forDigit(b & 0x0f, 16));
        }
        return sb.toString();
    }

    public static String decrypt(String text) throws Exception {
        if (text.length() % 2 != 0) {
            throw new IllegalArgumentException("not a hex string: " + text);
        }
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int high = Character.digit(text.charAt(i * 2), 16);
            int low = Character.digit(text.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not a hex string: " + text);
            }
            data[i] = (byte) ((high << 4) | low);
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey());
        return new String(cipher.doFinal(data), CHARSET);
    }

    private static SecretKey getKey() throws Exception {
        return SecretKeyFactory.getInstance("DES").generateSecret(
                new DESKeySpec(KEY.getBytes(CHARSET)));
    }
}
