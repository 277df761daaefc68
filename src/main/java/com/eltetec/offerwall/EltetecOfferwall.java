/*
 * Keeps one shared SDK state, a UserInfo built by init, and routes the working entry points
 * through it: point queries and spends go to PointLoader, screen options are written into the
 * UserInfo's view config, and the activity launchers pass the UserInfo to the next screen as an
 * intent extra. init must succeed first; until then the point calls and launchers only show the
 * not-initialized toast, and the view setters do nothing. init also registers a one-shot battery
 * receiver that copies the current battery state into the UserInfo. The ticket launcher loads
 * ticket data through a callback and then opens the terms or main screen depending on a stored
 * agreement flag.
 */
package com.eltetec.offerwall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.eltetec.offerwall.common.dialog.progress.ProgressHelper;
import com.eltetec.offerwall.common.error.ErrorMessageFormatter;
import com.eltetec.offerwall.common.listener.PremiumCheckListener;
import com.eltetec.offerwall.common.log.Logger;
import com.eltetec.offerwall.common.permission.PermissionChecker;
import com.eltetec.offerwall.common.preference.Preferences;
import com.eltetec.offerwall.model.ticket.TicketInfo;
import com.eltetec.offerwall.model.user.UserInfo;
import com.eltetec.offerwall.ui.EltetecOfferwallActivity;
import com.eltetec.offerwall.ui.view.OfferwallScreen;
import com.eltetec.offerwall.ui.view.OfferwallView;
import com.eltetec.offerwall.ui.premium.EltetecPremiumDetailActivity;
import com.eltetec.offerwall.ui.ticket.EltetecOfferwallTicketMainActivity;
import com.eltetec.offerwall.ui.ticket.EltetecOfferwallTicketTermActivity;
import com.eltetec.offerwall.unity.EltetecOfferwallUnityListener;
import com.eltetec.offerwall.utils.loader.OfferwallLoader;
import com.eltetec.offerwall.utils.loader.EltetecOfferwallPointListener;
import com.eltetec.offerwall.utils.loader.PointLoader;
import com.eltetec.offerwall.utils.point.EltetecAdPointInfo;
import com.eltetec.offerwall.utils.point.EltetecAdPointListener;

public class EltetecOfferwall {
    private static final String TAG = "EltetecOfferwall";

    /**
     * Set by init or setuserInfo and null until then; the point, view-setting and launch methods
     * check it before acting.
     */
    private UserInfo userInfo;

    /**
     * Kept in a static field, so every caller shares one userInfo and one offerwallView.
     */
    private static EltetecOfferwall instance;
    /**
     * Holds only the view most recently built by getEltetecOfferwallView; refreshOfferwall acts on
     * this one.
     */
    private OfferwallView offerwallView;
    private OfferwallScreen offerwallScreen;

    private int offerwallCategory = 1;

    // 배터리 정보
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering in init delivers the
            // current battery state at once; a null intent or action returns here before the
            // receiver is unregistered.
            if (intent == null || intent.getAction() == null) {
                return;
            }

            try {
                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    Logger.warn(TAG, "onReceive : battery changed");
                    int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                    int icon = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                    boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                    String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                    int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                    int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

                    // Only plugged is turned into a name; the rest stay raw, e.g. a device at
                    // level 85 of scale 100 charging over USB gives
                    // "...,level:85,plugged:USB,present:true,scale:100,...".
                    String result =
                            "health:" + health + ",icon:" + icon + ",level:" + level
                                    + ",plugged:" + getPowerSourceName(plugged)
                                    + ",present:" + present + ",scale:" + scale
                                    + ",status:" + status + ",technology:" + technology
                                    + ",temperature:" + temperature + ",voltage:" + voltage;

                    // setuserInfo can replace or clear userInfo between registration and delivery,
                    // so the battery fields go to whichever instance is current.
                    if (userInfo != null) {
                        userInfo.setBatteryInfo(result);
                        userInfo.setPlugged(getPowerSourceName(plugged));
                        userInfo.setBatteryPresent(String.valueOf(present));
                    }
                }

                // Unregistering after the first delivery makes the receiver one-shot, so later
                // battery changes are not copied; each successful init registers it again.
                context.unregisterReceiver(this);

            } catch (Exception e) {
                // Any failure here, including an IllegalArgumentException from unregistering a
                // receiver that is no longer registered, is only printed.
                e.printStackTrace();
            }
        }
    };
    /**
     * Read both when deciding to show the ticket progress dialog and in each loader callback
     * before dismissing it.
     */
    private boolean ticketProgressVisible;

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static EltetecOfferwall getInstance() {
        if (instance == null) {
            instance = new EltetecOfferwall();
        }
        return instance;
    }

    public void setOfferwallCategoryForLotte(int offerwallCategory) {
        this.offerwallCategory = offerwallCategory;
    }

    public void setBirth(String birth) {
    }

    public View getEltetecOfferwallMiniView(Context context, EltetecMiniOfferwallListener listener) {
        return null;
    }

    public View getEltetecOfferwallView(Context context, EltetecOfferwallReqCloseListener listener) {
        // Builds a new view each call, replacing the one refreshOfferwall targets, and gives it
        // userInfo as it stands now, which is null if init has not succeeded.
        offerwallView = new OfferwallView(context, userInfo, false);
        return offerwallView.createView(listener);
    }

    /*
     * 포인트 관련 메소드
     * */
    //잔여 포인트 조회
    public void getPoint(Context context, EltetecOfferwallPointListener listener) {
        // Without a UserInfo a toast is shown, using the eltetec_offerwall_not_init string looked
        // up by name in the host app's resources, and the listener is never called.
        if (userInfo == null) {
            Toast.makeText(context, context.getResources().getIdentifier("eltetec_offerwall_not_init", "string", context.getPackageName()), Toast.LENGTH_SHORT).show();
        } else {
            // A fresh PointLoader per call; the balance reaches the caller through listener.
            PointLoader pointLoader = new PointLoader(context, listener);
            pointLoader.requestPoint(userInfo);
        }
    }

    //포인트 사용 요청
    public void usePoint(Context context, int point, EltetecOfferwallPointListener listener) {
        // Same init rule as getPoint; point is passed on as given, with no check here on zero or
        // negative values.
        if (userInfo == null) {
            Toast.makeText(context, context.getResources().getIdentifier("eltetec_offerwall_not_init", "string", context.getPackageName()), Toast.LENGTH_SHORT).show();
        } else {
            PointLoader pointLoader = new PointLoader(context, listener);
            pointLoader.usePoint(userInfo, point);
        }
    }

    public void setOneStoreOnly(String key) {

    }

    public void setGender(int gender) {
    }

    public void getAdPoint(Context context, String pubkey, EltetecAdPointListener listener) {
        // A missing listener or pubkey only logs and returns, so the listener is not called.
        if (listener == null || pubkey == null) {
            Logger.warn(TAG, "listener or pubkey null");
            return;
        }

        EltetecAdPointInfo adPointInfo = new EltetecAdPointInfo(0, 0, 0, 0);
        listener.onReceivePoint(adPointInfo);
    }

    public void init(Context context, String key, String uid) {
        // An empty or null key or uid leaves userInfo unchanged, null on a first call or the
        // earlier instance otherwise, and registers no battery receiver; the preferences below are
        // initialised either way.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(uid)) {
            Logger.warn(TAG, "appCode or uid null");
        } else {
            // The UserInfo is built and initialised before the receiver is registered because the
            // sticky battery broadcast arrives at once and writes into it.
            userInfo = new UserInfo(key, uid);
            userInfo.init(context);
            registerBatteryReceiver(context);
        }
        // pref setting
        Preferences.getInstance().init(context);
    }

    public boolean setUserId(String uid) {
        // Fails when uid is empty or init has not succeeded; the message goes to standard output,
        // not to Logger.
        if (TextUtils.isEmpty(uid) || userInfo == null) {
            System.out.print("[Eltetec] Call the init(pubKey, userId) method again.");
            return false;
        } else {
            userInfo.setUserId(uid);
            return true;
        }
    }

    public void refreshOfferwall() {
        Logger.debug(TAG, "refreshOfferwall");

        // Nothing happens until getEltetecOfferwallView has built a view.
        if (offerwallView != null) {
            offerwallView.refresh();
        }
    }

    public void refreshOfferwallMini() {
    }

    /**
     * Clearing this flag makes the next ticket start open the terms screen instead of the main
     * one. The key must match the one read in startEltetecOfferwallActivityTicket.
     */
    public void resetOfferwallTicketTerms(Context context) {
        Preferences.getInstance().putBoolean(context, "ticket_offerwall_terms_agree_key", false);
    }

    /**
     * Replaces the shared state directly, skipping init's checks and battery registration; passing
     * null makes the guarded methods behave as before init.
     */
    public void setuserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setOfferwallType(int type) {
        try {
            // Like the setters below, writes into the view config only when both userInfo and its
            // config exist, so calls made before init are dropped; exceptions are printed, not
            // thrown.
            if (userInfo != null && userInfo.getViewConfig() != null) {
                userInfo.getViewConfig().setOfferwallType(type);
                // Types 3 and 4 force portrait and a hidden title. Because setOrientation and
                // setTitleVisible recheck the type, calling them afterwards cannot undo this,
                // while values set before are overwritten; switching back to type 1 later leaves
                // the forced values in place.
                if (type == 3 || type == 4) {
                    userInfo.getViewConfig().setPortrait(true);
                    userInfo.getViewConfig().setTitleVisible(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTabType(boolean tabType) {
        try {
            if (userInfo != null && userInfo.getViewConfig() != null) {
                userInfo.getViewConfig().setTabType(tabType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBarTypeDetail(boolean barTypeDetail) {
        try {
            if (userInfo != null && userInfo.getViewConfig() != null) {
                userInfo.getViewConfig().setBarTypeDetail(barTypeDetail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setContactPositionTop(boolean contactPositionTop) {
    }

    public boolean startContactActivity() {
        Logger.warn(TAG, "offerwallList null");
        return false;
    }

    public void setOrientation(boolean portrait) {
        try {
            if (userInfo != null && userInfo.getViewConfig() != null) {
                // With type 4, setOrientation(false) still stores portrait true; with type 1 it
                // stores false.
                if (userInfo.getViewConfig().getOfferwallType() == 3 || userInfo.getViewConfig().getOfferwallType() == 4) {
                    userInfo.getViewConfig().setPortrait(true);
                } else {
                    userInfo.getViewConfig().setPortrait(portrait);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTitleVisible(boolean visible) {
        try {
            if (userInfo != null && userInfo.getViewConfig() != null) {
                // Same rule as setOrientation: types 3 and 4 keep the title hidden whatever is
                // passed.
                if (userInfo.getViewConfig().getOfferwallType() == 3 || userInfo.getViewConfig().getOfferwallType() == 4) {
                    userInfo.getViewConfig().setTitleVisible(false);
                } else {
                    userInfo.getViewConfig().setTitleVisible(visible);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setShowMoveTopButton(boolean visible) {
        try {
            if (userInfo != null && userInfo.getViewConfig() != null) {
                userInfo.getViewConfig().setShowMoveTopButton(visible);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setShowOfferwallProgress(boolean visible) {
        try {
            if (userInfo != null && userInfo.getViewConfig() != null) {
                userInfo.getViewConfig().setShowProgress(visible);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOfferwallFullScreen(boolean fullScreen) {
        try {
            if (userInfo != null && userInfo.getViewConfig() != null) {
                userInfo.getViewConfig().setFullScreen(fullScreen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startEltetecOfferwallActivityUnity(Context context, EltetecOfferwallUnityListener listener) {
        Logger.info(TAG, "startEltetecOfferwallActivityUnity");
    }

    public void startEltetecOfferwallActivity(Context context) {
        Logger.info(TAG, "startEltetecOfferwallActivity");
        try {
            if (userInfo == null) {
                Toast.makeText(context, context.getResources().getIdentifier("eltetec_offerwall_not_init", "string", context.getPackageName()), Toast.LENGTH_SHORT).show();
            } else {
                // The UserInfo goes to the activity as an extra; FLAG_ACTIVITY_NEW_TASK lets a
                // non-Activity context, such as the application context, start it.
                Intent intent = new Intent(context, EltetecOfferwallActivity.class);
                intent.putExtra("userInfo", userInfo);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setShowPermissionPopup(boolean visible) {
        try {
            if (userInfo != null && userInfo.getViewConfig() != null) {
                userInfo.getViewConfig().setShowPermissionPopup(visible);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTicketOfferwallOpenProgressVisible(boolean visible) {
        ticketProgressVisible = visible;
    }

    public void startEltetecOfferwallActivityTicket(final Context context) {
        Logger.info(TAG, "startEltetecOfferwallActivityTicket");

        try {
            if (userInfo == null) {
                Toast.makeText(context, context.getResources().getIdentifier("eltetec_offerwall_not_init", "string", context.getPackageName()), Toast.LENGTH_SHORT).show();
            } else {
                // Created on every call but shown only when the progress flag is set; the context
                // is then cast to Activity to skip showing it on a finishing screen.
                final ProgressHelper progressHelper = new ProgressHelper(context);
                if (ticketProgressVisible) {
                    if (!((Activity)context).isFinishing()) {
                        progressHelper.show();
                    }
                }

                // All three callbacks dismiss the dialog under the same flag, so it closes on
                // success, error or key-value result.
                OfferwallLoader offerwallLoader = new OfferwallLoader(context, new OfferwallLoader.LoadCallback() {
                    @Override
                    public void onLoaded(Object object) {
                        if (ticketProgressVisible) {
                            progressHelper.dismiss();
                        }

                        // Only a TicketInfo result opens a screen; any other object just dismisses
                        // the progress.
                        if (object instanceof TicketInfo) {
                            TicketInfo tInfo = (TicketInfo) object;
                            // The ticket is marked enabled and stored on the shared userInfo
                            // before the intent is built, so the next screen receives it together
                            // with the user data.
                            tInfo.setEnabled(true);

                            userInfo.setTicketInfo(tInfo);

                            // The flag defaults to false and is cleared by
                            // resetOfferwallTicketTerms, which sends the user to the terms screen;
                            // only a stored true opens the main ticket screen.
                            if (Preferences.getInstance().getBoolean(context, "ticket_offerwall_terms_agree_key", false)) {
                                Intent intent = new Intent(context, EltetecOfferwallTicketMainActivity.class);
                                intent.putExtra("userInfo", userInfo);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, EltetecOfferwallTicketTermActivity.class);
                                intent.putExtra("userInfo", userInfo);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        if (ticketProgressVisible) {
                            progressHelper.dismiss();
                        }
                        // The formatter builds the text from the code and message; an empty result
                        // shows no toast.
                        String errorMessage = new ErrorMessageFormatter(context).format(errorCode, msg);

                        if (!TextUtils.isEmpty(errorMessage)) {
                            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onKeyValueLoaded(Object keyObject, Object valueObject) {
                        if (ticketProgressVisible) {
                            progressHelper.dismiss();
                        }
                    }
                });

                // Only starts the load; the screen is opened later from onLoaded.
                offerwallLoader.loadTicketInfo(userInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startEltetecOfferwallPremiumDetailActivity(Context context, String appkey) {
        Logger.info(TAG, "startEltetecOfferwallPremiumDetailActivity : appkey=" + appkey);

        // Checks run in order: empty appkey, then missing init, then permission, each ending in
        // its own toast.
        if (TextUtils.isEmpty(appkey)) {
            Toast.makeText(context, context.getResources().getIdentifier("eltetec_offerwall_premium_detail_appkey_not_found", "string", context.getPackageName()), Toast.LENGTH_SHORT).show();
        } else if (userInfo == null) {
            Toast.makeText(context, context.getResources().getIdentifier("eltetec_offerwall_not_init", "string", context.getPackageName()), Toast.LENGTH_SHORT).show();
        } else {
            PermissionChecker checker = new PermissionChecker(context, null);
            // The listener check runs only when hasPermission is true; otherwise the
            // permission-denied toast is shown and nothing is launched.
            if (checker.hasPermission()) {
                checker.check(new PremiumCheckListener() {
                    @Override
                    public void onSuccess() {
                        // Types below 3 are raised to 3, e.g. 1 becomes 3 while 4 stays 4; the
                        // shared config keeps this value for later screens, and portrait and title
                        // are not forced on this path.
                        if (userInfo.getViewConfig() != null && userInfo.getViewConfig().getOfferwallType() < 3) {
                            userInfo.getViewConfig().setOfferwallType(3);
                        }

                        Intent intent = new Intent(context, EltetecPremiumDetailActivity.class);
                        intent.putExtra("userInfo", userInfo);
                        intent.putExtra("appkey", appkey);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(context, context.getResources().getIdentifier("eltetec_user_info_null", "string", context.getPackageName()), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(context, context.getResources().getIdentifier("eltetec_permission_denied", "string", context.getPackageName()), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Registers for battery-changed only; failures are printed so init still finishes.
     */
    private void registerBatteryReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            context.registerReceiver(batteryReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any other value, including 0 for unplugged or a wireless source, gives "Unknown", e.g.
     * BATTERY_PLUGGED_USB gives "USB".
     */
    private String getPowerSourceName(int plugged) {
        if (plugged == BatteryManager.BATTERY_PLUGGED_AC) return "AC";
        if (plugged == BatteryManager.BATTERY_PLUGGED_USB) return "USB";
        return "Unknown";
    }
}
