package com.eltetec.offerwall.ui.view;

import android.view.View;

import com.eltetec.offerwall.EltetecOfferwallReqCloseListener;

/**
 * A screen of offers that can be embedded and reloaded.
 */
public interface OfferwallScreen {
    View createView(EltetecOfferwallReqCloseListener listener);

    void refresh();
}
