/*
 * Final UI-thread step of the ad-shop push chain: with a non-empty image URL it starts a Glide
 * bitmap load, cached on disk, and leaves posting to AdShopImageTarget; otherwise it posts the
 * text-only notification at once.
 */
package com.zennera.ssamfi.user;

import android.content.Context;

import com.zennera.ssamfi.config.PushInfo;

class AdShopPushLoader implements bolts.Continuation<Void, bolts.Task<Void>> {
    final PushInfo pushInfo;
    final Context context;

    AdShopPushLoader(PushInfo pushInfo, Context context) {
        this.pushInfo = pushInfo;
        this.context = context;
    }

    @Override
    public bolts.Task<Void> then(bolts.Task<Void> task) throws Exception {
        if (pushInfo.imageUrl != null && !pushInfo.imageUrl.isEmpty()) {
            // The notification is shown once the image has loaded or failed
            com.bumptech.glide.BitmapTypeRequest<String> request = com.bumptech.glide.Glide.with(context).load(pushInfo.imageUrl).asBitmap();
            request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
            request.into(new AdShopImageTarget(this));
        } else {
            PushNotifier.showAdShop(context, pushInfo, null);
        }
        // Completes immediately; the chain does not wait for the image.
        return bolts.Task.forResult(null);
    }
}
