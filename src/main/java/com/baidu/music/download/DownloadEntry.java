/*
 * Holds the state of one download: its source, track metadata, where the file is saved, byte
 * progress, status and thread bookkeeping. Classes in the same package read and write the fields
 * directly, and other code reads them through the public getters. The fields are filled either by
 * the full constructor or later by update, which overwrites most of them in place.
 * mHasActiveThread is volatile so that a change made on one thread is visible to readers on other
 * threads.
 */
package com.baidu.music.download;

import com.baidu.music.model.Music;

public class DownloadEntry {

	int mId;
	String mUrl; // Url
	String mUrlDigest; // Url摘要
	String mTrackTitle;
	String mAlbum;
	String mArtist;
	String mArtistAvatar; // 歌手头像
	String mLyricUrl; // 歌词Url
	String mFileName; // 源文件名
	String mSavePath; // 保存路径
	String mSaveName; // 保存文件名
	String mPostFix;// 文件扩展名，例如mp3
	boolean isExist; // 文件是否存在

	/** 添加时间 */
	long mAddedTime;

	/** 更改时间 */
	long mLastMod;

	/** Visibility for the download manager. */
	int mVisibility;

	/** Internal column for used for DownloadManager's logic */
	int mUserAction;

	int mDownloadStatus;

	/**
	 * Starts at 700 and is not touched by either constructor or update, so it changes only through
	 * direct field writes.
	 */
	int mNotifiedStatus = 700;

	/** 下载源文件大小 */
	long mTotalBytes;

	/** 已下载文件大小 */
	long mCurrentBytes;

	/** 下载数据源名 */
	String mData;

	/** Media scanner */
	boolean mMediaScanned;

	/**
	 * Volatile, so a thread checking whether a worker is active sees the latest write without
	 * locking.
	 */
	volatile boolean mHasActiveThread = false;

	long mMusicId;
	boolean mIsHD;
	boolean mIsLossless;
	String mMusicVersion;
	String bitrate;

	/**
	 * Stays null until a thread is assigned directly, and toString prints whatever it holds.
	 */
	DownloadThread mDownloadThread = null;

	Music mMusic;

	// mark the entry is pending or running
	boolean isPending = false;
	/**
	 * Both flags start false, and neither constructor nor update resets them.
	 */
	boolean isRunning = false;

	/**
	 * Leaves every field at its Java default, except the fields that have initializers.
	 */
	DownloadEntry() {
	}

	/**
	 * Copies each argument into its field by position: note that artist comes before album,
	 * singerImg fills mArtistAvatar and control fills mUserAction. mData, mIsHD, mIsLossless,
	 * mMusicVersion, isExist and mMusic are not set here.
	 */
	DownloadEntry(int id, String url, String urlDigest, String trackTitle, String artist, String album, String singerImg, String lyricUrl, String savePath, String fileName, String saveName, String postFix, long addedTime, long lastMod, int visibility, int control, int status, long totalBytes, long curBytes, boolean mediaScanned, long songId,String bitrate) {
		mId = id;
		mUrl = url;
		mUrlDigest = urlDigest;
		mTrackTitle = trackTitle;
		mArtist = artist;
		mAlbum = album;
		mArtistAvatar = singerImg;
		mLyricUrl = lyricUrl;
		mSavePath = savePath;
		mFileName = fileName;
		mSaveName = saveName;
		mPostFix = postFix;
		mLastMod = lastMod;
		mAddedTime = addedTime;
		mVisibility = visibility;
		mUserAction = control;
		mDownloadStatus = status;
		mTotalBytes = totalBytes;
		mCurrentBytes = curBytes;
		mMediaScanned = mediaScanned;
		mMusicId = songId;
		this.bitrate = bitrate;
	}

	/**
	 * Some labels differ from the field names: mSingerImg shows mArtistAvatar, mControl shows
	 * mUserAction, mStatus shows mDownloadStatus and mSongId shows mMusicId. bitrate, mIsHD,
	 * mIsLossless, mMusic, mNotifiedStatus, isPending and isRunning are not printed.
	 */
	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("DownloadInfo [");
		sb.append("mId=" + mId + ", ");
		sb.append("mUrl=" + mUrl + ", ");
		sb.append("mUrlDigest=" + mUrlDigest + ", ");
		sb.append("mTrackTitle=" + mTrackTitle + ", ");
		sb.append("mAlbum=" + mAlbum + ", ");
		sb.append("mArtist=" + mArtist + ", ");
		sb.append("mSingerImg=" + mArtistAvatar + ", ");
		sb.append("mLyricUrl=" + mLyricUrl + ", ");
		sb.append("mFileName=" + mFileName + ", ");
		sb.append("mSavePath=" + mSavePath + ", ");
		sb.append("mSaveName=" + mSaveName + ", ");
		sb.append("mPostFix=" + mPostFix + ", ");
		sb.append("isExist=" + isExist + ", ");
		sb.append("mAddedTime=" + mAddedTime + ", ");
		sb.append("mLastMod=" + mLastMod + ", ");
		sb.append("mVisibility=" + mVisibility + ", ");
		sb.append("mControl=" + mUserAction + ", ");
		sb.append("mStatus=" + mDownloadStatus + ", ");
		sb.append("mTotalBytes=" + mTotalBytes + ", ");
		sb.append("mCurrentBytes=" + mCurrentBytes + ", ");
		sb.append("mMediaScanned=" + mMediaScanned + ", ");
		sb.append("mHasActiveThread=" + mHasActiveThread + ", ");
		sb.append("mData=" + mData + ", ");

		sb.append("mSongId=" + mMusicId + ", ");
		sb.append("mSongVersion=" + mMusicVersion + ", ");
		sb.append("mDownloadThread=" + mDownloadThread);
		sb.append("]");

		return sb.toString();
	}

	/**
	 * Overwrites the same fields as the full constructor, except that the url, urlDigest and
	 * songId arguments are not stored. mUrl, mUrlDigest, mMusicId and bitrate keep their earlier
	 * values.
	 */
	void update(int id, String url, String urlDigest, String trackTitle, String artist, String album, String singerImg, String lyricUrl, String savePath, String fileName, String saveName, String postFix, long addedTime, long lastMod, int visibility, int control, int status, long totalBytes, long curBytes, boolean mediaScanned, long songId) {
		mId = id;
		mTrackTitle = trackTitle;
		mArtist = artist;
		mAlbum = album;
		mArtistAvatar = singerImg;
		mLyricUrl = lyricUrl;
		mSavePath = savePath;
		mFileName = fileName;
		mSaveName = saveName;
		mPostFix = postFix;
		mLastMod = lastMod;
		mAddedTime = addedTime;
		mVisibility = visibility;
		mUserAction = control;
		mDownloadStatus = status;
		mTotalBytes = totalBytes;
		mCurrentBytes = curBytes;
		mMediaScanned = mediaScanned;
	}

	/**
	 * @return the trackTitle
	 */
	public String getTrackTitle() {
		return mTrackTitle;
	}

	/**
	 * @return the album
	 */
	public String getAlbum() {
		return mAlbum;
	}

	/**
	 * @return the artist
	 */
	public String getArtist() {
		return mArtist;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return mFileName;
	}

	public String getSavePath() {
		return mSavePath;
	}
	
	/**
	 * Returns mData as it stands, not a path built from mSavePath and mSaveName. It is null unless
	 * mData was assigned directly, because neither constructor sets it.
	 */
	public String getFullPath() {
	    return mData;
	}

	public String getPostFix() {
		return mPostFix;
	}

	/**
	 * @return the downloadStatus
	 */
	public int getDownloadStatus() {
		return mDownloadStatus;
	}

	/**
	 * @return the musicId
	 */
	public long getMusicId() {
		return mMusicId;
	}

	/**
	 * @return the isHD
	 */
	public boolean isHD() {
		// mIsHD is not set by either constructor or update, so it stays false unless written
		// directly.
		return mIsHD;
	}

	/**
	 * @return the isLossless
	 */
	public boolean isLossless() {
		return mIsLossless;
	}

	/**
	 * @return the musicVersion
	 */
	public String getMusicVersion() {
		return mMusicVersion;
	}

	public String getLyricUrl() {
		return mLyricUrl;
	}

	public long getTotalBytes() {
		// Paired with getCurrentBytes to measure progress: for example, 1000000 of 4000000 bytes
		// is 25 percent. A total of zero would divide by zero.
		return mTotalBytes;
	}

	public long getCurrentBytes() {
		return mCurrentBytes;
	}

	public String getBitrate() {
		// Set only by the full constructor, and update leaves it unchanged.
		return bitrate;
	}

	public String getArtistAvatar() {
		return mArtistAvatar;
	}
	
}
