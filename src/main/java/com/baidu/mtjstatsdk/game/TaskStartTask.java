package com.baidu.mtjstatsdk.game;

import com.baidu.mtjstatsdk.game.model.GameData;
import com.baidu.mtjstatsdk.game.model.Task;

/**
 * Records a started task and keeps it in the task history, where finishTask finds it even after
 * the game data was sent or the app restarted.
 */
class TaskStartTask extends GameDataTask {

    private final String taskID;

    TaskStartTask(BDGameDataCore core, String taskID, String appKey) {
        super(core, appKey);
        this.taskID = taskID;
    }

    @Override
    void runTask() {
        Task task = new Task(core.getCurrentServer(), taskID, BDGameDataCore.currentLevel);
        GameData accounthash = core.getBDGameAccountHash(appKey);
        accounthash.addTask(task);
        core.putBDGameAccountHash(appKey, accounthash);
        core.addTaskToHistory(task);
    }
}
