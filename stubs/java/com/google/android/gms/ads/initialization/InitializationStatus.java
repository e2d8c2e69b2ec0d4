// Stand-in for Google Mobile Ads' InitializationStatus, which no registry serves. Empty: the app reads nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
