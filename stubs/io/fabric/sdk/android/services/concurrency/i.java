package io.fabric.sdk.android.services.concurrency;

import java.util.ArrayList;
import java.util.Collection;

/** Stand-in for Fabric's task type: a task with the tasks it depends on. */
public class i {
    private final Collection<i> dependencies = new ArrayList<i>();

    public Collection<i> c() {
        return dependencies;
    }
}
