/*
 * Shows a live read-out of the POI session for as long as the screen is resumed and location
 * permission is granted. onResume turns Logger output on, fills the screen once and starts a
 * 60-second CountDownTimer that refreshes the screen and restarts itself when it finishes. Each
 * refresh goes through refreshPoiInfo: it writes the session state, then either the last stored
 * PoiInfo and its status or blank text when the session is stopped. onPause cancels the timer and
 * turns Logger output off again, so refreshes only run between onResume and onPause.
 */
package com.zennera.ssamfi.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.widget.TextView;

import com.zennera.ssamfi.helper.Logger;
import com.zennera.ssamfi.poi.PoiSession;
import com.zennera.ssamfi.poi.gson.PoiInfo;
import com.zennera.wifi.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PoiDemoActivity extends BaseActivity {
    /**
     * 60000 ms is 60 seconds. The value is read once, when each instance builds refreshTimer, so
     * changing it afterwards does not change the period of an existing timer.
     */
    private static long refreshIntervalMs = 60000;

    /**
     * The 1000 ms tick has no effect because onTick is empty; only onFinish does work.
     */
    CountDownTimer refreshTimer = new CountDownTimer(refreshIntervalMs, 1000) {

        @Override
        public void onTick(long millisUntilFinished) { }

        @Override
        public void onFinish() {
            // Refreshing and then restarting the same timer makes a repeating 60-second loop that
            // only cancel() in onPause breaks.
            refreshPoiInfo();
            refreshTimer.start();
        }
    };

    @Override
    protected int getLayoutId() { return R.layout.wf_demo_activity; }

    @Override
    protected boolean isHomeEnabled() { return false; }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("W.F Demo");
        }
    }

    @Override
    protected void onStoragePermissionResult(boolean hasPermission) {
        super.onStoragePermissionResult(hasPermission);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // ------------------------------------------------------------------------------------------------
        // 위치 권한 체크 시작
        // ------------------------------------------------------------------------------------------------
        if (!checkLocationPermission()) {
            // Without location permission nothing below runs: logging stays off and the timer is
            // not started, so the screen is never refreshed on this resume.
            return;
        }
        // ------------------------------------------------------------------------------------------------
        // 위치 권한 체크 종료
        // ------------------------------------------------------------------------------------------------

        Logger.fileLogEnabled = Logger.logcatEnabled = true;
        // File and logcat logging are switched on just above and Logger gets the application
        // context; onPause switches both flags off again.
        Logger.appContext = getApplicationContext();

        // The first refresh happens at once; the timer's first onFinish comes 60 seconds later.
        refreshPoiInfo();

        if(refreshTimer != null)
            refreshTimer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(refreshTimer != null)
            refreshTimer.cancel();

        Logger.fileLogEnabled = Logger.logcatEnabled = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Takes milliseconds and splits them into whole days, hours, minutes and seconds, each reduced
     * modulo the next unit. For example, 90061000 ms gives 1 day (86400000), 25 h % 24 = 1 hour,
     * 1501 min % 60 = 1 minute and 90061 s % 60 = 1 second, which becomes "1일 01시간 01분 01초".
     */
    protected String formatElapsed(long now) {

        long DAY_IN_MS = 1000 * 60 * 60 * 24;

        int nDays = (int) ( now / (DAY_IN_MS));
        int nHours =(int) (now   / (1000 * 60 * 60)) % 24;
        int nMinutes = (int) (now/ (1000 * 60)) % 60;
        int nSeconds = (int) (now/ (1000)) % 60;

        return String.format(Locale.KOREA, "%d일 %02d시간 %02d분 %02d초", nDays, nHours, nMinutes, nSeconds);
    }

    /**
     * Any exception thrown while refreshing is swallowed, so the views not yet reached keep their
     * previous text.
     */
    protected void refreshPoiInfo() {

        try {
            updateSessionState();

            if (PoiSession.isSessionStarted(this)) {
                final PoiInfo poiInfo = PoiSession.getLastPoiInfo();

                showPoiInfo(poiInfo);

                // The status text is replaced only when a PoiInfo exists; setPoiStateText also
                // ignores empty text, so an earlier status can stay on screen.
                if (poiInfo != null)
                    setPoiStateText(poiInfo.getPoiStatus().name());

                updateLastRefreshTime(System.currentTimeMillis());

            } else {
                setPoiInfoText("");
                setPoiStateText("");

                // Passing 0 makes updateLastRefreshTime return early, so the last refresh time
                // shown keeps its old value instead of being cleared.
                updateLastRefreshTime(0);
            }
        } catch (Exception ignore) { }
    }

    protected void updateSessionState() {
        String sessionState = PoiSession.isSessionStarted(this) ? "STARTED" : "STOPPED";

        TextView statusText = findViewById(R.id.wf_demo_session_state);
        statusText.setText(sessionState);
    }

    protected void updateLastRefreshTime(final long lastTime) {
        if(lastTime <= 0)
            return;

        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);

        TextView resultText = findViewById(R.id.wf_demo_last_refresh_time);

        try {

            resultText.setText(timeFormat.format( new Date(lastTime)));

        } catch (Exception ignore) { }
    }

    protected void showPoiInfo(final PoiInfo poiInfo) {
        String logText = "";

        if (poiInfo == null) {
            logText = "저장된 POI 정보가 없습니다.";

        } else {
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);

            Date iDate = new Date(poiInfo.getCreatedTime());

            // When the Wi-Fi list is null, string concatenation prints "null" as the count.
            logText += "스캔AP 수 - " + (poiInfo.getPoiWifiInfos() == null ? null : poiInfo.getPoiWifiInfos().size()) + "개 " + "\n";
            logText += "위도 - " + poiInfo.getLocationInfo().getLatitude() + "\n";
            logText += "경도 - " + poiInfo.getLocationInfo().getLongitude() + "\n";
            logText += "시간 - " + timeFormat.format(iDate) + "\n";

            // The stay time line appears only for a positive interval, which formatElapsed turns
            // into days, hours, minutes and seconds.
            if (poiInfo.getStayIntervalTime() > 0) {
                String stayDuration = formatElapsed(poiInfo.getStayIntervalTime());
                logText += "체류 시간 - " + stayDuration + "\n";
            }

            if (poiInfo.getPoiId() != null && !poiInfo.getPoiId().isEmpty()) {
                logText += "ID - " + poiInfo.getPoiId() + "\n";
            }
        }

        setPoiInfoText(logText);
    }

    protected void setPoiInfoText(final String infoText) {
        TextView resultText = findViewById(R.id.wf_demo_poi_info);
        if(resultText != null) {
            resultText.setText(infoText);
        }
    }

    protected void setPoiStateText(final String poiState) {
        if(poiState == null || poiState.isEmpty())
            return;

        TextView stateText = findViewById(R.id.wf_demo_poi_state);
        stateText.setText(poiState);
    }
}
