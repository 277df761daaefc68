/*
 * Read-only view of a thumbnail item: the id as a string, empty when absent, and the type and
 * value as ints that default to 0.
 */
package com.zennera.ssamfi.api;

public class ItemThumbInfo extends ApiObject {
    public static String itemIdKey = "item_id";
    public static String itemTypeKey = "item_type";
    public static String itemValueKey = "item_value";

    public String getItemId() {
        return getStringOrEmpty(itemIdKey);
    }

    public int getItemType() {
        Object value = get2(itemTypeKey);
        // A present value must be an Integer for this unboxing cast to succeed.
        return (value == null) ? 0 : (int) value;
    }

    public int getItemValue() {
        Object value = get2(itemValueKey);
        return (value == null) ? 0 : (int) value;
    }

    @Override
    public String toString() {
        return "";
    }

}
