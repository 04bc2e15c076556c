/*
 * Holds the mutable state of one track download: its source, its save location, track metadata and
 * byte progress. Fields are public and are filled by the long constructor, by update on an
 * existing entry, or by direct assignment; the getters only return them. The entry also carries
 * its DownloadThread and its Music. mHasActiveThread is volatile so that a value written by one
 * thread is seen by others.
 */
package com.baidu.music.model;

import com.baidu.music.download.DownloadThread;

public class DownloadEntry {
	public int mId;
	public String mUrl;
	public String mUrlDigest;
	public String mTrackTitle;
	public String mAlbum;
	public String mArtist;
	public String mArtistAvatar;
	public String mLyricUrl;
	public String mFileName;
	public String mSavePath;
	public String mSaveName;
	public String mPostFix;
	public boolean isExist;
	public long mAddedTime;
	public long mLastMod;
	public int mVisibility;
	public int mUserAction;
	public int mDownloadStatus;
	/**
	 * Starts at 700 rather than 0 for each new entry, and neither constructor nor update reassigns
	 * it.
	 */
	public int mNotifiedStatus = 700;
	public long mTotalBytes;
	public long mCurrentBytes;
	public boolean mMediaScanned;

	/**
	 * Read back by getFullPath; neither the constructor nor update sets it, so it stays null until
	 * assigned directly.
	 */
	public String mData;
	// 下载到本地的musicId
	public long mMusicId;
	// 下载音乐的质量
	public boolean mIsHD;
	/**
	 * No constructor sets the quality flags; callers assign them directly before isHD or
	 * isLossless can report true.
	 */
	public boolean mIsLossless;
	// 下载音乐的版本
	public String mMusicVersion;
	// 下载音乐的bitrate
	public String bitrate;

	// setting this value as true before start download thread and false when
	// download thread destroy
	public volatile boolean mHasActiveThread = false;
	/**
	 * 部分downloadEntry是异步加载的
	 */
	public boolean isPending = false;
	/**
	 * 部分downloadEntry是正在运行过程中的
	 */
	public boolean isRunning = false;
	public DownloadThread mDownloadThread = null;
	public Music mMusic;

	public DownloadEntry() {
	}

	/**
	 * Parameter order differs from field order in places: artist comes before album, savePath
	 * before fileName, and addedTime before lastMod. singerImg lands in mArtistAvatar, control in
	 * mUserAction and status in mDownloadStatus. mData, mIsHD, mIsLossless, mMusicVersion and
	 * isExist keep their defaults.
	 */
	public DownloadEntry(int id, String url, String urlDigest,
			String trackTitle, String artist, String album,
			String singerImg, String lyricUrl, String savePath, String fileName,
			String saveName, String postFix, long addedTime, long lastMod,
			int visibility, int control, int status, long totalBytes,
			long curBytes, boolean mediaScanned, long songId, String bitrate) {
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
	 * Labels some values with names other than their fields (mSingerImg, mControl, mStatus,
	 * mSongId, mSongVersion), which matters when matching log output to fields; mDownloadThread is
	 * appended through its own toString, or as "null".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DownloadInfo [mId=");
		builder.append(mId);
		builder.append(", mUrl=");
		builder.append(mUrl);
		builder.append(", mUrlDigest=");
		builder.append(mUrlDigest);
		builder.append(", mTrackTitle=");
		builder.append(mTrackTitle);
		builder.append(", mAlbum=");
		builder.append(mAlbum);
		builder.append(", mArtist=");
		builder.append(mArtist);
		builder.append(", mSingerImg=");
		builder.append(mArtistAvatar);
		builder.append(", mLyricUrl=");
		builder.append(mLyricUrl);
		builder.append(", mFileName=");
		builder.append(mFileName);
		builder.append(", mSavePath=");
		builder.append(mSavePath);
		builder.append(", mSaveName=");
		builder.append(mSaveName);
		builder.append(", mPostFix=");
		builder.append(mPostFix);
		builder.append(", isExist=");
		builder.append(isExist);
		builder.append(", mAddedTime=");
		builder.append(mAddedTime);
		builder.append(", mLastMod=");
		builder.append(mLastMod);
		builder.append(", mVisibility=");
		builder.append(mVisibility);
		builder.append(", mControl=");
		builder.append(mUserAction);
		builder.append(", mStatus=");
		builder.append(mDownloadStatus);
		builder.append(", mTotalBytes=");
		builder.append(mTotalBytes);
		builder.append(", mCurrentBytes=");
		builder.append(mCurrentBytes);
		builder.append(", mMediaScanned=");
		builder.append(mMediaScanned);
		builder.append(", mHasActiveThread=");
		builder.append(mHasActiveThread);
		builder.append(", mData=");
		builder.append(mData);
		builder.append(", mSongId=");
		builder.append(mMusicId);
		builder.append(", mSongVersion=");
		builder.append(mMusicVersion);
		builder.append(", mDownloadThread=");
		builder.append(mDownloadThread);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Overwrites fields on this same object, so every holder of the reference sees the new values;
	 * the argument order matches the constructor's up to songId.
	 */
	public void update(int id, String url, String urlDigest,
			String trackTitle, String artist, String album, String singerImg, String lyricUrl,
			String savePath, String fileName, String saveName, String postFix,
			long addedTime, long lastMod, int visibility, int control,
			int status, long totalBytes, long curBytes,
			boolean mediaScanned, long songId) {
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

	public String getTrackTitle() {
		return mTrackTitle;
	}

	public String getAlbum() {
		return mAlbum;
	}

	public String getArtist() {
		return mArtist;
	}

	public String getFileName() {
		return mFileName;
	}

	public String getSavePath() {
		return mSavePath;
	}

	/**
	 * Returns mData, not a path built from mSavePath and mFileName, so it is null unless mData was
	 * set.
	 */
	public String getFullPath() {
		return mData;
	}

	public String getPostFix() {
		return mPostFix;
	}

	public int getDownloadStatus() {
		return mDownloadStatus;
	}

	public long getMusicId() {
		return mMusicId;
	}

	public boolean isHD() {
		return mIsHD;
	}

	public boolean isLossless() {
		return mIsLossless;
	}

	public String getMusicVersion() {
		return mMusicVersion;
	}

	public String getLyricUrl() {
		return mLyricUrl;
	}

	public long getTotalBytes() {
		return mTotalBytes;
	}

	public long getCurrentBytes() {
		return mCurrentBytes;
	}

	public String getBitrate() {
		return bitrate;
	}

	public String getArtistAvatar() {
		return mArtistAvatar;
	}

}
