/*
 * Gson model of an ad shop list response, read from the ad_shops key. Each AdShop carries an id,
 * name and coordinates plus push settings: a status, two title and message pairs, an image, a
 * start and end date, and a per-day schedule. PushDay describes one schedule entry with a day
 * type, start and end time strings and a status.
 */
package com.zennera.ssamfi.net2.gson;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResAdShopList {
    @SerializedName("ad_shops")
    public List<AdShop> adShops;

    @Override
    public String toString() {
        return super.toString();
    }

    public static class AdShop {
        @SerializedName("ad_shop_id")
        public String shopId;
        @SerializedName("ad_shop_name")
        public String shopName;

        @SerializedName("ad_shop_latitude")
        public double shopLat;
        @SerializedName("ad_shop_longitude")
        public double shopLng;

        /**
         * A missing push_status key leaves this at 0, because the implicit no-arg constructor lets
         * the initializer run.
         */
        @SerializedName("push_status")
        public int pushStatus = 0;

        @SerializedName("push_title1")
        public String pushTitle1;
        @SerializedName("push_message1")
        public String pushMessage1;

        @SerializedName("push_title2")
        public String pushTitle2;
        @SerializedName("push_message2")
        public String pushMessage2;

        @SerializedName("push_image")
        public String pushImage;

        @SerializedName("push_start_date")
        public String pushStartDate;
        @SerializedName("push_end_date")
        public String pushEndDate;

        /**
         * Kept as a raw JsonArray, so Gson does not turn its elements into PushDay objects; a
         * caller has to map each element itself.
         */
        @SerializedName("push_days")
        public JsonArray pushDays;

        /**
         * Stays "" rather than null when updated_date is absent from the response.
         */
        @SerializedName("updated_date")
        public String updatedDate = "";

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public static class PushDay {
        @SerializedName("day_type")
        public int type;
        @SerializedName("day_start_time")
        public String startTime;
        @SerializedName("day_end_time")
        public String endTime;

        @SerializedName("day_status")
        public int status;

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
