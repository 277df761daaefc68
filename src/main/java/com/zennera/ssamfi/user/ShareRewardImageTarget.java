package com.zennera.ssamfi.user;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * A failed image load still posts the reward notification, only without a picture.
 */
class ShareRewardImageTarget extends f.b.a.r.h.g_2<Bitmap> {
    final ShareRewardPushLoader loader;

    ShareRewardImageTarget(ShareRewardPushLoader loader) {
        this.loader = loader;
    }

    @Override
    public void d(Exception e, Drawable drawable) {
        super.d(e, drawable);
        PushNotifier.showFreeFiShareReward(loader.context, loader.pushInfo, null);
    }

    @Override
    public void b(Bitmap resource, f.b.a.r.g.c_2<? super Bitmap> glideAnimation) {
        PushNotifier.showFreeFiShareReward(loader.context, loader.pushInfo, resource);
    }
}
