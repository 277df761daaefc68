package com.zennera.ssamfi.user;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Either image outcome posts the notification. A failed load posts it without a picture; a loaded
 * bitmap adds the picture layout.
 */
class ExtendMessageImageTarget extends f.b.a.r.h.g_2<Bitmap> {
    final ExtendMessagePushLoader loader;

    ExtendMessageImageTarget(ExtendMessagePushLoader loader) {
        this.loader = loader;
    }

    @Override
    public void d(Exception e, Drawable drawable) {
        super.d(e, drawable);
        PushNotifier.showExtendMessage(loader.context, loader.pushInfo, null, loader.targetAction, loader.targetUrl, loader.channelId);
    }

    @Override
    public void b(Bitmap resource, f.b.a.r.g.c_2<? super Bitmap> glideAnimation) {
        PushNotifier.showExtendMessage(loader.context, loader.pushInfo, resource, loader.targetAction, loader.targetUrl, loader.channelId);
    }
}
