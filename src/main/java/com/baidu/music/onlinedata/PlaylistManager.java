/*
 * Fetches playlist (songlist) data from an online REST API and feeds it into the inherited
 * playing-list machinery. getPlayList, getPlayListTag and getPlayListInfo each have a blocking
 * form that builds query parameters for DataAcquirer, and an async form that runs the blocking
 * form in a Job on DataRequestThreadPool and hands the result to a listener in onPostRun.
 * playPlaylist and loadPlaylist set the current list id and reset paging. loadData and loadMore
 * then fetch pages whose items reach mGetMusicListListener, which replaces the playing list on
 * page 1 and appends after that. collectPlayList chains three async requests to copy a list into a
 * user songlist.
 */
package com.baidu.music.onlinedata;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.Music;
import com.baidu.music.model.Playlist;
import com.baidu.music.model.PlaylistMusicList;
import com.baidu.music.model.PlaylistTag;
import com.baidu.music.player.StreamPlayer;
import com.baidu.music.util.LogUtil;
import com.baidu.utils.TextUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 功能：播放列表的数据获取和管理 1.获取分类数据 2.获取某一分类下的数据 3.曲目播放下载收藏等操作
 */
public class PlaylistManager extends PlayinglistManager {
    private static final String TAG = PlaylistManager.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getPlaylistInstance hands other threads a fully
     * constructed manager.
     */
    private static volatile PlaylistManager instance;

    /**
     * 1800000 ms, that is 30 minutes.
     */
    private static final long CACHE_VAILD_TIME = 1800000L;
    /**
     * Cache lifetime in milliseconds passed to DataAcquirer by every request in this class: one
     * second.
     */
    private static final long CACHE_TIME_ONE_SECOND = 1000L;

    /**
     * 1-based page of the current list. It is set to 1 when a list starts, raised by loadMore, and
     * lowered again after a failed page, so it names the last page asked for or the last one that
     * succeeded.
     */
    private int mPageNo = 1;
    /**
     * Page size asked for on every request, including collectPlayList; it goes through
     * MusicHelper.getPageSize before it is sent.
     */
    private int mPageSize = 50;
    /**
     * Kept from construction because the private async getPlayListInfo has no context parameter of
     * its own.
     */
    private Context mContext;
    /**
     * Id of the list now being played or loaded; result handlers compare their snapshot against it
     * to drop responses for an earlier list.
     */
    private String mListId;

    /**
     * Private, so instances come only from getPlaylistInstance.
     */
    private PlaylistManager(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Lazy singleton with double-checked locking. The unlocked read serves the common case, and
     * the second check under the class lock stops two threads that both saw null from each
     * creating a manager. Once the instance exists, the context passed on later calls is ignored.
     */
    protected static PlaylistManager getPlaylistInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            synchronized (PlaylistManager.class) {
                if (instance == null) {
                    instance = new PlaylistManager(context);
                }
            }
        }

        return instance;
    }

    @Override
    public void setAdListenTypeAndId(String adBussinessid, String adTypeId) {
        super.setAdListenTypeAndId(adBussinessid, adTypeId);
    }

    /**
     * 播放接口
     *
     * @param listId 歌单Id
     */
    public void playPlaylist(String listId) {
        loadPlaylist(listId, MusicListType.play);
    }

    /**
     * 下载
     *
     * @param listId 歌单id
     */
    public void loadPlaylist(String listId) {
        loadPlaylist(listId, MusicListType.load);
    }

    /**
     * Shared path for play and load. mListId and mPageNo must be set before loadData, which asks
     * for that list and page. The result handler uses mPageNo == 1 to decide whether to replace
     * or append.
     */
    private void loadPlaylist(String listId, MusicListType type) {
        mListId = listId;
        mPageNo = 1;
        mMusicType = type;

        // The completion listener calls playNext, so playback moves on by itself when a track
        // ends.
        setmCompletionListener(mCompletionListener);
        loadData();
        // Passes business id "3" with the list id to the parent's ad setting, after the first page
        // request has been queued.
        setAdListenTypeAndId("3", listId);
    }

    private void loadData() {
        LogUtil.i(TAG, "PageNum = " + mPageNo + "...");
        // Snapshots the list id and page, so the callback can tell whether a newer playPlaylist,
        // loadPlaylist or loadMore has run since this request was sent.
        final String listId = mListId;
        final int pageNo = mPageNo;
        getPlayListInfo(mListId, mPageNo, mPageSize, new PlayListInterface.onGetPlayListInfoListener() {

            @Override
            public void onGetPlayListInfo(PlaylistMusicList info) {
                // A page of a list or load asked for before the current one is dropped.
                if (!TextUtils.equals(listId, mListId) || pageNo > mPageNo) {
                    return;
                }
                // 50000 is the only code treated as success; any other code, or no result, goes to
                // notifyError, and the next load asks for the failed page again.
                if (info != null && info.getErrorCode() == BaseObject.OK) {
                    // A null or empty item list is not an error here; mGetMusicListListener
                    // reports it as the end of the list.
                    mGetMusicListListener.onGetMusicList(info.getItems());
                } else {
                    // Example: page 3 fails, so mPageNo becomes 2, and the next loadMore
                    // increments it back to 3.
                    mPageNo = pageNo - 1;
                    notifyError(info != null ? info.getErrorCode() : BaseObject.ERROR_UNKNOWN_ERROR);
                }
            }

        });
    }

    /**
     * Requests the next page (after a failed page, that page again). When mPageNo is then above 1,
     * mGetMusicListListener appends the result instead of replacing the list.
     */
    @Override
    public void loadMore() {
        mPageNo++;
        loadData();
    }

    /**
     * 获取分类信息
     *
     * @return 歌单对象
     */
    public Playlist getPlayList(Context context, int pageNo, int pageSize, String tag) {
        Playlist playlist = new Playlist();

        // A negative page or a non-positive size returns ERROR_INVALID_PARAMETER at once, with no
        // request; page 0 passes this check.
        if (pageNo < 0 || pageSize <= 0) {
            playlist.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return playlist;
        }

        String url = "http://openapi.baidu.com/rest/2.0/music/officialdiy/getGeDanList?";

        int size = MusicHelper.getPageSize(pageSize);
        HashMap<String, String> params = new HashMap<String, String>();
        // The tag 全部 means all categories, so no tag parameter is sent for it, while any other tag
        // filters the list; tag must not be null.
        if (!tag.equals("全部")) {
            params.put("tag", tag);
        }

        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(size));

        // The tag is set on the Playlist handed to DataAcquirer, before the request.
        playlist.setTag(tag);
        DataAcquirer<Playlist> acquire = new DataAcquirer<Playlist>();
        return acquire.acquire(context, url, params, playlist, CACHE_TIME_ONE_SECOND);
    }

    /**
     * 获取分类信息数据
     */
    public void getPlayList(final Context context, final int pageNo, final int pageSize, final String tag,
            final PlayListInterface.onGetPlayListListener listener) {
        // The Job keeps the result in a field: run fills it on a pool thread, and onPostRun passes
        // it to the listener afterwards.
        Job job = new Job() {
            Playlist mPlaylist;

            @Override
            protected void run() {
                mPlaylist = getPlayList(context, pageNo, pageSize, tag);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetPlayList(mPlaylist);
                }

            }

        };

        DataRequestThreadPool.submit(job);
    }

    /**
     * 获取某一分类的具体信息
     */
    private PlaylistMusicList getPlayListInfo(Context context, String listid, int pageNo, int pageSize) {
        PlaylistMusicList playlist = new PlaylistMusicList();

        // An empty list id yields ERROR_INVALID_PARAMETER without a request; unlike getPlayList,
        // the page number and size are not checked.
        if (TextUtil.isEmpty(listid)) {
            playlist.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return playlist;
        }

        int size = MusicHelper.getPageSize(pageSize);
        String url = "http://openapi.baidu.com/rest/2.0/music/officialdiy/getGeDanInfo?";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(size));
        params.put("listid", listid);

        DataAcquirer<PlaylistMusicList> acquire = new DataAcquirer<PlaylistMusicList>();
        return acquire.acquire(context, url, params, playlist, CACHE_TIME_ONE_SECOND);
    }

    /**
     * 获取某一分类的具体信息
     */
    private void getPlayListInfo(final String listid, final int pageNo, final int pageSize,
            final PlayListInterface.onGetPlayListInfoListener listener) {
        // The job uses mContext and fetches the list id it was given.
        Job job = new Job() {
            PlaylistMusicList mPlaylist;

            @Override
            protected void run() {
                mPlaylist = getPlayListInfo(mContext, listid, pageNo, pageSize);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetPlayListInfo(mPlaylist);
                }

            }

        };

        DataRequestThreadPool.submit(job);
    }

    /**
     * 获取歌单分类信息
     */
    public PlaylistTag getPlayListTag(Context context, String num) {
        PlaylistTag playlistTag = new PlaylistTag();

        String url = "http://openapi.baidu.com/rest/2.0/music/officialdiy/getGeDanCategory?";

        HashMap<String, String> params = new HashMap<String, String>();
        // num is sent only when non-empty; otherwise the request carries no parameters at all.
        if (!TextUtil.isEmpty(num)) {
            params.put("num", num);
        }

        DataAcquirer<PlaylistTag> acquirer = new DataAcquirer<PlaylistTag>();
        return acquirer.acquire(context, url, params, playlistTag, CACHE_TIME_ONE_SECOND);
    }

    /**
     * 获取歌单分类信息
     */
    public void getPlayListTag(final Context context, final String num,
            final PlayListInterface.onGetPlayListCatagoryListener listener) {
        Job job = new Job() {
            PlaylistTag mPlaylistTag;

            @Override
            protected void run() {
                mPlaylistTag = getPlayListTag(context, num);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetPlayListCatagory(mPlaylistTag);
                }

            }

        };

        DataRequestThreadPool.submit(job);
    }

    /**
     * Callback types for this manager's async requests; each async method calls one of them with
     * the result object, which may carry an error code.
     */
    public interface PlayListInterface {
        /**
         * 歌单回调
         */
        public interface onGetPlayListListener {
            void onGetPlayList(Playlist playlist);
        }

        /**
         * 歌单回调
         */
        public interface onGetPlayListInfoListener {
            void onGetPlayListInfo(PlaylistMusicList playlist);
        }

        public interface onGetPlayListCatagoryListener {
            void onGetPlayListCatagory(PlaylistTag tag);
        }

        public interface onCollectPlayLisListenert {
            void onCollectPlayList(int result);
        }
    }

    /**
     * Receives each page's items from loadData. A null or empty page marks the end of the list.
     * Otherwise page 1 replaces the playing list, later pages append, and notifyLoadEnd follows.
     * In both cases mOnLoadMusicListListener, if set, receives the encoded page, even when it is
     * null or empty.
     */
    private OnGetMusicListListener mGetMusicListListener = new OnGetMusicListListener() {

        @Override
        public void onGetMusicList(List<Music> musiclist) {
            if (musiclist == null || musiclist.isEmpty()) {
                notifyPlayListEnd();
            } else {
                // Reads mPageNo when the result arrives; loadData has already dropped results for
                // pages above it.
                if (mPageNo == 1) {
                    setPlayList(musiclist);
                } else {
                    addPlayList(musiclist);
                }

                notifyLoadEnd();
            }
            
            //传值时更新
            if (mOnLoadMusicListListener != null) {
                mOnLoadMusicListListener.onLoadMusicList(enCodeMusicList(musiclist));
            }
        }

    };

    /**
     * Copies the playlist listId (its first page) into a new user songlist. It fetches
     * the list info, creates a songlist named after its title, then adds all item ids to it. The
     * listener is called exactly once, with the code from whichever step ended the chain, so it
     * must not be null.
     */
    public void collectPlayList(final Context context, final String listId,
            final PlayListInterface.onCollectPlayLisListenert listener) {
        // Always asks for page 1 with mPageSize and leaves mPageNo and mListId alone, so it does
        // not disturb playback loading.
        getPlayListInfo(listId, 1, mPageSize, new PlayListInterface.onGetPlayListInfoListener() {

            @Override
            public void onGetPlayListInfo(final PlaylistMusicList list) {
                if (list != null && list.getErrorCode() == BaseObject.OK) {
                    OnlineManagerEngine.getInstance(context).getCloundManager(context)
                            .addSonglist(context, list.getTitle(),
                                    new CloundManager.CloundInterface.onAddSonglistListener() {

                                @Override
                                public void onAddSonglist(final String songlistId,
                                        int result) {
                                    if (result == BaseObject.OK) {
                                        // Joins item ids with commas; for example, ids 11, 12 and
                                        // 13 become "11,12,13", and an empty item list gives an
                                        // empty string.
                                        StringBuffer ids = new StringBuffer();
                                        for (Music music : list.getItems()) {
                                            ids.append(music.mId);
                                            ids.append(",");
                                        }
                                        // 去掉末尾多余的逗号
                                        if (ids.length() > 0) {
                                            ids.deleteCharAt(ids.length() - 1);
                                        }
                                        OnlineManagerEngine
                                                .getInstance(context)
                                                .getCloundManager(context)
                                                .addSongToSonglist(
                                                        context,
                                                        songlistId,
                                                        ids.toString(),
                                                        new CloundManager.CloundInterface.onAddSongToSonglistListener() {

                                                            @Override
                                                            public void onAddSongToSonglist(
                                                                    String songlistId,
                                                                    String ids,
                                                                    int result) {
                                                                // The add-songs result ends the chain, whether it
                                                                // succeeded or failed.
                                                                listener.onCollectPlayList(result);
                                                            }

                                                        });
                                    } else {
                                        // Creating the songlist failed, so its code is reported
                                        // and no songs are added.
                                        listener.onCollectPlayList(result);
                                    }
                                }

                            });
                } else {
                    // The info fetch failed or gave nothing; a null result is reported as
                    // ERROR_UNKNOWN_ERROR.
                    listener.onCollectPlayList(list != null ? list.getErrorCode() : BaseObject.ERROR_UNKNOWN_ERROR);
                }
            }

        });
    }

    /**
     * Installed by loadPlaylist through setmCompletionListener; it advances to the next track when
     * one finishes.
     */
    StreamPlayer.OnCompletionListener mCompletionListener = new StreamPlayer.OnCompletionListener() {

        @Override
        public void onCompletion() {
            playNext();
        }
    };
}
