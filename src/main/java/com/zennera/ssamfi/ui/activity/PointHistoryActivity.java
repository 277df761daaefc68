package com.zennera.ssamfi.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.ssamfi.config.OfferwallInfo;
import com.zennera.ssamfi.config.RemoteConfig;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.DateHelper;
import com.zennera.ssamfi.api.ApiException;
import com.zennera.ssamfi.api.ApiObject;
import com.zennera.ssamfi.api.ApiRequest;
import com.zennera.ssamfi.api.GetPointHistoryRequest;
import com.zennera.ssamfi.api.PointInfo;
import com.zennera.ssamfi.ui.ctrl.WarningView;
import com.zennera.wifi.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows the point history in pages of 20 rows and loads the next page when scrolling reaches the
 * end. The warning view covers the list while loading, on error, and when the history is empty.
 */
public class PointHistoryActivity extends BaseActivity {
    /**
     * Tag set on warningView only in the empty-history state. Taps on the warning view close the
     * screen only when this tag is present.
     */
    private static Integer TAG_EMPTY = 1;

    // ## Controls ##
    private WarningView warningView = null;
    private View contentsView = null;
    private GetPointHistoryRequest currentTask = null;
    private int totalPoint = 0;
    private List<ListItem> items = new ArrayList<>();
    /**
     * Guards items. The adapter reads items under the same lock.
     */
    private final Object itemsLock = new Object();
    /**
     * Cleared once a page with fewer than 20 rows arrives, which stops scroll paging.
     */
    private boolean hasMore = true;
    private RecyclerView recyclerView = null;
    private HistoryAdapter adapter = null;
    private int offerwallPoint = 0;
    private boolean offerwallEnabled = false;

    private void showContents() {
        if(contentsView.getVisibility() != View.VISIBLE)
            contentsView.setVisibility(View.VISIBLE);

        if(warningView.getVisibility() != View.GONE)
            warningView.setVisibility(View.GONE);
    }

    private void initViews() {
        //noinspection ConstantConditions
        contentsView = findViewById(R.id.point_history_contents);
        contentsView.setVisibility(View.VISIBLE);
        findViewById(R.id.point_history_point_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    TextView textView = findViewById(R.id.point_history_user_info);
                    if(textView.getVisibility() != View.GONE)
                        textView.setVisibility(View.GONE);
                } catch (Exception ignore) { }
            }
        });
        // Returning true consumes the long press, so the click listener that hides the info does
        // not also fire.
        findViewById(R.id.point_history_point_container).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    TextView textView = findViewById(R.id.point_history_user_info);
                    textView.setText(getString(R.string.point_history_user_info_format, UserPrefs.getServiceId(PointHistoryActivity.this)));
                    textView.setVisibility(View.VISIBLE);
                } catch (Exception ignore) { }
                return true;
            }
        });
        warningView = findViewById(R.id.point_history_warning_view);
        warningView.setIconResource(R.drawable.reward_loading_icon);
        warningView.setTitle(R.string.loading);
        warningView.setSubtitle(R.string.please_wait);
        warningView.setRefreshText(null);
        warningView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The tag is null until the empty state is reached. Unboxing it then throws
                    // and is ignored, so taps while loading or after an error do nothing.
                    Integer eTag = (Integer)warningView.getTag();
                    if(eTag.intValue() == TAG_EMPTY.intValue()) {
                        finish();
                    }
                } catch (Exception ignore) { }
            }
        });
        // The loading message stays up until the first result or error.
        showWarning();

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        adapter = new HistoryAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            LinearLayoutManager layourManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastItemPosition = 0;
            int firstItemPosition = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                try {
                    // These checks also guarantee that the cast below finds a data row last. The
                    // end row is added only when hasMore goes false, and a trailing loading row
                    // makes isLoading() true.
                    if (!hasMore || adapter.isLoading())
                        return;

                    // ------------------------------------------------------------------------------------------------
                    // (2) 마지막 아이템에 도달했을 경우에만 확인한다.
                    // ------------------------------------------------------------------------------------------------
                    lastItemPosition = layourManager.getItemCount();
                    firstItemPosition = layourManager.findLastVisibleItemPosition();
                    // Rules out 0 (and 1), which would otherwise pass the multiple-of-20 test
                    // below.
                    if (lastItemPosition <= 1) {
                        return;
                    }

                    // ------------------------------------------------------------------------------------------------
                    // (3) 가져온 아이템이 하나 이상이어야하고, 마지막 아이템이 20의 배수일 경우 (페이지당 아이템 20개가 로딩된 상황이다.)
                    // ------------------------------------------------------------------------------------------------
                    if (lastItemPosition % 20 != 0) { // 페이지당 아이템 숫자
                        return;
                    }

                    // ------------------------------------------------------------------------------------------------
                    // (4) 더이상 표시된 아이템이 없다.
                    // ------------------------------------------------------------------------------------------------
                    if (lastItemPosition - 1 != firstItemPosition) {
                        return;
                    }

                    // ------------------------------------------------------------------------------------------------
                    // (5) 마지막 아이템의 History Id를 가져온다.
                    // ------------------------------------------------------------------------------------------------
                    int lastHistoryId = ((DataListItem) items.get(items.size() - 1)).data.getHistoryId();

                    // ------------------------------------------------------------------------------------------------
                    // (6) 로딩 아이템을 추가하고 정보 획득을 요청한다.
                    // ------------------------------------------------------------------------------------------------
                    adapter.addLoadingItem();
                    // The loading row is added before the request so isLoading() blocks further
                    // scroll callbacks until showResult or showError removes it.
                    requestHistory(lastHistoryId);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.point_history_gift_box_navi_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGiftBox();
            }
        });

    }

    /**
     * A null exception gives the retry title with no code. Code -1 gives the retry title with the
     * code. Any other code shows the exception message and the code.
     */
    private void showError(final ApiException exception) {
        String title = "";
        String subTitle = "";

        if(exception == null) {
            title = getString(R.string.http_net_error_retry2);
            subTitle = "";
        } else if(exception.getCode() == -1) {
            title = getString(R.string.http_net_error_retry2);
            subTitle = String.format("(code:%d)", exception.getCode());
        } else {
            title = getString(R.string.http_net_error2);
            subTitle = String.format("%s\n(code:%d)", exception.getLocalizedMessage(), exception.getCode());
        }

        warningView.setTitle(title);
        warningView.setSubtitle(subTitle);
        dismissLoadingDialog();

        // Removed with notification because showWarning then hides the list without a full
        // refresh. On a failed later page, the rows already loaded are hidden behind the warning.
        if(adapter.isLoading())
            adapter.removeLoadingItem(true);

        showWarning();
    }

    private void showResult(final PointInfo pointInfo) {

        // ------------------------------------------------------------------------------------------------
        // 로딩 인디케이터가 있다면 제거한다.
        // ------------------------------------------------------------------------------------------------
        dismissLoadingDialog();
        // Removed silently. When rows remain, the notifyDataSetChanged below redraws the list.
        if(adapter.isLoading())
            adapter.removeLoadingItem(false);

        // ------------------------------------------------------------------------------------------------
        // 데이터를 추가한다.
        // ------------------------------------------------------------------------------------------------
        if(pointInfo != null) {
            totalPoint = pointInfo.getTotalPoint();
            offerwallPoint = pointInfo.getOfferwallPoint();

            OfferwallInfo offerwallInfo = ((SsamfiApplication) getApplication()).getTypeThreeHandler();
            offerwallEnabled = offerwallInfo.isOfferwallGiftEnabled();

            // Defaults to true, so the offerwall line stays hidden if the version check throws.
            boolean isLegacyVersion = true;
            try {
                isLegacyVersion = ((SsamfiApplication) getApplication()).getConnectionState().isLegacyVersion();
            } catch (Exception ignore) { }

            // 먼저 상단 정보를 갱신한다.
            // 총 포인트를 보여준다.
            TextView pointView = (TextView)findViewById(R.id.point_history_total_point);
            pointView.setText(getString(R.string.reward_main_point_value, offerwallInfo.getTotalPointTitle(), totalPoint));

            // 오퍼월 지급금을 보여준다.
            TextView pointView2 = (TextView)findViewById(R.id.point_history_offerwall_point);
            if(offerwallEnabled && isLegacyVersion == false) {
                pointView2.setText(getString(R.string.reward_main_point_value, offerwallInfo.getOfferwallPointTitle(), offerwallPoint));
                pointView2.setVisibility(View.VISIBLE);
            } else
                pointView2.setVisibility(View.GONE);

            // 공지가 있었다면 공지 영역을 표시한다.
            String notice = pointInfo.getNotice();
            View noticeContainer = findViewById(R.id.point_history_notice_container);
            if(notice.isEmpty() == false) {
                if(noticeContainer.getVisibility() != View.VISIBLE)
                    noticeContainer.setVisibility(View.VISIBLE);

                TextView noticeText = findViewById(R.id.point_history_notice);
                noticeText.setText(notice);
                // A marquee-ellipsized TextView scrolls only while selected.
                noticeText.setSelected(true);

            } else {
                if(noticeContainer.getVisibility() != View.GONE)
                    noticeContainer.setVisibility(View.GONE);
            }

            synchronized (itemsLock) {
                // 적립 이력을 추가한다.
                JSONArray rawItems = pointInfo.getHistory();
                if (rawItems != null && rawItems.length() > 0) {
                    // One try wraps the whole loop, so a malformed entry drops it and every later
                    // entry of this page. Entries parsed before it are kept.
                    try {
                        int nCount = rawItems.length();
                        for (int i = 0; i < nCount; i++) {
                            PointInfo.PointHistoryItem item = new PointInfo.PointHistoryItem(rawItems.getJSONObject(i));
                            items.add(new DataListItem(item));
                        }
                    } catch (Exception ignore) { }
                }
            } // synchronized (itemsLock)
        }

        synchronized (itemsLock) {
            // With no rows at all, the empty state is shown and tagged, so tapping the warning
            // closes the screen.
            if(items.size() <= 0) {
                warningView.setTitle(getString(R.string.point_history_empty_view_title));
                warningView.setSubtitle(getString(R.string.point_history_empty_view_subtitle));
                warningView.setRefreshTextTranslated(getString(R.string.point_history_empty_view_refresh_title));
                warningView.setTag(TAG_EMPTY);
                showWarning();

            } else {
                // 리스트 끝에 도달했다. 더 보기 요청을 중단한다.
                if(pointInfo == null || pointInfo.getHistory() == null || pointInfo.getHistory().length() < 20) {
                    // A page shorter than 20 (or a missing one) is treated as the last page. A
                    // type-2 end row is appended after it.
                    hasMore = false;
                    items.add(new ListItem(2));
                }

                showContents();
                adapter.notifyDataSetChanged();
            }
        } // synchronized (itemsLock)
    }

    private void cancelTask() {
        if(currentTask != null)
            currentTask.cancel();
    }

    /**
     * Clears all rows and requests from id 0, which is the value used for the first page.
     */
    private void reload() {
        showLoadingDialog();
        synchronized (itemsLock) {
            items.clear();
        }
        requestHistory(0);
    }

    private void requestHistory(final int lastHistoryId) {
        // Only one request is outstanding: starting a new one cancels the previous one. A non-zero
        // id is the history id of the last loaded row.
        cancelTask();
        GetPointHistoryRequest task = new GetPointHistoryRequest(this,
                UserPrefs.getRewardId(this),
                UserPrefs.getInstance(this).getActiveId(),
                lastHistoryId);
        currentTask = task;
        task.setErrorListener(new ApiRequest.ErrorCallback() {
            @Override
            public void onError(ApiException exception) {
                showError(exception);
            }
        });
        task.setSuccessListener(new ApiRequest.SuccessCallback() {
            @Override
            public void onSuccess(ApiObject object) {
                showResult((PointInfo) object);
            }
        });
        task.execute();
    }

    private void showWarning() {
        if(contentsView.getVisibility() != View.GONE)
            contentsView.setVisibility(View.GONE);

        if(warningView.getVisibility() != View.VISIBLE)
            warningView.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() { return R.layout.point_history_activity; }

    @Override
    protected boolean useBackNavigation() { return true; }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        getSupportActionBar().setTitle(R.string.point_history_toolbar_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Closes through the interstitial flow when an ad is ready, otherwise finishes directly.
        if(isInterstitialReady())
            finishAdIfNeeded();
        else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyAppInt(R.string.ga_v2_point_history);
        initViews();
        try {
            scheduleAdView(((SsamfiApplication)getApplication()).getTypeTenHandler().getBannerItems(),
                    (ViewGroup) findViewById(R.id.banner_ad_container), null);
        } catch (Exception ignore) { }

        // The first load runs 100 ms after onCreate, after the views and ad setup above.
        postDelayedTask(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        }, 100);

        // Ad setup failures are ignored so the history still loads.
        try {
            startInterstitial(((SsamfiApplication)getApplication()).getConnectionState().getScreenConfigs().getPointHistoryScreen());
        } catch (Exception ignore) {}
        try {
            RemoteConfig.ScreenConfigs configs = ((SsamfiApplication)getApplication()).getConnectionState().getScreenConfigs();
            if(configs.getPointHistoryScreen().isEnabled())
                loadInterstitialAd(configs.getPointHistoryScreen().getAdId());
        } catch (Exception ignore) {}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The pending request is cancelled together with the screen.
        cancelTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // 리스트 아이템
    class ListItem {
        /**
         * 0 is a history row, 1 the trailing loading row, 2 the end-of-list row. The adapter uses
         * the same values as view types.
         */
        public int type = 0;

        public ListItem(int type) {
            this.type = type;
        }
    }

    // 이력 아이템
    class DataListItem extends ListItem {
        public PointInfo.PointHistoryItem data = null;

        public DataListItem(PointInfo.PointHistoryItem data) {
            super(0);
            this.data = data;
        }
    }

    // 어댑터
    class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The loading row always goes last; isLoading() and removeLoadingItem() rely on that
         * position.
         */
        public void addLoadingItem() {
            synchronized (itemsLock) {
                items.add(new ListItem(1));
                adapter.notifyItemInserted(items.size()-1);
            }
        }

        /**
         * Removes the last row only if it is a loading row. After removal, items.size() equals the
         * removed position. Example: with 21 rows, the loading row at 20 is removed and index 20
         * is notified.
         */
        public void removeLoadingItem(boolean useNotify) {
            synchronized (itemsLock) {
                try {
                    if (items.get(items.size() - 1).type == 1) {
                        items.remove(items.size() - 1);
                        if (useNotify == true)
                            adapter.notifyItemRemoved(items.size());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public boolean isLoading() {
            synchronized (itemsLock) {
                if (items.size() == 0)
                    return false;

                if (items.get(items.size() - 1).type != 1)
                    return false;

                return true;
            }
        }

        public HistoryAdapter() { }

        @Override
        public int getItemCount() {
            synchronized (itemsLock) {
                return items.size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            synchronized (itemsLock) {
                return items.get(position).type;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            // Any type other than 0, 1 or 2 yields a null holder.
            switch (viewType) {
                case 0:
                    viewHolder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.point_history_item2, parent, false));
                    break;
                case 1:
                    viewHolder = new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.point_history_item_loading, parent, false));
                    break;
                case 2:
                    viewHolder = new WarningViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.point_history_item_warning, parent, false));
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Errors while binding are ignored, leaving whatever the recycled holder last showed.
            synchronized (itemsLock) {
                try {
                    ListItem item = items.get(position);

                    switch (item.type) {
                        case 0:
                            bindItem((ItemViewHolder) holder, (DataListItem) item);
                            break;
                        case 1:
                            bindLoading((LoadingViewHolder) holder);
                            break;
                        case 2:
                            bindWarning((WarningViewHolder) holder);
                            break;
                    }
                } catch (Exception ignore) { }
            }
        }

        protected void bindItem(final ItemViewHolder holder, final DataListItem item) {
            // 이미지
            String imageUrl = item.data.getIcon();
            if(imageUrl == null || imageUrl.isEmpty()) {
                holder.imageView.setVisibility(View.GONE);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
                com.bumptech.glide.BitmapRequestBuilder requestBuilder = com.bumptech.glide.Glide.with(PointHistoryActivity.this)
                        .load(imageUrl)
                        .asBitmap();
                requestBuilder.placeholder(R.drawable.reward_icon07);
                requestBuilder.into(holder.imageView);
            }

            // 제목
            holder.titleView.setText(item.data.getTitle());
            JSONArray titleColor = item.data.getTitleColor();
            // A color must be exactly four integers in Color.argb order: alpha, red, green, blue.
            // For example [255,0,0,0] is opaque black. Any other length or a non-integer entry
            // falls back to the resource color.
            if(titleColor == null || titleColor.length() != 4) {
                holder.titleView.setTextColor(androidx.core.content.ContextCompat.getColor(PointHistoryActivity.this, R.color.ssamfi_color04));
            } else {
                try {
                    holder.titleView.setTextColor(Color.argb(titleColor.getInt(0),
                            titleColor.getInt(1),
                            titleColor.getInt(2),
                            titleColor.getInt(3)));
                } catch (JSONException e) {
                    holder.titleView.setTextColor(androidx.core.content.ContextCompat.getColor(PointHistoryActivity.this, R.color.ssamfi_color04));
                }
            }

            // 부제목
            String subTitle = item.data.getSubtitle();
            if(subTitle == null || subTitle.isEmpty()) {
                holder.subtitleView.setVisibility(View.GONE);
            } else {
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setText(subTitle);
                JSONArray subtitleColor = item.data.getSubtitleColor();
                if(subtitleColor == null || subtitleColor.length() != 4) {
                    holder.subtitleView.setTextColor(androidx.core.content.ContextCompat.getColor(PointHistoryActivity.this, R.color.ssamfi_color40));
                } else {
                    try {
                        holder.subtitleView.setTextColor(Color.argb(subtitleColor.getInt(0),
                                subtitleColor.getInt(1),
                                subtitleColor.getInt(2),
                                subtitleColor.getInt(3)));
                    } catch (JSONException e) {
                        holder.subtitleView.setTextColor(androidx.core.content.ContextCompat.getColor(PointHistoryActivity.this, R.color.ssamfi_color40));
                    }
                }
            }

            // 금액
            holder.pointView.setText(item.data.getMessage());
            JSONArray messageColor = item.data.getMessageColor();
            if(messageColor == null || messageColor.length() != 4) {
                holder.pointView.setTextColor(androidx.core.content.ContextCompat.getColor(PointHistoryActivity.this, R.color.ssamfi_color06));
            } else {
                try {
                    holder.pointView.setTextColor(Color.argb(messageColor.getInt(0),
                            messageColor.getInt(1),
                            messageColor.getInt(2),
                            messageColor.getInt(3)));
                } catch (JSONException e) {
                    holder.pointView.setTextColor(androidx.core.content.ContextCompat.getColor(PointHistoryActivity.this, R.color.ssamfi_color06));
                }
            }

            // 상태
            holder.statusView.setText(item.data.getStatus());
            JSONArray statusColor = item.data.getStatusColor();
            if(statusColor == null || statusColor.length() != 4) {
                holder.statusView.setTextColor(androidx.core.content.ContextCompat.getColor(PointHistoryActivity.this, R.color.ssamfi_color37));
            } else {
                try {
                    holder.statusView.setTextColor(Color.argb(statusColor.getInt(0),
                            statusColor.getInt(1),
                            statusColor.getInt(2),
                            statusColor.getInt(3)));
                } catch (JSONException e) {
                    holder.statusView.setTextColor(androidx.core.content.ContextCompat.getColor(PointHistoryActivity.this, R.color.ssamfi_color37));
                }
            }

            // 날짜
            String dateString = item.data.getHistoryDate();
            // For date type 2, the shown date is the parsed date plus 3 days in the item format.
            // If parsing fails, the raw string is shown.
            if(item.data.getHistoryDateType() == 2) {
                try {
                    dateString = CommonUtils.formatDate(DateHelper.addDaysToDate(dateString, 3).getTime(),
                            getString(R.string.point_history_item_date_view_format));
                } catch (Exception ignore) { }
            }
            holder.dateView.setText(dateString);

            // 추가 정보
            if(item.data.getInfo().isEmpty()) {
                holder.infoView.setVisibility(View.GONE);
            } else {
                holder.infoView.setText(item.data.getInfo());
                holder.infoView.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Loading and end rows have no per-position content to bind.
         */
        protected void bindLoading(final LoadingViewHolder holder) { }
        protected void bindWarning(final WarningViewHolder holder) { }

        // 데이터 뷰 홀더
        class ItemViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView = null;
            TextView titleView = null;
            TextView pointView = null;
            TextView statusView = null;
            TextView dateView = null;
            TextView infoView = null;
            TextView subtitleView = null;

            public ItemViewHolder(View itemView) {
                super(itemView);

                //noinspection ConstantConditions
                imageView = (ImageView)itemView.findViewById(R.id.point_history_item_image);
                titleView = (TextView)itemView.findViewById(R.id.point_history_item_title);
                subtitleView = (TextView)itemView.findViewById(R.id.point_history_item_subtitle);
                pointView = (TextView)itemView.findViewById(R.id.point_history_item_point);
                dateView = (TextView)itemView.findViewById(R.id.point_history_item_date);
                infoView = (TextView)itemView.findViewById(R.id.point_history_item_info);
                statusView = (TextView)itemView.findViewById(R.id.point_history_item_status);
            }
        }

        // 로딩 뷰 홀더
        class LoadingViewHolder extends RecyclerView.ViewHolder {
            public LoadingViewHolder(View itemView) {
                super(itemView);
                //noinspection ConstantConditions
                ProgressBar progressBar = itemView.findViewById(R.id.point_history_item_loading_progressbar);
            }
        }

        // 경고 뷰 홀더
        class WarningViewHolder extends RecyclerView.ViewHolder {
            public WarningViewHolder(View itemView) {
                super(itemView);
                //noinspection ConstantConditions
                TextView textView = itemView.findViewById(R.id.point_history_item_warning_text);
            }
        }
    }
}
