package com.zennera.ssamfi.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.helper.DateHelper;
import com.zennera.ssamfi.helper.HashHelper;
import com.zennera.ssamfi.api.ApiException;
import com.zennera.ssamfi.api.ApiObject;
import com.zennera.ssamfi.api.ApiRequest;
import com.zennera.ssamfi.api.GiftPurchaseRequest;
import com.zennera.ssamfi.api.GiftResponse;
import com.zennera.ssamfi.api.User;
import com.zennera.ssamfi.user.DeviceUtils;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.ssamfi.user.config.ConnectionState;
import com.zennera.ssamfi.dialog.BaseDialog;
import com.zennera.ssamfi.dialog.GiftCheckoutDialog;
import com.zennera.wifi.R;

import bolts.Continuation;
import bolts.Task;

import com.bumptech.glide.Glide;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Checkout screen for one gift. It shows the gift and point balance, asks for confirmation, signs
 * and sends the purchase request, then shows the result. All gift data comes from the launching
 * intent in onCreate.
 */
public class GiftCheckoutActivity2 extends BaseActivity {

    private GiftPurchaseRequest pendingRequest;
    private int currentPoint;
    private int giftType;
    private String giftTypeId;
    private String giftName;
    private String giftPrice;
    private String giftImageUrl;
    private int purchasePoint;
    private int purchaseType;

    /**
     * Defaults match the intent fallbacks in onCreate. A giftType of -1 marks a missing gift, and
     * purchaseType 1 is the standard point label.
     */
    public GiftCheckoutActivity2() {
        this.pendingRequest = null;
        this.currentPoint = 0;
        this.giftType = -1;
        this.giftTypeId = null;
        this.giftName = null;
        this.giftPrice = null;
        this.giftImageUrl = null;
        this.purchasePoint = 0;
        this.purchaseType = 1;
    }

    @Override
    protected int layoutResId() {
        return R.layout.gift_checkout_activity2;
    }

    private void initViews() {
        LinearLayout linearLayoutCompat = findViewById(R.id.gift_checkout_info_container);

        ImageView imageView = null;

        // An inflation failure leaves imageView null, so the image load below is skipped. A
        // giftType outside 1 to 3 adds no header image.
        try {
            if (this.giftType == 3) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.gift_checkout_shinsegae_image, null, false);
                imageView = view.findViewById(R.id.gift_checkout_shinsegae_image);
                // Index 0 puts the header image above the container's existing children.
                linearLayoutCompat.addView(view, 0);
            } else if (this.giftType == 2) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.gift_checkout_google_image, null, false);
                imageView = view.findViewById(R.id.gift_checkout_google_image);
                linearLayoutCompat.addView(view, 0);
            } else if (this.giftType == 1) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.gift_checkout_cultureland_image, null, false);
                imageView = view.findViewById(R.id.gift_checkout_cultureland_image);
                linearLayoutCompat.addView(view, 0);
            }
        } catch (Exception e) {
            imageView = null;
        }

        // Runs only when one of the branches above produced an image view.
        if (imageView != null) {
            com.bumptech.glide.BitmapRequestBuilder requestBuilder = Glide.with(this).load(this.giftImageUrl).asBitmap();
            requestBuilder.thumbnail(0.3f);
            requestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
            requestBuilder.into(imageView);
        }
        TextView textView = findViewById(R.id.gift_checkout_title);
        TextView textView2 = findViewById(R.id.gift_checkout_price);

        textView.setText(getString(R.string.gift_checkout_gift_title04, this.giftName, this.giftPrice));
        textView2.setText(getString(R.string.gift_checkout_gift_price, this.purchasePoint));

        // Purchase type 2 shows extra info text here and uses the alternate balance string in
        // refreshPointLabel.
        if (this.purchaseType == 2) {
            TextView textView3 = findViewById(R.id.gift_checkout_type_info);
            textView3.setText(((SsamfiApplication) getApplication()).getGiftSettings().getPurchaseTypeInfo());
            textView3.setVisibility(View.VISIBLE);
        }
        refreshPointLabel();

        // If a guide layout fails to inflate, the whole guide area is hidden, not left empty.
        ViewGroup viewGroup = findViewById(R.id.gift_checkout_guide_conatiner);
        if (this.giftType == 1) {
            try {
                LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view2 = inflater2.inflate(R.layout.gift_checkout_cultureland_guide, null, false);
                viewGroup.addView(view2);
            } catch (Exception e) {
                viewGroup.setVisibility(View.GONE);
            }
        } else if (this.giftType == 2) {
            try {
                LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view2 = inflater2.inflate(R.layout.gift_checkout_google_guide, null, false);
                viewGroup.addView(view2);
            } catch (Exception e) {
                viewGroup.setVisibility(View.GONE);
            }
        } else if (this.giftType == 3) {
            try {
                LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view2 = inflater2.inflate(R.layout.gift_checkout_shinsegae_guide, null, false);
                viewGroup.addView(view2);
            } catch (Exception e) {
                viewGroup.setVisibility(View.GONE);
            }
        }

        ViewGroup viewGroup2 = findViewById(R.id.policy_item_container);
        findViewById(R.id.policy_border).setVisibility(View.VISIBLE);
        String[] policyItems = getResources().getStringArray(R.array.gift_checkout_policy_items);
        for (int i = 0; i < policyItems.length; i++) {
            // Inflating with the parent but without attaching gives the item its parent's layout
            // params. It is added explicitly below.
            View view3 = getLayoutInflater().inflate(R.layout.policy_item, viewGroup2, false);
            TextView textView4 = view3.findViewById(R.id.policy_item_number);
            TextView textView5 = view3.findViewById(R.id.policy_item_value);

            // Policy items are numbered from 1.
            textView4.setText(getString(R.string.zennera_policy_item_number, i + 1));
            // Non-breaking spaces keep words from being wrapped apart
            textView5.setText(policyItems[i].replace(" ", "\u00a0"));
            viewGroup2.addView(view3);
        }
        Button button = findViewById(R.id.gift_checkout_bottom_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Analytics failures are swallowed so the click still goes on to the dialogs.
                    applyAppSettings(R.string.ga_v2_gift_ckeckout,
                            R.string.ga_v2_gift_ckeckout_action,
                            R.string.ga_v2_gift_ckeckout_action_purchase_click);
                } catch (Exception e) {
                }
                // Confirmation is offered only for a positive price the balance covers. With 500
                // points, a 300-point gift opens the confirm dialog. A 600-point gift, or a price
                // of 0, shows the insufficient-points dialog.
                if (purchasePoint > 0 && currentPoint >= purchasePoint) {
                    GiftCheckoutDialog giftCheckoutDialog = new GiftCheckoutDialog();
                    Bundle bundle = giftCheckoutDialog.getArguments();
                    bundle.putString("PositiveTitle", getString(R.string.gift_checkout_dialog_warning_positive_text));
                    bundle.putString("NegativeTitle", getString(R.string.gift_checkout_dialog_warning_negative_text));
                    bundle.putInt("KEY_GIFT_TYPE", giftType);
                    bundle.putString("KEY_GIFT_NAME", giftName);
                    bundle.putString("KEY_GIFT_PRICE", giftPrice);
                    bundle.putString("KEY_GIFT_IMAGE_URL", giftImageUrl);
                    bundle.putString("KEY_CONTENT_MESSAGE", getString(R.string.gift_checkout_dialog_message_warning));

                    giftCheckoutDialog.setPositiveListener(new BaseDialog.ButtonListener() {
                        @Override
                        public void onClick(BaseDialog baseDialog) {
                            // Starts the chain fetchUserToken, then FetchTokenContinuation, then
                            // startPurchase. Both outcomes of the request dismiss the loading
                            // dialog shown here.
                            fetchUserToken();
                            baseDialog.dismiss();
                            try {
                                applyAppSettings(R.string.ga_v2_gift_ckeckout,
                                        R.string.ga_v2_gift_ckeckout_action,
                                        R.string.ga_v2_gift_ckeckout_action_purchase_request);
                            } catch (Exception e) {
                            }
                        }
                    });
                    giftCheckoutDialog.setNegativeListener(new BaseDialog.ButtonListener() {
                        @Override
                        public void onClick(BaseDialog baseDialog) {
                            try {
                                applyAppSettings(
                                        R.string.ga_v2_gift_ckeckout,
                                        R.string.ga_v2_gift_ckeckout_action,
                                        R.string.ga_v2_gift_ckeckout_action_purchase_cancel
                                        );
                            } catch (Exception e) {
                            }
                        }
                    });
                    giftCheckoutDialog.show(getSupportFragmentManager(), null);
                } else {
                    GiftCheckoutDialog giftCheckoutDialog2 = new GiftCheckoutDialog();
                    Bundle bundle2 = giftCheckoutDialog2.getArguments();
                    bundle2.putString("PositiveTitle", getString(R.string.gift_checkout_dialog_failure_negative_text));
                    bundle2.putString("NegativeTitle", null);
                    bundle2.putInt("KEY_GIFT_TYPE", giftType);
                    bundle2.putString("KEY_GIFT_NAME", giftName);
                    bundle2.putString("KEY_GIFT_PRICE", giftPrice);
                    bundle2.putString("KEY_GIFT_IMAGE_URL", giftImageUrl);
                    bundle2.putString("KEY_CONTENT_MESSAGE", getString(R.string.gift_checkout_dialog_message_failure));
                    giftCheckoutDialog2.show(getSupportFragmentManager(), null);
                    try {
                        applyAppSettings(R.string.ga_v2_gift_ckeckout,
                                R.string.ga_v2_gift_ckeckout_action,
                                R.string.ga_v2_gift_ckeckout_action_insufficient_point);
                    } catch (Exception e) {
                    }
                }
            }
        });

        // The screen works without a banner. Any failure reading ad settings is ignored.
        try {
            scheduleAdView(((SsamfiApplication) getApplication()).getAdSettings().getBannerAd(),
                    (ViewGroup) findViewById(R.id.banner_ad_container), null);
        } catch (Exception e) {
        }
    }

    private void showPurchaseError(ApiException exception) {
        int code = 0;
        dismissLoadingDialog();
        String message = "";
        // A null exception is reported as code 0 with "UNKNOWN ERROR". Code -1 uses the generic
        // retry text. Any other code shows the exception's own message. The code also goes into
        // the analytics label.
        if (exception == null) {
            message = String.format("%s\n(code:%s)", getString(R.string.http_net_error_retry2), "UNKNOWN ERROR");
        } else if (exception.getCode() == -1) {
            message = String.format("%s\n(code:%d)", getString(R.string.http_net_error_retry2), exception.getCode());
            code = exception.getCode();
        } else {
            message = String.format("%s\n(code:%d)", exception.getLocalizedMessage(), exception.getCode());
            code = exception.getCode();
        }
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_SsamFi))
                .setMessage(message)
                .setPositiveButton(R.string.gift_checkout_dialog_error_positive_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNeutralButton(R.string.main_navi_item_cs_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendCsMail();
                    }
                })
                .setCancelable(false)
                .show();
        try {
            applyAppStrings(getString(R.string.ga_v2_gift_ckeckout),
                    getString(R.string.ga_v2_gift_ckeckout_purchase_fail_action),
                    getString(R.string.ga_v2_gift_ckeckout_purchase_fail_action_label, String.valueOf(code))
                    );
        } catch (Exception e) {
        }
    }

    private void showPurchaseSuccess(GiftResponse response) {
        dismissLoadingDialog();
        GiftCheckoutDialog giftCheckoutDialog = new GiftCheckoutDialog();
        Bundle arguments = giftCheckoutDialog.getArguments();
        arguments.putString("PositiveTitle", getString(R.string.gift_checkout_dialog_success_positive_text));
        arguments.putString("NeutralTitle", getString(R.string.gift_checkout_dialog_success_neutral_text));
        arguments.putInt("KEY_GIFT_TYPE", this.giftType);
        arguments.putString("KEY_GIFT_NAME", this.giftName);
        arguments.putString("KEY_GIFT_PRICE", this.giftPrice);
        arguments.putString("KEY_GIFT_IMAGE_URL", this.giftImageUrl);
        arguments.putString("KEY_CONTENT_MESSAGE", getString(R.string.gift_checkout_dialog_message_success));
        giftCheckoutDialog.setReviewListener(new GiftCheckoutDialog.ReviewListener() {
            @Override
            public void onClick(BaseDialog baseDialog) {
                baseDialog.dismiss();
                openMarketForThisApp();
            }
        });
        giftCheckoutDialog.setCheckoutListener(new GiftCheckoutDialog.CheckoutListener() {
            @Override
            public void onClick(BaseDialog baseDialog) {
                baseDialog.dismiss();
                shareInvite();
            }
        });
        giftCheckoutDialog.setNeutralListener(new BaseDialog.ButtonListener() {
            @Override
            public void onClick(BaseDialog baseDialog) {
                openGiftBox();
            }
        });
        giftCheckoutDialog.show(getSupportFragmentManager(), null);
        // The balance is lowered locally, not reloaded. The guard keeps it from going negative:
        // 500 minus 300 leaves 200.
        if (this.currentPoint >= this.purchasePoint) {
            this.currentPoint -= this.purchasePoint;
            refreshPointLabel();
        }
    }

    /**
     * Safe to call repeatedly. The field is null after the first call.
     */
    private void cancelPendingRequest() {
        if (this.pendingRequest != null) {
            this.pendingRequest.cancel();
            this.pendingRequest = null;
        }
    }

    /**
     * Shows the loading dialog before the asynchronous fetch. startPurchase runs from
     * FetchTokenContinuation when it completes.
     */
    private void fetchUserToken() {
        showLoadingDialog();
        UserPrefs.fetchAdvertisingId(this).continueWithTask(new com.zennera.ssamfi.ui.activity.GiftCheckoutActivity2.FetchTokenContinuation(), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Builds the signed purchase request. The tkn argument is sent under User.KEY_AD_ID.
     */
    private void startPurchase(String tkn) {
        String fcmToken = DeviceUtils.getFcmToken(this);
        String rewardId = UserPrefs.getRewardId(this);
        String activeId = UserPrefs.getInstance(this).getActiveId();
        String serviceId = UserPrefs.getServiceId(this);
        long milli = System.currentTimeMillis();

        // The signature covers rewardId, activeId, serviceId and the time joined with no
        // separator, keyed by rewardId plus the same time. For example, rewardId "r1" and milli
        // 1000 give the key "r11000".
        String signData = rewardId + activeId + serviceId + milli;
        String signature = HashHelper.sign(rewardId + milli, signData);
        // An empty signature stops the purchase before any request is built. The loading dialog is
        // dismissed first so it does not stay over the warning.
        if (signature.isEmpty()) {
            dismissLoadingDialog();
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_SsamFi))
                    .setMessage(R.string.gift_checkout_purchase_warning01)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNeutralButton(R.string.main_navi_item_cs_title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendCsMail();
                        }
                    })
                    .setCancelable(false)
                    .show();
            return;
        }
        Map<String, Object> statsMap = DeviceUtils.buildStatsMap(this);
        // A null stats map is replaced so the puts below cannot fail.
        if (statsMap == null) {
            statsMap = new HashMap<>();
        }
        statsMap.put("gift_default_type", Integer.valueOf(this.giftType));
        statsMap.put("gift_type_id", this.giftTypeId);
        statsMap.put(User.KEY_AD_ID, tkn);
        // The FCM token is sent only when present and non-empty.
        if (fcmToken != null && !fcmToken.isEmpty()) {
            statsMap.put("fcm_token", fcmToken);
        }
        Calendar calendar = Calendar.getInstance();
        // Pattern "Z" gives the device's numeric UTC offset, such as "+0900", sent next to the ISO
        // time taken from the same milli value that was signed.
        DateFormat simpleDateFormat = new SimpleDateFormat("Z", Locale.getDefault());
        String str = "";
        String isoString = "";
        // If formatting throws, both date fields are still sent as empty strings, not left out.
        try {
            calendar.setTimeInMillis(milli);
            String iso = DateHelper.toIsoString(calendar.getTime(), 3);
            str = simpleDateFormat.format(calendar.getTime());
            isoString = iso;
        } catch (Exception e) {
        }
        statsMap.put("req_iso_date", isoString);
        statsMap.put("req_time_zone", str);
        // Only one purchase request is held at a time. An earlier one is cancelled before the new
        // one replaces it.
        cancelPendingRequest();
        // The same milli value goes into the request and the signature, so the two must not be
        // read separately.
        GiftPurchaseRequest giftPurchaseRequest = new GiftPurchaseRequest(this, rewardId, activeId, milli, signature, statsMap);
        this.pendingRequest = giftPurchaseRequest;
        giftPurchaseRequest.setErrorListener(new ApiRequest.ErrorCallback() {
            @Override
            public void onError(final ApiException apiException) {
                GiftCheckoutActivity2.this.showPurchaseError(apiException);
            }
        });
        giftPurchaseRequest.setSuccessListener(new ApiRequest.SuccessCallback() {
            @Override
            public void onSuccess(final ApiObject apiObject) {
                GiftCheckoutActivity2.this.showPurchaseSuccess((GiftResponse) apiObject);
            }
        });
        giftPurchaseRequest.execute();
    }

    /**
     * Balance text depends on purchaseType. Type 2 uses the alternate string and every other value
     * uses the default one.
     */
    private void refreshPointLabel() {
        TextView textView = findViewById(R.id.gift_checkout_current_point);
        if (this.purchaseType == 2) {
            textView.setText(getString(R.string.gift_checkout_current_point02, this.currentPoint));
        } else {
            textView.setText(getString(R.string.gift_checkout_current_point01, this.currentPoint));
        }
        textView.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean showHomeAsUp() {
        return true;
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        getSupportActionBar().setTitle(R.string.gift_checkout_toolbar_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // When an interstitial is ready, closing goes through the ad path instead of finishing
        // directly.
        if (isInterstitialReady()) {
            finishAdIfNeeded();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyAppInt(R.string.ga_v2_gift_ckeckout);
        Intent intent = getIntent();
        if (intent != null) {
            // The missing-intent defaults leave giftType at -1, which the check below treats as no
            // gift.
            this.currentPoint = intent.getIntExtra("EXTRA_CURRENT_POINT", 0);
            this.giftType = intent.getIntExtra("EXTRA_GIFT_DEFAULT_TYPE", -1);
            this.giftTypeId = intent.getStringExtra("EXTRA_GIFT_TYPE_ID");
            this.giftName = intent.getStringExtra("EXTRA_GIFT_NAME");
            this.giftPrice = intent.getStringExtra("EXTRA_GIFT_PRICE");
            this.giftImageUrl = intent.getStringExtra("EXTRA_GIFT_IMAGE_URL");
            this.purchasePoint = intent.getIntExtra("EXTRA_GIFT_PURCHASE_POINT", 0);
            // The extra key is read with this exact spelling, so senders must use the same one.
            this.purchaseType = intent.getIntExtra("EXTRA_GIFT_PURHCASE_TYPE", 1);
        }
        if (this.giftType == -1) {
            finish();
        }
        initViews();
        try {
            SsamfiApplication ssamfiApplication = (SsamfiApplication) getApplication();
            // Interstitial setup is optional. Missing screen configs are ignored.
            startInterstitial(ssamfiApplication.getConnectionState().getScreenConfigs().getGiftCheckoutScreen());
        } catch (Exception e) {
        }
        try {
            SsamfiApplication ssamfiApplication2 = (SsamfiApplication) getApplication();
            ConnectionState.ScreenConfigs screenConfigs = ssamfiApplication2.getConnectionState().getScreenConfigs();
            if (screenConfigs.getGiftCheckoutScreen().isInterstitialEnabled()) {
                loadInterstitialAd(screenConfigs.getGiftCheckoutScreen().getInterstitialAdId());
            }
        } catch (Exception ignored1) {
        }
        try {
            DeviceUtils.registerFcmToken(this);
        } catch (Exception e2) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending purchase is cancelled when the screen is destroyed.
        cancelPendingRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Receives the fetched id, updates the stored ad id when it changed, and always continues to
     * startPurchase.
     */
    private class FetchTokenContinuation implements Continuation<String, Task<Void>> {
        FetchTokenContinuation() {
        }

        @Override
        public Task<Void> then(Task<String> result) throws Exception {
            String fcmToken;
            // When the check on result fails, an empty string is passed on instead of the result.
            if (!result.isFaulted()) {
                fcmToken = result.getResult();
            } else {
                fcmToken = "";
            }
            // A null or empty value skips the stored-id update, but the purchase still starts with
            // that value.
            if (!(fcmToken == null || fcmToken.isEmpty())) {
                String ssmaFiAdid = UserPrefs.getAdId(GiftCheckoutActivity2.this);
                // The refresh flag is set only when the stored id actually changes.
                if (ssmaFiAdid == null || !ssmaFiAdid.equals(fcmToken)) {
                    UserPrefs.setAdId(GiftCheckoutActivity2.this, fcmToken);
                    UserPrefs.setAdIdRefresh(GiftCheckoutActivity2.this, true);
                }
            }
            GiftCheckoutActivity2.this.startPurchase(fcmToken);
            // Nothing is chained after this step.
            return null;
        }
    }
}
