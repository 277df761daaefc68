// Stands in for TNK's NativeViewBinder (ad SDK not rebuilt).
package com.tnkfactory.ad;

import java.util.ArrayList;
import java.util.List;

public class NativeViewBinder {

    final int layoutId;
    int iconId;
    int titleId;
    int textId;
    final List<Integer> clickViewIds = new ArrayList<>();

    public NativeViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    public NativeViewBinder iconId(int id) {
        iconId = id;
        return this;
    }

    public NativeViewBinder titleId(int id) {
        titleId = id;
        return this;
    }

    public NativeViewBinder textId(int id) {
        textId = id;
        return this;
    }

    public NativeViewBinder addClickView(int id) {
        clickViewIds.add(id);
        return this;
    }
}
