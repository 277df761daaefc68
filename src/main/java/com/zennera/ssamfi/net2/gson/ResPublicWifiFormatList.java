/*
 * Gson model of a list of public wifi format entries, read from the formats key. Each Item holds
 * an id, type, status, update date and raw JsonObject content. An Item can also be built in code
 * through chained setters, for example new Item().setId("a").setType(1).setStatus(0).
 */
package com.zennera.ssamfi.net2.gson;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResPublicWifiFormatList {
    @SerializedName("formats")
    public List<Item> items;

    @Override
    public String toString() {
        return super.toString();
    }

    public static class Item {
        @SerializedName("id")
        public String id = "";
        @SerializedName("type")
        public int type = 0;
        @SerializedName("status")
        public int status = 0;
        @SerializedName("updated_date")
        public String updatedDate = "";
        @SerializedName("content")
        public JsonObject content;

        /**
         * Gson can use this no-arg constructor, so the field initializers run. Absent keys
         * therefore leave id and updatedDate as "" and type and status as 0, rather than null or
         * unset.
         */
        public Item() {
        }

        /**
         * Each setter assigns one field and returns this so calls can be chained; none of them
         * validates its input.
         */
        public Item setId(String id) {
            this.id = id;
            return this;
        }

        public Item setType(int type) {
            this.type = type;
            return this;
        }

        public Item setStatus(int status) {
            this.status = status;
            return this;
        }

        public Item setUpdatedDate(String updatedDate) {
            this.updatedDate = updatedDate;
            return this;
        }

        public Item setContent(JsonObject content) {
            this.content = content;
            return this;
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
