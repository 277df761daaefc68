/*
 * Fills the app's usage tracker with several recorded uses and opens DataActivity on its timeline
 * page. It then checks the session usage texts the list shows with both networks selected, then
 * with each network toggled off in turn.
 */
package com.zennera.ssamfi.data.fragment;

import static com.zennera.ssamfi.user.UsageTrackerTest.MB;
import static com.zennera.ssamfi.user.UsageTrackerTest.NONE;
import static com.zennera.ssamfi.user.UsageTrackerTest.use;
import static com.zennera.ssamfi.user.UsageTrackerTest.useWifiThenMobile;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.recyclerview.widget.RecyclerView;

import com.zennera.ssamfi.ui.activity.DataActivity;
import com.zennera.ssamfi.ui.activity.DataActivityTest;
import com.zennera.ssamfi.user.UsageTracker;
import com.zennera.ssamfi.user.UsageTrackerTest;
import com.zennera.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataTimelineFragmentTest {
    /** The usage texts of the timeline's sessions, in order. */
    static List<String> sessions(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.data_timeline_list);
        List<String> out = new ArrayList<>();
        // Only the RecyclerView's attached children are read, so the result holds the rows laid
        // out on screen, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.usage)).getText().toString());
        }
        return out;
    }

    @Test
    public void listsSessionsOfAtLeastOneMebibyteByNetwork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UsageTracker tracker = UsageTrackerTest.appTracker();
        // Of these recorded uses, only a 20MB and a 3MB session appear in the list. The NONE use
        // adds no row, and neither does the last call, whose last argument is 512 KiB above the
        // previous call's.
        useWifiThenMobile(tracker, 20 * MB, 3 * MB);
        use(tracker, NONE, 3 * MB, 23 * MB);
        use(tracker, ConnectivityManager.TYPE_WIFI, 3 * MB, 23 * MB);
        use(tracker, ConnectivityManager.TYPE_WIFI, 3 * MB, 23 * MB + 512 * 1024);

        Activity activity = Robolectric.buildActivity(DataActivity.class, new Intent(context, DataActivity.class)).setup().get();
        // Moves to page 1, where the timeline list is.
        DataActivityTest.page(activity, 1);
        assertEquals("[20MB, 3MB]", sessions(activity).toString());
        // The usage buttons toggle. One LTE click leaves [20MB], a second LTE click undoes it, and
        // a Wi-Fi click then leaves [3MB].
        activity.findViewById(R.id.data_union_usage_lte).performClick();
        DataActivityTest.settle();
        assertEquals("[20MB]", sessions(activity).toString());
        activity.findViewById(R.id.data_union_usage_lte).performClick();
        activity.findViewById(R.id.data_union_usage_wifi).performClick();
        DataActivityTest.settle();
        assertEquals("[3MB]", sessions(activity).toString());
    }
}
