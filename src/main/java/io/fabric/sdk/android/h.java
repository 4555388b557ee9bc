package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.services.common.IdManager;

import java.io.File;
import java.util.Collection;

public abstract class h<Result> implements Comparable {
    c e_3;
    f<Result> h;
    Context g;
    IdManager i;
    g<Result> f;

    public h() {
        this.f = new g<Result>(this);
    }

    /**
     * Any argument that is not an h throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return a((h) another);
    }

    protected abstract Result e();

    void a(Context context, c fabric, f<Result> callback, IdManager idManager) {
        this.e_3 = fabric;
        this.g = new d(context, b(), G());
        this.h = callback;
        this.i = idManager;
    }

    final void C() {
        this.f.a(this.e_3.f(), new Void[]{(Void) null});
    }

    protected boolean c_() {
        return true;
    }

    protected void a(Result result) {
    }

    protected void b(Result result) {
    }

    public abstract String b();

    protected IdManager D() {
        return this.i;
    }

    public Context E() {
        return this.g;
    }

    /**
     * For example, b() returning "x" gives ".Fabric/x" where the separator is "/".
     */
    public String G() {
        return ".Fabric" + File.separator + b();
    }

    protected Collection<io.fabric.sdk.android.services.concurrency.i> I() {
        return this.f.c();
    }

    /* Orders after what this depends on, and annotated ones after those without the annotation */
    public int a(h task) {
        // Returns 1 when this depends on task and -1 when task depends on this.
        if (b(task)) {
            return 1;
        }
        if (task.b(this)) {
            return -1;
        }
        if (H() && !task.H()) {
            return 1;
        }
        // Neither depends on the other here, so two annotated or two unannotated tasks compare
        // equal.
        if (H() || !task.H()) {
            return 0;
        }
        return -1;
    }

    /**
     * Only exact class equality counts, so a subclass of a listed class does not match.
     */
    boolean b(h dependedOn) {
        io.fabric.sdk.android.services.concurrency.b annotation = getClass()
                .getAnnotation(io.fabric.sdk.android.services.concurrency.b.class);
        if (annotation != null) {
            for (Class<?> annotationClass : annotation.a()) {
                if (annotationClass.equals(dependedOn.getClass())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True whenever the annotation is present, even if its list is empty.
     */
    boolean H() {
        return ((io.fabric.sdk.android.services.concurrency.b) getClass()
                .getAnnotation(io.fabric.sdk.android.services.concurrency.b.class)) != null;
    }

    public c F() {
        return this.e_3;
    }

    public abstract String a();
}
