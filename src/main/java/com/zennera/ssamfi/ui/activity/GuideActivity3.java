/*
 * The start button opens a location permission dialog, and every path out of it finishes with
 * RESULT_OK. Declining finishes at once, and confirming finishes at once when permission is
 * already held. Otherwise confirming requests the permission, and the activity finishes when
 * broadcastLocationGranted is called, whether or not permission was granted.
 */
package com.zennera.ssamfi.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.zennera.ssamfi.helper.PermissionHelper;
import com.zennera.wifi.R;

public class GuideActivity3 extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.guide_activity3;
    }

    @Override
    protected boolean isHomeEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View startButton = findViewById(R.id.guide_start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationPermissionDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing is left to broadcastLocationGranted after requesting.
                        if (PermissionHelper.hasLocationPermission(GuideActivity3.this)) {
                            finishWithOk();
                        } else {
                            PermissionHelper.requestLocationPermission(GuideActivity3.this);
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithOk();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void broadcastLocationGranted(boolean granted) {
        super.broadcastLocationGranted(granted);
        finishWithOk();
    }

    /**
     * The single exit used by every path on this screen.
     */
    protected void finishWithOk () {
        finishWithResult(RESULT_OK);
    }
}
