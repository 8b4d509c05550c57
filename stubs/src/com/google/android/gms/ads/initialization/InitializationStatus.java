/* Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (Google Mobile Ads SDK): no adapters. */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
