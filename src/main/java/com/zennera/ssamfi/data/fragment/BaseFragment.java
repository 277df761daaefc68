/*
 * Provides shared plumbing for the app's fragments. Delayed tasks go through one handler and are
 * cancelled together in onDestroy. Run and visibility states are guarded by separate locks, and
 * subclasses override their setters to start or stop work. A single loading dialog is held and
 * dismissed in onStop, and two confirmation dialogs offer to turn the network on. A grant for
 * permission request code 1 is announced by broadcast, and the remaining public methods are empty
 * hooks for a host or subclass to call or override.
 */
package com.zennera.ssamfi.data.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.Fragment;

import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.api.ApiException;
import com.zennera.ssamfi.dialog.LoadingDialog;
import com.zennera.ssamfi.helper.PermissionHelper;
import com.zennera.ssamfi.helper.WifiUtils;
import com.zennera.ssamfi.service.SmartService3;
import com.zennera.ssamfi.ui.activity.BaseActivity;
import com.zennera.ssamfi.user.AppConfig2;
import com.zennera.wifi.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment{
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    protected Handler handler = new Handler();
    /**
     * Every runnable posted through postTask, kept so cancelPendingTasks can remove them; nothing
     * in this class ever takes entries out of the list.
     */
    protected List<Runnable> scheduledTasks = new ArrayList<>();

    protected RunState runState = RunState.Idle;
    protected Object runLock = new Object();
    protected VisibilityState visibilityState = VisibilityState.Idle;
    protected Object visibilityLock = new Object();

    protected LoadingDialog loadingDialog = null;

    /**
     * Sends the broadcast only on a grant; with false nothing is sent, so receivers never hear of
     * a denial this way.
     */
    protected void broadcastLocationGranted(boolean granted) {
        if (granted)
        {
            Intent intent = new Intent("com.zennera.ssamfi.permission.LOCATION_GRANTED");
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * A runnable is recorded once however often it is posted, but each call posts it again, so
     * posting the same runnable twice before it runs makes it run twice.
     */
    protected void postTask(Runnable r, long delay)
    {
        if( scheduledTasks.contains(r) == false)
        {
            scheduledTasks.add(r);
        }

        handler.postDelayed(r, delay);
    }

    /**
     * Removes every pending post of each tracked runnable; the list itself is kept, so a runnable
     * posted again later is still covered.
     */
    protected void cancelPendingTasks()
    {
        for (Runnable r : scheduledTasks) {
            handler.removeCallbacks(r);
        }
    }

    protected void setAppValues(int category, int action, int label) {
        SsamfiApplication app = (SsamfiApplication) getActivity().getApplication();
        app.trackEventRes(category, action, label);
    }

    protected void setAppStrings(String category, String action, String label) {
        SsamfiApplication app = (SsamfiApplication) getActivity().getApplication();
        app.trackEvent(category, action, label);
    }

    protected SsamfiApplication getSsamfiApp() {
        return (SsamfiApplication) getActivity().getApplication();
    }

    public RunState getRunState() {
        synchronized (runLock) {
            return runState;
        }
    }

    public VisibilityState getVisibilityState() {
        synchronized (visibilityLock) {
            return visibilityState;
        }
    }

    /**
     * Skips the write when the state is unchanged; subclasses override this to act on transitions,
     * and onDestroy calls it with Idle.
     */
    public void setRunState(RunState s) {
        synchronized (runLock) {
            if (runState == s)
                return;

            runState = s;
        }
    }

    public void setVisibilityState(VisibilityState s) {
        synchronized (visibilityLock) {
            if (visibilityState == s)
                return;

            visibilityState = s;
        }
    }

    /**
     * Keeps at most one loading dialog; a second call while one is held does nothing until
     * dismissLoadingDialog clears the field.
     */
    protected void ensureLoadingDialog() {
        if (loadingDialog != null)
            return;

        loadingDialog = LoadingDialog.showLoading(getActivity(), false);
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog == null)
            return;

        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Cleared even when the dialog was already hidden, so the next ensureLoadingDialog shows a
        // fresh one.
        loadingDialog = null;
    }

    protected void showWifiEnableDialog() {
        new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_SsamFi_Dialog))
                .setMessage(R.string.service_state_warning01)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        try {
                            //로컬 상태 저장
                            AppConfig2.setConnectionServiceState(getActivity(), true);
                            // The service start has its own catch, so a failure there still lets
                            // onNetworkEnabled run after the state has been saved.
                            try {
                                SmartService3.startSmartServiceAction(getActivity(), "com.zennera.ssamfi.config.action.SMART_WIFI_ON");
                            }
                            catch(Exception ex){}
                            onNetworkEnabled();
                        } catch (Exception e) {
                        }
                    }
                }).show();
    }

    protected void showMobileDataDialog() {
        new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_SsamFi_Dialog))
                .setMessage(R.string.dialog_wifi_state_warning_01)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        try {
                            // From Android 10 the host activity is asked to open internet
                            // settings, which requires it to be a BaseActivity; older versions
                            // switch Wi-Fi on directly. Any exception is swallowed.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                ((BaseActivity)getActivity()).openInternetSettings();
                            }
                            else
                            {
                                WifiUtils.setWifiEnabled(getActivity(), true);
                            }
                        } catch (Exception e) {
                        }
                    }
                }).show();
    }


    @Override
    public void onDestroy() {
        // Pending tasks are removed before the state drops to Idle, so none of them runs against a
        // destroyed fragment.
        cancelPendingTasks();
        setRunState(RunState.Idle);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled here, and only its grant causes a broadcast; every other
        // code goes to the default handling.
        if (requestCode == 1)
        {
            boolean granted = PermissionHelper.isGranted(grantResults);
            if(granted)
                broadcastLocationGranted(true);
            else
                broadcastLocationGranted(false);
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The loading dialog is dismissed whenever the fragment stops, so it never outlives the
        // visible screen.
        dismissLoadingDialog();
    }

    /**
     * Hook run after the user confirms the Wi-Fi dialog, once the state is saved and the service
     * action attempted; empty by default.
     */
    protected void onNetworkEnabled() {}


    public void onRefresh() {}

    public void onSelectionChanged(int i) {}

    public void onResultIntent(int requestCode, Intent data) {}

    public void onIndexChanged(int i) {}

    public void onStateRefresh() {}

    public void onServiceStatus(ApiException result){}

    public void onLocationPermissionChanged(boolean granted) {}

    public enum RunState
    {
        Idle,
        Running
    };

    public enum VisibilityState
    {
        Idle,
        Visible,
        Invisible
    }
}
