/*
 * Shows a server-supplied list of events in a RecyclerView, styles each row by its status, and
 * lets the user join an open event or open a result page. When visibility turns Visible the run
 * state becomes Running, which schedules a task that either calls onRefresh, leading to
 * loadEvents, or asks the activity to initialise the user. loadEvents sends a GetEventMainRequest;
 * on success showEventList refills the adapter, and on error showLoadError turns the WarningView
 * into a tap-to-retry panel. Tapping a row goes through onItemClick; joining first fetches the
 * advertising id, then sendJoinRequest posts an EventJoinRequest and reports the result in a
 * dialog. The fragment holds at most one load request and one join request, and switching to Idle
 * cancels both.
 */
package com.zennera.ssamfi.data.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.DateHelper;
import com.zennera.ssamfi.api.ApiException;
import com.zennera.ssamfi.api.ApiObject;
import com.zennera.ssamfi.api.User;
import com.zennera.ssamfi.api.ApiRequest;
import com.zennera.ssamfi.api.EventDetailResponse;
import com.zennera.ssamfi.api.EventJoinRequest;
import com.zennera.ssamfi.api.EventMainResponse;
import com.zennera.ssamfi.api.GetEventMainRequest;
import com.zennera.ssamfi.ui.activity.BaseActivity;
import com.zennera.ssamfi.ui.ctrl.WarningView;
import com.zennera.ssamfi.user.DeviceUtils;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.ssamfi.config.RemoteConfig;
import com.zennera.wifi.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fragment whose run and visibility states drive loading; rootView, warningView and adapter are
 * only set once initViews has run from onViewCreated.
 */
public class EventFragment extends BaseFragment {
    private View rootView = null;
    private WarningView warningView = null;
    private EventAdapter adapter = null;

    /**
     * Event config from the remote config, read in onCreate; it stays null if that lookup throws,
     * and initViews then passes -1 as the image scale type.
     */
    private RemoteConfig.EventConfig accountInfo = null;
    /**
     * Current list request, replaced or cancelled through cancelLoadRequest so that at most one
     * load callback is pending.
     */
    private GetEventMainRequest eventListRequest = null;
    private EventJoinRequest joinRequest = null;

    /**
     * Wraps one parsed event so that a view holder can keep a reference to the event it is
     * currently bound to.
     */
    class EventItem {
        public EventDetailResponse event = null;

        public EventItem(EventDetailResponse item) {
            event = item;
        }
    }

    /**
     * Adapter over a list that showEventList fills directly through getItems; it has no add or
     * remove methods, so callers must call notifyDataSetChanged themselves.
     */
    private class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder> {
        class EventViewHolder extends RecyclerView.ViewHolder {
            public EventItem item = null;
            public ImageView image;
            public TextView title;
            public TextView subtitle;
            public TextView button;

            public EventViewHolder(View itemView) {
                super(itemView);

                // scaleType is read from the enclosing adapter; values from 0 up to the enum size
                // minus one pick a ScaleType by its declared position, and -1 or any out-of-range
                // value keeps the layout's own setting.
                image = (ImageView) itemView.findViewById(R.id.event_item_image);
                try {
                    if (scaleType > -1 && scaleType < ImageView.ScaleType.values().length) {
                        image.setScaleType(ImageView.ScaleType.values()[scaleType]);
                    }
                } catch (Exception e) {
                    // ignore
                }
                title = (TextView) itemView.findViewById(R.id.event_item_title);
                subtitle = (TextView) itemView.findViewById(R.id.event_item_subtitle);
                button = (TextView) itemView.findViewById(R.id.event_item_button);

                // The listener reads holder.item when the click happens, so a recycled holder
                // always reports the event it was last bound to; before the first bind item is
                // null and clicks are ignored.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item != null) {
                            onItemClick(item);
                        }
                    }
                });
            }
        }

        private Context context = null;
        private int scaleType = -1;
        /**
         * Starts empty and is never replaced, only cleared and refilled, so the reference returned
         * by getItems stays valid.
         */
        private List<EventItem> items = new ArrayList<EventItem>();

        public List<EventItem> getItems() {
            return items;
        }

        public EventAdapter(Context activity, int imageScaleType) {
            context = activity;
            scaleType = imageScaleType;
        }

        @Override
        public EventAdapter.EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View vw = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_item, parent, false);
            EventViewHolder holder = new EventViewHolder(vw);
            return holder;
        }

        @Override
        public void onBindViewHolder(final EventViewHolder holder, int position) {
            // Storing the item on the holder is what the row click listener later passes to
            // onItemClick.
            final EventItem item = items.get(position);
            holder.item = item;

            // Glide loads the event image as a bitmap into this holder's ImageView; when a
            // recycled view is bound again, Glide replaces the earlier request for that view.
            com.bumptech.glide.BitmapRequestBuilder imageRequest = com.bumptech.glide.Glide.with(getActivity()).load(item.event.getEventImage()).asBitmap();
            // A thumbnail at 30% of full size is shown while the full image is still loading.
            imageRequest.thumbnail(0.3F);
            imageRequest.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
            imageRequest.into(holder.image);

            String title = null;
            String subtitle = null;
            String buttonText = null;
            // All three colors default to primary_dark; each case below changes only the colors it
            // needs, and the button color is set further down and not from buttonColor.
            int titleColor = androidx.core.content.ContextCompat.getColor(context, R.color.ssamfi_primary_dark);
            int subtitleColor = androidx.core.content.ContextCompat.getColor(context, R.color.ssamfi_primary_dark);
            int buttonColor = androidx.core.content.ContextCompat.getColor(context, R.color.ssamfi_primary_dark);
            // The enable flags default to false, so the default case and status 10 show their text
            // in the disabled state.
            boolean titleEnable = false;
            boolean subtitleEnable = false;
            // item status
            int status = item.event.getEventStatus(); // 1:응모중, 2:응모종료, 3:발표, 10:준비중
            // Only statuses 1 and 3 set button text, so only those rows show a button; any status
            // not listed falls to the default case with the plain name and message.
            switch (status) {
                case 1:
                    title = getString(R.string.event_item_join_title, item.event.getEventName());
                    titleColor = androidx.core.content.ContextCompat.getColor(context, R.color.ssamfi_color59);
                    buttonText = getString(R.string.event_item_join_button_text);
                    titleEnable = true;
                    subtitleEnable = true;
                    try {
                        String dateString = item.event.getEventEndDate();
                        if (dateString != null && !dateString.isEmpty()) {
                            // The end date is parsed, then reformatted with the app's date format;
                            // if parsing throws, subtitle stays null and the subtitle view is
                            // hidden.
                            subtitle = getString(R.string.event_item_join_subtitle, CommonUtils.formatDate(DateHelper.parseDate(dateString, 3).getTime(), getString(R.string.event_item_date_format)));
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                    break;

                case 2:
                    title = getString(R.string.event_item_finish_title, item.event.getEventName());
                    titleColor = androidx.core.content.ContextCompat.getColor(context, R.color.ssamfi_color28);
                    // Status 2 shows the server message as subtitle and has no button.
                    subtitle = item.event.getEventMessage();
                    subtitleEnable = true;
                    titleEnable = true;
                    break;

                case 3:
                    // Status 3 keeps the default title color and is the only case other than 1
                    // that gets a button.
                    title = getString(R.string.event_item_result_title, item.event.getEventName());
                    buttonText = getString(R.string.event_item_result_button_text);
                    subtitle = item.event.getEventMessage();
                    subtitleEnable = true;
                    titleEnable = true;
                    break;

                case 10:
                    title = getString(R.string.event_item_wait_title, item.event.getEventName());
                    titleColor = androidx.core.content.ContextCompat.getColor(context, R.color.ssamfi_color62);
                    try {
                        String dateString = item.event.getEventStartDate();
                        if (dateString != null && !dateString.isEmpty()) {
                            // Same parse and format path as status 1 but with the start date; a
                            // bad date leaves the row without a subtitle.
                            subtitle = getString(R.string.event_item_wait_subtitle, CommonUtils.formatDate(DateHelper.parseDate(dateString, 3).getTime(), getString(R.string.event_item_date_format)));
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                    break;

                default:
                    title = item.event.getEventName();
                    subtitle = item.event.getEventMessage();
                    break;
            }

            if (title != null && !title.isEmpty()) {
                holder.title.setEnabled(titleEnable);
                // The color span covers the title from its start through the first ")", inclusive.
                // For "(Open) Summer" endIdx is 5, so characters 0 to 5, "(Open)", are colored. A
                // title with no ")" is set as plain text and titleColor is not used.
                int endIdx = title.indexOf(")");
                if (endIdx != -1) {
                    SpannableStringBuilder builder1 = new SpannableStringBuilder(title);
                    builder1.setSpan(new ForegroundColorSpan(titleColor), 0, endIdx + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.title.setText(builder1);
                } else {
                    holder.title.setText(title);
                }
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }
            // An empty or null subtitle hides the view rather than leaving a blank line in a
            // recycled row.
            if (subtitle != null && !subtitle.isEmpty()) {
                holder.subtitle.setEnabled(subtitleEnable);
                holder.subtitle.setText(subtitle);
                holder.subtitle.setVisibility(View.VISIBLE);
            } else {
                holder.subtitle.setVisibility(View.GONE);
            }
            if (buttonText != null && !buttonText.isEmpty()) {
                holder.button.setText(buttonText);
                holder.button.setVisibility(View.VISIBLE);
                // Status 1 gets its own text color and background; any other status with a button,
                // which can only be status 3, gets the second style.
                if (status == 1) {
                    holder.button.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.ssamfi_color59));
                    holder.button.setBackgroundResource(R.drawable.corner04_shape03);
                } else {
                    holder.button.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.ssamfi_color34));
                    holder.button.setBackgroundResource(R.drawable.corner04_shape01);
                }
            } else {
                holder.button.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Falls back to 0 when items is null.
            int count = 0;
            if (items != null) {
                count = items.size();
            }
            return count;
        }
    }

    private void hideWarning() {
        // Only changes visibility when it differs; showWarning below does the same.
        if (warningView.getVisibility() != View.GONE) {
            warningView.setVisibility(View.GONE);
        }
    }

    private void initViews(View root) {
        rootView = root;

        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        // Fixed size is declared because item changes do not change the RecyclerView's own bounds;
        // the list is vertical.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new EventAdapter(getActivity(), (null != accountInfo) ? accountInfo.getImageScaleType() : -1);
        recyclerView.setAdapter(adapter);

        warningView = (WarningView) root.findViewById(R.id.event_warning_view);
        // The warning panel starts in a loading state with no refresh text and is shown at once,
        // until showEventList or an error handler replaces it.
        warningView.setIconResource(R.drawable.reward_loading_icon);
        warningView.setTitle(R.string.loading);
        warningView.setSubtitle(R.string.please_wait);
        warningView.setRefreshText((String)null);
        warningView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps reload only when the tag equals ERROR_TAG, which showLoadError sets; the
                // empty-list state sets tag 100 instead.
                if (warningView.getTag() instanceof Integer && (int) warningView.getTag() == WarningView.ERROR_TAG) {
                    loadEvents();
                }
            }
        });

        showWarning();
    }

    private void showWarning() {
        if (warningView.getVisibility() != View.VISIBLE) {
            warningView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        loadEvents();
    }

    @Override
    public void setRunState(RunState runState) {
        // Guarded by runLock; setting the state it already has returns early, so requests are not
        // cancelled twice and loading is not scheduled twice.
        synchronized (runLock)
        {
            if (this.runState == runState) return;

            switch (runState) {
                case Idle:
                    // Going Idle cancels both pending requests, so their callbacks cannot touch
                    // the views while the fragment is hidden.
                    cancelLoadRequest();
                    cancelJoinRequest();
                    break;

                case Running:
                {
                    // The loading dialog is shown first, then the real work is handed to postTask
                    // with a delay of 100.
                    ensureLoadingDialog();
                    postTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The list loads only if the user can use the service and has a
                                // reward id; otherwise the hosting BaseActivity is asked to
                                // initialise the user.
                                if (UserPrefs.getInstance(getActivity()).canUseService() && UserPrefs.hasRewardId(getActivity())) {
                                    onRefresh();
                                } else if (getActivity() != null) {
                                    ((BaseActivity)getActivity()).initUser();
                                }
                            } catch (Exception e) {
                                // Any exception in that check, such as a null activity reaching
                                // UserPrefs, falls back to onStateRefresh.
                                onStateRefresh();
                            }
                        }
                    }, 100);
                }
                break;
            }

            // The new state is stored after the switch, so any other RunState value is recorded
            // without side effects.
            this.runState = runState;
        }
    }

    @Override
    public void setVisibilityState(VisibilityState visibilityState) {
        // Holds visibilityLock and then takes runLock inside setRunState, so the two locks are
        // always taken in that order on this path.
        synchronized (visibilityLock)
        {
            if (this.visibilityState == visibilityState) return;

            switch (visibilityState) {
                case Invisible:
                    setRunState(RunState.Idle);
                    break;

                case Visible:
                    setRunState(RunState.Running);
                    break;
            }

            this.visibilityState = visibilityState;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The config is read here, before onViewCreated runs initViews, so the adapter sees
            // the configured scale type.
            accountInfo = getSsamfiApp().getRemoteConfig().getEventConfig();
        } catch (Exception e) {
            accountInfo = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.event_fragment, container, false);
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
        initViews(view);
    }

    @Override
    public void onServiceStatus(ApiException e) {
        // Reports a service error in the warning panel; the tag is left as it was, so tapping
        // retries only if an earlier load error set ERROR_TAG.
        dismissLoadingDialog();

        String subtitle = null;

        if (null == e) {
            subtitle = String.format("%s\n(code:UNKNOWN ERROR)", getString(R.string.http_net_error_retry2));
        } else if (e.getCode() == -1) {
            subtitle = String.format("%s\n(code:%d)", getString(R.string.http_net_error_retry2), e.getCode());
        } else {
            subtitle = String.format("%s\n(code:%d)", e.getLocalizedMessage(), e.getCode());
        }

        warningView.setTitle(R.string.http_net_error);
        warningView.setSubtitle(subtitle);

        showWarning();
    }

    /**
     * Join errors use a modal dialog rather than the warning panel, because the list is still
     * shown behind it.
     */
    protected void showJoinError(ApiException e) {
        dismissLoadingDialog();
        String message = "";
        if (null == e) {
            message = String.format("%s\n(code:UNKNOWN ERROR)", getString(R.string.http_net_error_retry));
        } else {
            if (e.getCode() == -1) {
                // Locale.KOREA fixes how %d renders the code; the null branch has no number and
                // uses the default locale.
                message = String.format(Locale.KOREA, "%s\n(code:%d)", getString(R.string.http_net_error_retry), e.getCode());
            } else {
                message = String.format(Locale.KOREA, "%s\n(code:%d)", e.getLocalizedMessage(), e.getCode());
            }
        }
        AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_SsamFi));
        dlg.setMessage(message).setPositiveButton(android.R.string.yes, null).setCancelable(false).show();
    }

    /**
     * Replaces the loading panel with an error state and sets ERROR_TAG so that a tap calls
     * loadEvents again.
     */
    protected void showLoadError(ApiException e) {
        dismissLoadingDialog();
        String title = null;
        String subtitle = null;
        if (null == e) {
            title = getString(R.string.http_net_error_retry2);
            subtitle = "";
        } else {
            // With code -1 the title is the retry text and the subtitle is "(code:-1)"; other
            // codes use the second error title and the exception message above the code.
            if (e.getCode() == -1) {
                title = getString(R.string.http_net_error_retry2);
                subtitle = String.format("(code:%d)", e.getCode());
            } else {
                title = getString(R.string.http_net_error2);
                subtitle = String.format("%s\n(code:%d)", e.getLocalizedMessage(), e.getCode());
            }
        }

        warningView.setTitle(title);
        warningView.setSubtitle(subtitle);
        warningView.setRefreshTextTranslated(R.string.http_net_error_refresh_title);
        warningView.setTag(WarningView.ERROR_TAG);
        showWarning();
    }

    /**
     * The message is built from the event that was sent, not from the success response.
     */
    protected void showJoinSuccess(EventDetailResponse item) {
        dismissLoadingDialog();
        AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_SsamFi));
        String message = getString(R.string.event_join_complete_message, item.getEventName());
        dlg.setMessage(message).setPositiveButton(android.R.string.yes, null).setCancelable(false).show();
    }

    protected void showEventList(EventMainResponse response) {
        dismissLoadingDialog();

        // 알림
        View llNotice = rootView.findViewById(R.id.event_notice_container);
        // The notice row is hidden when the notice is null or empty.
        String notice = response.getNotice();
        TextView tvNotice = (TextView) rootView.findViewById(R.id.event_notice);
        if (null != notice && !notice.isEmpty()) {
            tvNotice.setText(notice);
            // Selecting the TextView lets a marquee ellipsize scroll, since marquee text only
            // moves while its view is selected.
            tvNotice.setSelected(true);
            llNotice.setVisibility(View.VISIBLE);
        } else {
            llNotice.setVisibility(View.GONE);
        }

        // 이벤트 목록
        JSONArray jsonArr = response.getEvents();
        // The list is cleared before it is rebuilt, so a refresh replaces rows instead of adding
        // to them.
        adapter.getItems().clear();
        if (null != jsonArr) {
            for (int idx = 0; idx < jsonArr.length(); idx++) {
                try {
                    EventDetailResponse item = new EventDetailResponse(jsonArr.optJSONObject(idx));
                    // Events with status 0 are skipped; an entry whose parsing throws
                    // JSONException is logged and skipped while the rest are still added.
                    if (item.getEventStatus() != 0) {
                        EventItem eventItem = new EventItem(item);
                        adapter.getItems().add(eventItem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // With no rows left the panel shows the empty message with no refresh text and tag 100, so
        // tapping it does not reload.
        if (adapter.getItemCount() == 0) {
            warningView.setTitle(getString(R.string.event_empty_view_title));
            warningView.setSubtitle(null);
            warningView.setRefreshTextTranslated((String) null);
            warningView.setTag(100);
            showWarning();
        } else {
            hideWarning();
        }
        // Called in both branches so that a list emptied by a refresh is also redrawn.
        adapter.notifyDataSetChanged();
    }

    protected void onItemClick(final EventItem item) {
        if (null == item || null == item.event) return;

        int status = item.event.getEventStatus();
        // Results open the event's result URL through the hosting BaseActivity; a failed cast or
        // an openUrl error is ignored and no dialog is shown.
        if (status == 3) {
            try {
                BaseActivity me = (BaseActivity) getActivity();
                me.openUrl(item.event.getResultUrl());
            } catch (Exception e) {
                // ignore
            }
            return;
        }

        String title = item.event.getEventName();
        String message = item.event.getEventMessage();
        // Without a message no dialog opens, so the rows of other statuses with an empty message
        // do nothing when tapped.
        if (null == message || message.isEmpty()) return;
        AlertDialog.Builder dlgBuidler = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_SsamFi));
        if (null != title && !title.isEmpty()) dlgBuidler.setTitle(title);
        dlgBuidler.setMessage(message);
        // Status 1 labels the positive button with the join text and adds Cancel; other statuses
        // get a single acknowledgement button.
        int btnText = status != 1 ? android.R.string.yes : R.string.event_item_join_button_text;
        dlgBuidler.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The status is read again when the button is pressed, so joining happens only for
                // events still marked open.
                if (item.event.getEventStatus() == 1) {
                    joinEvent(item.event);
                }
            }
        });
        if (status == 1)
            dlgBuidler.setNegativeButton(android.R.string.cancel, null);
        dlgBuidler.show();
    }

    protected void cancelJoinRequest() {
        // The field is set to null after cancelling, so repeated calls and later checks see no
        // pending join.
        if (null != joinRequest) {
            joinRequest.cancel();
            joinRequest = null;
        }
    }

    protected void cancelLoadRequest() {
        if (null != eventListRequest) {
            eventListRequest.cancel();
            eventListRequest = null;
        }
    }

    /**
     * The loading dialog stays up while the advertising id is fetched asynchronously; the
     * continuation runs on the UI thread, so views and the request can be used there.
     */
    protected void joinEvent(final EventDetailResponse ev) {
        ensureLoadingDialog();
        bolts.Task<String> task = UserPrefs.fetchAdvertisingId(getActivity());
        task.continueWithTask(new bolts.Continuation<String, bolts.Task<Void>>() {
            @Override
            public bolts.Task<Void> then(bolts.Task<String> task) throws Exception {
                String adId = "";
                // A failed fetch leaves adId empty. The join is still sent with that empty id, and
                // the stored id is not changed.
                if (!task.isFaulted()) { // 성공
                    adId = task.getResult();
                }
                if (null != adId && !adId.isEmpty()) {
                    String prevId = UserPrefs.getAdId(getActivity());
                    // A new or changed id is saved and the refresh flag is set; an unchanged id
                    // leaves both as they were.
                    if (null == prevId || !prevId.equals(adId)) {
                        UserPrefs.setAdId(getActivity(), adId);
                        UserPrefs.setAdIdRefresh(getActivity(), true);
                    }
                }
                sendJoinRequest(ev, adId);
                return null;
            }
        }, bolts.Task.UI_THREAD_EXECUTOR);
    }

    protected void sendJoinRequest(EventDetailResponse ev, String adId) {
        String fcmToken = DeviceUtils.getFcmToken(getActivity());
        String rewardId = UserPrefs.getRewardId(getActivity());
        String activeId = UserPrefs.getInstance(getActivity()).getActiveId();
        Map<String, Object> map = null;
        String reqIsoTime = "";
        String reqTimeZone = "";

        // ISO 8601 형식의 시간 가져오기
        long curTime = System.currentTimeMillis();
        // The request time and zone are taken from the same instant. With pattern "Z", a device at
        // UTC+9 gives "+0900". If formatting throws, both values stay empty strings.
        Calendar calendar = Calendar.getInstance(); // creates calendar
        DateFormat timeZoneFormat = new SimpleDateFormat("Z", Locale.getDefault());
        try {
            calendar.setTimeInMillis(curTime);
            String isoTime = DateHelper.format(calendar.getTime(), 3);
            reqTimeZone = timeZoneFormat.format(calendar.getTime());
            reqIsoTime = isoTime;
        } catch (Exception e) {
        }

        // Device stats form the base of the parameters; the keys added next overwrite any stats
        // entries with the same names.
        map = DeviceUtils.buildStatsMap(getActivity());
        if (null == map) map = new HashMap<>();
        map.put("event_id", ev.getEventId());
        map.put(User.googleAdIdKey, adId);
        map.put("req_iso_date", reqIsoTime);
        map.put("req_time_zone", reqTimeZone);
        // The FCM token is sent only when one is available.
        if (null != fcmToken && !fcmToken.isEmpty()) {
            map.put("fcm_token", fcmToken);
        }

        // Any earlier join is cancelled first, so only the newest join can trigger a success or
        // error dialog.
        cancelJoinRequest();
        joinRequest = new EventJoinRequest(getActivity(), activeId, rewardId, map);
        joinRequest.setErrorListener(new ApiRequest.ErrorCallback() {
            @Override
            public void onError(ApiException e) {
                showJoinError(e);
            }
        });
        joinRequest.setSuccessListener(new ApiRequest.SuccessCallback() {
            @Override
            public void onSuccess(ApiObject ao) {
                showJoinSuccess(ev);
            }
        });
        joinRequest.execute();
    }

    protected void loadEvents() {
        // Cancelling before the new request is created stops a slower earlier response from
        // overwriting the list.
        ensureLoadingDialog();
        cancelLoadRequest();

        // The request is keyed by the active id and the reward id, the same values that
        // setRunState checks before calling onRefresh.
        eventListRequest = new GetEventMainRequest(getActivity(), UserPrefs.getInstance(getActivity()).getActiveId(), UserPrefs.getRewardId(getActivity()));
        eventListRequest.setErrorListener(new ApiRequest.ErrorCallback() {
            @Override
            public void onError(ApiException e) {
                showLoadError(e);
            }
        });
        eventListRequest.setSuccessListener(new ApiRequest.SuccessCallback() {
            @Override
            public void onSuccess(ApiObject ao) {
                showEventList((EventMainResponse) ao);
            }
        });
        eventListRequest.execute();
    }
}
