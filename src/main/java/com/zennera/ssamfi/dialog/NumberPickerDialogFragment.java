/*
 * Wraps an Android NumberPicker in a BaseDialog. The chained setters only record values, and
 * createContent copies them into the picker. They must therefore be called before the dialog
 * shows, and getValue works only after createContent has created the picker. If displayed values
 * are given, the maximum becomes their count and setMaxValue is ignored.
 */
package com.zennera.ssamfi.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.zennera.wifi.R;

public class NumberPickerDialogFragment extends BaseDialog {

    private int minValue;
    private int maxValue;
    private int currentValue;
    private String[] displayedValues = null;
    private NumberPicker picker = null;

    public int getValue() { return picker.getValue(); }

    public NumberPickerDialogFragment setValue(int value) {
        this.currentValue = value;
        return this;
    }

    public NumberPickerDialogFragment setMaxValue(int value) {
        this.maxValue = value;
        return this;
    }

    public NumberPickerDialogFragment setMinValue(int value) {
        this.minValue = value;
        return this;
    }

    public NumberPickerDialogFragment setDisplayedValues(String[] value) {
        this.displayedValues = value;
        return this;
    }

    @Override
    protected View createContent(LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.ctrl_numberpicker, null);
        picker = (NumberPicker)view.findViewById(R.id.ctrl_numberpicker);

        picker.setMinValue(minValue);
        if (displayedValues != null) {
            picker.setMaxValue(displayedValues.length);
            picker.setDisplayedValues(displayedValues);
        }
        else {
            picker.setMaxValue(maxValue);
        }
        picker.setValue(currentValue);
        // Wrapping is off so the list stops at both ends. Blocking descendant focus keeps the
        // picker's text field from taking focus and opening the keyboard.
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        return view;
    }
}
