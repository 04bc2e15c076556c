package com.baidu.algorithm.aes;

import com.baidu.utils.TextUtil;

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
        return TextUtil.toHex(data);
    }

    public static String decrypt(String key, String text) throws Exception {
        if (text == null) {
            return null;
        }
        byte[] data = TextUtil.fromHex(text);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(key));
        return new String(cipher.doFinal(data), CHARSET);
    }

    private static SecretKeySpec getKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(CHARSET));
        return new SecretKeySpec(digest, "AES");
    }
}
