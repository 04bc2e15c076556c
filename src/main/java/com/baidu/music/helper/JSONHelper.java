/*
 * Parses JSON into BaseObject instances, reusing the passed object as the first result and as the
 * prototype for clones.
 */
package com.baidu.music.helper;

import com.baidu.music.model.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONHelper<T extends BaseObject> {

    public List<T> parseJSONArray(JSONArray jsonArray, T targetObject) {
        if (null == jsonArray || jsonArray.length() == 0) {
            return null;
        }

        List<T> list = new ArrayList<T>();
        int len = jsonArray.length();
        // The first element is parsed into targetObject itself, which must not be null; each later
        // one goes into a clone made after the previous parse, and an entry that is not an object
        // still adds its clone unparsed.
        T record = targetObject;
        JSONObject jsonObject = null;

        for (int i = 0; i < len; i++) {
            jsonObject = jsonArray.optJSONObject(i);
            if(null != jsonObject) {
                record.parse(jsonObject.toString());
            }
            if (null != record) {
                list.add(record);
            }
            record = (T) targetObject.clone();
        }

        return list;
    }

    public T parseJSONObject(JSONObject jsonObject, T targetObject) {
        if (null == targetObject || null == jsonObject) {
            return null;
        }

        targetObject.parse(jsonObject.toString());
        return targetObject;
    }
}
