/*
 * Glide bitmap target for the share-reward push: the loaded image becomes the big picture, and a
 * failed load still posts the notification without it, so the reward notice appears either way.
 */
package com.zennera.ssamfi.user;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

class ShareRewardImageTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
    final ShareRewardPushLoader loader;

    ShareRewardImageTarget(ShareRewardPushLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onLoadFailed(Exception e, Drawable drawable) {
        super.onLoadFailed(e, drawable);
        PushNotifier.showFreeFiShareReward(loader.context, loader.pushInfo, null);
    }

    @Override
    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
        PushNotifier.showFreeFiShareReward(loader.context, loader.pushInfo, resource);
    }
}
