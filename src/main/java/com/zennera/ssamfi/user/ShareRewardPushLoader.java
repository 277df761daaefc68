/*
 * Final UI-thread step of registerFreeFiShareReward: a non-empty image URL starts a disk-cached
 * Glide bitmap load that ShareRewardImageTarget turns into the notification; a null or empty URL
 * posts the text-only notification immediately.
 */
package com.zennera.ssamfi.user;

import android.content.Context;

import com.zennera.ssamfi.config.PushInfo;

class ShareRewardPushLoader implements bolts.Continuation<Void, bolts.Task<Void>> {
    final PushInfo pushInfo;
    final Context context;

    ShareRewardPushLoader(PushInfo pushInfo, Context context) {
        this.pushInfo = pushInfo;
        this.context = context;
    }

    @Override
    public bolts.Task<Void> then(bolts.Task<Void> task) throws Exception {
        if (pushInfo.imageUrl != null && !pushInfo.imageUrl.isEmpty()) {
            // The notification is shown once the image has loaded or failed
            com.bumptech.glide.BitmapTypeRequest<String> request = com.bumptech.glide.Glide.with(context).load(pushInfo.imageUrl).asBitmap();
            request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
            request.into(new ShareRewardImageTarget(this));
        } else {
            PushNotifier.showFreeFiShareReward(context, pushInfo, null);
        }
        // Returns a finished task right away; the image load goes on by itself.
        return bolts.Task.forResult(null);
    }
}
