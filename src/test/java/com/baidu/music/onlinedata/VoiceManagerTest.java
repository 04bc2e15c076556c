/*
 * Checks that the online manager engine hands out a non-null voice manager, and that a second
 * request with the same context returns that very instance.
 */
package com.baidu.music.onlinedata;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.baidu.music.SdkTestBase;

import org.junit.Test;

public class VoiceManagerTest extends SdkTestBase {
    @Test
    public void theEngineGivesTheOneVoiceManager() {
        OnlineManagerEngine engine = OnlineManagerEngine.getInstance(context);
        VoiceManager voice = engine.getVoiceManager(context);
        assertNotNull(voice);
        assertSame(voice, engine.getVoiceManager(context));
    }
}
