/*
 * Glide bitmap target that posts the extended-message notification when the image requested by
 * ExtendMessagePushLoader is ready or has failed, passing on the loader's target action, URL and
 * channel; on failure the notification simply has no big picture.
 */
package com.zennera.ssamfi.user;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

class ExtendMessageImageTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
    final ExtendMessagePushLoader loader;

    ExtendMessageImageTarget(ExtendMessagePushLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onLoadFailed(Exception e, Drawable drawable) {
        super.onLoadFailed(e, drawable);
        PushNotifier.showExtendMessage(loader.context, loader.pushInfo, null, loader.targetAction, loader.targetUrl, loader.channelId);
    }

    @Override
    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
        PushNotifier.showExtendMessage(loader.context, loader.pushInfo, resource, loader.targetAction, loader.targetUrl, loader.channelId);
    }
}
