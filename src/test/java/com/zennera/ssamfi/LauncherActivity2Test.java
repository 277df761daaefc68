package com.zennera.ssamfi;

import static org.junit.Assert.assertEquals;

import com.zennera.ssamfi.ui.activity.GuideActivity3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivity2Test {
    @Test
    public void firstRunShowsTheGuide() {
        ReplacementServer.start();
        AppDriver driver = new AppDriver().launch(null, null).run(3000);
        System.out.println(driver.describe());
        assertEquals(GuideActivity3.class, driver.front().getClass());
    }
}
