// Stand-in for the FN SDK host, which no registry serves: only what the toutiao_stat plug-in uses.
package com.lanvelor.fnsdk.core.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class SsjjFNProduct {
    public String productId;
    public String productName;
    public String productCount;
    public String price;

    public SsjjFNProduct() {
    }

    public SsjjFNProduct(SsjjFNProduct other) {
        productId = other.productId;
        productName = other.productName;
        productCount = other.productCount;
        price = other.price;
    }

    public void fromJson(String json) {
        try {
            fromJson(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void fromJson(JSONObject json) {
        productId = json.optString("productId");
        productName = json.optString("productName");
        productCount = json.optString("productCount");
        price = json.optString("price");
    }
}
