package com.startapp.android.publish.splash;

/** Stand-in for StartApp's splash listener: told when the splash is over. */
public interface SplashHideListener {
    void splashHidden();
}
