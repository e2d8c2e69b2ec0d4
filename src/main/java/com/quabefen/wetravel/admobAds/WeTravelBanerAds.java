/*
 * Adds an AdMob banner of the given size to a layout when WeTravelConfig.HASTO_DISPLAY_ADDS is
 * set, and otherwise hides that layout.
 */
package com.quabefen.wetravel.admobAds;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quabefen.wetravel.R;
import com.quabefen.wetravel.storage.WeTravelConfig;

public class WeTravelBanerAds {
    public static void ShowBannerAds(Context context, LinearLayout mAdViewLayout, AdSize adSize){
        if(WeTravelConfig.HASTO_DISPLAY_ADDS){
            mAdViewLayout.setVisibility(View.VISIBLE);
            // A new AdView is built and appended on each call, so two calls on the same layout
            // leave two banners in it.
            AdView mAdView = new AdView(context);
            mAdView.setAdSize(adSize);
            mAdView.setAdUnitId(context.getString(R.string.bannerID));
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
            mAdViewLayout.addView(mAdView);
            mAdViewLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);

        }else {
            // GONE rather than INVISIBLE, so the empty slot takes no space.
            mAdViewLayout.setVisibility(View.GONE);
        }
    }
}
