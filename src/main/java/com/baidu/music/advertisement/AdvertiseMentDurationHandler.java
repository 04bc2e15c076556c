/*
 * Counts an ad's display time down once per second and reports each remaining value to one
 * listener on the main thread. start resets the count and schedules a TimerTask on the shared
 * Timer with no delay and a one-second period. Each tick runs on the timer thread, decrements the
 * count and posts a message. The main-looper Handler then calls onUpdate and, once the count is
 * zero or below, cancels the task and calls onFinish. Ticks are skipped while the static state in
 * AdvertiseMentMaterialHandler is STATUS_PAUSE, so pausing freezes the count.
 */
package com.baidu.music.advertisement;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 广告文案时长控制类
 * 
 */
public class AdvertiseMentDurationHandler {

    private final static int ACTION_UPDATE_DURATION_MESSAGE = 0;

    // 广告倒计时
    private Timer mAdvertismentTimer = new Timer();
    // 广告剩余时长
    private int duration;
    // 广告倒计时任务
    private AdvertismentTimerTask mAdvertismentTimerTask;

    class AdvertismentTimerTask extends TimerTask {
        @Override
        public void run() {
            // 如果是暂停状态，不需要每秒都发送
            if (AdvertiseMentMaterialHandler.mAdvertiseMentState == AdvertiseMentMaterialHandler.STATUS_PAUSE)
                return;
            // While paused, the early return above leaves duration unchanged, so the countdown
            // resumes from the same value.
            duration--;
            mHandler.sendEmptyMessage(ACTION_UPDATE_DURATION_MESSAGE);
        }
    }

    public interface OnAdvertiseMentDurationListener {
        /**
         * 广告时长更新了
         * 
         * @param duration
         *            广告剩余时长
         */
        public void onUpdate(int duration);

        /**
         * 广告播放完毕
         */
        public void onFinish();

    }

    /**
     * 开始广告文案时长倒计时
     * 
     * @param duration
     *            时长
     */
    public void start(int duration) {
        // The first tick fires at once and decrements, so the +1 makes the first reported value
        // equal the argument: start(5) stores 6, the first tick reports 5, and the sixth tick
        // reports 0 and finishes.
        this.duration = duration + 1;
        if (mAdvertismentTimer != null) {
            if (mAdvertismentTimerTask != null) {
                // Cancelling the previous task keeps a restart from running two countdowns against
                // the same duration field.
                mAdvertismentTimerTask.cancel();
            }
            mAdvertismentTimerTask = new AdvertismentTimerTask();
            mAdvertismentTimer.schedule(mAdvertismentTimerTask, 0, 1000);
        }
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ACTION_UPDATE_DURATION_MESSAGE:
                    // At zero, onFinish runs first and onUpdate still receives the final value 0
                    // afterwards.
                    if (duration <= 0) {
                        // 倒计时结束，停止计时并通知
                        mAdvertismentTimerTask.cancel();
                        if (mOnAdvertiseMentDurationListener != null)
                            mOnAdvertiseMentDurationListener.onFinish();
                    }
                    if (mOnAdvertiseMentDurationListener != null)
                        mOnAdvertiseMentDurationListener.onUpdate(duration);
                    break;
                default:
                    break;
            }
        };
    };

    private OnAdvertiseMentDurationListener mOnAdvertiseMentDurationListener;

    public void setOnAdvertiseMentDurationListener(OnAdvertiseMentDurationListener onAdvertiseMentDurationListener) {
        mOnAdvertiseMentDurationListener = onAdvertiseMentDurationListener;
    }
}
