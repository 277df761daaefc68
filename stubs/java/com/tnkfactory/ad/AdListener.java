// Stands in for TNK's AdListener (ad SDK not rebuilt).
package com.tnkfactory.ad;

public abstract class AdListener {

    public void onLoad(AdItem adItem) {
    }

    public void onShow(AdItem adItem) {
    }

    public void onError(AdItem adItem, AdError error) {
    }

    public void onClick(AdItem adItem) {
    }

    public void onClose(AdItem adItem, int type) {
    }
}
