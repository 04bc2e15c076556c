package com.baidu.music.audiofp;

/**
 * The two checksums of the sample, created and filled in by the native getAudioFP.
 */
class AudioFPMD5 {
    public String beginmd5;
    public String endmd5;
}
