package com.altelin.exelbid.vast;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The creative resource of a VAST ad. A static image opens the VAST click-through URL; an html or
 * iframe resource opens the URL its page navigated to.
 */
class VastAdData implements Serializable {

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("resource")
    @Expose
    private String resource;

    String getCorrectClickThroughUrl(String vastClickThroughUrl, String webViewClickThroughUrl) {
        if ("static".equalsIgnoreCase(type)) {
            return vastClickThroughUrl;
        }
        return webViewClickThroughUrl != null ? webViewClickThroughUrl : vastClickThroughUrl;
    }
}
