package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.AlbumList;
import com.baidu.music.model.Artist;
import com.baidu.music.model.ArtistList;
import com.baidu.music.model.MusicList;
import com.baidu.utils.TextUtil;

import java.util.HashMap;

/**
 * Each call builds its own parameter map and DataAcquirer, so the manager holds no per-request
 * state. Error results carry code -904 instead of being null.
 */
public class ArtistManager {
    private static ArtistManager instance;
    
    // 歌手结果监听器
    public interface ArtistListener {
        /** 获取热门歌手列表 */
        public void onGetHotArtistList(ArtistList result);
        /** 获取歌手的专辑列表 */
        public void onGetArtistAlbumList(AlbumList result);
        /** 获取歌手的歌曲列表 */
        public void onGetArtistMusicList(MusicList result);
        /** 获取歌手 */
        public void onGetArtist(Artist artist);
        
       /**
        * Although nested in ArtistListener, this interface is not inherited by it. Implementing
        * ArtistListener does not require onGetArtistInArea, and getArtistListInArea accepts only
        * this interface.
        */
       public interface AreaArtistListener {
            public void onGetArtistInArea(ArtistList result);
        }
    }
    
    // 歌手性别
    public static final String SEX_TYPE_MAN = "1";
    public static final String SEX_TYPE_WOMAN = "2";
    public static final String SEX_TYPE_COMBINATION = "3";
    public static final String SEX_TYPE_OTHER = "4";
    // 歌手地区
    public static final String AREA_TYPE_CHINA = "1";
    public static final String AREA_TYPE_HONGKONGANDTAIWAN = "2";
    public static final String AREA_TYPE_EUROPE = "3";
    public static final String AREA_TYPE_JAPANANDKOREA = "4";
    public static final String AREA_TYPE_OTHER = "5";
    
    protected ArtistManager(Context context) {
    }
    
    /**
     * Fast path returns without locking once the instance is set. The second null check inside the
     * lock keeps racing threads from creating two instances. The context is not kept, so every
     * caller shares the first instance.
     */
    protected static ArtistManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (ArtistManager.class) {
            if (instance == null) {
                instance = new ArtistManager(context);
            }
        }
        return instance;
    }
    
    /**
     * 获取热门歌手
     * 
     * @param context
     * @param pageNo
     *            页码
     * @param pageSize
     *            每页数量
     */
    public void getHotArtistListAsync(final Context context, final int pageNo, final int pageSize,
            final ArtistListener listener) {

        // run() fills the job's field and onPostRun() passes that value on. With a null listener
        // the request still runs and the result is discarded.
        Job job = new Job() {
            ArtistList mArtistList;

            @Override
            protected void run() {
                mArtistList = getHotArtistList(context, pageNo, pageSize);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetHotArtistList(mArtistList);
                }
            }
        };
        DataRequestThreadPool.submit(job);

    }
    
    /**
     * 获取热门歌手
     * 
     * @param context
     * @param pageNo
     *            页码
     * @param pageSize
     *            每页数量
     * @return
     */
    public ArtistList getHotArtistList(Context context, int pageNo, int pageSize) {
        return getHotArtistListImp(context, pageNo, pageSize,false);
    }
    
    /**
     * 获取无损热门歌手
     * 
     * @param context
     * @param pageNo
     *            页码
     * @param pageSize
     *            每页数量
     */
    public void getLosslessArtistListAsync(final Context context, final int pageNo, final int pageSize,
            final ArtistListener listener) {

        Job job = new Job() {
            ArtistList mArtistList;

            @Override
            protected void run() {
                mArtistList = getLosslessArtistList(context, pageNo, pageSize);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    // Lossless lists are reported through onGetHotArtistList, the same callback as
                    // the ordinary hot list, so a shared listener cannot tell them apart by
                    // callback.
                    listener.onGetHotArtistList(mArtistList);
                }
            }
        };
        DataRequestThreadPool.submit(job);

    }
    
    /**
     * 获取无损热门歌手
     * 
     * @param context
     * @param pageNo
     *            页码
     * @param pageSize
     *            每页数量
     * @return
     */
    public ArtistList getLosslessArtistList(Context context, int pageNo, int pageSize) {
        return getHotArtistListImp(context, pageNo, pageSize, true);
    }
    
    private ArtistList getHotArtistListImp(Context context, int pageNo, int pageSize, boolean isLossless) {
        String url = "http://openapi.baidu.com/rest/2.0/music/artist/artistlist?";
        ArtistList artistList = new ArtistList();
        if (pageNo < 0 || pageSize <= 0) {
            artistList.setErrorCode(-904);
            return artistList;
        }
        // 规范每页数量
        pageSize = MusicHelper.getPageSize(pageSize);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page_no", pageNo + "");
        params.put("page_size", pageSize + "");
        if(isLossless){
            params.put("lossless", "1");
        }
        DataAcquirer<ArtistList> ouAcquirer = new DataAcquirer<ArtistList>();
        return ouAcquirer.acquire(context, url, params, artistList);
    }
    
    /**
     * 获取某地区、性别歌手集合
     * 
     * @param context
     * @param pageNo
     *            页码
     * @param pageSize
     *            每页数量
     * @param sex
     *            参照相关常量定义
     * @param area
     *            参照相关常量定义
     * @param abc
     *            可为空 用于按字母过滤歌手列表
     * @param listener
     *            获取结果监听器
     */
    public void getArtistListInArea(final Context context, final int pageNo, final int pageSize,
            final String sex, final String area, final String abc,
            final ArtistListener.AreaArtistListener listener) {
        Job job = new Job() {
            ArtistList artArea;

            @Override
            protected void run() {
                artArea = getArtistListSync(context, pageNo, pageSize, sex, area, abc);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetArtistInArea(artArea);
                }
            }
        };
        DataRequestThreadPool.submit(job);
    }
    
    private ArtistList getArtistListSync(Context context,final int pageNo, final int pageSize,
            final String sex, final String area, final String abc)
    {
        // Same endpoint as the hot artist list. This query adds area, sex and order 1, while the
        // hot list sends no order at all.
        String url = "http://openapi.baidu.com/rest/2.0/music/artist/artistlist?";
        ArtistList artArea = new ArtistList();
        // sex 与 area 均为空时参数非法
        if (TextUtil.isEmpty(sex) && TextUtil.isEmpty(area)) {
            artArea.setErrorCode(-904);
            return artArea;
        }

        // 规范每页数量
        int ps = MusicHelper.getPageSize(pageSize);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(ps));
        // Area and sex are both put even when one of them is empty, so the empty one goes out as
        // given. Abc, by contrast, is left out of the request when empty. Values are meant to be
        // the SEX_TYPE_ and AREA_TYPE_ strings, for example sex "2" with area "1".
        params.put("area", area);
        params.put("sex", sex);
        params.put("order", "1");
        if (!TextUtil.isEmpty(abc)) {
            params.put("abc", abc);
        }
        DataAcquirer<ArtistList> ouAcquirer = new DataAcquirer<ArtistList>();
        return ouAcquirer.acquire(context, url, params, artArea);
    }
    
    /**
     * 获取歌手的专辑列表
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
    public void getArtistAlbumListAsync(final Context context, final int artistId,
            final int pageNo, final int pageSize, final ArtistListener listener) {

        Job job = new Job() {
            AlbumList mAlbumList;

            @Override
            protected void run() {
                mAlbumList = getArtistAlbumListSync(context, artistId, pageNo, pageSize);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetArtistAlbumList(mAlbumList);
                }
            }
        };
        DataRequestThreadPool.submit(job);

    }
    
    public AlbumList getArtistAlbumListSync(Context context,
            final int artistId, final int pageNo, final int pageSize)
    {
        String url = "http://openapi.baidu.com/rest/2.0/music/artist/albumlist?";
        AlbumList albumList = new AlbumList();
        // Only the page arguments are checked here; artistId goes out as given. The invalid case
        // returns an AlbumList with error -904 and makes no request.
        if (pageNo < 0 || pageSize <= 0) {
            albumList.setErrorCode(-904);
            return albumList;
        }
        // 规范每页数量
        int ps = MusicHelper.getPageSize(pageSize);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("artistid", String.valueOf(artistId));
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(ps));

        DataAcquirer<AlbumList> ouAcquirer = new DataAcquirer<AlbumList>();
        return ouAcquirer.acquire(context, url, params, albumList);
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
     * 获取歌手的无损歌曲列表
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
    public Job getArtistLosslessMusicListAsync(final Context context, final int artistId,
            final int pageNo, final int pageSize, final ArtistListener listener) {

    	Job job = new Job() {
            MusicList mMusicList;

            @Override
            protected void run() {
                mMusicList = getArtistLosslessMusicList(context, artistId, pageNo, pageSize);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetArtistMusicList(mMusicList);
                }
            }
        };
        DataRequestThreadPool.submit(job);
        // Unlike getArtistMusicListAsync, this variant returns the job, giving the caller a handle
        // to it. The job is already submitted by the time it is returned.
        return job;

    }
    
    /**
     * 获取歌手的无损歌曲列表
     * 
     * @param context
     * @param artistId
     *            歌手id
     * @param pageNo
     *            页码
     * @param pageSize
     *            每页数量
     * @return
     */
    public MusicList getArtistLosslessMusicList(Context context,
            final int artistId, final int pageNo, final int pageSize)
    {
        return getArtistMusicListImp(context,artistId,pageNo,pageSize,true);
    }
    
    private MusicList getArtistMusicListImp(Context context,
            final int artistId, final int pageNo, final int pageSize,
            final boolean isLossless)
    {
    	// The id string is built before validation; when the page arguments are invalid it is
    	// simply unused.
    	String id = artistId + "";
        String url = "http://openapi.baidu.com/rest/2.0/music/artist/songlist?";
        MusicList musicList = new MusicList();
        // Page 0 is accepted and a size of 0 or less is rejected with -904, the same rule as the
        // other paged calls.
        if (pageNo < 0 || pageSize <= 0) {
            musicList.setErrorCode(-904);
            return musicList;
        }

        // 规范每页数量
        int ps = MusicHelper.getPageSize(pageSize);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("artistid", id);
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(ps));

        // The lossless flag is the only difference from the ordinary song list; otherwise the same
        // artist id, page and size are sent.
        if(isLossless){
            params.put("lossless", "1");
        }
        DataAcquirer<MusicList> ouAcquirer = new DataAcquirer<MusicList>();
        return ouAcquirer.acquire(context, url, params, musicList);
    }
    
    /**
     * 获取歌手的详细信息
     * 
     * @param context
     * @param artistid
     *            歌手id
     * @param listener
     *            获取结果监听器
     */
    public Job getArtistAsync(final Context context, final int artistid,
            final ArtistListener listener) {
        Job job = new Job() {
            Artist mArtist;

            @Override
            protected void run() {
                mArtist = getArtistSync(context, artistid);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetArtist(mArtist);
                }
            }
        };
        DataRequestThreadPool.submit(job);
        // The job is returned after submission, so the caller holds a handle to a request that is
        // already queued.
        return job;
    }
    
    public Artist getArtistSync(Context context,int artistid)
    {
        Artist artist = new Artist();
        String url = "http://openapi.baidu.com/rest/2.0/music/artist/info?";
        // Only negative ids are rejected; id 0 is sent to the server.
        if (artistid < 0) {
            artist.setErrorCode(-904);
            return artist;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("artistid", String.valueOf(artistid));

        DataAcquirer<Artist> ouAcquirer = new DataAcquirer<Artist>();
        return ouAcquirer.acquire(context, url, params, artist);
    }

}
