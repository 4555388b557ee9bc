package io.fabric.sdk.android;

/** Stand-in for Fabric's kit start callback; Kit only keeps it. */
public interface InitializationCallback<Result> {
}
