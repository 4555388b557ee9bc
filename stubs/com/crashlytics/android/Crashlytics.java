package com.crashlytics.android;

import io.fabric.sdk.android.h;

/** Stand-in for the Crashlytics kit: a Fabric kit that reports nothing. */
public class Crashlytics extends h<Void> {

    @Override
    protected Void e() {
        return null;
    }

    @Override
    public String b() {
        return "com.crashlytics.sdk.android.crashlytics";
    }

    @Override
    public String a() {
        return "stand-in";
    }
}
