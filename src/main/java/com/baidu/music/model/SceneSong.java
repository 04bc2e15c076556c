/*
 * One song tagged with a scene. parse reads the id, title and singer, and flattens the attrs value
 * into plain text.
 */
package com.baidu.music.model;

import org.json.JSONObject;

public class SceneSong extends BaseObject {

	public long id;
	public long songId;
	public String songTitle;
	public String singer;
	public String scene;

	@Override
	public String toString() {
		return "SceneSong [songid=" + songId + ", songTitle=" + songTitle + ", singer=" + singer + ", scene=" + scene
				+ "]";
	}

	@Override
	public long calculateMemSize() {
		long result = 0;
		// Eight for the long songId.
		result += 8;
		result += ((songTitle == null) ? 0 : songTitle.length());
		result += ((singer == null) ? 0 : singer.length());
		result += ((scene == null) ? 0 : scene.length());
		return result;
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		songId = jsonObj.optInt("songid");
		songTitle = jsonObj.optString("song");
		singer = jsonObj.optString("singer");
		scene = jsonObj.optString("attrs");
		// Strips braces and quotes, so an attrs object of {"mood":"calm"} becomes mood:calm.
		scene = scene.replace("{", "");
		scene = scene.replace("}", "");
		scene = scene.replace("\"", "");
	}
}
