package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.services.common.IdManager;

import java.util.Arrays;

/** Stand-in for Fabric: orders the kits by h's own compareTo and starts each one through h. */
public class Fabric extends c {

    public static Fabric with(Context context, h... kits) {
        Fabric fabric = new Fabric();
        IdManager idManager = new IdManager();
        h[] ordered = kits.clone();
        Arrays.sort(ordered);
        for (h kit : ordered) {
            kit.a(context, fabric, new f() {}, idManager);
            kit.C();
        }
        return fabric;
    }
}
