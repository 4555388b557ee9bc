package com.startapp.android.publish.model;

/** Stand-in for StartApp's ad preferences: holds nothing. */
public class AdPreferences {
}
