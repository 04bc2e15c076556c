/*
 * Parses the "result" array of a JSON reply into a list of integer scene entries and estimates its
 * memory size at a flat 16 per entry. parse must run first, or calculateMemSize sees a null list
 * and returns 0.
 */
package com.baidu.music.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 默认场景列表
 */
public class DefaultSceneItem extends BaseObject {

	public List<Integer> mSceneList;
	
	private static final int INTEGER_SIZE = 16;
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DefaultSceneItem [mErrorCode=");
		builder.append(mErrorCode);
		builder.append(", mErrorDescription=");
		builder.append(mErrorDescription);
		builder.append(",");
		builder.append("mSceneList=");
		builder.append(mSceneList);
		builder.append("]");
		return builder.toString();
	}
	
	@Override
	public long calculateMemSize() {
		long total = 0l;
		if (mSceneList != null) {
			// Adds 16 per element whatever its value, so three entries give 48; a null list gives
			// 0.
			for(int i = 0; i < mSceneList.size(); i++) {
				total += INTEGER_SIZE;
			}
		}
		return total;
	}

	@Override
	protected void parse(JSONObject jsonObject) {
		mSceneList = new ArrayList<Integer>();
		JSONArray sceneArray = jsonObject.optJSONArray("result");
		if (sceneArray != null && sceneArray.length() != 0) {
			for (int i = 0; i < sceneArray.length(); i++) {
				mSceneList.add((Integer) sceneArray.opt(i));
			}
		}
	}

}
