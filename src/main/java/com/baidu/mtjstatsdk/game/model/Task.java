/*
 * Tracks one task with a name, id, level, start and end times, a finished flag, a message and a
 * progress value. The constructor marks the task as started now, with end time 0, not finished and
 * an empty message. The setters then update these fields, and GameData restores saved tasks by
 * overwriting them the same way.
 */
package com.baidu.mtjstatsdk.game.model;

import com.baidu.mtjstatsdk.util.LogUtil;

public class Task {
    private String name = "";
    private String id = "";
    private long startTime;
    private long endTime;
    private boolean finished;
    private String message;
    private int level = 0;
    private int progress = 0;

    public Task(String name, String id, int level) {
        // A null name becomes empty so equals can call equals on it; id is stored as given.
        if (name == null)
            name = "";
        this.name = name;
        this.id = id;
        // Start time defaults to the construction time; loadTasks replaces it with the saved s
        // value.
        this.startTime = System.currentTimeMillis();
        this.endTime = 0;
        finished = false;
        this.message = "";
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null is accepted here; GameData.tasksToJson writes a null message as an empty string.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public int getLevel() {
        return level;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public boolean equals(Object item) {
        // Equal when both id and name match; GameData.addTask checks the id only.
        if (item instanceof Task) {
            Task temp = (Task) item;
            if (((this.id.equals(temp.getId())) && this.name.equals(temp.getName()))) {
                LogUtil.debug("statsdk", "equal");
                return true;
            } else {
                LogUtil.debug("statsdk", "no equal");
                return false;
            }
        } else return false;
    }

}
