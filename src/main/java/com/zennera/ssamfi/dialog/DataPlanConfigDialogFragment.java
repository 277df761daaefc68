/*
 * Builds the monthly data plan dialog. It loads the stored plan size, the current period's mobile
 * usage and the reset day, and shows them in a DataPlanConfigView. On confirm it validates the
 * input and leaves the results in planBytes, usageBytes and resetDay before the base positive
 * handler runs. createContent(LayoutInflater) builds the view and focuses the plan field, and
 * onPositiveClick later reads the values back through the view's getters. The inner view owns the
 * inputs, reformats typed numbers with grouping separators and opens NumberPickerDialogFragment
 * pickers for the units and the reset day. Unit indexes stored in the view are one-based, matching
 * the pickers' minimum of 1, while indexOfSizeUnit returns zero-based positions.
 */
package com.zennera.ssamfi.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennera.ssamfi.database.MonthlyDataUsageDao;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.NetworkUtils;
import com.zennera.ssamfi.user.AppConfig2;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.wifi.R;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class DataPlanConfigDialogFragment extends BaseDialog {

    /**
     * Results read by the positive listener; only onPositiveClick assigns them, and -1 means not
     * set.
     */
    public long planBytes = -1;
    public long usageBytes = -1;
    /**
     * Stays -1 when the reset day feature is disabled, because only the enabled branch of
     * onPositiveClick assigns it.
     */
    public int resetDay = -1;

    /**
     * Null until createContent runs; while it is null, onPositiveClick returns without doing
     * anything.
     */
    private DataPlanConfigView configView = null;

    /**
     * Prefills the view from stored settings: the plan size from UserPrefs, usage from the monthly
     * usage row for the current reset count, and the reset day if that feature is on.
     */
    private View createContent() {
        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);

        configView = new DataPlanConfigView(getActivity());
        configView.setTitle(getString(R.string.main_monthly_plan_config_title));

        long planBytes =
            UserPrefs.getInstance(getActivity()).getMobileDataPlan();

        // Keeps the displayed unit between MB and GB, so a plan measured in KB is shown in MB and
        // one in TB or above is shown in GB.
        String planUnit = CommonUtils.getSizeUnit(planBytes);
        if (CommonUtils.indexOfUnit(planUnit) < CommonUtils.indexOfUnit("MB"))
            planUnit = "MB";
        if (CommonUtils.indexOfUnit(planUnit) >= CommonUtils.indexOfUnit("TB"))
            planUnit = "GB";

        // Formats the byte count in the chosen unit; indexOfUnit gives CommonUtils' own unit
        // position, which is separate from the view's unit arrays.
        String planValue = CommonUtils.formatSizeValue(planBytes, CommonUtils.indexOfUnit(planUnit));
        int planUnitIndex = configView.indexOfSizeUnit(planUnit);

        // A stored 100 GB plan is shown as the last plan option instead of a number; after
        // setPlanUnitIndex's one-based shift, the stored index equals planUnits.length, which is
        // the value onPositiveClick maps back to "100GB".
        if (planValue.equals("100") && planUnit.equals("GB")) {
            planValue = configView.planUnits[configView.planUnits.length - 1];
            planUnitIndex = configView.planUnits.length - 1;
        }

        configView.setPlanValue(planValue);
        configView.setPlanUnitIndex(planUnitIndex);

        long usageBytes = 0;
        // Any exception while loading the usage row leaves usageBytes at 0, so the usage field
        // still shows a value.
        try {
            MonthlyDataUsageDao dao = new MonthlyDataUsageDao(getActivity());

            usageBytes = dao.findById(AppConfig2.getDataUsageResetCount(getActivity())).getMobileBytes();
        }
        catch (Exception e) {
        }

        // Applies the same MB to GB display range as the plan.
        String usageUnit = CommonUtils.getSizeUnit(usageBytes);
        if (CommonUtils.indexOfUnit(usageUnit) < CommonUtils.indexOfUnit("MB"))
            usageUnit = "MB";
        if (CommonUtils.indexOfUnit(usageUnit) >= CommonUtils.indexOfUnit("TB"))
            usageUnit = "GB";

        String usageValue = CommonUtils.formatSizeValue(usageBytes, CommonUtils.indexOfUnit(usageUnit));
        int usageUnitIndex = configView.indexOfSizeUnit(usageUnit);

        configView.setUsageValue(usageValue);
        configView.setUsageUnitIndex(usageUnitIndex);

        // A stored reset day of 0 counts as unset, and the reset field keeps its layout default.
        if (NetworkUtils.isResetDayEnabled(getActivity())) {
            String resetDay =
                String.valueOf(UserPrefs.getInstance(getActivity()).getDataUsageResetDay());

            if (!resetDay.equals("0")) {
                configView.resetDayView.setText(resetDay);
                configView.resetUnitView.setText(getString(R.string.login_register_info_reset_day_list_title));
            }
        }

        view.addView(configView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return view;
    }

    // Focuses the input, optionally selecting its text and showing the soft keyboard
    private void focusInput(EditText inputView, boolean showIme, boolean isPlan) {
        inputView.requestFocus();
        // Selecting all the text lets the user overwrite the rejected value by typing; every
        // caller in this class passes true.
        if(isPlan) {
            inputView.selectAll();
        }
        if (showIme)
            ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected View createContent(LayoutInflater inflater) {
        // Ignores the inflater and builds the content in code.
        View view = createContent();
        // Puts the plan field in focus first, and the window mode below makes the soft keyboard
        // appear when the dialog opens.
        if (null != configView)
            configView.planValueInput.requestFocus(View.FOCUS_RIGHT);
        getDialog().getWindow()
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return view;
    }

    @Override
    protected void onPositiveClick() {

        if (null == configView)
            return;

        String planValueStr = configView.getPlanValue();
        String usageValueStr = configView.getUsageValue();

        // The getters trim the text, so whitespace-only input also counts as empty here.
        if (null == planValueStr || planValueStr.isEmpty()) {
            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_SsamFi_Dialog))
                    .setMessage(R.string.main_monthly_usage_input_warning01)
                    .setPositiveButton(android.R.string.yes, null)
                    .show();
            focusInput(configView.planValueInput, true, true);
            return;
        }

        if (null == usageValueStr || usageValueStr.isEmpty()) {
            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_SsamFi_Dialog))
                    .setMessage(R.string.main_monthly_usage_input_warning01)
                    .setPositiveButton(android.R.string.yes, null)
                    .show();
            focusInput(configView.usageValueInput, true, true);
            return;
        }

        //빈값이 아니면
        if (configView.getPlanUnitIndex() < 0) {
            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_SsamFi_Dialog))
                    .setMessage(R.string.main_monthly_usage_input_warning02)
                    .setPositiveButton(android.R.string.yes, null)
                    .show();
            return;
        }

        if (configView.getUsageUnitIndex() < 0) {
            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_SsamFi_Dialog))
                    .setMessage(R.string.main_monthly_usage_input_warning02)
                    .setPositiveButton(android.R.string.yes, null)
                    .show();
            return;
        }

        //저장 위해 parsing
        String monthlyUnit = null;
        // The unit index is one-based, so planUnits.length means the last option, which stands for
        // 100 GB as a whole. Any other index uses entry index-1 as the unit suffix.
        if (configView.getPlanUnitIndex() == configView.planUnits.length) {
            monthlyUnit = "100GB";
        } else {
            // Commas are stripped because formatNumberInput inserts grouping separators; for
            // example "1,024" with unit "MB" becomes "1024MB" for parsing.
            monthlyUnit = configView.getPlanValue().replaceAll(",", "")
                    + configView.planUnits[configView.getPlanUnitIndex() - 1];
        }

        planBytes = CommonUtils.parseSizeToBytes(monthlyUnit);
        String usageUnit =
                configView.getUsageValue().replaceAll(",", "")
                        + configView.fileSizeUnits[configView.getUsageUnitIndex() - 1];
        usageBytes = CommonUtils.parseSizeToBytes(usageUnit);

        // The plan must be at least 1 MB and below 10 TB. Usage below checks only the upper bound,
        // so zero usage is accepted.
        if (planBytes < CommonUtils.parseSizeToBytes("1MB")
                || planBytes >= CommonUtils.parseSizeToBytes("10TB")) {
            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_SsamFi_Dialog))
                    .setMessage(R.string.main_monthly_usage_input_warning03)
                    .setPositiveButton(android.R.string.yes, null)
                    .show();
            focusInput(configView.planValueInput, true, true);
            return;
        }

        if (usageBytes >= CommonUtils.parseSizeToBytes("10TB")) {
            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_SsamFi_Dialog))
                    .setMessage(R.string.main_monthly_usage_input_warning03)
                    .setPositiveButton(android.R.string.yes, null)
                    .show();
            focusInput(configView.usageValueInput, true, true);
            return;
        }

        // If parsing produced -1, the save stops after logging a stack trace, and no alert is
        // shown.
        if (planBytes == -1 || usageBytes == -1) {
            try {
                throw new Exception();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (NetworkUtils.isResetDayEnabled(getActivity())) {
            String resetDayValue = configView.getResetDay();
            if (null == resetDayValue || resetDayValue.isEmpty()) {

                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_SsamFi_Dialog))
                    .setMessage(R.string.login_register_info_reset_day_warning01)
                    .setPositiveButton(android.R.string.yes, null)
                    .show();
                return;
            }
            // Days above 28 are capped at 28; for example, picking 31 stores 28.
            resetDay = Integer.valueOf(resetDayValue) <= 28 ? Integer.valueOf(resetDayValue) : 28;

            if (resetDay == -1) {
                try {
                    throw new Exception();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }

        // Reached only when every check passes, with planBytes, usageBytes and resetDay already
        // set for the listener.
        super.onPositiveClick();
    }

    /**
     * Compound view inflated into itself that holds the plan, usage and reset inputs. Plan units
     * come from the data_plan_unit array and usage units from file_size_unit.
     */
    private class DataPlanConfigView extends RelativeLayout {

        private TextView titleView = null;
        private EditText planValueInput = null;
        private TextView planUnitView = null;
        private EditText usageValueInput = null;
        private TextView usageUnitView = null;
        private TextView resetDayView = null;
        private TextView resetUnitView = null;

        public String[] planUnits;
        public String[] fileSizeUnits;

        private int planUnitIndex = -1;     // 월 사용량 제한 설정 항목의 단위 인덱스
        /**
         * One-based index into fileSizeUnits, set by setUsageUnitIndex or the usage picker; -1
         * until one of them runs.
         */
        private int usageUnitIndex = -1;

        public DataPlanConfigView(Context context) {
            super(context);

            initViews();
        }

        private void initViews() {

            // Both arrays must load before anything else in the view reads them: indexOfSizeUnit
            // and both setUnitIndex methods index into fileSizeUnits.
            planUnits = getContext().getResources().getStringArray(R.array.data_plan_unit);
            fileSizeUnits = getContext().getResources().getStringArray(R.array.file_size_unit);

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.dialog_monthly_data_usage_alert_content, this, true);

            titleView = (TextView) findViewById(R.id.dialog_monthly_data_usage_alert_content_title);

            planValueInput = (EditText) findViewById(R.id.dialog_monthly_data_usage_alert_content_plan_value);
            planUnitView = (TextView) findViewById(R.id.dialog_monthly_data_usage_alert_content_plan_unit);

            usageValueInput = (EditText) findViewById(R.id.dialog_monthly_data_usage_alert_content_usage_value);
            usageUnitView = (TextView) findViewById(R.id.dialog_monthly_data_usage_alert_content_usage_unit);

            // Reformats on every change. Because formatNumberInput calls setText, the watcher
            // fires again; it stops because the second pass finds the text already formatted.
            planValueInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    formatNumberInput(planValueInput, s);
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            usageValueInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    formatNumberInput(usageValueInput, s);
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // The reset views are looked up only when the feature is enabled, so otherwise
            // resetDayView stays null and getResetDay returns an empty string.
            if (NetworkUtils.isResetDayEnabled(getContext())) {
                findViewById(R.id.dialog_monthly_data_usage_alert_content_reset_container)
                        .setVisibility(View.VISIBLE);

                resetDayView = (TextView) findViewById(R.id.dialog_monthly_data_usage_alert_content_reset_value);
                resetUnitView = (TextView) findViewById(R.id.dialog_monthly_data_usage_alert_content_reset_unit);

                resetDayView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showResetDayPicker();
                    }
                });

                resetUnitView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showResetDayPicker();
                    }
                });
            }

            // Opens a picker over planUnits with values 1 to planUnits.length, starting at 2. The
            // picked value is stored directly as the one-based planUnitIndex.
            planUnitView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    NumberPickerDialogFragment dialogFrag = new NumberPickerDialogFragment();
                    dialogFrag.setMinValue(1)
                            .setMaxValue(planUnits.length)
                            .setValue(2)
                            .setDisplayedValues(planUnits);

                    Bundle data = new Bundle();
                    data.putBoolean("FooterDivider", false);
                    data.putString("PositiveTitle", view.getContext().getString(android.R.string.yes));
                    data.putString("NegativeTitle", view.getContext().getString(android.R.string.no));
                    dialogFrag.setArguments(data);

                    dialogFrag.setPositiveListener(new ButtonListener() {
                        @Override
                        public void onClick(BaseDialog dialog) {
                            int selectedIndex = ((NumberPickerDialogFragment) dialog).getValue();
                            // Choosing the last option fills the value field with that option's
                            // label and puts the spinner hint on the unit view.
                            if (selectedIndex == planUnits.length) {
                                planValueInput.setText(planUnits[selectedIndex - 1]);
                                ((TextView)view).setText(view.getContext().getString(R.string.ctrl_spinner_hint));
                            }
                            else {
                                // Leaving the last option: clear its text unless it is a number
                                if(planUnitIndex == planUnits.length) {
                                    // Keeps text that is digits with at most one '.' or ','
                                    // followed by up to two digits, such as "12.5"; anything else,
                                    // such as the last option's label, is cleared.
                                    if (!Pattern.matches("^[0-9]*([\\.,]{1}[0-9]{0,2}){0,1}$", planValueInput.getText().toString())) {
                                        planValueInput.setText("");
                                    }
                                }

                                ((TextView) view).setText(planUnits[selectedIndex - 1]);
                            }

                            planUnitIndex = selectedIndex;
                            dialog.dismiss();
                        }
                    });
                    // The picker cannot be dismissed by tapping outside, and it is retained across
                    // configuration changes.
                    dialogFrag.setCancelable(false);
                    dialogFrag.setRetainInstance(true);
                    dialogFrag.show(getFragmentManager(), "DataPlanConfigPlanUnitDialogFragment");
                }
            });

            // Usage unit picker over fileSizeUnits; it stores the one-based choice and shows the
            // chosen label. It uses the same fragment tag as the plan picker.
            usageUnitView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    NumberPickerDialogFragment dialogFrag = new NumberPickerDialogFragment();
                    dialogFrag.setMinValue(1)
                            .setMaxValue(fileSizeUnits.length)
                            .setValue(2)
                            .setDisplayedValues(fileSizeUnits);

                    Bundle data = new Bundle();
                    data.putBoolean("FooterDivider", false);
                    data.putString("PositiveTitle", view.getContext().getString(android.R.string.yes));
                    data.putString("NegativeTitle", view.getContext().getString(android.R.string.no));
                    dialogFrag.setArguments(data);

                    dialogFrag.setPositiveListener(new ButtonListener() {
                        @Override
                        public void onClick(BaseDialog dialog) {
                            int selectedIndex = ((NumberPickerDialogFragment) dialog).getValue();

                            ((TextView) view).setText(fileSizeUnits[selectedIndex - 1]);
                            usageUnitIndex = selectedIndex;

                            dialog.dismiss();
                        }
                    });
                    dialogFrag.setCancelable(false);
                    dialogFrag.setRetainInstance(true);
                    dialogFrag.show(getFragmentManager(), "DataPlanConfigPlanUnitDialogFragment");
                }
            });
        }

        /**
         * Rewrites the field with grouping separators, e.g. "1234" becomes "1,234" in a locale
         * that groups with commas. Text with a '.' is rewritten only once its fraction is nonzero,
         * so typing "12." or "12.0" is not collapsed to "12". The pattern keeps up to three
         * fraction digits.
         */
        private void formatNumberInput(EditText editText, CharSequence s){
            try {
                if(s.toString().length()>0) {
                    String stringVal = s.toString();
                    if(s.toString().contains(".")) {
                        if(hasNonZeroDecimal(s.toString())) {
                            stringVal = formatNumber("###,###.###", Double.parseDouble(s.toString().replace(",", "")));
                        }
                    }
                    else{
                        stringVal = formatNumber("###,###.###", Double.parseDouble(s.toString().replace(",", "")));
                    }
                    if(!editText.getText().toString().equals(stringVal)&& stringVal.length() > 0){
                        editText.setText(stringVal);
                        // Moves the caret to the end, since setText would otherwise leave it at
                        // the start.
                        editText.setSelection(editText.getText().length());
                    }

                }
            }catch(NumberFormatException e){
            }catch(NullPointerException e){
                e.printStackTrace();
            }
        }

        /**
         * Offers plain numbers 1 to 31; days above 28 are later capped by onPositiveClick.
         */
        private void showResetDayPicker() {
            NumberPickerDialogFragment dialogFrag = new NumberPickerDialogFragment();
            dialogFrag.setMinValue(1)
                .setMaxValue(31)
                .setValue(1)
                .setDisplayedValues(null);

            Bundle data = new Bundle();
            data.putBoolean("FooterDivider", false);
            data.putString("PositiveTitle", getString(android.R.string.yes));
            data.putString("NegativeTitle", getString(android.R.string.no));
            dialogFrag.setArguments(data);

            dialogFrag.setPositiveListener(new ButtonListener() {
                @Override
                public void onClick(BaseDialog dialog) {
                    int selectedIndex = ((NumberPickerDialogFragment) dialog).getValue();

                    // These views exist only when the reset day feature is enabled.
                    if (null != resetDayView && null != resetUnitView) {
                        resetDayView.setText(String.valueOf(selectedIndex));
                        resetUnitView.setText(
                                getResources().getString(R.string.login_register_info_reset_day_list_title));
                    }

                    dialog.dismiss();
                }
            });
            dialogFrag.setCancelable(false);
            dialogFrag.setRetainInstance(true);
            dialogFrag.show(getFragmentManager(), "DataPlanConfigResetUnitDialogFragment");
        }

        /**
         * Splits on '.' and checks whether the fraction part is above zero: "3.05" gives true,
         * "3.0" gives false, and "3." gives false because split drops the trailing empty part. A
         * non-numeric fraction makes parseInt throw NumberFormatException, which formatNumberInput
         * catches.
         */
        public boolean hasNonZeroDecimal( String value ) {
            String[] splitter = value.toString().split("\\.");
            if ( splitter.length > 1 && Integer.parseInt( splitter[1] ) > 0 ) {
                return true;
            } else {
                return false;
            }
        }


        public String formatNumber(String pattern, double val) {
            // DecimalFormat(pattern) uses the default locale's symbols, so the separators follow
            // the device locale.
            DecimalFormat df = new DecimalFormat(pattern);
            return df.format(val);
        }

        public int getPlanUnitIndex() {
            return this.planUnitIndex;
        }

        public int getUsageUnitIndex() {
            return this.usageUnitIndex;
        }

        public String getPlanValue() {
            return planValueInput.getText().toString().trim();
        }

        public String getResetDay() {
            return null != resetDayView ? resetDayView.getText().toString().trim() : "";
        }

        public String getUsageValue() {
            return usageValueInput.getText().toString().trim();
        }

        /**
         * Returns the zero-based position of the unit in fileSizeUnits, or -1 if it is absent. It
         * is used for both the plan and the usage unit.
         */
        public int indexOfSizeUnit(String unit) {
            int numElements = fileSizeUnits.length;
            for (int idx = 0; idx < numElements; idx++) {
                if (unit.equals(fileSizeUnits[idx]))
                    return idx;
            }
            return -1;
        }

        /**
         * Takes a zero-based index and stores it one-based. For example, 2 is stored as 3 and
         * labelled fileSizeUnits[2], while -1 is stored as 0; the failed lookup then shows the
         * spinner hint.
         */
        public void setPlanUnitIndex(int index) {

            if (null != planUnitView)
                index++;
            try {
            planUnitIndex = index;
                planUnitView.setText(fileSizeUnits[--index]);
            }catch (ArrayIndexOutOfBoundsException ex){
                planUnitView.setText(getString(R.string.ctrl_spinner_hint));
            }
        }

        public void setPlanValue(String planValue) {
            if (null != planValueInput)
                planValueInput.setText(planValue);
        }

        public void setTitle(String title) {
            if (null != titleView)
                titleView.setText(title);
        }

        /**
         * Same one-based shift as setPlanUnitIndex, but an out-of-range index only logs the
         * exception and leaves the label unchanged.
         */
        public void setUsageUnitIndex(int index) {

            if (null != usageUnitView)
                index++;
            try {
                usageUnitIndex = index;
                usageUnitView.setText(fileSizeUnits[--index]);
            }catch(ArrayIndexOutOfBoundsException ex){
                ex.printStackTrace();
            }
        }

        public void setUsageValue(String usageValue) {
            if (null != usageValueInput)
                usageValueInput.setText(usageValue);
        }
    }

}
