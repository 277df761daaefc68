package com.zennera.ssamfi.user;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * A failed load posts the AdShop notification without a picture. Exceptions from showAdShop
 * propagate out of these callbacks.
 */
class AdShopImageTarget extends f.b.a.r.h.g_2<Bitmap> {
    final AdShopPushLoader loader;

    AdShopImageTarget(AdShopPushLoader loader) {
        this.loader = loader;
    }

    @Override
    public void d(Exception e, Drawable drawable) {
        super.d(e, drawable);
        PushNotifier.showAdShop(loader.context, loader.pushInfo, null);
    }

    @Override
    public void b(Bitmap resource, f.b.a.r.g.c_2<? super Bitmap> glideAnimation) {
        PushNotifier.showAdShop(loader.context, loader.pushInfo, resource);
    }
}
