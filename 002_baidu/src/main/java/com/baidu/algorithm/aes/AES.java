package com.baidu.algorithm.aes;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 of text. The 128-bit key is the MD5 digest of the key text, so a key of any length
 * works. The cipher text is lower-case hex, safe in a url.
 */
public class AES {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static final String CHARSET = "UTF-8";

    private AES() {
    }

    public static String encrypt(String key, String text) throws Exception {
        if (text == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
        byte[] data = cipher.doFinal(text.getBytes(CHARSET));
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0x0f, 16));
            sb.append(Character.forDigit(b & 0x0f, 16));
        }
        return sb.toString();
    }

    public static String decrypt(String key, String text) throws Exception {
        if (text == null) {
            return null;
        }
        if (text.length() % 2 != 0) {
            throw new IllegalArgumentException("not a hex string");
        }
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int high = Character.digit(text.charAt(i * 2), 16);
            int low = Character.digit(text.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not a hex string");
            }
            data[i] = (byte) ((high << 4) | low);
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(key));
        return new String(cipher.doFinal(data), CHARSET);
    }

    private static SecretKeySpec getKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(CHARSET));
        return new SecretKeySpec(digest, "AES");
    }
}
