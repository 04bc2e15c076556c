/*
 * Tests sign-in through the SDK's WebView dialog and the user calls that rest on the stored user
 * token. openLogin builds a HostActivity, calls login and returns the dialog it shows;
 * followAuthorizePage then takes the URL the WebView loaded, gets its redirect through redirectOf
 * and hands it to the WebView's client, as a navigating page would. The recorder listener appends
 * each outcome to outcomes, so every test asserts the exact sequence of success, failed and cancel
 * callbacks. Other tests cover the app token request, logout, and a user token the server never
 * issued.
 */
package com.baidu.music.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.music.SDKEngine;
import com.baidu.music.SdkTestBase;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.OAuthException;
import com.baidu.music.model.User;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.music.util.WebviewDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class LoginManagerTest extends SdkTestBase {
    /**
     * Redirect URI given to login; a successful authorize page redirects to it with the token in
     * the part after #.
     */
    private static final String REDIRECT = "bdconnect://success";

    /**
     * Filled by recorder in call order; its toString gives e.g. "[success]" or "[failed, failed]"
     * for the assertions.
     */
    private final List<String> outcomes = new ArrayList<String>();

    private final LoginManager.LoginInterface recorder = new LoginManager.LoginInterface() {
        @Override
        public void onLoginSuccess() {
            outcomes.add("success");
        }

        @Override
        public void onLoginFailed() {
            outcomes.add("failed");
        }

        @Override
        public void onCancel() {
            outcomes.add("cancel");
        }
    };

    /**
     * The host app's Activity. Robolectric gives each test a new Application with its own files, while the SDK's
     * singletons keep the first test's Context; as in an app's one process, the Activity shares that Context's preferences.
     */
    public static class HostActivity extends Activity {
        /**
         * Set by openLogin before the Activity is built, since getSharedPreferences reads it.
         */
        static Context sApp;

        @Override
        public SharedPreferences getSharedPreferences(String name, int mode) {
            return sApp.getSharedPreferences(name, mode);
        }
    }

    private LoginManager manager() {
        return LoginManager.getInstance(context);
    }

    /** Opens the sign-in dialog from an Activity, as an app does. */
    private WebviewDialog openLogin() {
        HostActivity.sApp = context;
        // setup() takes the Activity through create, start and resume before login opens the
        // dialog from it.
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        manager().login(activity, REDIRECT, recorder);
        // The cast takes the latest dialog Robolectric recorded to be the one login opened.
        WebviewDialog dialog = (WebviewDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static WebView webView(WebviewDialog dialog) {
        // The WebView is read as the first child of the dialog's content view.
        return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Plays the page: asks the stand-in for the authorize page the WebView loaded and hands its redirect to the WebView's client. */
    private String followAuthorizePage(WebviewDialog dialog) throws Exception {
        WebView webView = webView(dialog);
        // redirectOf is given the URL the WebView loaded last and must return REDIRECT followed by
        // a # fragment; the assertion message shows the location when it does not.
        String location = redirectOf(shadowOf(webView).getLastLoadedUrl());
        assertTrue(location, location.startsWith(REDIRECT + "#"));
        // The redirect is delivered to the WebView's client the way a page navigating to it would
        // reach it; the outcome is then read from outcomes.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
        return location;
    }

    private void logInThroughTheDialog() throws Exception {
        authorize();
        followAuthorizePage(openLogin());
        assertEquals("[success]", outcomes.toString());
    }

    @Test
    public void loginStoresTheUserTokenOfTheRedirect() throws Exception {
        // Logging out first means the token checked at the end can only have come from this
        // redirect.
        manager().logout();
        authorize();
        WebviewDialog dialog = openLogin();
        String location = followAuthorizePage(dialog);
        assertEquals("[success]", outcomes.toString());
        assertFalse(dialog.isShowing());
        // validate is positive while a user token is held and negative after a failed login or a
        // logout, as the other tests assert.
        assertTrue(manager().validate() > 0);
        String token = OAuthHelper.getToken(context, OAuthHelper.USER_AUTHORITY).getAccessToken();
        // The stored token must be the one in the redirect's fragment, where it is followed by &.
        assertTrue(location, location.contains("access_token=" + token + "&"));
    }

    @Test
    public void anUnknownClientOrAFailedPageFailsTheLogin() throws Exception {
        manager().logout();
        // The engine is re-initialised with an unknown app key, keeping the secret, scope and
        // interface, so the redirect from the authorize page must end this login as failed with no
        // valid user token.
        SDKEngine.getInstance().init(context, "never-authorized-key", SECRET_KEY, SCOPE, SDKEngine.getInstance().getInterface());
        followAuthorizePage(openLogin());
        assertEquals("[failed]", outcomes.toString());
        assertTrue(manager().validate() < 0);

        WebviewDialog dialog = openLogin();
        WebView webView = webView(dialog);
        // A host-lookup error reported to the client for the loaded URL must fail the second login
        // too and close its dialog.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host lookup",
                shadowOf(webView).getLastLoadedUrl());
        assertEquals("[failed, failed]", outcomes.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anAppTokenRequestThatGetsNoTokenReportsAnError() {
        // Integer.MIN_VALUE marks that no status has arrived yet, since await polls for a change.
        final int[] status = {Integer.MIN_VALUE};
        // With an empty third argument the request gets no token, so the callback must report
        // OAuthException.ERROR_UNKNOWN.
        OAuthHelper.requestClientCredentialsToken(context, APP_KEY, "", SCOPE, s -> status[0] = s);
        await(() -> status[0] != Integer.MIN_VALUE);
        assertEquals(OAuthException.ERROR_UNKNOWN, status[0]);
    }

    @Test
    public void cancellingTheDialogReachesTheCaller() {
        // Cancelling the dialog must reach the recorder's onCancel; the callback may come later,
        // so the test waits for it.
        openLogin().cancel();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !outcomes.isEmpty();
            }
        });
        assertEquals("[cancel]", outcomes.toString());
    }

    @Test
    public void theLoggedInUserIsKnownSyncAndThroughTheListener() throws Exception {
        logInThroughTheDialog();
        User user = manager().getUser(context);
        assertEquals(BaseObject.OK, user.getErrorCode());
        assertTrue(user.getUid().length() > 0);
        // A newly signed-in user is expected to be named "user" followed by the uid and to have
        // VIP level 0.
        assertEquals("user" + user.getUid(), user.getName());
        User vip = manager().getUserVipLevel(context);
        assertEquals(BaseObject.OK, vip.getErrorCode());
        assertEquals(0, vip.getLevel());

        // got[0] takes the user from onGetUser and got[1] the level from onGetUserLevel; both
        // calls answer through the same listener, so the wait needs both slots filled.
        final User[] got = new User[2];
        LoginManager.LoginInterface.onGetUserListener listener = new LoginManager.LoginInterface.onGetUserListener() {
            @Override
            public void onGetUser(User u) {
                got[0] = u;
            }

            @Override
            public void onGetUserLevel(User u) {
                got[1] = u;
            }
        };
        manager().getUser(context, listener);
        manager().getUserVipLevelSync(context, listener);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got[0] != null && got[1] != null;
            }
        });
        assertEquals(user.getUid(), got[0].getUid());
        assertEquals(BaseObject.OK, got[1].getErrorCode());
        assertEquals(0, got[1].getLevel());
    }

    @Test
    public void afterLogoutUserCallsReportNoOneLoggedIn() throws Exception {
        logInThroughTheDialog();
        manager().logout();
        assertTrue(manager().validate() < 0);
        // With no user signed in, the sync calls return null and the async call must still invoke
        // its listener, with null.
        assertNull(manager().getUser(context));
        assertNull(manager().getUserVipLevel(context));
        final boolean[] called = {false};
        // got starts with a non-null User so assertNull proves the listener was handed null, and
        // called tells the wait the listener ran.
        final User[] got = {new User()};
        manager().getUser(context, new LoginManager.LoginInterface.onGetUserListener() {
            @Override
            public void onGetUser(User u) {
                got[0] = u;
                called[0] = true;
            }

            @Override
            public void onGetUserLevel(User u) {
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return called[0];
            }
        });
        assertNull(got[0]);
    }

    @Test
    public void aUserTokenTheServerNeverIssuedFiresOnAccountTokenInvalid() {
        // A user token saved for the app key that the server never issued must make getUser fail
        // with ERROR_AUTHORIZATION_FAIL, raise the account-token-invalid counter and leave the
        // ordinary one at 0.
        OAuthHelper.saveToken(context, APP_KEY, SECRET_KEY, "never-issued-token", "", "", 3600);
        User user = manager().getUser(context);
        assertEquals(BaseObject.ERROR_AUTHORIZATION_FAIL, user.getErrorCode());
        assertTrue(accountInvalid.get() > 0);
        assertEquals(0, ordinaryInvalid.get());
    }
}
