/*
 * Callback interface with one method per playback voice command; only onPlay and onExtend carry a
 * string.
 */
package com.baidu.music.listeners;

public interface IVoiceCommandListener {

    public void onLock();

    public void onUnlock();

    public void onPlay(String song);

    public void onPause();

    public void onStop();

    public void onPrev();

    public void onNext();

    public void onExtend(String extrainfo);
}
