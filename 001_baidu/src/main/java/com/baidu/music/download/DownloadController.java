package com.baidu.music.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.java.HashMap;
import com.baidu.music.download.db.DBConfig;
import com.baidu.music.download.db.DBHelper;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.manager.DatabaseThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicFile;
import com.baidu.music.model.MusicList;
import com.baidu.music.onlinedata.LosslessManager;
import com.baidu.music.onlinedata.MusicManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.utils.LogUtil;
import com.baidu.utils.MD5Util;
import com.baidu.utils.TextUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Singleton that ties download rows in the TingMp3DB.db table, the thread manager's in-memory
 * entries and per-song progress listeners. An entry is identified by song id plus bitrate.
 */
class DownloadController {

	private static final String TAG = "DownloadController";
	public static final int DOWNLOAD_STATE_UNDOWNLOADED = -1;// 未下载
	public static final int DOWNLOAD_STATE_DOWNLOADING = 0;// 下载中或等待或暂停
	public static final int DOWNLOAD_STATE_DOWNLOADED = 1;// 已下载
	private static DownloadController mInstance;
	/**
	 * Static, so the static updateDownloadStatus methods can reach it. It holds the context from
	 * the first getInstance call.
	 */
	private static Context mContext;
	/**
	 * Keyed by song id only, so every bitrate of one song shares a single listener slot.
	 */
	private HashMap<Long, DownloadManager.DownloadProgressListener> mDownloadListeners = new HashMap<Long, DownloadManager.DownloadProgressListener>();
	private DownloadThreadManager mThreadManager = null;

	/**
	 * Must run before addDownload or getDownloadEntry, which dereference mThreadManager unchecked.
	 * The other methods return early while it is null.
	 */
	void setThreadManager() {
		if(mThreadManager == null){
			mThreadManager = new DownloadThreadManager(mContext);
		}
	}

	private DownloadController(Context context) {
		mContext = context;
	}

	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	protected static synchronized DownloadController getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DownloadController(context);
		}
		return mInstance;
	}

	protected void addListener(long musicId, DownloadManager.DownloadProgressListener listener) {
		mDownloadListeners.put(musicId, listener);
	}

	protected void removeListener(long musicId) {
		mDownloadListeners.remove(musicId);
	}

	protected void onDownloadDataChanged(DownloadEntry downloadInfo, int status) {
		if (null == downloadInfo) {
			LogUtil.d(TAG, "onDownloadDataChanged downloadInfo == null");
			return;
		}
		LogUtil.d(TAG, "onDownloadDataChanged songId=" + downloadInfo.mMusicId);

		DownloadManager.DownloadProgressListener listener = mDownloadListeners.get(downloadInfo.mMusicId);
		if (listener != null) {
			listener.onDownloadStatusChanged(downloadInfo.mMusicId, status);
		}
	}

	protected void onDownloadProgressChanged(DownloadEntry downloadInfo) {
		if (null == downloadInfo) {
			LogUtil.d(TAG, "onDownloadProgressChanged downloadInfo == null");
			return;
		}
		DownloadManager.DownloadProgressListener listener = mDownloadListeners.get(downloadInfo.mMusicId);
		if (listener != null) {
			listener.onDownloadProgressChanged(downloadInfo.mMusicId, downloadInfo.mCurrentBytes, downloadInfo.mTotalBytes);
		}
	}

	// deleteMap 标记是否删除downloadEntryMap里面的数据
	protected void deleteDownload(final long songId, final String bitrate, boolean deleteMap) {
		Job job = new Job() {
			@Override
			protected void run() {
				StringBuilder where = new StringBuilder();
				where.append("song_id");
				where.append(" = " + songId);
				where.append(" AND bitrate");
				where.append(" = " + bitrate);
				DBHelper helper = DBHelper.getInstance(mContext, "TingMp3DB.db", 2);
				helper.delete(DBConfig.DownloadItemColumns.getContentUri(), where.toString(), null);
			}
		};

		job.setName("deleteDownload thread  : songId = " + songId);
		DatabaseThreadPool.submit(job);
		if (this.mThreadManager != null) {
			this.mThreadManager.deleteDownload(songId, bitrate, deleteMap);
		}
	}
	
	protected void deleteDownload(long songId, String bitrate) {
		deleteDownload(songId, bitrate, true);
	}

	/**
	 * Synchronized so two calls for the same song cannot both pass the status checks below and
	 * queue it twice.
	 */
	protected synchronized void addDownload(final long songId, String bitrate) {
		DownloadEntry entry = getDownloadEntry(songId,bitrate);

		if (entry != null) {
			LogUtil.d(TAG, " mDownloadStatus = " + entry.mDownloadStatus);
			// 处于正或者等待的downloadEntry 和无法下载的entry不能被加入到下载队列
			switch (entry.mDownloadStatus) {
			case 189: // 未下载
				LogUtil.d(TAG, "error in the status of STATUS_UNDOWNLOADED");
				return;
			// A waiting entry that is not pending falls through to the running check. Only one
			// that is neither pending nor running is queued again.
			case 190: // 等待
				if (entry.isPending) {
					LogUtil.d(TAG, "the entry id= (" + songId + ")is pending ");
					return;
				}
				// 继续检查是否正在下载
			case 192: // 下载中
				if (entry.isRunning) {
					LogUtil.d(TAG, "the entry id= (" + songId + ")is running ");
					return;
				}
				break;
			// For a finished entry the expected file is savePath/fileName.postFix, e.g. "dir" +
			// "/" + "abc" + "." + "mp3". If that file is gone, the old row is deleted and a fresh
			// download starts at the requested bitrate. Otherwise listeners are told 201 again.
			case 200: // 已完成
			case 201:

				StringBuilder fullname = new StringBuilder();
				fullname.append(entry.getSavePath());
				fullname.append(File.separator);
				fullname.append(entry.getFileName());
				fullname.append(".");
				fullname.append(entry.getPostFix());
				String name = fullname.toString();
				LogUtil.d(TAG, "name = " + name + "bitrate = " + entry.bitrate);
				
				File file = new File(name);
				if (!file.exists()) {
					deleteDownload(songId, entry.bitrate);
					newDownload(songId, bitrate);
				} else
					onDownloadDataChanged(entry, 201);
				return;
			}

			// 更新下载列表
			updateDownloadStatus(songId, bitrate, 190);
			// Statuses not matched above, and entries that passed the checks, reach here. The row
			// is written back as 190, and chooseToStart decides whether the entry begins now.
			mThreadManager.addPendingEntry(entry);
			mThreadManager.chooseToStart();

		} else {
			newDownload(songId, bitrate);

		}
	}

	/**
	 * Bitrate "1000" means lossless and is never HD. Any other value must parse as an integer and
	 * is HD at 192 or more, e.g. "320" is HD and "128" is not. A null bitrate throws here.
	 */
	private void newDownload(final long songId, String bitrate) {
		final DownloadEntry newEntry = new DownloadEntry();
		newEntry.mMusicId = songId;
		// 处理bitrate;
		newEntry.mIsHD = (bitrate.equals("1000")) ? false : (Integer.valueOf(bitrate) >= 192) ? true : false;

		newEntry.bitrate = bitrate;
		if (bitrate.equals("1000")) {
			newEntry.mIsLossless = true;
			OnlineManagerEngine.getInstance(mContext).getLosslessManager(mContext).getLosslessMusicSync(mContext, songId, new LosslessManager.LosslessListener() {

				private DownloadEntry mEntry = newEntry;

				@Override
				public void onGetUserSongList(MusicList musicList) {

				}

				@Override
				public void onGetLosslessMusic(Music music) {
					onGetMusicImp(mEntry, music);
				}
			});
		} else {
			OnlineManagerEngine.getInstance(mContext).getMusicManager(mContext).getMusicAsync(songId, 2, bitrate, new MusicManager.MusicListener() {

				private DownloadEntry mEntry = newEntry;

				@Override
				public void onGetMusic(Music music) {
					onGetMusicImp(mEntry, music);
				}
			});
		}
	}

	/**
	 * Checks run in this order and the first match wins: null music 500, missing or "3" copy type
	 * 601, 22465 1100, 22466 1001, lossless with 22009 602, invalid music 500. Only the first file
	 * item is used.
	 */
	private void onGetMusicImp(DownloadEntry mEntry, Music music) {

		if (music == null) {
			LogUtil.d(TAG, "onGet music is null ");
			onDownloadDataChanged(mEntry, 500);
			return;
		}
		
		// 没有版权类型或版权类型为3时不可下载
		if (null == music.mCopyType || "3".equals(music.mCopyType)) {
			onDownloadDataChanged(mEntry, 601);
			return;
		}

		// 判断是否验证码超限
		if (music.getErrorCode() == 22465) {
			onDownloadDataChanged(mEntry, 1100);
			return;
		}

		if (music.getErrorCode() == 22466) {
			onDownloadDataChanged(mEntry, 1001);
			return;
		}

		if (mEntry.bitrate.equals("1000") && music.getErrorCode() == 22009) {
			LogUtil.d(TAG, "sorry, you don't have the authority to download  the lossless music");
			onDownloadDataChanged(mEntry, 602);
			return;
		}

		if (!music.isValid()) {
			LogUtil.d(TAG, "music.id is null ");
			onDownloadDataChanged(mEntry, 500);
			return;
		}
		// Set before prepareDownload, which reads mMusic to build the row.
		mEntry.mMusic = music;

		MusicFile detail = null;
		if (music.getItems() != null) {
			detail = (MusicFile) music.getItems().get(0);
		}

		if (detail == null || TextUtil.isEmpty(detail.mFileLink)) {
			onDownloadDataChanged(mEntry, 500);
			return;
		}

		mEntry.mUrl = detail.mFileLink;
		// mFileSize must be a decimal number; Long.parseLong throws on null or other text.
		mEntry.mTotalBytes = Long.parseLong(detail.mFileSize);
		mEntry.mPostFix = detail.mFileExt;
		// The entry reaches the thread manager only when a new row was prepared. Otherwise no
		// status is sent from here.
		if (prepareDownload(mEntry)) {
			// 加入到downloadList和pending队列
			mThreadManager.addToDownloadEntryMap(mEntry);
			mThreadManager.addPendingEntry(mEntry);
			mThreadManager.chooseToStart();
		}
	}

	// 设置同时可用的线程数
	protected void setMaxDownloadingSize(int maxDownloadingSize) {
		if (this.mThreadManager == null) {
			return;
		}
		this.mThreadManager.setMaxDownloadingSize(maxDownloadingSize);
	}

	/**
	 * 
	 * @param songId
	 *            where condition is songId
	 * @param bitrate
	 *            where condition is bitrate
	 * @param status
	 *            the status we want to update
	 */
	protected static void updateDownloadStatus(final long songId, final String bitrate, final int status) {

		StringBuilder where = new StringBuilder();
		where.append("song_id");
		where.append(" = " + songId);

		where.append(" AND bitrate");
		where.append(" = " + bitrate);
		
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		updateDownloadStatus(cv, where.toString());
	}

	/**
	 * @param values
	 *            the values we want to update
	 * @param where
	 *            the where clause of the update
	 */
	protected static void updateDownloadStatus(ContentValues values, String where) {
		values.put("last_mod", System.currentTimeMillis());
		final String where1 = where;
		final ContentValues values1 = values;
		Job job = new Job() {
			@Override
			protected void run() {
				DBHelper.getInstance(mContext, "TingMp3DB.db", 2).update(DBConfig.DownloadItemColumns.getContentUri(), values1, where1, null);
			}
		};

		job.setName("updateDownloadStatus thread  : " + where);
		DatabaseThreadPool.submit(job);
	}

	/*
	 * 不完全的valuesList insert原始数据表
	 */
	private boolean prepareDownload(DownloadEntry entry) {
		Music music = entry.mMusic;
		if (music == null) {
			return false;
		}

		long songId = Long.parseLong(music.mId);
		DownloadEntry mEntry = this.mThreadManager.getDownloadEntry(songId,music.bitrate);

		if (mEntry != null) {
			return false;
		}

		final String url = entry.mUrl;
		final String title = music.mTitle;
		final String savePath = DownloadHelper.DEFAULT_DL_SUBDIR;
		final String artist = music.mArtist;
		final String album = music.mAlbumTitle;
		final String picBig = music.mPicBig;
		final String bitrate = music.bitrate;
		final String fileName = MusicHelper.generateFileName(artist, album, title,bitrate, null);
		// The stored save name is the MD5 of the generated file name.
		final String sandName = MD5Util.encode(fileName);
		final String lyricUrl = "";

		LogUtil.d("SongFileName", "fileName : " + fileName );
		
		// 记录文件名
		entry.mFileName = fileName;
		final long now = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("url_md", entry.mUrlDigest);
		values.put("album", album);
		values.put("artist", artist);
		values.put("singer_img", picBig);
		values.put("track_title", title);
		values.put("lyric_url", lyricUrl);
		values.put("save_path", savePath);
		values.put("save_name", sandName);
		values.put("file_name", fileName);
		values.put("added_time", now);
		values.put("last_mod", now);
		values.put("status", 190);
		values.put("visibility", 1);
		values.put("song_id", songId);
		values.put("bitrate", bitrate);

		final String orderBy = "added_time DESC";
		final String where = "song_id=? and bitrate=?";

		final String[] whereArgs = new String[] { String.valueOf(entry.mMusicId), bitrate };
		DBHelper helper = DBHelper.getInstance(mContext, "TingMp3DB.db", 2);
		Cursor cursor = helper.query(DBConfig.DownloadItemColumns.getContentUri(), null, where, whereArgs, orderBy);
		// The database check also covers rows the thread manager does not hold.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return false;
		}
		if (cursor != null) {
			cursor.close();
		}

		Uri rowId = DBHelper.getInstance(mContext, "TingMp3DB.db", 2).insert(DBConfig.DownloadItemColumns.getContentUri(), values);

		if (rowId == null) {
			LogUtil.d(TAG, "prepareDownload error songId : " + songId + " row id : "
					+ rowId);
			onDownloadDataChanged(entry, 491);
		} else {
			long idLong = ContentUris.parseId(rowId);
			LogUtil.d(TAG, "prepareDownload songId : " + songId
					+ " row idxxx : " + idLong);
			if (entry != null) {
				entry.update((int) idLong, url, entry.mUrlDigest, title, artist,
						album, picBig, lyricUrl, savePath, fileName, sandName,
						entry.mPostFix, now, now, 1, 0,
						190, 0L, 0L, false, songId);
			}
		}

		return true;
	}

	/**
	 * Acts only when the thread manager accepted the pause. The row changes to 193 only if it is
	 * still 192, and it records the bytes fetched so far. Listeners hear 193 before the queued
	 * write lands.
	 */
	protected void pauseDownload(long songId, String bitrate) {
		LogUtil.d(TAG, "pauseDownload songId : " + songId + " bitrate = " + bitrate);
		if (this.mThreadManager == null) {
			return;
		}

		if (!this.mThreadManager.pauseDownload(songId,bitrate)) {
			return;
		}

		final StringBuilder sb = new StringBuilder();
		sb.append("song_id");
		sb.append(" = " + songId);
		sb.append(" AND bitrate");
		sb.append(" = " + bitrate);
		sb.append(" AND status");
		sb.append(" = 192");

		
		DownloadEntry entry = getDownloadEntry(songId,bitrate);
		
		LogUtil.d(TAG, "entry.mCurrentBytes:" + entry.mCurrentBytes);
		ContentValues values = new ContentValues();
		values.put("status", 193);
		values.put("current_bytes", entry.mCurrentBytes);

		updateDownloadStatus(values, sb.toString());

		DownloadManager.DownloadProgressListener listener = mDownloadListeners.get(songId);
		if (listener != null) {
			listener.onDownloadStatusChanged(songId, 193);
		}
	}

	/**
	 * The row is set back to 190, while listeners are sent 192.
	 */
	protected void resumeDownload(long songId, String bitrate) {
		if (this.mThreadManager == null) {
			return;
		}

		if (!this.mThreadManager.resumeDownload(songId,bitrate)) {
			return;
		}

		updateDownloadStatus(songId, bitrate, 190);
		DownloadManager.DownloadProgressListener listener = mDownloadListeners.get(songId);
		if (listener != null) {
			listener.onDownloadStatusChanged(songId, 192);
		}

	}

	/**
	 * 
	 * @param maxCount
	 *            the max count of songList
	 * @return the data paths of the deleted songs, or null if the query failed
	 */
	protected ArrayList<String> trim(int maxCount) {
		ArrayList<String> fileNameList = new ArrayList<String>();
		Cursor cursor = null;
		DBHelper helper;
		helper = DBHelper.getInstance(mContext, "TingMp3DB.db", 2);

		cursor = helper.query(DBConfig.DownloadItemColumns.getContentUri(), new String[] { "_id", "_data" }, "status >= 200", null, "last_mod");
		if (cursor == null) {
			LogUtil.d(TAG, "++++null cursor in trimDatabase ");
			return null;
		}
		LogUtil.d(TAG, "++++trim cursor.getCount() : "
				+ cursor.getCount());
		ArrayList<Long> idList = new ArrayList<Long>();

		int deleteCount = 0;
		int deleteMax = maxCount;
		if (cursor.moveToFirst()) {
			// Rows over the limit, e.g. 15 finished rows with maxCount 10 gives 5 to delete.
			deleteCount = cursor.getCount() - maxCount;
			final int columnId = cursor.getColumnIndexOrThrow("_id");
			final int columnData = cursor.getColumnIndexOrThrow("_data");
			do {
				if (deleteCount > 0) {
					idList.add(cursor.getLong(columnId));
					fileNameList.add(cursor.getString(columnData));
					deleteCount--;
					// At most maxCount rows go per call: 30 rows with maxCount 10 gives 20 over,
					// but only 10 are removed.
					if (idList.size() >= deleteMax) {
						break;
					}
				} else {
					break;
				}
			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
			cursor = null;
		}

		LogUtil.d(TAG, "+++trimDatabase,delete size;" + idList.size());
		StringBuilder sb = new StringBuilder();

		// Builds e.g. "_id IN(3,7,9)" from the collected ids.
		if (idList.size() > 0) {
			sb.append("_id");
			sb.append(" IN(");
			for (int i = 0; i < idList.size(); i++) {
				sb.append(idList.get(i));
				if (i != idList.size() - 1) {
					sb.append(",");
				}
			}
			sb.append(")");
			LogUtil.d(TAG, "+++trimDatabase,sql:" + sb.toString());
			DBHelper.getInstance(mContext, "TingMp3DB.db", 2).delete(DBConfig.DownloadItemColumns.getContentUri(), sb.toString(), null);
		}

		return fileNameList;

	}

	/**
	 * Throws if setThreadManager has not run.
	 */
	protected DownloadEntry getDownloadEntry(long musicId, String bitrate) {
		return mThreadManager.getDownloadEntry(musicId, bitrate);
	}
}
