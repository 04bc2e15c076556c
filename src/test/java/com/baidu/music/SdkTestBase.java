package com.baidu.music;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.baidu.music.interfaces.OAuthInterface;
import com.baidu.music.manager.OAuthManager;
import com.baidu.music.oauth.OAuthHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.BillingApi;
import stubs.Catalog;
import stubs.StubServer;

/** Starts the stand-in server, puts the device on wifi and initialises the SDK, as a host app would. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    public static final String APP_KEY = "test-app-key";
    public static final String SECRET_KEY = "test-secret-key";
    public static final String SCOPE = "music_media_basic,music_search_basic";

    /** The SDK's singletons keep the first Context they are given, as in an app's one process: every test uses that one. */
    private static Context sContext;
    protected Context context;
    protected final AtomicInteger ordinaryInvalid = new AtomicInteger();
    protected final AtomicInteger accountInvalid = new AtomicInteger();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void initSdk() {
        if (sContext == null) {
            sContext = RuntimeEnvironment.getApplication();
        }
        context = sContext;
        setNetwork(true);
        SDKEngine.getInstance().init(context, APP_KEY, SECRET_KEY, SCOPE, new SDKInterface() {
            @Override
            public void onAccountTokenInvalid() {
                accountInvalid.incrementAndGet();
            }

            @Override
            public void onOrdinaryInvalid() {
                ordinaryInvalid.incrementAndGet();
            }
        });
    }

    protected void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Obtains the app token from the stand-in sign-in server, as an app does after init. */
    protected void authorize() {
        final int[] result = {Integer.MIN_VALUE};
        OAuthManager.getInstance(context).authorize(new OAuthInterface.onAuthorizeFinishListener() {
            @Override
            public void onAuthorizeFinish(int status) {
                result[0] = status;
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != Integer.MIN_VALUE;
            }
        });
    }

    /**
     * Logs a user in as LoginManager's sign-in page does, without the WebView: asks the stand-in's authorize endpoint for a
     * user token and stores the redirect it answers with through the SDK's own OAuthHelper.saveToken. Each call is a new user.
     * The app is authorised first unless its token is still valid (a CatalogTestBase test has authorised it already).
     */
    protected void logIn() {
        if (OAuthManager.getInstance(context).validate() <= 0) {
            authorize();
        }
        OAuthHelper.saveToken(context, redirectOf("https://openapi.baidu.com/oauth/2.0/authorize?response_type=token"
                + "&client_id=" + APP_KEY + "&redirect_uri=" + OAuthHelper.REDIRECT_URI + "&display=mobile&scope=music_userdata_basic"
                + "&confirm_login=1"));
    }

    /** Opens the URL without following redirects and returns where its answer redirects to (its Location header). */
    protected static String redirectOf(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            return location;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Writes a catalog song's file, as the stand-in server serves it under /file/song/<id>.wav, to the given file. */
    protected static File songFile(String songId, File file) {
        try {
            Files.write(file.toPath(), Catalog.songFile(songId));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** Logs a new user in and, by the billing stand-in's test call, makes that user a paying one. */
    protected void logInPaying() {
        logIn();
        BillingApi.setPaid(OAuthHelper.getToken(context, "user_implicit_grant_token").getAccessToken(), true);
    }

    /** Runs the main looper until the condition holds (callbacks of background jobs arrive there). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * As await, but the clock goes on with real time: playback's render loop polls on it, so a song only advances while
     * the clock does.
     */
    public static void awaitPlayback(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
