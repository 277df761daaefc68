package com.eltetec.offerwall.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.eltetec.offerwall.EltetecOfferwallReqCloseListener;
import com.eltetec.offerwall.model.user.UserInfo;
import com.eltetec.offerwall.ui.view.OfferwallView;

/**
 * The offerwall as a screen of its own, for the "userInfo" extra.
 */
public class EltetecOfferwallActivity extends Activity {
    private OfferwallView offerwallView;
    private boolean resumedOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        applyViewConfig(this, userInfo);
        offerwallView = new OfferwallView(this, userInfo, false);
        setContentView(offerwallView.createView(new EltetecOfferwallReqCloseListener() {
            @Override
            public void onReqClose() {
                finish();
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Offers done elsewhere change the list, so it is reloaded on coming back.
        if (resumedOnce) {
            offerwallView.refresh();
        }
        resumedOnce = true;
    }

    /**
     * Orientation and full screen from the view config, for every offerwall screen.
     */
    public static void applyViewConfig(Activity activity, UserInfo userInfo) {
        if (userInfo.getViewConfig().isPortrait()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (userInfo.getViewConfig().isFullScreen()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
