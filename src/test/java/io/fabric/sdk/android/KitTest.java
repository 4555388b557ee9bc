/*
 * Checks that kits started through Fabric.with run in dependency order and receive their context,
 * Fabric and id manager. Each RecordingKit appends itself to the synchronized started list and
 * counts down the running latch from doInBackground(), which runs on Fabric's executor thread, so
 * the test waits on the latch before reading the list. The three subclasses differ only in their
 * DependsOn annotation.
 */
package io.fabric.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.fabric.sdk.android.services.concurrency.DependsOn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KitTest {

    static final List<Kit> started = Collections.synchronizedList(new ArrayList<Kit>());
    static CountDownLatch running;

    static class RecordingKit extends Kit<Void> {
        @Override
        protected Void doInBackground() {
            started.add(this);
            running.countDown();
            return null;
        }

        @Override
        public String getIdentifier() {
            return getClass().getSimpleName();
        }

        @Override
        public String getVersion() {
            return "1";
        }
    }

    static class Plain extends RecordingKit {
    }

    @DependsOn(Plain.class)
    static class NeedsPlain extends RecordingKit {
    }

    @DependsOn({})
    static class Annotated extends RecordingKit {
    }

    @Test
    public void kitsStartInDependencyOrderThroughKit() throws Exception {
        RecordingKit plain = new Plain(), needsPlain = new NeedsPlain(), annotated = new Annotated();
        // compareTo puts a kit with a DependsOn annotation after one without, even when the
        // annotation is empty, and ranks two annotated kits equal whatever they name.
        assertEquals(1, needsPlain.compareTo(plain));
        assertEquals(-1, plain.compareTo(needsPlain));
        assertEquals(1, annotated.compareTo(plain));
        assertEquals(-1, plain.compareTo(annotated));
        assertEquals(0, annotated.compareTo(needsPlain));
        assertEquals(0, plain.compareTo(new Plain()));
        running = new CountDownLatch(3);
        // The kits are passed out of order; Fabric.with sorts a copy before starting them, so
        // Plain must be the first to record itself.
        Fabric fabric = Fabric.with(RuntimeEnvironment.getApplication(), needsPlain, annotated, plain);
        assertTrue(running.await(5, TimeUnit.SECONDS));
        assertSame(plain, started.get(0));
        assertEquals(3, started.size());
        for (Kit kit : started) {
            assertSame(fabric, kit.getFabric());
            assertNotNull(kit.getIdManager());
            // Each kit's context wraps the application context.
            assertSame(RuntimeEnvironment.getApplication(), ((android.content.ContextWrapper) kit.getContext()).getBaseContext());
        }
    }
}
