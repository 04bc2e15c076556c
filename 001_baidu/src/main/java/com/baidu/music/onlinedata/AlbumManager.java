package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.Album;
import com.baidu.music.model.AlbumList;

import java.util.HashMap;

/**
 * Each call builds its own parameter map and DataAcquirer, so the manager keeps no per-request
 * state between calls.
 */
public class AlbumManager {
    private static AlbumManager instance;
    
    // 专辑结果监听器
    public interface AlbumListener {
        /** 获取专辑列表 */
        public void onGetAlbumList(AlbumList result);
        /** 获取最新专辑列表 */
        public void onGetNewAlbumList(AlbumList result);
        /** 获取专辑 */
        public void onGetAlbum(Album album);
    }
    
    protected AlbumManager(Context context) {
    }
    
    /**
     * Fast path returns without locking once the instance is set. The null check is repeated
     * inside the lock so two threads that both pass the first check still build only one instance.
     * The constructor ignores the context, so later calls get the first instance whatever context
     * they pass.
     */
    protected static AlbumManager getInstance(Context context) {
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
     * 获取专辑列表
     * 
     * @param context
     * @param pageNo
     *            页码
     * @param pageSize
     *            每页数量
     */
    public void getAlbumListAsync(final Context context, final int pageNo, final int pageSize,
            final AlbumListener listener) {

        // run() stores the result in the job's field and onPostRun() hands that same value to the
        // listener. With a null listener the request is still made and the result is dropped.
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
     * @param pageNo
     *            页码
     * @param pageSize
     *            每页数量
     * @return
     */
    public AlbumList getAlbumList(Context context, int pageNo, int pageSize) {
        return getAlbumListImp(context, pageNo, pageSize,false);
    }
    
    /**
     * 获取无损专辑列表
     * 
     * @param context
     * @param pageNo
     *            页码
     * @param pageSize
     *            每页数量
     */
    public void getLosslessAlbumListAsync(final Context context, final int pageNo,
            final int pageSize, final AlbumListener listener) {

        Job job = new Job() {
            AlbumList mAlbumList;

            @Override
            protected void run() {
                mAlbumList = getLosslessAlbumList(context, pageNo, pageSize);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    // Lossless pages go to onGetAlbumList, the same callback as ordinary pages, so
                    // a listener shared by both calls cannot tell them apart by callback.
                    listener.onGetAlbumList(mAlbumList);
                }
            }
        };
        DataRequestThreadPool.submit(job);

    }
    
    /**
     * 获取无损专辑列表
     * 
     * @param context
     * @param pageNo
     *            页码
     * @param pageSize
     *            每页数量
     * @return
     */
    public AlbumList getLosslessAlbumList(Context context, int pageNo, int pageSize) {
        return getAlbumListImp(context, pageNo, pageSize,true);
    }
    
    private AlbumList getAlbumListImp(Context context, int pageNo, int pageSize, boolean isLossless) {
        String url = "http://openapi.baidu.com/rest/2.0/music/album/albumlist?";
        AlbumList albumList = new AlbumList();
        // Page number 0 is accepted, but a size of 0 or less is rejected. Invalid input returns an
        // AlbumList carrying error code -904 at once, without a request, so callers get an object
        // rather than null and must check its error code.
        if (pageNo < 0 || pageSize <= 0) {
            albumList.setErrorCode(-904);
            return albumList;
        }
        // 规范每页数量
        pageSize = MusicHelper.getPageSize(pageSize);

        HashMap<String, String> params = new HashMap<String, String>();
        // Both list variants always send order 0 and is_recommend 1; only the lossless flag
        // differs between them.
        params.put("order", "0");
        params.put("is_recommend", "1");
        if(isLossless){
            // For ordinary lists the lossless key is left out entirely rather than sent as "0".
            params.put("lossless", "1");
        }
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
       
        DataAcquirer<AlbumList> ouAcquirer = new DataAcquirer<AlbumList>();
        return ouAcquirer.acquire(context, url, params, albumList);
    }
    
    /**
     * 获取新专辑列表
     * 
     * @param context
     * @param limit
     * @param listener
     */
    public void getNewAlbumListAsync(final Context context, final int limit, final AlbumListener listener) {

        Job job = new Job() {
            AlbumList mAlbumList;

            @Override
            protected void run() {
                mAlbumList = getNewAlbumListSync(context, limit);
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

    public AlbumList getNewAlbumListSync(Context context, int limit) {
        String url = "http://openapi.baidu.com/rest/2.0/music/plaza/recommendalbum?";
        AlbumList albumList = new AlbumList();
        // Here limit acts as the page size and there is no page number. A limit of 0 or less
        // yields error -904 without a request.
        if (limit <= 0) {
            albumList.setErrorCode(-904);
            return albumList;
        }

        // 规范每页数量
        limit = MusicHelper.getPageSize(limit);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page_size", String.valueOf(limit));

        DataAcquirer<AlbumList> ouAcquirer = new DataAcquirer<AlbumList>();
        return ouAcquirer.acquire(context, url, params, albumList);
    }
    
    private Album getAlbumImp(Context context, long albumid, boolean isLossless) {
        String url = "http://openapi.baidu.com/rest/2.0/music/album/info?";
        Album album = new Album();
        // Only negative ids are rejected; id 0 is sent to the server as is.
        if (albumid < 0) {
            album.setErrorCode(-904);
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
     * 获取无损专辑信息
     * 
     * @param context
     * @param albumid
     *            专辑id
     * @param listener
     *            获取结果监听器
     */
    public void getLosslessAlbumAsync(final Context context, final long albumid,
            final AlbumListener listener) {

        Job job = new Job() {
            Album mAlbum;

            @Override
            protected void run() {
                mAlbum = getLosslessAlbum(context, albumid);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    // As with the list calls, lossless albums arrive through onGetAlbum exactly
                    // like ordinary ones.
                    listener.onGetAlbum(mAlbum);
                }
            }
        };
        DataRequestThreadPool.submit(job);

    }

}
