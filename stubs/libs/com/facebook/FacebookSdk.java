// Stand-in for the Facebook SDK (facebook-core), which would call graph.facebook.com: the app only initialises it.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /**
     * Does nothing here, unlike the SDK, which loads its settings and starts up.
     */
    public static void sdkInitialize(Context context) {}
}
