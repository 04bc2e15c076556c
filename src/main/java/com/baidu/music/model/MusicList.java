/*
 * Builds a song list from several JSON response shapes by trying each known location for the song
 * array in turn, then hands the array to JSONHelper to build Music objects. parse takes mCount
 * from the count field that belongs to the shape it finds. When that count is not positive, parse
 * uses the number of parsed songs instead. calculateMemSize adds a rough size for the type string
 * and the count to the size estimates of the songs it holds.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;
import com.baidu.utils.TextUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicList extends BaseObject {

    /**
     * Total song count given by the response, or the parsed list size when the response gives
     * none.
     */
    public int mCount;
    private String mType;
    public List<Music> mItems;

    /**
     * mItems must already be set, by setItems or parse, before this is called.
     */
    public void addItem(Music c) {
        mItems.add(c);
    }
    
    public String getType() {
        return mType;
    }

    public void setType(String t) {
        mType = t;
    }

    public List<Music> getItems() {
        return mItems;
    }

    public void setItems(List<Music> c) {
        mItems = c;
    }

    public int getCount() {
        return mCount;
    }

    @Override
    public String toString() {
        return "MusicList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mItems=" + mItems
                + "]";
    }

    @Override
    public long calculateMemSize() {
        long result = 0;
        result += ((mType == null) ? 0 : mType.length());
        // Four for the int count.
        result += 4;
        if (CollectionUtil.isEmpty(mItems)) {
            return result;
        }
        for (Music c : mItems) {
            if (c != null) {
                result += c.calculateMemSize();
            }
        }
        return result;
    }

    @Override
    protected void parse(JSONObject jsonObj) {
        // Any exception is caught below, including NumberFormatException from a non-numeric count.
        // A bad response then keeps the fields set so far, and mItems keeps its previous value.
        try {
            String count = jsonObj.optString("songnums");
            mCount=TextUtil.isEmpty(count) ? 0 : Integer.parseInt(count);
            JSONArray jsonItems = jsonObj.optJSONArray("songlist");
            if(jsonItems == null) {
                jsonItems = jsonObj.optJSONArray("result");
            }
            if (jsonItems == null) {
                jsonItems = jsonObj.optJSONArray("song_list");
            }
            // A taginfo object takes over: its count and songlist replace anything found above,
            // and jsonObj points to it for every lookup that follows.
            if (jsonObj.has("taginfo")) {
                jsonObj = jsonObj.optJSONObject("taginfo");
                mCount = jsonObj.optInt("count");
                jsonItems = jsonObj.optJSONArray("songlist");

            }
            if (jsonItems == null) {
                // the last key containing "billboard" wins
                JSONObject billboardObj = null;
                for (Iterator<?> iter = jsonObj.keys(); iter.hasNext();) {
                    String key = (String) iter.next();
                    if (!TextUtil.isEmpty(key) && key.contains("billboard")) {
                        billboardObj = jsonObj.optJSONObject(key);
                    }
                }
                if (billboardObj != null) {
                    jsonItems = billboardObj.optJSONArray("song_list");
                }
            }
            // Runs only if no earlier key matched: it reads result.songlist and takes the count
            // from the top-level total. A missing or non-object result throws, and the throw is
            // caught right here so the next fallback still runs.
            if (jsonItems == null) {
                try {
                    JSONObject object = jsonObj.getJSONObject("result");
                    jsonItems = object.getJSONArray("songlist");
                    String countstr = jsonObj.optString("total");
                    mCount = TextUtil.isEmpty(countstr) ? 0 : Integer.parseInt(countstr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Last fallback: the play_list array under result, counted the same way.
            if (jsonItems == null) {
                try {
                    JSONObject object = jsonObj.getJSONObject("result");
                    jsonItems = object.getJSONArray("play_list");
                    String countstr = jsonObj.optString("total");
                    mCount = TextUtil.isEmpty(countstr) ? 0 : Integer.parseInt(countstr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            JSONHelper<Music> helper = new JSONHelper<Music>();

            List<Music> musicList = helper.parseJSONArray(jsonItems, new Music());
            // For example, with no songnums and 12 parsed songs, mCount becomes 12.
            if (mCount <= 0 && !CollectionUtil.isEmpty(musicList)) {
                mCount = musicList.size();
            }
            setItems(musicList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
