package com.baidu.util.audiocore;

/**
 * Reports on a pre-download task queued with AudioPlayer.postPreDownloadTask. The calls come on
 * the task's download thread.
 */
public interface OnTaskDownloadDelegate {
    /** progress is 0 to 100. */
    void onTaskIdProgress(int taskId, int progress);

    /** The states are AudioPlayer.TASK_STATE_*. */
    void onTaskIdStatusChanged(int taskId, int newState, int oldState);

    void onTaskIdErrorCode(int taskId, int state, int errorCode);

    void onTaskIdTimeout(int taskId);
}
