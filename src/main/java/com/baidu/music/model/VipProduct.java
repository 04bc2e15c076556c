/*
 * Parses a VIP product response. On success it reads the product groups from result.product as
 * FirmProductList entries; otherwise it keeps "result" as a plain string. calculateMemSize sums
 * the size of each product group and ignores mResult.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipProduct extends BaseObject{
	
	private List<FirmProductList> mItems;
	private String mResult;
	
	private void setItems(List<FirmProductList> list) {
		this.mItems = list;
	}
	
	public List<FirmProductList> getItems(){
		return this.mItems;
	}
	
	public String getResult(){
		return this.mResult;
	}
	
	public long calculateMemSize(){
		long size = 0;
		
		if(CollectionUtil.isEmpty(mItems)){
			return size;
		}
		
		FirmProductList pList;
		Iterator<FirmProductList> iter = mItems.iterator();
		while(iter.hasNext()){
			pList = iter.next();
			if(pList != null){
				size += pList.calculateMemSize();
			}
		}
		return size;
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		// Chooses the branch by the error code the object already holds when parse runs, not by
		// any code in jsonObj.
		if(getErrorCode() == OK){
			try {
				// A missing or non-object "result" throws JSONException. It is caught and printed,
				// and mItems keeps its earlier value.
				JSONObject jsonResult = jsonObj.getJSONObject("result");
				JSONArray array = jsonResult.optJSONArray("product");
				JSONHelper<FirmProductList> helper = new JSONHelper<FirmProductList>();
				List<FirmProductList> list = helper.parseJSONArray(array, new FirmProductList());
				setItems(list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			try {
				// getString converts a non-string "result" to text, and throws only when the key
				// is missing, which leaves mResult unchanged.
				mResult = jsonObj.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
