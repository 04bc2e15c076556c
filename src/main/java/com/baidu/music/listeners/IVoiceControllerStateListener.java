/*
 * Callback interface reporting a voice controller's lifecycle, volume updates and errors as
 * type-code pairs.
 */
package com.baidu.music.listeners;

public interface IVoiceControllerStateListener {

    public void onStart();

    public void onRecognizeStarted();

    public void onFinish();

    public void onCancel();

    public void onUpdateVolume(long volume);

    public void onError(int errorType, int errorCode);

}
