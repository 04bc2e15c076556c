package com.baidu.mtjstatsdk.game;

import java.util.Comparator;

import com.baidu.mtjstatsdk.game.model.Task;

/**
 * Orders tasks by start time, oldest first, so the task history drops the oldest one when full.
 */
class TaskComparator implements Comparator<Task> {

    TaskComparator(BDGameDataCore core) {
    }

    @Override
    public int compare(Task lhs, Task rhs) {
        long lhsTime = lhs.getStartTime();
        long rhsTime = rhs.getStartTime();
        return lhsTime < rhsTime ? -1 : (lhsTime == rhsTime ? 0 : 1);
    }
}
