/*
 * Reads the product block under result. It copies that block's name, type and desc into a template
 * Product, then passes the template and the detail array to JSONHelper to fill products.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductList extends BaseObject{

	
	public List<Product> products;
	
	@Override
	public long calculateMemSize() {
		return 0;
	}

	@Override
	protected void parse(JSONObject jsonObj) {

		// Without a result key, parse returns at once and products keeps its previous value. The
		// same happens when result has no product key.
		if(jsonObj.has("result")){
			jsonObj=jsonObj.optJSONObject("result");
		}else {
			return ;
		}
		
		if(jsonObj.has("product")){
			Product product=new Product();
			jsonObj=jsonObj.optJSONObject("product");
			product.name=jsonObj.optString("name");
			product.type=jsonObj.optString("type");
			product.desc=jsonObj.optString("desc");
			JSONArray jsonItems = jsonObj.optJSONArray("detail");
            JSONHelper<Product> helper = new JSONHelper<Product>();
            products = helper.parseJSONArray(jsonItems, product);
		}
	}
}
