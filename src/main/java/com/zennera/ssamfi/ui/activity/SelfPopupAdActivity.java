/*
 * Shows a popup ad image loaded with Glide in a box with a 2:3 width-to-height ratio sized to fit
 * the display, then reports the outcome through PopupAdHelper. onCreate prepares the PopupAdLog
 * from the intent and fetches the ad config before calling setupAdView, which needs the image URL.
 * The close button is made visible once loading succeeds or fails. Closing reports rewarded false,
 * while tapping the ad container calls finishWithResult(100) and reports rewarded true. Back is
 * ignored, so the user leaves through one of these two taps.
 */
package com.zennera.ssamfi.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.popupad.PopupAdHelper;
import com.zennera.ssamfi.popupad.PopupAdLog;
import com.zennera.ssamfi.config.AdPopupConfig;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.wifi.R;

import com.bumptech.glide.request.animation.GlideAnimation;

public class SelfPopupAdActivity extends BaseActivity {

    private PopupAdLog popupLog = null;

    private AdPopupConfig.SelfPopupAd adConfig = null;
    private ImageView adImage = null;
    private ProgressBar loadingView = null;
    private Button closeButton = null;

    private void setupAdView() {

        this.adImage = (ImageView)findViewById(R.id.self_popup_ad_image);
        this.loadingView = (ProgressBar)findViewById(R.id.self_popup_ad_loading);
        this.closeButton = (Button)findViewById(R.id.self_popup_ad_close_button);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int widthPixel = metrics.widthPixels;
        int heightPixel = metrics.heightPixels;
        float widthDp = CommonUtils.pxToDp(this, widthPixel);
        float heightDp = CommonUtils.pxToDp(this, heightPixel);

        // The dp values are rounded to whole numbers before the helper is called. For example, if
        // the helper returns w = 320, then h = 480 dp. If the screen is shorter than that, h is
        // recomputed from the height with step 240, and w = h / 1.5 truncated, which keeps the 2:3
        // ratio.
        widthDp = Math.round(widthDp);
        heightDp = Math.round(heightDp);

        int w = CommonUtils.largestMultipleAtMost(160, widthDp);
        int h = (int)((w * 1.5));
        if(h > heightDp) {
            h = CommonUtils.largestMultipleAtMost(240, heightDp);
            w = (int)(h / 1.5);
        }

        int viewW = CommonUtils.dpToPx(this, w);
        int viewH = CommonUtils.dpToPx(this, h);

        ViewGroup.LayoutParams vp = this.adImage.getLayoutParams();
        vp.width = viewW;
        vp.height = viewH;
        this.adImage.setLayoutParams(vp);

        com.bumptech.glide.BitmapTypeRequest<String> requestBuilder = com.bumptech.glide.Glide.with(this).load(this.adConfig.getImageUrl()).asBitmap();
        requestBuilder.placeholder(R.drawable.freefi_popup_ad_default);
        requestBuilder.thumbnail(0.3f); // 원본 크기의 30% 썸네일
        requestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);

        // Both callbacks hide the spinner and reveal the close button, so the user can leave even
        // when the image fails to load.
        requestBuilder.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {

                SelfPopupAdActivity.this.adImage.setImageBitmap(resource);

                SelfPopupAdActivity.this.loadingView.setVisibility(View.GONE);

                SelfPopupAdActivity.this.closeButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {

                super.onLoadFailed(e, errorDrawable);

                SelfPopupAdActivity.this.adImage.setImageDrawable(errorDrawable);

                SelfPopupAdActivity.this.loadingView.setVisibility(View.GONE);

                SelfPopupAdActivity.this.closeButton.setVisibility(View.VISIBLE);
            }
        });

        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 액티비티를 종료한다.
                finish();

                // Reporting still runs after finish(), because finish only schedules the close.
                // Any exception, including one from a null popupLog, is swallowed.
                try {
                    SelfPopupAdActivity.this.popupLog.success = true;
                    SelfPopupAdActivity.this.popupLog.rewarded = false;
                    PopupAdHelper.reportPopupAdResult(SelfPopupAdActivity.this, SelfPopupAdActivity.this.popupLog);
                } catch(Exception e) {
                }
            }
        });

        findViewById(R.id.self_popup_ad_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finishWithResult(100);

                try {
                    SelfPopupAdActivity.this.popupLog.success = true;
                    SelfPopupAdActivity.this.popupLog.rewarded = true;
                    PopupAdHelper.reportPopupAdResult(SelfPopupAdActivity.this, SelfPopupAdActivity.this.popupLog);
                } catch(Exception e) {
                }
            }
        });
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {

        return R.layout.self_popup_ad_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent != null) {
            // A missing log extra gets a new PopupAdLog. The fields are then reset, so results
            // already stored in the passed log are not reported.
            this.popupLog = (PopupAdLog)intent.getSerializableExtra("EXTRA_POPUPAD_LOG");
            if(this.popupLog == null) {
                this.popupLog = new PopupAdLog();
            }
            this.popupLog.adSlot = 100; // 자체 광고 사용
            this.popupLog.success = false;
            this.popupLog.rewarded = false;
        }

        // Must be set before setupAdView, which reads the image URL from it.
        this.adConfig = ((SsamfiApplication)getApplication()).getTypeEightHandler().getSelfPopupAd();

        setupAdView();
    }

    @Override
    public void finish() {

        super.finish();
    }

    /**
     * The empty body swallows Back, so the popup stays open until the close button or the ad is
     * tapped.
     */
    @Override
    public void onBackPressed() {
        // 팝업 액티비티 종료 무시
    }
}
