package com.revmob;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the RevMob ad SDK: shows no ad, only logs where one would show. */
public class RevMob {
    public static RevMob start(Activity activity) {
        return new RevMob();
    }

    public void showFullscreen(Activity activity) {
        Log.i("RevMob", "fullscreen ad");
    }
}
