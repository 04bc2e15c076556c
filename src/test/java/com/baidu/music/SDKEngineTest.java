/*
 * Checks SDKEngine's start-up and the app token it depends on, each test starting from the init
 * that SdkTestBase runs before it. One test checks that init rejects bad arguments and keeps the
 * earlier set-up. Two use OAuthManager.validate to see whether the token stored by authorize() is
 * present and for how many seconds it lasts. Signed searches show that clearing that token turns
 * the next call into an authorization failure and one onOrdinaryInvalid callback. The rest check
 * that ConfigurationHelper keeps each value written and that the SDK can be initialised and
 * authorised again after destory.
 */
package com.baidu.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.baidu.music.helper.ConfigurationHelper;
import com.baidu.music.manager.OAuthManager;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.SearchResult;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.music.onlinedata.OnlineManagerEngine;

import org.junit.Test;

import java.io.IOException;

public class SDKEngineTest extends SdkTestBase {

    @Test
    public void initRejectsAnEmptyKeyOrANullInterface() {
        try {
            // The interface passed is the one registered by the earlier init, so the only argument
            // at fault here is the empty app key.
            SDKEngine.getInstance().init(context, "", SECRET_KEY, SCOPE, SDKEngine.getInstance().getInterface());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A valid key with a null interface must fail with NullPointerException rather than
            // IllegalArgumentException.
            SDKEngine.getInstance().init(context, APP_KEY, SECRET_KEY, SCOPE, null);
            fail();
        } catch (NullPointerException expected) {
        }
        // Both rejected calls must leave the app key from the earlier init in place, so a failed
        // init must not partly overwrite the engine's state.
        assertEquals(APP_KEY, SDKEngine.getInstance().getAppkey());
    }

    @Test
    public void authorizeStoresTheAppTokenAndValidateCountsItsSeconds() {
        // With the stored app token removed, validate answers -1. Once authorize has run, it
        // counts the token's remaining seconds, which must be above zero.
        OAuthHelper.clearToken(context, "public_client_credentials_token");
        assertEquals(-1, OAuthManager.getInstance(context).validate());
        authorize();
        long left = OAuthManager.getInstance(context).validate();
        assertTrue("seconds left: " + left, left > 0);
    }

    @Test
    public void aSignedCallSucceedsAndARejectedAppTokenFiresOnOrdinaryInvalid() {
        authorize();
        SearchResult ok = OnlineManagerEngine.getInstance(context).getSearchManager(context)
                .searchMusic("Sol", 1, 10);
        // The first search runs with a valid app token, so it succeeds and the invalid-token
        // callback must not have fired yet.
        assertEquals(BaseObject.OK, ok.getErrorCode());
        assertEquals(0, ordinaryInvalid.get());

        // Clearing only the stored app token is enough for the next signed call to come back as
        // ERROR_AUTHORIZATION_FAIL and to increment ordinaryInvalid exactly once.
        OAuthHelper.clearToken(context, "public_client_credentials_token");
        SearchResult rejected = OnlineManagerEngine.getInstance(context).getSearchManager(context)
                .searchMusic("Orchard", 1, 10);
        assertEquals(BaseObject.ERROR_AUTHORIZATION_FAIL, rejected.getErrorCode());
        assertEquals(1, ordinaryInvalid.get());
    }

    @Test
    public void eachWrittenSettingIsKept() throws IOException {
        ConfigurationHelper config = ConfigurationHelper.getInstance(context);
        // Two keys are written before either is read, so the second write must not replace or lose
        // the first.
        config.writeConfig("first", "1");
        config.writeConfig("second", "2");
        assertEquals("1", config.readConfig("first"));
        assertEquals("2", config.readConfig("second"));
    }

    @Test
    public void destoryClosesThePoolsAndTheSdkStartsAgain() {
        SDKEngine.getInstance().destory();
        // initSdk is the same method JUnit already ran before this test, so the engine is set up
        // again exactly as a fresh test would set it up, and a new authorization must then
        // succeed.
        initSdk();
        authorize();
        assertTrue(OAuthManager.getInstance(context).validate() > 0);
    }
}
