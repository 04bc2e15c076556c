/*
 * Holds one charge record: an id, a count, a position, a timestamp, a value string and a level.
 * GameData keeps these in a list and writes them to JSON, or reads them back, under the keys i, n,
 * p, t, v and l.
 */
package com.baidu.mtjstatsdk.game.model;

public class Charge {
    private String id = "";
    private int number;
    private int position;
    private long time;
    private String value;
    private int level = 0;

    /**
     * Stamps the record with the current wall-clock time; the second constructor takes the time as
     * an argument, so a record restored from JSON keeps its saved timestamp.
     */
    public Charge(String chargeId, int chargeNum, int position, String value, int level) {
        if (chargeId == null)
            chargeId = "";
        this.id = chargeId;
        this.number = chargeNum;
        this.position = position;
        this.time = System.currentTimeMillis();
        this.value = value;
        this.level = level;
    }

    public Charge(String chargeId, int chargeNum, int position, String value, long time, int level) {
        if (chargeId == null)
            chargeId = "";
        this.id = chargeId;
        this.number = chargeNum;
        this.position = position;
        this.time = time;
        this.value = value;
        this.level = level;
    }

    public String getValue() {
        return this.value;
    }

    public String getId() {
        return id;
    }

    public int getNumber() {
        return number;
    }

    public int getPosition() {
        return this.position;
    }

    public long getTime() {
        return this.time;
    }

    public int getLevel() {
        return this.level;
    }

    @Override
    public boolean equals(Object item) {
        // Two charges are equal when their ids match, whatever the other fields hold. The id is
        // never null here because both constructors replace a null id with an empty string.
        if (item instanceof Charge) {
            Charge temp = (Charge) item;
            if ((this.id.equals(temp.getId())))
                return true;
            else
                return false;
        } else return false;
    }

    /**
     * From the id alone, as equals compares ids only.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
