/*
 * Wraps an OfferwallLoader whose callback turns the "point" value into an int for an
 * EltetecOfferwallPointListener. requestPoint reads the balance with GET and usePoint spends with
 * POST; both go through OfferwallLoader.load and answer on the main thread.
 */
package com.eltetec.offerwall.utils.loader;

import android.content.Context;

import com.eltetec.offerwall.model.user.UserInfo;

/**
 * Reads and spends the user's offerwall points; the listener gets the balance after the request.
 */
public class PointLoader {
    private final OfferwallLoader loader;

    public PointLoader(Context context, final EltetecOfferwallPointListener listener) {
        loader = new OfferwallLoader(context, new OfferwallLoader.LoadCallback() {
            @Override
            public void onLoaded(Object object) {
                // The "point" value arrives as a JSON number; intValue drops any fraction.
                listener.onReceivePoint(((Number) object).intValue());
            }

            @Override
            public void onError(int errorCode, String msg) {
                listener.onError(errorCode, msg);
            }

            @Override
            public void onKeyValueLoaded(Object keyObject, Object valueObject) {
            }
        });
    }

    public void requestPoint(UserInfo userInfo) {
        loader.load("GET", "/point", userInfo.toQuery(), "point");
    }

    public void usePoint(UserInfo userInfo, int point) {
        // Spending 50 sends the UserInfo query plus "&point=50" as a form body.
        loader.load("POST", "/point/use", userInfo.toQuery() + "&point=" + point, "point");
    }
}
