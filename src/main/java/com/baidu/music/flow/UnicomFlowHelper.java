/*
 * Asks a remote REST method for the device's flow product and keeps a local serialized history of
 * product records. checkFlowProduct identifies the device by the stored phone number or, without
 * one, by a generated key, adds the IMSI when known and lets DataAcquirer fill a FlowProduct.
 * saveFlowStatus and loadFlowStatus share one file, the cache path followed by "flow", holding a
 * serialized FlowObject. Saving reads the list through loadFlowStatus, replaces or appends the
 * record for the current preference phone number, and rewrites the whole list.
 */
package com.baidu.music.flow;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.helper.PreferencesHelper;
import com.baidu.music.model.FlowObject;
import com.baidu.music.model.FlowProduct;
import com.baidu.music.player.Configuration;
import com.baidu.music.util.DeviceUtil;
import com.baidu.utils.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UnicomFlowHelper {
	
	private static final String mFlowName = "flow";
		
	public FlowProduct checkFlowProduct(Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		String url = "https://api.music.example/v1/restserver/ting?from=android&version=5.5.2.3&method=baidu.ting.flow.checkProduct&";
		
		PreferencesHelper pc = PreferencesHelper.getPreferences(context);
		String phoneNo = pc.getFlowPhone();
		// A stored phone number takes priority; only without it is a unikey sent.
		if(!TextUtils.isEmpty(phoneNo)) {
			params.put("phone_no", phoneNo);
		} else {
			params.put("unikey", getUnikey(context));
		}
		String imsi = DeviceUtil.getImsi(context);
		if(!TextUtils.isEmpty(imsi))
			params.put("imsi", imsi);
		
		FlowProduct mData = new FlowProduct();
		DataAcquirer<FlowProduct> acquirer = new DataAcquirer<FlowProduct>();
		// The acquired object replaces the blank FlowProduct passed in and is returned as is.
		mData = acquirer.acquire(context, url, params, mData, 0L);
		return mData;
	}
	
	/**
	 * The key is the uppercase MD5 of current milliseconds followed by the device id, e.g. time
	 * 1000 and id "abc" hash "1000abc"; the time part gives a new key on each call.
	 */
	private String getUnikey(Context context) {
		long datetime = new Date().getTime();
		String deviceId = new DeviceUtil(context).getDeviceId();
		StringBuilder sb = new StringBuilder();
		sb.append(datetime);
		sb.append(deviceId);
		String keySource = sb.toString();
		return MD5Util.encode(keySource).toUpperCase();
	}
	
	/**
	 * Nothing is written when no list exists yet and no phone number is stored.
	 */
	public static void saveFlowStatus(Context context) {
		List<FlowProduct> mList;
		PreferencesHelper pc = PreferencesHelper.getPreferences(context);
		FlowObject plo;
		FileOutputStream fs = null;
		ObjectOutputStream os = null;
		try {
			mList = loadFlowStatus(context);
			// Null covers both a missing file and a failed read in loadFlowStatus.
			if(mList == null || mList.size() == 0) {
				if(TextUtils.isEmpty(pc.getFlowPhone()))
					return;
				mList = new ArrayList<FlowProduct>();
				FlowProduct moudle = new FlowProduct();
				moudle.mPhoneNo = pc.getFlowPhone();
				moudle.mUserStatus = pc.getFlowUserStatus();
				moudle.mAgentUrl = pc.getFlowProxyUrl();
				moudle.mAgentPort = pc.getFlowProxyPort();
				moudle.mAgentWapUrl = pc.getFlowProxyWapUrl();
				moudle.mAgentWapPort = pc.getFlowProxyWapPort();
				moudle.mImsi = DeviceUtil.getImsi(context);
				mList.add(moudle);
			} else {
				// pos is only used when add is false, i.e. when some record matched the current
				// phone number.
				int pos = 0;
				boolean add = true;
				// the last entry with the current phone number is replaced
				for(FlowProduct fp : mList) {
					if(fp.mPhoneNo.equals(pc.getFlowPhone())) {
						add = false;
						pos = mList.indexOf(fp);
					}
				}
				FlowProduct newModule = new FlowProduct();
				newModule.mPhoneNo = pc.getFlowPhone();
				newModule.mUserStatus = pc.getFlowUserStatus();
				newModule.mAgentUrl = pc.getFlowProxyUrl();
				newModule.mAgentPort = pc.getFlowProxyPort();
				newModule.mAgentWapUrl = pc.getFlowProxyWapUrl();
				newModule.mAgentWapPort = pc.getFlowProxyWapPort();
				newModule.mImsi = DeviceUtil.getImsi(context);
				// Removing before appending moves the updated record to the end, e.g. [A, B] with
				// current phone A becomes [B, A'].
				if(!add)
					mList.remove(pos);
				mList.add(newModule);
			}
			plo = new FlowObject(mList);
			// The cache path and file name are joined without a separator, so the path must
			// already end in one.
			fs = new FileOutputStream(Configuration.getInstance(context)
	                .getCachePath() + mFlowName);
			os = new ObjectOutputStream(fs);
			os.writeObject(plo);
			os.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns null when the file is missing or reading or casting fails, so callers must handle
	 * null as well as an empty list.
	 */
	public static List<FlowProduct> loadFlowStatus(Context context) {
		List<FlowProduct> mList = new ArrayList<FlowProduct>();
		final File file = new File(Configuration.getInstance(context)
                .getCachePath() + mFlowName);
		if (!file.exists())
			return null;
		FlowObject plo;
		FileInputStream fs = null;
		ObjectInputStream is = null;
		try {
			fs = new FileInputStream(file);
			is = new ObjectInputStream(fs);
			plo = (FlowObject) is.readObject();
			synchronized (mList) {
				// Hands back the list held inside the deserialized FlowObject, not a copy.
				mList = plo.mList;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mList;
	}
}
