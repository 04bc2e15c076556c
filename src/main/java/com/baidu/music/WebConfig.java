/*
 * Holds compile-time constants for the SDK: request addresses, query and JSON key names, ad log
 * keys, and voice and scene command words. Catalog addresses append a relative path to the
 * plain-HTTP prefix. The HTTPS addresses append a full path beginning with "/" because that prefix
 * has no trailing slash. A few addresses spell out the whole URL instead of building on a prefix.
 * Every field is a static final String or int set from a constant expression, so Java inlines the
 * value into each class that reads it, and an edit reaches those classes only after they are
 * recompiled.
 */
package com.baidu.music;

/**
 * all constants
 */
public class WebConfig {
    /**
     * Kept as a String rather than an int, so it only matches an error code that is compared as
     * text.
     */
    public static final String FOREIGN_IP_ERROR_CODE = "22463";

    /**
     * Both values are folded into CHECK_APP_VERSION_URL when the class is compiled. The flow
     * addresses further down hard-code their own from and version values and do not follow these
     * two.
     */
    public static final String SDK_PLATFORM = "android";
    public static final String SDK_VERSION = "3.2.1";

    /**
     * SDKEngine reads this during init and passes it to BaiduMTJ.open.
     */
    public static final String MTJ_KEY = "YOUR_MTJ_KEY";


    //voice
    public static final String VOICE_API_KEY = "YOUR_VOICE_API_KEY";
    /**
     * Sits beside VOICE_API_KEY as the second half of the voice credential pair; nothing in this
     * class reads either of them.
     */
    public static final String VOICE_SECRET_KEY = "YOUR_VOICE_SECRET_KEY";

    /**
     * Favorite, payment, lossless-purchase and personal-radio endpoints are built on this HTTPS
     * prefix. Catalog endpoints use URL_PRE over plain HTTP.
     */
    public static final String OPENAPI_HTTPS_URL_PRE = "https://openapi.baidu.com";
    /**
     * Same host as the HTTPS prefix and likewise has no trailing slash. URL_PRE repeats this host
     * text instead of being built from it, so a host change must be made in both places.
     */
    public static final String OPENAPI_HTTP_URL_PRE = "http://openapi.baidu.com";
    /**
     * Ends with a slash, and each path below is appended to it directly. Most of those paths end
     * in "?" so the caller can append its query string.
     */
    public static final String URL_PRE = "http://openapi.baidu.com/rest/2.0/music/";
    //新版详情
    public static final String GET_SONG_DETAILS_URL = "http://openapi.baidu.com/rest/2.0/music/song/info?";
    /**
     * This and the address above it write out URL_PRE's text in full rather than concatenating
     * URL_PRE. They would keep the old value if URL_PRE were changed.
     */
    public static final String GET_HD_SONG_DETAILS_URL = "http://openapi.baidu.com/rest/2.0/music/song/highInfo?";

    /**
     * Points at a file on a different host, not at an API method. It has no trailing "?", so
     * nothing is meant to be appended to it.
     */
    public static final String APP_UPDATE_URL = "http://ting.baidu.com/mobile/app/ting-android.apk";

    /**
     * Concatenated from the constants above; with the current values it ends in
     * "&from=android&version=3.2.1".
     */
    public static final String CHECK_APP_VERSION_URL = URL_PRE
            + "?method=baidu.ting.user.checkSuggestVersion&format=json&from="
            + SDK_PLATFORM
            + "&version="
            + SDK_VERSION;
    //新接口文档
    //最新音乐
    public static final String GET_FRESH_MUSIC_LIST_URL = URL_PRE + "plaza/newarrival?";

    //新碟上架
    public static final String GET_NEW_ALBUM_LIST_URL = URL_PRE + "plaza/recommendalbum?";

    //专辑
    public static final String GET_ALBUM_LIST_URL = URL_PRE + "album/albumlist?";
    /**
     * The list and item album paths differ only in their last segment. Both end in "?" so the
     * caller can supply the album or paging parameters.
     */
    public static final String GET_ALBUM_ITEM_URL = URL_PRE + "album/info?";

    //精选集列表
    public static final String GET_TOPIC_LIST_URL = URL_PRE + "officialdiy/diylist?";
    //精选集内容
    public static final String GET_TOPIC_URL = URL_PRE + "officialdiy/songlist?";

    //DIY专辑
    public static final String GET_DIYALBUM_LIST_URL = URL_PRE + "?method=baidu.ting.diy.getDiyList&format=json";
    /**
     * URL_PRE plus "?method=..." gives an address of the form
     * "music/?method=baidu.ting.diy.getDiy&format=json&with_song=1". Because the query is already
     * open, any further parameters must start with "&", not "?".
     */
    public static final String GET_DIYALBUM_ITEM_URL = URL_PRE + "?method=baidu.ting.diy.getDiy&format=json&with_song=1";

    //榜单 BILLBOARD
    public static final String GET_TOP_LIST_URL = URL_PRE + "billboard/catalog?";
    /**
     * The catalog address lists the boards and this one fetches the songs of one board. The
     * description address below lives under plaza, not billboard.
     */
    public static final String GET_TOP_ITEM_URL = URL_PRE + "billboard/billlist?";
    public static final String GET_TOP_DESC_URL = URL_PRE + "plaza/columnDesc?";

    //歌手
    public static final String GET_HOT_SINGERS_URL = URL_PRE + "artist/artistlist?";
    /**
     * Identical to GET_HOT_SINGERS_URL, so hot and by-area singer lists differ only in the query
     * the caller adds.
     */
    public static final String GET_SINGERS_AREA_URL = URL_PRE + "artist/artistlist?";

    //歌手详情
    public static final String GET_ARTIST_ALBUMS_URL = URL_PRE + "artist/albumlist?";
    /**
     * Artist albums, songs and info share the artist/ path and differ only in their last segment.
     */
    public static final String GET_ARTIST_MUSIC_LIST_URL = URL_PRE + "artist/songlist?";

    public static final String GET_SINGER_DETAILS_URL = URL_PRE + "artist/info?";
    //新版搜索
    public static final String SEARCH_URL = URL_PRE + "search/common?";

    /**
     * Differs from GET_LOSSLESS_MUSIC_LIST_URL only by the "list" suffix ("highsonglist" against
     * "highsong"). The two are easy to swap by mistake.
     */
    public static final String HD_MUSIC_URL = URL_PRE + "hot/highsonglist?";

    /**
     * The two lossless types must keep different int values, because this int alone distinguishes
     * listen from download.
     */
    public static final int LOSSLESS_MUSIC_LISTEN_TYPE = 1;//无损试听版
    /**
     * Set to 2, against 1 for the listen type.
     */
    public static final int LOSSLESS_MUSIC_DOWNLOAD_TYPE = 2;//无损下载版

    public static final String GET_LOSSLESS_MUSIC_LIST_URL = URL_PRE + "hot/highsong?";
    /**
     * Both lossless song addresses end in "?" for the song and rate parameters, while the list
     * address above serves the hot lossless list.
     */
    public static final String LOSSLESS_MUSIC_LISTEN_URL = URL_PRE + "song/higherInfo?";
    /**
     * Same address as LOSSLESS_MUSIC_LISTEN_URL, so listen and download requests go to one
     * endpoint.
     */
    public static final String LOSSLESS_MUSIC_DOWNLOAD_URL = URL_PRE + "song/higherInfo?";

    //收藏功能
    public static final String ADD_FAV_SONG = OPENAPI_HTTPS_URL_PRE + "/rest/2.0/music/favorite/addSongFavorite?";
    /**
     * Each favorite address appends "/rest/2.0/music/..." to the HTTPS prefix. The leading slash
     * is needed because that prefix ends at the host.
     */
    public static final String DEL_FAV_SONG = OPENAPI_HTTPS_URL_PRE + "/rest/2.0/music/favorite/delSongFavorite?";
    public static final String IS_FAV_SONG = OPENAPI_HTTPS_URL_PRE + "/rest/2.0/music/favorite/isFavorite?";
    public static final String GET_FAV_SONGS = OPENAPI_HTTPS_URL_PRE + "/rest/2.0/music/favorite/getFavoriteSong?";
    //获取用户的所有收藏曲目，包括收藏歌单
    public static final String GET_COLLECT_SONGS = OPENAPI_HTTPS_URL_PRE + "/rest/2.0/music/favorite/getcollectsong?";

    //收藏歌单
    public static final String GET_FAV_PLAY_LISTS = OPENAPI_HTTPS_URL_PRE + "/rest/2.0/music/favorite/getList?";
    /**
     * The playlist favorite addresses share the favorite/ path. List operations use getList,
     * getListInfo, addList, delList and upList, and song-in-list operations use addListSong and
     * delListSong.
     */
    public static final String GET_FAV_LIST_INFO = OPENAPI_HTTPS_URL_PRE + "/rest/2.0/music/favorite/getListInfo?";
    public static final String ADD_FAV_PLAY_LIST = OPENAPI_HTTPS_URL_PRE + "/rest/2.0/music/favorite/addList?";
    public static final String DEL_FAV_PLAY_LIST = OPENAPI_HTTPS_URL_PRE + "/rest/2.0/music/favorite/delList?";
    public static final String UPDATE_FAV_PLAY_LIST = OPENAPI_HTTPS_URL_PRE + "/rest/2.0/music/favorite/upList?";
    public static final String ADD_SONG_TO_PLAY_LIST = OPENAPI_HTTPS_URL_PRE + "/rest/2.0/music/favorite/addListSong?";
    public static final String DEL_SONG_IN_PLAY_LIST = OPENAPI_HTTPS_URL_PRE + "/rest/2.0/music/favorite/delListSong?";

    //最新试听
    public static final String SONG_LISTEN = URL_PRE + "song/getInfos?";
    //最新下载
    public static final String SONG_DOWNLOAD = URL_PRE + "song/down?";
    //歌曲全部码率
    public static final String SONG_ALL_BITREATE = URL_PRE + "song/baseInfo?";

    /**
     * Same paths as SONG_LISTEN and SONG_DOWNLOAD, but on the HTTPS prefix instead of URL_PRE.
     */
    public static final String SONG_LISTEN_HD = OPENAPI_HTTPS_URL_PRE + "/rest/2.0/music/song/getInfos?";
    /**
     * Gives the same download path as SONG_DOWNLOAD, reached over HTTPS.
     */
    public static final String SONG_DOWNLOAD_HD = OPENAPI_HTTPS_URL_PRE + "/rest/2.0/music/song/down?";
    //比特率
    public static final String SONG_BITRATE = URL_PRE + "song/songBitrate?";
    //获取product_id 用于订购
    public static final String PAYMENT_GET_PRODUCTS = OPENAPI_HTTPS_URL_PRE
            + "/rest/2.0/music/pay/product?";
    //查询订单号
    public static final String PAYMENT_INFO_PRODUCT = OPENAPI_HTTPS_URL_PRE
            + "/rest/2.0/music/pay/trade?";
    //支付验证
    public static final String PAYMENT_CHECK_SIGN = OPENAPI_HTTPS_URL_PRE
            + "/rest/2.0/music/pay/callback?";

    //包月购买检查
    public static final String FIRMPAYMENT_CANBUYVIP = OPENAPI_HTTPS_URL_PRE + "/rest/2.0/music/user/buyvipcheck?";
    //购买包月
    public static final String FIRMPAYMENT_BUYVIP = OPENAPI_HTTPS_URL_PRE + "/rest/2.0/music/user/buyvip?";
    //用户产品权限查询
    public static final String FIRMPAYMENT_USER_PRODUCT = OPENAPI_HTTPS_URL_PRE + "/rest/2.0/music/user/userProduct?";

    //无损
    public static final String LOSSLESS_BUY_SONG = OPENAPI_HTTPS_URL_PRE + "/rest/2.0/music/lossless/buysong?";
    /**
     * Buying, the payment callback and the payment notify address form the purchase side of the
     * lossless service. The user song list and play info addresses below read what has been
     * bought.
     */
    public static final String LOSSLESS_PAY_CALLBACK = OPENAPI_HTTPS_URL_PRE + "/rest/2.0/music/lossless/paycallback?";
    public static final String LOSSLESS_ALIPAY_NOTIFY = OPENAPI_HTTPS_URL_PRE + "/rest/2.0/music/lossless/alipayNotify?";
    public static final String LOSSLESS_USER_SONGLIST = OPENAPI_HTTPS_URL_PRE + "/rest/2.0/music/lossless/usersonglist?";
    public static final String LOSSLESS_GET_MUSIC = OPENAPI_HTTPS_URL_PRE + "/rest/2.0/music/lossless/playinfo?";

    //歌词
    public static final String SEARCH_LYRIC_URL = URL_PRE + "search/lrcpic?";
    //搜索提示
    public static final String SEARCH_SUGGESTION_URL = URL_PRE + "search/suggestion?";
    //头像
    public static final String ARTIST_AVATAR_URL = URL_PRE + "search/photo?";
    //个人中心
    public static final String URL_GET_TING_USR_INFO = URL_PRE +
            "?method=baidu.ting.user.getUserBaseInfo&format=json";

    /**
     * listId=0 and order=0 are baked into the string, so a caller who needs other values would
     * send the parameter twice.
     */
    public static final String URL_GET_TING_FAV_ALBUMS = URL_PRE +
            "?method=baidu.ting.favorite.getFavoriteAlbum&format=json&listId=0&order=0";
    public static final String URL_GET_TING_FAV_SONGS = URL_PRE +
            "?method=baidu.ting.favorite.getFavoriteSong&format=json&listId=0&order=0";

    /**
     * The add and cancel addresses for songs and albums all fix listId=0 in their query and end
     * without "&".
     */
    public static final String URL_MYTING_ADD_FAV_SONG = URL_PRE +
            "?method=baidu.ting.favorite.addSongFavorite&format=json&listId=0";
    public static final String URL_MYTING_CANCEL_FAV_SONG = URL_PRE +
            "?method=baidu.ting.favorite.delSongFavorite&format=json&listId=0";
    public static final String URL_MYTING_ADD_FAV_ALBUM = URL_PRE +
            "?method=baidu.ting.favorite.addAlbumFavorite&format=json&listId=0";
    public static final String URL_MYTING_CANCEL_FAV_ALBUM = URL_PRE +
            "?method=baidu.ting.favorite.delAlbumFavorite&format=json&listId=0";

    /**
     * with_song=0 and page_size=20 are fixed here, whereas the single-playlist address below asks
     * for songs with with_song=1.
     */
    public static final String URL_GET_TING_CUSTOM_SONGS = URL_PRE +
            "?method=ting.baidu.diy.getPlaylists&with_song=0&&page_size=20&format=json";
    public static final String URL_GET_TING_CUSTOM_SONGS_ITEM = URL_PRE +
            "?method=ting.baidu.diy.getPlaylist&with_song=1&format=json";

    //频道
    //频道列表
    public static final String RADIO_LIST_URL = URL_PRE + "radio/catalog?";
    //公共频道
    public static final String PUBLIC_CHANNEL_URL = URL_PRE + "radio/songlist?";
    //歌手频道
    public static final String ARTIST_CHANNEL_URL = URL_PRE + "radio/artistsonglist?";
    //私人频道
    public static final String PERSONAL_CHANNEL_URL = OPENAPI_HTTPS_URL_PRE + "/rest/2.0/music/radio/serv?";
    //私人频道最爱
    public static final String FAVORIVATE_CHANNEL_URL = OPENAPI_HTTPS_URL_PRE + "/rest/2.0/music/radio/getFavoriteSong?";

    /**
     * Shares the HTTPS radio path with the personal channel and its favorites, while the catalog,
     * public and artist channels use the plain-HTTP prefix.
     */
    public static final String RADIO_PLAYACTION_URL = OPENAPI_HTTPS_URL_PRE + "/rest/2.0/music/radio/playAction?";


    //增加用户听歌年龄
    public static final String ADD_TING_AGE_URL = URL_PRE +
            "?method=baidu.ting.user.listenAge&format=json";

    //歌单
    public static final String GET_GEDAN_LIST = URL_PRE + "officialdiy/getGeDanList?";

    /**
     * List, info and category for song sheets all sit under officialdiy/, next to the topic
     * addresses.
     */
    public static final String GET_GEDAN_INFO = URL_PRE + "officialdiy/getGeDanInfo?";

    public static final String GET_GEDAN_CATEGORY = URL_PRE + "officialdiy/getGeDanCategory?";

    //焦点海报
    public static final String GET_FOCUS_LIST_URL = URL_PRE + "plaza/getFocusPic?";

    //标签
    public static final String GET_TAG_LIST_URL = URL_PRE + "tag/catalog?";
    /**
     * The catalog address lists tags and this one returns the songs for one tag.
     */
    public static final String GET_TAG_MUSIC_LIST_URL = URL_PRE + "tag/songlist?";

    //情景
    public static final String GET_TYPE_SCENE = URL_PRE + "scene/getCategorySceneList?";
    /**
     * The scene addresses mix three path roots: scene/ for categories and matching, song/ for the
     * scene song list, and search/ for manual scene search.
     */
    public static final String SMART_MATCH = URL_PRE + "scene/smartMatch?";
    public static final String GET_DEFAULT_SCENE = URL_PRE + "scene/getConstantScene?";
    public static final String GET_SCENE_SONGS = URL_PRE + "song/getSmartSongList?";
    public static final String GET_SEARCH_SCENE = URL_PRE + "search/scene?";//手动情景搜索

    /**
     * Lives under song/ rather than scene/, though it is grouped here.
     */
    public static final String GET_RECOMMAND_SONGLITS = URL_PRE + "song/getRecommandSongList?";
    //广告相关
    public static final String GET_TACTICS_URL = URL_PRE + "cube/tactics?";
    /**
     * The ad addresses share the cube/ path: tactics and material fetch what to show, and start
     * and action report events.
     */
    public static final String GET_MATERIAL_URL = URL_PRE + "cube/material?";
    public static final String AD_START_URL = URL_PRE + "cube/start?";
    public static final String AD_FEEDBACK_URL = URL_PRE + "cube/action?";

    //流量相关
    public static final String ONLINE_URL_PRE = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=android&version=5.5.2.3&";
    /**
     * Equals ONLINE_URL_PRE followed by "method=baidu.ting.flow.checkProduct&" but is written out
     * in full. It ends in "&" so the caller's parameters can follow directly.
     */
    public static final String GET_FLOW_PRODUCT = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=android&version=5.5.2.3&method=baidu.ting.flow.checkProduct&";
    /**
     * Holds only a method parameter and no host. It forms a full address only when appended to a
     * prefix ending in "&" or "?", such as ONLINE_URL_PRE.
     */
    public static final String GET_FLOW_RECORDDATA = "method=baidu.ting.flow.recordSaveData";
    /**
     * Like GET_FLOW_RECORDDATA, this is only a method parameter with no trailing "&". Any
     * parameter added after it needs its own leading "&".
     */
    public static final String GET_FLOW_SHOWDATA = "method=baidu.ting.flow.showSaveData";
    public static final String GET_FLOW_ALARM = "method=baidu.ting.flow.alarm";



    //广告日志关键字
    public static final String AD_PARAM_COM_ID = "com_id";
    /**
     * Key names for the ad action parameters; the value stored is the literal key sent, not a
     * description.
     */
    public static final String AD_PARAM_ACTION = "action";
    public static final String AD_PARAM_PS = "ps";
    public static final String AD_PARAM_PT = "pt";

    /**
     * Keys for the ad log fields. AD_LOG_SANDBOK holds the key "sand_box" under its own spelling
     * of the name.
     */
    public static final String AD_LOG_PLATFORM = "platform";
    public static final String AD_LOG_VERSION = "version";
    public static final String AD_LOG_CUID = "cuid";
    public static final String AD_LOG_UA = "ua";
    public static final String AD_LOG_NET = "net";
    public static final String AD_LOG_SANDBOK = "sand_box";


    //解析
    public static final String PARAMETER_VER2 = "ver";
    /**
     * Paging and query keys; page_no and page_size use snake_case like most keys in this class.
     */
    public static final String PARAMETER_QUERY = "query";
    public static final String PARAMETER_PAGE_NO = "page_no";
    public static final String PARAMETER_PAGE_SIZE = "page_size";

    /**
     * Total counts for albums and songs share the plural "_total" form.
     */
    public static final String ALBUMS_TOTAL = "albums_total";
    public static final String SONGS_TOTAL = "songs_total";

    /**
     * Artist filter and detail keys; ABC holds the literal key "abc".
     */
    public static final String COMPANY = "company";
    public static final String AREA = "area";
    public static final String SEX = "sex";
    public static final String ABC = "abc";
    public static final String PUBLISH_TIME = "publish_time";

    /**
     * The album field keys all carry the "album_" prefix.
     */
    public static final String ALBUM_ID = "album_id";
    public static final String ALBUM_TITLE = "album_title";
    public static final String ALBUM_PUBLISHTIME = "album_publishtime";
    public static final String ALBUM_SONGS_TOTAL = "album_songs_total";
    public static final String ALBUM_AUTHOR = "album_author";
    public static final String ALBUM_IMAGE = "album_image";

    /**
     * ALBUM_TYPE holds "album", the same text as SEARCH_ALBUM, so a string comparison cannot tell
     * the two kinds apart.
     */
    public static final String ALBUM_TYPE = "album";
    public static final String DIYALBUM_TYPE = "diy";

    /**
     * SONG_ID holds "songId" in camelCase, unlike the snake_case keys around it, and must be used
     * with that exact casing.
     */
    public static final String TAG_NAME = "tagname";
    public static final String DBUSS = "dbuss";
    public static final String SONG_ID = "songId";

    //关键字搜索，使用interface，根据title查找曲目；
    public static final String TITLE = "title";

    //联通渠道
    public static final String UNICOM_USERNAME = "YOUR_UNICOM_USERNAME";
    /**
     * Read together with UNICOM_USERNAME as one credential pair.
     */
    public static final String UNICOM_PWD = "YOUR_UNICOM_PASSWORD";


    //搜索interface
    public static final String SEARCH_SCENE = "scene";
    /**
     * Search type words; "album" here equals ALBUM_TYPE's value.
     */
    public static final String SEARCH_SONG = "song";
    public static final String SEARCH_SINGER = "singer";
    public static final String SEARCH_ALBUM = "album";

    //语音对外接口
    public static final String SEARCH_RAW_TEXT = "raw_text";
    /**
     * The MUSIC value sits with the voice interface names, beside the raw text key.
     */
    public static final String MUSIC = "music";

    /**
     * Voice command groups for settings, play and search, each keeping its "music_" prefix.
     */
    public static final String VOICE_MUSIC_SETTING = "music_setting";
    public static final String VOICE_PLAY = "music_play";
    public static final String VOICE_SEARCH = "music_search";

    /**
     * The setting words are used exactly as written, including "volum_up" and "volum_down".
     * Changing the text changes what any equality check on them matches.
     */
    public static final String VOICE_SETTING_PLAY = "play";
    public static final String VOICE_SETTING_PAUSE = "pause";
    public static final String VOICE_SETTING_MUTE = "mute";
    public static final String VOICE_SETTING_PRE_SONG = "pre_song";
    public static final String VOICE_SETTING_NEXT_SONG = "next_song";
    public static final String VOICE_SETTING_VOLUM_UP = "volum_up";
    public static final String VOICE_SETTING_VOLUM_DOWN = "volum_down";
    public static final String VOICE_SETTING_ORDER_MODE = "order_mode";
    public static final String VOICE_SETTING_CYCLE_MODE = "cycle_mode";

    //情景
    public static final String SCENE_ID = "scene_id";
    /**
     * SCENE_TAG holds the short key "tag", while the other scene keys end in "_id".
     */
    public static final String SCENE_TAG = "tag";
    public static final String SCENE_ITEM_ID = "item_id";
}
