/*
 * Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK; the served versions lack the
 * API the app calls). Nothing is set up: initialize reports completion at once; no ad ever loads.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
