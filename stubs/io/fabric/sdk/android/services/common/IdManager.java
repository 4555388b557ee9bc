package io.fabric.sdk.android.services.common;

/** Stand-in for Fabric's id manager, which Kit only keeps. */
public class IdManager {
}
