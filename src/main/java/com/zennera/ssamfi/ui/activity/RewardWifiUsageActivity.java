/*
 * Shows a reward screen that turns the day's Wi-Fi and mobile data usage into points. It gets the
 * reward parameters from a server, reads the day's usage from the application's UsageTracker off
 * the UI thread, and sets the progress bar, badge and get button from both. onCreate builds the
 * views and the popup ad objects, then starts either the login flow or initSdks, which may load a
 * screen ad before fetching the advertising id and requesting the reward info. A tap on the get
 * button may first show a popup ad, then sends a point request; pendingReward tracks each shown ad
 * until one of its listeners reports the outcome. A CountDownTimer re-reads usage while the screen
 * is resumed, and a broadcast receiver restarts the info flow after a usage reset.
 */
package com.zennera.ssamfi.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import bolts.Continuation;
import bolts.Task;

import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.dialog.BaseDialog;
import com.zennera.ssamfi.dialog.ExtendDialog;
import com.zennera.ssamfi.dialog.ExtraPointDialog;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.DateHelper;
import com.zennera.ssamfi.helper.NetworkUtils;
import com.zennera.ssamfi.api.ApiException;
import com.zennera.ssamfi.api.ApiObject;
import com.zennera.ssamfi.api.ApiRequest;
import com.zennera.ssamfi.api.GetRewardWifiUsageRequest;
import com.zennera.ssamfi.api.WifiUsageInfo;
import com.zennera.ssamfi.api.WifiUsagePointRequest;
import com.zennera.ssamfi.popupad.AdListener2;
import com.zennera.ssamfi.popupad.AdResult;
import com.zennera.ssamfi.popupad.AdmixerInterstitialPopup;
import com.zennera.ssamfi.popupad.MezzoInterstitialPopup;
import com.zennera.ssamfi.popupad.OnnuriInterstitialPopup;
import com.zennera.ssamfi.popupad.PopupAdHelper;
import com.zennera.ssamfi.popupad.PopupAdLog;
import com.zennera.ssamfi.popupad.PopupAdManager;
import com.zennera.ssamfi.popupad.TnkInterstitialPopupAd;
import com.zennera.ssamfi.user.AppConfig2;
import com.zennera.ssamfi.user.DeviceUtils;
import com.zennera.ssamfi.user.FontLoader;
import com.zennera.ssamfi.user.RewardPrefs;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.ssamfi.user.UsageTracker;
import com.zennera.ssamfi.config.AdPopupConfig;
import com.zennera.ssamfi.config.AdPopupConfig.AdNetworkConfigs;
import com.zennera.ssamfi.config.AdPopupConfig.AdNetworkConfigs.NetworkConfig;
import com.zennera.ssamfi.config.AdPopupConfig.AdNetworkConfigs.AgeTargetedConfig;
import com.zennera.ssamfi.config.RemoteConfig;
import com.zennera.ssamfi.config.RemoteConfig.ScreenConfigs;
import com.zennera.ssamfi.config.UsageSnapshot;
import com.zennera.ssamfi.ui.ctrl.DisplayTextView;
import com.zennera.ssamfi.ui.ctrl.HalfCircularProgressBar;
import com.zennera.ssamfi.ui.ctrl.WarningView;
import com.zennera.wifi.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class RewardWifiUsageActivity extends BaseActivity {

    /**
     * Period of countdownTimer: 5 * 1000 = 5000 ms. When it finishes, usage is reloaded and the
     * timer restarts, so the screen re-reads usage every five seconds while resumed.
     */
    private static long countdownMillis = 5 * 1000L;

    private HalfCircularProgressBar progressBar = null;
    private TextView getButton = null;
    private TextView getButtonDescription = null;
    private TextView getButtonBadge = null;
    private TextView todayWifiUsageView = null;
    private TextView todayLteUsageView = null;
    private WarningView warningView = null;
    private ImageView midArrow = null;
    private ImageView maxArrow = null;
    private TextView maxPointView = null;
    private TextView tooltipView = null;
    private RelativeLayout containerLayout = null;
    private TextView extraPointView = null;
    private ResetReceiver resetReceiver = null;
    /**
     * Points the get button would claim right now, computed by RewardPrefs.calcExtraPoints from
     * the usage record. refreshView sets it to 0 when there is no record or the calculation
     * throws. The click handler refuses to send a request while it is 0 or less, and requestPoint
     * sends it as the claimed amount.
     */
    private int rewardPoint = 0;

    private SoundPool soundPool;
    private int soundId;

    /**
     * Points already received today, as reported by the server in todayRewardPoint. It is compared
     * with RewardPrefs.getAvailablePoints to decide whether the day is full.
     */
    private int currentUsage = 0;
    /**
     * Holds the server's data reward unit, not a byte count. It is shown in the button description
     * together with lteUsage.
     */
    private int wifiUsage = 0;
    /**
     * Holds the server's point reward unit. It is sent as "point" in a point request, and
     * recordRewardState uses it as the size of one step in the ad cycle.
     */
    private int lteUsage = 0;
    private String notice = null;
    /**
     * In-flight server requests. Each is cancelled before a replacement is built and in onDestroy,
     * so a late callback from a stale request never reaches the views.
     */
    private GetRewardWifiUsageRequest infoRequest = null;
    private WifiUsagePointRequest pointRequest = null;
    /**
     * Latest daily usage record. loadUsageData writes it on a background thread and refreshView
     * reads it on the UI thread; it stays null until the tracker first returns a record.
     */
    private UsageSnapshot userData = null;
    /**
     * Reference time for every RewardPrefs period query on this screen. Reads and writes go
     * through lock via getStartTime and setStartTime, and refreshView resets it to the current
     * time.
     */
    private long startTime = 0;
    private Object lock = new Object();

    /**
     * Text from the server's info message. The title click handler passes it to showTooltip as the
     * tooltip text; the tooltip stays hidden while it is null or empty.
     */
    private String detailUrl = null;
    private Animation blinkAnimation = null;

    /**
     * Number of point steps in one ad cycle. recordRewardState multiplies it by lteUsage. It
     * starts at 5 and updateDailyLimit replaces it from the popup config.
     */
    private int cycleDays = 5;
    /**
     * Set from isPopupAdInit in onCreate, where it decides whether ads load right away.
     * handleInfoResponse still calls loadAds later when no manager exists.
     */
    private boolean adsEnabled = true;
    /**
     * Popup ad objects. Each stays null when its network config is missing or disabled, and
     * recordRewardState skips a null one when it picks a network.
     */
    private PopupAdManager rewardAdManager = null;
    private AdmixerInterstitialPopup interstitialAd = null;
    private MezzoInterstitialPopup videoAd = null;
    private TnkInterstitialPopupAd nativeAd = null;
    private OnnuriInterstitialPopup offerwallAd = null;
    private MezzoInterstitialPopup secondVideoAd = null;
    /**
     * Log entry for the popup ad currently on screen. completePendingReward fills in its outcome,
     * reports it and clears it. adSlot holds the value returned by whichever path showed the ad,
     * or -1 when none did.
     */
    private PopupAdLog pendingReward = null;
    /**
     * Taken from isLegacyVersion in onCreate, before initViews reads it. When true, the extra
     * point row is hidden, the self popup ad is never shown, and a tap on a full day opens the
     * share dialog.
     */
    private boolean needLogin = true;

    /**
     * Ticks are ignored. Each finish reloads usage and restarts the same timer, so it keeps
     * running until onPause cancels it and onResume starts it again.
     */
    private CountDownTimer countdownTimer = new CountDownTimer(countdownMillis, 1000) {

        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            loadUsageData();
            countdownTimer.start();
        }

    };

    /**
     * 버튼 텍스트, 배경 설정
     */
    private void updateGetButton() {
        String text = null;
        int textColor = 0;
        Drawable drawable = null;

        // Default look: the normal claim text on the first background. This is used whenever
        // today's points are still below the available amount.
        text = getString(R.string.reward_wifi_usage_get_button_text);
        textColor = ContextCompat.getColor(this, R.color.ssamfi_color06);
        drawable = ContextCompat.getDrawable(this, R.drawable.corner30_shape04);

        // 받을 수 있는 포인트 이상이면 2, 3 판단. 미만이면 그대로 둠
        if (currentUsage >= RewardPrefs.getAvailablePoints(this, getStartTime())) {
            // The point-full config decides which of the two full-day looks is used.
            AdPopupConfig.PointFullConfig extraPointConfig = ((SsamfiApplication) getApplication()).getTypeEightHandler().getPointFull();

            // When logged in and an extension is either already active or enabled by config, the
            // button shows the white-text extension look. Any other full-day case keeps the
            // default colors with the third text.
            if (needLogin == false && (RewardPrefs.isExtendActive(this, getStartTime()) || extraPointConfig.isExtendEnabled())) {
                // 2번 이미지 보여주기
                text = getString(R.string.reward_wifi_usage_get_button_text02);
                textColor = ContextCompat.getColor(this, android.R.color.white);
                drawable = ContextCompat.getDrawable(this, R.drawable.corner30_shape03);
            } else {
                // 3번 이미지 보여주기
                text = getString(R.string.reward_wifi_usage_get_button_text03);
            }
        }

        // If a view update throws, the trace is printed and the button keeps whatever part of the
        // new look was already applied.
        try {
            getButton.setText(text);
            getButton.setTextColor(textColor);
            getButton.setBackground(drawable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 광고 표시 주기 변경
     */
    private void updateDailyLimit() {
        try {
            // Nothing is returned. cycleDays is the result, and any exception leaves it at the
            // last value assigned.
            AdPopupConfig.PopupPeriodConfig popupPeriod = null;
            AdPopupConfig adConfig = ((SsamfiApplication) getApplication()).getTypeEightHandler();
            popupPeriod = adConfig.getPopupPeriod();
            // getPopupAdCount is the default cycle length. It is kept when there is no period, when
            // the period is 0 or less, or when the current time is past the window.
            cycleDays = adConfig.getPopupAdCount();

            // Without a period config, or with a period of 0 or less, the default count from
            // getPopupAdCount stays in place.
            if (popupPeriod == null || popupPeriod.getPeriod() <= 0) {
                return;
            }

            // Builds the end of the window. Example: install at 15:00 on day D with period 3 gives
            // an end of 00:00 on D+3, so days D, D+1 and D+2 are inside the window.
            Calendar now = Calendar.getInstance();
            long installDate = CommonUtils.getFirstInstallTime(this, getPackageName());
            long currentDate = now.getTimeInMillis();

            now.setTimeInMillis(installDate);
            now.add(Calendar.DATE, popupPeriod.getPeriod());
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);

            // At or after the window end, the default cycle length stays.
            if (!(currentDate < now.getTimeInMillis())) {
                return;
            }

            // Inside the window, the install day itself uses the period's ad count only while an
            // extension is active. Every later day in the window always uses it.
            if (CommonUtils.isSameDay(installDate, currentDate)) {
                if (RewardPrefs.isExtendActive(this, currentDate)) {
                    cycleDays = popupPeriod.getPopupAdCount();
                }
            } else {
                cycleDays = popupPeriod.getPopupAdCount();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Blinks the max arrow while the reward period or an extension is active, and the mid arrow
     * otherwise. The visibility checks stop refreshView, which runs every five seconds, from
     * restarting the blink on every call.
     */
    private void updateArrows() {
        boolean isWithin = RewardPrefs.isWithinPeriod(this, getStartTime());
        boolean isExtend = RewardPrefs.isExtendActive(this, getStartTime());

        if (isWithin || isExtend) {
            if (midArrow.getVisibility() != View.GONE) {
                midArrow.setAnimation(null);
                midArrow.setVisibility(View.GONE);
            }
            if (maxArrow.getVisibility() != View.VISIBLE) {
                maxArrow.setAnimation(blinkAnimation);
                maxArrow.setVisibility(View.VISIBLE);
            }
        } else {
            if (midArrow.getVisibility() != View.VISIBLE) {
                midArrow.setAnimation(blinkAnimation);
                midArrow.setVisibility(View.VISIBLE);
            }
            if (maxArrow.getVisibility() != View.GONE) {
                maxArrow.setAnimation(null);
                maxArrow.setVisibility(View.GONE);
            }
        }

        // During an extension, the max point label also shows the remaining extension days. Any
        // failure leaves the label's earlier text.
        if (isExtend) {
            try {
                long rewardDays = RewardPrefs.getExtendRemainingDays(this, getStartTime());
                maxPointView.setText(getString(R.string.reward_wifi_usage_max_point_and_days_title, String.valueOf(RewardPrefs.getTotalPoints(this)), String.valueOf(rewardDays)));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Flies a coin image from the get button up to the progress bar's text. The image is added
     * next to the button, moved with translationY, and removed from the parent in the end action.
     */
    private void playCoinAnimation() {
        try {
            ImageView animationView = new ImageView(this);
            int imageSize = getResources().getDimensionPixelSize(R.dimen.reward_wifi_usage_animation_coin_width);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize, imageSize);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.reward_wifi_usage_get_button);
            animationView.setLayoutParams(params);
            animationView.setImageDrawable(getResources().getDrawable(R.drawable.reward_icon15));

            final ViewGroup parent = (ViewGroup) getButton.getParent();
            // Inserting at one index below the button makes the button draw over the coin. If the
            // button is the first child, the index is -1, and addView then appends the coin last.
            parent.addView(animationView, parent.indexOfChild(getButton) - 1);

            int[] location1 = {0,0};
            int[] location2 = {0,0};
            getButton.getLocationOnScreen(location1);
            progressBar.getLocationOnScreen(location2);

            // Vertical distance on screen from the button top to the bar's text line. Example:
            // button at y 1500, bar at y 400, text offset 200 gives 400 + 200 - 1500 = -900, so
            // the coin moves 900 px up.
            float endPos = location2[1] + progressBar.getTextPositionY() - location1[1];
            animationView.animate().translationY(endPos).withEndAction(new Runnable() {
                @Override
                public void run() {
                    parent.removeView(animationView);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing when no ad is pending, so several listeners can call it for the same ad and
     * only the first call reports. adFinished and clicked go into the success and rewarded fields.
     */
    private void completePendingReward(boolean adFinished, boolean clicked) {
        if (pendingReward != null) {
            pendingReward.success = adFinished;
            pendingReward.rewarded = clicked;

            PopupAdHelper.reportPopupAdResult(this, pendingReward);
            pendingReward = null;
        }
    }

    /**
     * Setting tooltipView to null is what the container and title click handlers check to tell
     * whether a tooltip is open.
     */
    private void hideTooltip() {
        try {
            containerLayout.removeView(tooltipView);
            tooltipView = null;
        } catch (Exception e) {
        }
    }

    private void hideWarning() {
        if (warningView.getVisibility() != View.GONE) {
            warningView.setVisibility(View.GONE);
        }
    }

    /**
     * 팝업 광고 - 포인트 네트워크 설정
     *
     */
    private void loadAds() {
        // Builds the popup ad manager and the individual popup ads from the network configs. It
        // only creates objects; recordRewardState and showAvailableAd decide when ads are shown or
        // requested.
        SsamfiApplication app = (SsamfiApplication) getApplication();
        AdPopupConfig adConfig = app.getTypeEightHandler();
        AdNetworkConfigs networkConfigs = adConfig.getAdNetworkConfigs();

        // 사용할 수 있는 광고 네트워크가 하나도 없으면 이벤트만 남기고 종료
        boolean invalidNetwork = networkConfigs == null ||
                (networkConfigs.getTnkNative().isEnabled() == false
                        && networkConfigs.getIgawBanner().isEnabled() == false
                        && networkConfigs.getIgawNative().isEnabled() == false
                        && networkConfigs.getAdpieBanner().isEnabled() == false
                        && networkConfigs.getAdmixerBanner().isEnabled() == false
                        && networkConfigs.getOnnuriBanner().isEnabled() == false
                        && networkConfigs.getTnkInter().isEnabled() == false
                        && networkConfigs.getMplusInter().isEnabled() == false
                        && networkConfigs.getAdmixerInter().isEnabled() == false
                        && networkConfigs.getOnnuriInter().isEnabled() == false
                        && networkConfigs.getIgawInter().isEnabled() == false);

        // With no usable network, only an analytics event is logged. Every ad field stays null,
        // which lets handleInfoResponse show the invalid-config warning.
        if (invalidNetwork) {
            try {
                logAnalyticsEvent(getString(R.string.popupad_invalid_config), null);
            } catch (Exception e) {
            }
            return;
        }

        // When the manager reports a selection, its overlay is hidden and any pending entry is
        // reported as finished with the selection's click state. A refill of the ads is posted 100
        // ms later.
        rewardAdManager = new PopupAdManager(this, networkConfigs, new PopupAdManager.AdSelectListener() {
            @Override
            public void onAdSelected(AdResult result) {
                rewardAdManager.hideView();

                if (result != null) {
                    completePendingReward(true, result.isClicked());
                }

                postDelayedTask(new Runnable() {
                    @Override
                    public void run() {
                        showAvailableAd();
                    }
                }, 100);
            }
        });

        // The manager's view covers the whole container as an overlay; onBackPressed checks its
        // visibility.
        containerLayout.addView(rewardAdManager.getView(),
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));

        // Each config is tested for null and enabled before its ad object is built, so a disabled
        // network leaves its field null.
        NetworkConfig tnk2 = networkConfigs.getTnkInter();
        AgeTargetedConfig mplus = networkConfigs.getMplusInter();
        NetworkConfig admixerConfig = networkConfigs.getAdmixerInter();
        NetworkConfig onnuri = networkConfigs.getOnnuriInter();
        networkConfigs.getIgawInter();
        AgeTargetedConfig mezzo = networkConfigs.getMezzoRichInter();

        // This listener keeps its own click flag because the clicked parameter of onAdClosed is
        // ignored. The flag is reset after each close, so the next ad starts unclicked.
        if (tnk2 != null && tnk2.isEnabled()) {
            nativeAd = new TnkInterstitialPopupAd(this, tnk2, new AdListener2() {
                boolean clicked = false;

                @Override
                public void onLoaded() {

                }

                @Override
                public void onAdShown() {

                }

                @Override
                public void onAdFailed(int errorCode, String message) {
                    // A failure is reported only when the pending entry's adSlot is 3, the value
                    // recordRewardState compares for this ad. Failures of a background request
                    // with nothing pending are ignored.
                    if (pendingReward != null && pendingReward.adSlot == 3) {
                        completePendingReward(false, false);
                    }
                }

                @Override
                public void onClicked() {
                    clicked = true;
                }

                // A close reports the pending entry as finished with the tracked click state, then
                // refills the ads through showAvailableAd.
                @Override
                public void onAdClosed(boolean clicked) {
                    completePendingReward(true, this.clicked);
                    showAvailableAd();
                    this.clicked = false;
                }
            });
        }

        // videoAd is built with network id 8, the id recordRewardState checks before calling its
        // showAd.
        if (mplus != null && mplus.isEnabled()) {
            videoAd = new MezzoInterstitialPopup(8,
                    803818,
                    this, mplus, new AdListener2() {
                @Override
                public void onLoaded() {
                    dismissLoadingDialog();
                }

                @Override
                public void onAdFailed(int errorCode, String message) {
                    dismissLoadingDialog();
                    // Keeps a reference because completePendingReward clears the field. If the
                    // config enables failure ads, the same log entry then goes to the self popup
                    // path.
                    PopupAdLog pa = pendingReward;
                    completePendingReward(false, false);
                    try {
                        // 실패 시 설정값에 따라서 셀프 팝업 광고로 동작하도록
                        if (((SsamfiApplication)getApplication()).getTypeEightHandler().getAdNetworkConfigs().getMplusInter().isFailureAd()) {
                            tryShowRewardAd(pa);
                        }
                    } catch (Exception e) {
                    }
                }

                // The loading dialog appears only when the config asks for it. It is dismissed on
                // load, on failure, on close, and in onResume for slots 8, 20 and 15.
                @Override
                public void onAdShown() {
                    try {
                        if (((SsamfiApplication)getApplication()).getTypeEightHandler().getAdNetworkConfigs().getMplusInter().isLoading()) {
                            showLoadingDialog();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onClicked() {
                }

                // Closing reports the pending entry as finished, with the click state the ad
                // passes in.
                @Override
                public void onAdClosed(boolean clicked) {
                    dismissLoadingDialog();
                    completePendingReward(true, clicked);
                }
            });
        }

        // interstitialAd matches network id 15 in recordRewardState.
        if (admixerConfig != null && admixerConfig.isEnabled()) {
            interstitialAd = new AdmixerInterstitialPopup(this, admixerConfig, new AdListener2() {
                @Override
                public void onLoaded() {
                    dismissLoadingDialog();
                }

                @Override
                public void onAdShown() {
                    try {
                        if (((SsamfiApplication)getApplication()).getTypeEightHandler().getAdNetworkConfigs().getAdmixerInter().isLoading()) {
                            showLoadingDialog();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdFailed(int errorCode, String message) {
                    dismissLoadingDialog();
                    PopupAdLog pa = pendingReward;
                    completePendingReward(false, false);
                    try {
                        // 실패 시 설정값에 따라서 셀프 팝업 광고로 동작하도록
                        if (((SsamfiApplication)getApplication()).getTypeEightHandler().getAdNetworkConfigs().getMplusInter().isFailureAd()) {
                            tryShowRewardAd(pa);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onClicked() {
                }

                @Override
                public void onAdClosed(boolean clicked) {
                    dismissLoadingDialog();
                    // Only a close without a click is reported here. After a click, pendingReward
                    // stays open until a later completion call reports it.
                    if (!clicked) {
                        completePendingReward(true, false);
                    }
                }
            });
        }

        // offerwallAd has no close handling. Its outcome is reported by showAvailableAd when it
        // requests a new ad.
        if (onnuri != null && onnuri.isEnabled()) {
            offerwallAd = new OnnuriInterstitialPopup(this, onnuri, new AdListener2() {
                @Override
                public void onLoaded() {
                }

                @Override
                public void onAdShown() {

                }

                @Override
                public void onAdFailed(int errorCode, String s) {
                    // A failure is reported only when the pending entry's adSlot is 16.
                    if (pendingReward != null && pendingReward.adSlot == 16) {
                        completePendingReward(false, false);
                    }
                }

                @Override
                public void onClicked() {

                }

                @Override
                public void onAdClosed(boolean z) {

                }
            });
        }

        // secondVideoAd matches network id 20. Its loading dialog and fallback both follow its own
        // config rather than videoAd's.
        if (mezzo != null && mezzo.isEnabled()) {
            secondVideoAd = new MezzoInterstitialPopup(
                    20,
                    804943,
                    this, mezzo, new AdListener2() {
                @Override
                public void onLoaded() {
                    dismissLoadingDialog();
                }

                @Override
                public void onAdShown() {
                    try {
                        if (((SsamfiApplication)getApplication()).getTypeEightHandler().getAdNetworkConfigs().getMezzoRichInter().isLoading()) {
                            showLoadingDialog();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdFailed(int errorCode, String s) {
                    dismissLoadingDialog();
                    // The reference is saved before the field is cleared, as with videoAd, so the
                    // fallback self popup can reuse the entry.
                    PopupAdLog pa = pendingReward;
                    completePendingReward(false, false);
                    try {
                        // 실패 시 설정값에 따라서 셀프 팝업 광고로 동작하도록
                        if (((SsamfiApplication)getApplication()).getTypeEightHandler().getAdNetworkConfigs().getMezzoRichInter().isFailureAd()) {
                            tryShowRewardAd(pa);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onClicked() {

                }

                @Override
                public void onAdClosed(boolean z) {
                    dismissLoadingDialog();
                    completePendingReward(true, z);
                }
            });
        }
    }

    private void initViews() {
        containerLayout = (RelativeLayout) findViewById(R.id.reward_wifi_usage_container);
        // A tap on empty container space closes an open tooltip. With no tooltip open, it opens
        // the point history instead.
        containerLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tooltipView != null) {
                    hideTooltip();
                } else {
                    openPointHistory();
                }
            }

        });

        // Styles the half-circle bar. refreshView later sets its maximum and its progress.
        int thickness = getResources().getDimensionPixelSize(R.dimen.reward_wifi_usage_progressbar_thickness);
        progressBar = (HalfCircularProgressBar) findViewById(R.id.reward_wifi_usage_progressbar);
        progressBar.setProgressColor(getResources().getColor(R.color.ssamfi_color54));
        progressBar.setProgressBgColor(getResources().getColor(R.color.ssamfi_color55));
        progressBar.setProgressWidth(thickness);

        getButton = (TextView) findViewById(R.id.reward_wifi_usage_get_button);
        // Three outcomes: a full day leads to a dialog, a claim needs a network connection and a
        // positive rewardPoint, and an offline tap shows a toast.
        getButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                applyAppSettings(R.string.ga_v2_reward_wifi_usage,
                        R.string.ga_v2_reward_wifi_usage_action,
                        R.string.ga_v2_reward_wifi_usage_action_get_point_button_click);
                // The day counts as full once today's points reach the available amount. A user
                // who is not logged in is only sent to the share dialog.
                if (currentUsage >= RewardPrefs.getAvailablePoints(RewardWifiUsageActivity.this, getStartTime())) {
                    if (needLogin) {
                        showShareDialog(getString(R.string.app_reward_wifi), false);
                    } else {
                        // 추가 포인트 팝업
                        AdPopupConfig.PointFullConfig config = ((SsamfiApplication) getApplication()).getTypeEightHandler().getPointFull();

                        // Without an active extension, the extension dialog with image 1 appears
                        // when config enables it, and the share dialog appears otherwise. With an
                        // extension active, image 2 is shown. The "100" and "200" labels only go
                        // into the analytics event names.
                        if (!RewardPrefs.isExtendActive(RewardWifiUsageActivity.this, getStartTime())) {
                            if (config.isExtendEnabled()) {
                                // 연장기간 설정창
                                showPointFullDialog(config.getButtonTitle(), config.getPopup01ImageUrl(), "100");
                            } else {
                                // 친구 추천
                                showShareDialog(getString(R.string.app_reward_wifi), false);
                            }
                        } else {
                            // 이미지 2번
                            showPointFullDialog(config.getButtonTitle(), config.getPopup02ImageUrl(), "200");
                        }

                        // Logged for both logged-in branches, after whichever dialog opened.
                        applyAppSettings(R.string.ga_v2_reward_wifi_usage,
                                R.string.ga_v2_reward_wifi_usage_action,
                                R.string.ga_v2_reward_wifi_usage_action_point_daily_charge_completed);
                    }
                } else {
                    // A claim needs either Wi-Fi or mobile data, because it ends in a server
                    // request.
                    if (NetworkUtils.isWifiConnected(RewardWifiUsageActivity.this) ||
                            NetworkUtils.isMobileConnected(RewardWifiUsageActivity.this)) {
                        // Nothing to claim, so only an analytics event is logged and no request is
                        // sent.
                        if (rewardPoint <= 0) {
                            applyAppSettings(R.string.ga_v2_reward_wifi_usage,
                                    R.string.ga_v2_reward_wifi_usage_action,
                                    R.string.ga_v2_reward_wifi_usage_action_point_data_not_enough);
                            return;
                        }

                        // The start time is captured once, so the ad log and the point request
                        // both carry the same value.
                        long startTime = getStartTime();
                        playCoinAnimation();
                        playRewardFeedback();

                        // A failure while choosing or showing a popup ad is swallowed, so the
                        // point request still goes out.
                        try {
                            recordRewardState(System.currentTimeMillis(), startTime);
                        } catch(Exception ex) {
                        }
                        requestPoint(startTime);
                    } else {
                        Toast.makeText(RewardWifiUsageActivity.this,
                                getString(R.string.http_net_error_retry), Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
        // The badge gets the higher elevation (8 against 5), so it draws above the button's
        // shadow.
        getButtonBadge = (TextView)findViewById(R.id.reward_wifi_usage_get_button_badge);
        ViewCompat.setElevation(getButton, 5);
        ViewCompat.setElevation(getButtonBadge, 8);

        todayWifiUsageView = (TextView) findViewById(R.id.reward_wifi_usage_today_wifi_usage);
        todayLteUsageView = (TextView) findViewById(R.id.reward_wifi_usage_today_lte_usage);
        getButtonDescription = (TextView) findViewById(R.id.reward_wifi_usage_get_button_description);

        // The warning view starts as a loading overlay. While it is visible, loadUsageData skips
        // its work, so nothing refreshes until the info response hides it.
        warningView = (WarningView) findViewById(R.id.reward_wifi_usage_warning_view);
        warningView.setIconResource(R.drawable.reward_loading_icon);
        warningView.setTitle(R.string.loading);
        warningView.setSubtitle(R.string.please_wait);
        warningView.setOnClickListener(null);
        // An empty listener makes the overlay clickable, so it takes taps instead of letting them
        // reach the views under it.
        warningView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }

        });
        showWarning();

        // Two streams are enough for the bell sound. The sample loads asynchronously, and soundId
        // is later passed to play in playRewardFeedback.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(this, R.raw.sound_bell01, 1);

        midArrow = (ImageView) findViewById(R.id.reward_wifi_usage_mid_arrow);
        maxArrow = (ImageView) findViewById(R.id.reward_wifi_usage_max_arrow);
        blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);

        // Shows the stored total until the info response and refreshView update it.
        maxPointView = (TextView) findViewById(R.id.reward_wifi_usage_max_point);
        maxPointView.setText(getString(R.string.reward_wifi_usage_max_point_title, String.valueOf(RewardPrefs.getTotalPoints(this))));
        // Only acts during an extension. It shows a dialog with the remaining days and the total
        // points; otherwise the tap does nothing.
        maxPointView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (RewardPrefs.isExtendActive(RewardWifiUsageActivity.this, getStartTime())) {
                        long toDate = RewardPrefs.getExtendRemainingDays(RewardWifiUsageActivity.this, getStartTime());

                        ExtendDialog dialog = new ExtendDialog();
                        Bundle args = dialog.getArguments();
                        args.putString("PositiveTitle", getString(R.string.close));
                        args.putInt("KEY_CONTENT_IMAGE_ID", R.drawable.reward_icon08);
                        args.putString("KEY_CONTENT_MESSAGE", getString(R.string.reward_wifi_usage_extend_reward_days_dialog_text, String.valueOf(toDate), String.valueOf(RewardPrefs.getTotalPoints(RewardWifiUsageActivity.this))));
                        dialog.setArguments(args);
                        dialog.setPositiveListener(null);
                        dialog.show(getSupportFragmentManager(), null);
                    }
                } catch (Exception e) {
                }
            }

        });

        // Toggles the tooltip with the server info text. If building the tooltip throws, a fixed
        // info toast appears instead.
        findViewById(R.id.reward_wifi_usage_title_container).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tooltipView != null) {
                    hideTooltip();
                } else {
                    try {
                        if (detailUrl != null && !detailUrl.isEmpty()) {
                            showTooltip(detailUrl);
                        }
                    } catch (Exception e) {
                        Toast.makeText(RewardWifiUsageActivity.this, getString(R.string.reward_wifi_usage_info_messge), Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });

        findViewById(R.id.reward_wifi_usage_invitation_code_container).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showFriendRecommend();
            }

        });

        // When login is needed, the extra point row is hidden and extraPointView stays null.
        // Otherwise its label comes from the extra point config.
        if (needLogin) {
            findViewById(R.id.reward_wifi_usage_extra_point_container).setVisibility(View.GONE);
        } else {
            extraPointView = (TextView)findViewById(R.id.reward_wifi_usage_extra_point);
            try {
                AdPopupConfig.BeginnerConfig push = ((SsamfiApplication) getApplication()).getTypeEightHandler().getExtraPoint();
                extraPointView.setText(push.getButtonTitle());
            } catch (Exception e) {
            }

            // Leaves the screen with result 201, either directly or after the confirmation popup
            // agrees.
            findViewById(R.id.reward_wifi_usage_extra_point_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdPopupConfig.BeginnerConfig config = null;

                    try {
                        config = ((SsamfiApplication) getApplication()).getTypeEightHandler().getExtraPoint();
                    } catch (Exception e) {
                    }

                    // A missing config, a disabled popup or a suppressed popup all skip the
                    // confirmation.
                    if (config == null || !config.isPopupEnabled() || RewardPrefs.isExtraPopupSuppressed(RewardWifiUsageActivity.this)) {
                        finishWithResult(201);
                    } else {
                        // 경고창 보여주기
                        showExtraPointPopup(config);
                    }
                }
            });
        }

        // These empty listeners make the views clickable, so taps on them are taken here and do
        // not fall through to the container's history handler.
        findViewById(R.id.reward_wifi_usage_today_data_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        getButtonDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.reward_wifi_usage_dummy_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Refills ads only while today's points are below the available amount. On a full day no new
     * ad is requested.
     */
    private void showAvailableAd() {
        if (rewardAdManager == null) {
            return;
        }
        if (currentUsage >= RewardPrefs.getAvailablePoints(RewardWifiUsageActivity.this, getStartTime())) {
            return;
        }

        // Asks the manager to load its ads again; an ad it already has is its concern.
        rewardAdManager.loadAds();

        // A new native ad is requested unless the pending entry was shown through it (slot 3), so
        // an ad still on screen is not replaced.
        if (nativeAd != null && !nativeAd.isAdReady()) {
            if (pendingReward == null || pendingReward.adSlot != 3) {
                nativeAd.requestAd();
            }
        }

        // The click state is read before requestAd. An entry pending on slot 16 is then reported
        // as finished with that state, which is the only place the offerwall outcome is recorded.
        if (offerwallAd != null && !offerwallAd.isAdReady()) {
            boolean clicked = offerwallAd.isClicked();
            offerwallAd.requestAd();

            if (pendingReward != null && pendingReward.adSlot == 16) {
                completePendingReward(true, clicked);
            }
        }
    }

    /**
     * Shows an info or login failure on the warning overlay, which also pauses loadUsageData.
     */
    private void showInfoError(ApiException apex) {
        dismissLoadingDialog();

        String message = null;
        String debugInfo = null;
        // A null exception or code -1 shows the retry text; code -1 also shows the code. Any other
        // code shows the general error with the exception message and code, for example
        // "Timeout\n(code:500)".
        if (apex == null) {
            message = getString(R.string.http_net_error_retry2);
            debugInfo = "";
        } else {
            if (apex.getCode() == -1) {
                message = getString(R.string.http_net_error_retry2);
                debugInfo = String.format("(code:%d)", apex.getCode());
            } else {
                message = getString(R.string.http_net_error2);
                debugInfo = String.format("%s\n(code:%d)", apex.getLocalizedMessage(), apex.getCode());
            }
        }

        warningView.setTitle(message);
        warningView.setSubtitle(debugInfo);
        showWarning();
    }

    /**
     * Point failures show a toast instead of the overlay. The button, disabled by requestPoint, is
     * enabled again so the user can retry.
     */
    private void showPointError(ApiException apex) {
        String message = null;
        String debugInfo = null;
        if (apex == null) {
            message = getString(R.string.http_net_error_retry2);
        } else {
            if (apex.getCode() == -1) {
                message = getString(R.string.http_net_error_retry2);
                debugInfo = String.format("(code:%d)", apex.getCode());
            } else {
                message = apex.getLocalizedMessage();
                debugInfo = String.format("(code:%d)", apex.getCode());
            }
        }

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        getButton.setEnabled(true);
    }

    /**
     * Called on the UI thread with the info response. It stores the reward settings at once and
     * applies the counters 100 ms later in a posted task.
     */
    private void handleInfoResponse(final WifiUsageInfo info) {
        hideWarning();
        // Saved right away, because RewardPrefs calculations read these values rather than the
        // fields.
        RewardPrefs.setDataRewardUnit(this, info.getDataRewardUnit());
        RewardPrefs.setPointRewardUnit(this, info.getPointRewardUnit());
        RewardPrefs.setTodayRewardPoint(this, info.getTodayRewardPoint());
        RewardPrefs.setMaxRewardPoint(this, info.getMaxRewardPoint());
        // This text only feeds the tooltip; it is not opened as a link.
        detailUrl = info.getInfoMessage();
        info.getKakaoShareImageUrl();
        // The extension end time is saved, so later isExtendActive and getExtendRemainingDays
        // calls reflect it.
        String endTime = info.getExtendRewardEndAt();

        RewardPrefs.setExtendRewardEndAtFrom(this, endTime);

        // The posted task copies the counters into the fields, recomputes cycleDays, reloads
        // usage, and sets up ads once the view is ready.
        postDelayedTask(new Runnable() {
            @Override
            public void run() {
                wifiUsage = info.getDataRewardUnit();
                lteUsage = info.getPointRewardUnit();
                currentUsage = info.getTodayRewardPoint();

                notice = info.getNotice();
                updateDailyLimit();
                loadUsageData();
                // Ads are built at most once, because rewardAdManager stays non-null after the
                // first build, and only while the day is not full.
                if (rewardAdManager == null && currentUsage < RewardPrefs.getAvailablePoints(RewardWifiUsageActivity.this, getStartTime())) {
                    loadAds();
                    showAvailableAd();
                }
                // When the day is not full but no ad object exists, the invalid-config warning
                // covers the screen. The overlay also stops usage refreshes.
                if (currentUsage < RewardPrefs.getAvailablePoints(RewardWifiUsageActivity.this, getStartTime()) &&
                        rewardAdManager == null &&
                        interstitialAd == null &&
                        videoAd == null &&
                        nativeAd == null &&
                        offerwallAd == null &&
                        secondVideoAd == null) {
                    warningView.setTitle(getString(R.string.reward_wifi_usage_popupad_invalid_config_title));
                    warningView.setSubtitle(null);
                    showWarning();
                }

                // Closes the loading dialog opened by fetchUserToken.
                dismissLoadingDialog();
                checkOgnEnabled();
            }
        }, 100);

        // The subtitle shows the stored total points; a failure leaves its layout text.
        try {
            ((TextView)findViewById(R.id.reward_wifi_usage_subtitle))
                    .setText(getString(R.string.reward_wifi_usage_subtitle_text, String.valueOf(RewardPrefs.getTotalPoints(this))));
        } catch (Exception e) {
        }

    }

    /**
     * Called on the UI thread with the point response. The returned today total replaces
     * currentUsage and is saved to RewardPrefs.
     */
    synchronized private void handlePointResponse(final WifiUsageInfo info) {
        currentUsage = info.getTodayRewardPoint();
        RewardPrefs.setTodayRewardPoint(this, currentUsage);

        boolean watchable = false;
        // Any failure reading the status flag counts as false, which leads to a full refresh.
        try {
            watchable = ((SsamfiApplication)getApplication()).getTypeEightHandler().isStatus();
        } catch (Exception e) {
        }

        // Without the status flag, everything is redrawn through refreshView; that also resets
        // startTime and the arrows.
        if (watchable == false) {
            refreshView();
            getButton.setEnabled(true);
        } else {
            // With the flag set, only the bar, reward points, badge and button are updated. The
            // notice, usage text and arrows stay as they were.
            progressBar.setProgress(currentUsage);

            try {
                // If the calculation throws, rewardPoint keeps its previous value here, unlike
                // refreshView, which sets it to 0.
                rewardPoint = RewardPrefs.calcExtraPoints(RewardWifiUsageActivity.this, getStartTime(), userData, currentUsage, wifiUsage, lteUsage);
            } catch (Exception ex) {
            }
            updateBadge(rewardPoint);

            getButton.setEnabled(true);

            updateGetButton();
        }
    }

    /**
     * Rebuilds every usage-related view from the fields. It runs on the UI thread after each
     * loadUsageData and after point responses without the status flag.
     */
    synchronized private void refreshView() {
        View noticeContainer = findViewById(R.id.reward_wifi_usage_main_notice_container);

        // A non-empty notice shows its container. Selecting the text lets a marquee-style TextView
        // scroll it.
        if (notice != null && !(notice.isEmpty())) {
            if (noticeContainer.getVisibility() != View.VISIBLE) {
                noticeContainer.setVisibility(View.VISIBLE);
            }

            TextView noticeText = (TextView) findViewById(R.id.reward_wifi_usage_main_notice);
            noticeText.setText(notice);
            noticeText.setSelected(true);
        } else {
            if (noticeContainer.getVisibility() != View.GONE) {
                noticeContainer.setVisibility(View.GONE);
            }
        }

        // Every refresh moves startTime to now, so the RewardPrefs checks below use the current
        // time.
        setStartTime(System.currentTimeMillis());
        // The bar's maximum is the stored total points and its progress is today's points.
        progressBar.setMaxProgress(RewardPrefs.getTotalPoints(this));
        progressBar.setProgress(currentUsage);
        // The description shows the two units from the info response.
        getButtonDescription.setText(getString(R.string.reward_wifi_usage_get_button_description_text, String.valueOf(wifiUsage), String.valueOf(lteUsage)));

        // Without a usage record, both usage labels are cleared and nothing can be claimed.
        if (userData != null) {
            todayWifiUsageView.setText(CommonUtils.formatFileSize(userData.getWifiBytes()));
            todayLteUsageView.setText(CommonUtils.formatFileSize(userData.getMobileBytes()));

            // Any failure in the calculation counts as nothing to claim.
            try {
                rewardPoint = RewardPrefs.calcExtraPoints(RewardWifiUsageActivity.this, getStartTime(), userData, currentUsage, wifiUsage, lteUsage);
            } catch (Exception ex) {
                rewardPoint = 0;
            }
        } else {
            todayWifiUsageView.setText("");
            todayLteUsageView.setText("");
            rewardPoint = 0;
        }

        updateBadge(rewardPoint);
        updateGetButton();
        updateArrows();
    }

    /**
     * Plays the bell and a short vibration after a claim, following the ringer mode and the app's
     * sound and vibration settings.
     */
    private void playRewardFeedback() {
        try {
            AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

            if (am == null) {
                return;
            }

            // Vibrate mode skips the sound but still allows vibration. Normal mode plays the sound
            // if enabled. Any other mode, such as silent, returns with no sound and no vibration.
            int mode = am.getRingerMode();
            switch (mode) {
                case AudioManager.RINGER_MODE_VIBRATE:
                    break;

                case AudioManager.RINGER_MODE_NORMAL:
                    if (AppConfig2.getSoundState(RewardWifiUsageActivity.this)) {
                        soundPool.play(soundId, 1, 1, 0, 0, 1);
                    }
                    break;

                default:
                    return;
            }

            if (AppConfig2.getVibrateState(RewardWifiUsageActivity.this)) {
                Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

                if (vibrator != null && vibrator.hasVibrator()) {
                    // A 5 ms pulse, and only on devices that report a vibrator.
                    vibrator.vibrate(5);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Cancels and clears the info request.
     */
    private void cancelInfoRequest() {
        if (infoRequest != null) {
            infoRequest.cancel();
            infoRequest = null;
        }
    }

    private void cancelPointRequest() {
        if (pointRequest != null) {
            pointRequest.cancel();
            pointRequest = null;
        }
    }

    /**
     * Gets the advertising id on a background task, then continues on the UI thread. Every path,
     * including failure, ends in requestInfo, so the info request always follows.
     */
    private void fetchUserToken() {
        showLoadingDialog();

        UserPrefs.fetchAdvertisingId(this).continueWithTask(new Continuation<String, Task<Void>>() {

            @Override
            public Task<Void> then(Task<String> task) throws Exception {
                String token = null;

                // A faulted task leaves the token null, and requestInfo then sends "0".
                if (task.isFaulted() == false) {
                    token = task.getResult();
                }
                // A new non-empty id is stored and flagged for refresh; an unchanged id is left
                // alone.
                if (token != null && !token.isEmpty()) {
                    String oldToken = UserPrefs.getAdId(RewardWifiUsageActivity.this);
                    if (oldToken == null || !(oldToken.equals(token))) {
                        UserPrefs.setAdId(RewardWifiUsageActivity.this, token);
                        UserPrefs.setAdIdRefresh(RewardWifiUsageActivity.this, true);
                    }
                }

                requestInfo(token);

                return null;
            }

        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Requests the reward info with the account ids, the device id and a stats map. Success and
     * failure go to handleInfoResponse and showInfoError.
     */
    private void requestInfo(String deviceId) {
        // A missing id is sent as "0".
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = "0";     // Google Advertising Id가 없을 경우
        }

        // Cancels any earlier info request, so only the newest one calls back.
        cancelInfoRequest();

        // The "Z" pattern gives the RFC 822 offset, for example "+0900". A formatting failure
        // leaves it empty and tz is then not sent.
        String offset = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.getDefault());
            Calendar cal = Calendar.getInstance();
            offset = sdf.format(cal.getTime());
        } catch (Exception ex) {
        }

        // Starts from the device stats; a null map is replaced with an empty one before fields are
        // added.
        Map<String, Object> map = DeviceUtils.buildStatsMap(this);
        if (map == null) {
            map = new HashMap<>();
        }

        if (offset != null && !(offset.isEmpty())) {
            map.put("tz", offset);
        }

        infoRequest = new GetRewardWifiUsageRequest(this,
                UserPrefs.getRewardId(this), UserPrefs.getInstance(this).getActiveId(),
                deviceId, map);
        infoRequest.setErrorListener(new ApiRequest.ErrorCallback() {

            @Override
            public void onError(ApiException ex) {
                showInfoError(ex);
                applyAppSettings(R.string.ga_v2_reward_wifi_usage,
                        R.string.ga_v2_reward_wifi_usage_action,
                        R.string.ga_v2_reward_wifi_usage_action_info_request_fail);
            }

        });
        infoRequest.setSuccessListener(new ApiRequest.SuccessCallback() {

            @Override
            public void onSuccess(ApiObject apiObject) {
                handleInfoResponse((WifiUsageInfo)apiObject);
                applyAppSettings(R.string.ga_v2_reward_wifi_usage,
                        R.string.ga_v2_reward_wifi_usage_action,
                        R.string.ga_v2_reward_wifi_usage_action_info_request_success);
            }

        });
        infoRequest.execute();
    }

    /**
     * Sends the claim. It always logs a start event, and the button stays disabled until
     * handlePointResponse or showPointError enables it again.
     */
    private void requestPoint(long currentTime) {
        applyAppSettings(R.string.ga_v2_reward_wifi_usage,
                R.string.ga_v2_reward_wifi_usage_action,
                R.string.ga_v2_reward_wifi_usage_action_point_request_start);
        // Only the newest point request may call back.
        cancelPointRequest();

        Map<String, Object> map = DeviceUtils.buildStatsMap(this);
        if (map == null) {
            map = new HashMap<>();
        }

        // The request's day key, taken from the click time, for example "2024-05-01"-style
        // yyyy-MM-dd text.
        String today = CommonUtils.formatDate(currentTime, "yyyy-MM-dd");
        String iso = "";
        String offset = "";

        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(currentTime);

            // The timestamp string and the offset are built from the same click time. A failure
            // leaves them empty.
            iso = DateHelper.format(cal.getTime(), 3);
            SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.getDefault());
            offset = sdf.format(cal.getTime());
        } catch (Exception ex) {
        }

        // The claimed amount goes in the constructor as rewardPoint; the map carries the point
        // unit under "point".
        map.put("point", lteUsage);
        // Both time fields are sent together or not at all, so the server never gets one without
        // the other.
        if (!(iso.isEmpty()) && offset != null && !(offset.isEmpty())) {
            map.put("s_iso_date", iso);
            map.put("time_zone", offset);
        }

        pointRequest = new WifiUsagePointRequest(this,
                UserPrefs.getRewardId(this), UserPrefs.getInstance(this).getActiveId(),
                today, rewardPoint, map);
        pointRequest.setErrorListener(new ApiRequest.ErrorCallback() {

            @Override
            public void onError(ApiException ex) {
                showPointError(ex);
                applyAppSettings(R.string.ga_v2_reward_wifi_usage,
                        R.string.ga_v2_reward_wifi_usage_action,
                        R.string.ga_v2_reward_wifi_usage_action_point_request_fail);
            }

        });
        pointRequest.setSuccessListener(new ApiRequest.SuccessCallback() {

            @Override
            public void onSuccess(ApiObject apiObject) {
                handlePointResponse((WifiUsageInfo)apiObject);
                applyAppSettings(R.string.ga_v2_reward_wifi_usage,
                        R.string.ga_v2_reward_wifi_usage_action,
                        R.string.ga_v2_reward_wifi_usage_action_point_request_success);
            }

        });
        pointRequest.execute();
        // Disabling the button right after execute blocks a second tap while the request is in
        // flight.
        getButton.setEnabled(false);
    }

    /**
     * Asks before leaving with result 201. The optional neutral button hides this popup for a
     * number of days set by config.
     */
    private void showExtraPointPopup(AdPopupConfig.BeginnerConfig config) {
        AlertDialog.Builder builder = null;
        String title = null;

        // A null or empty positive title from config falls back to the platform's yes text.
        title = (config.getPositiveTitle() == null || config.getPositiveTitle().isEmpty() == true) ? getString(android.R.string.yes) : config.getPositiveTitle();
        builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_SsamFi_Dialog));
        builder.setMessage(config.getPopupMessage());
        builder.setPositiveButton(title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                finishWithResult(201);
            }
        });
        builder.setNegativeButton(android.R.string.no, null);
        // The neutral button appears only for a positive day count. Choosing it stores the
        // suppression that the extra point click handler checks through isExtraPopupSuppressed.
        int days = config.getPopupIgnoredDay();
        if (days > 0) {
            builder.setNeutralButton(getString(R.string.reward_wifi_usage_extra_point_popup_ignored_button_title, String.valueOf(days)),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            RewardPrefs.ignoreExtraPointPopupForDays(RewardWifiUsageActivity.this, days);
                        }
                    });
        }
        // Back and outside taps cannot dismiss the dialog; one of its buttons must be chosen.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Adds a centered tooltip just below the title container. Its top margin is the title's bottom
     * edge relative to the container plus a fixed dimension. Example: container at y 200, title at
     * y 260 with height 120, margin 16 gives 260 - 200 + 120 + 16 = 196.
     */
    private void showTooltip(final String message) throws Exception {
        tooltipView = new DisplayTextView(this);

        int[] location0 = new int[]{0,0};
        int[] location1 = new int[]{0,0};
        containerLayout.getLocationOnScreen(location0);
        RelativeLayout moveBy = (RelativeLayout) findViewById(R.id.reward_wifi_usage_title_container);
        moveBy.getLocationOnScreen(location1);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(
                0,
                location1[1] - location0[1] + moveBy.getHeight() + getResources().getDimensionPixelSize(R.dimen.reward_wifi_usage_info_message_margin_top),
                0,
                0);
        tooltipView.setLayoutParams(params);
        tooltipView.setBackgroundResource(R.drawable.tooltip_bg_2);
        tooltipView.setGravity(Gravity.CENTER);
        // The text size is set in raw pixels, because the dimension is already converted to
        // pixels.
        tooltipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.reward_wifi_usage_info_message_text_size));
        tooltipView.setTextColor(ContextCompat.getColor(this, R.color.ssamfi_color40));
        tooltipView.setTypeface(FontLoader.getFontByName(this, getString(R.string.font_noto_sans_medium)));
        tooltipView.setText(message);

        containerLayout.addView(tooltipView);
    }

    /**
     * Shows the point-full dialog with a remote image. Accepting dismisses it, finishes with
     * result 201 and logs the ok event with name; closing does nothing else.
     */
    private void showPointFullDialog(String buttonTitle, String imageUrl, final String name) {
        ExtraPointDialog dlg = new ExtraPointDialog();
        Bundle args = new Bundle();
        args.putString("PositiveTitle", buttonTitle);
        args.putString("NegativeTitle", getString(R.string.close));
        args.putBoolean("FooterDivider", false);
        args.putString("KEY_CONTENT_IMAGE", imageUrl);
        dlg.setCancelable(false);
        dlg.setArguments(args);
        dlg.setPositiveListener(new BaseDialog.ButtonListener() {
            @Override
            public void onClick(BaseDialog dlg) {
                dlg.dismiss();
                finishWithResult(201);
                logAnalyticsEvent(getString(R.string.point_full_dialog_action_ok, name), null);
            }
        });
        dlg.setNegativeListener(new BaseDialog.ButtonListener() {
            @Override
            public void onClick(BaseDialog dlg) {
            }
        });
        // The show event is logged after the dialog is shown.
        dlg.show(getSupportFragmentManager(), null);
        logAnalyticsEvent(getString(R.string.point_full_dialog_action_show, name), null);
    }

    /**
     * Shows the manager's ad for a network id only if the manager has it and it is ready. The
     * result is the manager's showAd value, or -1 when it is missing, not ready, or throws.
     */
    private int getAdPoint(int network) {
        if (rewardAdManager != null && rewardAdManager.hasAd(network)) {
            if (rewardAdManager.isAdReady(network)) {
                try {
                    return rewardAdManager.showAd(network);
                } catch (Exception e) {
                }
            }
        }

        return -1;
    }

    /**
     * Picks and shows a popup ad near the end of each cycle, then records which one it showed.
     * Example: cycleDays 5 and lteUsage 10 give a 50-point cycle; 140 % 50 = 40, which is not
     * below 40, so it continues with cycleIndex 140 / 50 + 1 = 3. With 120, 120 % 50 = 20, so it
     * returns early. If either factor is 0, the modulo throws, and the click handler's catch
     * ignores it.
     */
    private void recordRewardState(long clickedAt, long startedAt) {
        // 한 주기(cycleDays * lteUsage) 안에서 마지막 단계에 이르지 않았으면 광고를 표시하지 않음
        if (currentUsage % (cycleDays * lteUsage) < (cycleDays - 1) * lteUsage) {
            return;
        }

        AdPopupConfig configs = ((SsamfiApplication) getApplication()).getTypeEightHandler();
        // Config may still veto the popup for this cycle.
        if (!PopupAdHelper.shouldShowPopup(configs)) {
            return;
        }

        int cycleIndex = (currentUsage / (cycleDays * lteUsage)) + 1;
        int network = PopupAdHelper.selectAdNetwork(configs);
        // A new log entry is created before any show call, so the listeners can fill it in.
        pendingReward = new PopupAdLog();
        pendingReward.cycleIndex = cycleIndex;
        pendingReward.networkId = network;
        pendingReward.adSlot = -1;
        pendingReward.clickedAt = clickedAt;
        pendingReward.startedAt = startedAt;

        // Id 100 uses the self popup. Ids 8, 15 and 20 use their own ad objects when built; ids 3
        // and 16 also need a ready ad. Any other id goes to the manager, then through the
        // configured fallback order, then to the self popup.
        if (network == 100) {
            pendingReward.adSlot = tryShowRewardAd(pendingReward);
        } else if (network == 8 && videoAd != null) {
            pendingReward.adSlot = videoAd.showAd();
        } else if (network == 15 && interstitialAd != null) {
            pendingReward.adSlot = interstitialAd.showAd();
        } else if (network == 3 && nativeAd != null && nativeAd.isAdReady()) {
            pendingReward.adSlot = nativeAd.showAd();
        } else if (network == 16 && offerwallAd != null && offerwallAd.isAdReady()) {
            pendingReward.adSlot = offerwallAd.showAd();
        } else if (network == 20 && secondVideoAd != null) {
            pendingReward.adSlot = secondVideoAd.showAd();
        } else {
            pendingReward.adSlot = getAdPoint(network);
            if (pendingReward.adSlot == -1) {
                // Each id in the configured order is tried through the manager until one returns a
                // slot other than -1.
                JSONArray orders = ((SsamfiApplication) getApplication()).getTypeEightHandler().getPopupAdOrder();

                if (orders != null) {
                    for (int i = 0; i < orders.length(); i++) {
                        int newNetwork = orders.optInt(i);
                        pendingReward.adSlot = getAdPoint(newNetwork);
                        if (pendingReward.adSlot != -1) {
                            break;
                        }
                    }
                }

                if (pendingReward.adSlot == -1) {
                    tryShowRewardAd(pendingReward);
                }
            }
        }

        // A shown ad stores its slot, time and "Z" offset; otherwise the stored values are reset
        // to -1, 0 and "none".
        if (pendingReward != null && pendingReward.adSlot != -1) {
            PopupAdHelper.setLastPopupAd(this, pendingReward.adSlot);
            Calendar now = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.getDefault());
            PopupAdHelper.setLastPopupAdAt(RewardWifiUsageActivity.this, now.getTimeInMillis());
            PopupAdHelper.setLastPopupAdTimeZone(RewardWifiUsageActivity.this, sdf.format(now.getTime()));
        } else {
            PopupAdHelper.setLastPopupAd(this, -1);
            PopupAdHelper.setLastPopupAdAt(RewardWifiUsageActivity.this, 0);
            PopupAdHelper.setLastPopupAdTimeZone(RewardWifiUsageActivity.this, "none");
        }
    }

    /**
     * Opens the self popup ad for a log entry and returns 100, the id that recordRewardState
     * treats as the self popup. It returns -1 when login is needed, when the popup is disabled, or
     * when anything throws.
     */
    private int tryShowRewardAd(PopupAdLog pendingReward) {
        if (needLogin) {
            return -1;
        }

        try {
            if (((SsamfiApplication) getApplication()).getTypeEightHandler().getSelfPopupAd().isEnabled()) {
                openSelfPopupAd(pendingReward);

                logAnalyticsEvent(getString(R.string.popup_ad_action_show), null);
                // 자체 팝업 광고
                return 100;
            }
        } catch (Exception e) {
        }

        return -1;
    }

    /**
     * Result code 100 means the self popup was accepted. Its action is opened as a URL unless it
     * is empty or starts with the app's package prefix; in that case a random offerwall opens
     * instead.
     */
    @Override
    public void onShopDetailResult(int resultCode) {
        if (resultCode == 100) {
            String url = ((SsamfiApplication) getApplication()).getTypeEightHandler().getSelfPopupAd().getAction();

            if (url.isEmpty() == false && url.startsWith("com.zennera.ssamfi") == false) {
                openUrl(url);
            } else {
                try {
                    showRandomOfferwall(((SsamfiApplication) getApplication()).getTypeThreeHandler());
                } catch (Exception e) {
                }
            }

            logAnalyticsEvent(getString(R.string.popup_ad_action_ok), null);
        }
    }

    /**
     * Shows the warning overlay without resetting a view that is already visible.
     */
    private void showWarning() {
        if (warningView.getVisibility() != View.VISIBLE) {
            warningView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isHomeEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.reward_wifi_usage_activity;
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.reward_wifi_usage_toolbar_title);
        }
    }

    /**
     * The order matters: needLogin must be set before initViews reads it, and the views must exist
     * before loadAds adds the manager overlay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyAppInt(R.string.ga_v2_reward_wifi_usage);

        // Any failure reading the connection state counts as needing login.
        needLogin = true;
        try {
            needLogin = ((SsamfiApplication) getApplication()).getConnectionState().isLegacyVersion();
        } catch (Exception e) {
            needLogin = true;
        }

        initViews();

        setStartTime(System.currentTimeMillis());

        // Ads load now only when popup ads are initialized; handleInfoResponse may still build
        // them later.
        adsEnabled = ((SsamfiApplication) getApplication()).getTypeEightHandler().isPopupAdInit();
        if (adsEnabled) {
            loadAds();
        }

        try {
            // Schedules the banner into its container. A failure leaves the screen without a
            // banner.
            scheduleAdView(((SsamfiApplication) getApplication()).getTypeTenHandler().getRewardWifi2(), (ViewGroup) findViewById(R.id.banner_ad_container), null);
        } catch (Exception e) {
        }

        // Registered here and removed in onDestroy, so reset broadcasts arrive for the whole life
        // of the screen.
        registerResetReceiver();

        // Without service access or a reward id, the login flow starts first. Otherwise initSdks
        // goes on to the token and info request.
        if (UserPrefs.getInstance(this).canUseService() == false || UserPrefs.hasRewardId(this) == false) {
            initUser();
        } else {
            initSdks();
        }

        try {
            // The share dialog is offered once per day when the reward screen enables it, and is
            // posted 100 ms later so the screen is laid out first.
            if (DeviceUtils.isFreeFiPopupToday(this) == false && ((SsamfiApplication) getApplication()).getConnectionState().getShareDialog().isRewardWifiEnabled()) {
                postDelayedTask(new Runnable() {
                    @Override
                    public void run() {
                        showShareDialog(getString(R.string.app_reward_wifi), true);
                    }
                }, 100);
            }
        } catch (Exception e) {
        }

        try {
            startInterstitial(((SsamfiApplication) getApplication()).getConnectionState().getScreenConfigs().getRewardWifiScreen());
        } catch (Exception e) {
        }
    }

    /**
     * Delays fetchUserToken until the screen ad has loaded or failed when that ad is enabled;
     * otherwise it calls fetchUserToken right away.
     */
    @Override
    protected void initSdks() {
        super.initSdks();

        RemoteConfig conn = ((SsamfiApplication) getApplication()).getConnectionState();
        ScreenConfigs configs = conn.getScreenConfigs();
        if (configs.getRewardWifiScreen().isStatusEnabled()) {
            loadAd(configs.getRewardWifiScreen(), new AdListener2() {
                @Override
                public void onLoaded() {
                    dismissLoadingDialog();
                    fetchUserToken();
                }

                @Override
                public void onAdShown() {
                    showLoadingDialog();
                }

                @Override
                public void onAdFailed(int errorCode, String message) {
                    dismissLoadingDialog();
                    fetchUserToken();
                }

                @Override
                public void onClicked() {
                }

                @Override
                public void onAdClosed(boolean clicked) {
                }
            });
        } else {
            fetchUserToken();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * While the manager overlay is visible, back either does nothing or hides the overlay and
     * refills ads, depending on isPopupAdBack. Otherwise the screen closes through the finish
     * interstitial when one is ready.
     */
    @Override
    public void onBackPressed() {
        try {
            if (!((SsamfiApplication) getApplication()).getTypeEightHandler().isPopupAdBack()) {
                if (rewardAdManager != null && rewardAdManager.isVisible()) {
                    return;
                }
            } else if (rewardAdManager != null && rewardAdManager.isVisible()) {
                rewardAdManager.hideView();
                showAvailableAd();
                return;
            }
        } catch (Exception e) {
        }

        if (isInterstitialReady()) {
            finishAdIfNeeded();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancelling both requests stops late callbacks from touching destroyed views. Each ad object
     * is destroyed and cleared, and the manager releases all of its ads.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        cancelInfoRequest();
        cancelPointRequest();

        unregisterResetReceiver();

        if (soundPool != null) {
            soundPool.release();
        }

        if (interstitialAd != null) {
            interstitialAd.destroyAd();
            interstitialAd = null;
        }

        if (videoAd != null) {
            videoAd.destroyAd();
            videoAd = null;
        }

        if (secondVideoAd != null) {
            secondVideoAd.destroyAd();
            secondVideoAd = null;
        }

        if (nativeAd != null) {
            nativeAd.destroyAd();
            nativeAd = null;
        }

        if (offerwallAd != null) {
            offerwallAd.destroyAd();
            offerwallAd = null;
        }

        if (rewardAdManager != null) {
            rewardAdManager.destroyAll();
        }
    }

    /**
     * Stops the refresh timer and pauses the manager's ads while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        countdownTimer.cancel();

        if (rewardAdManager != null) {
            rewardAdManager.pauseAll();
        }
    }

    /**
     * Restarts the timer and reloads usage at once, so returning to the screen shows fresh numbers
     * without waiting five seconds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        countdownTimer.start();
        loadUsageData();

        if (rewardAdManager != null) {
            rewardAdManager.resumeAll();
        }

        // 200 ms later, ads are refilled, and the loading dialog left from an ad with slot 8, 20
        // or 15 is closed.
        postDelayedTask(new Runnable() {
            @Override
            public void run() {
                showAvailableAd();
                try {
                    if (pendingReward != null && (pendingReward.adSlot == 8 ||
                            pendingReward.adSlot == 20 ||
                            pendingReward.adSlot == 15)) {
                        dismissLoadingDialog();
                    }
                } catch (Exception e) {
                    dismissLoadingDialog();
                }
            }
        }, 200);
    }

    /**
     * Reads startTime under lock.
     */
    protected long getStartTime() {
        synchronized (lock) {
            return startTime;
        }
    }

    /**
     * Logs the login start before the base class begins the login.
     */
    @Override
    public void initUser() {
        applyAppSettings(R.string.ga_v2_reward_wifi_usage,
                R.string.ga_v2_reward_wifi_usage_action,
                R.string.ga_v2_reward_wifi_usage_action_login_start);

        super.initUser();
    }

    /**
     * Writes startTime under lock.
     */
    protected void setStartTime(long time) {
        synchronized (lock) {
            startTime = time;
        }
    }

    /**
     * A login failure is logged and shown on the warning overlay like an info failure.
     */
    @Override
    protected void showNetworkError(ApiException ex) {
        applyAppSettings(R.string.ga_v2_reward_wifi_usage,
                R.string.ga_v2_reward_wifi_usage_action,
                R.string.ga_v2_reward_wifi_usage_action_login_fail);
        showInfoError(ex);
    }

    /**
     * Does nothing if already registered, so a second call cannot register the same receiver
     * twice. On API 26 and later the receiver is registered with RECEIVER_NOT_EXPORTED.
     */
    private void registerResetReceiver() {
        if (resetReceiver != null) {
            return;
        }

        resetReceiver = new ResetReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zennera.ssamfi.usage.action.RESET.COMPLETED");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(resetReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(resetReceiver, filter);
        }
    }

    /**
     * Clears the field after unregistering, so a second call does nothing.
     */
    private void unregisterResetReceiver() {
        if (resetReceiver == null) {
            return;
        }

        unregisterReceiver(resetReceiver);
        resetReceiver = null;
    }

    /**
     * A positive number shows an enabled badge with that count.
     */
    private void updateBadge(int number) {
        if (number > 0) {
            getButtonBadge.setText(String.valueOf(number));

            if (getButtonBadge.isEnabled() == false) {
                getButtonBadge.setEnabled(true);
            }
            if (getButtonBadge.getVisibility() != View.VISIBLE) {
                getButtonBadge.setVisibility(View.VISIBLE);
            }
        } else {
            // With nothing to claim and no extension active, reaching the point limit exactly
            // shows the extra point limit on a disabled badge. Any other case hides the badge.
            if (!RewardPrefs.isExtendActive(this, getStartTime()) && currentUsage == RewardPrefs.getPointLimit(this)) {
                getButtonBadge.setText(String.valueOf(RewardPrefs.getExtraPointLimit(this)));

                if (getButtonBadge.isEnabled()) {
                    getButtonBadge.setEnabled(false);
                }
                if (getButtonBadge.getVisibility() != View.VISIBLE) {
                    getButtonBadge.setVisibility(View.VISIBLE);
                }
            } else {
                if (getButtonBadge.getVisibility() != View.GONE) {
                    getButtonBadge.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Skips the work while the warning overlay is showing. Otherwise it updates usage on a Bolts
     * background task and then redraws on the UI thread.
     */
    synchronized private void loadUsageData() {
        try {
            if (warningView.getVisibility() == View.VISIBLE) {
                return;
            }
        } catch (Exception e) {
        }

        Task.forResult(null).onSuccessTask(new Continuation<Object, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Object> task) throws Exception {
                UsageTracker tracker = ((SsamfiApplication)getApplication()).getBackgroundSession();

                // Without a tracker, userData keeps its previous value.
                if (tracker != null) {
                    tracker.updateUsage(false);
                    userData = tracker.getDailyRecord();
                }

                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWithTask(new Continuation<Void, Task<Void>>() {
            // continueWithTask runs even when the background step failed, so refreshView still
            // runs with whatever userData holds.
            @Override
            public Task<Void> then(Task<Void> task) throws Exception {
                refreshView();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Restarts the login or info flow when usage reset completes, as onCreate does. The new info
     * response then reloads the counters.
     */
    private class ResetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            try {
                // A null action makes the switch throw inside the try; the trace is printed and
                // the broadcast is ignored.
                switch (action) {
                    case "com.zennera.ssamfi.usage.action.RESET.COMPLETED":
                        applyAppSettings(R.string.ga_v2_reward_wifi_usage,
                                R.string.ga_v2_reward_wifi_usage_action,
                                R.string.ga_v2_reward_wifi_usage_action_data_reset_completed);
                        if (UserPrefs.getInstance(RewardWifiUsageActivity.this).canUseService() == false || UserPrefs.hasRewardId(RewardWifiUsageActivity.this) == false) {
                            initUser();
                        } else {
                            initSdks();
                        }
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

}
