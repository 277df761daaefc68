/*
 * Final UI-thread step after registerExtendMessage has saved the record: with a non-empty image
 * URL it starts a disk-cached Glide bitmap load and lets ExtendMessageImageTarget post the
 * notification; otherwise it posts the text-only notification straight away. The target action,
 * URL and channel are held here only to be passed through.
 */
package com.zennera.ssamfi.user;

import android.content.Context;

import com.zennera.ssamfi.config.PushInfo;

class ExtendMessagePushLoader implements bolts.Continuation<Void, bolts.Task<Void>> {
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
    public bolts.Task<Void> then(bolts.Task<Void> task) throws Exception {
        if (pushInfo.imageUrl != null && !pushInfo.imageUrl.isEmpty()) {
            // The notification is shown once the image has loaded or failed
            com.bumptech.glide.BitmapTypeRequest<String> request = com.bumptech.glide.Glide.with(context).load(pushInfo.imageUrl).asBitmap();
            request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
            request.into(new ExtendMessageImageTarget(this));
        } else {
            PushNotifier.showExtendMessage(context, pushInfo, null, targetAction, targetUrl, channelId);
        }
        // Completes at once, before any image arrives, so the chain never waits on the download.
        return bolts.Task.forResult(null);
    }
}
