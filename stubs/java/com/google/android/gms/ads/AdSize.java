// Stand-in for Google Mobile Ads' AdSize, which no registry serves. Only the size the app uses.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
