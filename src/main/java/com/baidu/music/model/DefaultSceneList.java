/*
 * Parses a reply's "result" array into SceneInfo objects through JSONHelper, using a fresh
 * SceneInfo as the template, and sums their memory estimates; toString reports only the error
 * fields.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 默认场景列表
 */
public class DefaultSceneList extends BaseObject {

	private static final long serialVersionUID = 1L;
	
	public List<SceneInfo> mSceneInfo;
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DefaultSceneItem [mErrorCode=");
		builder.append(mErrorCode);
		builder.append(", mErrorDescription=");
		builder.append(mErrorDescription);
		builder.append("]");
		return builder.toString();
	}
	
	/**
	 * Sums each SceneInfo's own estimate. This list adds nothing of its own, and a null list counts
	 * as 0.
	 */
	@Override
	public long calculateMemSize() {
		long total = 0l;
		if (mSceneInfo != null) {
			for(int i = 0; i < mSceneInfo.size(); i ++) {
				total += mSceneInfo.get(i).calculateMemSize();
			}
		}
		return total;
	}

	@Override
	public void parse(JSONObject jsonObject) {
		// Parsing happens only for a successful reply that carries "result"; otherwise mSceneInfo
		// keeps its prior value, which is null on a fresh object.
		if (getErrorCode() == OK && jsonObject.has("result")) {
			JSONArray scene_infoArray = jsonObject.optJSONArray("result");
			mSceneInfo = new JSONHelper<SceneInfo>().parseJSONArray(scene_infoArray, new SceneInfo());
		}

	}

}
