package com.startapp.android.publish;

import android.app.Activity;

/** Stand-in for the StartApp SDK start: does nothing. */
public class StartAppSDK {
    public static void init(Activity activity, String appId, boolean returnAds) {
    }
}
