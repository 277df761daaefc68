/*
 * A warning panel inflated from ctrl_warning_view with an icon, title, subtitle and refresh label,
 * set up through chainable setters that each return the view. Text setters hide their label when
 * given null or empty text and show it otherwise. The Translated variants first pass the string
 * through CommonUtils.underline and fall back to the plain text if that throws. The view's tag
 * marks its current state and is reset to defaultTag on creation and whenever the view is hidden.
 */
package com.zennera.ssamfi.ui.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.wifi.R;

public class WarningView extends LinearLayout {
    public static int iconState = 2;
    public WarningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews()
    {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the layout's children directly under this LinearLayout, so the lookups below
        // find them.
        layoutInflater.inflate(R.layout.ctrl_warning_view, this, true);
        icon = findViewById(R.id.warning_icon);
        title = findViewById(R.id.warning_title);
        subtitle = findViewById(R.id.warning_subtitle);
        refreshView = findViewById(R.id.warning_refresh);

        this.setTag(defaultTag);
    }

    private ImageView icon = null;
    private TextView title = null;
    private TextView subtitle = null;
    private TextView refreshView = null;
    /**
     * Static, so one value serves as the reset tag for every WarningView.
     */
    public static int defaultTag = 0;
    // Tag of the error state, whose tap reloads (EventFragment); the empty state uses 100.
    public static final int ERROR_TAG = 1;

    public WarningView setIconResource(int resource)
    {
        try {
            icon.setBackgroundResource(resource);
        }catch (Exception e) { if(icon != null) icon.setVisibility(GONE); }
        return this;
    }

    public WarningView setRefreshText(int id)
    {
        setRefreshText(this.getContext().getString(id));
        return this;
    }

    public WarningView setRefreshText(CharSequence text)
    {
        try {
            // Empty text hides the label; any exception, for instance from a null child view, is
            // swallowed so the chain continues.
            if(text == null || text.toString().isEmpty()) refreshView.setVisibility(GONE); else {
                refreshView.setText(text);
                // Re-shows a label hidden by an earlier empty call.
                if(refreshView.getVisibility() != VISIBLE)
                    refreshView.setVisibility(VISIBLE);
            }
        }catch (Exception e) { }
        return this;
    }

    /**
     * Resolves the ID to a string, then follows the String overload's path.
     */
    public WarningView setRefreshTextTranslated(int id)
    {
        try {
            String string = this.getContext().getString(id);
            setRefreshTextTranslated(string);
        }catch (Exception e)
        {
            setRefreshText(id);
        }
        return this;
    }

    public WarningView setRefreshTextTranslated(String string)
    {
        try {
            // If CommonUtils.underline throws, the same string is set without that treatment.
            setRefreshText(CommonUtils.underline(string));
        }catch (Exception e)
        {
            setRefreshText(string);
        }
        return this;
    }

    public WarningView setSubtitleTranslated(int id)
    {
        try {
            String string = this.getContext().getString(id);
            setSubtitleTranslated(string);
        }catch (Exception e)
        {
            setSubtitle(id);
        }
        return this;
    }

    public WarningView setSubtitleTranslated(String string)
    {
        try {
            setSubtitle(CommonUtils.underline(string));
        }catch (Exception e)
        {
            setSubtitle(string);
        }
        return this;
    }

    public WarningView setSubtitle(int id)
    {
        setSubtitle(this.getContext().getString(id));
        return this;
    }

    public WarningView setSubtitle(CharSequence text)
    {
        try {
            if(text == null || text.toString().isEmpty()) subtitle.setVisibility(GONE); else {
                subtitle.setText(text);
                if(subtitle.getVisibility() != VISIBLE)
                    subtitle.setVisibility(VISIBLE);
            }
        }catch (Exception e) { }
        return this;
    }

    public WarningView setTitle(int id)
    {
        setTitle(this.getContext().getString(id));
        return this;
    }

    public WarningView setTitle(CharSequence text)
    {
        try {
            if(text == null || text.toString().isEmpty()) title.setVisibility(GONE); else {
                title.setText(text);
                if(title.getVisibility() != VISIBLE)
                    title.setVisibility(VISIBLE);
            }
        }catch (Exception e) { }
        return this;
    }

    @Override
    public void setVisibility(int visibility) {
        // Any hiding, GONE or INVISIBLE, clears the state tag before the visibility change takes
        // effect.
        if(visibility != VISIBLE)
            this.setTag(defaultTag);
        super.setVisibility(visibility);
    }
}
