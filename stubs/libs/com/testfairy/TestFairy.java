// Stand-in for the TestFairy SDK (beta-testing service): no-op.
package com.testfairy;

import android.content.Context;

public class TestFairy {
    /**
     * Does nothing in this stub; the real SDK starts a recorded test session here.
     */
    public static void begin(Context context, String appToken) {}

    public static void disableFeedbackForm() {}

    public static void setUserId(String userId) {}
}
