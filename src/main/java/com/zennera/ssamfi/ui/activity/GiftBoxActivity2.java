package com.zennera.ssamfi.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.api.ApiException;
import com.zennera.ssamfi.api.ApiObject;
import com.zennera.ssamfi.api.ApiRequest;
import com.zennera.ssamfi.api.DeleteGiftRequest;
import com.zennera.ssamfi.api.GetGiftListRequest;
import com.zennera.ssamfi.api.GiftListResponse;
import com.zennera.ssamfi.api.GiftResponse;
import com.zennera.ssamfi.config.OfferwallInfo;
import com.zennera.ssamfi.config.RemoteConfig;
import com.zennera.ssamfi.dialog.BaseDialog;
import com.zennera.ssamfi.dialog.ExtendDialog;
import com.zennera.ssamfi.dialog.GiftBoxDialog;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.ssamfi.ui.ctrl.AutofitRecyclerView;
import com.zennera.ssamfi.ui.ctrl.WarningView;
import com.zennera.wifi.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftBoxActivity2 extends BaseActivity {
    private View contentsView = null;
    private WarningView warningView = null;
    private GiftAdapter adapter = null;

    private GetGiftListRequest listRequest = null;
    private DeleteGiftRequest claimRequest = null;


    @Override
    protected boolean hasGoogleAnalytics() {
        return true;
    }

    @Override
    protected int layoutResId() {
        return R.layout.gift_box_activity;
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        getSupportActionBar().setTitle(R.string.gift_box_toolbar_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        if (hasInterstitialIfFinish()) {
            showExitInterstitial();
            return;
        }

        finish();
    }

    /**
     * Contents and warning view are mutually exclusive. Visibility is only set when it actually
     * changes.
     */
    private void showContents() {
        if (contentsView.getVisibility() != View.VISIBLE) {
            contentsView.setVisibility(View.VISIBLE);
        }

        if (warningView.getVisibility() != View.GONE) {
            warningView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyAppInt(R.string.ga_v2_gift_list);

        initViews();


        // Each ad step sits in its own try, so missing config or ad failures never stop the screen
        // from opening or the list from loading.
        try {
            startInterstitial(((SsamfiApplication) getApplication()).getConnectionState().getScreenConfigs().getGiftBoxScreen());
        } catch (Exception ignored) { }


        try {
            RemoteConfig.ScreenConfigs screenConfigs = ((SsamfiApplication)getApplication()).getConnectionState().getScreenConfigs();
            if( screenConfigs.getGiftBoxScreen().isInterstitialEnabled() ) {
                loadInterstitialAd(screenConfigs.getGiftBoxScreen().getInterstitialConfig());
            }
        } catch (Exception e) { }


        try {
            scheduleAdView(((SsamfiApplication) getApplication()).getTypeTenHandler().getBannerConfig(), (ViewGroup) findViewById(R.id.banner_ad_container), null);
        } catch (Exception e) { }


        // The first list load runs 100 ms after onCreate, once the views above are initialised.
        postDelayedTask(new Runnable() {
            @Override
            public void run() {
                loadGiftList();
            }
        }, 100L);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any request still pending is cancelled and its reference dropped when the screen is
        // destroyed.
        cancelListRequest();
        cancelClaimRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed, so it can show the exit interstitial instead of
        // finishing at once.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    private void initViews() {
        contentsView = findViewById(R.id.gift_box_contents);
        // The warning view starts out showing a loading message. showLoading then hides the
        // contents until the list arrives.
        contentsView.setVisibility(View.VISIBLE);

        warningView = (WarningView) findViewById(R.id.gift_box_warning_view);
        warningView.setIconResource(R.drawable.reward_loading_icon);
        warningView.setTitle(R.string.loading);
        warningView.setSubtitle(R.string.please_wait);
        warningView.setRefreshText(null);
        warningView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The tag selects the tap action: 1 (empty list) closes the screen and -1
                    // (load error) reloads. Before either is set the tag is null, so the unboxing
                    // cast throws, the catch swallows it, and taps during the first load do
                    // nothing.
                    int tag = (int) warningView.getTag();

                    if (tag == 1) {
                        finish();
                    } else if (tag == -1) {
                        loadGiftList();
                    }
                } catch(Exception ignored) { }
            }
        });

        showLoading();

        // 리스트 설정
        AutofitRecyclerView recyclerView = (AutofitRecyclerView) findViewById(R.id.gift_box_recyclerview);
        recyclerView.addItemDecoration(new AutofitRecyclerView.GridSpacingItemDecoration(this, R.dimen.point_history_item_margin_left, R.dimen.point_history_item_margin_top, R.dimen.point_history_item_margin_left, R.dimen.point_history_item_margin_top));
        recyclerView.setAdapter(adapter = new GiftAdapter());
    }

    private void showErrorDialog2(ApiException reason) {
        String message;
        if (reason == null) {
            message = String.format("%s\n(code:%s)", getString(R.string.http_net_error_retry), "UNKNOWN ERROR");
        } else {


            // Code -1 gets the generic network retry text. Any other code shows the server's
            // message, e.g. code 500 gives "<message>\n(code:500)".
            if (reason.getCode() == -1) {
                message = String.format("%s\n(code:%d)", getString(R.string.http_net_error_retry), reason.getCode());
            } else {
                message = String.format("%s\n(code:%d)", reason.getLocalizedMessage(), reason.getCode());
            }


        }

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(GiftBoxActivity2.this, R.style.Theme_SsamFi));
        builder.setMessage(message).setPositiveButton(android.R.string.yes, null).setCancelable(false).show();

        dismissLoadingDialog();
    }

    private void showErrorState(ApiException reason) {
        dismissLoadingDialog();
        // showLoading only makes the warning view visible. The error text set below replaces the
        // loading text in that same view.
        showLoading();

        String title;
        String subtitle;

        if (reason == null) {
            title = getString(R.string.http_net_error_retry2);
            subtitle = "";

        } else {


            // Same split as showErrorDialog2. Here the text goes into the full-screen warning view
            // instead of a dialog, and the tag of -1 makes a tap reload the list.
            if (reason.getCode() == -1) {
                title = getString(R.string.http_net_error_retry2);
                subtitle = String.format("(code:%d)", reason.getCode());
            } else {
                title = getString(R.string.http_net_error2);

                subtitle = String.format("%s\n(code:%d)", reason.getLocalizedMessage(), reason.getCode());
            }


        }

        warningView.setTitle(title);
        warningView.setSubtitle(subtitle);
        warningView.setRefreshTextTranslated(R.string.http_net_error_refresh_title);
        warningView.setTag(-1);
    }

    private void confirmRemove(final GiftItem item) {
        if (item != null) {
            // Only status 2 items can be removed. Other statuses get no dialog.
            if (item.getStatus() == 2) {
                ExtendDialog dialog = new ExtendDialog();

                Bundle bundle = dialog.getArguments();
                bundle.putString("PositiveTitle", getString(R.string.gift_box_item_remove_text));
                bundle.putString("NegativeTitle", getString(R.string.close));

                bundle.putInt("KEY_CONTENT_IMAGE_ID", R.drawable.reward_icon08);
                try {
                    String message;
                    OfferwallInfo.GiftRemove remove = ((SsamfiApplication) getApplication()).getTypeThreeHandler().getGiftRemove();

                    // The remote message wins unless the config is null or its message is empty. A
                    // null message throws inside the try, and the catch falls back to the same
                    // default string.
                    if(remove == null || remove.getMessage().isEmpty()) {
                        message = getString(R.string.gift_box_item_remove_dialog_message);
                    } else {
                        message = remove.getMessage();
                    }

                    bundle.putString("KEY_CONTENT_MESSAGE", message);

                } catch (Exception ignored) {
                    bundle.putString("KEY_CONTENT_MESSAGE", getString(R.string.gift_box_item_remove_dialog_message));
                }

                dialog.setArguments(bundle);

                dialog.setPositiveListener(new BaseDialog.ButtonListener() {
                    @Override
                    public void onClick2(BaseDialog dialog) {
                        dialog.dismiss();

                        startClaim(item);
                    }


                });

                dialog.show(getSupportFragmentManager(), null);


            }
        }
    }

    private void removeItem(GiftItem item) {
        if (item != null) {
            // The item is looked up by identity in the current list. notifyItemRemoved then
            // animates just that row, where a full refresh would not.
            int position = adapter.items.indexOf(item);

            adapter.items.remove(position);
            adapter.notifyItemRemoved(position);

            // Removing the last item turns the warning view into the empty state. Its tag of 1
            // makes a tap close the screen.
            if (adapter.getItemCount() == 0) {
                warningView.setTitle(getString(R.string.gift_box_empty_view_title));
                warningView.setSubtitle(getString(R.string.gift_box_empty_view_subtitle));
                warningView.setRefreshTextTranslated(getString(R.string.gift_box_empty_view_refresh_title));
                warningView.setTag(1);

                showLoading();
            }
        }

        // This runs even for a null item, so the loading dialog started by startClaim is always
        // dismissed.
        dismissLoadingDialog();
    }

    private void onListLoaded(GiftListResponse response) {
        dismissLoadingDialog();

        String notice = response.getNotice();
        TextView notice_view = (TextView) findViewById(R.id.gift_box_notice);

        if (notice != null && !notice.isEmpty()) {
            // Each space becomes a no-break space (U+00A0), so lines in the notice never wrap at
            // those spaces.
            notice_view.setText(notice.replace(" ", "\u00A0"));
            notice_view.setVisibility(View.VISIBLE);
        } else {
            notice_view.setVisibility(View.GONE);
        }

        JSONArray giftList = response.getGifts();

        // The list is rebuilt from scratch on every load. A row that raises JSONException while
        // parsing is skipped, and the rest still load.
        adapter.items.clear();

        if (giftList != null) {
            for (int ix = 0; ix < giftList.length(); ++ix) {
                JSONObject rowObject;

                try {
                    rowObject = (JSONObject) giftList.get(ix);
                    GiftResponse giftResponse = new GiftResponse(rowObject);

                    GiftItem item = new GiftItem(giftResponse);

                    adapter.items.add(item);
                } catch (JSONException ignored) {
                }
            }
        }


        // An empty result reuses the warning view as the empty state, with tag 1, just as
        // removeItem does.
        if (adapter.getItemCount() == 0) {
            warningView.setTitle(getString(R.string.gift_box_empty_view_title));
            warningView.setSubtitle(getString(R.string.gift_box_empty_view_subtitle));
            warningView.setRefreshTextTranslated(getString(R.string.gift_box_empty_view_refresh_title));
            warningView.setTag(1);

            showLoading();
        } else {
            showContents();
        }

        // The visibility switch above happens before the refresh, so the recycler becomes visible
        // with the new data.
        adapter.notifyDataSetChanged();
    }

    private void onItemClick(GiftItem item) {
        // Status 1 only shows an info dialog and status 2 opens the detail screen. Any other
        // status ignores the tap.
        if (item.getStatus() == 1) {
            GiftBoxDialog dialog = new GiftBoxDialog();

            Bundle bundle = dialog.getArguments();
            bundle.putString("PositiveTitle", getString(R.string.gift_box_dialog_positive_text));

            // A type outside 1 to 3 leaves the content message unset in the dialog arguments.
            if (item.type == 1) { //type1
                bundle.putString(GiftBoxDialog.contentMessageKey, getString(R.string.gift_box_dialog_content_text, getString(R.string.gift_box_item_type_finish_text)));
            } else if (item.type == 2 || item.type == 3) { //type2, type3
                bundle.putString(GiftBoxDialog.contentMessageKey, getString(R.string.gift_box_dialog_content_text, getString(R.string.gift_box_item_type_finish_text02)));
            }

            dialog.setPositiveListener(new BaseDialog.ButtonListener() {
                @Override
                public void onClick2(BaseDialog dialog) {
                    dialog.dismiss();
                }
            });

            dialog.show(getSupportFragmentManager(), null);


            applyAppSettings(R.string.ga_v2_gift_list, R.string.ga_v2_gift_list_action, R.string.ga_v2_gift_list_action_waiting_item);
        } else if (item.getStatus() == 2) {
            openGiftDetail(item.getGiftId(), item.getType());


            applyAppSettings(R.string.ga_v2_gift_list, R.string.ga_v2_gift_list_action, R.string.ga_v2_gift_list_action_completed_item);
        }
    }

    private void cancelListRequest() {
        if (listRequest != null) {
            listRequest.cancel();

            listRequest = null;
        }
    }

    private void cancelClaimRequest() {
        if (claimRequest != null) {
            claimRequest.cancel();

            claimRequest = null;
        }
    }

    private void startClaim(final GiftItem item) {
        if (item == null) {
            return;
        }

        // The status is checked again here, so a claim is only ever sent for a status 2 item,
        // whatever the caller.
        if (item.getStatus() != 2) {
            return;
        }

        showLoadingDialog();

        claimRequest = new DeleteGiftRequest(
                this,
                UserPrefs.getRewardId(this),
                UserPrefs.getInstance(this).getActiveId(),
                UserPrefs.getServiceId(this),
                item.getGiftId()
        );

        claimRequest.setErrorListener(new ApiRequest.ErrorCallback() {
            @Override
            public void onError(ApiException reason) {
                showErrorDialog2(reason);

                // Clearing the field once the request has finished keeps onDestroy from cancelling
                // a request that is already done. The error path shows the dialog first, because
                // the dialog also dismisses the loading dialog.
                cancelClaimRequest();
            }
        });

        claimRequest.setSuccessListener(new ApiRequest.SuccessCallback() {
            @Override
            public void onSuccess(ApiObject result) {
                removeItem(item);

                cancelClaimRequest();
            }
        });


        claimRequest.execute();
    }

    private void loadGiftList() {
        showLoadingDialog();
        // Cancelling first means at most one list request is ever in flight, so a reload from the
        // error view cannot race an earlier load.
        cancelListRequest();

        listRequest = new GetGiftListRequest(
                this,
                UserPrefs.getRewardId(this),
                UserPrefs.getInstance(this).getActiveId(),
                UserPrefs.getServiceId(this)
        );

        listRequest.setErrorListener(new ApiRequest.ErrorCallback() {
            @Override
            public void onError(ApiException reason) {
                showErrorState(reason);
            }
        });

        listRequest.setSuccessListener(new ApiRequest.SuccessCallback() {
            @Override
            public void onSuccess(ApiObject result) {
                onListLoaded((GiftListResponse) result);
            }
        });

        listRequest.execute();
    }

    /**
     * Shows the warning view in place of the contents. It serves the loading, error and empty
     * states, which differ only in text and tag.
     */
    private void showLoading() {
        if (contentsView.getVisibility() != View.GONE) {
            contentsView.setVisibility(View.GONE);
        }

        if (warningView.getVisibility() != View.VISIBLE) {
            warningView.setVisibility(View.VISIBLE);
        }
    }

    class GiftItem {
        private String giftId;
        private int status;
        private String date;
        private String price;
        private String name;
        private String imageUrl;

        private int type; // type1, type2, type3

        public GiftItem(GiftResponse response) {
            giftId = response.getGiftId();
            status = response.getStatus();
            date = response.getPurchasedAt();
            type = response.getDefaultType();
            // The price field is filled from getPurchaseType, and that value is what priceView
            // shows.
            price = response.getPurchaseType();

            name = response.getTypeName();
            imageUrl = response.getTypeImage();
            response.getTypeId();
        }

        public String getGiftId() {
            return giftId;
        }

        public int getStatus() {
            return status;
        }

        public String getDate() {
            return date;
        }

        public String getPrice() {
            return price;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getType() {
            return type;
        }
    }

    private class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> {
        List<GiftItem> items = new ArrayList<>();

        @Override
        public void onBindViewHolder(GiftViewHolder holder, int position) {
            GiftItem item = items.get(position);
            // The holder keeps the bound item, because its click listeners are created once per
            // holder and read whichever item is bound at click time.
            holder.item = item;

            holder.nameView.setText(item.name);

            try {
                // A date that fails to parse leaves dateView's text unchanged.
                Date date = CommonUtils.parseUtcDate(item.getDate(), getString(R.string.gift_box_item_isodate_format));

                holder.dateView.setText(CommonUtils.formatDate(date.getTime(), getString(R.string.gift_box_item_date_view_format)));
            } catch (Exception ignored) {
            }

            // Only one of the two status containers is visible. INVISIBLE keeps its space, so the
            // row height does not change with status.
            if (item.getStatus() == 1) {
                holder.completeStatusContainer.setVisibility(View.INVISIBLE);
                holder.waitingStatusContainer.setVisibility(View.VISIBLE);
            } else if (item.getStatus() == 2) {
                holder.completeStatusContainer.setVisibility(View.VISIBLE);
                holder.waitingStatusContainer.setVisibility(View.INVISIBLE);

                // Types 2 and 3 share one label and type 1 has its own. Any other type keeps the
                // label already in the view.
                if (item.type == 1) { //type1
                    holder.completeStatusView.setText(getString(R.string.gift_box_item_type_finish_text));
                } else if (item.type == 2 || item.type == 3) { //type2, type3
                    holder.completeStatusView.setText(getString(R.string.gift_box_item_type_finish_text02));
                }
            }

            holder.priceView.setText(item.getPrice());

            com.bumptech.glide.BitmapRequestBuilder image_request = com.bumptech.glide.Glide.with(GiftBoxActivity2.this)
                    .load(item.getImageUrl())
                    .asBitmap();
            image_request.thumbnail(0.3f);
            image_request.dontAnimate();
            image_request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
            image_request.into(holder.imageView);
        }

        @Override
        public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new GiftViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_box_item, parent, false));
        }

        @Override
        public int getItemCount() {
            // The null check means a list that was never set counts as empty.
            if (items != null) {
                return items.size();
            }

            return 0;
        }

        class GiftViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView priceView;
            TextView dateView;
            ImageView imageView;

            TextView completeStatusView;
            View waitingStatusContainer;
            View completeStatusContainer;

            View removeButton;

            GiftItem item = null;

            public GiftViewHolder(View itemView) {
                super(itemView);

                nameView = (TextView) itemView.findViewById(R.id.gift_box_item_name);
                priceView = (TextView) itemView.findViewById(R.id.gift_box_item_price);
                dateView = (TextView) itemView.findViewById(R.id.gift_box_item_date);
                imageView = (ImageView) itemView.findViewById(R.id.gift_box_item_image);
                completeStatusView = (TextView) itemView.findViewById(R.id.gift_box_item_complete_status);
                waitingStatusContainer = itemView.findViewById(R.id.gift_box_item_waiting_status_container);
                completeStatusContainer = itemView.findViewById(R.id.gift_box_item_complete_status_container);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item != null) {
                            onItemClick(item);
                        }
                    }
                });

                removeButton = itemView.findViewById(R.id.gift_box_item_complete_remove);
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item != null) {
                            confirmRemove(item);
                        }
                    }
                });
            }
        }
    }
}
