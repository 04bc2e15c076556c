package com.baidu.mtjstatsdk.game;

/**
 * Closes a started task as failed, with the reason.
 */
class TaskFailTask extends GameDataTask {

    private final String taskID;

    private final String reason;

    TaskFailTask(BDGameDataCore core, String taskID, String reason, String appKey) {
        super(core, appKey);
        this.taskID = taskID;
        this.reason = reason;
    }

    @Override
    void runTask() {
        core.finishTask(taskID, false, reason, appKey);
    }
}
