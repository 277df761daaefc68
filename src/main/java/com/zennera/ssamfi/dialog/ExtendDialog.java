/*
 * Shows a message dialog with an optional main message, messages above and below it, and an image,
 * all taken from the argument bundle. The constructor seeds base-class keys that hide the header,
 * the footer divider and the neutral button; callers add content keys and button titles to that
 * same bundle before the view is created.
 */
package com.zennera.ssamfi.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zennera.wifi.R;

public class ExtendDialog extends BaseDialog {

    /**
     * NegativeTitle and PositiveTitle are not seeded, so those buttons stay invisible unless the
     * caller puts titles into getArguments().
     */
    public ExtendDialog() {

        final Bundle arguments = new Bundle();
        arguments.putString("Title", null);
        arguments.putBoolean("FooterDivider", false);
        arguments.putString("NeutralTitle", null);
        setArguments(arguments);
    }

    @Override
    protected View createContent(final LayoutInflater inflater) {

        final View view = inflater.inflate(R.layout.dialog_extend, null);

        final Bundle arguments = getArguments();
        if (arguments != null) {

            final String message = arguments.getString("KEY_CONTENT_MESSAGE");
            // Each text view is filled and made visible only for non-null, non-empty text;
            // otherwise it keeps the visibility it has in the layout.
            if (message != null && !message.isEmpty()) {

                final TextView messageView = (TextView) view.findViewById(R.id.extend_dialog_message);
                messageView.setText(message);

                if (messageView.getVisibility() != View.VISIBLE) {

                    messageView.setVisibility(View.VISIBLE);
                }
            }

            final String aboveSubMessage = arguments.getString("KEY_CONTENT_ABOVE_SUB_MESSAGE");
            if (aboveSubMessage != null && !aboveSubMessage.isEmpty()) {

                final TextView aboveSubMessageView = (TextView) view.findViewById(R.id.extend_dialog_above_sub_message);
                aboveSubMessageView.setText(aboveSubMessage);

                if (aboveSubMessageView.getVisibility() != View.VISIBLE) {

                    aboveSubMessageView.setVisibility(View.VISIBLE);
                }
            }

            final String belowSubMessage = arguments.getString("KEY_CONTENT_BELOW_SUB_MESSAGE");
            if (belowSubMessage != null && !belowSubMessage.isEmpty()) {

                final TextView belowSubMessageView = (TextView) view.findViewById(R.id.extend_dialog_below_sub_message);
                belowSubMessageView.setText(belowSubMessage);

                if (belowSubMessageView.getVisibility() != View.VISIBLE) {

                    belowSubMessageView.setVisibility(View.VISIBLE);
                }
            }

            // getInt returns 0 for a missing key, so with no image id the image is hidden with
            // GONE; a nonzero id is applied as the view's background, not as its image source.
            final int imageId = arguments.getInt("KEY_CONTENT_IMAGE_ID");
            if (imageId != 0) {

                final View imageView = view.findViewById(R.id.extend_dialog_image);
                imageView.setBackgroundResource(imageId);

            } else {

                view.findViewById(R.id.extend_dialog_image).setVisibility(View.GONE);
            }
        }

        return view;
    }
}
