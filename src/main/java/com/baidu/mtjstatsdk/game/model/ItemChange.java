/*
 * Describes one item change event with a name, id, amount, version, position, timestamp, rank,
 * value, level and count, which GameData stores and serializes. The first constructor stamps the
 * current time and leaves rank at 0 for new events. The second takes the time and rank explicitly
 * and is used to restore events from JSON. Only rank and count can change after construction.
 */
package com.baidu.mtjstatsdk.game.model;

import com.baidu.mtjstatsdk.util.LogUtil;

public class ItemChange {
    private String name = "";
    private String id = "";
    private double amount = 0;
    private int version = 0;
    private int position = 0;
    private long time;
    private int rank = 0;
    private String value;
    private int level = 0;
    private int count = 0; // set to 1 for changes restored from JSON

    public ItemChange(String name, String id, double amount, int version, int pos, String value, int level) {
        // A null name becomes empty so equals and GameData's name lookups can call equals on it;
        // id is stored as given.
        if (name == null)
            name = "";
        this.name = name;
        this.id = id;
        this.amount = amount;
        this.version = version;
        this.position = pos;
        this.time = System.currentTimeMillis();
        this.value = value;
        this.level = level;
    }

    /**
     * Unlike the first constructor, keeps the given time and rank, so a restored event keeps its
     * original timestamp.
     */
    public ItemChange(String name, String id, double amount, int version, int pos, String value, long time, int rank, int level) {
        if (name == null)
            name = "";
        this.name = name;
        this.id = id;
        this.amount = amount;
        this.version = version;
        this.position = pos;
        this.time = time;
        this.value = value;
        this.rank = rank;
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public double getAmount() {
        return amount;
    }

    public int getVersion() {
        return version;
    }

    public int getPosition() {
        return position;
    }

    public long getTime() {
        return time;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getValue() {
        return value;
    }

    public int getLevel() {
        return level;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public boolean equals(Object item) {
        // Equality needs both name and id to match and logs each outcome. GameData.addChange is
        // stricter and rejects a second change with the same name even when the ids differ.
        if (item instanceof ItemChange) {
            ItemChange temp = (ItemChange) item;
            if (((this.name.equals(temp.getName())) && ((this.id.equals(temp.getId()))))) {
                LogUtil.debug("statsdk", "equal");
                return true;
            } else {
                LogUtil.debug("statsdk", "no equal");
                return false;
            }
        } else return false;
    }
}
