/*
 * Shows one month's daily data usage as a stacked bar chart, with three month tabs and Wi-Fi and
 * mobile totals. setVisibilityState drives setRunState. Running either rebuilds the tabs from the
 * monthly table through loadMonthTabs or reloads the selected month through loadUsageForMonth,
 * while Idle clears the tab selection. Both loads query the database on a background executor and
 * apply the result on the UI thread only if the fragment is still Running. Selecting a tab,
 * toggling a filter button, or an Otto usage event received between onResume and onPause all end
 * in loadUsageForMonth, which feeds updateChart and UnionUsageHolder.refresh.
 */
package com.zennera.ssamfi.data.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.zennera.ssamfi.database.DailyDataUsageDao;
import com.zennera.ssamfi.database.MonthlyDataUsageDao;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.NetworkType;
import com.zennera.ssamfi.user.FontLoader;
import com.zennera.ssamfi.user.UsageBus;
import com.zennera.ssamfi.config.MonthlyUsage;
import com.zennera.ssamfi.config.UsageSnapshot;
import com.zennera.wifi.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DataUsageFragment extends BaseFragment {
    // for chart usage
    private static final int[] usageColors = new int[] {
            com.github.mikephil.charting.utils.ColorTemplate.rgb("#616161"),
            com.github.mikephil.charting.utils.ColorTemplate.rgb("#ff1744")
    };

    private BarChart chart;
    private Typeface typeface;
    private List<Integer> unionUsageRows = new ArrayList<>();
    private com.github.mikephil.charting.components.YAxis leftAxis;
    
    // layout stuff
    private MonthTabs monthTabs;
    private UnionUsageHolder unionUsageView;
    /**
     * This and mobileUsage are month totals written by the background step of loadUsageForMonth
     * and read by UnionUsageHolder.refresh on the UI thread afterwards.
     */
    private long wifiUsage = 0;
    private long mobileUsage = 0;

    private enum UsageType {
        All,
        Wifi,
        Mobile
    }

    /**
     * Binds the totals card and its two filter buttons; the activated states of the buttons form
     * the filter that getSelectedType reads.
     */
    public class UnionUsageHolder {
        private TextView titleView;
        private View wifiButton;
        private View mobileButton;
        private TextView wifiValueView;
        private TextView mobileValueView;

        public UnionUsageHolder(View container)
        {
            bindViews(container);
        }

        private void bindViews(View container) {
            // The container view
            View usageView = container.findViewById(R.id.data_union_usage_view);

            // Tabs for selecting desired information
            titleView = (TextView)container.findViewById(R.id.data_union_usage_title);
            titleView.setText(R.string.data_union_usage_title_total);
            wifiButton = container.findViewById(R.id.data_union_usage_wifi);
            mobileButton = container.findViewById(R.id.data_union_usage_lte);

            // Values for displaying usage
            wifiValueView = (TextView)container.findViewById(R.id.data_union_usage_wifi_value);
            wifiValueView.setText("0MB");
            mobileValueView = (TextView)container.findViewById(R.id.data_union_usage_lte_value);
            mobileValueView.setText("0MB");

            wifiButton.setActivated(true);
            mobileButton.setActivated(true);

            // Wi-Fi click: both on turns Wi-Fi off, Wi-Fi alone swaps to mobile alone, and mobile
            // alone turns Wi-Fi back on. At least one button always stays activated, and the
            // selected month is reloaded so the chart follows the filter.
            wifiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (wifiButton.isActivated() && mobileButton.isActivated()) {
                        wifiButton.setActivated(false);
                    } else if (wifiButton.isActivated() && !mobileButton.isActivated()) {
                        wifiButton.setActivated(false);
                        mobileButton.setActivated(true);
                    } else if (!wifiButton.isActivated() && mobileButton.isActivated()) {
                        wifiButton.setActivated(true);
                    }

                    loadUsageForMonth(monthTabs.getSelectedMonth());
                }
            });

            // Mobile click: both on turns mobile off, Wi-Fi alone turns mobile on, and mobile
            // alone swaps to Wi-Fi alone. As with the Wi-Fi button, the two are never both off.
            mobileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (wifiButton.isActivated() && mobileButton.isActivated()) {
                        mobileButton.setActivated(false);
                    } else if (wifiButton.isActivated() && !mobileButton.isActivated()) {
                        mobileButton.setActivated(true);
                    } else if (!wifiButton.isActivated() && mobileButton.isActivated()) {
                        wifiButton.setActivated(true);
                        mobileButton.setActivated(false);
                    }

                    loadUsageForMonth(monthTabs.getSelectedMonth());
                }
            });
        }

        /**
         * Exactly one activated button gives Wifi or Mobile; both activated gives All, which is
         * also the fallback.
         */
        public UsageType getSelectedType() {
            if (wifiButton.isActivated() && !mobileButton.isActivated()){
                return UsageType.Wifi;
            } else if (!wifiButton.isActivated() && mobileButton.isActivated()) {
                return UsageType.Mobile;
            } else {
                return UsageType.All;
            }
        }

        /**
         * Both totals are shown whatever the filter and only the title tail changes; for example,
         * Mobile selected gives the total title followed by " - " and the mobile tail string.
         */
        public void refresh()
        {
            if( wifiButton == null || mobileButton == null)
                return;

            String suffix = "";
            switch (getSelectedType()) {
                case Wifi :
                    suffix = " - " + getString(R.string.data_union_usage_title_wifi_tail);
                    break;
                case Mobile :
                    suffix = " - " + getString(R.string.data_union_usage_title_mobile_tail);
                    break;
            }
            setTitle(getString(R.string.data_union_usage_title_total) + suffix);
            setWifiValue(CommonUtils.formatFileSize(wifiUsage));
            setMobileValue(CommonUtils.formatFileSize(mobileUsage));
        }

        public void setTitle(String title)
        {
            if (titleView != null)
                titleView.setText(title);
        }

        public void setWifiValue(String value) {
            if (wifiValueView != null)
                wifiValueView.setText(value);
        }

        public void setMobileValue(String value)
        {
            if (mobileValueView != null)
                mobileValueView.setText(value);
        }
    }

    /**
     * Three tabs whose keys are the current month and the two before it, newest at index 0;
     * selectedIndex is -1 until a tab is chosen and again after Idle.
     */
    public class MonthTabs {
        private List<String> monthKeys = new ArrayList<>();
        private int selectedIndex = -1;
        private TextView[] tabViews = new TextView[] { null, null, null };
        private Object lock = new Object();

        public MonthTabs(View container)
        {
            bindTabs(container);
        }

        private void bindTabs(final View container) {
            tabViews[0] = (TextView)container.findViewById(R.id.data_dashboard_month_tab_0);
            tabViews[1] = (TextView)container.findViewById(R.id.data_dashboard_month_tab_1);
            tabViews[2] = (TextView)container.findViewById(R.id.data_dashboard_month_tab_2);

            tabViews[0].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(0);
                }
            });

            tabViews[1].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(1);
                }
            });

            tabViews[2].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(2);
                }
            });
        }

        /**
         * An index outside the keys, including -1 or keys not yet built, makes get throw, and the
         * caught error yields an empty string, which callers treat as no selection.
         */
        public String getSelectedMonth() {
            synchronized (lock) {
                try {
                    return monthKeys.get(selectedIndex);
                } catch (Exception e) {
                }
            }

            return "";
        }

        /**
         * The keys come from the clock when the tabs were built. This returns false only after the
         * month has changed since then. With no keys, or on any error, it returns true.
         */
        public boolean isLatestMonthCurrent() {
            if( monthKeys.size() <= 0)
                return true;

            Calendar c = Calendar.getInstance();
            // Uses the same pattern and locale as setMonths, so the string comparison with key 0
            // is like for like.
            SimpleDateFormat f = new SimpleDateFormat("yyyy.MM", Locale.getDefault());
            String currentMonth= f.format(c.getTime());

            try {
                String month = monthKeys.get(0);
                if( month.equals(currentMonth)) {
                    return true;
                }
            }
            catch(Exception e) {
                return true;
            }

            return false;
        }

        /**
         * A negative index only clears the selection and leaves tab highlighting as it is.
         * Choosing the month that is already selected returns early without reloading. Otherwise
         * the month is loaded and only the chosen tab is activated; an index with no key throws
         * and is ignored.
         */
        public void selectTab(int index) {
            synchronized (lock) {
                try {
                    if (index < 0) {
                        selectedIndex = index;
                        return;
                    }

                    String month = monthKeys.get(index);
                    if (getSelectedMonth().equals(month))
                        return;

                    selectedIndex = index;
                    loadUsageForMonth(month);

                    for (int i = 0; i < tabViews.length; ++i) {
                        if (i == selectedIndex) {
                            tabViews[i].setActivated(true);
                        } else {
                            tabViews[i].setActivated(false);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        /**
         * Keys come from the clock, not from the rows: each pass formats the calendar and then
         * steps it back one month, so index 0 is this month and index 2 is two months ago. All
         * tabs start hidden.
         */
        public void setMonths(List<MonthlyUsage> months)
        {
            Calendar c = Calendar.getInstance();
            monthKeys.clear();

            for (int i = 0; i < tabViews.length; ++i) {
                SimpleDateFormat f = new SimpleDateFormat("yyyy.MM", Locale.getDefault());
                String month = f.format(c.getTime());
                monthKeys.add(month);

                tabViews[i].setText(month);
                tabViews[i].setVisibility(View.GONE);

                c.add(Calendar.MONTH, -1);
            }

            // Rows only decide visibility. A row for this month shows tab 0, one for last month
            // shows tab 1, and any other month shows tabs 1 and 2. For example, rows for this
            // month and for three months ago show all three tabs. Tab 0 is selected afterwards
            // even when it is hidden.
            for (MonthlyUsage mu : months) {
                if (mu.month.equals(monthKeys.get(0))) {
                    tabViews[0].setVisibility(View.VISIBLE);
                    continue;
                }

                if (mu.month.equals(monthKeys.get(1))) {
                    tabViews[1].setVisibility(View.VISIBLE);
                    continue;
                }

                tabViews[1].setVisibility(View.VISIBLE);
                tabViews[2].setVisibility(View.VISIBLE);
            }

            selectTab(0);
        }
    }

    /**
     * Formats left-axis labels as file sizes for the chart.
     */
    public class ByteValueFormatter implements com.github.mikephil.charting.formatter.IAxisValueFormatter
    {
        private DecimalFormat formatter;

        public ByteValueFormatter()
        {
            formatter = new DecimalFormat("#,##0.#");
        }

        @Override
        public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
            // Casts the float to a whole byte count before formatting, so fractional bytes are
            // dropped.
            return CommonUtils.formatFileSize((long) value);
        }

        @Override
        public int getDecimalDigits() {
            return 1;
        }
    }
    
    public DataUsageFragment() {
        super();
    }

    /**
     * Must run on the inflated layout before any run-state change, because monthTabs and
     * unionUsageView are created here and used by setRunState and the load callbacks.
     */
    private void initChart(View view) {
        typeface = FontLoader.getRegularTypeface(getActivity());
        monthTabs = new MonthTabs(view);
        unionUsageView = new UnionUsageHolder(view);

        chart = view.findViewById(R.id.chart1);
        chart.setDrawBarShadow(false);
        chart.setDrawGridBackground(false);
        chart.setDrawValueAboveBar(false);

        // hide description label
        chart.getDescription().setEnabled(false);
        chart.setMaxVisibleValueCount(60);

        // disabling scale and touch
        chart.setScaleEnabled(false);
        // The chart is display only, with no scaling or touch handling.
        chart.setTouchEnabled(false);

        chart.setDrawGridBackground(false);

        com.github.mikephil.charting.components.XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);
        xAxis.setYOffset(0f);
        xAxis.setTypeface(typeface);
        xAxis.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.ssamfi_color05));
        xAxis.setAxisLineColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.ssamfi_color05));
        xAxis.setAxisLineWidth(0.5f);
        xAxis.setGridColor(android.R.color.transparent);
        xAxis.setGranularity(1f);
        xAxis.setAxisMinimum(0f);
        xAxis.setLabelCount(36);
        // Bars sit at x = day + 5 because updateChart pads the first six slots, so labels follow
        // that offset: x 6 reads 1, x 10 reads 5 and x 35 reads 30. x 1 carries the axis caption,
        // and every other x stays blank.
        xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                int intValue = (int)value;
                switch (intValue) {
                    case 1 : return "DATE";
                    case 6 : return "1";
                    case 10 : return "5";
                    case 15 : return "10";
                    case 20 : return "15";
                    case 25 : return "20";
                    case 30 : return "25";
                    case 35 : return "30";
                    default : return "";
                }
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        ByteValueFormatter formatter = new ByteValueFormatter();

        // The only visible value axis: its minimum is 0, no space is added above the data, and
        // updateChart sets its maximum to the largest day total.
        leftAxis = chart.getAxisLeft();
        leftAxis.setYOffset(-7f);
        leftAxis.setXOffset(-2f);
        leftAxis.setTypeface(typeface);
        leftAxis.setTextColor(0xFF616161);
        leftAxis.setGridColor(0xFF616161);
        leftAxis.setGridLineWidth(0.5f);
        leftAxis.setDrawZeroLine(true);
        leftAxis.setAxisLineColor(android.R.color.transparent);
        // Forcing exactly three labels places them at 0, half the maximum and the maximum; for a
        // maximum of 200,000,000 bytes that is 0, 100,000,000 and 200,000,000, each passed through
        // ByteValueFormatter.
        leftAxis.setLabelCount(3, true);
        leftAxis.setValueFormatter(formatter);
        leftAxis.setPosition(com.github.mikephil.charting.components.YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setSpaceTop(0f);
        leftAxis.setAxisMinimum(0f);

        // The right axis gets styling but is disabled, so it draws nothing.
        com.github.mikephil.charting.components.YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setTypeface(typeface);
        rightAxis.setTextColor(0xFF616161);
        rightAxis.setLabelCount(8, false);
        rightAxis.setValueFormatter(formatter);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinimum(0f);
        rightAxis.setEnabled(false);

        com.github.mikephil.charting.components.Legend l = chart.getLegend();
        l.setVerticalAlignment(com.github.mikephil.charting.components.Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(com.github.mikephil.charting.components.Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(com.github.mikephil.charting.components.Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(com.github.mikephil.charting.components.Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        l.setEnabled(false);
    }

    /**
     * Copies usageColors, index 0 for the Wi-Fi part and 1 for the mobile part of each stack, so
     * setColors receives a fresh array rather than the static one.
     */
    private int[] copyUsageColors()
    {
        int []colors = new int[usageColors.length];
        for(int i = 0; i < colors.length; i++)
            colors[i] = usageColors[i];

        return colors;
    }

    /**
     * Expects one snapshot per day with index 0 for day 1; loadUsageForMonth always supplies 31,
     * giving entries at x 0 to 36. An empty list would make Collections.max throw.
     */
    private void updateChart(final List<UsageSnapshot> usages) {
        ArrayList<BarEntry> values = new ArrayList<>();
        // the first six entries stay empty to leave room for the axis labels
        for(int i = 0; i < usages.size() + 6; ++i) {
            float wifi = 0f;
            float mobile = 0f;

            // Slots 0 to 5 stay zero, and slot i holds day i - 5; for example, slot 6 takes
            // usages.get(0), which is day 1.
            if (i != 0 && 1 != i && 2 != i && 3 != i && 4 != i && 5 != i) {
                 wifi = (float) usages.get(i - 6).getWifiBytes();
                 mobile = (float) usages.get(i - 6).getMobileBytes();
            }

            // All keeps both parts of the stack; Wifi and Mobile each zero one part before the
            // entry is built.
            switch (unionUsageView.getSelectedType()) {
                case Wifi :
                    wifi = 0;
                    break;
                case Mobile :
                    mobile = 0;
                    break;
                default:
                    break;
            }

            // A two-part stacked entry, Wi-Fi value first and mobile second, in the same order as
            // the colours.
            BarEntry entry = new BarEntry(i, new float[] { wifi, mobile });
            values.add(entry);
        }

        // Finds the day with the largest combined total over both networks, whatever the filter.
        // The comparator never returns 0, so among equal totals any one may win, which still gives
        // the same maximum.
        UsageSnapshot maxUsage = Collections.max(usages, new Comparator<UsageSnapshot>() {
            @Override
            public int compare(UsageSnapshot a, UsageSnapshot b) {
                long aTotal = a.getWifiBytes() + a.getMobileBytes();
                long bTotal = b.getWifiBytes() + b.getMobileBytes();

                return aTotal > bTotal ? 1 : -1;
            }
        });

        // The axis top equals that day's total, so the tallest unfiltered bar reaches the top
        // edge.
        leftAxis.setAxisMaximum(maxUsage.getWifiBytes() + maxUsage.getMobileBytes());

        // An existing dataset is reused by swapping its values and notifying both the data and the
        // chart; only the first load builds a new BarData.
        if (chart.getData() != null &&
                ((BarData) chart.getData()).getDataSetCount() > 0) {
            ((BarDataSet) ((BarData) chart.
                    getData()).getDataSetByIndex(0)).setValues(values);
            ((BarData) chart.getData()).notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            com.github.mikephil.charting.data.DataSet<BarEntry> set;
            set = new BarDataSet(values, "DataUsage");
            set.setColors(copyUsageColors());

            ArrayList dataSets = new ArrayList<>();
            dataSets.add(set);

            BarData data = new BarData(dataSets);
            // A text size of 0 hides the per-bar value labels, and a bar width of 0.9 leaves a
            // small gap between adjacent days.
            data.setValueTextSize(0f);
            data.setBarWidth(0.9f);
            chart.setData(data);
        }

        chart.setFitBars(true);
        chart.invalidate();
    }

    /**
     * Replaces the base version rather than calling it. It keeps the same unchanged-state guard
     * but acts on transitions while runLock is held, and any exception from the tabs or loads is
     * swallowed.
     */
    @Override
    public void setRunState(RunState s) {
        synchronized (runLock) {
            if (runState == s)
                return;

            runState = s;

            try {
                switch (s) {
                    case Idle :
                        // Clearing the selection makes getSelectedMonth empty, so the next Running
                        // transition rebuilds the tabs from the database.
                        monthTabs.selectTab(-1);
                        break;
                    case Running :
                        // When no month is selected, as after Idle, or the month has changed since
                        // the tabs were built, they are rebuilt from the database, which selects
                        // the newest month. Otherwise only the selected month's usage is reloaded.
                        if (monthTabs.getSelectedMonth().isEmpty() || !monthTabs.isLatestMonthCurrent()) {
                            loadMonthTabs();
                        } else {
                            String month = monthTabs.getSelectedMonth();
                            loadUsageForMonth(month);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps visibility onto the run state: Visible starts work, Invisible stops it, and Idle
     * changes nothing. On this path runLock is taken while visibilityLock is held.
     */
    @Override
    public void setVisibilityState(VisibilityState s) {
        synchronized (visibilityLock) {
            if (visibilityState == s)
                return;

            visibilityState = s;

            switch (s) {
                case Visible :
                    setRunState(RunState.Running);
                    break;
                case Invisible:
                    setRunState(RunState.Idle);
                    break;
            }
        }
    }

    /**
     * A null or empty month, as returned when no tab is selected, loads nothing.
     */
    protected void loadUsageForMonth(String month)
    {
        if (month == null || month.isEmpty())
            return;

        // Starts from an already completed task carrying the month, so the query step runs on the
        // background executor and the chart step runs on the UI thread.
        bolts.Task.forResult(month).onSuccessTask(new bolts.Continuation<String, bolts.Task<List<UsageSnapshot>>>() {
                    @Override
                    public bolts.Task<List<UsageSnapshot>> then(bolts.Task<String> task) throws Exception {
                        String month = task.getResult();

                        DailyDataUsageDao dao = new DailyDataUsageDao(getActivity());
                        List<UsageSnapshot> realUsages = dao.queryDailyUsagesByMonth(month);
                        // Builds 31 placeholders so every day has a bar; each stored row replaces
                        // the placeholder at its day of month minus 1, so day 15 goes to index 14.
                        // A day outside 1 to 31 throws, is logged and skipped, and a later row for
                        // the same day replaces an earlier one.
                        List<UsageSnapshot> fakeUsages = new ArrayList<>();
                        for (int i = 1; i <= 31; ++i) {
                            fakeUsages.add(new UsageSnapshot());
                        }

                        for (UsageSnapshot usage : realUsages) {
                            try {
                                fakeUsages.set(usage.getDayOfMonth() - 1, usage);
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }

                        // A failed sum is ignored and leaves the previous totals in place for
                        // refresh to show.
                        try {
                            wifiUsage = dao.getUsageSum(month, NetworkType.Wifi);
                            mobileUsage = dao.getUsageSum(month, NetworkType.Mobile);
                        } catch (Exception e) {
                        }

                        return bolts.Task.forResult(fakeUsages);
                    }
                }, bolts.Task.BACKGROUND_EXECUTOR).onSuccess(new bolts.Continuation<List<UsageSnapshot>, Void>() {
                    @Override
                    public Void then(bolts.Task<List<UsageSnapshot>> task) throws Exception {
                        // onSuccess skips this step when the background step failed, so a query
                        // error leaves the chart as it was.
                        List<UsageSnapshot> usages = task.getResult();

                        if (usages == null)
                            return null;

                        // Results that arrive after the fragment went Idle are dropped, so a
                        // hidden fragment is not redrawn.
                        if (getRunState() != RunState.Running)
                            return null;

                        updateChart(usages);
                        unionUsageView.refresh();

                        return null;
                    }
                }, bolts.Task.UI_THREAD_EXECUTOR);
    }

    protected void loadMonthTabs()
    {
        // The dialog is shown before the query and dismissed first in the UI step; that step uses
        // continueWith, so it runs and dismisses the dialog even when the query failed.
        ensureLoadingDialog();
        bolts.Task.forResult(null).onSuccessTask(new bolts.Continuation<Object, bolts.Task<List<MonthlyUsage>>>() {
            @Override
            public bolts.Task<List<MonthlyUsage>> then(bolts.Task<Object> task) throws Exception {
                MonthlyDataUsageDao dao = new MonthlyDataUsageDao(getActivity());
                // Asks the monthly table for at most three rows, newest month first; the rows only
                // decide which tabs are visible.
                List<MonthlyUsage> months = dao.queryMonthlyUsages(
                        String.format("ORDER BY %s DESC", "month"),
                        "LIMIT 3");

                return bolts.Task.forResult(months);
            }
        }, bolts.Task.BACKGROUND_EXECUTOR).continueWith(new bolts.Continuation<List<MonthlyUsage>, Void>() {
            @Override
            public Void then(bolts.Task<List<MonthlyUsage>> task) throws Exception {
                dismissLoadingDialog();

                if (task.isFaulted()) {
                    return null;
                }

                // As with the daily load, a result arriving after Idle is discarded, and the tabs
                // stay unselected until the next Running transition rebuilds them.
                if (getRunState() != RunState.Running)
                    return null;

                // setMonths ends by selecting tab 0, which loads that month's daily usage.
                monthTabs.setMonths(task.getResult());
                return null;
            }
        }, bolts.Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.data_dashboard_fragment, container,
                             false);
        initChart(view);
        return view;
    }

    @com.squareup.otto.Subscribe
    public void onDataUsageEvent(UsageBus.UsageChangedEvent event) {
        // Usage changes are ignored while Idle; otherwise the selected month reloads, which does
        // nothing when no tab is selected.
        if (getRunState() != RunState.Running)
            return;

        loadUsageForMonth(monthTabs.getSelectedMonth());
    }

    @Override
    public void onPause()
    {
        try {
            // Unregistering before super.onPause stops event delivery to the paused fragment; any
            // error from the bus is swallowed.
            UsageBus.getBus().unregister(this);
        } catch (Exception ex) {}
        super.onPause();
    }

    @Override
    public void onResume()
    {
        try {
            // Pairs with the unregister in onPause, so usage events arrive only while the fragment
            // is resumed; a failed register is swallowed.
            UsageBus.getBus().register(this);
        } catch (Exception ex) {}
        super.onResume();
    }
}
