/*
 * Fetches album data from the music open API and turns an album's songs into the playing list.
 * playAlbum and loadAlbum reset paging to page 1, record the album id and mode, then submit an
 * album request to DataRequestThreadPool; its result goes to mGetMusicListListener, which replaces
 * the list on page 1 and appends to it on later pages. loadMore advances the page and repeats the
 * request, and hasMore compares the album's total count with the current list size. The other
 * public methods build album, album-list, lossless and new-album requests and run them through
 * DataAcquirer, either directly or inside a Job whose onPostRun passes the result to an
 * AlbumListener. The manager is a lazily created singleton, so mAlbumId, mPageNo and mAlbum are
 * shared by all callers.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.Album;
import com.baidu.music.model.AlbumList;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.Music;
import com.baidu.music.player.StreamPlayer;
import com.baidu.music.util.LogUtil;

import java.util.HashMap;
import java.util.List;

public class AlbumManager extends PlayinglistManager {

    /**
     * The single shared instance; it keeps the Context passed by the first caller.
     */
    private static AlbumManager instance = null;
    /**
     * The page of the current album to request, starting at 1. getAlbumImp sends it as page_no,
     * and the album callback rolls it back on failure.
     */
    private int mPageNo = 1;
    /**
     * Normalised by MusicHelper.getPageSize on every paged album request, and the result is
     * written back here.
     */
    private int mPageSize = 50;
    private long mAlbumId;
    /**
     * The last album received successfully; hasMore compares its total count with the current
     * list.
     */
    private Album mAlbum;

    private AlbumManager(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Double-checked lazy creation: the unlocked read returns an existing instance at once, and
     * the check inside the lock stops two threads from both creating one. The context passed in
     * later calls is ignored.
     */
    protected static AlbumManager getAlbumManagerInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (AlbumManager.class) {
            if (instance == null) {
                instance = new AlbumManager(context);
            }
        }
        return instance;
    }

    /**
     * Both entry points share loadAlbum. Play and load differ only in the MusicListType stored in
     * mMusicType.
     */
    public void playAlbum(long albumId) {
        loadAlbum(albumId, MusicListType.play);
    }

    public void loadAlbum(long albumId) {
        loadAlbum(albumId, MusicListType.load);
    }

    private void loadAlbum(long albumId, MusicListType type) {
        // Setting page 1 here makes a reload replace the playing list instead of appending to it.
        mAlbumId = albumId;
        mPageNo = 1;
        mMusicType = type;
        // 加载前先设置播放完成监听
        setmCompletionListener(mCompletionListener);
        loadData();
        // "2" 表示专辑类型
        setAdListenTypeAndId("2", String.valueOf(albumId));
    }

    @Override
    public void setAdListenTypeAndId(String listenType, String typeId) {
        super.setAdListenTypeAndId(listenType, typeId);

    }

    private void loadData() {
        // Requests whatever page mPageNo holds at this moment; getMusicList captures that number
        // for its callback.
        LogUtil.i("AlbumManager", "PageNum = " + mPageNo + "...");
        getMusicList(mGetMusicListListener);
    }

    @Override
    public void loadMore() {
        // The page advances before the request is made. If the request fails, the callback sets
        // the page back.
        mPageNo++;
        loadData();
    }

    @Override
    protected boolean hasMore() {
        if (mAlbum == null || getCurrentList() == null) {
            return false;
        }
        return mAlbum.getTotalCount() > getCurrentList().size();
    }

    /**
     * Handles the songs of each page: a null or empty page is reported as the end of the list,
     * page 1 replaces the playing list and later pages append to it. The external load listener is
     * called in every case, including the empty one.
     */
    private OnGetMusicListListener mGetMusicListListener = new OnGetMusicListListener() {

        @Override
        public void onGetMusicList(List<Music> musiclist) {
            if (null == musiclist || musiclist.isEmpty()) {
                notifyPlayListEnd();
            } else {
                if (mPageNo == 1) {
                    setPlayList(musiclist);
                } else {
                    addPlayList(musiclist);
                }
                notifyLoadEnd();
            }
            if (mOnLoadMusicListListener != null) {
                mOnLoadMusicListListener.onLoadMusicList(enCodeMusicList(musiclist));
            }
        }
    };

    private void getMusicList(final OnGetMusicListListener listener) {
        // The album id and page are copied into finals, so the callback can tell whether the
        // manager has moved on by the time the result arrives.
        final long albumId = mAlbumId;
        final int pageNo = mPageNo;
        // Only onGetAlbum does anything here, because this request returns one album.
        getAlbumAsync(mAlbumId, new AlbumListener() {
            @Override
            public void onGetNewAlbumList(AlbumList albumList) {
            }

            @Override
            public void onGetAlbumList(AlbumList albumList) {
            }

            @Override
            public void onGetAlbum(Album album) {
                // A page of an album or load asked for before the current one is dropped.
                if (albumId != mAlbumId || pageNo > mPageNo) {
                    // For example, page 3 of album 7 is pending when loadAlbum(7) resets mPageNo
                    // to 1. The late page-3 result has 3 > 1 and is ignored, and a result for a
                    // different album id is ignored whatever its page.
                    return;
                }
                // 50000 表示获取数据成功
                if (null != album && album.getErrorCode() == BaseObject.OK) {
                    List<Music> musics = album.getItems();
                    if (listener != null) {
                        listener.onGetMusicList(musics);
                    }
                    // Stored only on success, so after a failed page hasMore still works from the
                    // last good album.
                    AlbumManager.this.mAlbum = album;
                } else {
                    // The next load asks for the failed page again.
                    mPageNo = pageNo - 1;
                    // A null album is not reported through notifyError; in that case only the page
                    // is rolled back.
                    if (null != album) {
                        AlbumManager.this.notifyError(album.getErrorCode());
                    }
                }
            }

        });

    }

    /**
     * 获取专辑列表
     * 
     * @param context
     * @param pageNo 页码，从0开始
     * @param pageSize 一页大小
     * @param listener
     */
    public void getAlbumListAsync(final Context context, final int pageNo, final int pageSize, final AlbumListener listener) {
        // run performs the blocking request on the pool, then onPostRun passes the result, which
        // may be an error object, to onGetAlbumList.
        Job job = new Job() {
            AlbumList mAlbumList;

            @Override
            protected void run() {
                mAlbumList = getAlbumList(context, pageNo, pageSize);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetAlbumList(mAlbumList);
                }
            }
        };
        DataRequestThreadPool.submit(job);
    }

    /**
     * 获取专辑列表
     * 
     * @param context
     * @param page_no
     * @param page_size
     */
    public AlbumList getAlbumList(Context context, int page_no, int page_size) {
        return getAlbumListImp(context, page_no, page_size, false);
    }

    /**
     * 获取无损专辑
     * 
     * @param context
     * @param listener
     */
    public void getLosslessAlbumListAsync(final Context context, final int pageNo, final int pageSize,
            final AlbumListener listener) {
        Job job = new Job() {
            AlbumList mAlbumList;

            @Override
            protected void run() {
                mAlbumList = getLosslessAlbumList(context, pageNo, pageSize);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetAlbumList(mAlbumList);
                }
            }
        };
        DataRequestThreadPool.submit(job);
    }

    /**
     * 获取无损专辑
     * 
     * @param context
     */
    public AlbumList getLosslessAlbumList(final Context context, int page_no, int page_size) {
        return getAlbumListImp(context, page_no, page_size, true);
    }

    /**
     * 获取专辑列表（可选无损）
     * @param context
     * @param page_no
     * @return
     */
    private AlbumList getAlbumListImp(final Context context, int page_no, int page_size, boolean isLossless) {
        AlbumList obj = new AlbumList();
        // Page numbers from 0 and page sizes above 0 pass. Anything else returns an AlbumList with
        // the invalid-parameter error code and makes no request.
        if (page_no >=0 && page_size > 0) {
            String REQUEST_URL = "http://openapi.baidu.com/rest/2.0/music/album/albumlist?";

            // The requested size is passed through MusicHelper.getPageSize before it is sent, so
            // page_size on the wire may differ from the argument.
            int pageSize = MusicHelper.getPageSize(page_size);

            HashMap<String, String> params = new HashMap<String, String>();
            // Every list request sends order 0 and is_recommend 1; lossless 1 is added only for
            // the lossless variant.
            params.put("order", "0");
            params.put("is_recommend", "1");
            if (isLossless) {
            	params.put("lossless", "1");
            }
            params.put("page_no", String.valueOf(page_no));
            params.put("page_size", String.valueOf(pageSize));

            return new DataAcquirer<AlbumList>().acquire(context, REQUEST_URL, params, obj);
        } else {
            // -904 表示参数非法
            obj.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return obj;
        }
    }

    /**
     * 获取新专推荐列表
     * 
     * @param context
     * @param pagesize 一页大小
     * @param listener
     */
    public void getNewAlbumListAsync(final Context context, final int pagesize, final AlbumListener listener) {
        Job job = new Job() {
            AlbumList mAlbumList;

            @Override
            protected void run() {
                mAlbumList = getNewAlbumListSync(context, pagesize);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetNewAlbumList(mAlbumList);
                }
            }
        };
        DataRequestThreadPool.submit(job);
    }

    /**
     * 获取新专推荐列表（同步）
     * 
     * @param context
     * @param pagesize 一页大小
     */
    public AlbumList getNewAlbumListSync(final Context context, final int pagesize) {
        String REQUEST_URL = "http://openapi.baidu.com/rest/2.0/music/plaza/recommendalbum?";

        AlbumList obj = new AlbumList();
        // A size of 0 or less is rejected. This request sends only page_size and no page number.
        if (pagesize <= 0) {
            obj.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return obj;
        }

        int pageSize = MusicHelper.getPageSize(pagesize);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page_size", String.valueOf(pageSize));

        return new DataAcquirer<AlbumList>().acquire(context, REQUEST_URL, params, obj);
    }

    /**
     * 获取专辑信息 (内部调用)
     * 
     * @param id 专辑id
     * @param isLossless 是否无损
     */
    private Album getAlbumImp(long id, boolean isLossless) {
        String REQUEST_URL = "http://openapi.baidu.com/rest/2.0/music/album/info?";

        Album obj = new Album();
        // Only negative ids fail, so id 0 still makes a request.
        if (id < 0) {
            obj.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return obj;
        }

        // The normalised size is written back into mPageSize, so every later album page uses the
        // same value.
        mPageSize = MusicHelper.getPageSize(mPageSize);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("albumid", String.valueOf(id));
        // Unlike the overload that takes a Context, this request sends the manager's current page
        // and size and uses the stored mContext.
        params.put("page_no", String.valueOf(mPageNo));
        params.put("page_size", String.valueOf(mPageSize));
        if (isLossless) {
            params.put("lossless", "1");
        }
        return new DataAcquirer<Album>().acquire(mContext, REQUEST_URL, params, obj);
    }

    /**
     * 获取专辑信息
     * 
     * @param albumId 专辑id
     */
    private Album getAlbum(long albumId) {
        return getAlbumImp(albumId, false);
    }

    /**
     * 获取专辑信息(异步)
     * 
     * @param albumId 专辑id
     * @param listener 回调函数
     */
    private void getAlbumAsync(final long albumId, final AlbumListener listener) {
        // Backs getMusicList. It calls the private paged getAlbum, so the request reads mPageNo
        // when the job runs, not when it was submitted.
        Job tagJob = new Job() {
            Album mAlbum;

            @Override
            protected void run() {
                mAlbum = getAlbum(albumId);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetAlbum(mAlbum);
                }
            }
        };
        DataRequestThreadPool.submit(tagJob);
    }

    /**
     * 获取无损专辑信息
     * 
     * @param albumId 专辑id
     *
     */
    public Album getLosslessAlbum(long albumId) {
        // Uses the Context kept by the manager and the request without paging, so no page_no or
        // page_size is sent.
        return getLosslessAlbum(mContext, albumId);
    }

    /**
     * 获取无损专辑信息（异步）
     * 
     * @param context
     * @param albumId 专辑id
     * @param listener 回调函数
     */
    public void getLosslessAlbumAsync(final Context context, final long albumId, final AlbumListener listener) {
        Job tagJob = new Job() {
            Album mAlbum;

            @Override
            protected void run() {
                mAlbum = getLosslessAlbum(context, albumId);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetAlbum(mAlbum);
                }
            }
        };
        DataRequestThreadPool.submit(tagJob);
    }

    /**
     * Sends only albumid, plus lossless=1 for the lossless variant, with no page parameters. It
     * reads no manager fields.
     */
    private Album getAlbumImp(Context context, long albumid, boolean isLossless) {
        String url = "http://openapi.baidu.com/rest/2.0/music/album/info?";
        Album album = new Album();
        // Only negative ids are rejected; id 0 is sent to the server as is.
        if (albumid < 0) {
            album.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return album;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("albumid", String.valueOf(albumid));
        if(isLossless){
            params.put("lossless", "1");
        }
        DataAcquirer<Album> acquirer = new DataAcquirer<Album>();
        return acquirer.acquire(context, url, params, album);
    }
    
    /**
     * 获取专辑信息
     * 
     * @param context
     * @param albumid
     *            专辑id
     * @return
     */
    public Album getAlbum(Context context, long albumid) {
        return getAlbumImp(context, albumid, false);
    }
    
    /**
     * 获取专辑信息
     * 
     * @param context
     * @param albumid
     *            专辑id
     * @param listener
     *            获取结果监听器
     */
    public void getAlbumAsync(final Context context, final long albumid,
            final AlbumListener listener) {

        // Runs the request without paging on the pool and passes the result to onGetAlbum, leaving
        // mPageNo and mAlbum untouched.
        Job job = new Job() {
            Album mAlbum;

            @Override
            protected void run() {
                mAlbum = getAlbum(context, albumid);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetAlbum(mAlbum);
                }
            }
        };
        DataRequestThreadPool.submit(job);

    }
    
    /**
     * 获取无损专辑信息
     * 
     * @param context
     * @param albumid
     *            专辑id
     * @return
     */
    public Album getLosslessAlbum(Context context, long albumid) {
        return getAlbumImp(context, albumid, true);
    }

    /**
     * List requests call onGetAlbumList, the new-album request calls onGetNewAlbumList, and album
     * requests call onGetAlbum; the other two methods are not called for that request.
     */
    public interface AlbumListener {
        public void onGetAlbumList(AlbumList albumList);

        public void onGetNewAlbumList(AlbumList albumList);

        public void onGetAlbum(Album album);
    }

    /**
     * Set as the completion listener on every loadAlbum, so the end of one song starts the next
     * one in the playing list.
     */
    StreamPlayer.OnCompletionListener mCompletionListener = new StreamPlayer.OnCompletionListener() {
        @Override
        public void onCompletion() {
            playNext();
        }
    };
}
