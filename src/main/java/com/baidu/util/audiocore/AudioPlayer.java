package com.baidu.util.audiocore;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.baidu.util.advertisement.AdvertiseMent;
import com.baidu.util.advertisement.AdvertiseMentMulti;
import com.baidu.util.advertisement.AdvertiseMentMultiListInfo;
import com.baidu.util.advertisement.AdvertiseMentPolicy;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Audio player backed by the native "audiocore" library. Decoded PCM data is
 * pulled from the native engine on a render thread and written to an
 * {@link AudioTrack}; events from the native engine are delivered to the
 * registered listeners on the thread that created the player (or the main
 * thread if that thread has no Looper).
 */

public class AudioPlayer
{
    private static final String TAG = "AudioPlayer";
    public final static boolean LOGGABLE = true;
    public final static boolean NATIVELOGENABLE = true;
    public final static boolean WMAGABLE = true;
    public final static boolean INSANEGABLE = false;

    public static String log_PathString;
    private static class AudioLog
    {

    	public static void v(String name, String msg)
    	{
    		// Empty messages are skipped. A null message throws here.
    		if (LOGGABLE) 
    		{
    			if (msg.length() > 0) 
    			{
    				Log.v(name, msg);
    			}
    		}
    	}
        
        public static void d(String name, String msg)
    	{
    		if (LOGGABLE) 
    		{
                if (msg.length() > 0) 
                {
                	Log.d(name, msg);
                }
    		}
    	}

        public static void i(String name, String msg)
    	{
    		if (LOGGABLE)
    		{
    			if (msg.length() > 0)
    			{
    				Log.i(name, msg);
    			}
    		}
    	}

        public static void w(String name, String msg)
    	{
    		if (LOGGABLE)
    		{
    			if (msg.length() > 0)
    			{
    				Log.w(name, msg);
    			}
    		}
    	}

        public static void e(String name, String msg)
    	{
    		if (LOGGABLE)
    		{
    			if (msg.length() > 0)
    			{
    				Log.e(name, msg);
    			}
    		}
    	}
    };


    static
    {
        // The library must be loaded before native_init and before any other native method is
        // called.
        System.loadLibrary("audiocore");
        native_init();
        log_PathString = "";
    }

    /**
     * Default constructor.<br>
     * When done with the AudioPlayer, you should call  {@link #release()}, to
     * free the resources.<br>
     */
    public AudioPlayer()
    {
        // Events go to the creating thread's looper, or else to the main looper. With neither,
        // mEventHandler stays null and native events are dropped.
        Looper looper;
        if ((looper = Looper.myLooper()) != null)
        {
            mEventHandler = new EventHandler(this, looper);
        }
        else if ((looper = Looper.getMainLooper()) != null)
        {
            mEventHandler = new EventHandler(this, looper);
        }
        else
        {
            mEventHandler = null;
        }
        mRenderThread = new RenderHandlerThread("render");
        mRenderThread.start();
        // The render thread's looper exists only after start(), so the handler is created here.
        // RenderHandlerThread handles its own messages as the callback.
        mRenderhandler  = new Handler(mRenderThread.getLooper(),mRenderThread);
        // The native side keeps a weak reference, so it does not keep this player alive.
        native_setup(new WeakReference<AudioPlayer>(this));
        int mask = 1;
        SetPlayerFlag( mask);
    }

    /**
     * Like {@link #AudioPlayer()}, but the listeners are called on the given looper's thread.
     * A null looper keeps the default choice.
     */
    public AudioPlayer(Looper looper)
    {
        this();
        if (looper != null)
        {
            mEventHandler = new EventHandler(this, looper);
        }
    }

    /**
     * Gives the engine a context that lives as long as the application. Only the application
     * context is kept.
     */
    public static void setLongLifeContext(Context context)
    {
        sLongLifeContext = context.getApplicationContext();
    }

    /**
     * Sets up the streaming environment shared by all players: the cache directory and the
     * engine's cache size, product id and port limit. Pre-downloaded ads go to the cache
     * directory; the other values are only kept.
     */
    public static void initP2pEnvironment(String cachePath, int cacheSize, int productId, int maxPort)
    {
        sP2pCachePath = cachePath;
        sP2pCacheSize = cacheSize;
        sP2pProductId = productId;
        sP2pMaxPort = maxPort;
    }

    /**
     * Allows or forbids peer-to-peer traffic over mobile data. The setting is only kept: the
     * player makes no peer-to-peer traffic.
     */
    public static void enableMobileDataP2P(boolean enable)
    {
        sMobileDataP2PEnabled = enable;
    }

    /**
     * Sets the HTTP proxy for the engine's requests. Pre-downloads go through host and port;
     * user and password are only kept.
     */
    public static void setProxy(String host, int port, String user, String password)
    {
        sProxyHost = host;
        sProxyPort = port;
        sProxyUser = user;
        sProxyPassword = password;
    }

    /**
     * Turns fading in at start and fading out at pause on or off. The setting is only kept: the
     * player does not fade.
     */
    public void enableFadeInFadeOut(boolean enable)
    {
        mFadeInFadeOut = enable;
    }

    /**
     * Sets the data source as a content Uri.
     *
     * @param context the Context to use when resolving the Uri
     * @param uri the Content URI of the data you want to play
     * @throws IllegalStateException if it is called in an invalid state
     */
    public void setDataSource(Context context, Uri uri)
    throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        AudioLog.v(TAG, "setDataSource start ");
        String scheme = uri.getScheme();
        // A missing scheme or a file scheme is treated as a plain path.
        if(scheme == null || scheme.equals(ContentResolver.SCHEME_FILE)) {
            setDataSource(uri.getPath());
            return;
        }
        AssetFileDescriptor fd = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            fd = resolver.openAssetFileDescriptor(uri, "r");
            // If the resolver returns no descriptor, the method returns without setting a source.
            if (fd == null) {
                AudioLog.v(TAG, "setDataSource end fd=null");
                return;
            }
            // A negative declared length means the length is unknown, so the whole descriptor is
            // used.
            if (fd.getDeclaredLength() < 0) {
                setDataSource(fd.getFileDescriptor());
            } else {
                setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());
            }
            return;
        } catch (SecurityException ex) {
        } catch (IOException ex) {
        } finally {
            // The descriptor is closed whatever happens. The native setDataSource has already
            // returned by then.
            if (fd != null) {
                fd.close();
	        fd = null;
            }
        }

        // If opening through the resolver failed with a security or IO error, the URI string is
        // handed to the native engine.
        AudioLog.d(TAG, "Couldn't open file on client side, trying server side");

        setDataSource(uri.toString());
        AudioLog.v(TAG, "setDataSource end ");
    }

    /**
     * Sets the data source (file-path or http URL) to use.
     *
     * @param path the path of the file, or the http URL
     * @throws IOException if setDataSource() fails
     * @throws IllegalArgumentException if setDataSource() fails
     * @throws IllegalStateException if it is called in an invalid state
     */
    public native void setDataSource(String path)
    throws IOException, IllegalArgumentException, IllegalStateException;

    /**
     * Sets the data source (FileDescriptor) to use. It is the caller's responsibility
     * to close the file descriptor. It is safe to do so as soon as this call returns.
     *
     * @param fd the FileDescriptor for the file you want to play
     * @throws IOException if setDataSource() fails
     * @throws IllegalArgumentException if setDataSource() fails
     * @throws IllegalStateException if it is called in an invalid state
     */
    public void setDataSource(FileDescriptor fd)
    throws IOException, IllegalArgumentException, IllegalStateException {
        // An offset of 0 and a length of Integer.MAX_VALUE bytes select the data from the start
        // through to its end.
        setDataSource(fd, 0, 0x7fffffffL);
    }

    /**
     * Sets the data source (FileDescriptor) to use.  The FileDescriptor must be
     * seekable (N.B. a LocalSocket is not seekable). It is the caller's responsibility
     * to close the file descriptor. It is safe to do so as soon as this call returns.
     *
     * @param fd the FileDescriptor for the file you want to play
     * @param offset the offset into the file where the data to be played starts, in bytes
     * @param length the length in bytes of the data to be played
     * @throws IOException if setDataSource() fails
     * @throws IllegalArgumentException if setDataSource() fails
     * @throws IllegalStateException if it is called in an invalid state
     */
    public native void setDataSource(FileDescriptor fd, long offset, long length)
	throws IOException, IllegalArgumentException, IllegalStateException;

    /**
     * Sets a song source with the ads that may play before it. When the ad policy makes ads due
     * and their audio has been pre-downloaded, the player is given the first ad: it reports ad
     * status 1 before it is prepared, plays the ads one after another and then the song, and
     * reports status 7 when the song has started. Otherwise the player is given the song itself.
     * Only ad groups anchored at the start of the song are played.
     *
     * @param info the song's source and duration, and the ad groups
     * @throws IOException if the native setDataSource() fails
     */
    public void setDataSource(AdvertiseMentMultiListInfo info)
    throws IOException, IllegalArgumentException, IllegalStateException {
        setRefrenceDuration(info.mediaDuration);
        mAdSongUrl = info.mediaUrl;
        mAdQueue.clear();
        mAdCurrent = null;
        AdvertiseMentPolicy policy = mAdPolicy;
        boolean ready = false;
        boolean missing = false;
        long totalTime = 0;
        if (policy != null && info.adListAdvertiseMentMulti != null)
        {
            for (AdvertiseMentMulti multi : info.adListAdvertiseMentMulti)
            {
                if (multi == null || multi.adListAdvertiseMent == null
                    || (multi.adAnchor != null && (multi.adAnchor.anchorPos != 0 || multi.adAnchor.anchorTime != 0)))
                {
                    continue;
                }
                for (AdvertiseMent ad : multi.adListAdvertiseMent)
                {
                    File file = getPreDownloadFile(ad.adUrl);
                    if (file == null || !file.exists())
                    {
                        missing = true;
                        continue;
                    }
                    ready = true;
                    // pMaxTotalTime is in seconds, adDuration in milliseconds.
                    if (mAdQueue.size() < policy.adpSingalSongMaxCount
                        && (policy.pMaxTotalTime <= 0 || totalTime + ad.adDuration <= policy.pMaxTotalTime * 1000L))
                    {
                        mAdQueue.add(ad);
                        totalTime += ad.adDuration;
                    }
                }
            }
        }
        mAdReady = ready && !missing;
        if (!mAdQueue.isEmpty() && isAdDue(mAdSongNum + 1))
        {
            AdvertiseMent ad = mAdQueue.remove(0);
            try
            {
                setDataSource(getPreDownloadFile(ad.adUrl).getPath());
                mAdCurrent = ad;
                mAdStarted = false;
                postAdvertisementStatus(AD_STATUS_WILL_PLAY, ad.adId, 0);
                return;
            }
            catch (IOException e)
            {
                AudioLog.e(TAG, e.toString());
            }
        }
        mAdQueue.clear();
        setDataSource(info.mediaUrl);
    }

    /**
     * Gives the engine the song's duration in milliseconds as known from its metadata, for a
     * stream whose header does not tell it.
     */
    public void setRefrenceDuration(int duration)
    {
        mRefrenceDuration = duration;
    }

    /**
     * Prepares the player for playback, synchronously. After setting the datasource,
     * you need to either call prepare() or prepareAsync(). For streams, you should call
     * prepareAsync(), which returns immediately, rather than blocking until enough data has been
     * buffered.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    public void prepare() throws IOException, IllegalStateException
    {
    	// Counters are reset only after the native prepare returns without throwing. mFirstFrame
    	// arms the one-time render-start info.
    	_prepare();
    	mBufferingPercent = -1;
    	mStartPos= 0;
        mAudioTrackSum = 0;
    	mAudioTrackSumStart=0;
    	mIsPlaying = false;
    	mFirstFrame = true;
    }
    public native void _prepare() throws IOException, IllegalStateException;

    /**
     * Prepares the player for playback, asynchronously. After setting the datasource,
     * you need to either call prepare() or prepareAsync(). For streams, you should call
     * prepareAsync(), which returns immediately, rather than blocking until enough data has been
     * buffered.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    public void prepareAsync() throws IllegalStateException
    {
    	// The same reset as prepare, applied as soon as the asynchronous prepare has been
    	// requested.
    	_prepareAsync();
        mStartPos= 0;
        mAudioTrackSum = 0;
    	mAudioTrackSumStart=0;
    	mIsPlaying = false;
    	mFirstFrame = true;
    	mBufferingPercent = -1;
    	// Each song prepared under an ad policy is counted. Ad material is asked for when ads may be
    	// due before the next song and this one has no pre-downloaded ads ready.
    	AdvertiseMentPolicy policy = mAdPolicy;
    	if (policy != null)
    	{
    	    mAdSongNum++;
    	    if (mAdCurrent == null && !mAdReady && policy.adpSingalSongMaxCount > 0
    	        && mAdSongNum + 1 >= policy.adpFirstInsertSongNum)
    	    {
    	        postAdvertisementStatus(AD_STATUS_PRE_DOWNLOAD, 0, 0);
    	    }
    	}
    	mAdReady = false;
    }
    public native void _prepareAsync() throws IllegalStateException;
    /**
     * Starts or resumes playback. If playback had previously been paused,
     * playback will continue from where it was paused. If playback had been
     * stopped, or never started before, playback will start at the beginning.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    public void start() throws IllegalStateException
    {
        AudioLog.v(TAG, "start start ");

        stayAwake(true);

    	int AudioTrackChannel;
    	int AudioTrackFormat;
    	int minBufSize;
    	mSampleRateInHz = getRenderSampleRate();

        int nChannels = getRenderChannels();
        int nBitsPerSample = getRenderBitsPerSample();
        // Example: 44100 Hz, 2 channels, 16 bits give 44100 * 2 * 16 / 8 = 176400 bytes per
        // second.
        int bytePerSec = mSampleRateInHz * nChannels * nBitsPerSample / 8;
        mBytePerSec = bytePerSec;

    	// Any channel count other than 1 opens a stereo track. Output is always 16-bit PCM,
    	// whatever the native bits-per-sample value is.
    	AudioTrackChannel =(nChannels==1)?AudioFormat.CHANNEL_OUT_MONO:AudioFormat.CHANNEL_OUT_STEREO;
    	AudioTrackFormat = AudioFormat.ENCODING_PCM_16BIT;

    	minBufSize = AudioTrack.getMinBufferSize(
    				mSampleRateInHz ,
    				AudioTrackChannel,
    				AudioTrackFormat);
        // getMinBufferSize returns a negative error code for a rate or channel layout the device
        // does not support. Playback cannot start in that case.
        if (minBufSize <= 0)
        {
            throw new IllegalStateException("minBufSize less than zero");
        }
    	AudioLog.v(TAG, "minBufSize = " + minBufSize );
    	// The native side gets the minimum buffer size before _start.
    	_setVisualBuffer(minBufSize);
    	_start();
    	AudioTrack audioTrack = mAudioTrack;
    	// A track is built only when none exists. Resuming after pause reuses the paused track,
    	// while stop and reset release it so the next start builds a new one. Stream type and
    	// session id are read only here.
    	if (audioTrack == null)
    	{
            synchronized (this)
            {
                // The track buffer is eight times the platform minimum, but never more than half a
                // second of audio unless the minimum itself is larger. Example: 44100 Hz stereo
                // 16-bit gives 176400 bytes per second and a cap of 88200; a minimum of 10000
                // gives 80000.
                int maxBufSize = bytePerSec/2;
                if (minBufSize > maxBufSize)
                {
                    maxBufSize = minBufSize;
                }
                int bufSize = minBufSize*8;
                if (bufSize > maxBufSize)
                {
                    bufSize = maxBufSize;
                }
                AudioLog.v(TAG, "bytepersec = " + bytePerSec );
                AudioLog.v(TAG, "maxBufSize = " + maxBufSize );
                AudioLog.v(TAG, "minBufSize = " + bufSize );
                // This rounds up to the next 1024-byte block and always adds a block, even on an
                // exact multiple. For example 80000 becomes 80896, and 2048 becomes 3072.
                bufSize = (bufSize/1024 + 1) * 1024;
                AudioLog.v(TAG, "minBufSize = " + bufSize );
                // The constructor that takes a session id is reached through reflection. On any
                // failure mAudioTrack stays null and the track is built below without a session
                // id.
                if (mSessionID!=0)
                {
                    try
                     {							
                         Class<?> c = Class.forName("android.media.AudioTrack");
                         Constructor<?> Constructor = c.getDeclaredConstructor(
                             int.class,
                             int.class,
                             int.class,
                             int.class,
                             int.class,
                             int.class,
                             int.class);
                         mAudioTrack = (android.media.AudioTrack)Constructor.newInstance(
                             mStreamtype,
                             mSampleRateInHz,
                             AudioTrackChannel,
                             AudioTrackFormat,
                             bufSize,
                             AudioTrack.MODE_STREAM,
                             mSessionID  );
                     } 
                     catch (NoSuchMethodException nsme)
                     {
                         nsme.printStackTrace();
                     } 
                     catch (Exception ite) 
                     {
                         ite.printStackTrace();
                     }
                }
                if (mAudioTrack == null)
                {
                    mAudioTrack = new AudioTrack(
                        mStreamtype,
                        mSampleRateInHz,
                        AudioTrackChannel,
                        AudioTrackFormat,
                        bufSize,
                        AudioTrack.MODE_STREAM);
                }
                // mBufferSize must match the track just built. getCurrentPosition and getFreqData
                // subtract it as the amount still queued, and the render thread caps its reads
                // with it.
                mBufferSize = bufSize;
                audioTrack = mAudioTrack;
                // The next position starts from the bytes written after this point. mAudioTrackSum
                // itself is not cleared here.
                mAudioTrackSumStart = 0;
    	    }
        }
        // The track starts playing before the render loop is told to feed it.
        audioTrack.play();
        if (mRenderhandler != null)
        {
            // Any START still pending is dropped first, so repeated start calls queue one START.
            mRenderhandler.removeMessages(RENDER_START);
        	mRenderhandler.sendEmptyMessage(RENDER_START);
        }
        mIsPlaying = true;
        // An ad is reported as started the first time it is started.
        if (mAdCurrent != null && !mAdStarted)
        {
            mAdStarted = true;
            postAdvertisementStatus(AD_STATUS_START, mAdCurrent.adId, 0);
        }

        AudioLog.v(TAG, "start end ");
    }
    private native void _start() throws IllegalStateException;

    /**
     * Stops playback.
     *
     * @throws IllegalStateException if the internal player engine has not been
     * initialized.
     */
    public void stop() throws IllegalStateException
    {
        AudioLog.v(TAG, "stop start ");

        stayAwake(false);

    	// The track is released before the native stop. Clearing mFirstFrame suppresses the
    	// render-start info until the next prepare.
    	releaseAudiotrack();
    	_stop();

    	mIsPlaying = false;
    	mFirstFrame = false;

        AudioLog.v(TAG, "stop end ");
    }
    private native void _stop() throws IllegalStateException;

    /**
     * Pauses playback. Call start() to resume.
     *
     * @throws IllegalStateException if the internal player engine has not been
     * initialized.
     */
    public void pause() throws IllegalStateException
    {
        AudioLog.v(TAG, "pause start ");

        stayAwake(false);

        // The render loop stops feeding before the track pauses. The track is kept so start can
        // resume it.
        if (mRenderhandler != null)
        {
            mRenderhandler.removeMessages(RENDER_STOP);
            mRenderhandler.sendEmptyMessage(RENDER_STOP);
        }
        if (mAudioTrack != null)
        {
            mAudioTrack.pause();
        }
        _pause();

        mIsPlaying = false;

        AudioLog.v(TAG, "pause end ");
    }
    private native void _pause() throws IllegalStateException;

    /**
     * Set the low-level power management behavior for this AudioPlayer.
     * The wake lock is held while the player is playing.
     *
     * @param context the Context to use
     * @param mode    the power/wake mode to set
     * @see android.os.PowerManager
     */
    public void setWakeMode(Context context, int mode)
    {
        AudioLog.v(TAG, "setWakeMode start ");

        boolean washeld = false;
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                washeld = true;
                mWakeLock.release();
            }
            mWakeLock = null;
        }

        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE is always added to the caller's mode. A lock held under the old mode is
        // moved to the new one.
        mWakeLock = pm.newWakeLock(mode|PowerManager.ON_AFTER_RELEASE, AudioPlayer.class.getName());
        // The lock is not reference counted, so one release frees it however many times it was
        // acquired. stayAwake also checks isHeld first.
        mWakeLock.setReferenceCounted(false);
        if (washeld) {
            mWakeLock.acquire();
        }

        AudioLog.v(TAG, "setWakeMode end ");
    }


    private void stayAwake(boolean awake)
    {
        AudioLog.v(TAG, "stayAwake start ");

        if (mWakeLock != null) {
            if (awake && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            } else if (!awake && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
        mStayAwake = awake;

        AudioLog.v(TAG, "stayAwake end ");
    }

    /**
     * Checks whether the AudioPlayer is playing.
     *
     * @return true if currently playing, false otherwise
     */

     public boolean isPlaying()
     {
		 boolean ret = false;
		 // With no track this always returns false, whatever mIsPlaying holds.
		 if(mAudioTrack != null)
		 {
			 ret = mIsPlaying;
		 }
         return ret;
     }
     public native boolean _isPlaying();


    /**
     * Seeks to specified time position.
     *
     * @param msec the offset in milliseconds from the start to seek to
     * @throws IllegalStateException if the internal player engine has not been
     * initialized
     */
     public void seekTo(int msec) throws IllegalStateException
     {
         AudioLog.v(TAG, "seekTo start " + msec);

    	if (msec >= 0)
    	{
    		// Negative offsets are ignored and no seek is issued.
    		mStartPosTem = msec;
    		_seekTo(msec);
    	}

        AudioLog.v(TAG, "seekTo end ");
    }
    private native void _seekTo(int msec) throws IllegalStateException;

    /**
     * Gets the current playback position.
     *
     * @return the current position in milliseconds
     */
    public int getCurrentPosition()
    {
    	int nTime = 0;
        AudioTrack audiotrack = mAudioTrack;
        try
        {
            if (audiotrack != null)
            {
                int playRate = mSampleRateInHz;
                if (playRate <= 0)
                {
                    playRate = 44100;
                }
                // The position is counted from the bytes written since the last seek, minus one
                // full track buffer, which is taken to be still queued and not yet heard (so less
                // than one buffer counts as nothing heard). Example:
                // at 176400 bytes per second with an 80896-byte buffer, 433696 bytes written gives
                // 352800 bytes, or 2000 ms past mStartPos. A positive result then gets 1000 ms
                // added.
                final long lAudioTrackByte = mAudioTrackSum - mAudioTrackSumStart;
                long lByteCount = Math.max(0, lAudioTrackByte - (long)mBufferSize);
                nTime = mStartPos +
                    (int)((lByteCount*(long)1000)/(mBytePerSec));
                if (nTime > 0)
                {
                    nTime += 1000;
                }
            }
        }
        catch (Exception e)
        {
            AudioLog.e(TAG, e.toString());
        }
        // The result is never below 1. That covers no track, no bytes yet, and a zero mBytePerSec,
        // where the division throws and the exception is caught here.
        if (nTime <= 0)
        {
            nTime = 1;
        }
        return nTime;
    }

    /**
     * Gets the loading progress, 0 to 100, of the song (false) or of the ad being played (true).
     * It is the last buffering update from the engine. An engine that sends none has the whole
     * source, as for a local file. Ads play from pre-downloaded files, and the song is not loaded
     * while ads play before it.
     *
     * @param isAdvertisement whether the progress of the ad is wanted
     * @return the loading progress in percent
     */
    public int getProgress(boolean isAdvertisement)
    {
        if (mAdCurrent != null)
        {
            return isAdvertisement ? 100 : 0;
        }
        if (isAdvertisement)
        {
            return 0;
        }
        return (mBufferingPercent < 0) ? 100 : mBufferingPercent;
    }

    /**
     * Gets the duration of the file.
     *
     * @return the duration in milliseconds
     */
    public native int getDuration();

    /**
     * Releases resources associated with this AudioPlayer object. It is
     * considered good practice to call this method when you're done
     * using the AudioPlayer.
     *
     * <p>Once the AudioPlayer is released, it can no longer be used.
     */
    public void release() {
        AudioLog.v(TAG, "release start ");

    	stayAwake(false);

    	releaseAudiotrack();
    	if (mRenderThread != null)
    	{
    		// Quitting the looper drops any render messages still pending. Listeners are cleared
    		// before the native release.
    		mRenderThread.getLooper().quit();
    	}
    	mRenderThread = null;
    	mRenderhandler = null;
        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnAdvertiseMentPlayStatusListener = null;
        mAdCurrent = null;
        mAdQueue.clear();
        mAdSwitching = false;
    	_release();

        AudioLog.v(TAG, "release end ");
    }
    /**
     * The render loop is told to stop before the track is torn down. Any write still in progress
     * finishes first, because both hold the player lock.
     */
    private void releaseAudiotrack() {
        if (mRenderhandler != null)
        {
            mRenderhandler.removeMessages(RENDER_STOP);
            mRenderhandler.sendEmptyMessage(RENDER_STOP);
        }
        synchronized(this)
        {
            AudioTrack track = mAudioTrack;
            if (track != null)
            {
                // The track is paused before flush, since AudioTrack only discards queued data
                // when paused or stopped. Then it is stopped and released. mAudioTrack is cleared
                // under the lock, and the render thread checks for null there before writing.
                track.pause();
                track.flush();
                track.stop();
                track.release();
                mAudioTrack = null;
            }
        }
    }
    private native void _release();

    /**
     * Resets the AudioPlayer to its uninitialized state. After calling
     * this method, you will have to initialize it again by setting the
     * data source and calling prepare().
     */
    public void reset() {
        AudioLog.v(TAG, "reset start ");

    	// An ad cut short is reported with the position reached in it.
    	AdvertiseMent ad = mAdCurrent;
    	int adPos = (ad != null) ? getCurrentPosition() : 0;
    	stayAwake(false);

    	releaseAudiotrack();

    	// Pending events are removed after the native reset, so no listener fires for the old
    	// source.
    	_reset();
    	// make sure none of the listeners get called anymore
        mEventHandler.removeCallbacksAndMessages(null);
        if (ad != null)
        {
            mAdLastEndTime = SystemClock.elapsedRealtime();
            postAdvertisementStatus(AD_STATUS_INTERRUPT, ad.adId, adPos);
        }
        mAdCurrent = null;
        mAdQueue.clear();
        mAdSwitching = false;
        mAdReady = false;

    	mStartPos = 0;

    	mAudioTrackSumStart = 0;

    	mIsPlaying = false;

    	mFirstFrame = false;

        AudioLog.v(TAG, "reset end ");
    }
    private native void _reset();

    /**
     * Sets the audio stream type for this AudioPlayer. See {@link AudioManager}
     * for a list of stream types. Must call this method before start() in
     * order for the target stream type to become effective thereafter.
     *
     * @param streamtype the audio stream type
     * @see android.media.AudioManager
     */
    public void setAudioStreamType(int streamtype) {
    	mStreamtype = streamtype;
    }

    /**
     * Sets the player to be looping or non-looping.
     *
     * @param looping whether to loop or not
     */
    public native void setLooping(boolean looping);

    /**
     * Checks whether the AudioPlayer is looping or non-looping.
     *
     * @return true if the AudioPlayer is playing in looping mode, false otherwise
     */
    public native boolean isLooping();

    /**
     * Returns the audio session ID.
     *
     * @return the audio session ID.
     * @see #setAudioSessionId(int)
     */
    public int getAudioSessionId() {
    	int nActid = 0;
    	if (mAudioTrack != null)
    	{
    		Method method = null;
    		try {
				Class<?> c = mAudioTrack.getClass();
				method = c.getDeclaredMethod("getAudioSessionId");
				nActid = (Integer) method.invoke(mAudioTrack, new Class[] {});
			} catch (NoSuchMethodException nsme) {
				nsme.printStackTrace();
			} catch (Exception ite) {
				ite.printStackTrace();
			}
    	}
        return nActid;
    }
    /**
     * Sets the audio session ID.
     *
     * @param sessionId the audio session id.
     * Must call this method before start() in order
     * for the target audio session Id to become effective thereafter.
     * @see #getAudioSessionId()
     */
     public void setAudioSessionId(int sessionId)
     {
         mSessionID = sessionId;
     }

    private static final native void native_init();
    private final native void native_setup(Object AudioPlayer_this);
    private final native void native_finalize();

    /**
     * Frees the native resources of the player.
     */
    @Override
    protected void finalize() { native_finalize(); }

    /**
     * These are the messages handled on the render thread.
     */
    private static final int RENDER_START = 1;
    private static final int RENDER_RUN = 2;
    private static final int RENDER_STOP = 3;
    private PowerManager.WakeLock mWakeLock = null;
    private boolean mStayAwake;

    /**
     * The native code reads and writes this field.
     */
    private int mListenerContext; // accessed by native methods
    private EventHandler mEventHandler;
    private RenderHandlerThread mRenderThread;
    private Handler mRenderhandler;
    private int mNativeContext; // accessed by native methods
    int mStreamtype = AudioManager.STREAM_MUSIC;
    private AudioTrack  mAudioTrack;
    private int mBufferSize = 0;
    private int mStartPos = 0;
    private int mStartPosTem=0;
    private int mSessionID = 0;
    private int    mSampleRateInHz = 44100;
    private boolean mFirstFrame=false;
    /**
     * mAudioTrackSum counts bytes written since prepare. mAudioTrackSumStart is its value at the
     * last completed seek, or at track creation.
     */
    private long   mAudioTrackSum = 0;
    private long   mAudioTrackSumStart = 0;
    private int    mBytePerSec = 0;
    private boolean mIsPlaying = false;
    /**
     * Loading percent from the last buffering update, -1 when there was none since the last
     * prepare.
     */
    private int    mBufferingPercent = -1;
    /** Song duration in milliseconds known from metadata, from setRefrenceDuration. */
    private int    mRefrenceDuration = 0;
    private boolean mFadeInFadeOut = false;
    /**
     * Ad state. mAdSongNum counts the songs prepared since the policy was set, mAdLastEndTime is
     * the elapsedRealtime the last ads ended (-1: none yet). mAdCurrent is the ad the player has,
     * mAdQueue the ads to follow it, mAdSongUrl the song after them. mAdSwitching is set while the
     * player prepares a source it switched to by itself.
     */
    private AdvertiseMentPolicy mAdPolicy;
    private int    mAdSongNum = 0;
    private long   mAdLastEndTime = -1;
    private boolean mAdReady = false;
    private AdvertiseMent mAdCurrent;
    private boolean mAdStarted = false;
    private final ArrayList<AdvertiseMent> mAdQueue = new ArrayList<AdvertiseMent>();
    private String mAdSongUrl;
    private boolean mAdSwitching = false;

    private static Context sLongLifeContext;
    private static String sP2pCachePath;
    private static int    sP2pCacheSize;
    private static int    sP2pProductId;
    private static int    sP2pMaxPort;
    private static boolean sMobileDataP2PEnabled = false;
    private static String sProxyHost;
    private static int    sProxyPort;
    private static String sProxyUser;
    private static String sProxyPassword;
    private static int    sPreDownloadTaskId = 0;
    private static final Object sPreDownloadLock = new Object();
    private class RenderHandlerThread
    extends HandlerThread implements Handler.Callback
    {
    	public RenderHandlerThread(String name)
    	{
    		super(name);
    	}
    	private byte[] mData =  new byte[4096];

    	public boolean handleMessage(Message msg)
    	{
    		if (msg.what == RENDER_RUN )
    		{
                int nLen = 0;
                // A chunk is at most 4096 bytes, and smaller when the track buffer is smaller.
                // Before the first start mBufferSize is 0, so 0 bytes are requested and the loop
                // keeps polling.
                if (mBufferSize < mData.length)
                {
                    nLen = getRenderBuffer( mBufferSize ,mData);
                }
                else
                {
                    nLen = getRenderBuffer( mData.length ,mData);
                }
    			if ( nLen > 0)
    			{
    				// The write runs under the player lock, so releaseAudiotrack cannot release
    				// the track in the middle of it. A stream-mode write blocks until the data is
    				// queued, so release waits for it.
    				synchronized (AudioPlayer.this)
    				{
                        if (mAudioTrack != null && nLen <= 10240)
                        {
    				        mAudioTrack.write(mData, 0, nLen);
                            mAudioTrackSum += nLen;
                        }
                        if (mAudioTrack == null)
                        {
                            Log.d(TAG, "mAudioTrack = null, sizeInBytes=%d" + nLen);
                        }
    				}

    				Handler Renderhandler = mRenderhandler;
    				if (Renderhandler != null)
    				{
    					// RENDER_RUN posts itself again after each chunk. Playback keeps pulling
    					// data until RENDER_STOP removes the queued message or release clears
    					// mRenderhandler.
    					Renderhandler.sendEmptyMessage(RENDER_RUN);
    				}
    				// This is reported once after each prepare. It fires when the first chunk is
    				// handed to the track, as MEDIA_INFO with MEDIA_INFO_RENDER_START.
    				if(mFirstFrame)
    				{
    					mFirstFrame = false;
    					Message m = mEventHandler.obtainMessage(MEDIA_INFO,MEDIA_INFO_RENDER_START, 0, null);
                        mEventHandler.sendMessage(m);
                        Log.d(TAG, "MEDIA_INFO = 900");
    				}
    			}
    			else
    			{
    				Handler Renderhandler = mRenderhandler;
    				if (Renderhandler != null)
    				{
        				// When the native engine has no data yet, it is polled again 1 ms later,
        				// not in a tight loop.
        				Renderhandler.sendEmptyMessageAtTime(RENDER_RUN,SystemClock.uptimeMillis()+1);
    				}
    			}
    		}
    		else
    		if (msg.what == RENDER_START )
    		{
    			AudioLog.v(TAG,"render RENDER_START start");
    			synchronized (AudioPlayer.this)
    			{
    				Handler Renderhandler = mRenderhandler;
    				if (Renderhandler != null)
    				{
        				Renderhandler.sendEmptyMessage(RENDER_RUN);
    				}
    			}
         		AudioLog.v(TAG,"render RENDER_START end");
    		}
    		else
    		if (msg.what == RENDER_STOP )
    		{
    			AudioLog.v(TAG,"render RENDER_STOP start");
    			synchronized (AudioPlayer.this)
    			{
    				Handler Renderhandler = mRenderhandler;
    				if (Renderhandler != null)
    				{
        				Renderhandler.removeMessages(RENDER_RUN);
    				}
    			}
        		AudioLog.v(TAG,"render RENDER_STOP end");
    		}

    		return true;
    	}
    };
    private static final int MEDIA_NOP = 0; // interface test message
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_BUFFERING_UPDATE = 3;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_ERROR = 100;
    private static final int MEDIA_INFO = 200;
    private static final int MEDIA_ADVERTISEMENT = 300;

    private class EventHandler extends Handler
    {
        private AudioPlayer mAudioPlayer;

        public EventHandler(AudioPlayer ap, Looper looper) {
            super(looper);
            mAudioPlayer = ap;
        }

        @Override
        public void handleMessage(Message msg) {
            // After the native context is cleared, queued events are dropped, not delivered.
            if (mAudioPlayer.mNativeContext == 0) {
                AudioLog.w(TAG, "mediaplayer went away with unhandled events");
                return;
            }
            AudioLog.v(TAG, "msg = " + msg.what );

            switch(msg.what) {

            case MEDIA_NOP: // interface test message - ignore
                break;

            case MEDIA_PREPARED:
                // A source the player switched to by itself after an ad is started by the player.
                if (mAdSwitching)
                {
                    mAdSwitching = false;
                    try
                    {
                        start();
                    }
                    catch (IllegalStateException e)
                    {
                        AudioLog.e(TAG, e.toString());
                        if (mAdCurrent != null)
                            onAdvertisementEnd(AD_STATUS_INTERRUPT);
                        else
                            sendMessage(obtainMessage(MEDIA_ERROR, MEDIA_ERROR_UNKNOWN, 0));
                        return;
                    }
                    if (mAdCurrent == null && mOnAdvertiseMentPlayStatusListener != null)
                        mOnAdvertiseMentPlayStatusListener.onAdvertiseMentPlayStatus(mAudioPlayer, AD_STATUS_ALL_END, 0, 0);
                    return;
                }
                if (mOnPreparedListener != null)
                    mOnPreparedListener.onPrepared(mAudioPlayer);
                return;

            case MEDIA_PLAYBACK_COMPLETE:
                if (mAdCurrent != null)
                {
                    onAdvertisementEnd(AD_STATUS_END);
                    return;
                }
                // At the end of the stream, the render loop stops and the track is only paused, so
                // start can resume it. The wake lock is released after the listener runs.
                if (mRenderhandler != null)
                {
                    mRenderhandler.removeMessages(RENDER_STOP);
                    mRenderhandler.sendEmptyMessage(RENDER_STOP);
                }
                if (mAudioTrack != null)
                {
                    mAudioTrack.pause();
                }

                mIsPlaying = false;

                if (mOnCompletionListener != null)
                    mOnCompletionListener.onCompletion(mAudioPlayer);
                stayAwake(false);
                return;

            case MEDIA_BUFFERING_UPDATE:
                mBufferingPercent = msg.arg1;
                if (mOnBufferingUpdateListener != null)
                    mOnBufferingUpdateListener.onBufferingUpdate(mAudioPlayer, msg.arg1);
                return;

            // After a seek, pending pre-seek audio is flushed. The byte counter is rebased so the
            // position restarts from the seek target.
            case MEDIA_SEEK_COMPLETE:
    			AudioTrack auTrack = mAudioTrack;
    			if(auTrack != null)
    			{  		
    				auTrack.flush();
    				mAudioTrackSumStart = mAudioTrackSum;
    			}

                    // The seek target saved by seekTo becomes the position base only now, once the
                    // native engine confirms the seek.
                    mStartPos=mStartPosTem;

                  if (mOnSeekCompleteListener != null)
                    mOnSeekCompleteListener.onSeekComplete(mAudioPlayer);
                return;

            case MEDIA_ERROR:
                AudioLog.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                // A failing ad is cut short and the next ad, or the song, follows.
                if (mAdCurrent != null)
                {
                    onAdvertisementEnd(AD_STATUS_INTERRUPT);
                    return;
                }
                boolean error_was_handled = false;
                if (mOnErrorListener != null) {
                    error_was_handled = mOnErrorListener.onError(mAudioPlayer, msg.arg1, msg.arg2);
                }
                // Completion is also reported when there is no error listener or it returns false.
                if (mOnCompletionListener != null && ! error_was_handled) {
                    mOnCompletionListener.onCompletion(mAudioPlayer);
                }
                stayAwake(false);
                return;

            case MEDIA_INFO:
                AudioLog.i(TAG, "Info (" + msg.arg1 + "," + msg.arg2 + ")");
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(mAudioPlayer, msg.arg1, msg.arg2);
                }
                // No real default action so far.
                return;

            case MEDIA_ADVERTISEMENT:
                if (mOnAdvertiseMentPlayStatusListener != null)
                    mOnAdvertiseMentPlayStatusListener.onAdvertiseMentPlayStatus(mAudioPlayer, msg.arg1, msg.arg2,
                        (msg.obj instanceof Integer) ? (Integer) msg.obj : 0);
                return;

            default:
                AudioLog.e(TAG, "Unknown message type " + msg.what);
                return;
            }
        }
    }

    /*
     * Called from native code when an interesting event happens.  This method
     * just uses the EventHandler system to post the event back to the main app thread.
     * We use a weak reference to the original AudioPlayer object so that the native
     * code is safe from the object disappearing from underneath it.  (This is
     * the cookie passed to native_setup().)
     */
    private static void postEventFromNative(Object mediaplayer_ref,
                                            int what, int arg1, int arg2, Object obj) {
        // The native side holds only this weak reference. Events that arrive after the player has
        // been collected are dropped, as are events when there is no event handler.
        AudioPlayer ap = (AudioPlayer)((WeakReference)mediaplayer_ref).get();
        if (ap == null) {
            return;
        }

        if (ap.mEventHandler != null) {
            Message m = ap.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            ap.mEventHandler.sendMessage(m);
        }
    }

    /**
     * Interface definition for a callback to be invoked when the media
     * source is ready for playback.
     */
    public interface OnPreparedListener
    {
        /**
         * Called when the media file is ready for playback.
         *
         * @param mp The AudioPlayer that is ready for playback
         */
        void onPrepared(AudioPlayer mp);
    }

    /**
     * Register a callback to be invoked when the media source is ready
     * for playback.
     *
     * @param listener the callback that will be run
     */
    public void setOnPreparedListener(OnPreparedListener listener)
    {
        mOnPreparedListener = listener;
    }

    private OnPreparedListener mOnPreparedListener;

    /**
     * Interface definition for a callback to be invoked when playback of
     * a media source has completed.
     */
    public interface OnCompletionListener
    {
        /**
         * Called when the end of a media source has been reached during playback.
         *
         * @param mp the AudioPlayer that reached the end of the file
         */
        void onCompletion(AudioPlayer mp);
    }

    /**
     * Register a callback to be invoked when the end of a media source
     * has been reached during playback.
     *
     * @param listener the callback that will be run
     */
    public void setOnCompletionListener(OnCompletionListener listener)
    {
        mOnCompletionListener = listener;
    }

    private OnCompletionListener mOnCompletionListener;

    /**
     * Interface definition of a callback to be invoked indicating buffering
     * status of a media resource being streamed over the network.
     */
    public interface OnBufferingUpdateListener
    {
        /**
         * Called to update status in buffering a media stream.
         *
         * @param mp      the AudioPlayer the update pertains to
         * @param percent the percentage (0-100) of the content
         *                that has been buffered or played thus far
         */
        void onBufferingUpdate(AudioPlayer mp, int percent);
    }

    /**
     * Register a callback to be invoked when the status of a network
     * stream's buffer has changed.
     *
     * @param listener the callback that will be run.
     */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener)
    {
        mOnBufferingUpdateListener = listener;
    }

    private OnBufferingUpdateListener mOnBufferingUpdateListener;

    /**
     * Interface definition of a callback to be invoked indicating
     * the completion of a seek operation.
     */
    public interface OnSeekCompleteListener
    {
        /**
         * Called to indicate the completion of a seek operation.
         *
         * @param mp the AudioPlayer that issued the seek operation
         */
        public void onSeekComplete(AudioPlayer mp);
    }

    /**
     * Register a callback to be invoked when a seek operation has been
     * completed.
     *
     * @param listener the callback that will be run
     */
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
    {
        mOnSeekCompleteListener = listener;
    }

    private OnSeekCompleteListener mOnSeekCompleteListener;

    /**
     * Interface definition of a callback to be invoked when
     * there has been an error during an asynchronous operation (other errors
     * will throw exceptions at method call time).
     */
    public interface OnErrorListener
    {
        /**
         * Called to indicate an error.
         *
         * @param mp      the AudioPlayer the error pertains to
         * @param what    the type of error that has occurred:
         * <ul>
         * <li>{@link #MEDIA_ERROR_UNKNOWN}
         * <li>{@link #MEDIA_ERROR_SERVER_DIED}
         * </ul>
         * @param extra an extra code, specific to the error. Typically
         * implementation dependant.
         * @return True if the method handled the error, false if it didn't.
         * Returning false, or not having an OnErrorListener at all, will
         * cause the OnCompletionListener to be called.
         */
        boolean onError(AudioPlayer mp, int what, int extra);
    }

    /**
     * Unspecified media player error.
     * @see AudioPlayer.OnErrorListener
     */
    public static final int MEDIA_ERROR_UNKNOWN = 1;

    /**
     * Media server died. In this case, the application must release the
     * AudioPlayer object and instantiate a new one.
     * @see AudioPlayer.OnErrorListener
     */
    public static final int MEDIA_ERROR_SERVER_DIED = 100;

    /**
     * The video is streamed and its container is not valid for progressive
     * playback i.e the video's index (e.g moov atom) is not at the start of the
     * file.
     * @see AudioPlayer.OnErrorListener
     */
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

    /**
     * Register a callback to be invoked when an error has happened
     * during an asynchronous operation.
     *
     * @param listener the callback that will be run
     */
    public void setOnErrorListener(OnErrorListener listener)
    {
        mOnErrorListener = listener;
    }

    private OnErrorListener mOnErrorListener;

    /**
     * Interface definition of a callback to be invoked when a
     * render info has been reported.
     */
    public interface OnInfoListener
    {
        /**
         * Called to indicate an info or a warning.
         *
         * @param mp      the AudioPlayer the info pertains to.
         * @param what    the type of info or warning.
         * <ul>
         * <li>{@link #MEDIA_INFO_UNKNOWN}
         * <li>{@link #MEDIA_INFO_METADATA_UPDATE}
         * </ul>
         * @param extra an extra code, specific to the info. Typically
         * implementation dependant.
         * @return True if the method handled the info, false if it didn't.
         * The player currently ignores the returned value.
         */
        boolean onInfo(AudioPlayer mp, int what, int extra);
    }

    /**
     * Unspecified media player info.
     * @see AudioPlayer.OnInfoListener
     */
    public static final int MEDIA_INFO_UNKNOWN = 1;

    /**
     * The video is too complex for the decoder: it can't decode frames fast
     * enough. Possibly only the audio plays fine at this stage.
     * @see AudioPlayer.OnInfoListener
     */
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;

    /**
     * MediaPlayer is temporarily pausing playback internally in order to
     * buffer more data.
     */
    public static final int MEDIA_INFO_BUFFERING_START = 701;

    /**
     * MediaPlayer is resuming playback after filling buffers
     */
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    /**
     * Bad interleaving means that a media has been improperly interleaved or not
     * interleaved at all, e.g has all the video samples first then all the audio
     * ones. Video is playing but a lot of disk seeks may be happening.
     */
    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;

    /**
     * The media cannot be seeked (e.g live stream)
     */
    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;

    /**
     * A new set of metadata is available.
     */
    public static final int MEDIA_INFO_METADATA_UPDATE = 802;

    /**
     * This is sent by the render thread on the first chunk after prepare.
     */
    public static final int MEDIA_INFO_RENDER_START = 900;

    public static final int MEDIA_INFO_RENDER_END = 901;

    /**
     * Register a callback to be invoked when an info/warning is available.
     *
     * @param listener the callback that will be run
     */
    public void setOnInfoListener(OnInfoListener listener)
    {
        mOnInfoListener = listener;
    }

    private OnInfoListener mOnInfoListener;

    /**
     * Interface definition of a callback to be invoked when the play status of an ad changes.
     */
    public interface OnAdvertiseMentPlayStatusListener
    {
        /**
         * Called when the play status of an ad changes.
         *
         * @param mp     the AudioPlayer the status pertains to
         * @param status one of the AD_STATUS_* values
         * @param adId   the ad's id, 0 for statuses not about one ad
         * @param pos    the position in milliseconds reached in an ad cut short
         */
        void onAdvertiseMentPlayStatus(AudioPlayer mp, int status, int adId, int pos);
    }

    /** Ads will play before the song. Reported before the player is prepared. */
    public static final int AD_STATUS_WILL_PLAY = 1;
    /** Ads may be due soon and none is ready: ad material should be fetched and pre-downloaded. */
    public static final int AD_STATUS_PRE_DOWNLOAD = 2;
    /** An ad has started. */
    public static final int AD_STATUS_START = 5;
    /** An ad has played to its end. */
    public static final int AD_STATUS_END = 6;
    /** The ads are over and the song has started. */
    public static final int AD_STATUS_ALL_END = 7;
    /** An ad was cut short at the position given. */
    public static final int AD_STATUS_INTERRUPT = 8;

    /**
     * Register a callback to be invoked when the play status of an ad changes.
     *
     * @param listener the callback that will be run
     */
    public void setOnAdvertiseMentPlayStatusListener(OnAdvertiseMentPlayStatusListener listener)
    {
        mOnAdvertiseMentPlayStatusListener = listener;
    }

    private OnAdvertiseMentPlayStatusListener mOnAdvertiseMentPlayStatusListener;

    /**
     * Sets the policy that decides before which songs ads play (see {@link AdvertiseMentPolicy}),
     * and counts songs afresh from here. With null no ads play.
     */
    public void setAdvertisementPolicy(AdvertiseMentPolicy policy)
    {
        mAdPolicy = policy;
        mAdSongNum = 0;
        mAdLastEndTime = -1;
    }

    private boolean isAdDue(int songNum)
    {
        AdvertiseMentPolicy policy = mAdPolicy;
        if (policy == null || policy.adpSingalSongMaxCount <= 0)
        {
            return false;
        }
        if (mAdLastEndTime < 0)
        {
            return songNum >= policy.adpFirstInsertSongNum;
        }
        return SystemClock.elapsedRealtime() - mAdLastEndTime >= policy.adpSingalSongValidTime * 1000L;
    }

    private void postAdvertisementStatus(int status, int adId, int pos)
    {
        if (mEventHandler != null)
        {
            mEventHandler.sendMessage(mEventHandler.obtainMessage(MEDIA_ADVERTISEMENT, status, adId, pos));
        }
    }

    /**
     * Reports the end of the current ad and gives the player the next ad, or else the song, to
     * prepare. The player starts it itself once it is prepared. An ad the engine cannot open is
     * skipped; a song it cannot open is reported as an error.
     */
    private void onAdvertisementEnd(int status)
    {
        AdvertiseMent ad = mAdCurrent;
        int pos = getCurrentPosition();
        mAdCurrent = null;
        if (mOnAdvertiseMentPlayStatusListener != null)
            mOnAdvertiseMentPlayStatusListener.onAdvertiseMentPlayStatus(this, status, ad.adId, pos);
        stayAwake(false);
        releaseAudiotrack();
        mIsPlaying = false;
        while (true)
        {
            AdvertiseMent next = mAdQueue.isEmpty() ? null : mAdQueue.remove(0);
            try
            {
                _reset();
                if (next != null)
                {
                    setDataSource(getPreDownloadFile(next.adUrl).getPath());
                }
                else
                {
                    mAdLastEndTime = SystemClock.elapsedRealtime();
                    setDataSource(mAdSongUrl);
                }
                mAdCurrent = next;
                mAdStarted = false;
                mAdSwitching = true;
                mStartPos = 0;
                mAudioTrackSum = 0;
                mAudioTrackSumStart = 0;
                mFirstFrame = true;
                mBufferingPercent = -1;
                _prepareAsync();
                return;
            }
            catch (Exception e)
            {
                AudioLog.e(TAG, e.toString());
                if (next == null)
                {
                    mAdSwitching = false;
                    mEventHandler.sendMessage(mEventHandler.obtainMessage(MEDIA_ERROR, MEDIA_ERROR_UNKNOWN, 0));
                    return;
                }
            }
        }
    }

    /** Pre-download task states, as reported to {@link OnTaskDownloadDelegate}. */
    public static final int TASK_STATE_PENDING = 0;
    public static final int TASK_STATE_RUNNING = 1;
    public static final int TASK_STATE_FINISHED = 2;
    public static final int TASK_STATE_FAILED = 3;
    /** Error code of a task that has no cache directory to write to, or fails on IO. */
    public static final int TASK_ERROR_IO = -1;
    private static final int PRE_DOWNLOAD_TIMEOUT = 20000;

    /**
     * Queues the download of an ad's audio into the cache directory, so that the ad can play from
     * it. Each task runs on a background thread, one task at a time; a file already there is not
     * fetched again. The delegate hears about the task on that thread.
     *
     * @param url      the audio URL
     * @param delegate the callback for the task's progress, states, errors and timeout
     * @return the task id
     */
    public static int postPreDownloadTask(final String url, final OnTaskDownloadDelegate delegate)
    {
        final int taskId;
        synchronized (AudioPlayer.class)
        {
            taskId = ++sPreDownloadTaskId;
        }
        Thread thread = new Thread("predownload-" + taskId) {
            public void run() {
                synchronized (sPreDownloadLock)
                {
                    preDownload(taskId, url, delegate);
                }
            }
        };
        // A pending download does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
        return taskId;
    }

    /**
     * The file that pre-downloading url leaves in the cache directory (the one given to
     * initP2pEnvironment, else the long-life context's cache directory), or null without one.
     */
    private static File getPreDownloadFile(String url)
    {
        String dir = sP2pCachePath;
        if (dir == null && sLongLifeContext != null)
        {
            dir = sLongLifeContext.getCacheDir().getPath();
        }
        if (dir == null || url == null)
        {
            return null;
        }
        return new File(dir, "ad_" + Integer.toHexString(url.hashCode()));
    }

    private static void preDownload(int taskId, String url, OnTaskDownloadDelegate delegate)
    {
        File file = getPreDownloadFile(url);
        if (file != null && file.exists())
        {
            delegate.onTaskIdStatusChanged(taskId, TASK_STATE_FINISHED, TASK_STATE_PENDING);
            delegate.onTaskIdProgress(taskId, 100);
            return;
        }
        delegate.onTaskIdStatusChanged(taskId, TASK_STATE_RUNNING, TASK_STATE_PENDING);
        if (file == null || (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()))
        {
            delegate.onTaskIdErrorCode(taskId, TASK_STATE_RUNNING, TASK_ERROR_IO);
            delegate.onTaskIdStatusChanged(taskId, TASK_STATE_FAILED, TASK_STATE_RUNNING);
            return;
        }
        // The audio is written to a temporary file and renamed when whole, so a file that exists
        // is complete.
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        int state = TASK_STATE_FAILED;
        try
        {
            Proxy proxy = (sProxyHost != null) ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(sProxyHost, sProxyPort)) : Proxy.NO_PROXY;
            conn = (HttpURLConnection) new URL(url).openConnection(proxy);
            conn.setConnectTimeout(PRE_DOWNLOAD_TIMEOUT);
            conn.setReadTimeout(PRE_DOWNLOAD_TIMEOUT);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK)
            {
                delegate.onTaskIdErrorCode(taskId, TASK_STATE_RUNNING, code);
            }
            else
            {
                long total = conn.getContentLength();
                long done = 0;
                int progress = 0;
                in = conn.getInputStream();
                out = new FileOutputStream(tmp);
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) > 0)
                {
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0 && (int) (done * 100 / total) != progress)
                    {
                        progress = (int) (done * 100 / total);
                        delegate.onTaskIdProgress(taskId, progress);
                    }
                }
                out.close();
                out = null;
                if ((total < 0 || done == total) && tmp.renameTo(file))
                {
                    state = TASK_STATE_FINISHED;
                    if (progress != 100)
                    {
                        delegate.onTaskIdProgress(taskId, 100);
                    }
                }
                else
                {
                    delegate.onTaskIdErrorCode(taskId, TASK_STATE_RUNNING, TASK_ERROR_IO);
                }
            }
        }
        catch (SocketTimeoutException e)
        {
            delegate.onTaskIdTimeout(taskId);
        }
        catch (IOException e)
        {
            AudioLog.e(TAG, e.toString());
            delegate.onTaskIdErrorCode(taskId, TASK_STATE_RUNNING, TASK_ERROR_IO);
        }
        finally
        {
            try
            {
                if (in != null) in.close();
                if (out != null) out.close();
            }
            catch (IOException e)
            {
            }
            if (conn != null)
            {
                conn.disconnect();
            }
            tmp.delete();
        }
        delegate.onTaskIdStatusChanged(taskId, state, TASK_STATE_RUNNING);
    }



    public static final int EFFECT_VOLUME                 = 0x01;
    public static final int EFFECT_EQ                     = 0x02;
    public static final int EFFECT_BALANCE                = 0x03;
    public static final int EFFECT_VIRTUALIZER            = 0x04;
    public static final int EFFECT_BASSBOOST              = 0x05;
    public static final int EFFECT_PRESETREVERB           = 0x06;
    public static final int EFFECT_VISUALIZER             = 0x07;
    public static final int EFFECT_AGC                    = 0x08;
    public static final int EFFECT_REPLAYGAIN             = 0x09;

    public static final int PARAM_NUM_INDEXS              = 0x00;
    public static final int PARAM_LEVEL_RANGE             = 0x01;
    public static final int PARAM_LEVEL                   = 0x02;
    public static final int PARAM_CENTER_FREQ             = 0x03;
    public static final int PARAM_BAND_FREQ_RANGE         = 0x04;
    public static final int PARAM_GET_BAND                = 0x05;
    public static final int PARAM_CURRENT_PRESET          = 0x06;
    public static final int PARAM_GET_NUM_OF_PRESETS      = 0x07;
    public static final int PARAM_PREAMP_LEVEL            = 0x08;

    public static final int DEFAULT_PRESET               = 99;



    /**
     * Asks for up to the whole array.
     */
    private int getRenderBuffer( byte[] audioData)
    {
        return getRenderBuffer(audioData.length, audioData);
    }

    private native int getRenderBuffer( int nSize , byte[] audioData);
    private native int getRenderSampleRate();
    private native int getRenderChannels();
    private native int getRenderBitsPerSample();



    /*******
     * volume
     *******/
    /**
     * Get the min, max, and step values of the volume.
     * @param: float[]{min, max, step}
     */
    public void getVolumeRange(float[] o_range)
    {
        int[] volumeRange = new int[3];
        getEffectParamRange(EFFECT_VOLUME, PARAM_LEVEL_RANGE, volumeRange);
        // The native range is in hundredths. For example 0, 100, 1 becomes 0.0, 1.0, 0.01.
        o_range[0] = (float)volumeRange[0] / 100;
        o_range[1] = (float)volumeRange[1] / 100;
        o_range[2] = (float)volumeRange[2] / 100;
    }

    public float getVolume()
    {
        // An index of -1 is passed for parameters that are not per band. Only the equalizer band
        // calls pass a real band index.
        short nVolume = getEffectParam(EFFECT_VOLUME, PARAM_LEVEL, (short)(-1));
        return nVolume / 100.0f;
    }

    public void setVolume(float i_volume)
    {
        // Volume is passed to the native side in hundredths, truncated. For example 0.756 becomes
        // 75.
        short nVolume = (short)(i_volume * 100);
        setEffectParam(EFFECT_VOLUME, PARAM_LEVEL, (short)(-1), nVolume);
    }

    /*******
     * equalizer
     *******/
    /**
     * Get the number of bands of the equalizer.
     * @return: "short"
     */
    public short getEQNumberOfBands()
    {
        return getEffectParam(EFFECT_EQ, PARAM_NUM_INDEXS, (short)(-1));
    }

    /**
     * Get the min and max values of the equalizer.
     * @param: int[]{min, max}
     */
    public void getEQBandLevelRange(int[] o_range)
    {
        getEffectParamRange(EFFECT_EQ, PARAM_LEVEL_RANGE, o_range);
    }

    /**
     * Set the gain of the band of the equalizer.
     */
    public void setEQBandLevel(short band, short nValue)
    {
        setEffectParam(EFFECT_EQ,PARAM_LEVEL,band,nValue);
    }

    /**
     * Get the gain of the band of the equalizer.
     */
    public short getEQBandLevel(short band)
    {
        return getEffectParam(EFFECT_EQ,PARAM_LEVEL,band);
    }

    /**
     * Get the center frequency of the band of the equalizer.
     */
    public int getEQCenterFreq(short band)
    {
        return getEffectParam(EFFECT_EQ,PARAM_CENTER_FREQ,band);
    }

    /**
     * Set the gain of all band.
     */
    public native void setEQLevels(int[] i_level);

    /**
     * Get the gain of all band.
     */
    public native void getEQLevels(int[] o_level);

    /**
     * Get the number of presets.
     */
    public short getEQNumberOfPresets()
    {
        return getEffectParam(EFFECT_EQ, PARAM_GET_NUM_OF_PRESETS, (short)(-1));
    }

    /**
     * Get the current preset.
     */
    public short getEQCurrentPreset()
    {
        return getEffectParam(EFFECT_EQ, PARAM_CURRENT_PRESET, (short)(-1));
    }

    /**
     * Get the name of the preset with a specified preset.
     */
    public String getEQPresetName(short preset)
    {
        // Only presets 0 to 9 and DEFAULT_PRESET (99) have names. Any other value returns an empty
        // string.
        switch(preset)
        {
        case 0:
            return "None";
        case 1:
            return "Pop";
        case 2:
            return "Rock";
        case 3:
            return "Classical";
        case 4:
            return "Jazz";
        case 5:
            return "Folk";
        case 6:
            return "Voice";
        case 7:
            return "Dance";
        case 8:
            return "Treble Boost";
        case 9:
            return "Bass Boost";
        case DEFAULT_PRESET:
            return "Default";
        default:
            return "";
        }
    }

    /**
     * Set the gain of band with the specified preset.
     */
    public void useEQPreset(short preset)
    {
        setEffectParam(EFFECT_EQ,PARAM_CURRENT_PRESET,(short)(-1),preset);
    }

    /**
     * Get the gain of preamp.
     */
    public short getEQPreamp()
    {
        return getEffectParam(EFFECT_EQ, PARAM_PREAMP_LEVEL, (short)(-1));
    }

    /**
     * Set the gain of preamp.
     */
    public void setEQPreamp(short nValue)
    {
        setEffectParam(EFFECT_EQ, PARAM_PREAMP_LEVEL, (short)(-1), nValue);
    }

    /*******
     * balance
     *******/
    /**
     * Get the min and max values of the balance.
     * @param: int[]{min, max}
     */
    public void getBalanceLevelRange(int[] range)
    {
        getEffectParamRange(EFFECT_BALANCE, PARAM_LEVEL_RANGE, range);
    }

    /**
     * Get the current level of the balance.
     */
    public short getBalanceLevel()
    {
        return getEffectParam(EFFECT_BALANCE, PARAM_LEVEL, (short)(-1));
    }

    /**
     * Set the level of the balance.
     */
    public void setBalanceLevel(short nValue)
    {
        setEffectParam(EFFECT_BALANCE, PARAM_LEVEL, (short)(-1), nValue);
    }

    /**
     * Set the level of left and right at the same time.
     */
    public void setVolume(float i_leftVolume, float i_rightVolume)
    {
        float fMaxVolume = i_leftVolume;
        short nBalance = 0;

        if(i_rightVolume > i_leftVolume){
            fMaxVolume = i_rightVolume;
        }

        if(fMaxVolume > 0)
        {
            // Balance runs from -100 (left only) to 100 (right only), relative to the louder side.
            // Example: left 0.5, right 1.0 gives volume 1.0 and balance 50. Two zero volumes give
            // volume 0 and balance 0.
            nBalance = (short)(((i_rightVolume - i_leftVolume) / fMaxVolume) * 100);
        }

        setVolume(fMaxVolume);
        setBalanceLevel(nBalance);
    }

    /*******
     * surround
     *******/
    /**
     * Get the min and max values of the surround.
     * @param: int[]{min, max}
     */
    public void getSurroundLevelRange(int[] range)
    {
        getEffectParamRange(EFFECT_VIRTUALIZER, PARAM_LEVEL_RANGE, range);
    }

    /**
     * Get the current level of the surround.
     */
    public short getSurroundLevel()
    {
        return getEffectParam(EFFECT_VIRTUALIZER, PARAM_LEVEL, (short)(-1));
    }

    /**
     * Set the level of the surround.
     */
    public void setSurroundLevel(short nValue)
    {
        setEffectParam(EFFECT_VIRTUALIZER, PARAM_LEVEL, (short)(-1), nValue);
    }



    /*******
     * bass
     *******/
    /**
     * Get the min and max values of the bass.
     * @param: int[]{min, max}
     */
    public void getBassLevelRange(int[] range)
    {
        getEffectParamRange(EFFECT_BASSBOOST, PARAM_LEVEL_RANGE, range);
    }

    /**
     * Get the current level of the bass.
     */
    public short getBassLevel()
    {
        return getEffectParam(EFFECT_BASSBOOST, PARAM_LEVEL, (short)(-1));
    }

    /**
     * Set the level of the bass.
     */
    public void setBassLevel(short nValue)
    {
        setEffectParam(EFFECT_BASSBOOST, PARAM_LEVEL, (short)(-1), nValue);
    }



    public native void getFreqValueRange(int[] range);

    public void getFreqData( int datacount, int[] freqdata)
    {
        AudioTrack audiotrack = mAudioTrack;
        try
        {
            if (audiotrack == null)
            {
                // With no track, freqdata is zero-filled. It must hold at least datacount entries.
                for (int i =0;i < datacount;i++)
                {
                    freqdata[i] = 0;
                }
                return;
            }
            // Unlike the position, this counts every byte written since prepare, not since the
            // last seek. It is narrowed to int, minus the buffer still queued.
            int lAudioTrackByte = (int)mAudioTrackSum;
            if (lAudioTrackByte >= mBufferSize)
            {
                lAudioTrackByte = lAudioTrackByte - mBufferSize;
            }
            _getFreqData(lAudioTrackByte ,datacount ,freqdata);
        }
        catch (Exception e)
        {
            AudioLog.e(TAG, e.toString());
        }
        return;
    }
    private native void _getFreqData(int audioTrackSum, int datacount, int[] freqdata);
    private native void _setVisualBuffer(int bufferSize);
    public native static void SetPlayerFlag(int type);
    public native void enableEffect(int nEffectType, boolean bEnable);
    public native void bypassResumeAllEffects(boolean bEnable);
    public native void setOnlineDownloadCurpos(long fileCurPos);
    public static native String getVersion();

    /**
    * Get the current level of the ReplayGain.
    */
    public short getReplayGain()
    {
        return getEffectParam(EFFECT_REPLAYGAIN, PARAM_LEVEL, (short)(-1));
    }

    /**
     * Set the level of the ReplayGain.
     */
    public void setReplayGain(short nValue)
    {
        setEffectParam(EFFECT_REPLAYGAIN, PARAM_LEVEL, (short)(-1), nValue);
    }

    /**
     * Get the min and max values of the ReplayGain.
     * @param: int[]{min, max}
     */
    public void getReplayGainRange(int[] range)
    {
        getEffectParamRange(EFFECT_REPLAYGAIN, PARAM_LEVEL_RANGE, range);
    }



    /**
     * Get the number of presets.
     */
    public short getReverbNumberOfPresets()
    {
        return getEffectParam(EFFECT_PRESETREVERB, PARAM_GET_NUM_OF_PRESETS, (short)(-1));
    }

    /**
     * Get the current preset.
     */
    public short getReverbCurrentPreset()
    {
        return getEffectParam(EFFECT_PRESETREVERB,PARAM_CURRENT_PRESET, (short)(-1));
    }

    /**
     * Set the gain of band with the specified preset.
     */
    public void useReverbPreset(short preset)
    {
        setEffectParam(EFFECT_PRESETREVERB,PARAM_CURRENT_PRESET,(short)(-1),preset);
    }




    /**
     * Set a parameter of an effect.
     */
    public native void setEffectParam(int nEffectType, int nparamType, short index, short nvalue);

    /**
     * Get the current value of a parameter of an effect.
     */
    public native short getEffectParam(int nEffectType, int nparamType, short index);

    /**
     * Get the range values of a parameter of an effect.
     */
    public native void getEffectParamRange(int nEffectType, int nparamType, int[] values);


};
