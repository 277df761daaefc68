/*
 * Inflates each file in res/layout into a fresh activity with the app theme and collects the root
 * cause of every failure, so one run reports all broken layouts at once.
 */
package com.zennera.wifi;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the app inflates, with the views and view classes the code binds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutsTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        List<String> failed = new ArrayList<>();
        // The path is relative to the working directory. If it does not exist, list() gives null
        // and the next line throws. The count check catches reading some other, smaller folder.
        String[] layouts = new File("../src/main/res/layout").list();
        assertTrue(layouts.length > 100);
        for (String file : layouts) {
            String name = file.replace(".xml", "");
            try {
                // a fresh activity each, since two layouts hold the same map fragment id
                AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
                activity.setTheme(R.style.Theme_SsamFi);
                // The layout id is found by reflection on R.layout. A file without a matching
                // field fails with NoSuchFieldException and is recorded like any inflate error.
                LayoutInflater.from(activity).inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), false);
            } catch (Exception | Error e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(name + ": " + cause);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
