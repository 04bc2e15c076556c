/*
 * Holds one song's lyric link, ids, and picture and avatar URLs read from a JSON object. parse
 * fills all eleven string fields at once, calculateMemSize estimates size from their lengths, and
 * toString prints them with the inherited error code and description. The getters return the
 * parsed strings unchanged, so a caller should run parse before reading them.
 */
package com.baidu.music.model;

import org.json.JSONObject;

//歌词单个模型
public class LrcPic extends BaseObject {

	private String songID;

	private String title;

	private String author;

	/**
	 * Kept exactly as read from the "lrclink" key; nothing here checks that it is a usable link.
	 */
	private String lrclink;

	private String albumID;

	private String artistID;
	
	/**
	 * Backs getPicHuge, while pic_s500 backs getPicBig and pic_s180 backs getPicSmall.
	 */
	private String pic_s1000;
	
	private String pic_s500;
	
	private String pic_s180;
	
	private String avatar_s500;

	private String avatar_s180;
	
	/**
	 * Before any parse each getter returns null; after parse a key missing from the JSON gives ""
	 * instead.
	 */
	public String getSongID() {
		return songID;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getLrclink() {
		return lrclink;
	}

	public String getAlbumID() {
		return albumID;
	}

	public String getArtistID() {
		return artistID;
	}
	
	public String getPicHuge(){
		return pic_s1000;
	}

	public String getPicBig(){
		return pic_s500;
	}
	
	public String getPicSmall(){
		return pic_s180; 
	}
	
    /**
     * Avatars come only in the s500 and s180 sizes; pictures also have s1000.
     */
    public String getAvatarBig() {
        return avatar_s500;
    }

    public String getAvatarSmall() {
        return avatar_s180;
    }
	
	
	/**
	 * Sums the character counts of the eleven string fields. After parse none is null, since
	 * optString yields "" for missing keys. A record holding only a 3-character title and a
	 * 40-character lrclink counts 43.
	 */
	@Override
	public long calculateMemSize() {
		// A long is used so the sum cannot overflow, even though each length is an int.
		long len = 0;
		len += songID == null ? 0 : songID.length();
		len += title == null ? 0 : title.length();
		len += author == null ? 0 : author.length();
		len += lrclink == null ? 0 : lrclink.length();
		len += albumID == null ? 0 : albumID.length();
		len += artistID == null ? 0 : artistID.length();
		len += pic_s1000 == null ? 0 : pic_s1000.length();
		len += pic_s500 == null ? 0 : pic_s500.length();
		len += pic_s180 == null ? 0 : pic_s180.length();
		len += avatar_s500 == null ? 0 : avatar_s500.length();
		len += avatar_s180 == null ? 0 : avatar_s180.length();
		return len;
	}

	/**
	 * Every key, ids included, is read with optString. Missing keys become empty strings and
	 * numeric ids arrive as text.
	 */
	@Override
	protected void parse(JSONObject jsonObj) {
		// Each call overwrites every field, so no value from an earlier parse survives a second
		// call on the same object.
		songID = jsonObj.optString("song_id");
		title = jsonObj.optString("title");
		author = jsonObj.optString("author");
		lrclink = jsonObj.optString("lrclink");
		albumID = jsonObj.optString("album_id");
		artistID = jsonObj.optString("artist_id");
		pic_s1000 = jsonObj.optString("pic_s1000");
		pic_s500 = jsonObj.optString("pic_s500");
		pic_s180 = jsonObj.optString("pic_s180");
		avatar_s500 = jsonObj.optString("avatar_s500");
		avatar_s180 = jsonObj.optString("avatar_s180");
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Channel [mErrorCode=");
		builder.append(mErrorCode);
		builder.append(", mErrorDescription=");
		builder.append(mErrorDescription);
		builder.append(", songID=");
		builder.append(songID);
		builder.append(", title=");
		builder.append(title);
		builder.append(", author=");
		builder.append(author);
		builder.append(", lrclink=");
		builder.append(lrclink);
		builder.append(", albumID=");
		builder.append(albumID);

		builder.append(", pic_s1000=");
		builder.append(pic_s1000);
		builder.append(", pic_s500=");
		builder.append(pic_s500);
		builder.append(", avatar_s500=");
		builder.append(avatar_s500);
		builder.append(", avatar_s180=");
		builder.append(avatar_s180);
		builder.append(", pic_s180=");
		builder.append(pic_s180);
		
		// artistID is printed last, after the pictures, even though it sits next to albumID in the
		// field order.
		builder.append(", artistID=");
		builder.append(artistID);
		
		
		builder.append("]");
		return builder.toString();
	}

}
