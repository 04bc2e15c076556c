/*
 * Holds one reached level with a text value and the time it was recorded. GameData keeps these in
 * a history that is unique by level number.
 */
package com.baidu.mtjstatsdk.game.model;

import com.baidu.mtjstatsdk.util.LogUtil;

public class Level {
    private int level = 0;
    private long time;
    private String text;

    public Level(int level, String value) {
        this.level = level;
        this.text = value;
        this.time = System.currentTimeMillis();
    }

    public Level(int level, String value, long time) {
        this.level = level;
        this.text = value;
        this.time = time;
    }

    public int getLevel() {
        return level;
    }

    public long getTime() {
        return time;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object item) {
        // Compares the level number only and ignores text and time, which matches the number-only
        // duplicate check in GameData.addLevel.
        if (item instanceof Level) {
            Level temp = (Level) item;
            if ((this.level == temp.level)) {
                LogUtil.debug("statsdk", "equal");
                return true;
            } else {
                LogUtil.debug("statsdk", "no equal");
                return false;
            }
        } else return false;
    }

}
