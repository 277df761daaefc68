/*
 * Shows the text under KEY_CONTENT_MESSAGE in the base frame with the header hidden, the footer
 * divider shown, and the neutral and negative buttons invisible, so only the positive button can
 * appear.
 */
package com.zennera.ssamfi.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zennera.wifi.R;

public class GiftBoxDialog extends BaseDialog {

    /**
     * Static and not final, so assigning it changes the key that every instance reads.
     */
    public static String contentMessageKey = "KEY_CONTENT_MESSAGE";

    public GiftBoxDialog() {

        final Bundle arguments = new Bundle();
        arguments.putString("Title", null);
        arguments.putBoolean("FooterDivider", true);
        arguments.putString("NeutralTitle", null);
        arguments.putString("NegativeTitle", null);

        setArguments(arguments);
    }

    @Override
    protected View createContent(final LayoutInflater inflater) {

        final View view = inflater.inflate(R.layout.gift_box_dialog, null);

        final TextView contentView = (TextView) view.findViewById(R.id.gift_box_dialog_content);

        final Bundle arguments = getArguments();
        if (arguments != null) {

            // A missing message reads as null, which the TextView shows as empty text.
            contentView.setText(arguments.getString(contentMessageKey));
        }

        return view;
    }
}
