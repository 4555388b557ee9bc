package io.fabric.sdk.android;

/** Stand-in for Fabric's kit start callback; the kit class h only keeps it. */
public interface f<Result> {
}
