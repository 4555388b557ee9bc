package io.fabric.sdk.android.services.common;

/** Stand-in for Fabric's id manager, which the kit class h only keeps. */
public class IdManager {
}
