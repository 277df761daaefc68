/*
 * Asks for a star rating in a dialog. Before accepting, it truncates the rating to an int; a zero
 * rating ignores the positive click and keeps the dialog open. getRating returns the last value
 * read, which is 0 until the first positive click.
 */
package com.zennera.ssamfi.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import com.zennera.wifi.R;

public class ReviewDialogFragment extends BaseDialog {

    private RatingBar ratingBar = null;
    private int rating = 0;

    public ReviewDialogFragment() {

    }

    public int getRating() { return rating; }

    @Override
    protected View createContent(LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.dialog_shop_review, null);
        ratingBar = (RatingBar) view.findViewById(R.id.dialog_shop_review_ratingbar);
        return view;
    }

    @Override
    protected void onPositiveClick() {

        rating = (int)ratingBar.getRating();
        if (rating <= 0)
            return;

        super.onPositiveClick();
    }

    /**
     * Fills the title and the yes/no button labels through arguments, which BaseDialog reads.
     */
    public ReviewDialogFragment(Context context) {
        super();

        Bundle data = new Bundle();
        data.putString("Title", context.getString(R.string.dialog_shop_review_title));
        data.putString("PositiveTitle", context.getString(android.R.string.yes));
        data.putString("NegativeTitle", context.getString(android.R.string.no));
        setArguments(data);
    }
}
