/*
 * Checks in the background whether the device has a data-flow product and mirrors the answer into
 * PreferencesHelper. startCheckFlowProduct requires NetworkUtil's SIM check and an active mobile
 * network, then runs CheckFlowProduct. Its doInBackground calls UnicomFlowHelper.checkFlowProduct,
 * and its onPostExecute, on the UI thread, stores the result with saveFlowProduct or clears it
 * with resetFlowProduct. Both writers set the same twelve preference keys, so what is stored is
 * either one full result or the cleared values.
 */
package com.baidu.music.flow;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.music.helper.PreferencesHelper;
import com.baidu.music.model.FlowProduct;
import com.baidu.music.util.LogUtil;
import com.baidu.music.util.NetworkUtil;

public class UnicomFlowController {
	
	private Context mContext;
	public static final String TAG = "UnicomFlowController";
	
	public UnicomFlowController(Context context) {
		mContext = context;
	}
	
	/**
	 * Reads mContext from the enclosing controller, which it keeps referenced while running.
	 */
	private class CheckFlowProduct extends AsyncTask<Boolean, Boolean, FlowProduct> {

		@Override
		protected FlowProduct doInBackground(Boolean... params) {
			return new UnicomFlowHelper().checkFlowProduct(mContext);
		}
		@Override
		protected void onPostExecute(FlowProduct result) {
			super.onPostExecute(result);
			// A null or unavailable result clears the stored product as well.
			if(result != null && result.isAvailable()) {
				LogUtil.d(TAG, "check Flow Product!" + result);
				// Only user statuses 1, 2 and 3 are kept; any other value resets the stored
				// product.
				if(result.mUserStatus == 1 || result.mUserStatus == 3 || result.mUserStatus == 2){
					saveFlowProduct(result);
				} else
					resetFlowProduct();
			} else {
				resetFlowProduct();
			}
			return;
        }
	}
	
	public void startCheckFlowProduct(boolean isUnikey){
		if(!NetworkUtil.isUniomSim(mContext)){
			return; // only for Unicom SIM cards
		}
		// Off mobile data no check runs and the stored preferences stay as they were.
		if(NetworkUtil.isUsingMobileNetwork(mContext)) {
	        CheckFlowProduct check = new CheckFlowProduct();
	        check.execute();
		}
	}
	
	public void saveFlowProduct(FlowProduct flowProduct){
		if (flowProduct == null)
			return;
		PreferencesHelper mPreferencesController = PreferencesHelper.getPreferences(mContext);
		// Null or empty string fields are stored as empty strings; the proxy fields below are
		// stored unchanged.
		mPreferencesController.setFlowPhone(TextUtils.isEmpty(flowProduct.mPhoneNo) ? "" : flowProduct.mPhoneNo);
		mPreferencesController.setFlowStartTime(TextUtils.isEmpty(flowProduct.mStartTime) ? "" : flowProduct.mStartTime);
		mPreferencesController.setFlowServiceTime(TextUtils.isEmpty(flowProduct.mServiceTime) ? "" : flowProduct.mServiceTime);
		mPreferencesController.setFlowPhoneSign(TextUtils.isEmpty(flowProduct.mPhoneSign) ? "" : flowProduct.mPhoneSign);
		mPreferencesController.setFlowUserStatus(flowProduct.mUserStatus);
		mPreferencesController.setFlowMemberShip(flowProduct.mMemberShip);
		mPreferencesController.setFlowCheckPhone(true);
		mPreferencesController.setFlowService(true);
		mPreferencesController.setFlowProxyUrl(flowProduct.mAgentUrl);
		mPreferencesController.setFlowProxyPort(flowProduct.mAgentPort);
		mPreferencesController.setFlowProxyWapUrl(flowProduct.mAgentWapUrl);
		mPreferencesController.setFlowProxyWapPort(flowProduct.mAgentWapPort);
	}
	
	/**
	 * The cleared state uses -1 for status and membership, false for both flags and empty strings
	 * elsewhere.
	 */
	public void resetFlowProduct(){
		PreferencesHelper mPreferencesController = PreferencesHelper.getPreferences(mContext);
		mPreferencesController.setFlowPhone("");
		mPreferencesController.setFlowStartTime("");
		mPreferencesController.setFlowServiceTime("");
		mPreferencesController.setFlowPhoneSign("");
		mPreferencesController.setFlowUserStatus(-1);
		mPreferencesController.setFlowMemberShip(-1);
		mPreferencesController.setFlowCheckPhone(false);
		mPreferencesController.setFlowService(false);
		mPreferencesController.setFlowProxyUrl("");
		mPreferencesController.setFlowProxyPort("");
		mPreferencesController.setFlowProxyWapUrl("");
		mPreferencesController.setFlowProxyWapPort("");
	}

}
