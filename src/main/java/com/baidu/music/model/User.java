/*
 * Parses a user profile: ids, names, avatars, VIP period, storage figures and counters. parse
 * handles two shapes. A full one nests the fields under "result"; a short one holds only uid and
 * name at the top level. The numeric fields arrive as strings and are converted one by one, and a
 * bad number stops the parse part-way. calculateMemSize adds fixed amounts for the ints to the
 * lengths of the strings.
 */
package com.baidu.music.model;

import com.baidu.utils.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends BaseObject{
	private String uid;
	private String name;
	private String portrait;
	private String avatarBig;
	private String avatarSmall;
	private int songCollectNum;
	private int spaceTotal;
	private int spaceUsed;
	private int userGedanNum;
	private String vipStartTime;
	private String vipEndTime;
	private int level;
	private int userId;
	/**
	 * Prefix placed before the "portrait" value to form the stored portrait address.
	 */
	private final static String imagePre = "http://tb.himg.baidu.com/sys/portraitn/item/";
	public long calculateMemSize() {
		long size = 0;
		// Each fixed 4 stands for one int field, six in all with the one added below. With every
		// string null the result is 24; a 3-char uid makes it 27.
		size += 4;
		size += 4;
		size += 4;
		size += 4;
		size += 4;
		size += (uid == null ? 0 : uid.length());
		size += (name == null ? 0 : name.length());
		size += (portrait == null ? 0 : portrait.length());
		size += (avatarBig == null ? 0 : avatarBig.length());
		size += (avatarSmall == null ? 0 : avatarSmall.length());
		size += (vipStartTime == null ? 0 : vipStartTime.length());
		size += (vipEndTime == null ? 0 : vipEndTime.length());
		size += 4;
		return size;
	}

	@Override
	protected void parse(JSONObject jsonObj) {		
		try {
			// With "result" present the full profile is read from it; otherwise only uid and name
			// are read from the object itself.
			if (jsonObj.has("result")) {
				JSONObject json = jsonObj.getJSONObject("result");
				uid = json.optString("uid");
				if(json.has("uname")){
					name = json.optString("uname");
				}
				// Checked after "uname", so when both keys exist "username" wins.
				if(json.has("username")){
					name = json.optString("username");
				}
				// The prefix is always added, so a missing "portrait" still leaves portrait set to
				// the bare prefix.
				portrait = imagePre + json.optString("portrait");
				avatarBig = json.optString("avatar_big");
				avatarSmall = json.optString("avatar_small");
				vipStartTime = json.optString("vip_start_time");
				vipEndTime = json.optString("vip_end_time");
				// An empty VIP time falls back to "start_time" or "end_time". Those are empty too
				// when absent.
				if (TextUtil.isEmpty(vipStartTime)) {
					vipStartTime = json.optString("start_time");
				}
				if (TextUtil.isEmpty(vipEndTime)) {
					vipEndTime = json.optString("end_time");
				}
				String collect_num = json.optString("song_collect_num");
			    // An empty string becomes 0. A non-numeric value throws NumberFormatException,
			    // caught below, so later fields in this order keep their old values. For example,
			    // "level":"x" leaves spaceUsed and userId unchanged.
			    songCollectNum = TextUtil.isEmpty(collect_num) ? 0 : Integer.parseInt(collect_num);
			    String space_total = json.optString("space_total");
			    spaceTotal = TextUtil.isEmpty(space_total) ? 0 : Integer.parseInt(space_total);
			    String gedan_num = json.optString("user_gedan_num");
			    userGedanNum = TextUtil.isEmpty(gedan_num) ? 0 : Integer.parseInt(gedan_num);
			    String level = json.optString("level");
			    this.level = TextUtil.isEmpty(level) ? 0 : Integer.parseInt(level);
			    String space_used = json.optString("space_used");
			    spaceUsed = TextUtil.isEmpty(space_used) ? 0 : Integer.parseInt(space_used);
			    String userid = json.optString("userid");
			    userId = TextUtil.isEmpty(userid) ? 0 : Integer.parseInt(userid);
			} else {
				uid = jsonObj.optString("uid");
				if(jsonObj.has("uname")){
					name = jsonObj.optString("uname");
				}
				if(jsonObj.has("username")){
					name = jsonObj.optString("username");
				}
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "User [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", uid=" + uid + ", name=" + name
				+ ", portrait=" + portrait + ", avatarBig=" + avatarBig
				+ ", avatarSmall=" + avatarSmall + ", vipStartTime="
				+ vipStartTime + ", vipEndTime=" + vipEndTime + ", level="
				+ level + ", userId=" + userId + ", userGedanNum="
				+ userGedanNum + "]";
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getAvatarBig() {
		return avatarBig;
	}

	public String getAvatarSmall() {
		return avatarSmall;
	}

	public int getSongCollectNum() {
		return songCollectNum;
	}

	public int getSpaceTotal() {
		return spaceTotal;
	}

	public int getSpaceUsed() {
		return spaceUsed;
	}

	public int getUserGedanNum() {
		return userGedanNum;
	}

	public String getVipStartTime() {
		return vipStartTime;
	}

	public String getVipEndTime() {
		return vipEndTime;
	}

	public int getLevel() {
		return level;
	}

	public int getUserIdCode() {
		return userId;
	}

}
