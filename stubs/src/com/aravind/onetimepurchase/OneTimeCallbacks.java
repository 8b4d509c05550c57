/* Stand-in for com.aravind.onetimepurchase.OneTimeCallbacks (the one-time-offer library, not served): its callbacks. */
package com.aravind.onetimepurchase;

import android.content.Context;

public class OneTimeCallbacks {
    /** Restarts the app once the one-time offer has been bought. */
    public interface RestartCallback {
        void onRestart(Context context);
    }
}
