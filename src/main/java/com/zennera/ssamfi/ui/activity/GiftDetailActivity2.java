/*
 * Shows the details of one gift. onCreate reads the gift id and type from the launching intent
 * and, after a short delay, requestGift fetches the details through GetGiftDetailRequest, whose
 * callbacks lead to showGift or showError. warningView and contentView take turns on screen:
 * showLoading shows the warning view and hides the content, showContent does the reverse, and a
 * tap on the warning view runs requestGift again. Types 1 and 3 decrypt the PIN and draw it as a
 * CODE_128 barcode off the UI thread. Type 2 shows an image from the response instead and copies
 * the PIN to the clipboard when tapped. At most one request is held, because requestGift and
 * onDestroy both cancel the previous one first.
 */
package com.zennera.ssamfi.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.ssamfi.config.RemoteConfig;
import com.zennera.ssamfi.dialog.GiftDetailDialog;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.PushIdHelper;
import com.zennera.ssamfi.api.ApiException;
import com.zennera.ssamfi.api.ApiObject;
import com.zennera.ssamfi.api.ApiRequest;
import com.zennera.ssamfi.api.GetGiftDetailRequest;
import com.zennera.ssamfi.api.GiftResponse;
import com.zennera.ssamfi.ui.ctrl.WarningView;
import com.zennera.wifi.R;

import bolts.Continuation;
import bolts.Task;

import com.bumptech.glide.Glide;
import com.google.zxing.MultiFormatWriter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

public class GiftDetailActivity2 extends BaseActivity {
    /**
     * Intent extra keys read in onCreate: the gift id is read as a String and the type as an int.
     */
    public static String giftIdExtraKey = "EXTRA_GIFT_ID";
    public static String giftTypeExtraKey = "EXTRA_GIFT_TYPE";
    private String giftId;
    /**
     * Chooses the branch in showGift (1, 2 or 3). It defaults to 0 when the extra is absent, and 0
     * falls to the branch that only dismisses the loading dialog.
     */
    private int giftType;

    private View contentView;
    private WarningView warningView;

    /**
     * The request in flight, or null. It is kept so releaseRequest can cancel it before a retry or
     * on destroy.
     */
    private GetGiftDetailRequest giftRequest;

    /**
     * Encodes the given text as a CODE_128 barcode exactly the size of the barcode ImageView. The
     * continuation is also what dismisses the loading dialog for gift types 1 and 3.
     */
    private void showBarcode(String barcode) {
        ImageView barcodeImage = (ImageView) findViewById(R.id.gift_detail_barcode_image);
        // Posting waits until layout has run, so getWidth and getHeight return the measured size
        // and not 0.
        barcodeImage.post(new Runnable() {
            @Override
            public void run() {
                final int width = barcodeImage.getWidth();
                final int height = barcodeImage.getHeight();
                // Encoding and the pixel fill run on the Bolts background executor. The bitmap is
                // handed to the view on the UI thread by the continuation below.
                Task.call(new Callable<Bitmap>() {

                    @Override
                    public Bitmap call() throws Exception {
                        MultiFormatWriter barcodeWriter = new MultiFormatWriter();
                        try {
                            // The bit matrix has the same size as the view, so each view pixel
                            // maps to one matrix cell. For a 600x200 view the loops make 120000
                            // setPixel calls.
                            com.google.zxing.common.BitMatrix bitMatrix = barcodeWriter.encode(barcode, com.google.zxing.BarcodeFormat.CODE_128, width, height);
                            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            for (int x = 0; x < width; x++) {
                                for (int y = 0; y < height; y++) {
                                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                                }
                            }
                            return bmp;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }, Task.BACKGROUND_EXECUTOR).continueWithTask(new Continuation<Bitmap, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Bitmap> task) throws Exception {
                        // A faulted task returns at once, leaving the image and the loading dialog
                        // untouched.
                        if (task.isFaulted()) {
                            return null;
                        } else {
                            Bitmap bmp = task.getResult();
                            barcodeImage.setImageBitmap(bmp);
                            dismissLoadingDialog();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        });
    }

    /**
     * Counterpart of showLoading. Visibility is only changed when it differs from the target.
     */
    private void showContent() {
        if (warningView.getVisibility() != View.GONE)  warningView.setVisibility(View.GONE);
        if (contentView.getVisibility() != View.VISIBLE)  contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up the warning view as a loading placeholder with no refresh text, and makes a tap on
     * it retry the fetch. It must run before showLoading, showContent or any request callback,
     * because they all use both view fields.
     */
    private void initViews () {
        this.warningView = findViewById(R.id.gift_detail_warning_view);
        this.warningView.setIconResource(R.drawable.reward_loading_icon);
        this.warningView.setTitle(R.string.loading);
        this.warningView.setSubtitle(R.string.please_wait);
        this.warningView.setRefreshText(null);
        this.warningView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestGift();
            }
        });
        this.contentView = findViewById(R.id.gift_detail_contents);
        showLoading();
    }

    /**
     * Puts error text on the warning view. A null exception gives the retry title and an empty
     * subtitle. Code -1 gives the retry title and "(code:-1)". Any other code gives the general
     * error title plus the message and code, e.g. message "X" with code 500 gives "X\n(code:500)".
     */
    private void showError (ApiException ex) {
        dismissLoadingDialog();
        // Switches back to the warning view so the error text replaces any content that is
        // showing.
        showLoading();
        String title = null;
        String message = null;
        if (ex == null) {
            title = getString(R.string.http_net_error_retry2);
            message = "";
        } else if (ex.getCode() == -1) {
            title = getString(R.string.http_net_error_retry2);
            message = String.format("(code:%d)", ex.getCode());
        } else {
            title = getString(R.string.http_net_error2);
            message = String.format("%s\n(code:%d)", ex.getLocalizedMessage(), ex.getCode());
        }

        this.warningView.setTitle(title);
        this.warningView.setSubtitle(message);
        this.warningView.setRefreshTextTranslated(R.string.http_net_error_refresh_title);
    }

    /**
     * Fills the content view from the response. The title is the type name and purchase type
     * joined by a space, e.g. "A" and "B" give "A B". The rest depends on giftType.
     */
    private void showGift (GiftResponse response) {
        showContent();

        TextView titleText = (TextView) findViewById(R.id.gift_detail_gift_name);
        titleText.setText(String.format("%s %s", response.getTypeName(), response.getPurchaseType()));

        // Each branch inflates its own guide layout into this container and makes it visible. If
        // inflating or filling fails, the container is hidden instead.
        LinearLayout guideContainer = (LinearLayout) findViewById(R.id.gift_detail_guide_container);

        // Type 1: the decrypted PIN is shown as text and as a barcode. The loading dialog is
        // dismissed later by the barcode continuation.
        if (this.giftType == 1) {
            try {
                String cultureLandPin = PushIdHelper.decrypt("YOUR_PIN_KEY", response.getPinCode());
                TextView pinText = (TextView) findViewById(R.id.gift_detail_pincode_text);
                pinText.setText(cultureLandPin);
                this.showBarcode(cultureLandPin);
            } catch (Exception ex) {
                this.warningView.setTitle(R.string.gift_detail_pin_decode_error);
                this.warningView.setSubtitle(null);
                this.warningView.setRefreshTextTranslated(R.string.http_net_error_refresh_title);
                showLoading();
                dismissLoadingDialog();
            }
            try {
                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View guideView = inflater.inflate(R.layout.gift_detail_cultureland_guide, null);

                String expireStr = response.getExpirationDate();
                ViewGroup expireContainer = (ViewGroup) guideView.findViewById(R.id.gift_detail_cultureland_guide_expire_date_container);
                // The expiry row is hidden when the value is null, empty or "0". Otherwise an
                // eight-digit year-month-day value is parsed and shown with dashes, and a parse
                // failure hides the row.
                if (expireStr == null || expireStr.isEmpty()) {
                    expireContainer.setVisibility(View.GONE);
                } else if (expireStr.equals("0")) {
                    expireContainer.setVisibility(View.GONE);
                } else {
                    try {
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
                        Date date = format.parse(response.getExpirationDate());
                        TextView expireDateText = (TextView) guideView.findViewById(R.id.gift_detail_cultureland_guide_expire_date);
                        expireDateText.setText(CommonUtils.formatDate(date.getTime(), "yyyy-MM-dd"));
                    } catch (Exception ex) {
                        expireContainer.setVisibility(View.GONE);
                    }
                }

                guideContainer.addView(guideView);
                guideContainer.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                guideContainer.setVisibility(View.GONE);
            }
        } else if (this.giftType == 2) {
            // If decryption fails, pin keeps the value from the response, and pinCopy below
            // captures whatever pin holds at that point.
            String pin = response.getPinCode();
            TextView pinText = (TextView) findViewById(R.id.gift_detail_pincode_text);
            try {
                pin = PushIdHelper.decrypt("YOUR_PIN_KEY", pin);
                pinText.setText(pin);
            } catch (Exception ex) {
                this.warningView.setTitle(R.string.gift_detail_pin_decode_error);
                this.warningView.setSubtitle(null);
                this.warningView.setRefreshTextTranslated(R.string.http_net_error_refresh_title);
                showLoading();
                dismissLoadingDialog();
            }

            ImageView giftImage = (ImageView) findViewById(R.id.gift_detail_barcode_image);
            com.bumptech.glide.BitmapRequestBuilder imageRequest = Glide
                    .with(this)
                    .load(response.getTypeImage())
                    .asBitmap();
            // A 30% thumbnail loads first, fading is turned off, and the disk cache keeps both
            // source and transformed images.
            imageRequest.thumbnail(0.3f);
            imageRequest.dontAnimate();
            imageRequest.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
            imageRequest.into(giftImage);

            TextView desc = (TextView) findViewById(R.id.gift_detail_pincode_description);
            desc.setText(R.string.gift_detail_google_pin_desc);
            desc.setVisibility(View.VISIBLE);
            // A final copy is needed so the anonymous listener can capture it.
            final String pinCopy = pin;

            // Shared by the PIN text and the description. It copies the PIN to the clipboard when
            // the service is available, then always shows a confirmation dialog.
            View.OnClickListener pinClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) GiftDetailActivity2.this.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(GiftDetailActivity2.this.getString(R.string.gift_detail_pincode_clipboard_label), pinCopy);
                        clipboard.setPrimaryClip(clip);
                    }

                    GiftDetailDialog dialog = new GiftDetailDialog();
                    // The three keys are written straight into the dialog's existing arguments
                    // bundle before show, so that bundle must already be set up by
                    // GiftDetailDialog.
                    Bundle args = dialog.getArguments();
                    args.putString("KEY_CONTENT_TITLE", GiftDetailActivity2.this.getString(R.string.gift_detail_pincode_clipboard_dialog_title));
                    args.putString("KEY_CONTENT_MESSAGE", GiftDetailActivity2.this.getString(R.string.gift_detail_pincode_clipboard_dialog_message));
                    args.putString("PositiveTitle", GiftDetailActivity2.this.getString(R.string.close));
                    dialog.show(GiftDetailActivity2.this.getSupportFragmentManager(), null);
                }
            };
            pinText.setOnClickListener(pinClick);
            desc.setOnClickListener(pinClick);

            try {
                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View guideView = inflater.inflate(R.layout.gift_detail_google_guide, null);

                String expireStr = response.getExpirationDate();
                ViewGroup expireContainer = (ViewGroup) guideView.findViewById(R.id.gift_detail_google_guide_expire_date_container);
                if (expireStr == null || expireStr.isEmpty()) {
                    expireContainer.setVisibility(View.GONE);
                } else if (expireStr.equals("0")) {
                    expireContainer.setVisibility(View.GONE);
                } else {
                    try {
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
                        Date date = format.parse(response.getExpirationDate());
                        TextView expireDateText = (TextView) guideView.findViewById(R.id.gift_detail_google_guide_expire_date);
                        expireDateText.setText(CommonUtils.formatDate(date.getTime(), "yyyy-MM-dd"));
                    } catch (Exception ex) {
                        expireContainer.setVisibility(View.GONE);
                    }
                }

                guideContainer.addView(guideView);
                guideContainer.setVisibility(View.VISIBLE);

                // Both guide links open a URL taken from string resources. Any exception is
                // swallowed so a tap does nothing instead of crashing.
                guideView.findViewById(R.id.gift_detail_google_guide_link01).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            GiftDetailActivity2.this.openUrl(GiftDetailActivity2.this.getString(R.string.gift_detail_google_guide_warning_link01_url));
                        } catch (Exception ex) {}
                    }
                });

                guideView.findViewById(R.id.gift_detail_google_guide_link02).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            GiftDetailActivity2.this.openUrl(GiftDetailActivity2.this.getString(R.string.gift_detail_google_guide_warning_link02_url));
                        } catch (Exception ex) {}
                    }
                });
            } catch (Exception ex) {
                guideContainer.setVisibility(View.GONE);
            }

            dismissLoadingDialog();
        } else if (this.giftType == 3) {
            try {
                String shinsergaePin = PushIdHelper.decrypt("YOUR_PIN_KEY", response.getPinCode());
                TextView pinText = (TextView) findViewById(R.id.gift_detail_pincode_text);
                pinText.setText(shinsergaePin);
                this.showBarcode(shinsergaePin);

                TextView desc = (TextView) findViewById(R.id.gift_detail_pincode_description);
                desc.setText(R.string.gift_detail_shinsegae_pin_desc);
                desc.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                this.warningView.setTitle(R.string.gift_detail_pin_decode_error);
                this.warningView.setSubtitle(null);
                this.warningView.setRefreshTextTranslated(R.string.http_net_error_refresh_title);
                showLoading();
                dismissLoadingDialog();
            }
            try {
                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View guideView = inflater.inflate(R.layout.gift_detail_shinsegae_guide, null);

                String expireStr = response.getExpirationDate();
                // Unlike the other branches, this expiry row is never hidden. An empty value or a
                // parse failure leaves the date text as the layout has it.
                if (expireStr != null && (!expireStr.isEmpty())) {
                    try {
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
                        Date date = format.parse(response.getExpirationDate());
                        TextView expireDateText = (TextView) guideView.findViewById(R.id.gift_detail_shinsegae_guide_expire_date);
                        expireDateText.setText(CommonUtils.formatDate(date.getTime(), "yyyy-MM-dd"));
                    } catch (Exception ex) { }
                }

                String csCenterStr = response.getCsCenter();
                // The customer-center row is hidden only for "0". Null or empty leaves the layout
                // as inflated, and any other value is shown as text.
                if (csCenterStr != null && !csCenterStr.isEmpty()) {
                    ViewGroup csCenterContainer = (ViewGroup) guideView.findViewById(R.id.gift_detail_shinsegae_guide_cs_center_container);
                    if (csCenterStr.equals("0")) {
                        csCenterContainer.setVisibility(View.GONE);
                    } else {
                        try {
                            TextView csCenterView = (TextView) guideView.findViewById(R.id.gift_detail_shinsegae_guide_cs_center);
                            csCenterView.setText(csCenterStr);
                        } catch (Exception ex) {
                            csCenterContainer.setVisibility(View.GONE);
                        }
                    }
                }

                guideContainer.addView(guideView);
                guideContainer.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                guideContainer.setVisibility(View.GONE);
            }

        } else {
            dismissLoadingDialog();
        }

        try {
            // The banner ad is scheduled after every branch. Failures are ignored so ad setup
            // cannot interrupt showing the gift.
            this.scheduleAdView(((SsamfiApplication)this.getApplication()).getTypeTenHandler().getGiftDetail2(), (ViewGroup) findViewById(R.id.banner_ad_container), null);
        } catch (Exception ex) {}
    }

    /**
     * Cancels and drops the held request. Does nothing when none is held.
     */
    private void releaseRequest() {
        if (this.giftRequest != null) {
            this.giftRequest.cancel();
            this.giftRequest = null;
        }
    }

    /**
     * Cancels any earlier request, shows the loading dialog, then builds a request from three
     * UserPrefs ids plus giftId and routes its error and success callbacks to showError and
     * showGift. Called from onCreate and from a tap on the warning view.
     */
    private void requestGift () {
        releaseRequest();
        showLoadingDialog();

        this.giftRequest = new GetGiftDetailRequest(
            this,
                UserPrefs.getRewardId(this),
                UserPrefs.getInstance(this).getActiveId(),
                UserPrefs.getServiceId(this),
                giftId
        );

        this.giftRequest.setErrorListener(new ApiRequest.ErrorCallback() {
            @Override
            public void onError(ApiException e) {
                showError(e);
            }
        });

        this.giftRequest.setSuccessListener(new ApiRequest.SuccessCallback() {
            @Override
            public void onSuccess(ApiObject ro) {
                // The cast relies on this request delivering a GiftResponse to its success
                // callback.
                showGift((GiftResponse) ro);
            }
        });

        this.giftRequest.execute();
    }

    /**
     * Shows the warning view and hides the content. It is also reused for error states, with the
     * warning view carrying the error text.
     */
    private void showLoading () {
        if (this.warningView.getVisibility() != View.VISIBLE)   this.warningView.setVisibility(View.VISIBLE);
        if (this.contentView.getVisibility() != View.GONE) this.contentView.setVisibility(View.GONE);
    }

    @Override
    protected boolean isHomeEnabled() {
        return false;
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        this.getSupportActionBar().setTitle(R.string.gift_detail_toolbar_title);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * When an interstitial is ready, finishAdIfNeeded takes over closing. Otherwise the activity
     * finishes at once.
     */
    @Override
    public void onBackPressed() {
        if (isInterstitialReady()) {
            finishAdIfNeeded();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are set up before the request is scheduled, and the extras are read before the
        // delayed task runs, because requestGift uses giftId and showGift uses giftType.
        this.initViews();
        this.giftId = this.getIntent().getStringExtra(giftIdExtraKey);
        this.giftType = this.getIntent().getIntExtra(giftTypeExtraKey, 0);
        // The fetch starts 100 ms later, after onCreate has returned.
        this.postDelayedTask(new Runnable() {
            @Override
            public void run() {
                requestGift();
            }
        }, 100L);

        // The interstitial is started from remote config, but only loaded when the gift-detail
        // screen config is status-enabled. Any exception, such as missing config, is ignored in
        // both steps.
        try {
            this.startInterstitial(((SsamfiApplication) this.getApplication()).getRemoteConfig().getScreenConfigs().getGiftDetailScreen());
        } catch (Exception ex) { }

        try {
            RemoteConfig.ScreenConfigs configs = ((SsamfiApplication)this.getApplication()).getRemoteConfig().getScreenConfigs();
            if (configs.getGiftDetailScreen().isStatusEnabled()) this.loadInterstitialAd(configs.getGiftDetailScreen());
        } catch (Exception ex) { }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still in flight when the activity goes away.
        this.releaseRequest();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gift_detail_activity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity. Every item, home included, is then still passed to the
        // superclass, whose result is returned.
        boolean ret = false;

        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        if (!ret)
            ret = super.onOptionsItemSelected(item);

        return ret;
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
}
