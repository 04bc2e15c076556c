/*
 * Closes a started task as a success: finishTask gets the ID, true and no reason, where
 * TaskFailTask passes false and a reason.
 */
package com.baidu.mtjstatsdk.game;

/**
 * Closes a started task as finished.
 */
class TaskFinishTask extends GameDataTask {

    private final String taskID;

    TaskFinishTask(BDGameDataCore core, String taskID, String appKey) {
        super(core, appKey);
        this.taskID = taskID;
    }

    @Override
    void runTask() {
        core.finishTask(taskID, true, null, appKey);
    }
}
