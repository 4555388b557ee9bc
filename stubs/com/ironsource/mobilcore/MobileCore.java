package com.ironsource.mobilcore;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the MobileCore ad SDK: shows no ad. */
public class MobileCore {
    public enum LOG_TYPE { DEBUG }

    public enum AD_UNITS { INTERSTITIAL }

    public static void init(Context context, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
    }

    public static void showInterstitial(Activity activity, Object listener) {
    }
}
