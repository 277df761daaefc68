/*
 * Shows a data summary screen with a figure derived from this month's Wi-Fi bytes and a card that
 * compares the saved mobile data plan with this month's mobile usage. loadUsage reads the
 * MonthlyUsage row for the current reset count on a background thread, and updateUsageViews then
 * fills both the text and the MobileUsageCard on the UI thread. Tapping the mobile usage area
 * opens DataPlanConfigDialogFragment, whose finish button passes the plan, usage and reset day to
 * saveManualUsage. saveManualUsage stores them, marks first setup as done and reloads. While
 * resumed, the fragment listens on UsageBus and reloads on each usage change, but only in the
 * Running state.
 */
package com.zennera.ssamfi.data.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennera.ssamfi.dialog.BaseDialog;
import com.zennera.ssamfi.dialog.DataPlanConfigDialogFragment;
import com.zennera.ssamfi.database.MonthlyDataUsageDao;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.NetworkUtils;
import com.zennera.ssamfi.service.SmartService3;
import com.zennera.ssamfi.user.AppConfig2;
import com.zennera.ssamfi.user.RewardPrefs;
import com.zennera.ssamfi.user.UsageBus;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.ssamfi.config.MonthlyUsage;
import com.zennera.wifi.R;

import bolts.Continuation;
import bolts.Task;

public class DataInfoFragment extends BaseFragment
{
    /**
     * Null until onViewCreated binds it; updateUsageViews checks for null, so a load that finishes
     * with no view bound changes nothing.
     */
    private TextView valueText = null;
    private MobileUsageCard mobileUsageCard = null;

    private void showConfirmDialog()
    {
        // The dialog is linked back to this fragment as its target, so the finish listener reaches
        // the fragment through getTargetFragment and does not capture an outer reference.
        // Retaining the instance keeps the dialog object across configuration changes.
        DataPlanConfigDialogFragment fragment = new DataPlanConfigDialogFragment();
        fragment.setRetainInstance(true);
        fragment.setTargetFragment(DataInfoFragment.this, 0);
        Bundle args = new Bundle();
        args.putBoolean("FooterDivider", false);
        args.putString("PositiveTitle", getActivity().getString(R.string.finish));
        args.putString("NegativeTitle", getActivity().getString(R.string.close));
        fragment.setArguments(args);
        fragment.setPositiveListener(new BaseDialog.ButtonListener()
        {
            @Override
            public void onClick(BaseDialog dialog)
            {
                // Dismisses first, then takes the planBytes, usageBytes and resetDay the dialog
                // collected and passes them to the target fragment's saveManualUsage.
                dialog.dismiss();

                DataPlanConfigDialogFragment df = (DataPlanConfigDialogFragment) dialog;
                DataInfoFragment owner = (DataInfoFragment) df.getTargetFragment();
                owner.saveManualUsage(df.planBytes, df.usageBytes, df.resetDay);
            }
        });
        fragment.show(getFragmentManager(), null);
    }

    //
    // 표시할 데이터를 로드한다.
    //
    private synchronized void loadUsage()
    {
        // Starts from an already completed task, so the DAO read runs on Bolts' background
        // executor and the view update runs afterwards on the UI thread. The synchronized modifier
        // covers only building this chain, not the queued work.
        Task.forResult(null)
            .onSuccessTask(new Continuation<Object, Task<MonthlyUsage>>()
            {
                @Override
                public Task<MonthlyUsage> then(Task<Object> task) throws Exception
                {
                    // getActivity is called here on the background thread. If the lookup by reset
                    // count returns null, updateUsageViews shows zero for the Wi-Fi figure.
                    MonthlyDataUsageDao dao = new MonthlyDataUsageDao(getActivity());

                    // 몇번째 리셋인지 읽어와서, 그 ID를 먼슬리 데이터에서 검색하여 읽어온다.
                    MonthlyUsage n = dao.findById(AppConfig2.getDataUsageResetCount(getActivity()));

                    return Task.forResult(n);
                }
            }, Task.BACKGROUND_EXECUTOR)
            .onSuccess(new Continuation<MonthlyUsage, Void>()
            {
                @Override
                public Void then(Task<MonthlyUsage> task) throws Exception
                {
                    MonthlyUsage n = task.getResult();

                    updateUsageViews(n);

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
    }

    //
    // 현재의 사용량 정보를 화면에 표시한다.
    //
    private void updateUsageViews(MonthlyUsage n)
    {
        if (valueText != null)
        {
            // Null usage shows 0. Otherwise the Wi-Fi byte count is integer-divided by 50 and then
            // by 1024. For example, 102,400,000 bytes gives 2,048,000 and then 2000, which
            // formatCount turns into display text.
            long kb = (n == null) ? 0 : n.getWifiBytes() / 50 / 1024;

            String v = getString(R.string.data_info_value, String.valueOf(CommonUtils.formatCount(kb)));

            valueText.setText(v);
        }

        if (mobileUsageCard != null)
        {
            // An exception from the card update is swallowed, so the Wi-Fi text set above still
            // stands.
            try
            {
                mobileUsageCard.update(n);
            }
            catch (Exception e)
            {
            }
        }
    }

    // //////////////////////////
    //
    // Override Methods
    // s
    // //////////////////////////

    @Override
    public void setRunState(RunState state)
    {
        synchronized (runLock)
        {
            // A repeated call with the same state does nothing, so the check below runs once per
            // switch into Running, not on every call.
            if (runState == state) return;
            runState = state;

            switch (runState)
            {
                case Running:
                {
                    // After a 100 ms delay, shows the Wi-Fi enable dialog if the stored connection
                    // service state is off. Idle and other states do nothing here.
                    postTask(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Context ctx = getActivity();
                            boolean status = AppConfig2.getConnectionServiceState(ctx);
                            if (false == status)
                            {
                                showWifiEnableDialog();
                            }
                        }
                    }, 100);
                }
                break;
            }
        }
    }

    @Override
    public void setVisibilityState(VisibilityState state)
    {
        // Maps Invisible to Idle and Visible to Running. setRunState is called while
        // visibilityLock is held, so this path takes visibilityLock before runLock.
        synchronized (visibilityLock)
        {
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

    @Override
    public void onResume()
    {
        // Registering here and unregistering in onPause mark the window in which onDataUsageEvent
        // can be delivered.
        UsageBus.getBus().register(this);

        super.onResume();
    }



    @Override
    public void onPause()
    {
        UsageBus.getBus().unregister(this);

        super.onPause();
    }

    @com.squareup.otto.Subscribe
    public void onDataUsageEvent(UsageBus.UsageChangedEvent event)
    {
        // Events that arrive while the fragment is resumed but not Running are dropped without a
        // reload.
        if (getRunState() != RunState.Running) return;

        loadUsage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.data_info_fragment, container, false);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Both views are bound before the loadUsage call below, because the UI-thread half of that
        // load writes to them.
        valueText = (TextView)view.findViewById(R.id.data_info_value);
        mobileUsageCard = new MobileUsageCard(getActivity(), view);

        View contener = view.findViewById(R.id.data_info_mobile_usage);
        contener.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showConfirmDialog();

                // Passes three string resource ids to setAppValues, marking the start of plan
                // configuration; saveManualUsage makes the matching finish call.
                setAppValues(R.string.ga_v2_data_diary, R.string.ga_v2_data_diary_info_action, R.string.ga_v2_data_diary_info_action_config_start);
            }
        });

        loadUsage();

        TextView terms = (TextView)view.findViewById(R.id.data_info_terms);
        // Fills the terms text with the data and point reward units. Any failure leaves the
        // layout's own text in place.
        try
        {
            int dataPiecen = RewardPrefs.getDataRewardUnit(getActivity());
            int pointPiecen = RewardPrefs.getPointRewardUnit(getActivity());

            String v = getString(R.string.data_info_terms02, dataPiecen, pointPiecen);
            terms.setText(v);
        }
        catch (Exception ignored)
        {
        }


        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    // //////////////////////////
    //
    // 모바일 데이터 사용량 처리
    // s
    // //////////////////////////

    //
    // 이 부분은 모바일 데이터의 플랜을 등록하고 표시하기 위한 뷰입니다.
    //
    class MobileUsageCard
    {
        private ProgressBar progressBar = null;
        private View emptyView = null;
        private TextView percentageText = null;
        private TextView usableText = null;
        private TextView planText = null;
        private Context context = null;

        /**
         * Binds the card's views from the fragment layout and shows the saved plan at once. The
         * bar starts full and the empty view hidden until update decides otherwise.
         */
        public MobileUsageCard(Context ctx, View parent)
        {
            context = ctx;

            View v;

            v = parent.findViewById(R.id.mobile_usage_progressbar);
            progressBar = (ProgressBar)v;
            progressBar.setProgress(100);

            v = parent.findViewById(R.id.mobile_usage_empty);
            emptyView = v;
            emptyView.setVisibility(View.GONE);

            v = parent.findViewById(R.id.mobile_usage_percentage);
            percentageText = (TextView)v;

            v = parent.findViewById(R.id.mobile_usage_usable);
            usableText = (TextView)v;

            v = parent.findViewById(R.id.mobile_usage_plan);
            planText = (TextView)v;

            UserPrefs prefs = UserPrefs.getInstance(context);
            long plan = prefs.getMobileDataPlan();

            showPlan(plan);
        }

        private void showPlan(long bytes)
        {
            // formatSize is given the index of the MB unit, so plan and usable amounts are shown
            // in that unit.
            String text = context.getString(R.string.mobile_usage_plan,
                    CommonUtils.formatSize(bytes, CommonUtils.indexOfUnit("MB")));
            planText.setText(text);
        }

        private void showUsable(long bytes)
        {
            String text = context.getString(R.string.mobile_usage_usable,
                    CommonUtils.formatSize(bytes, CommonUtils.indexOfUnit("MB")));
            usableText.setText(text);
        }

        public void update(MonthlyUsage n) throws Exception
        {
            // Until first setup is recorded, which saveManualUsage does, the card shows the empty
            // view with 0%, zero usable and zero plan whatever plan is stored, and n is not read.
            boolean isUserSetUp = AppConfig2.getIsUserSetUpFirstUsage(context);
            if (false == isUserSetUp)
            {
                progressBar.setProgress(0);
                emptyView.setVisibility(View.VISIBLE);

                percentageText.setText("0%");
                showUsable(0);
                showPlan(0);

                return;
            }

            // 플랜과 현재 사용량
            UserPrefs prefs = UserPrefs.getInstance(context);
            long plan = prefs.getMobileDataPlan();
            long usage = n.getMobileBytes();

            // 사용 가능
            long usable = plan - usage;
            // Usage beyond the plan clamps usable to zero instead of going negative.
            if (usable < 0) usable = 0;

            // 퍼센트
            double upper = (double) usable;
            double lower = (double) plan;

            // The percentage shows what remains, not what is used. A 1000 MB plan with 300 MB used
            // gives 700 MB usable and 70; usage over the plan gives 0.
            int percentage = (int) ((upper / lower) * 100.0);

            // Hides the empty view that an earlier not-set-up update may have shown.
            if (emptyView.getVisibility() == View.VISIBLE)
            {
                emptyView.setVisibility(View.GONE);
            }

            progressBar.setProgress(percentage);
            percentageText.setText(String.valueOf(percentage) + "%");

            showUsable(usable);
            showPlan(plan);
        }
    }

    // //////////////////////////
    //
    // 모바일 데이터 사용량 처리
    // e
    // //////////////////////////

    //
    // 사용량을 직접 입력받는 곳일 경우 호출한다.
    //
    protected void saveManualUsage(final long planBytes, final long usageBytes, final int resetDay)
    {
        // The whole sequence sits in one try, so an exception silently stops the remaining steps.
        // The nested tries around the usage tracker and the service call let those two fail
        // without stopping the rest.
        try
        {
            UserPrefs prefs = UserPrefs.getInstance(getActivity());
            prefs.setMobileDataPlan(planBytes);

            try
            {
                getSsamfiApp().getUsageTracker().setMonthlyMobileUsage(usageBytes);
            }
            catch (Exception e)
            {
            }

            Context ctx = getActivity();
            // A resetDay of -1 leaves the stored reset day unchanged. The day is written only when
            // NetworkUtils reports reset days as enabled.
            if (NetworkUtils.isResetDayEnabled(ctx))
            {
                // 모바일 데이터면, 리셋 날짜를 변경해준다.
                if (resetDay != -1)
                {
                    UserPrefs.getInstance(getActivity()).setDataUsageResetDay(resetDay);
                }
            }

            Context context = getActivity();
            // Marking first setup as done is what makes MobileUsageCard.update leave its empty
            // branch on the reload below.
            boolean isUserSetUp = AppConfig2.getIsUserSetUpFirstUsage(context);
            if (false == isUserSetUp)
            {
                AppConfig2.setIsUserSetUpFirstUsage(context, true);
            }

            // 데이터 관련 정보 표시를 다시 로드해준다.
            loadUsage();


            // 서비스에 수동 입력을 알린다.
            try
            {
                SmartService3.startSmartServiceAction(getActivity(), "com.zennera.ssamfi.MOBILE_DATA_MANUAL_INSERTED_ACTION");
            }
            catch (Exception e)
            {
            }

            // The configuration-finish counterpart of the call made when the dialog was opened.
            setAppValues(R.string.ga_v2_data_diary, R.string.ga_v2_data_diary_info_action, R.string.ga_v2_data_diary_info_action_config_finish);
        }
        catch (Exception e)
        {
        }
    }
}
