/*
 * Fetches the purchasable product list and the user's VIP product through DataAcquirer, with a
 * ten-minute cache window for both. Each request has a private blocking method and a public method
 * that runs it in a Job on DataRequestThreadPool. The public method reports the result through
 * FirmPaymentListener in onPostRun. The singleton holds no state, so every call builds its request
 * afresh.
 */
package com.baidu.music.manager;

import android.content.Context;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.model.FirmProductList;
import com.baidu.music.model.VipProduct;

public class FirmPaymentManager {

    public interface FirmPaymentListener {
        public void onGetFirmProduct(FirmProductList firmProductList);
        public void onGetVipProduct(VipProduct vipProduct);
    }
    
    /**
     * 600000 ms equals 10 minutes and is passed as the cache time to both requests.
     */
    private static final long CACHE_VAILD_TIME = 600000L;
    
    private static FirmPaymentManager instance;

    /**
     * The Context is not stored; every request takes its own Context argument.
     */
    protected FirmPaymentManager(Context context) {
        
    }

    public static FirmPaymentManager getInstance(Context context) {

        if (instance != null) {
            return instance;
        }

        synchronized (FirmPaymentManager.class) {

            if (instance == null) {
                instance = new FirmPaymentManager(context);
            }

        }
        return instance;
    }

    /**
     * 获取支付产品
     * 
     * @param context 上下文
     * @return 支付产品列表
     */
    private FirmProductList getFirmProduct(Context context) {

        final String url = "https://openapi.baidu.com/rest/2.0/music/user/buyvipcheck?";

        FirmProductList firmProductList = new FirmProductList();

        DataAcquirer<FirmProductList> acquirer = new DataAcquirer<FirmProductList>();

        // The parameter map is null here, where LoginManager passes an empty map.
        FirmProductList ret = acquirer.acquire(context, url, null, firmProductList, CACHE_VAILD_TIME, 3);

        return ret;
    }

    public void getFirmProduct(final Context context, final FirmPaymentListener listener) {
        
        Job job = new Job() {

            FirmProductList firmProductList;

            @Override
            protected void run() {

                firmProductList = getFirmProduct(context);

            }

            @Override
            protected void onPostRun() {
                
                // callback the listener
                
                listener.onGetFirmProduct(firmProductList);

            }

        };

        DataRequestThreadPool.submit(job);
    }
    
    
    private VipProduct getUserProduct(Context context) {

        final String url = "https://openapi.baidu.com/rest/2.0/music/user/userProduct?";

        VipProduct vipProductList = new VipProduct();

        DataAcquirer<VipProduct> acquirer = new DataAcquirer<VipProduct>();

        // Same ten-minute cache time as the product-list request.
        VipProduct ret = acquirer.acquire(context, url, null, vipProductList, CACHE_VAILD_TIME, 3);

        return ret;
    }

    public void getUserProduct(final Context context, final FirmPaymentListener listener) {
        
        Job job = new Job() {

            VipProduct productList;

            @Override
            protected void run() {

                productList = getUserProduct(context);

            }

            @Override
            protected void onPostRun() {
                
                // callback the listener
                
                listener.onGetVipProduct(productList);

            }

        };

        DataRequestThreadPool.submit(job);
    }
    
}
