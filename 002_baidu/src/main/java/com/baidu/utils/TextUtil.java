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
}
