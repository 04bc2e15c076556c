/*
 * Models a product listing reply. On success it reads a product's name, type and description and
 * its "detail" array of Product items; on failure it keeps only the raw "result" string.
 * calculateMemSize estimates size as string lengths plus each Product's estimate.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirmProductList extends BaseObject {
	public final String VIP_COMMON = "comm";
	public final String VIP_GOLD = "gold";

	private String mResult;
	private String mName;
	private String mType;
	private String mDesc;
	private List<Product> mItems;

	public String getResult() {
		return mResult;
	}

	public String getName() {
		return mName;
	}

	public String getType() {
		return mType;
	}

	public String getDesc() {
		return mDesc;
	}
	
	private void setItems(List<Product> items) {
		mItems = items;
	}
	
	public List<Product> getItems() {
		return mItems;
	}

	@Override
	public long calculateMemSize() {
		// Counts the characters of the four strings, then adds each non-null Product's estimate; a
		// null or empty item list stops at the string total.
		long len = 0;
		len += mName == null ? 0 : mName.length();
		len += mDesc == null ? 0 : mDesc.length();
		len += mType == null ? 0 : mType.length();
		len += mResult == null ? 0 : mResult.length();
		if(CollectionUtil.isEmpty(mItems))	{
			return len;
		}
		for (Product product : mItems) {
			if (product != null) {
				len += product.calculateMemSize();
			}
		}
		return len;
	}


	@Override
	protected void parse(JSONObject jsonObj) {
		if(getErrorCode() == OK) {
			try	{
				// Accepts two reply shapes: product data nested under result.product, or the same
				// keys at the top level. If result or product is missing or is not an object, a
				// JSONException is thrown before any field is assigned; it is caught and printed,
				// and all fields keep their prior values.
				if(jsonObj.has("result")) {
					JSONObject jsonResult = jsonObj.getJSONObject("result");
					JSONObject jsonProduct = jsonResult.getJSONObject("product");
					mName = jsonProduct.optString("name");
					mType = jsonProduct.optString("type");
					mDesc = jsonProduct.optString("desc");			
					// 得到arraynode
					JSONArray array = jsonProduct.optJSONArray("detail");
					List<Product> list = new JSONHelper<Product>().parseJSONArray(array, new Product());
					setItems(list);
				} else {
					mName = jsonObj.optString("name");
					mType = jsonObj.optString("type");
					mDesc = jsonObj.optString("desc");
					// 得到arraynode
					JSONArray array = jsonObj.optJSONArray("detail");
					List<Product> list = new JSONHelper<Product>().parseJSONArray(array, new Product());
					setItems(list);
	
				}
			}catch (JSONException e){
				e.printStackTrace();
			}
		} else {
			mResult = jsonObj.optString("result");
		}

		 
	}
}
