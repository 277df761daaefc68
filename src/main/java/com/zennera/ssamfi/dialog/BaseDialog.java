/*
 * Provides a shared frame for the app's fragment dialogs: a header with a title, a content area
 * that each subclass fills through createContent, and a footer with neutral, negative and positive
 * buttons. onCreateView inflates the frame, wires the three buttons, inserts the subclass content,
 * then applies the optional argument keys Title, FooterDivider, Footer, NeutralTitle,
 * NegativeTitle and PositiveTitle. Button clicks go through overridable onXxxClick methods to the
 * matching ButtonListener. The view fields stay null until onCreateView runs, so the public title
 * setters work only after that.
 */
package com.zennera.ssamfi.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zennera.wifi.R;

public abstract class BaseDialog extends DialogFragment {

    public interface ButtonListener {
        void onClick(BaseDialog dialog);
    }

    protected View headerView = null;

    protected TextView titleView = null;

    protected Button neutralButton = null;
    protected Button negativeButton = null;
    protected Button positiveButton = null;

    protected ButtonListener positiveListener = null;
    protected ButtonListener negativeListener = null;
    protected ButtonListener neutralListener = null;

    /**
     * Null or empty text hides the whole header with GONE, so it leaves no space; this must run
     * after onCreateView, because headerView and titleView are null before then.
     */
    public void setTitle(final String title) {

        if (title == null || title.isEmpty()) {

            headerView.setVisibility(View.GONE);

        } else {

            headerView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }


    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // FEATURE_NO_TITLE is requested here, before any content is set, as the window requires;
        // the fragment later installs the view from onCreateView, whose own header stands in for
        // the system title.
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.dialog_display, container);
        headerView = view.findViewById(R.id.dialog_header);
        final View footerView = view.findViewById(R.id.dialog_footer);

        titleView = (TextView) view.findViewById(R.id.dialog_header_title);

        neutralButton = (Button) view.findViewById(R.id.dialog_neutral_btn);
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                onNeutralClick();
            }
        });

        negativeButton = (Button) view.findViewById(R.id.dialog_negative_btn);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                onNegativeClick();
            }
        });

        positiveButton = (Button) view.findViewById(R.id.dialog_positive_btn);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                onPositiveClick();
            }
        });

        // Subclass content is built before the arguments below are applied, so createContent
        // cannot rely on the header or button state; each subclass reads getArguments itself.
        final ViewGroup viewContainer = (ViewGroup) view.findViewById(R.id.dialog_view_container);
        viewContainer.addView(createContent(inflater));

        // With no arguments none of this runs, and the header, divider, footer and buttons keep
        // the layout's defaults.
        final Bundle arguments = getArguments();
        if (arguments != null) {

            final String title = arguments.getString("Title");
            setTitle(title);

            // A missing FooterDivider or Footer key defaults to true, so only an explicit false
            // hides that part.
            final boolean footerDivider = arguments.getBoolean("FooterDivider", true);
            if (footerDivider == false) {

                // footer divider를 감춘다.
                view.findViewById(R.id.dialog_footer_divider).setVisibility(View.GONE);
            }

            final boolean footer = arguments.getBoolean("Footer", true);
            if (footer == false) {

                footerView.setVisibility(View.GONE);
            }

            // A missing button title reads as null and makes the button INVISIBLE; an empty string
            // still shows an empty button.
            final String neutralTitle = arguments.getString("NeutralTitle");
            setNeutralTitle(neutralTitle);

            final String negativeTitle = arguments.getString("NegativeTitle");
            setNegativeTitle(negativeTitle);

            final String positiveTitle = arguments.getString("PositiveTitle");
            setPositiveTitle(positiveTitle);
        }

        return view;
    }

    @Override
    public void onDestroyView() {

        final Dialog dialog = getDialog();
        // Clear the dismiss message of a retained dialog
        if ((dialog != null) && getRetainInstance()) {

            // Without this, the dismiss message sent when the old window is torn down during a
            // configuration change would reach the retained fragment and remove it.
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }


    protected abstract View createContent(final LayoutInflater inflater);

    /**
     * Dismisses before notifying, so the listener gets an already dismissed dialog; onNeutralClick
     * uses the same order.
     */
    protected void onNegativeClick() {

        dismiss();

        if (negativeListener != null) {

            negativeListener.onClick(BaseDialog.this);
        }
    }

    protected void onNeutralClick() {

        dismiss();

        if (neutralListener != null) {

            neutralListener.onClick(BaseDialog.this);
        }
    }

    /**
     * Unlike the other two buttons, a positive listener replaces the automatic dismiss, so the
     * dialog stays open until the listener dismisses it.
     */
    protected void onPositiveClick() {

        if (positiveListener == null) {

            dismiss();

        } else {

            positiveListener.onClick(BaseDialog.this);
        }
    }

    /**
     * Null hides the button with INVISIBLE rather than GONE, so it still takes its space in the
     * footer; like setTitle, this needs the views from onCreateView.
     */
    public void setNegativeTitle(final String title) {

        if (title == null) {

            negativeButton.setVisibility(View.INVISIBLE);

        } else {

            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(title);
        }
    }

    public void setNeutralTitle(final String title) {

        if (title == null) {

            neutralButton.setVisibility(View.INVISIBLE);

        } else {

            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setText(title);
        }
    }

    /**
     * Listener fields are read at click time, so they may be set before or after the view exists.
     */
    public void setNegativeListener(final ButtonListener listener) {

        negativeListener = listener;
    }

    public void setNeutralListener(final ButtonListener listener) {

        neutralListener = listener;
    }

    public void setPositiveListener(final ButtonListener listener) {

        positiveListener = listener;
    }

    public void setPositiveTitle(final String title) {

        if (title == null) {

            positiveButton.setVisibility(View.INVISIBLE);

        } else {

            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(title);
        }
    }
}
