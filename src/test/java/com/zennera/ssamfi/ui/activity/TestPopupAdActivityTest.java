/*
 * Starts the app against ReplacementServer with fixed guest and reward ids, then builds
 * TestPopupAdActivity and presses each of its five slot buttons in turn. After each press, the
 * overlay must be visible with exactly one visible child in popup_ad_container. That child must be
 * a view not seen before and must contain an AD text, and its close button must hide the overlay
 * again. visibleChild, closeButton and texts are the lookups behind these checks.
 */
package com.zennera.ssamfi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zennera.ssamfi.AppDriver;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class TestPopupAdActivityTest {

    /** Each slot's button shows that slot's stand-in ad alone in the overlay; its close hides the overlay. */
    @Test
    public void eachSlotShowsItsAdAndCloses() {
        ReplacementServer.start();
        UserPrefs.getInstance(RuntimeEnvironment.getApplication()).setGuestId("G100");
        UserPrefs.setRewardId(RuntimeEnvironment.getApplication(), "R100");
        AppDriver driver = new AppDriver().launch(null, null).run(3000);
        TestPopupAdActivity activity = Robolectric.buildActivity(TestPopupAdActivity.class).setup().get();
        driver.run(500);
        // The overlay is the first child of test_ad_container, and popup_ad_container inside it
        // holds the slot views that are checked one at a time.
        View overlay = ((ViewGroup) activity.findViewById(R.id.test_ad_container)).getChildAt(0);
        ViewGroup slots = overlay.findViewById(R.id.popup_ad_container);
        int[] buttons = {R.id.test_show_tnk_native, R.id.test_show_adpie_rectangle, R.id.test_show_admixer_rectangle,
                R.id.test_show_onnuri_rect, R.id.test_show_onnuri_native};
        List<View> shown = new ArrayList<>();
        for (int button : buttons) {
            activity.findViewById(button).performClick();
            assertEquals(View.VISIBLE, overlay.getVisibility());
            View ad = visibleChild(slots);
            // Requiring a view not already in shown proves that each button revealed a different
            // slot, not the previous one again.
            assertTrue(!shown.contains(ad) && texts(ad).contains("AD"));
            shown.add(ad);
            closeButton(ad, activity.getString(R.string.close)).performClick();
            assertEquals(View.INVISIBLE, overlay.getVisibility());
            driver.run(300);
        }
    }

    private static View visibleChild(ViewGroup group) {
        View found = null;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                // The test fails as soon as a second visible child turns up, so two slots showing
                // at once cannot pass. If none is visible, null is returned.
                assertEquals(null, found);
                found = group.getChildAt(i);
            }
        }
        return found;
    }

    private static View closeButton(View ad, String close) {
        View button = ad.findViewById(R.id.popup_ad_close_button);
        // Ads without the shared close button id fall back to a touchable Button whose text equals
        // the close string. The last match wins, and null is returned if nothing matches.
        if (button == null) {
            for (View v : ad.getTouchables()) {
                if (v instanceof Button && close.contentEquals(((Button) v).getText())) button = v;
            }
        }
        return button;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Unlike ShopActivityTest.texts, this walk ignores visibility and keeps empty texts.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
