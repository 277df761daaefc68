/*
 * Shows a single image loaded by Glide from the URL under KEY_CONTENT_IMAGE, with a progress bar
 * shown until the load finishes. When the URL or the whole bundle is missing, the bundled default
 * image is shown and the progress bar is hidden at once. No arguments are seeded here, so any
 * title or button labels must come from the caller.
 */
package com.zennera.ssamfi.dialog;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zennera.wifi.R;

public class ExtraPointDialog extends BaseDialog {

    /**
     * Kept as fields so the Glide callbacks, which run after createContent has returned, can
     * update them.
     */
    private ImageView imageView = null;
    private ProgressBar progressBar = null;

    @Override
    protected View createContent(LayoutInflater inflater) {

        final View view = inflater.inflate(R.layout.extra_point_dialog, null);

        imageView = (ImageView) view.findViewById(R.id.extra_point_dialog_image);
        progressBar = (ProgressBar) view.findViewById(R.id.extra_point_dialog_loading);

        final Bundle arguments = getArguments();
        if (arguments != null) {

            final String imageUrl = arguments.getString("KEY_CONTENT_IMAGE");
            if (imageUrl != null && !imageUrl.isEmpty()) {

                final com.bumptech.glide.BitmapTypeRequest<String> drawableTypeRequest = com.bumptech.glide.Glide.with(getContext())
                        .load(imageUrl)
                        .asBitmap();
                // Glide builder calls return the same builder, so these separate statements still
                // configure the request that into() starts; thumbnail(0.3f) first loads a version
                // at 30% of the full size.
                drawableTypeRequest.placeholder(R.drawable.extra_point_default);
                drawableTypeRequest.thumbnail(0.3f);
                drawableTypeRequest.dontAnimate();
                drawableTypeRequest.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);

                com.bumptech.glide.request.target.SimpleTarget<Bitmap> target = new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // Both callbacks hide the progress bar, so it goes away whether the load
                        // succeeds or fails.
                        imageView.setImageDrawable(errorDrawable);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {

                        imageView.setImageBitmap(bitmap);
                        progressBar.setVisibility(View.GONE);
                    }
                };

                drawableTypeRequest.into(target);

            } else {

                imageView.setImageResource(R.drawable.extra_point_default);
                progressBar.setVisibility(View.GONE);
            }
        } else {

            imageView.setImageResource(R.drawable.extra_point_default);
            progressBar.setVisibility(View.GONE);
        }

        return view;
    }
}
