/*
 * Implements press-back-twice-to-quit for one activity. The first press records the time and shows
 * a short toast, and a second press within 2000 ms finishes the activity.
 */
package com.zennera.ssamfi.helper;

import android.app.Activity;
import android.widget.Toast;

import com.zennera.wifi.R;

public class BackPressHandler
{
    private long lastBackPressTime = 0;
    private Toast toast;

    private Activity activity;

    public BackPressHandler(Activity context)
    {
        activity = context;
    }

    public void onBackPressed()
    {
        if(System.currentTimeMillis() > lastBackPressTime + 2000)
        {
            lastBackPressTime = System.currentTimeMillis();
            showQuitToast();
            return;
        }

        if(System.currentTimeMillis() <= lastBackPressTime + 2000)
        {
            activity.finish();
            // toast is set at this point, because reaching this branch needs an earlier press that
            // went through showQuitToast.
            toast.cancel();
        }
    }

    public void showQuitToast()
    {
        toast = Toast.makeText(activity, activity.getResources().getString(R.string.base_back_pressed_ask_quit), Toast.LENGTH_SHORT);
        toast.show();
    }
}
