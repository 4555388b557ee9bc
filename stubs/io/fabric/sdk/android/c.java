package io.fabric.sdk.android;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Stand-in for Fabric's own type as the kit class h names it: it hands out the executor that kits start on. */
public class c {
    private final Executor executor = Executors.newSingleThreadExecutor();

    public Executor f() {
        return executor;
    }
}
