package com.upalytics.sdk;

import android.content.Context;

/** Stand-in for the Upalytics analytics SDK: records and sends nothing. */
public class Upalytics {
    public static void start(Context context) {
    }
}
