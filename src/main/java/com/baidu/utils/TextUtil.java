package com.baidu.utils;

public class TextUtil {

    private TextUtil() {
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Trims each item of a comma-separated list and drops the empty ones: " 1, 2 ,,3 " gives
     * "1,2,3". Never null.
     */
    public static String trimStrs(String strs) {
        if (strs == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String item : strs.split(",")) {
            String trimmed = item.trim();
            if (trimmed.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(trimmed);
        }
        return sb.toString();
    }

    /**
     * The bytes as lower-case hex, two characters each.
     */
    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0x0f, 16));
            sb.append(Character.forDigit(b & 0x0f, 16));
        }
        return sb.toString();
    }

    /**
     * The bytes of a hex string, as toHex writes it; anything else throws IllegalArgumentException.
     */
    public static byte[] fromHex(String text) {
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
        return data;
    }
}
