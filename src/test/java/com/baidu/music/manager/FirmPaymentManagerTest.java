/*
 * Signs a user in and asks the firm payment manager for the firm product list and the user's
 * bought products at once, through one listener. Each callback fills its own slot of answers, and
 * the test waits until both are set. The product list must be OK, named VIP of type comm, with at
 * least two items; the bought products must be OK with a null item list.
 */
package com.baidu.music.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.music.SdkTestBase;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.FirmProductList;
import com.baidu.music.model.VipProduct;
import com.baidu.music.onlinedata.OnlineManagerEngine;

import org.junit.Test;

import java.util.concurrent.Callable;

public class FirmPaymentManagerTest extends SdkTestBase {

    @Test
    public void theUserMayBuyTheVipProductAndHasBoughtNothing() {
        logIn();
        // answers[0] takes the FirmProductList and answers[1] the VipProduct; the casts below rely
        // on that order.
        final Object[] answers = {null, null};
        FirmPaymentManager.FirmPaymentListener listener = new FirmPaymentManager.FirmPaymentListener() {
            @Override
            public void onGetFirmProduct(FirmProductList firmProductList) {
                answers[0] = firmProductList;
            }

            @Override
            public void onGetVipProduct(VipProduct vipProduct) {
                answers[1] = vipProduct;
            }
        };
        FirmPaymentManager manager = OnlineManagerEngine.getInstance(context).getFirmPaymentManager(context);
        manager.getFirmProduct(context, listener);
        manager.getUserProduct(context, listener);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers[0] != null && answers[1] != null;
            }
        });
        FirmProductList offer = (FirmProductList) answers[0];
        assertEquals(BaseObject.OK, offer.getErrorCode());
        assertEquals("VIP comm", offer.getName() + " " + offer.getType());
        assertTrue(offer.getItems().size() >= 2);
        VipProduct bought = (VipProduct) answers[1];
        assertEquals(BaseObject.OK, bought.getErrorCode());
        assertNull(bought.getItems());
    }
}
