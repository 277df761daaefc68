/*
 * Checks that EltetecOfferwall refuses calls before it is initialised. getPoint shows the
 * not-initialised toast without calling back, and setUserId returns false.
 */
package com.eltetec.offerwall;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.eltetec.offerwall.utils.loader.EltetecOfferwallPointListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EltetecOfferwallTest {

    @Test
    public void callsBeforeInitShowTheNotInitialisedMessage() {
        Context context = RuntimeEnvironment.getApplication();
        EltetecOfferwall offerwall = new EltetecOfferwall();
        // Both callbacks throw, so any callback before initialisation fails the test.
        offerwall.getPoint(context, new EltetecOfferwallPointListener() {
            @Override
            public void onReceivePoint(int point) {
                throw new AssertionError("no point before init");
            }

            @Override
            public void onError(int errorCode, String message) {
                throw new AssertionError("no request before init");
            }
        });
        // The message is looked up by resource name in the app's package and compared with the
        // text of the latest toast.
        assertEquals(context.getString(context.getResources().getIdentifier("eltetec_offerwall_not_init", "string", context.getPackageName())), ShadowToast.getTextOfLatestToast());
        assertFalse(offerwall.setUserId("u1"));
    }
}
