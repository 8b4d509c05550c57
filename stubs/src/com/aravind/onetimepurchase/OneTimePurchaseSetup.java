/*
 * Stand-in for com.aravind.onetimepurchase.OneTimePurchaseSetup (the one-time-offer library, not served):
 * registers what the app hands the offer screen (PremiumOneTime): the app's package, the scheduler of the
 * daily offer reminder and the restart callback for after a purchase.
 */
package com.aravind.onetimepurchase;

import android.content.Context;

public class OneTimePurchaseSetup {
    static String packageName;
    static PremiumOneTime.NotificationScheduler notificationScheduler;
    static Context context;
    static OneTimeCallbacks.RestartCallback restartCallback;

    public void register(String packageName, PremiumOneTime.NotificationScheduler scheduler, Context context,
                         OneTimeCallbacks.RestartCallback restartCallback) {
        OneTimePurchaseSetup.packageName = packageName;
        OneTimePurchaseSetup.notificationScheduler = scheduler;
        OneTimePurchaseSetup.context = context.getApplicationContext();
        OneTimePurchaseSetup.restartCallback = restartCallback;
    }
}
