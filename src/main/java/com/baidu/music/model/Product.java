/*
 * Holds one purchasable item. parse fills month, money and infor from a detail entry. name, type
 * and desc are not read here.
 */
package com.baidu.music.model;

import org.json.JSONObject;

public class Product extends BaseObject{

	public String name;
	public String type;
	public String desc;
	public String month;
	public String money;
	public String infor;
	
	@Override
	public long calculateMemSize() {
		// Always reports zero; this object is not counted in size estimates.
		return 0;
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		month=jsonObj.optString("month");
		money=jsonObj.optString("money");
		// When both keys are present, info is read last and wins.
		if(jsonObj.has("infor")){
			infor=jsonObj.optString("infor");
		}
		if(jsonObj.has("info")){
			infor=jsonObj.optString("info");
		}
	}
	
	@Override
    public String toString() {
        return "name = " + name + " type = " + type + " info = " + infor + " month = " + month + " money = " + money;
    }
}
