/*
 * Checks UnicomFlowController's handling of a stored flow subscription. Before each test, after
 * SdkTestBase has initialised the SDK on wifi, the SIM operator is set to 46001 and a subscribed
 * FlowProduct for PHONE is saved, so PreferencesHelper reports flow-free use. Each test then
 * re-initialises the SDK itself through startSdk. On mobile data, init makes one "flow" check and
 * the answer clears the stored product. On wifi, no check is made and the product stays. The
 * product is reset after every test so that the shared preferences do not carry it into other
 * tests.
 */
package com.baidu.music.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.baidu.music.SDKEngine;
import com.baidu.music.SdkTestBase;
import com.baidu.music.helper.PreferencesHelper;
import com.baidu.music.model.FlowProduct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.Callable;

import stubs.Recorder;
import stubs.Request;

public class UnicomFlowControllerTest extends SdkTestBase {
    private static final String PHONE = "13000000001";
    private PreferencesHelper prefs;

    @Before
    public void subscribeOnAUnicomSim() {
        // 46001 is set as the SIM operator, and every test in this class runs with it.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        prefs = PreferencesHelper.getPreferences(context);
        FlowProduct subscribed = new FlowProduct();
        subscribed.mPhoneNo = PHONE;
        subscribed.mUserStatus = FlowProduct.INT_ORDER;
        // Saving a product with INT_ORDER status is what makes isFlowFree true. The assertion
        // confirms the starting state before any init runs.
        new UnicomFlowController(context).saveFlowProduct(subscribed);
        assertTrue(prefs.isFlowFree());
        // Recorder is cleared after the set-up so that any "flow" request counted later comes from
        // the test's own init.
        Recorder.clear();
    }

    @After
    public void unsubscribe() {
        new UnicomFlowController(context).resetFlowProduct();
    }

    @Test
    public void initOnMobileDataChecksTheStoredPhoneAndResetsTheUnsubscribedProduct() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This replaces the wifi network from initSdk with mobile data before the SDK is started
        // again.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        startSdk();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A user status of -1 marks the end of the check, so the request list and the
                // cleared preferences are only read after it.
                return prefs.getFlowUserStatus() == -1;
            }
        });
        List<Request> checks = Recorder.received("flow");
        assertEquals(1, checks.size());
        // Exactly one check is expected, it must be sent over HTTPS, and it must carry the phone
        // number saved in set-up.
        assertTrue(checks.get(0).https);
        assertEquals(PHONE, checks.get(0).param("phone_no"));
        assertEquals("", prefs.getFlowPhone());
        assertFalse(prefs.getFlowService());
        assertFalse(prefs.isFlowFree());
    }

    @Test
    public void onWifiNoCheckIsMadeAndTheStoredProductStays() throws Exception {
        startSdk();
        // Nothing can be awaited when no request is expected, so a fixed 300 ms pause gives the
        // background work time to send a check if it was going to.
        Thread.sleep(300);
        assertTrue(Recorder.received("flow").isEmpty());
        assertEquals(PHONE, prefs.getFlowPhone());
        assertTrue(prefs.isFlowFree());
    }

    @Test
    public void theMyMusicTipsAreStored() {
        prefs.setFlowMyMusicFirstTip(true);
        assertTrue(prefs.getFlowMyMusicFirstTip());
        prefs.setFlowMyMusicSecondTip(true);
        assertTrue(prefs.getFlowMyMusicSecondTip());
    }

    /**
     * init is called again with the interface already registered, so the invalid-token counters
     * from SdkTestBase keep counting.
     */
    private void startSdk() {
        SDKEngine.getInstance().init(context, APP_KEY, SECRET_KEY, SCOPE, SDKEngine.getInstance().getInterface());
    }
}
