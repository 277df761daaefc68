/*
 * Collects the publisher key, user id and device details and turns them into the query string that
 * offerwall requests start with. The constructor sets the ids, init fills the package and device
 * fields from a Context, and the battery setters take ready-made strings; toQuery reads whatever
 * is set at the moment it is called. It also carries the ticket data and the screen settings, and
 * TicketInfo and ViewConfig are Serializable too, so the whole object can pass through intents.
 */
package com.eltetec.offerwall.model.user;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.eltetec.offerwall.model.ticket.TicketInfo;

import java.io.Serializable;

/**
 * The publisher key, the user and the device, sent with every offerwall request; travels to the
 * offerwall screens as the "userInfo" extra.
 */
public class UserInfo implements Serializable {
    private final String pubKey;
    private String userId;
    private String packageName;
    private String model;
    private String osVersion;
    private String batteryInfo;
    private String plugged;
    private String batteryPresent;
    private TicketInfo ticketInfo;
    /**
     * Final and created here, so each UserInfo has exactly one config, which callers change
     * through getViewConfig.
     */
    private final ViewConfig viewConfig = new ViewConfig();

    public UserInfo(String pubKey, String userId) {
        this.pubKey = pubKey;
        this.userId = userId;
    }

    /**
     * Without this call, package, model and os go out as empty values. The Context itself is not
     * stored, so serialization is unaffected.
     */
    public void init(Context context) {
        packageName = context.getPackageName();
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBatteryInfo(String batteryInfo) {
        this.batteryInfo = batteryInfo;
    }

    public void setPlugged(String plugged) {
        this.plugged = plugged;
    }

    public void setBatteryPresent(String batteryPresent) {
        this.batteryPresent = batteryPresent;
    }

    public TicketInfo getTicketInfo() {
        return ticketInfo;
    }

    public void setTicketInfo(TicketInfo ticketInfo) {
        this.ticketInfo = ticketInfo;
    }

    public ViewConfig getViewConfig() {
        return viewConfig;
    }

    /**
     * The request parameters that name this user and device.
     */
    public String toQuery() {
        // Uri.Builder percent-encodes each value and getEncodedQuery leaves off the leading '?':
        // pubKey "abc" and userId "u 1" give "key=abc&uid=u%201&package=...", always in this
        // order, with unset fields sent as "plugged=" and the like. Callers append further
        // parameters starting with '&'.
        return new Uri.Builder()
                .appendQueryParameter("key", value(pubKey))
                .appendQueryParameter("uid", value(userId))
                .appendQueryParameter("package", value(packageName))
                .appendQueryParameter("model", value(model))
                .appendQueryParameter("os", value(osVersion))
                .appendQueryParameter("plugged", value(plugged))
                .appendQueryParameter("battery_present", value(batteryPresent))
                .appendQueryParameter("battery", value(batteryInfo))
                .build().getEncodedQuery();
    }

    /**
     * Maps null to an empty string so every parameter name is still present in the query.
     */
    private static String value(String value) {
        return value == null ? "" : value;
    }
}
