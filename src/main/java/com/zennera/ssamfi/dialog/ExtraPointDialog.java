package com.zennera.ssamfi.dialog;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zennera.wifi.R;

/**
 * There are no default arguments here. Without arguments, the buttons and footer keep their layout
 * state.
 */
public class ExtraPointDialog extends BaseDialog {

    /**
     * These are fields so that the anonymous target below can update them after createContent has
     * returned.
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
            // When the URL is null or empty, or there are no arguments, the default drawable is
            // shown and the spinner is hidden at once.
            if (imageUrl != null && !imageUrl.isEmpty()) {

                final f.b.a.b<String> drawableTypeRequest = f.b.a.g_2.t(getContext())
                        .s(imageUrl)
                        .G();
                drawableTypeRequest.z(R.drawable.extra_point_default);
                drawableTypeRequest.F(0.3f);
                drawableTypeRequest.v();
                drawableTypeRequest.y(f.b.a.n.i.b.ALL);

                // Both overridden callbacks hide progressBar after putting a drawable or bitmap
                // into imageView, so the spinner never outlives the request.
                f.b.a.r.h.g_2<Bitmap> target = new f.b.a.r.h.g_2<Bitmap>() {

                    @Override
                    public void d(Exception e, Drawable errorDrawable) {
                        super.d(e, errorDrawable);
                        imageView.setImageDrawable(errorDrawable);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void b(Bitmap bitmap, f.b.a.r.g.c_2<? super Bitmap> glideAnimation) {

                        imageView.setImageBitmap(bitmap);
                        progressBar.setVisibility(View.GONE);
                    }
                };

                drawableTypeRequest.l(target);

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
