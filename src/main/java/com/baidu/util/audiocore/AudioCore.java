/*
 * Package-private init and uninit hooks that do no work and always return true.
 */
package com.baidu.util.audiocore;

public class AudioCore {
    static boolean InitAudioCore() {
        return true;
    }

    static boolean UninitAudioCore() {
        return true;
    }
}
