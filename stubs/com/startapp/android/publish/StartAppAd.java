package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.model.AdPreferences;
import com.startapp.android.publish.splash.SplashConfig;
import com.startapp.android.publish.splash.SplashHideListener;

/** Stand-in for the StartApp ad: shows no ad, only logs where one would show; the splash is over at once. */
public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config,
            AdPreferences preferences, SplashHideListener listener) {
        listener.splashHidden();
    }

    public static void showSlider(Activity activity) {
    }

    public void showAd(String tag) {
        Log.i("StartAppAd", "ad " + tag);
    }

    public void loadAd() {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
