// Stand-in for Google Mobile Ads' NativeAd, which no registry serves. Only the members the app reads;
// no instance is ever made, as no ad is ever served.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public abstract Image getIcon();

    public abstract String getHeadline();

    public abstract String getAdvertiser();

    public abstract String getStore();

    public abstract String getBody();

    public abstract String getPrice();

    public abstract Double getStarRating();
}
