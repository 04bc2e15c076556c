package com.baidu.music.onlinedata;

import com.baidu.music.SdkTestBase;

import org.junit.Before;

import java.util.concurrent.atomic.AtomicReference;

/** Authorises the app before each test, as an app does before browsing, and waits for what a listener is handed. */
public abstract class CatalogTestBase extends SdkTestBase {
    protected final AtomicReference<Object> got = new AtomicReference<Object>();
    protected OnlineManagerEngine engine;

    @Before
    public void authorizeApp() {
        authorize();
        engine = OnlineManagerEngine.getInstance(context);
    }

    /** The next answer handed to a listener (callbacks arrive on the main looper). */
    @SuppressWarnings("unchecked")
    protected <T> T answer() {
        await(() -> got.get() != null);
        return (T) got.getAndSet(null);
    }
}
