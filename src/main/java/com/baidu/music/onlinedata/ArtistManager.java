/*
 * Builds a play queue from an artist's songs one page at a time, and fetches artist lists, album
 * lists, song lists and artist details. Each async method wraps its matching sync fetch in a Job
 * that is submitted to DataRequestThreadPool: run() does the request and stores the result on the
 * Job, and onPostRun() hands it to the caller's listener. In the queue path, loadSingerSongs or
 * loadMore sets mArtistId and mPageNo, then loadData requests that page. The response is checked
 * against those fields and passed to mGetMusicListListener, which replaces or extends the queue.
 * The shared state is mArtistId, mPageNo and mMusicList, and mCompletionListener moves to the next
 * track when one finishes.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.AlbumList;
import com.baidu.music.model.Artist;
import com.baidu.music.model.ArtistList;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicList;
import com.baidu.music.player.StreamPlayer;
import com.baidu.utils.TextUtil;

import java.util.HashMap;
import java.util.List;

public class ArtistManager extends PlayinglistManager {

    /**
     * volatile, so a thread that skips the lock in getArtistManagerInstance still sees a fully
     * constructed instance.
     */
    private static volatile ArtistManager instance;

    public static final String SEX_TYPE_MAN = "1";
    public static final String SEX_TYPE_WOMAN = "2";
    public static final String SEX_TYPE_COMBINATION = "3";
    public static final String SEX_TYPE_OTHER = "4";
    public static final String AREA_TYPE_CHINA = "1";
    public static final String AREA_TYPE_HONGKONGANDTAIWAN = "2";
    public static final String AREA_TYPE_EUROPE = "3";
    public static final String AREA_TYPE_JAPANANDKOREA = "4";
    public static final String AREA_TYPE_OTHER = "5";

    /**
     * Artist whose songs are queued; replies captured for another artist are ignored when they
     * arrive.
     */
    private int mArtistId;

    /**
     * Page of the queue load in progress: 1 after loadSingerSongs, raised by loadMore, rolled back
     * on a failed reply; page 1 replaces the queue and later pages append.
     */
    private int mPageNo = 1;
    /**
     * Sent as rn, so it goes through MusicHelper.getPageSize before reaching the request.
     */
    private int mPageSize = 50;

    /**
     * Last successful song-list reply; hasMore compares its mCount with the queue size, so it
     * stays null until the first page succeeds.
     */
    private MusicList mMusicList;

    /**
     * One callback type shared by the async lookups; each lookup calls only the method for its own
     * result, so the other methods may be left empty. The lossless artist list also arrives
     * through onGetHotArtistList.
     */
    public static abstract interface ArtistListener {
        public abstract void onGetHotArtistList(ArtistList mList);

        public abstract void onGetArtistAlbumList(AlbumList mAlbumList);

        public abstract void onGetArtistMusicList(MusicList musicList);

        public abstract void onGetArtist(Artist artist);

        /**
         * Used only by getArtistListInArea.
         */
        public static abstract interface AreaArtistListener {
            public abstract void onGetArtistInArea(ArtistList artlist);
        }
    }

    private ArtistManager(Context context) {
        super(context);
        // getArtistMusicListSync reads mContext, so the queue requests use the context given on
        // first creation.
        mContext = context;
    }

    /**
     * Double-checked locking: ctx is used only by the call that creates the instance; later calls
     * return the same object whatever ctx they pass.
     */
    protected static ArtistManager getArtistManagerInstance(Context ctx) {
        if (instance != null)
            return instance;

        synchronized (ArtistManager.class) {
            if (instance == null) {
                instance = new ArtistManager(ctx);
            }
        }

        return instance;
    }

    /**
     * 播放歌手歌曲
     * 
     * @param artistId
     *            歌手ID
     */
    public void playSingerSongs(int artistId) {
        loadSingerSongs(artistId, MusicListType.play);
    }

    /**
     * 加载歌手歌曲
     * 
     * @param artistId
     *            歌手ID
     */
    public void loadSingerSongs(int artistId) {
        loadSingerSongs(artistId, MusicListType.load);
    }

    /**
     * 加载歌手歌曲
     * 
     * @param artistId
     *            歌手ID
     * @param type
     *            加载类型
     */
    private void loadSingerSongs(int artistId, MusicListType type) {
        // Changing the artist makes any reply still pending for the previous artist be dropped in
        // getMusicList.
        mArtistId = artistId;
        // Reset so the first reply replaces the queue rather than appending to it.
        mPageNo = 1;
        mMusicType = type;

        // Registers playNext as the completion action, so each finished track advances the queue.
        setmCompletionListener(mCompletionListener);

        loadData();

        setAdListenTypeAndId("1", artistId + "");
    }

    /**
     * 设置广告收听类型及对应ID
     * 
     * @param type
     * @param typeId
     */
    @Override
    public void setAdListenTypeAndId(String type, String typeId) {
        super.setAdListenTypeAndId(type, typeId);
    }

    private void loadData() {
        // Always requests the page named by mArtistId and mPageNo at this moment and routes the
        // result to mGetMusicListListener.
        getMusicList(mGetMusicListListener);
    }

    @Override
    public void loadMore() {
        // Raised before the request; a failed reply sets it back, e.g. page 3 fails, mPageNo
        // returns to 2, and the next loadMore asks for 3 again.
        mPageNo++;
        loadData();
    }

    @Override
    protected boolean hasMore() {
        // Example: the server reports mCount 120; after two pages of 50 the queue holds 100, so
        // true; after the third page it holds 120, so false. Before any successful page it is
        // false.
        return (mMusicList != null && getCurrentList() != null) ? mMusicList.mCount > getCurrentList().size()
                : false;
    }

    private void getMusicList(final OnGetMusicListListener listener) {
        // Captured at request time so the reply can be compared with the fields, which may change
        // while the Job runs.
        final int artistId = mArtistId;
        final int pageNo = mPageNo;
        // Calls the private overload, which uses mContext rather than a caller-supplied context.
        getArtistMusicListAsync(mArtistId, mPageNo, mPageSize, new ArtistListener() {

            @Override
            public void onGetHotArtistList(ArtistList mList) {

            }

            @Override
            public void onGetArtistMusicList(MusicList musicList) {
                // A page of an artist or load asked for before the current one is dropped.
                if (artistId != mArtistId || pageNo > mPageNo) {
                    return;
                }
                // Items reach the listener only when the error code is 50000. Any other code goes
                // to notifyError, and a null result produces no callback at all; either way the
                // next load asks for the failed page again.
                if (musicList != null && musicList.getErrorCode() == BaseObject.OK) {
                    List<Music> musics = musicList.getItems();

                    if (listener != null)
                        listener.onGetMusicList(musics);

                    // Stored after the listener runs, so inside onGetMusicList mMusicList still
                    // holds the previous reply (null for the first page).
                    mMusicList = musicList;
                } else {
                    // Set from the captured page rather than decremented, so it lands one below
                    // the failed page even if mPageNo moved meanwhile.
                    mPageNo = pageNo - 1;
                    if (musicList != null) {
                        notifyError(musicList.getErrorCode());
                    }
                }
            }

            @Override
            public void onGetArtistAlbumList(AlbumList mAlbumList) {

            }

            @Override
            public void onGetArtist(Artist artist) {

            }
        });
    }

    /**
     * A null or empty page means the artist's songs are exhausted; otherwise the page is added to
     * the queue. The load listener is called in both cases.
     */
    private OnGetMusicListListener mGetMusicListListener = new OnGetMusicListListener() {
        @Override
        public void onGetMusicList(List<Music> musicList) {
            if (musicList == null || musicList.isEmpty()) {
                notifyPlayListEnd();
            } else {
                // Pages above mPageNo are dropped earlier, so mPageNo == 1 here means the
                // delivered page is page 1.
                if (mPageNo == 1) {
                    setPlayList(musicList);
                } else {
                    addPlayList(musicList);
                }
                notifyLoadEnd();
            }

            if (mOnLoadMusicListListener != null)
                mOnLoadMusicListListener.onLoadMusicList(enCodeMusicList(musicList));
        }
    };

    /**
     * The Job's field carries the result from run() to onPostRun(); the listener receives error
     * results as well, with their error code set.
     */
    public void getHotArtistListAsync(Context context, int pn, int rn, final ArtistListener listener) {
        Job job = new Job() {
            ArtistList mArtistList;

            @Override
            protected void run() {
                mArtistList = getHotArtistList(context, pn, rn);
            }

            @Override
            protected void onPostRun() {
                if (listener != null)
                    listener.onGetHotArtistList(mArtistList);
            }
        };
        DataRequestThreadPool.submit(job);
    }

    /**
     * 获取热门歌手
     * 
     * @param context
     * @param pn
     *            pn>=0
     * @param rn
     *            rn>0
     * @return
     */
    public ArtistList getHotArtistList(Context context, int pn, int rn) {
        // Same request as the lossless variant, without the lossless parameter.
        return getHotArtistListImp(context, pn, rn, false);
    }

    /**
     * 获取热门无损歌手
     * 
     * @param context
     * @param pn
     *            pn>=0
     * @param rn
     *            rn>0
     */
    public void getLosslessArtistListAsync(Context context, int pn, int rn, final ArtistListener listener) {
        // Reports through onGetHotArtistList, the same callback as the hot list.
        Job job = new Job() {
            ArtistList mArtistList;

            @Override
            protected void run() {
                mArtistList = getLosslessArtistList(context, pn, rn);
            }

            @Override
            protected void onPostRun() {
                if (listener != null)
                    listener.onGetHotArtistList(mArtistList);
            }
        };
        DataRequestThreadPool.submit(job);
    }

    /**
     * 获取热门无损歌手
     * 
     * @param context
     * @param pn
     *            pn>=0
     * @param rn
     *            rn>0
     * @return
     */
    public ArtistList getLosslessArtistList(Context context, int pn, int rn) {
        return getHotArtistListImp(context, pn, rn, true);
    }

    /**
     * 获取热门歌手
     * 
     * @param context
     * @param pn
     *            pn>=0
     * @param rn
     *            rn>0
     * @param isLossless
     *            是否获取无损歌手
     * @return
     */
    private ArtistList getHotArtistListImp(Context context, int pn, int rn, boolean isLossless) {
        // Created first so that invalid arguments come back as an object of the same type carrying
        // an error code, not as null.
        ArtistList artistList = new ArtistList();

        // pn may be 0; rn must be positive, e.g. pn = -1 or rn = 0 returns at once without a
        // request.
        if (pn < 0 || rn <= 0) {
            artistList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return artistList;
        }

        String url = "http://openapi.baidu.com/rest/2.0/music/artist/artistlist?";
        String order = "1";
        int pageNo = pn;
        int rsize = MusicHelper.getPageSize(rn);

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("order", order);
        param.put("page_no", "" + pageNo);
        param.put("page_size", "" + rsize);

        // Sent only when lossless is wanted; otherwise the key is absent.
        if (isLossless)
            param.put("lossless", "1");

        DataAcquirer<ArtistList> dataAcquirer = new DataAcquirer<ArtistList>();
        // The object returned by acquire is what reaches the caller, so callers must use the
        // return value.
        artistList = dataAcquirer.acquire(context, url, param, artistList);
        return artistList;
    }

    /**
     * 获取歌手列表
     * 
     * @param pn
     *            pn>=0
     * @param rn
     *            rn>0
     * @param sex
     *            与area不能同时为空
     * @param area
     *            与sex不能同时为空
     * @param abc
     */
    public void getArtistListInArea(Context context, int pn, int rn, String sex, String area, String abc,
            final ArtistListener.AreaArtistListener listener) {

        // Async wrapper; the matching sync fetch is private, so this is the only public way to get
        // an area list.
        Job job = new Job() {
            ArtistList artArea;

            @Override
            protected void run() {
                artArea = getArtistListSync(context, pn, rn, sex, area, abc);
            }

            @Override
            protected void onPostRun() {
                if (listener != null)
                    listener.onGetArtistInArea(artArea);
            }
        };
        DataRequestThreadPool.submit(job);
    }

    private ArtistList getArtistListSync(Context context, int pn, int rn, String sex, String area, String abc) {
        ArtistList artArea = new ArtistList();
        // At least one of sex and area must be non-empty; pn and rn are passed on without the
        // range check the other fetches apply.
        if (TextUtil.isEmpty(sex) && TextUtil.isEmpty(area)) {
            artArea.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return artArea;
        }

        String url = "http://openapi.baidu.com/rest/2.0/music/artist/artistlist?";
        int pageNo = pn;
        int rsize = MusicHelper.getPageSize(rn);

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("page_no", String.valueOf(pageNo));
        param.put("page_size", String.valueOf(rsize));
        // Both keys are put even when one value is empty or null, which HashMap allows.
        param.put("area", area);
        param.put("sex", sex);
        param.put("order", "1");
        // The letter filter is optional and is sent only when non-empty.
        if (!TextUtil.isEmpty(abc)) {
            param.put("abc", abc);
        }
        DataAcquirer<ArtistList> dataAcquirer = new DataAcquirer<ArtistList>();
        artArea = dataAcquirer.acquire(context, url, param, artArea);
        return artArea;
    }

    /**
     * Same Job pattern; the result, error or not, goes to onGetArtistAlbumList.
     */
    public void getArtistAlbumListAsync(Context context, int artistid, int pn, int rn, final ArtistListener listener) {
        Job job = new Job() {
            AlbumList mAlbumList;

            @Override
            protected void run() {
                mAlbumList = getArtistAlbumListSync(context, artistid, pn, rn);
            }

            @Override
            protected void onPostRun() {
                if (listener != null)
                    listener.onGetArtistAlbumList(mAlbumList);
            }
        };
        DataRequestThreadPool.submit(job);
    }

    /**
     * 获取歌手专辑列表
     * 
     * @param context
     * @param artistId
     *            歌手id
     * @param pn
     *            pn>=0
     * @param rn
     *            rn>0
     * @return
     */
    public AlbumList getArtistAlbumListSync(Context context, int artistId, int pn, int rn) {
        AlbumList albumList = new AlbumList();
        // Same bounds as the other list fetches: pn >= 0, rn > 0.
        if (pn < 0 || rn <= 0) {
            albumList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return albumList;
        }

        String url = "http://openapi.baidu.com/rest/2.0/music/artist/albumlist?";
        String id = String.valueOf(artistId);
        int pageNo = pn;
        int pageSize = MusicHelper.getPageSize(rn);

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("artistid", id);
        param.put("page_no", String.valueOf(pageNo));
        param.put("page_size", String.valueOf(pageSize));

        DataAcquirer<AlbumList> dataAcquirer = new DataAcquirer<AlbumList>();
        albumList = dataAcquirer.acquire(context, url, param, albumList);
        return albumList;
    }

    /**
     * Private overload used only by the queue path; it takes no Context and reads mContext through
     * getArtistMusicListSync.
     */
    private void getArtistMusicListAsync(int artistId, int pn, int rn, final ArtistListener listener) {
        Job job = new Job() {
            // Belongs to the Job and shadows the manager's mMusicList, so this fetch never updates
            // hasMore's state; only getMusicList does.
            MusicList mMusicList;

            @Override
            protected void run() {
                mMusicList = getArtistMusicListSync(artistId, pn, rn);
            }

            @Override
            protected void onPostRun() {
                if (listener != null)
                    listener.onGetArtistMusicList(mMusicList);
            }
        };
        DataRequestThreadPool.submit(job);
    }

    private MusicList getArtistMusicListSync(int artistId, int pn, int rn) {
        // Not lossless; same request as getArtistMusicList but with the stored context.
        return getArtistMusicListImp(mContext, artistId, pn, rn, false);
    }

    /**
     * 获取歌手的歌曲列表
     * 
     * @param context
     * @param artistId
     *            歌手id
     * @param pageNo
     *            页码
     * @param pageSize
     *            每页数量
     * @param listener
     *            获取结果监听器
     */
    public void getArtistMusicListAsync(final Context context, final int artistId,
            final int pageNo, final int pageSize, final ArtistListener listener) {

        // Public counterpart taking the caller's context; the result goes to onGetArtistMusicList
        // and never touches the queue.
        Job job = new Job() {
            MusicList mMusicList;

            @Override
            protected void run() {
                mMusicList = getArtistMusicList(context, artistId, pageNo, pageSize);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetArtistMusicList(mMusicList);
                }
            }
        };
        DataRequestThreadPool.submit(job);

    }
    
    public MusicList getArtistMusicList(Context context,
            final int artistId, final int pageNo, final int pageSize)
    {
        return getArtistMusicListImp(context,artistId,pageNo,pageSize,false);
    }

    /**
     * Unlike most async methods here, it returns the submitted Job so the caller can hold a
     * reference to it.
     */
    public Job getArtistLosslessMusicListAsync(Context context, int artistId, int pn, int rn, final ArtistListener listener) {
        Job job = new Job() {
            MusicList mMusicList;

            @Override
            protected void run() {
                mMusicList = getArtistLosslessMusicList(context, artistId, pn, rn);
            }

            @Override
            protected void onPostRun() {
                if (listener != null)
                    listener.onGetArtistMusicList(mMusicList);
            }
        };
        DataRequestThreadPool.submit(job);
        return job;
    }

    /**
     * 获取指定歌手的无损歌曲列表
     * 
     * @param context
     * @param artistId
     *            歌手id
     * @param pn
     * @param rn
     * @return
     */
    public MusicList getArtistLosslessMusicList(Context context, int artistId, int pn, int rn) {
        return getArtistMusicListImp(context, artistId, pn, rn, true);
    }

    /**
     * 获取指定歌手的歌曲列表
     * 
     * @param context
     * @param artistId
     *            歌手id
     * @param pn
     *            pn>=0
     * @param rn
     *            rn>0
     * @param isLossless
     *            是否是获取无损歌曲
     * @return
     */
    private MusicList getArtistMusicListImp(Context context, int artistId, int pn, int rn, boolean isLossless) {
        MusicList musicList = new MusicList();
        // Invalid bounds return an error-coded list without a request, as in the other list
        // fetches.
        if (pn < 0 || rn <= 0) {
            musicList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return musicList;
        }
        String id = String.valueOf(artistId);
        String url = "http://openapi.baidu.com/rest/2.0/music/artist/songlist?";
        int pageNo = pn;
        int pageSize = MusicHelper.getPageSize(rn);

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("artistid", id);
        param.put("page_no", String.valueOf(pageNo));
        param.put("page_size", String.valueOf(pageSize));

        // Adds the lossless flag only for getArtistLosslessMusicList.
        if (isLossless)
            param.put("lossless", "1");

        DataAcquirer<MusicList> dataAcquirer = new DataAcquirer<MusicList>();
        musicList = dataAcquirer.acquire(context, url, param, musicList);
        return musicList;
    }

    /**
     * Returns the submitted Job; the result, including an invalid-id error, goes to onGetArtist.
     */
    public Job getArtistAsync(Context context, int artistid, final ArtistListener listener) {
        Job job = new Job() {
            Artist mArtist;

            @Override
            protected void run() {
                mArtist = getArtistSync(context, artistid);
            }

            @Override
            protected void onPostRun() {
                if (listener != null)
                    listener.onGetArtist(mArtist);
            }
        };
        DataRequestThreadPool.submit(job);
        return job;
    }

    public Artist getArtistSync(Context context, int artistId) {
        Artist artist = new Artist();
        String url = "http://openapi.baidu.com/rest/2.0/music/artist/info?";
        // Only negative ids are rejected; 0 is sent as is.
        if (artistId < 0) {
            artist.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return artist;
        }

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("artistid", String.valueOf(artistId));

        DataAcquirer<Artist> dataAcquirer = new DataAcquirer<Artist>();
        artist = dataAcquirer.acquire(context, url, param, artist);
        return artist;
    }

    /**
     * Installed by loadSingerSongs; each completed track calls playNext on this manager.
     */
    StreamPlayer.OnCompletionListener mCompletionListener = new StreamPlayer.OnCompletionListener() {
        @Override
        public void onCompletion() {
            playNext();
        }
    };
}
