/*
 * Shows a share image whose URL arrives in the "KEY_CONTENT_IMAGE" argument. When there are no
 * arguments or the URL is empty, it shows the default background and hides the progress bar.
 * Otherwise Glide loads the URL as a bitmap with the default background as placeholder. The
 * progress bar stays visible until the load succeeds or fails; either callback hides it.
 */
package com.zennera.ssamfi.dialog;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zennera.wifi.R;

public class KakaoShareDialogFragment extends BaseDialog {

    private ImageView imageView = null;
    private ProgressBar progressBar = null;

    @Override
    protected View createContent(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.reward_wifi_kakao_share_dialog, null);
        imageView = (ImageView) view.findViewById(R.id.reward_wifi_kakao_share_dialog_image);
        progressBar = (ProgressBar) view.findViewById(R.id.reward_wifi_kakao_share_dialog_loading);

        Bundle args = getArguments();
        if (null == args) {
            imageView.setImageResource(R.drawable.reward_wifi_kakao_share_bg_default);
            progressBar.setVisibility(View.GONE);
        } else {

            String contentImage = args.getString("KEY_CONTENT_IMAGE");
            if (null == contentImage || contentImage.isEmpty()) {
                imageView.setImageResource(R.drawable.reward_wifi_kakao_share_bg_default);
                progressBar.setVisibility(View.GONE);
            } else {
                // Requests a thumbnail at 30% of full size first, disables the fade-in, and caches
                // both source and resized images on disk.
                BitmapRequestBuilder<String, Bitmap> builder = Glide
                    .with(getContext())
                    .load(contentImage)
                    .asBitmap()
                    .placeholder(R.drawable.reward_wifi_kakao_share_bg_default)
                    .thumbnail(0.3f)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

                // A SimpleTarget receives the bitmap through callbacks instead of writing it into
                // the ImageView, so the progress bar can be hidden at the same moment.
                builder.into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // Shows whatever error drawable Glide passes; the request above sets none
                        // of its own.
                        imageView.setImageDrawable(errorDrawable);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        imageView.setImageBitmap(resource);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }
        return view;
    }

}
