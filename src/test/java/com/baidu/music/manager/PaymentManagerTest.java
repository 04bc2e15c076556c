/*
 * Tests VIP payment: fetching products, paying through MobileSecurePayer, and the result code the
 * registered listener hears. products waits for getProducts to answer, and pay registers a
 * listener, pays from a new Activity and waits for exactly one result.
 * MobileSecurePayer.setResultStatus picks the status the payment app returns, and requests to the
 * billing server are read from Recorder under "billing", cleared before each payment checked. The
 * @After method sets the status back to null and removes the listener, so later tests start
 * unpaid.
 */
package com.baidu.music.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.baidu.music.SdkTestBase;
import com.baidu.music.login.LoginManager;
import com.baidu.music.model.Product;
import com.baidu.music.model.ProductList;
import com.baidu.music.payment.alipay.MobileSecurePayer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.Recorder;
import stubs.Request;

public class PaymentManagerTest extends SdkTestBase {
    /**
     * Codes in arrival order; listen clears it before each payment, so a test reads only that
     * payment's results.
     */
    private final List<Integer> results = new ArrayList<Integer>();

    @After
    public void unpaidAgain() {
        MobileSecurePayer.setResultStatus(null);
        PaymentManager.getInstance(context).unregisterPaymentListener();
    }

    @Test
    public void aLoggedInUserIsOfferedTheVipTerms() {
        logIn();
        List<Product> products = products();
        assertTrue(products.size() >= 2);
        Product first = products.get(0);
        // The first two products must be VIP with month 1 and money 15, then month 3 and money 40.
        assertEquals("VIP 1 15", first.name + " " + first.month + " " + first.money);
        assertEquals("VIP 3 40", products.get(1).name + " " + products.get(1).month + " " + products.get(1).money);
    }

    @Test
    public void aPaymentGetsAnOrderAndEndsUnpaid() {
        logIn();
        Product product = products().get(1);
        Recorder.clear();
        // With no result status set, paying for the 3-month product must send one trade request
        // carrying month=3 and end PAYMENT_FAILED.
        assertEquals(StatusCode.PAYMENT_FAILED, pay(product));
        List<Request> sent = Recorder.received("billing");
        assertEquals(1, sent.size());
        assertEquals("/rest/2.0/music/pay/trade", sent.get(0).path);
        assertEquals("3", sent.get(0).param("month"));
    }

    @Test
    public void aSuccessFromThePaymentAppIsCheckedWithTheServerWhichNeverConfirms() {
        logIn();
        Product product = products().get(0);
        // With status 9000 the payer's result is posted to the callback path, its content starting
        // resultStatus={9000};memo=, yet for this user the payment still ends PAYMENT_FAILED.
        MobileSecurePayer.setResultStatus("9000");
        Recorder.clear();
        assertEquals(StatusCode.PAYMENT_FAILED, pay(product));
        List<Request> sent = Recorder.received("billing");
        assertEquals("/rest/2.0/music/pay/callback", sent.get(sent.size() - 1).path);
        assertTrue(sent.get(sent.size() - 1).param("content").startsWith("resultStatus={9000};memo="));

        // 6001 must come back as CANCEL and 6002 as NETWORK_ERROR.
        MobileSecurePayer.setResultStatus("6001");
        assertEquals(StatusCode.CANCEL, pay(product));
        MobileSecurePayer.setResultStatus("6002");
        assertEquals(StatusCode.NETWORK_ERROR, pay(product));
    }

    @Test
    public void aPayingUsersSuccessFromThePaymentAppIsConfirmed() {
        // logInPaying signs in a user whose payment the server confirms, so 9000 gives
        // PAYMENT_SUCCESS.
        logInPaying();
        MobileSecurePayer.setResultStatus("9000");
        assertEquals(StatusCode.PAYMENT_SUCCESS, pay(products().get(0)));
    }

    @Test
    public void withoutALoggedInUserPayReportsUnloginAndAsksNothing() {
        LoginManager.getInstance(context).logout();
        Product product = new Product();
        product.month = "1";
        Recorder.clear();
        listen();
        // pay is called directly rather than through the helper, whose validate assertion would
        // fail while logged out; UNLOGIN must already be heard when the call returns, with no
        // billing request sent.
        PaymentManager.getInstance(context).pay(product, Robolectric.buildActivity(Activity.class).get());
        assertEquals(1, results.size());
        assertEquals(StatusCode.UNLOGIN, (int) results.get(0));
        assertTrue(Recorder.received("billing").isEmpty());
    }

    private List<Product> products() {
        final ProductList[] list = {null};
        PaymentManager.getInstance(context).getProducts(new PaymentManager.GetProductListener() {
            @Override
            public void onGetProducts(ProductList products) {
                list[0] = products;
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list[0] != null;
            }
        });
        return list[0].products;
    }

    private void listen() {
        results.clear();
        PaymentManager.getInstance(context).registerPaymentListener(new PaymentManager.PaymentListener() {
            @Override
            public void onGetResult(int code) {
                results.add(code);
            }
        });
    }

    /** Pays with a listener registered and returns the one result it hears. */
    private int pay(Product product) {
        // Paying needs a valid user token, so the helper checks it first.
        assertTrue(LoginManager.getInstance(context).validate() > 0);
        listen();
        PaymentManager.getInstance(context).pay(product, Robolectric.buildActivity(Activity.class).get());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        // A second result would mean the listener was told twice for one payment.
        assertEquals(1, results.size());
        return results.get(0);
    }
}
