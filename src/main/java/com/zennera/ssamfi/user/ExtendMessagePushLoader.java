package com.zennera.ssamfi.user;

import android.content.Context;

import com.zennera.ssamfi.config.PushInfo;

/**
 * Last step of registerExtendMessage, run after the record is saved. Holds the arguments
 * showExtendMessage needs so the image callbacks can reach them.
 */
class ExtendMessagePushLoader implements d.d_2<Void, d.f_2<Void>> {
    final PushInfo pushInfo;
    final Context context;
    final String targetAction;
    final String targetUrl;
    final String channelId;

    ExtendMessagePushLoader(PushInfo pushInfo, Context context, String targetAction, String targetUrl, String channelId) {
        this.pushInfo = pushInfo;
        this.context = context;
        this.targetAction = targetAction;
        this.targetUrl = targetUrl;
        this.channelId = channelId;
    }

    @Override
    public d.f_2<Void> a(d.f_2<Void> task) throws Exception {
        if (pushInfo.imageUrl != null && !pushInfo.imageUrl.isEmpty()) {
            // The notification is shown once the image has loaded or failed
            f.b.a.b<String> request = f.b.a.g_2.t(context).s(pushInfo.imageUrl).G();
            request.y(f.b.a.n.i.b.ALL);
            request.l(new ExtendMessageImageTarget(this));
        } else {
            PushNotifier.showExtendMessage(context, pushInfo, null, targetAction, targetUrl, channelId);
        }
        // Returns at once, so the image result never reaches later steps.
        return d.f_2.o(null);
    }
}
