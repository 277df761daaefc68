/*
 * Base class for one ad network attempt in the mediation waterfall. It holds the context, the
 * current MediationInfo, the owning MediationManager and an optional view, and each subclass
 * supplies request(). Lifecycle hooks, show() and addObject() do nothing here, so a subclass
 * overrides only what it needs. exLogging builds a query string from the info, joins it to
 * PushIdHelper.getMediationUrl() and sends it through MediationLogSender.
 */
package com.altelin.exelbid.lib.ads.mediation;

import android.content.Context;
import android.view.View;

import com.altelin.exelbid.internal.config.PushIdHelper;
import com.altelin.exelbid.internal.net.task.MediationLogSender;

public abstract class AbstractMediation {

    Context context;
    MediationInfo mediationInfo;
    MediationManager manager;
    protected View view;

    /**
     * Leaves mediationInfo null, so setMediationInfo must run before request(), exLogging or
     * makeLogParams, which all read it.
     */
    public AbstractMediation(Context context, MediationManager manager) {
        this.context = context;
        this.manager = manager;
    }

    public AbstractMediation(Context context, MediationInfo mediationInfo, MediationManager manager) {
        this.context = context;
        this.manager = manager;
        // Goes through the overridable setter, so a subclass can build state that depends on the
        // info as soon as the info arrives.
        setMediationInfo(mediationInfo);
    }

    protected void setMediationInfo(MediationInfo mediationInfo) {
        this.mediationInfo = mediationInfo;
    }

    public void addObject(Object... args) {

    }

    public void exLogging(MediationLogAction action) {
        exLogging(action, 0);
    }

    public void exLogging(MediationLogAction action, int failcode) {
        // Sends nothing when the server marked this entry as not logged.
        if (!mediationInfo.isLogging())
            return;

        String url = PushIdHelper.getMediationUrl() + makeLogParams(action, failcode);
        MediationLogSender.execute(context, url);
    }

    public View getView() {
        return view;
    }

    public String makeLogParams(MediationLogAction action, int failcode) {
        String url = "";
        StringBuilder builder = new StringBuilder();

        builder.append("?").append("id=");
        builder.append(mediationInfo.getId());

        // append ad_id
        builder.append("&ad_id=");
        builder.append(mediationInfo.getAdId());

        // append unit_id
        builder.append("&unit_id=");
        builder.append(mediationInfo.getUnitId());

        // append action
        builder.append("&type=");
        builder.append(action.toString());

        // A failcode of zero or less is left out, so the one-argument exLogging never adds
        // fail_code.
        if (failcode > 0) {
            builder.append("&fail_code=");
            builder.append(Integer.toString(failcode));
        }

        builder.append("&debug=");
        builder.append(mediationInfo.getDebug());

        // Example: id "x1", ad_id "a1", unit_id "u1", CLICK, failcode 0 and debug 0 give
        // "?id=x1&ad_id=a1&unit_id=u1&type=click&debug=0".
        url = builder.toString();

        return url;
    }

    public void onDestroy() {}

    public void onPause() {}

    public void onResume() {}

    public abstract void request();

    public void setView(View view) {
        this.view = view;
    }

    public void show() { }


    public MediationType type() {

        if (mediationInfo != null)
            return mediationInfo.type;

        return MediationType.NOT;
    }
}
