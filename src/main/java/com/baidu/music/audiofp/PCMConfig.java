package com.baidu.music.audiofp;

/**
 * Sampling settings for the native fingerprint engine, which reads these static fields itself.
 * AudioFP replaces them with the ones a server reply carries (PCMInfo).
 */
class PCMConfig {
    public static int version;
    public static int mode;
    public static int channel_num;
    public static double bgn_time;
    public static double end_time;
    public static long bit_rate;
    public static long pcm_rate;
    public static long pcm_offset1;
    public static long pcm_offset2;
    public static long md5_bgn_time;
    public static long md5_end_time;
}
