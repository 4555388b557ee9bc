/*
 * Base for a kit whose work runs in the background: a subclass supplies doInBackground, its
 * identifier and its version, and may override the pre, post and cancel hooks. Fabric.with sorts
 * the kits with compareTo, then calls injectParameters and initialize on each one in that order.
 * initialize reads the executor from the injected fabric, so calling it before injection throws
 * NullPointerException.
 */
package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.services.common.IdManager;
import io.fabric.sdk.android.services.concurrency.DependsOn;
import io.fabric.sdk.android.services.concurrency.Task;

import java.io.File;
import java.util.Collection;

public abstract class Kit<Result> implements Comparable<Kit> {
    Fabric fabric;
    InitializationCallback<Result> initializationCallback;
    Context context;
    IdManager idManager;
    InitializationTask<Result> initializationTask;

    public Kit() {
        this.initializationTask = new InitializationTask<Result>(this);
    }

    protected abstract Result doInBackground();

    void injectParameters(Context context, Fabric fabric, InitializationCallback<Result> callback, IdManager idManager) {
        this.fabric = fabric;
        // After injection, getContext returns this wrapper built from the kit's identifier and
        // path, not the context passed in.
        this.context = new FabricContext(context, getIdentifier(), getPath());
        this.initializationCallback = callback;
        this.idManager = idManager;
    }

    final void initialize() {
        // The null fills the Void varargs. On Fabric's single-thread executor, each kit's
        // doInBackground runs one at a time, in the order initialize was called.
        this.initializationTask.executeOnExecutor(this.fabric.getExecutorService(), (Void) null);
    }

    protected boolean onPreExecute() {
        return true;
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    public abstract String getIdentifier();

    protected IdManager getIdManager() {
        return this.idManager;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * For example, getIdentifier() returning "x" gives ".Fabric/x" where the separator is "/".
     */
    public String getPath() {
        return ".Fabric" + File.separator + getIdentifier();
    }

    protected Collection<Task> getDependencies() {
        return this.initializationTask.getDependencies();
    }

    /* Orders after what this depends on, and annotated ones after those without the annotation */
    @Override
    public int compareTo(Kit task) {
        if (hasAnnotatedDependency(task)) {
            // A kit that lists the other's exact class in DependsOn sorts after it: if B is
            // annotated with A, B.compareTo(A) is 1.
            return 1;
        }
        if (task.hasAnnotatedDependency(this)) {
            return -1;
        }
        if (hasAnnotatedDependency() && !task.hasAnnotatedDependency()) {
            return 1;
        }
        // Here neither kit names the other. Both annotated or neither gives 0, and the -1 below
        // puts an unannotated kit before an annotated one.
        if (hasAnnotatedDependency() || !task.hasAnnotatedDependency()) {
            return 0;
        }
        return -1;
    }

    boolean hasAnnotatedDependency(Kit dependedOn) {
        DependsOn annotation = getClass().getAnnotation(DependsOn.class);
        if (annotation != null) {
            for (Class<?> annotationClass : annotation.value()) {
                // equals matches only the exact class, so a subclass of a listed kit does not
                // count.
                if (annotationClass.equals(dependedOn.getClass())) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean hasAnnotatedDependency() {
        return getClass().getAnnotation(DependsOn.class) != null;
    }

    public Fabric getFabric() {
        return this.fabric;
    }

    public abstract String getVersion();
}
