package io.fabric.sdk.android;

import android.content.Context;
import android.content.ContextWrapper;

/** Stand-in for Fabric's kit context: the app's context, named by the kit's identifier and path. */
class FabricContext extends ContextWrapper {
    FabricContext(Context base, String identifier, String path) {
        super(base);
    }
}
