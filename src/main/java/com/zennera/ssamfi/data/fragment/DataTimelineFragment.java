/*
 * Shows a timeline of logged data usage entries of at least 1 MB, under a header that holds
 * per-network totals and two toggle buttons for filtering by Wi-Fi or mobile. loadEntries queries
 * DataUsageLogDao on a background thread, appends to the shared unfiltered entries list and
 * recomputes the totals. On the UI thread it then filters a copy by the header's current filter,
 * pushes that copy into TimelineAdapter and refreshes the header. Loads start when the views are
 * set up, when the fragment switches to Running, when a header button is clicked, and on UsageBus
 * events while Running. The list uses a reversed vertical layout, so adapter position 0 sits at
 * the bottom.
 */
package com.zennera.ssamfi.data.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennera.ssamfi.database.DataUsageLogDao;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.NetworkType;
import com.zennera.ssamfi.user.UsageBus;
import com.zennera.ssamfi.config.WifiRecord;
import com.zennera.ssamfi.wifi.WifiRepository;
import com.zennera.ssamfi.wifi.model.WifiInfo2;
import com.zennera.wifi.R;

import bolts.Continuation;
import bolts.Task;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DataTimelineFragment extends BaseFragment
{
    /**
     * Wi-Fi rows use the red colour and mobile rows the grey one, for the date, usage and title
     * text.
     */
    private static final int RED_COLOR = Color.parseColor("#ff1744");
    private static final int GREY_COLOR = Color.parseColor("#616161");

    private RecyclerView timelineList = null;
    private View warningView = null;
    private TimelineAdapter adapter = null;
    private UnionUsageHeader header = null;
    private LinearLayoutManager layoutManager;
    /**
     * Updated on every scroll and read only inside the scroll listener.
     */
    private int firstVisiblePosition = 0;
    /**
     * Cumulative unfiltered list kept across loads. The background step reads and changes it under
     * entriesLock, while the UI only receives filtered copies.
     */
    private List<UsageEntry> entries = new ArrayList<UsageEntry>();
    private Object entriesLock = new Object();
    /**
     * The filter applied by the previous load. It is compared with the header's current filter to
     * choose between incremental and full adapter notifications.
     */
    private UsageFilter filter = UsageFilter.All;
    private Object filterLock = new Object();
    // 모두 합계 byte
    private long wifiTotal = 0;
    private long mobileTotal = 0;

    private void setupViews(View v)
    {
        timelineList = (RecyclerView)v.findViewById(R.id.data_timeline_list);
        adapter = new TimelineAdapter();
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);   // 첫 줄이 보엿기 시작하는 방향
        // Reverse layout puts adapter position 0 at the bottom of the list and the last item at
        // the top.
        layoutManager.setReverseLayout(true);
        timelineList.setLayoutManager(layoutManager);

        warningView = v.findViewById(R.id.warning);

        timelineList.setAdapter(adapter);
        timelineList.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // With the reversed layout, a fully visible position 0 means the bottom row is in
                // view, and only then is the warning view shown.
                firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();

                if (firstVisiblePosition == 0)
                {
                    warningView.setVisibility(View.VISIBLE);
                }
                else
                {
                    warningView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
            }
        });

        // The header must exist before the first load, because the UI-thread half of loadEntries
        // reads its current filter and calls refresh.
        header = new UnionUsageHeader(v);

        loadEntries();
    }

    @Override
    public void setRunState(RunState state)
    {
        synchronized (runLock)
        {
            // A repeated call with the same state does nothing. Entering Running reloads entries;
            // other states only record the state.
            if (runState == state) return;
            runState = state;

            switch (runState)
            {
                case Running:
                {
                    loadEntries();
                }
                break;
            }
        }
    }

    @Override
    public void setVisibilityState(VisibilityState state)
    {
        synchronized (visibilityLock)
        {
            // Invisible maps to Idle and Visible to Running, taking visibilityLock before runLock.
            if (visibilityState == state) return;

            visibilityState = state;

            switch (visibilityState)
            {
                case Invisible:
                    setRunState(RunState.Idle);
                    break;
                case Visible:
                    setRunState(RunState.Running);
                    break;
            }
        }
    }

    protected void loadEntries()
    {
        // The loading dialog appears only while no entries have been loaded yet; incremental loads
        // run without it.
        if (entries.size() <= 0)
        {
            ensureLoadingDialog();
        }

        Task<List<UsageEntry>> task = Task.forResult(null)
            .onSuccessTask(new Continuation<Object, Task<List<UsageEntry>>>()
            {
                @Override
                public Task<List<UsageEntry>> then(Task<Object> task) throws Exception
                {
                    List<UsageEntry> items = new ArrayList<UsageEntry>();

                    synchronized (entriesLock)
                    {
                        String query;

                        // When entries exist, the query asks for rows whose id is at or above the
                        // last entry's timestamp, which holds that entry's row id. The last known
                        // row is therefore fetched again along with newer ones. The lower bound of
                        // 1,048,576 bytes applies either way.
                        if (entries.size() > 0)
                        {
                            query = String.format("WHERE %s >= %d AND %s >= %d",
                                    "id",
                                    entries.get(entries.size() - 1).timestamp,
                                    "usage", 1024 * 1024);
                        }
                        else
                        {
                            query = String.format("WHERE %s >= %d",
                                    "usage", 1024 * 1024);
                        }

                        DataUsageLogDao dao = new DataUsageLogDao(getActivity());
                        List<WifiRecord> results = dao.queryLogs(query, null, null);

                        if (entries.size() > 0)
                        {
                            // The last entry is removed because the query returns it again, so its
                            // fresh copy replaces it and it is not duplicated. If the list ends at
                            // id 14 and the query returns 14 and 15, the list then ends 14, 15.
                            entries.remove(entries.size() - 1);
                        }

                        for (WifiRecord log : results)
                        {
                            UsageEntry ue = new UsageEntry(log.rowId, log.networkType, log.usageBytes, log.createdAt);

                            if (ue.network == NetworkType.Wifi)
                            {
                                // Only Wi-Fi entries get a WifiInfo2 built from the log's ssid and
                                // bssid; the adapter reads its ssid for the row title.
                                ue.wifiName = WifiRepository.createWifiInfo(getActivity(), log.ssid, log.bssid);
                            }

                            entries.add(ue);
                        }

                        // 사용량 합계를 계산한다.
                        wifiTotal = dao.getTotalUsage(NetworkType.Wifi);
                        mobileTotal = dao.getTotalUsage(NetworkType.Mobile);

                        // items is a separate list handed to the UI thread, so the filtering there
                        // never touches entries.
                        items.addAll(entries);
                    }

                    return Task.forResult(items);
                }
            }, Task.BACKGROUND_EXECUTOR);

        // continueWith runs even when the background step failed, so the loading dialog is
        // dismissed before the state and fault checks.
        task.continueWith(new Continuation<List<UsageEntry>, Void>()
        {
            @Override
            public Void then(Task<List<UsageEntry>> task) throws Exception
            {
                dismissLoadingDialog();

                // Results that arrive after the fragment has left Running are discarded and the
                // adapter stays as it was; entries still keeps them for the next load.
                if (getRunState() != RunState.Running) return null;

                if (task.isFaulted() == true) return null;

                List<UsageEntry> items = task.getResult();

                synchronized (filterLock)
                {
                    UsageFilter currFilter = header.currentFilter();
                    if (currFilter != UsageFilter.All)
                    {
                        // Wifi keeps only Wi-Fi rows, Mobile keeps only mobile rows, and All keeps
                        // every row.
                        NetworkType network = (currFilter == UsageFilter.Wifi) ? NetworkType.Wifi : NetworkType.Mobile;

                        Iterator<UsageEntry> it = items.iterator();
                        while (it.hasNext())
                        {
                            UsageEntry e = it.next();
                            if (e.network != network)
                            {
                                it.remove();
                            }
                        }
                    }

                    try
                    {
                        int start = adapter.getItemCount();
                        adapter.clearItems();
                        adapter.addItems(items);

                        if (filter == currFilter && items.size() >= start)
                        {
                            // start is the row count before the clear and add. The previous last
                            // row is refreshed, and the rows after it are reported as inserted.
                            // A filter change or a shrunk list needs a full refresh instead.
                            int i = (start <= 0) ? 0 : start - 1;
                            adapter.notifyItemRangeChanged(i, start - i);
                            adapter.notifyItemRangeInserted(start, items.size() - start);
                        }
                        else
                        {
                            adapter.notifyDataSetChanged();
                        }
                        // Recorded after notifying, so the next load compares against this filter.
                        filter = currFilter;

                        // refresh shows the totals written by this load's background step.
                        header.refresh();

                        // After 10 ms, scrolls to the position equal to the adapter's item count;
                        // any exception is ignored.
                        postTask(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    if (timelineList.getVerticalScrollbarPosition() != adapter.getItemCount())
                                    {
                                        timelineList.smoothScrollToPosition(adapter.getItemCount());
                                    }
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        }, 10);
                    }
                    catch (Exception e)
                    {
                    }
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    // //////////////////////////////////
    //
    // Timeline Recycler 처리 부분
    // s
    // //////////////////////////////////

    class UsageEntry
    {
        /**
         * Holds the log's row id, not a time; loadEntries uses the last entry's value as the lower
         * bound of its next query.
         */
        public long timestamp = 0;
        public NetworkType network = NetworkType.None;
        public long bytes = 0;
        /**
         * Expected in the yyyy-MM-dd HH:mm:ss.SSS form parsed in onBindViewHolder; null or empty
         * shows no time.
         */
        public String dateString = "";
        /**
         * Set only for Wi-Fi entries, in loadEntries.
         */
        public WifiInfo2 wifiName = null;

        public UsageEntry(long id, NetworkType n, long bytes, String date)
        {
            this.timestamp = id;
            this.network = n;
            this.bytes = bytes;
            this.dateString = date;
        }
    }

    public class TimelineViewHolder extends RecyclerView.ViewHolder
    {
        private TextView dateText;
        private View barView;
        private TextView usageText;
        private TextView titleText;
        private ImageView iconView;

        public TimelineViewHolder(View parent)
        {
            super(parent);

            View v;

            v = parent.findViewById(R.id.date);
            dateText = (TextView)v;

            v = parent.findViewById(R.id.bar);
            barView = v;

            v = parent.findViewById(R.id.usage);
            usageText = (TextView)v;

            // The title and icon ids come from the app's R, so the item layout must declare those
            // ids.
            v = parent.findViewById(R.id.title);
            titleText = (TextView)v;

            v = parent.findViewById(R.id.icon);
            iconView = (ImageView)v;
        }
    }

    public class TimelineAdapter extends RecyclerView.Adapter<TimelineViewHolder>
    {
        /**
         * Replaced as a whole on each load through clearItems and addItems. Neither method
         * notifies, so loadEntries sends the notifications itself.
         */
        private List<UsageEntry> items = new ArrayList<UsageEntry>();

        public void addItems(List<UsageEntry> results)
        {
            items.addAll(results);
        }

        public void clearItems()
        {
            items.clear();
        }

        @Override
        public TimelineViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View v = inflater.inflate(R.layout.data_timeline_item, viewGroup, false);

            TimelineViewHolder holder = new TimelineViewHolder(v);

            return holder;
        }

        @Override
        public void onBindViewHolder(TimelineViewHolder holder, int position)
        {
            UsageEntry item = items.get(position);

            // The stored time is shown again as 12-hour time with a lowercase suffix: 13:05:00.000
            // becomes 01:05pm. A parse failure leaves the time blank.
            SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            SimpleDateFormat outFormat = new SimpleDateFormat("hh:mma", Locale.US);
            String date = "";
            if (item.dateString != null && item.dateString.isEmpty() == false)
            {
                try
                {
                    date = outFormat.format(inFormat.parse(item.dateString));
                    date = date.replace("AM", "am").replace("PM", "pm");
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                    date = "";
                }
            }
            holder.dateText.setText(date);

            String bytes = CommonUtils.formatFileSize(item.bytes);
            holder.usageText.setText(bytes);

            // Bar height grows linearly with usage up to a 50 MB cap, since width / (max / bytes)
            // equals width × bytes / 50 MB, with width being 360 dp in pixels. 25 MB gives 180 dp,
            // 1 MB gives 7.2 dp, raised to the 14 dp minimum, and anything above 50 MB gets the
            // full 360 dp.
            long max = 1024 * 1024 * 50;
            long bytes2 = (item.bytes > max) ? max : item.bytes;
            int width = CommonUtils.dpToPx(getActivity(), 360);
            int minHeight = CommonUtils.dpToPx(getActivity(), 14);
            double aValue = (double)max;
            double bValue = (double)bytes2;
            double percent =  aValue / bValue;
            int height = (int)((double)width / percent);
            height = (height >= minHeight) ? height : minHeight;
            holder.barView.getLayoutParams().height = height;
            // Mobile rows get the LTE bar drawable; every other network type gets the Wi-Fi bar.
            if (item.network == NetworkType.Mobile)
            {
                holder.barView.setBackgroundResource(R.drawable.data_timeline_lte_bar);
            }
            else
            {
                holder.barView.setBackgroundResource(R.drawable.data_timeline_wifi_bar);
            }

            String title;
            int color;
            int icon;
            // Mobile rows show a fixed grey title. Other rows take their title from wifiName.ssid
            // and use red.
            if (item.network == NetworkType.Mobile)
            {
                title = getString(R.string.network_state_mobile);
                color = GREY_COLOR;
                icon = R.drawable.mobile_icon04;
            }
            else
            {
                title = item.wifiName.ssid;
                color = RED_COLOR;
                icon = R.drawable.wifi_icon05;
            }

            holder.iconView.setImageResource(icon);
            holder.titleText.setText(title);

            holder.dateText.setTextColor(color);
            holder.usageText.setTextColor(color);
            holder.titleText.setTextColor(color);
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        @Override
        public long getItemId(int position)
        {
            return super.getItemId(position);
        }
    }
    // //////////////////////////////////
    //
    // Timeline Recycler 처리 부분
    // e
    // //////////////////////////////////

    // //////////////////////////////////
    //
    // 타임라인 헤더 처리 부분
    // s
    // //////////////////////////////////

    private enum UsageFilter
    {
        /**
         * All means both header buttons are active; Wifi and Mobile mean that only that button is
         * active.
         */
        All,
        Wifi,
        Mobile
    }

    public class UnionUsageHeader
    {
        private TextView titleView = null;
        private View wifiButton = null;
        private View lteButton = null;
        private TextView wifiValueText = null;
        private TextView lteValueText = null;

        public UnionUsageHeader(View parent)
        {
            bindViews(parent);
        }

        private void bindViews(View parent)
        {
            View v = null;

            v = parent.findViewById(R.id.data_union_usage_title);
            titleView = (TextView)v;

            v = parent.findViewById(R.id.data_union_usage_wifi);
            wifiButton = v;

            v = parent.findViewById(R.id.data_union_usage_lte);
            lteButton = v;

            v = parent.findViewById(R.id.data_union_usage_wifi_value);
            wifiValueText = (TextView)v;
            wifiValueText.setText("0MB");

            v = parent.findViewById(R.id.data_union_usage_lte_value);
            lteValueText = (TextView)v;
            lteValueText.setText("0MB");

            // Both buttons start active, which currentFilter reads as All.
            wifiButton.setActivated(true);
            lteButton.setActivated(true);

            wifiButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A Wi-Fi click turns All into Mobile, Wifi into Mobile and Mobile into All,
                    // so at least one button stays active. Every click then reloads so the new
                    // filter is applied.
                    if (wifiButton.isActivated() == true
                            && lteButton.isActivated() == true)
                    {
                        wifiButton.setActivated(false);
                    }
                    else if (wifiButton.isActivated() == true
                            && lteButton.isActivated() == false)
                    {
                        wifiButton.setActivated(false);
                        lteButton.setActivated(true);
                    }
                    else if (wifiButton.isActivated() == false
                            && lteButton.isActivated() == true)
                    {
                        wifiButton.setActivated(true);
                    }

                    loadEntries();
                }
            });

            lteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A mobile click mirrors this: All becomes Wifi, Wifi becomes All and Mobile
                    // becomes Wifi.
                    if (wifiButton.isActivated() == true
                            && lteButton.isActivated() == true)
                    {
                        lteButton.setActivated(false);
                    }
                    else if (wifiButton.isActivated() == true
                            && lteButton.isActivated() == false)
                    {
                        lteButton.setActivated(true);
                    }
                    else if (wifiButton.isActivated() == false
                            && lteButton.isActivated() == true)
                    {
                        wifiButton.setActivated(true);
                        lteButton.setActivated(false);
                    }

                    loadEntries();
                }
            });
        }

        public UsageFilter currentFilter()
        {
            // Both buttons active yields All. Both inactive would also yield All, though the click
            // handlers never produce that state.
            UsageFilter ret = UsageFilter.All;

            if (wifiButton.isActivated() == true
                    && lteButton.isActivated() == false)
            {
                ret = UsageFilter.Wifi;
            }
            else if (wifiButton.isActivated() == false
                    && lteButton.isActivated() == true)
            {
                ret = UsageFilter.Mobile;
            }

            return ret;
        }

        public void refresh()
        {
            // Does nothing until bindViews has set both buttons.
            if (wifiButton == null || lteButton == null) return;

            String subTitle = "";
            UsageFilter filter = currentFilter();
            switch (filter)
            {
                case All:
                {
                    subTitle = getString(R.string.data_union_usage_title_total_tail);
                }
                break;
                case Wifi:
                {
                    subTitle = getString(R.string.data_union_usage_title_wifi_tail);
                }
                break;
                case Mobile:
                {
                    subTitle = getString(R.string.data_union_usage_title_mobile_tail);
                }
                break;
            }

            String title;
            // The title is today's device date in yyyy.MM.dd, followed by a space and the tail
            // string that matches the filter.
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd ");
            title = format.format(Calendar.getInstance().getTime());
            title += subTitle;
            setTitle(title);

            // Both totals are shown whatever filter is active.
            setWifiValue(CommonUtils.formatFileSize(wifiTotal));
            setLteValue(CommonUtils.formatFileSize(mobileTotal));
        }

        public void setTitle(String title)
        {
            if (titleView != null) titleView.setText(title);
        }

        public void setLteValue(String bytes)
        {
            if (lteValueText != null) lteValueText.setText(bytes);
        }

        public void setWifiValue(String bytes)
        {
            if (wifiValueText != null) wifiValueText.setText(bytes);
        }
    }
    // //////////////////////////////////
    //
    // 타임라인 헤더 처리 부분
    // e
    // //////////////////////////////////

    // //////////////////////////////////
    //
    // Override Methods
    // s
    // //////////////////////////////////

    @com.squareup.otto.Subscribe
    public void onDataUsageEvent(UsageBus.UsageChangedEvent event)
    {
        // Ignored unless Running, so a hidden fragment does not query the log.
        if (getRunState() != RunState.Running) return;

        loadEntries();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.data_timeline_fragment, container, false);

        // setupViews runs before onCreateView returns and starts the first load.
        setupViews(view);

        return view;
    }

    @Override
    public void onResume()
    {
        // Any exception from registering is ignored so that resuming continues; onPause
        // unregisters in the same way.
        try
        {
            UsageBus.getBus().register(this);
        }
        catch (Exception e)
        {
        }

        super.onResume();
    }

    @Override
    public void onPause()
    {
        try
        {
            UsageBus.getBus().unregister(this);
        }
        catch (Exception e)
        {
        }

        super.onPause();
    }
}
