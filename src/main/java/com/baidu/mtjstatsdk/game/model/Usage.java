/*
 * Records one usage with an id, a number, a value, a timestamp and a level. GameData appends these
 * without a duplicate check and serializes them under the keys i, n, t, v and l.
 */
package com.baidu.mtjstatsdk.game.model;

public class Usage {
    private String id = "";
    private int number;
    private long time;
    private String value;
    private int level = 0;

    /**
     * Stamps the current time; the five-argument constructor keeps a given time so restored usages
     * retain it. A null id becomes empty so equals can call equals on it.
     */
    public Usage(String id, int number, String value, int level) {
        if (id == null)
            id = "";
        this.id = id;
        this.number = number;
        this.value = value;
        this.time = System.currentTimeMillis();
        this.level = level;
    }

    public Usage(String id, int number, String value, long time, int level) {
        if (id == null)
            id = "";
        this.id = id;
        this.number = number;
        this.value = value;
        this.time = time;
        this.level = level;
    }

    public String getId() {
        return this.id;
    }

    public int getNumber() {
        return this.number;
    }

    public long getTime() {
        return this.time;
    }

    public String getValue() {
        return this.value;
    }

    public int getLevel() {
        return this.level;
    }

    @Override
    public boolean equals(Object item) {
        // Equal when the ids match, whatever the number, value, time or level.
        if (item instanceof Usage) {
            Usage temp = (Usage) item;
            if ((this.id.equals(temp.getId())))
                return true;
            else
                return false;
        } else return false;
    }
}
