/*
 * Glide bitmap target for the ad-shop push: a loaded image becomes the expanded big picture, and a
 * failed load still posts the notification without one, so the push is shown either way.
 */
package com.zennera.ssamfi.user;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

class AdShopImageTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
    final AdShopPushLoader loader;

    AdShopImageTarget(AdShopPushLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onLoadFailed(Exception e, Drawable drawable) {
        super.onLoadFailed(e, drawable);
        PushNotifier.showAdShop(loader.context, loader.pushInfo, null);
    }

    @Override
    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
        PushNotifier.showAdShop(loader.context, loader.pushInfo, resource);
    }
}
