package io.fabric.sdk.android;

import io.fabric.sdk.android.services.concurrency.i;

import java.util.concurrent.Executor;

/** Stand-in for Fabric's kit start task: runs the kit's e() on the given executor. */
class g<Result> extends i {
    private final h<Result> kit;

    g(h<Result> kit) {
        this.kit = kit;
    }

    void a(Executor executor, Void... params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                kit.e();
            }
        });
    }
}
