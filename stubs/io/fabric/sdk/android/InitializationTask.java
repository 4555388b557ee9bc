package io.fabric.sdk.android;

import io.fabric.sdk.android.services.concurrency.Task;

import java.util.concurrent.Executor;

/** Stand-in for Fabric's kit start task: runs the kit's doInBackground() on the given executor. */
class InitializationTask<Result> extends Task {
    private final Kit<Result> kit;

    InitializationTask(Kit<Result> kit) {
        this.kit = kit;
    }

    void executeOnExecutor(Executor executor, Void... params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                kit.doInBackground();
            }
        });
    }
}
