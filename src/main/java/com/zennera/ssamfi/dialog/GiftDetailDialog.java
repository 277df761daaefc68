/*
 * Shows an optional title and message inside the content area, with the base header hidden, the
 * footer divider hidden and the neutral button invisible by default.
 */
package com.zennera.ssamfi.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zennera.wifi.R;

public class GiftDetailDialog extends BaseDialog {

    /**
     * Only NegativeTitle and PositiveTitle are left for the caller to add to getArguments();
     * without them those buttons stay invisible as well.
     */
    public GiftDetailDialog() {

        final Bundle arguments = new Bundle();
        arguments.putString("Title", null);
        arguments.putBoolean("FooterDivider", false);
        arguments.putString("NeutralTitle", null);
        setArguments(arguments);
    }

    @Override
    protected View createContent(final LayoutInflater inflater) {

        final View view = inflater.inflate(R.layout.gift_detail_dialog, null);

        final Bundle arguments = getArguments();
        if(arguments != null) {

            final String title = arguments.getString("KEY_CONTENT_TITLE");
            // The title and message views are filled and shown only for non-null, non-empty text;
            // otherwise they keep the layout's visibility.
            if(title != null && !title.isEmpty()) {

                final TextView titleView = (TextView)view.findViewById(R.id.gift_detail_dialog_title);
                titleView.setText(title);

                if(titleView.getVisibility() != View.VISIBLE) {

                    titleView.setVisibility(View.VISIBLE);
                }
            }

            final String message = arguments.getString("KEY_CONTENT_MESSAGE");
            if(message != null && !message.isEmpty()) {

                final TextView messageView = (TextView)view.findViewById(R.id.gift_detail_dialog_message);
                messageView.setText(message);

                if(messageView.getVisibility() != View.VISIBLE) {

                    messageView.setVisibility(View.VISIBLE);
                }
            }
        }

        return view;
    }
}
