/*
 * Gson model of one ad shop's detail response: its id, name, address, phone and opening-hours
 * text, an image string, and its coordinates.
 */
package com.zennera.ssamfi.net2.gson;

import com.google.gson.annotations.SerializedName;

public class ResAdShopDetail {
    @SerializedName("shop_id")
    public String shopId;
    @SerializedName("shop_name")
    public String shopName;
    @SerializedName("shop_address")
    public String shopAddress;
    @SerializedName("shop_tels")
    public String shopTels;
    @SerializedName("shop_opens")
    public String shopOpens;

    @SerializedName("shop_image")
    public String shopImage;

    /**
     * Gson reads the coordinates from shop_latitude and shop_longitude; if a key is absent, the
     * double stays 0.0.
     */
    @SerializedName("shop_latitude")
    public double shopLat;
    @SerializedName("shop_longitude")
    public double shopLng;

    @Override
    public String toString() {
        return super.toString();
    }
}
