package com.zennera.ssamfi.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zennera.ssamfi.net2.ServiceClients;
import com.zennera.ssamfi.net2.gson.ResAdShopDetail;
import com.zennera.ssamfi.net2.gson.ResBase;
import com.zennera.ssamfi.ui.ctrl.WarningView;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.wifi.R;

import com.bumptech.glide.Glide;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one ad shop fetched by shop id. The warning view stands in while loading and after any
 * error, and the detail view replaces it on success.
 */
public class AdShopDetailActivity extends BaseActivity {

    private String shopId = "";
    private String shopName = "";
    private WarningView warningView = null;
    private Toolbar toolbar2 = null;
    private View warningContainer = null;
    private View detailContainer = null;
    private View thumbDummy = null;
    private ImageView thumbImage = null;
    private LinearLayout infoContainer = null;


    /**
     * The detail view uses a translucent status bar and its own toolbar. The menu is invalidated
     * so it is rebuilt for the newly installed action bar.
     */
    private void showDetail() {
        if (warningContainer.getVisibility() != View.GONE) {
            warningContainer.setVisibility(View.GONE);
        }
        setTranslucentStatusBar(this, true);
        setupToolbar();
        getSupportActionBar().setTitle(shopName);
        invalidateOptionsMenu();
    }

    /**
     * The action bar is swapped back to the warning toolbar, and the menu is rebuilt to match,
     * whichever state came before.
     */
    private void showWarning() {
        if (warningContainer.getVisibility() != View.VISIBLE) {
            warningContainer.setVisibility(View.VISIBLE);
        }
        setTranslucentStatusBar(this,false);
        setSupportActionBar(this.toolbar2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        invalidateOptionsMenu();
    }

    private void addAddressRow(String address) {
        if (address != null && address.isEmpty() == false) {
            InfoItemView itemView = new InfoItemView(this);
            // The label gets a ": " suffix, for example "Address: ", followed by the value in the
            // same row.
            String titleText = getResources().getString(R.string.shop_detail2_info_address_title) + ": ";
            itemView.setTitle(titleText, false);
            itemView.setText(address, false);
            ShopDetailActivity2.ShopInfoRow infoRow = new ShopDetailActivity2.ShopInfoRow(this);
            infoRow.addItemView(itemView);
            addInfoView(infoRow);
        }
    }

    private void addOpenHoursRow(String openHours) {
        if (openHours != null && openHours.isEmpty() == false) {
            InfoItemView itemView = new InfoItemView(this);
            String titleText = getResources().getString(R.string.shop_detail2_info_open_title) + ": ";
            itemView.setTitle(titleText, false);
            itemView.setText(openHours, false);
            ShopDetailActivity2.ShopInfoRow infoRow = new ShopDetailActivity2.ShopInfoRow(this);
            infoRow.addItemView(itemView);
            addInfoView(infoRow);
        }
    }

    private void addPhoneRow(String phoneNumber) {
        if (phoneNumber != null && phoneNumber.isEmpty() == false) {
            InfoItemView itemView = new InfoItemView(this);
            String titleText = getResources().getString(R.string.shop_detail2_info_phone_number_title) + ": ";
            itemView.setTitle(titleText, false);
            itemView.setText(phoneNumber, false);
            ShopDetailActivity2.ShopInfoRow infoRow = new ShopDetailActivity2.ShopInfoRow(this);
            infoRow.addItemView(itemView);
            addInfoView(infoRow);
        }
    }

    private void loadThumbnail(String thumbUrl) {
        com.bumptech.glide.BitmapRequestBuilder thumbLoader = Glide.with(this)
                .load(thumbUrl)
                .asBitmap();
        thumbLoader.error(R.drawable.shop_thumb_default_bg);
        thumbLoader.placeholder(R.drawable.shop_thumb_default_bg);
        thumbLoader.thumbnail(0.3f);
        thumbLoader.dontAnimate();
        thumbLoader.into(thumbImage);
    }

    /**
     * Every caller shown here passes -1 for failures that have no server code. The refresh action
     * is cleared, so no retry is offered.
     */
    protected void showError(int status, String message) {
        dismissLoadingDialog();
        String msgTitle = getString(R.string.http_net_error2);
        String msgText = getString(R.string.http_net_error_retry2) +"\n" +
                getString(R.string.warning_error_popup_message, message, status);

        this.warningView.setTitle(msgTitle);
        this.warningView.setSubtitle(msgText);
        this.warningView.setRefreshTextTranslated(null);
        showWarning();
    }

    protected void onDetailLoaded(ResAdShopDetail resAdShopDetail) {
        dismissLoadingDialog();
        // The server's name replaces the intent extra, so showDetail titles the bar with it.
        shopName = resAdShopDetail.shopName;

        if (detailContainer.getVisibility() != View.VISIBLE) {
            detailContainer.setVisibility(View.VISIBLE);
        }
        if (thumbDummy.getVisibility() != View.GONE) {
            thumbDummy.setVisibility(View.GONE);
        }
        loadThumbnail(resAdShopDetail.shopImage);

        // Old rows are cleared first so that a repeated load does not duplicate them.
        if (infoContainer.getChildCount() > 0) {
            infoContainer.removeAllViews();
        }
        // Rows with a null or empty value are skipped, so the container can end up with no rows at
        // all.
        addAddressRow(resAdShopDetail.shopAddress);
        addOpenHoursRow(resAdShopDetail.shopOpens);
        addPhoneRow(resAdShopDetail.shopTels);
        showDetail();
    }

    protected void loadShopDetail() {
        // Does nothing without an id, which leaves the load-error warning that onCreate set up.
        if (shopId == null || shopId.isEmpty()) {
            return;
        }
        showLoadingDialog();
        String userKey = UserPrefs.getInstance(this).getUserKey();
        retrofit2.Call<ResBase> req =
                ServiceClients.getService().getAdShopDetail("publicwifi-rest", "ad-shop-detail", userKey, shopId);
        req.enqueue(new Callback<ResBase>() {
            @Override
            public void onResponse(Call<ResBase> call, Response<ResBase> response) {
                if (response.isSuccessful()) {
                    ResBase resBase = response.body();
                    if (resBase != null && resBase.isSuccess()) {
                        // Any exception, whether from parsing or from filling the views, is
                        // reported as "invalid data".
                        try {
                            JsonObject data = resBase.getData();
                            if (data != null) {
                                Gson gson = new Gson();
                                ResAdShopDetail resAdShopDetail = gson.fromJson(data, ResAdShopDetail.class);
                                onDetailLoaded(resAdShopDetail);
                            }
                        } catch (Exception e) {
                            showError(-1, "invalid data");
                        }
                    } else if (resBase == null) {
                        showError(-1, "response body is empty");
                    } else {
                        // The request reached the server, but the server reported failure, so its
                        // own code and message are shown.
                        showError(resBase.getCode(), resBase.getMessage());
                    }
                } else {
                    // For HTTP 404 with reason "Not Found" this becomes "error : 404, Not Found".
                    // An empty reason leaves just "error : 404".
                    String message = "unknown error";
                    if (response != null) {
                        message = "error : " + response.code();
                        try {
                            String msg = response.message();
                            if (msg.isEmpty() == false) {
                                message = message + ", " + msg;
                            }
                        } catch (Exception e) {
                        }
                    }
                    showError(-1, message);
                }
            }

            @Override
            public void onFailure(Call<ResBase> call, Throwable t) {
                showError(-1, t.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Missing extras yield null. A null id is handled by the checks below and in
            // loadShopDetail.
            shopId = getIntent().getStringExtra("EXTRA_SHOP_ID");
            shopName = getIntent().getStringExtra("EXTRA_SHOP_NAME");
        } catch (Exception e) { }

        ActionBar actionBar = getSupportActionBar();
        // getDrawable(int, Theme) exists only from API 21, so older devices use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Resources res = getResources();
            actionBar.setHomeAsUpIndicator(res.getDrawable(R.drawable.back_icon02, null));
        } else {
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back_icon02));
        }

        detailContainer = findViewById(R.id.adshop_detail_container);
        RelativeLayout thumbContainer = findViewById(R.id.adshop_detail_thumb_container);
        thumbDummy = findViewById(R.id.adshop_detail_thumb_dummy);
        thumbImage = findViewById(R.id.adshop_detail_thumb_image);
        infoContainer =findViewById(R.id.adshop_detail_info_container);
        warningView = findViewById(R.id.adshop_detail_warning_view);
        warningContainer = findViewById(R.id.adshop_detail_warning_view_container);
        warningView.setIconResource(R.drawable.loading_shop_icon);

        // The warning title already tells whether loading will be attempted at all.
        if (shopId == null || shopId.isEmpty()) {
            warningView.setTitle(R.string.ad_shop_detail_load_error);
        } else {
            warningView.setTitle(R.string.ad_shop_detail_loading_text);
        }
        warningView.setRefreshText(null);
        toolbar2 = findViewById(R.id.adshop_detail_warning_toolbar);
        toolbar2.setTitle(shopName);
        showWarning();
        // Loading starts 100 ms later, after the warning state above has been applied.
        postDelayedTask(new Runnable() {
            public void run() {
                loadShopDetail();
            }
        }, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the screen, and the event still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adshop_detail_activity;
    }

    @Override
    protected boolean usesDrawerMenu() {
        return false;
    }

    // InfoContainer Code and Classes
    private void addInfoView(View infoView) {
        // Each row fills the container's width and wraps its own height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        infoView.setLayoutParams(params);
        infoContainer.addView(infoView);
    }


    /**
     * One info line, made of a title and a value. Taps on either part go to itemClickListener, and
     * taps are ignored while it is null.
     */
    static class InfoItemView extends LinearLayout {
        public TextView titleView = null;
        public TextView textView = null;
        protected OnItemClickListener itemClickListener = null;

        public interface OnItemClickListener {
            void onItemClick();
        }

        public InfoItemView(Context context) {
            super(context);
            initViews();
        }

        protected void initViews() {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.shop_detail2_info_item, this, true);
            titleView = findViewById(R.id.shop_detail2_info_item_title_text);
            textView = findViewById(R.id.shop_detail2_info_item_text);

            titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick();
                    }
                }
            });
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick();
                    }
                }
            });
        }

        /**
         * Underlining only ever adds the flag. Passing false later does not remove an earlier
         * underline.
         */
        public void setText(String text, boolean underline) {
            textView.setText(text);
            if (underline) {
                textView.setPaintFlags(textView.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
            }
        }

        public void setTitle(String text, boolean underline) {
            titleView.setText(text);
            if (underline) {
                titleView.setPaintFlags(titleView.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
            }
        }
    }

}
