package io.fabric.sdk.android.services.concurrency;

import java.util.ArrayList;
import java.util.Collection;

/** Stand-in for Fabric's task type: a task with the tasks it depends on. */
public class Task {
    private final Collection<Task> dependencies = new ArrayList<Task>();

    public Collection<Task> getDependencies() {
        return dependencies;
    }
}
