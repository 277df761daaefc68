// Stands in for Kakao AdFit's AdFitNativeAdRequest (ad SDK not rebuilt).
package com.kakao.adfit.ads.na;

public class AdFitNativeAdRequest {

    private final AdFitAdInfoIconPosition adInfoIconPosition;

    private AdFitNativeAdRequest(AdFitAdInfoIconPosition position) {
        adInfoIconPosition = position;
    }

    public static class Builder {

        private AdFitAdInfoIconPosition adInfoIconPosition = AdFitAdInfoIconPosition.RIGHT_TOP;

        public Builder setAdInfoIconPosition(AdFitAdInfoIconPosition position) {
            if (position != null)
                adInfoIconPosition = position;
            return this;
        }

        public AdFitNativeAdRequest build() {
            return new AdFitNativeAdRequest(adInfoIconPosition);
        }
    }
}
