/*
 * Finds, downloads and parses lyric files. A lookup first asks SearchManager's lyric-picture
 * search for a link and falls back to its lyric text search. The download saves the link's content
 * as title-artist.extension under a given or default folder, and an existing file is returned
 * without downloading. The async form runs downloadLyricSync inside a Job on JobManager, recording
 * the outcome in a State that onPostRun reports. parseLyricFile hands a saved file to Lyric on an
 * AsyncTask.
 */
package com.baidu.music.onlinedata;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.music.helper.ConfigurationHelper;
import com.baidu.music.manager.Job;
import com.baidu.music.manager.JobManager;
import com.baidu.music.model.LrcPic;
import com.baidu.music.model.LrcPicList;
import com.baidu.music.model.Lyric;
import com.baidu.music.net.HttpHelper;
import com.baidu.music.util.NetworkUtil;
import com.baidu.utils.FileUtil;
import com.baidu.utils.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 歌词管理类
 * 
 */
public class LyricManager {
	private static volatile LyricManager instance = null;
	private static final String LYRIC_SEP = "-";
	private Context mContext;
	public static final int MESSAGE_GET_LAYRIC_SUCCESS = 100;

	private LyricManager() {
		super();
	}

	/**
	 * Only the Context of the first call is kept; Contexts passed later are ignored.
	 */
	protected static LyricManager getInstance(Context context) {
		if (null != instance) {
			return instance;
		}
		synchronized (LyricManager.class) {
			if (null == instance) {
				instance = new LyricManager(context);
			}
		}
		return instance;
	}

	private LyricManager(Context context) {
		mContext = context;
	}

	public interface LyricDownloadListener {
		public static final int STATUS_SUCCESS = 1;
		public static final int STATUS_INVALID_URL = 2;
		public static final int STATUS_DOWNLOAD_FAIL = 3;

		/**
		 * 歌词下载完成时调用
		 * 
		 * @param status
		 *            状态。表示下载结果，具体请参照{@link LyricDownloadListener}常量。
		 * @param lyricPath
		 *            歌词文件的本地路径。
		 *            检查null值，判断是否下载成功。
		 * @param musicTitle
		 *            音乐标题
		 * @param artist
		 *            歌手姓名
		 */
		void onDownloaded(int status, String lyricPath, String musicTitle,
				String artist);
	}

	/**
	 * Opens the lyric file off the calling thread. Any failure to build the File from the path
	 * reports onError(2) to the handler.
	 */
	private class ParserLyricThread extends AsyncTask<Void, Void, Void> {
		private String mLyricPath;
		private Lyric.ParserHandler mParserHandler;

		public ParserLyricThread(String lyricPath, Lyric.ParserHandler parseHandler) {
			mLyricPath = lyricPath;
			mParserHandler = parseHandler;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// An empty path fails before any File is created.
			if (TextUtil.isEmpty(mLyricPath)) {
				mParserHandler.onError(2);
				return null;
			}

			File file = null;
			try {
				file = new File(mLyricPath);
			} catch (NullPointerException e) {
				mParserHandler.onError(2);
				return null;
			} catch (Exception e) {
				mParserHandler.onError(2);
				return null;
			}

			// Parsing is left to Lyric, which receives the handler, the path and the File; the
			// task itself returns nothing.
			Lyric lyric = new Lyric(mParserHandler);
			lyric.setLyricPath(mLyricPath);
			lyric.init(file);
			return null;

		}
	}

	/**
	 * 同步方式获取歌词文件。
	 * 
	 * 警告：请不要在主线程(Main/UI Thread)调用此方法，用户应该注意调用时机。
	 * 
	 * @param musicName
	 *            音乐标题。请勿使用专辑信息添加音乐标题修饰，用户需保证入参的准确性
	 * @param artistName
	 *            歌手姓名。请勿使用专辑信息添加音乐标题修饰，用户需保证入参的准确性
	 * @param filePath
	 *            文件路径。即可以通过此接口保存歌词文件到指定的目录
	 * @return 本地歌词文件路径。即使用此方法下载完成，即可以进行歌词解析工作。
	 */
	public String getLyricFileSync(String musicName, String artistName, String filePath) {
		// The State is created only because downloadLyricSync needs one and is then discarded.
		// Failure therefore shows only as a null or empty returned path.
		return downloadLyricSync(musicName, artistName, filePath, new State());
	}

	/**
	 * 异步方式获取歌词文件。
	 * 
	 * @param musicName
	 *            音乐标题。请勿使用专辑信息添加音乐标题修饰，用户需保证入参的准确性
	 * @param artistName
	 *            歌手姓名。请勿使用专辑信息添加音乐标题修饰，用户需保证入参的准确性
	 * @param filePath
	 *            文件路径。即可以通过此接口保存歌词文件到指定的目录
	 * @param listener
	 *            歌词下载监听器，如果不传入此参数将无法获知歌词下载完成情况。具体结果参照{@link LyricDownloadListener}常量
	 * @return 提交的Job
	 */
	public Job getLyricFileAsync(final String musicName,
			final String artistName, final String filePath,
			final LyricDownloadListener listener) {
		Job job = new Job() {
			private String mLyricPath;
			// Each Job gets its own State, so concurrent downloads report their own status.
			private State mState = new State();

			@Override
			public void run() {
				mLyricPath = downloadLyricSync(musicName, artistName, filePath,
						mState);
			}

			@Override
			protected void onPostRun() {
				if (null != listener) {
					// Reports -1 when the title was empty, because downloadLyricSync returns
					// before setting any status.
					listener.onDownloaded(mState.getState(), mLyricPath,
							musicName, artistName);
				}
			}

		};
		JobManager.submit(job);
		return job;
	}

	/**
	 * 
	 * @param musicTitle
	 * @param artist
	 * @param savePath
	 *            歌词保存目录
	 * @param state
	 * @return 歌词文件的本地路径
	 */
	private String downloadLyricSync(String musicTitle, String artist,
			String savePath, State state) {
		// An empty title returns null and leaves the state unset.
		if (TextUtil.isEmpty(musicTitle)) {
			return null;
		}
		if (null != state) {
			// Success is set first and overwritten by whichever failure ends the download. The
			// value stays at success only when a path is returned.
			state.setState(LyricDownloadListener.STATUS_SUCCESS);
		}
		String lyricLinkUrl = getLyricUrlSync(musicTitle, artist);
		if (TextUtil.isEmpty(lyricLinkUrl)) {
			if (null != state) {
				state.setState(LyricDownloadListener.STATUS_INVALID_URL);
			}
			return null;
		}
		String name = buildLyricName(musicTitle, artist);
		// Returns null when offline and "" on other failures. Both set STATUS_DOWNLOAD_FAIL, and
		// that raw value is what the caller receives.
		String fullPath = downloadLyricile(savePath, name, lyricLinkUrl);
		if (TextUtil.isEmpty(fullPath) && state != null) {
			state.setState(LyricDownloadListener.STATUS_DOWNLOAD_FAIL);
		}
		return fullPath;
	}

	/**
	 * 获取歌词搜索结果列表，并返回列表中的第一个。
	 * 
	 * @param musicTitle
	 * @param artist
	 * @return 歌词链接
	 */
	public String getLyricUrlSync(String musicTitle, String artist) {
		if (TextUtil.isEmpty(musicTitle)) {
			return null;
		}
		// The first entry of the picture search wins. If the list is empty or its first entry is
		// null, the text lyric search is asked instead.
		LrcPicList list = SearchManager.getSearchManagerInstance(mContext)
				.getLyricPic(mContext, musicTitle, artist);
		List<LrcPic> lrcPicList = list.getItems();

		if (null != lrcPicList && !lrcPicList.isEmpty()) {
			LrcPic lrcPic = lrcPicList.get(0);
			if (null != lrcPic) {
				return lrcPic.getLrclink();
			}
		}
		return SearchManager.getSearchManagerInstance(mContext)
				.searchLyricSync(musicTitle, artist);
	}

	/**
	 * 解析下载好的歌词文件
	 * 
	 * @param lyricPath
	 *            歌词文件的本地存储绝对路径，即歌词下载完成后得到的路径
	 * @param parseHandler
	 *            解析结果回调。<b>null</b>值非法。
	 */
	public void parseLyricFile(String lyricPath,
			Lyric.ParserHandler parseHandler) {
		// Each call starts a new AsyncTask. parseHandler must not be null, because the error paths
		// call it directly.
		ParserLyricThread lpt = new ParserLyricThread(lyricPath, parseHandler);
		lpt.execute();
	}

	// *********************************************** //
	// ****************PRIVATE METHOD***************** //
	// *********************************************** //

	/**
	 * 生成歌词文件名。
	 * 
	 * @param musicTitle
	 *            歌曲名
	 * @param artist
	 *            歌手名
	 * @return 歌曲名-歌手名
	 */
	private static String buildLyricName(String musicTitle, String artist) {
		// Example: "Title" and "Artist" give "Title-Artist"; an empty artist gives just "Title".
		StringBuilder lrcName = new StringBuilder();
		lrcName.append(musicTitle);
		if (!TextUtil.isEmpty(artist)) {
			lrcName.append(LYRIC_SEP);
			lrcName.append(artist);
		}
		return lrcName.toString();
	}

	/**
	 * 下载歌词文件
	 * 
	 * @param filePath
	 *            歌词文件保存路径，为空时存放在默认目录下
	 * @param musicTitle
	 *            歌词名称（歌名-歌手）
	 * @param lyricLinkUrl
	 *            歌词文件的链接地址
	 * @return
	 */
	private String downloadLyricile(String filePath, String musicTitle,
			String lyricLinkUrl) {
		// Returns null here, unlike the "" returned for the failures below.
		if (TextUtil.isEmpty(musicTitle)
				|| !(NetworkUtil.isNetworkConnected(mContext))) {
			return null;
		}
		String url = "";
		if (!TextUtil.isEmpty(lyricLinkUrl)) {
			url = lyricLinkUrl;
		}
		if (TextUtil.isEmpty(url)) {
			return "";
		}
		String path = filePath;
		// An empty folder argument falls back to the configured default lyric folder.
		if (TextUtil.isEmpty(path)) {// 默认地址
			path = ConfigurationHelper.getDefaultLyricPath();
		}
		// Folder creation errors are only printed. If the folder still does not exist, the later
		// write fails into the catch and the method returns "".
		try {
			File savePath = new File(path);
			if (!savePath.exists()) {
				savePath.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The extension is taken from the link, with "lrc" when none is found.
		String extension = FileUtil.getExtension(url);
		if (TextUtil.isEmpty(extension)) {
			extension = "lrc";
		}
		String lyricName = musicTitle + "." + extension;
		File file = new File(path + File.separator + lyricName);
		// Title and artist come from the caller, so a name like "../x" would resolve outside the
		// folder. Such paths are refused with "".
		if (!isInsideFolder(new File(path), file)) {
			return "";
		}
		// An existing file is returned as-is, so a second request for the same song makes no
		// network call.
		if (file.exists()) {// 该文件已存在
			return file.getAbsolutePath();
		}
		DefaultHttpClient client = HttpHelper.createHttpClient();
		try {

			HttpGet httpGet = new HttpGet(url.trim());
			HttpResponse httpResponse = client.execute(httpGet);

			HttpEntity httpEntity = httpResponse.getEntity();
			file.createNewFile();
			int i = 0;
			boolean iscancel = false;
			// Copies the body one byte at a time. Both streams are closed by try-with-resources
			// even when reading fails.
			try (InputStream in = httpEntity.getContent(); FileOutputStream fos = new FileOutputStream(file)) {
				while ((i = in.read()) != -1) {
					fos.write(i);
				}
			}
			if (iscancel) {
				if (file.exists()) {
					file.delete();
				}
				return "";
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			// Deleting the partial file keeps the exists check above from later returning a
			// half-written lyric as already downloaded.
			if (file.exists()) {
				file.delete();
			}
			return "";
		}

	}

	/**
	 * Canonical paths resolve ".." and links. The trailing separator stops a sibling folder such
	 * as "lyrics2" from passing as inside "lyrics", and any IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Holds -1 until downloadLyricSync sets it, then one of the LyricDownloadListener status
	 * constants.
	 */
	private class State {
		private int mState = -1;

		public int getState() {
			return mState;
		}

		public void setState(int state) {
			this.mState = state;
		}
	}
}
