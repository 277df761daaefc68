/*
 * Builds the point screen: the total and offerwall balances, a list of offerwall entries, gift
 * checkout items, card games, a scrolling notice and a numbered policy list. onViewCreated calls
 * setupViews, which builds the fixed parts and the offerwall list and shows the loading warning.
 * Becoming visible sets the run state to Running, which posts a task that leads to onRefresh, then
 * checkAuth, then requestData. A successful response goes through showRewardData to fill the
 * balances and dynamic lists and hide the warning, while an error goes to showRequestError. The
 * visibility of offerwallContainer, fixed during setupViews, decides whether the offerwall
 * balance, purchase-type-2 gifts, card games and openOfferwall are shown or allowed, so setupViews
 * must run before any response is shown.
 */
package com.zennera.ssamfi.data.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennera.ssamfi.api.ApiException;
import com.zennera.ssamfi.api.ApiObject;
import com.zennera.ssamfi.api.ApiRequest;
import com.zennera.ssamfi.api.GameInfoResponse;
import com.zennera.ssamfi.api.GetRewardMainRequest;
import com.zennera.ssamfi.api.GiftResponse;
import com.zennera.ssamfi.api.RewardInfo;
import com.zennera.ssamfi.config.OfferwallInfo;
import com.zennera.ssamfi.ui.activity.BaseActivity;
import com.zennera.ssamfi.ui.ctrl.WarningView;
import com.zennera.ssamfi.user.DeviceUtils;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.wifi.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Point tab fragment; setupViews sets the view fields below, and showRewardData refreshes the
 * balance fields on each response.
 */
public class PointFragment extends BaseFragment {
    private View rootView = null;
    private WarningView warningView = null;
    private ViewGroup offerwallContainer = null;
    /**
     * The reward request that is in flight, kept so that cancelRequest can cancel it when a new
     * request starts or the run state becomes Idle.
     */
    private GetRewardMainRequest rewardRequest = null;
    /**
     * Offerwall config captured by populateOfferwalls; it is left untouched on the COPPA exit and
     * set to null when the app has no config, and the click handlers read it later.
     */
    private OfferwallInfo pointInfo = null;
    /**
     * Balance checked for gifts with purchase type 2; totalPoint covers every other type; both are
     * read at click time, so each refresh updates them.
     */
    private int offerwallPoint = 0;
    private int totalPoint;
    /**
     * Set from config in showRewardData; together with a visible offerwallContainer it gates the
     * offerwall balance text and the type-2 gifts.
     */
    private boolean offerwallEnabled = false;

    /**
     * The visibility check skips a redundant setVisibility call when the warning is already gone.
     */
    private void hideWarning() {
        if (warningView.getVisibility() != View.GONE) {
            warningView.setVisibility(View.GONE);
        }
    }

    private void setupViews(View root) {
        rootView = root;

        offerwallContainer = (ViewGroup) rootView.findViewById(R.id.point_offerwall_container);
        // Any exception while building the offerwall list hides the whole container, which in turn
        // hides the CS entry below and, later, the offerwall balance, type-2 gifts and card games.
        try {
            populateOfferwalls(offerwallContainer);
        } catch (Exception e) {
            offerwallContainer.setVisibility(View.GONE);
        }

        View csContainer = rootView.findViewById(R.id.point_cs_container);
        // The CS entry is wired only while the offerwall list is shown; otherwise it is removed
        // from the layout.
        if (offerwallContainer.getVisibility() != View.GONE) {
            csContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (pointInfo != null) {
                            ((BaseActivity) getActivity()).openCsOfferwall(pointInfo.getItems());
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } else {
            csContainer.setVisibility(View.GONE);
        }

        // warningView is assigned only here, so showWarning, hideWarning, checkAuth and the error
        // handlers depend on setupViews having run first.
        warningView = (WarningView) rootView.findViewById(R.id.reward_main_warning_view);
        warningView.setIconResource(R.drawable.reward_loading_icon);
        warningView.setTitle(R.string.loading);
        warningView.setSubtitle(R.string.please_wait);
        warningView.setRefreshText(null);
        // A click listener makes the overlay clickable, so taps on it are consumed by the overlay
        // and do not reach the views behind it.
        warningView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DO NOTHING
            }
        });

        // The loading state stays on screen until showRewardData or an error handler replaces it.
        showWarning();

        rootView.findViewById(R.id.reward_main_point_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).openPointHistory();
                    setAppValues(R.string.ga_v3_point, R.string.ga_v3_point_action, R.string.ga_v3_point_action_history);
                }
            }
        });

        rootView.findViewById(R.id.point_gift_box_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).openGiftBox();
                    setAppValues(R.string.ga_v3_point, R.string.ga_v3_point_action, R.string.ga_v3_point_action_gift_list);
                }
            }
        });

        rootView.findViewById(R.id.reward_main_kakaolink_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity()).shareInvite();
                setAppValues(R.string.ga_v3_point, R.string.ga_v3_point_action, R.string.ga_v3_point_action_kakao_link);
            }
        });

        // Policy items
        ViewGroup policyContainer = (ViewGroup) rootView.findViewById(R.id.policy_item_container);
        String[] policyItems = getResources().getStringArray(R.array.reward_main_policy_items);

        // Each policy string gets one inflated row, numbered from 1 (i + 1), so the third string
        // is labelled 3.
        for (int i = 0, limit = policyItems.length; i < limit; ++i) {
            View itemView = getLayoutInflater().inflate(R.layout.policy_item, policyContainer, false);
            TextView numberView = (TextView) itemView.findViewById(R.id.policy_item_number);
            TextView valueView = (TextView) itemView.findViewById(R.id.policy_item_value);
            numberView.setText(getString(R.string.zennera_policy_item_number, i + 1));
            // NOTE unbreakable white space
            valueView.setText(policyItems[i].replace(" ", "\u00a0"));
            policyContainer.addView(itemView);
        }
    }

    /**
     * Checks the balance only for purchase type 2; every other type returns true whatever the
     * points. Example: typePoint 500 with totalPoint 300 shows the dialog and returns false, while
     * 500 against 500 passes because the test is strictly less-than.
     */
    private boolean checkGiftPoints(final int purchaseType, final int typePoint, final int totalPoint) {
        if (purchaseType == 2) {
            if (totalPoint < typePoint) {
                String messageConfig = getSsamfiApp().getOfferwallInfo().getOfferwallGiftWarning();
                // The dialog text joins the configured warning with a formatted line that includes
                // the current balance.
                String message = messageConfig + "\n" + getString(R.string.reward_main_offerwall_gift_warning02, totalPoint);
                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_SsamFi))
                        .setMessage(message)
                        .setNegativeButton(getString(R.string.close), null)
                        .setPositiveButton(getString(R.string.gift_checkout_dialog_failure_positive_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // The positive button sends the user to a random offerwall built
                                // from pointInfo, so they can earn the missing points; any failure
                                // is ignored.
                                try {
                                    ((BaseActivity) getActivity()).showRandomOfferwall(pointInfo);
                                } catch (Exception e) {
                                }
                            }
                        })
                        .setCancelable(false)
                        .show();

                return false;
            }
        }
        
        return true;
    }

    /**
     * Mirrors hideWarning and only changes visibility when needed.
     */
    private void showWarning() {
        if (warningView.getVisibility() != View.VISIBLE) {
            warningView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the parent and returns early in three cases: COPPA mode, no offerwall config, or an
     * empty item list.
     */
    private void populateOfferwalls(ViewGroup parent) {
        if (getSsamfiApp().getRemoteConfig().isCoppa()) {
            parent.setVisibility(View.GONE);
            return;
        }

        OfferwallInfo pointInfo = getSsamfiApp().getOfferwallInfo();
        // The field is written before the null check, so a missing config also clears any earlier
        // pointInfo.
        this.pointInfo = pointInfo;

        if (pointInfo == null) {
            parent.setVisibility(View.GONE);
            return;
        }

        List<OfferwallInfo.OfferwallItem> items = pointInfo.getItems();

        if (items == null || items.size() <= 0) {
            parent.setVisibility(View.GONE);
            return;
        }

        // Each view keeps its position i in the full item list even when earlier items are
        // skipped, so openOfferwall(index) finds the same item again. Example: with [type 1 not
        // allowed, type 0], the single view gets index 1 and the fallback title "2".
        for (int i = 0, limit = items.size(); i < limit; ++i) {
            OfferwallInfo.OfferwallItem item = items.get(i);

            // Type 1 items are added only when the activity allows the version for pointInfo; an
            // exception during that check also skips the item.
            if (item.getType() == 1) {
                try {
                    if (!((BaseActivity) getActivity()).isVersionAllowed(pointInfo)) {
                        continue;
                    }
                } catch (Exception e) {
                    continue;
                }
            }

            OfferwallItemView itemView = new OfferwallItemView(getActivity());
            itemView.setIndex(i);
            String title = item.getDesc();

            if (title == null || title.isEmpty()) {
                // With no description, the title is a formatted string built from the 1-based
                // position.
                itemView.setTitle(getString(R.string.point_external_offerwall_desc, String.valueOf(i + 1)));
            } else {
                itemView.setTitle(title);
            }

            parent.addView(itemView);
        }
    }

    /**
     * Rebuilds the gift checkout list from the gifts JSON array in the response.
     */
    private void populateGiftCheckout(RewardInfo rewardInfo) {
        final View giftCheckoutContainer = rootView.findViewById(R.id.point_gift_checkout_container);
        ViewGroup giftCheckoutItemContainer = (ViewGroup) rootView.findViewById(R.id.point_gift_checkout_item_container);

        if (rewardInfo != null && rewardInfo.getGifts() != null && rewardInfo.getGifts().length() > 0) {
            giftCheckoutContainer.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated refreshes from stacking duplicate rows.
            giftCheckoutItemContainer.removeAllViews();

            for (int i = 0, limit = rewardInfo.getGifts().length(); i < limit; ++i) {
                final GiftResponse gift;
                final View itemView;
                ImageView imageView;
                TextView titleView, priceView, pointView;

                try {
                    JSONObject jsonObject = rewardInfo.getGifts().getJSONObject(i);
                    gift = new GiftResponse(jsonObject);
                    
                    int defaultType = gift.getDefaultType();

                    // Only gifts with default type 1, 2 or 3 are listed.
                    if (defaultType != 1
                            && defaultType != 2
                            && defaultType != 3) {
                        continue;
                    }
                    
                    // Type-2 gifts use the same gate as the offerwall balance text in
                    // showRewardData, so they appear only when that balance is shown.
                    if (gift.getPurchaseType() == 2) {
                        if (!offerwallEnabled || offerwallContainer.getVisibility() != View.VISIBLE) {
                            continue;
                        }
                    }

                    itemView = getLayoutInflater().inflate(R.layout.point_gift_checkout_item,
                            giftCheckoutItemContainer, false);
                    imageView = (ImageView) itemView.findViewById(R.id.point_gift_checkout_item_image);
                    titleView = (TextView) itemView.findViewById(R.id.point_gift_checkout_item_title);
                    priceView = (TextView) itemView.findViewById(R.id.point_gift_checkout_item_price);
                    pointView = (TextView) itemView.findViewById(R.id.point_gift_checkout_item_point);
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }

                // Any exception while binding the image or texts drops this row, because addView
                // at the end is never reached.
                try {
                    com.bumptech.glide.BitmapRequestBuilder requestBuilder = com.bumptech.glide.Glide.with(getActivity()).load(gift.getTypeImage()).asBitmap();

                    // Glide first loads a 30%-size version as a placeholder, then the full image,
                    // with animation off and every cache form kept on disk.
                    requestBuilder.thumbnail(0.3f);
                    requestBuilder.dontAnimate();
                    requestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                    requestBuilder.into(imageView);

                    titleView.setText(gift.getTypeName());
                    priceView.setText(getString(R.string.gift_checkout_gift_title03, gift.getTypePrice()));
                    pointView.setText(getString(R.string.point_gift_checkout_point_text, gift.getTypePoint()));

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (getActivity() != null) {
                                // Only status 1 counts as available. An unavailable gift with a
                                // non-empty message shows that message and stops, while an
                                // unavailable gift with a null or empty message goes on to
                                // checkout like an available one.
                                boolean statusAvailable = gift.getTypeStatus() == 1 ? true : false;
                                String statusWarning = gift.getTypeStatusMessage();

                                if (!statusAvailable && statusWarning != null && !statusWarning.isEmpty()) {
                                    new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_SsamFi))
                                            .setMessage(statusWarning)
                                            .setPositiveButton(android.R.string.yes, null)
                                            .setCancelable(false)
                                            .show();
                                }
                                else {
                                    int offerPurchase = gift.getPurchaseType();
                                    // Type-2 gifts are paid from offerwallPoint and all others
                                    // from totalPoint; the chosen balance is both checked and
                                    // passed to the checkout screen.
                                    int totalWalletPoint = offerPurchase == 2 ? offerwallPoint : totalPoint;

                                    if (!checkGiftPoints(offerPurchase, gift.getTypePoint(), totalWalletPoint)) {
                                        return;
                                    }

                                    ((BaseActivity) getActivity()).openGiftCheckout(
                                            gift.getDefaultType(),
                                            gift.getTypeId(), totalWalletPoint,
                                            gift.getTypeName(),
                                            gift.getTypePrice(), gift.getTypePoint(),
                                            gift.getTypeImage(), offerPurchase);
                                    try {
                                        setAppStrings(
                                                getString(R.string.ga_v3_point),
                                                getString(R.string.ga_v3_point_action),
                                                getString(R.string.ga_v3_point_action_gift_checkout, gift.getTypeName(), gift.getTypePrice())
                                        );
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    });

                    giftCheckoutItemContainer.addView(itemView);
                } catch (Exception e) {

                }
            }
        }

        // The section is hidden when no rows remain: a null response, an empty gift array, or
        // every gift skipped or failed.
        if (giftCheckoutItemContainer.getChildCount() <= 0) {
            giftCheckoutContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Expects a non-null rewardInfo whose notice is non-null, because isEmpty is called on it
     * directly.
     */
    private void updateNotice(final RewardInfo rewardInfo) {
        final View noticeContainer = rootView.findViewById(R.id.reward_main_notice_container);

        if (!rewardInfo.getNotice().isEmpty()) {
            if (noticeContainer.getVisibility() != View.VISIBLE) {
                noticeContainer.setVisibility(View.VISIBLE);
            }

            // forResult makes an already completed task, so the continuation only moves the text
            // update onto the UI thread executor.
            bolts.Task.forResult(rewardInfo.getNotice())
                    .onSuccessTask(new bolts.Continuation<String, bolts.Task<Void>>() {
                        @Override
                        public bolts.Task<Void> then(bolts.Task<String> task) throws Exception {
                            TextView topTextView = (TextView) rootView.findViewById(R.id.reward_main_notice_top);
                            topTextView.setText(task.getResult());
                            // Selecting the TextView is what lets a marquee-ellipsized TextView
                            // scroll.
                            topTextView.setSelected(true);

                            return null;
                        }
                    }, bolts.Task.UI_THREAD_EXECUTOR);
        }
        else {
            if (noticeContainer.getVisibility() != View.GONE) {
                noticeContainer.setVisibility(View.GONE);
            }
        }
    }

    private void populateCardGames(RewardInfo rewardInfo) {
        ViewGroup cardGameContainer = (ViewGroup) rootView.findViewById(R.id.reward_main_point_card_game_container);
        ViewGroup cardGameItemContainer = (ViewGroup) rootView.findViewById(R.id.reward_main_point_card_game_item_container);

        // Card games are hidden whenever the offerwall list is not shown, before the response data
        // is checked at all.
        if (offerwallContainer.getVisibility() != View.VISIBLE) {
            cardGameContainer.setVisibility(View.GONE);
            return;
        }

        if (rewardInfo != null && rewardInfo.getGames() != null && rewardInfo.getGames().length() > 0) {
            cardGameContainer.setVisibility(View.VISIBLE);
            cardGameItemContainer.removeAllViews();
            TextView gameTitle = (TextView) rootView.findViewById(R.id.reward_main_point_card_game_title);
            gameTitle.setText(rewardInfo.getGameTitle());

            for (int i = 0, limit = rewardInfo.getGames().length(); i < limit; ++i) {
                final GameInfoResponse game;
                View itemView;
                ImageView imageView;
                TextView textView;

                try {
                    JSONObject jsonObject = rewardInfo.getGames().getJSONObject(i);
                    game = new GameInfoResponse(jsonObject);
                    itemView = getLayoutInflater().inflate(R.layout.point_game_item, cardGameItemContainer, false);
                    imageView = (ImageView) itemView.findViewById(R.id.point_game_item_image);
                    textView = (TextView) itemView.findViewById(R.id.point_game_item_description);
                    // Tapping a game opens its URL through the activity's web screen and records
                    // an analytics event.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((BaseActivity) getActivity()).openBannerWeb(game.getGameUrl());
                            setAppValues(R.string.ga_v3_point, R.string.ga_v3_point_action, R.string.ga_v3_point_action_game);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }

                // As with gifts, a failure while binding drops only this row.
                try {
                    com.bumptech.glide.BitmapRequestBuilder requestBuilder = com.bumptech.glide.Glide.with(getActivity()).load(game.getGameImage()).asBitmap();

                    requestBuilder.thumbnail(0.3f);
                    requestBuilder.dontAnimate();
                    requestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                    requestBuilder.into(imageView);

                    textView.setText(game.getGameInfo());

                    cardGameItemContainer.addView(itemView);
                } catch (Exception e) {

                }
            }
        } else {
            cardGameContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        if (!checkAuth()) {
            return;
        }

        requestData();
    }

    /**
     * Repeating the current state does nothing. runState changes only after the switch, and the
     * whole update holds runLock.
     */
    @Override
    public void setRunState(RunState newState) {
        // setVisibilityState calls this while holding visibilityLock, so the two locks are taken
        // in the order visibilityLock, then runLock.
        synchronized (runLock) {
            if (runState == newState) {
                return;
            }

            switch (newState) {
                case Idle:
                    // Going Idle cancels the in-flight request, so no result arrives after the
                    // screen is hidden.
                    cancelRequest();
                    break;
                case Running:
                    // The loading dialog appears at once, while the refresh runs in a task posted
                    // with a 100 ms delay.
                    ensureLoadingDialog();
                    postTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The request is sent only when the service is usable and a reward
                                // id is stored; otherwise the activity is asked to set up the
                                // user.
                                if (UserPrefs.getInstance(getActivity()).canUseService()
                                        && UserPrefs.hasRewardId(getActivity())) {
                                    onRefresh();
                                } else {
                                    if (getActivity() != null) {
                                        ((BaseActivity) getActivity()).initUser();
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception in the posted task falls back to onStateRefresh.
                                onStateRefresh();
                            }
                        }
                    }, 100L);
                    break;
            }

            runState = newState;
        }
    }

    @Override
    public void setVisibilityState(VisibilityState newState) {
        // Visible maps to Running and Invisible to Idle; repeating the current state does nothing.
        synchronized (visibilityLock) {
            if (visibilityState == newState) {
                return;
            }

            switch (newState) {
                case Visible:
                    setRunState(RunState.Running);
                    break;
                case Invisible:
                    setRunState(RunState.Idle);
                    break;
            }

            visibilityState = newState;
        }
    }

    /**
     * Returns true only when a reward id is stored. Otherwise it sets the auth failure title,
     * picks the subtitle by whether an ad id exists, and shows the warning.
     */
    protected boolean checkAuth() {
        if (!UserPrefs.hasRewardId(getActivity())) {
            String adId = UserPrefs.getAdId(getActivity());

            if (adId != null && !adId.isEmpty()) {
                warningView.setTitle(R.string.auth_failure_title);
                warningView.setSubtitle(R.string.auth_reward_id_warning01);
            }
            else {
                warningView.setTitle(R.string.auth_failure_title);
                warningView.setSubtitle(R.string.auth_registered_ad_id_warning01);
           }

            showWarning();
            return false;
        }

        return true;
    }

    /**
     * Chooses the warning text by error case: null gives the retry message with an empty subtitle,
     * code -1 gives the retry message with "(code:-1)", and any other code, such as 500, gives the
     * generic error with the exception message over "(code:500)".
     */
    protected void showRequestError(ApiException e) {
        String messageText;
        String subMessageText;
        if (e == null) {
            messageText = getString(R.string.http_net_error_retry2);
            subMessageText = "";
        }
        else if (e.getCode() == -1) {
            messageText = getString(R.string.http_net_error_retry2);
            subMessageText = String.format("(code:%d)", e.getCode());
        }
        else {
            messageText = getString(R.string.http_net_error2);
            subMessageText = String.format("%s\n(code:%d)", e.getLocalizedMessage(), e.getCode());
        }

        warningView.setTitle(messageText);
        warningView.setSubtitle(subMessageText);
        // The loading dialog from requestData is closed before the warning is shown.
        dismissLoadingDialog();
        showWarning();
    }

    /**
     * updateNotice runs first, and the balances and offerwallEnabled are stored before
     * populateGiftCheckout, which reads offerwallEnabled and whose click handlers read the
     * balances.
     */
    protected void showRewardData(RewardInfo rewardInfo) {
        updateNotice(rewardInfo);

        totalPoint = rewardInfo.getTotalPoint();
        offerwallPoint = rewardInfo.getOfferwallPoint();
        OfferwallInfo info = getSsamfiApp().getOfferwallInfo();
        offerwallEnabled = info.isOfferwallGiftEnabled();

        TextView totalPointText = (TextView) rootView.findViewById(R.id.reward_main_total_point);
        totalPointText.setText(
                getString(R.string.reward_main_point_value,
                        info.getTotalPointTitle(), totalPoint));

        TextView offerwallPointText = (TextView) rootView.findViewById(R.id.reward_main_offerwall_point);

        // The offerwall balance is shown only under the same two conditions that gate type-2
        // gifts.
        if (!offerwallEnabled || offerwallContainer.getVisibility() != View.VISIBLE) {
            offerwallPointText.setVisibility(View.GONE);
        }
        else {
            offerwallPointText.setText(
                    getString(R.string.reward_main_point_value,
                            info.getOfferwallPointTitle(), offerwallPoint));
            offerwallPointText.setVisibility(View.VISIBLE);
        }

        populateGiftCheckout(rewardInfo);
        populateCardGames(rewardInfo);

        // After the lists are built, the loading dialog and the warning overlay are removed.
        dismissLoadingDialog();
        hideWarning();
    }

    /**
     * Clearing the field makes a second call a no-op.
     */
    protected void cancelRequest() {
        if (rewardRequest != null) {
            rewardRequest.cancel();
            rewardRequest = null;
        }
    }

    /**
     * Cancels any earlier request before creating a new one, so at most one request is held in
     * rewardRequest.
     */
    protected void requestData() {
        ensureLoadingDialog();
        cancelRequest();

        // The request carries the stored reward id and a map of device stats.
        rewardRequest = new GetRewardMainRequest(getActivity(),
                UserPrefs.getRewardId(getActivity()), DeviceUtils.buildStatsMap(getActivity()));
        // Both listeners are set before execute, so a response cannot arrive before a handler
        // exists.
        rewardRequest.setErrorListener(new ApiRequest.ErrorCallback() {
            @Override
            public void onError(ApiException e) {
                showRequestError(e);
            }
        });
        rewardRequest.setSuccessListener(new ApiRequest.SuccessCallback() {
            @Override
            public void onSuccess(ApiObject result) {
                showRewardData((RewardInfo) result);
            }
        });

        rewardRequest.execute();
    }

    /**
     * Opens the item at a position taken from OfferwallItemView or from the CS result intent.
     */
    protected void openOfferwall(int index) {
        if (pointInfo == null) {
            return;
        }

        List<OfferwallInfo.OfferwallItem> items = pointInfo.getItems();

        // index + 1 > size rejects any index at or past the end; with 3 items, index 3 returns.
        if (items == null || index < 0 || index + 1 > items.size()) {
            return;
        }

        // Offerwalls stay closed while the list is hidden, even if an index arrives from an
        // intent.
        if (offerwallContainer.getVisibility() != View.VISIBLE) {
            return;
        }

        try {
            OfferwallInfo.OfferwallItem item = items.get(index);
            ((BaseActivity) getActivity()).handleOfferwallItem(item.getType(), item);
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the views are wired in onViewCreated, once the view exists.
        return inflater.inflate(R.layout.point_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the views before any run-state change can trigger a request that writes into
        // them.
        setupViews(view);
    }

    //////////////////////////////////////////////////////////////////////////
    // Event handler
    //////////////////////////////////////////////////////////////////////////

    @Override
    public void onSelectionChanged(int requestCode) {
        if (getActivity() == null) {
            return;
        }

        // A selection change is handled the same way as an index change.
        onIndexChanged(requestCode);
    }

    @Override
    public void onResultIntent(int requestCode, Intent data) {
        if (getActivity() == null) {
            return;
        }

        // Request code 201 returns the chosen offerwall position in the extra; -1 is the default
        // used when the extra is absent.
        if (requestCode == 201 && data != null) {
            try {
                int index = data.getIntExtra("EXTRA_CS_OFFWRWALL", -1);

                if (index != -1) {
                    openOfferwall(index);
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onIndexChanged(int requestCode) {
        if (getActivity() == null) {
            return;
        }

        // Request code 201 opens a random offerwall built from the current pointInfo.
        if (requestCode == 201) {
            try {
                ((BaseActivity) getActivity()).showRandomOfferwall(pointInfo);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onServiceStatus(ApiException lastException) {
        // The title is always the network error string; the subtitle follows the error case, for
        // example code 503 gives the exception message over "(code:503)", and a null exception
        // gives the retry text with "(code:UNKNOWN ERROR)".
        String messageText;
        if (lastException == null) {
            messageText = String.format("%s\n(code:UNKNOWN ERROR)", getString(R.string.http_net_error_retry2));
        }
        else {
            if (lastException.getCode() == -1) {
                messageText = String.format("%s\n(code:%d)", getString(R.string.http_net_error_retry2), lastException.getCode());
            }
            else {
                messageText = String.format("%s\n(code:%d)", lastException.getLocalizedMessage(), lastException.getCode());
            }
        }

        warningView.setTitle(R.string.http_net_error);
        warningView.setSubtitle(messageText);
        showWarning();
    }

    /**
     * One offerwall row; a tap passes its stored position to openOfferwall on the enclosing
     * fragment.
     */
    private class OfferwallItemView extends LinearLayout {
        /**
         * Stays 0 until setIndex is called, which populateOfferwalls does before the row is added.
         */
        protected int index = 0;
        protected TextView titleView = null;

        public OfferwallItemView(Context context) {
            super(context);

            init();
        }

        protected void init() {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing true attaches the inflated layout as children of this LinearLayout, so the
            // title lookup below finds it.
            inflater.inflate(R.layout.point_external_offerwall_item, this, true);
            titleView = (TextView) findViewById(R.id.point_external_offerwall_item_title);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    outerFragment().openOfferwall(index);
                }
            });
        }

        public void setTitle(final String title) {
            titleView.setText(title);
        }

        public void setIndex(final int index) {
            this.index = index;
        }

        /**
         * Inside the anonymous listener, this means the listener, so the enclosing fragment is
         * reached through this helper.
         */
        private PointFragment outerFragment() { return PointFragment.this; }
    }
}
