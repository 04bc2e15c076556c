/*
 * Holds the small result of a song or list operation: a flag read from "id", a list id, order info
 * and a failed song id. parse reads them from "result" when present. calculateMemSize always
 * reports 0.
 */
package com.baidu.music.model;

import org.json.JSONObject;

public class VirtualObject extends BaseObject{
	
	public int isFavSong;
	public String songListId;
	public String orderInfo;
	public String failSongId;
	public String id;
	
	public long calculateMemSize() {
		return 0;
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		if (jsonObj == null) {
			return;
		}
		if (jsonObj.has("result")) {
			try {
				// optJSONObject gives null when "result" is not an object. The next line then
				// throws NullPointerException, which is caught, leaving all fields unset.
				JSONObject result = jsonObj.optJSONObject("result");
				isFavSong = result.optInt("id");
				songListId = result.optString("listId");
				orderInfo = result.optString("orderInfo");
				failSongId = result.optString("fail_song_id");
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
}
