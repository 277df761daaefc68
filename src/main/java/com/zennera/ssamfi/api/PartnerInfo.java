/*
 * Wraps a response that holds two JSON arrays, partners and pbs. Each comes back as a JSONArray or
 * null when absent, and toString prints both.
 */
package com.zennera.ssamfi.api;

import org.json.JSONArray;

public class PartnerInfo extends ApiObject {
    public static String partnersKey = "partners";
    public static String pbsKey = "pbs";

    public JSONArray getPartners() {
        Object value = get2(partnersKey);
        return (value == null) ? null : (JSONArray) value;
    }

    public JSONArray getPbs() {
        Object value = get2(pbsKey);
        return (value == null) ? null : (JSONArray) value;
    }

    @Override
    public String toString() {
        String strFormat = "partners:%s, pbs:%s";
        // A missing array prints as the word null, e.g. partners:null, pbs:[...].
        String partners = (getPartners() == null) ? "null" : getPartners().toString();
        String pbs = (getPbs() == null) ? "null" : getPbs().toString();

        return String.format(strFormat, partners, pbs);
    }
}
