package com.zennera.ssamfi.user;

import android.content.Context;

import com.zennera.ssamfi.config.PushInfo;

/**
 * Last step of receiveAdShop. With no imageUrl the notification is posted at once, and exceptions
 * from showAdShop are not caught here.
 */
class AdShopPushLoader implements d.d_2<Void, d.f_2<Void>> {
    final PushInfo pushInfo;
    final Context context;

    AdShopPushLoader(PushInfo pushInfo, Context context) {
        this.pushInfo = pushInfo;
        this.context = context;
    }

    @Override
    public d.f_2<Void> a(d.f_2<Void> task) throws Exception {
        if (pushInfo.imageUrl != null && !pushInfo.imageUrl.isEmpty()) {
            // The notification is shown once the image has loaded or failed
            f.b.a.b<String> request = f.b.a.g_2.t(context).s(pushInfo.imageUrl).G();
            request.y(f.b.a.n.i.b.ALL);
            request.l(new AdShopImageTarget(this));
        } else {
            PushNotifier.showAdShop(context, pushInfo, null);
        }
        return d.f_2.o(null);
    }
}
