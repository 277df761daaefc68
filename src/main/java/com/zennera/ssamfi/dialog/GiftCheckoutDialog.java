package com.zennera.ssamfi.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennera.ssamfi.helper.DisplayHelper;
import com.zennera.ssamfi.ui.ctrl.DisplayTextView;
import com.zennera.wifi.R;

/**
 * The two extra containers appear only if their listener is set before the view is created. A
 * listener set later still works but stays hidden.
 */
public class GiftCheckoutDialog extends BaseDialog {

    public interface CheckoutListener {
        public void onClick(final BaseDialog dialog);
    }

    public interface ReviewListener {
        public void onClick(final BaseDialog dialog);
    }

    private CheckoutListener checkoutListener = null;
    private ReviewListener reviewListener = null;

    public GiftCheckoutDialog() {

        final Bundle arguments = new Bundle();
        arguments.putString("Title", null);
        arguments.putBoolean("FooterDivider", true);
        // No button titles are set here, so every footer button is invisible unless the caller
        // adds a title.
        setArguments(arguments);
    }

    public void setCheckoutListener(final CheckoutListener listener) {

        this.checkoutListener = listener;
    }

    public void setReviewListener(final ReviewListener listener) {

        this.reviewListener = listener;
    }

    @Override
    protected View createContent(final LayoutInflater inflater) {

        final View view = inflater.inflate(R.layout.gift_checkout_dialog, null);

        final TextView messageView = (DisplayTextView) view.findViewById(R.id.gift_checkout_dialog_message);
        final TextView giftNameView = (TextView) view.findViewById(R.id.gift_checkout_dialog_gift_name);
        final ImageView giftImageView = (ImageView) view.findViewById(R.id.gift_checkout_dialog_gift_image);
        final TextView giftPriceView = (TextView) view.findViewById(R.id.gift_checkout_dialog_gift_price);

        final View kakaoLinkContainer = view.findViewById(R.id.gift_checkout_dialog_kakaolink_container);
        kakaoLinkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                if (checkoutListener != null) {

                    checkoutListener.onClick(GiftCheckoutDialog.this);
                }
            }
        });

        // This is checked once, at view creation, so set checkoutListener before showing the
        // dialog.
        if (checkoutListener != null) {

            kakaoLinkContainer.setVisibility(View.VISIBLE);
        }

        final View reviewContainer = view.findViewById(R.id.gift_checkout_dialog_review_container);
        reviewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                if (reviewListener != null) {

                    reviewListener.onClick(GiftCheckoutDialog.this);
                }
            }
        });

        // The same rule applies to reviewListener: it must be set before the view is created.
        if (reviewListener != null) {

            reviewContainer.setVisibility(View.VISIBLE);
        }

        final Bundle arguments = getArguments();

        // The cast throws if the image's parent is not a LinearLayout, and the catch then keeps
        // the layout's default size.
        try {

            final int giftType = arguments.getInt("KEY_GIFT_TYPE", 1);

            // Types 2 and 3 get a 100 dp image with a 22 dp top margin. A missing key reads as
            // type 1 and keeps the default size.
            if (giftType == 2 || giftType == 3) {

                // The view is not laid out yet, so editing its params in place takes effect on the
                // first layout.
                final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) giftImageView.getLayoutParams();
                params.height = DisplayHelper.dpToPx(getActivity(), 100);
                params.topMargin = DisplayHelper.dpToPx(getActivity(), 22);
            }
        } catch (final Exception ex) {
            // Keep the default layout
        }

        messageView.setText(arguments.getString("KEY_CONTENT_MESSAGE"));
        giftNameView.setText(arguments.getString("KEY_GIFT_NAME"));
        giftPriceView.setText(arguments.getString("KEY_GIFT_PRICE"));

        final String image = arguments.getString("KEY_GIFT_IMAGE_URL");
        final com.bumptech.glide.BitmapRequestBuilder container = com.bumptech.glide.Glide.with(getActivity())
                .load(image)
                .asBitmap();
        container.thumbnail(0.3f);
        container.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
        container.into(giftImageView);

        return view;
    }
}
