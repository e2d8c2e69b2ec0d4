package com.quabefen.wetravel.model;

/**
 * Whether the app shows ads. A response without statusAdsense leaves ads off.
 */
public class AdShoeResponse {

    private String statusAdsense;
    private boolean showAds;

    public String getStatusAdsense() {
        return statusAdsense;
    }

    public boolean isShowAds() {
        return showAds;
    }
}
