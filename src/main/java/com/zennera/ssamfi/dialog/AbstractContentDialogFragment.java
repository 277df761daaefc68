/*
 * Supplies a createContent override that always throws AbstractMethodError, so subclasses must
 * replace it.
 */
package com.zennera.ssamfi.dialog;

import android.view.LayoutInflater;
import android.view.View;

public class AbstractContentDialogFragment extends BaseDialog {

    @Override
    protected View createContent(LayoutInflater inflater) {
        throw new AbstractMethodError();
    }
}
