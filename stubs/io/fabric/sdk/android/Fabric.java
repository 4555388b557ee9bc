package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.services.common.IdManager;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for Fabric: orders the kits by Kit's own compareTo and starts each one through Kit on its executor. */
public class Fabric {
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public static Fabric with(Context context, Kit... kits) {
        Fabric fabric = new Fabric();
        IdManager idManager = new IdManager();
        Kit[] ordered = kits.clone();
        Arrays.sort(ordered);
        for (Kit kit : ordered) {
            kit.injectParameters(context, fabric, new InitializationCallback() {}, idManager);
            kit.initialize();
        }
        return fabric;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }
}
