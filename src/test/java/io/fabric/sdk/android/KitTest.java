package io.fabric.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.fabric.sdk.android.services.concurrency.b;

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

    static final List<h> started = Collections.synchronizedList(new ArrayList<h>());
    static CountDownLatch running;

    static class Kit extends h<Void> {
        @Override
        protected Void e() {
            started.add(this);
            running.countDown();
            return null;
        }

        @Override
        public String b() {
            return getClass().getSimpleName();
        }

        @Override
        public String a() {
            return "1";
        }
    }

    static class Plain extends Kit {
    }

    @b(a = {Plain.class})
    static class NeedsPlain extends Kit {
    }

    @b(a = {})
    static class Annotated extends Kit {
    }

    @Test
    public void kitsStartInDependencyOrderThroughH() throws Exception {
        Kit plain = new Plain(), needsPlain = new NeedsPlain(), annotated = new Annotated();
        assertEquals(1, needsPlain.a(plain));
        assertEquals(-1, plain.compareTo(needsPlain));
        assertEquals(1, annotated.a(plain));
        assertEquals(-1, plain.a(annotated));
        assertEquals(0, annotated.a(needsPlain));
        assertEquals(0, plain.a(new Plain()));
        running = new CountDownLatch(3);
        Fabric fabric = Fabric.with(RuntimeEnvironment.getApplication(), needsPlain, annotated, plain);
        assertTrue(running.await(5, TimeUnit.SECONDS));
        assertSame(plain, started.get(0));
        assertEquals(3, started.size());
        for (h kit : started) {
            assertSame(fabric, kit.F());
            assertNotNull(kit.D());
            assertSame(RuntimeEnvironment.getApplication(), ((android.content.ContextWrapper) kit.E()).getBaseContext());
        }
    }
}
