/*
 * Collects one player's profile and event history in memory and converts it to and from a JSON
 * object with short keys. Scalar setters store profile fields, and the add methods append item
 * changes, charges, usages, levels and tasks to lists that are created on first use, so a list
 * that never received an entry stays null. toJson writes every section, putting an empty array in
 * place of a null list. The JSONObject constructor reads the same keys back through the load
 * methods, which go through the add methods and so keep their duplicate rules: changes are unique
 * by name, levels by number and tasks by id, while charges and usages keep duplicates.
 */
package com.baidu.mtjstatsdk.game.model;

import android.content.Context;

import com.baidu.mtjstatsdk.game.BDGStoreTools;
import com.baidu.mtjstatsdk.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameData {
    /**
     * Stays null until it is set or until toJson fills it from BDGStoreTools; toJson writes an
     * empty string if it is still null after that lookup.
     */
    private String accountId = null;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    private String name = null;

    public void setName(String name) {
        this.name = name;
    }

    private int age = 0;

    public void setAge(int age) {
        // Only the upper bound is clamped: 150 is stored as 100, while a negative age is stored as
        // given.
        if (age > 100) {
            age = 100;
        }
        this.age = age;
    }

    private int gender = 0;

    public void setGender(int gender) {
        this.gender = gender;
    }

    private int accountType = 0;

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    private int tries = 0;

    public void setTries(int tries) {
        this.tries = tries;
    }

    private int level = 0;

    /**
     * Clamps first, so the history entry and the field get the same value; for example, 1200
     * becomes 1000 in both. A level already in the history is not added again, but the field is
     * still overwritten, so setMaxLevel(5) followed by setMaxLevel(3) leaves level at 3.
     */
    public void setMaxLevel(int level, String value, long time) {
        if (level > 1000) {
            level = 1000;
        }
        addLevel(level, value, time);
        this.level = level;
    }

    private int gold = 0;

    public void setGold(int gold) {
        this.gold = gold;
    }

    private ArrayList<ItemChange> changes;

    public void addChange(ItemChange change) {
        if (changes == null) {
            changes = new ArrayList<ItemChange>();
        }
        int listSize = changes.size();
        // Keeps names unique: a change whose name is already listed is ignored, even when its id
        // differs, so the first change added under a name is the one kept.
        for (int i = 0; i < listSize; i++) {
            if (changes.get(i).getName().equals(change.getName())) {
                return;
            }
        }
        changes.add(change);
    }

    public ItemChange findChange(String name) {
        if (changes == null) {
            return null;
        }
        ItemChange ret = null;
        // Scans from the end so the most recently added match would be returned. Returns null when
        // no change was ever added or no name matches.
        for (int i = changes.size() - 1; i >= 0; i--) {
            ret = changes.get(i);
            if (ret != null) {
                if (ret.getName().equals(name))
                    return ret;
            }
        }
        return null;
    }

    /**
     * Returns null rather than an empty array when no change was ever added; toJson turns that
     * null into an empty array. Keys are o name, i id, a amount, va version, p position, t time, v
     * value, r rank, l level and c count.
     */
    public JSONArray changesToJson() throws JSONException {
        if (null == changes) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = null;
        ItemChange item;
        int listSize = changes.size();
        for (int i = 0; i < listSize; i++) {
            item = changes.get(i);
            jsonObject = new JSONObject();
            jsonObject.put("o", item.getName());
            jsonObject.put("i", item.getId());
            jsonObject.put("a", item.getAmount());
            jsonObject.put("va", item.getVersion());
            jsonObject.put("p", item.getPosition());
            jsonObject.put("t", item.getTime());
            jsonObject.put("v", item.getValue());
            jsonObject.put("r", item.getRank());
            jsonObject.put("l", item.getLevel());
            jsonObject.put("c", item.getCount());
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Rebuilds changes from the array that changesToJson wrote. Each element must be a JSONObject,
     * and every key except c must be present, or getX throws JSONException and the entries read so
     * far remain in the list. The count is not read back; each restored change gets 1. Entries go
     * through addChange, so a repeated name is skipped.
     */
    public void loadChanges(JSONArray ja) throws JSONException {
        JSONObject jo;
        for (int i = 0; i < ja.length(); i++) {
            jo = (JSONObject) ja.get(i);
            String name;
            String id;
            double amount;
            int version;
            int position;
            String value;
            int rank;
            int level;

            name = jo.getString("o");
            id = jo.getString("i");
            amount = jo.getDouble("a");
            version = jo.getInt("va");
            position = jo.getInt("p");
            value = jo.getString("v");
            rank = jo.getInt("r");
            level = jo.getInt("l");
            ItemChange temp = new ItemChange(name, id, amount, version, position, value, jo.getLong("t"), rank, level);
            temp.setCount(1);
            this.addChange(temp);
        }
    }

    private ArrayList<Charge> charges;

    public void addCharge(Charge charge) {
        if (charges == null) {
            charges = new ArrayList<Charge>();
        }
        // No duplicate check: every charge is appended, even one whose id is already present.
        charges.add(charge);
    }

    /**
     * Follows the same null-when-never-used rule as changesToJson, with one object per charge
     * under the keys i, n, p, t, v and l.
     */
    public JSONArray chargesToJson() throws JSONException {
        if (null == charges) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = null;
        Charge item;
        int listSize = charges.size();
        for (int i = 0; i < listSize; i++) {
            item = charges.get(i);
            jsonObject = new JSONObject();
            jsonObject.put("i", item.getId());
            jsonObject.put("n", item.getNumber());
            jsonObject.put("p", item.getPosition());
            jsonObject.put("t", item.getTime());
            jsonObject.put("v", item.getValue());
            jsonObject.put("l", item.getLevel());
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    public void loadCharges(JSONArray ja) throws JSONException {
        JSONObject jo;
        // All six keys must be present in each element; a missing one throws and stops loading the
        // rest of the array.
        for (int i = 0; i < ja.length(); i++) {
            jo = (JSONObject) ja.get(i);
            String id;
            int number;
            int position;
            String value;
            int level;

            id = jo.getString("i");
            number = jo.getInt("n");
            position = jo.getInt("p");
            value = jo.getString("v");
            level = jo.getInt("l");
            // Uses the constructor that takes a time, so the saved timestamp is kept instead of
            // the load time.
            Charge temp = new Charge(id, number, position, value, jo.getLong("t"), level);
            this.addCharge(temp);
        }
    }


    private ArrayList<Usage> usages;

    public void addUsage(Usage usage) {
        if (usages == null) {
            usages = new ArrayList<Usage>();
        }
        // Appended without any check, so repeated ids are all kept and all serialized.
        usages.add(usage);
    }

    public JSONArray usagesToJson() throws JSONException {
        if (null == usages) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = null;
        Usage item;
        int listSize = usages.size();
        for (int i = 0; i < listSize; i++) {
            item = usages.get(i);
            jsonObject = new JSONObject();
            jsonObject.put("i", item.getId());
            jsonObject.put("n", item.getNumber());
            jsonObject.put("t", item.getTime());
            jsonObject.put("v", item.getValue());
            jsonObject.put("l", item.getLevel());
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Reads the keys i, n, v, l and t that usagesToJson writes; the time goes through the timed
     * constructor so it survives the round trip.
     */
    public void loadUsages(JSONArray ja) throws JSONException {
        JSONObject jo;
        for (int i = 0; i < ja.length(); i++) {
            jo = (JSONObject) ja.get(i);
            String id;
            int number;
            String value;
            int level;
            id = jo.getString("i");
            number = jo.getInt("n");
            value = jo.getString("v");
            level = jo.getInt("l");
            Usage temp = new Usage(id, number, value, jo.getLong("t"), level);
            this.addUsage(temp);
        }
    }


    private ArrayList<Level> levels;

    public void addLevel(int currLevel, String value, long time) {
        if (levels == null) {
            levels = new ArrayList<Level>();
        }
        Level level;
        int size = levels.size();
        if (size != 0) {
            // Rejects duplicates by level number alone: the first entry's value and time are kept,
            // and a repeated call only logs.
            for (int i = 0; i < size; i++) {
                Level existing = levels.get(i);
                if (existing.getLevel() == currLevel) {
                    LogUtil.info("statsdk", "level=" + currLevel + "已经存在，不用重复添加");
                    return;
                }
            }
        }
        // A time of 0 stands for "now": the level is stamped with the current time instead of 0.
        if (time == 0) {
            level = new Level(currLevel, value);
        } else {
            level = new Level(currLevel, value, time);
        }
        levels.add(level);
    }

    /**
     * Keys are l level, s time and v text; the current level field is written separately by toJson
     * under l.
     */
    public JSONArray levelsToJson() throws JSONException {
        if (null == levels) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = null;
        Level item;
        int listSize = levels.size();
        for (int i = 0; i < listSize; i++) {
            item = levels.get(i);
            jsonObject = new JSONObject();
            jsonObject.put("l", item.getLevel());
            jsonObject.put("s", item.getTime());
            jsonObject.put("v", item.getText());
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    public void loadLevels(JSONArray ja) throws JSONException {
        JSONObject jo;
        for (int i = 0; i < ja.length(); i++) {
            jo = (JSONObject) ja.get(i);
            int level;
            String text;
            level = jo.getInt("l");
            text = jo.getString("v");
            // Goes through addLevel, so a level number repeated in the array is kept only once,
            // and the stored s time is reused unless it is 0.
            this.addLevel(level, text, jo.getLong("s"));
        }
    }

    private ArrayList<Task> tasks;

    /**
     * Scans from newest to oldest and returns the first task with this id, or null when no task
     * list exists or nothing matches.
     */
    public Task findTask(String taskId) {
        if (tasks == null) {
            return null;
        }
        Task ret = null;
        for (int i = tasks.size() - 1; i >= 0; i--) {
            ret = tasks.get(i);
            if (ret != null) {
                if (ret.getId().equals(taskId))
                    return ret;
            }
        }
        return null;
    }

    public void addTask(Task task) {
        if (tasks == null) {
            tasks = new ArrayList<Task>();
        }
        // Keeps task ids unique, although Task.equals compares both id and name; a task with a
        // known id is ignored even when its name differs.
        int listSize = tasks.size();
        for (int i = 0; i < listSize; i++) {
            if (tasks.get(i).getId().equals(task.getId())) {
                return;
            }
        }
        tasks.add(task);
    }

    /**
     * Static, so it can serialize any task list; toJson passes this object's own list. A null
     * message is written as an empty string so that m is always present for the getString call in
     * loadTasks, and finished is encoded as 1 or 0 under r.
     */
    public static JSONArray tasksToJson(List<Task> tasks) throws JSONException {
        if (null == tasks) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = null;
        Task item;
        int listSize = tasks.size();
        for (int i = 0; i < listSize; i++) {
            item = tasks.get(i);
            jsonObject = new JSONObject();
            jsonObject.put("v", item.getName());
            jsonObject.put("i", item.getId());
            jsonObject.put("s", item.getStartTime());
            jsonObject.put("e", item.getEndTime());
            jsonObject.put("r", item.isFinished() ? 1 : 0);
            jsonObject.put("m", (item.getMessage() == null ? "" : item.getMessage()));
            jsonObject.put("l", item.getLevel());
            jsonObject.put("c", item.getProgress());
            LogUtil.debug("statsdk", "taskListToJsonArray=" + jsonObject.toString());
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Each task starts from its constructor's defaults, the current start time and an empty
     * message, and then the saved s, e, m, r and c values overwrite them. addTask drops any later
     * element whose id repeats.
     */
    public void loadTasks(JSONArray ja) throws JSONException {
        JSONObject jo;
        for (int i = 0; i < ja.length(); i++) {
            jo = (JSONObject) ja.get(i);
            String name;
            String id;
            int level;
            name = jo.getString("v");
            id = jo.getString("i");
            level = jo.getInt("l");
            Task temp = new Task(name, id, level);
            temp.setEndTime(jo.getLong("e"));
            temp.setStartTime(jo.getLong("s"));
            temp.setMessage(jo.getString("m"));
            temp.setFinished(jo.getInt("r") != 0);
            temp.setProgress(jo.getInt("c"));
            this.addTask(temp);
        }
    }

    /**
     * Decodes the same way as loadTasks but returns a new list, leaves this object unchanged, and
     * skips the id check, so duplicate ids survive.
     */
    public static List<Task> parseTasks(JSONArray ja) throws JSONException {
        JSONObject jo;
        List<Task> tasks = new ArrayList<Task>();
        for (int i = 0; i < ja.length(); i++) {
            jo = (JSONObject) ja.get(i);
            String name;
            String id;
            int level;
            name = jo.getString("v");
            id = jo.getString("i");
            level = jo.getInt("l");
            Task temp = new Task(name, id, level);
            temp.setEndTime(jo.getLong("e"));
            temp.setStartTime(jo.getLong("s"));
            temp.setMessage(jo.getString("m"));
            temp.setFinished(jo.getInt("r") != 0);
            temp.setProgress(jo.getInt("c"));
            tasks.add(temp);
        }
        return tasks;
    }

    /**
     * Stores the looked-up account id on this object, so later calls skip the lookup; if the
     * lookup returns null, the field stays null, the next call tries again, and d is written as an
     * empty string. Every section key is always written, which lets the JSONObject constructor
     * call getJSONArray for each one.
     */
    public JSONObject toJson(Context ctx, String appKey) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (this.accountId == null) {
            this.accountId = BDGStoreTools.getInstance().getAccountIDWithAppKey(ctx, appKey);
        }
        jsonObject.put("d", (this.accountId == null ? "" : this.accountId));
        jsonObject.put("n", (this.name == null ? "" : this.name));
        jsonObject.put("a", this.age);
        jsonObject.put("sx", this.gender);
        jsonObject.put("ty", this.accountType);
        jsonObject.put("t", this.tries);
        jsonObject.put("l", this.level);
        jsonObject.put("g", this.gold);
        JSONArray changeJson = changesToJson();
        if (null == changeJson) {
            jsonObject.put("chg", new JSONArray());
        } else {
            jsonObject.put("chg", changeJson);
        }
        JSONArray chargeJson = chargesToJson();
        if (null == chargeJson) {
            jsonObject.put("pch", new JSONArray());
        } else {
            jsonObject.put("pch", chargeJson);
        }
        JSONArray useJson = usagesToJson();
        if (null == useJson) {
            jsonObject.put("use", new JSONArray());
        } else {
            jsonObject.put("use", useJson);
        }
        JSONArray levJson = levelsToJson();
        if (null == levJson) {
            jsonObject.put("lev", new JSONArray());
        } else {
            jsonObject.put("lev", levJson);
        }
        JSONArray tskJson = tasksToJson(tasks);
        if (null == tskJson) {
            jsonObject.put("tsk", new JSONArray());
        } else {
            jsonObject.put("tsk", tskJson);
        }
        return jsonObject;
    }

    /**
     * Reads the shape toJson writes. The six scalar fields share one try block, so a missing d
     * makes getString throw and leaves n, a, t, l and g at their defaults. gender and accountType
     * use optInt, which yields 0 when the key is absent. Each list is loaded in its own try block,
     * so a missing or malformed section affects only that section.
     */
    public GameData(JSONObject jo) {
        try {
            accountId = jo.getString("d");
            name = jo.getString("n");
            age = jo.getInt("a");
            tries = jo.getInt("t");
            level = jo.getInt("l");
            gold = jo.getInt("g");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        gender = jo.optInt("sx");
        accountType = jo.optInt("ty");
        try {
            loadChanges(jo.getJSONArray("chg"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            loadCharges(jo.getJSONArray("pch"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            loadLevels(jo.getJSONArray("lev"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            loadTasks(jo.getJSONArray("tsk"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            loadUsages(jo.getJSONArray("use"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Starts an empty profile; every list stays null until its first add call.
     */
    public GameData() {

    }


}
