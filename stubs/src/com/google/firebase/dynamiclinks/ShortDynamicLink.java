// Stand-in for Firebase Dynamic Links' ShortDynamicLink (the service has been shut down, so no short
// link is ever made: DynamicLink.Builder.buildShortDynamicLink() fails). The type the callers read.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}
