/*
 * Taps the launcher's cells and dock buttons and checks the intent each one starts, compared as
 * the compact string that opens() gives. Where nothing can be started the launcher shows a
 * full-screen ad instead; the RevMob ad class only logs under the tag RevMob, so ads() counts
 * those log lines and each test compares the count before and after a tap. Installing apps with
 * chosen package names or intent filters is what gives a built-in or dock entry something to open.
 */
package com.zallatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class TapTest extends LauncherTestBase {

    private int ads() {
        return ShadowLog.getLogsForTag("RevMob").size();
    }

    @Test
    public void builtInIconsOpenTheirIntents() {
        // Each built-in that opens a package is expected to open one of these four: Notes and
        // Reminders share Calendar's package, iTunes and Store share the store's.
        install("Calendar", 0, "com.android.calendar");
        install("Swan", 0, "com.macropinch.swan");
        install("Desk Clock", 0, "com.android.deskclock");
        install("Play", 0, "com.android.vending");
        start();
        // Rows that open an installed app show the action and its package; the others show the
        // action, data and type, with null where unset.
        String[][] cases = {
                {"Messages", "android.intent.action.MAIN null vnd.android-dir/mms-sms"},
                {"Calendar", "android.intent.action.MAIN com.android.calendar"},
                {"Photos", "android.intent.action.VIEW content://media/internal/images/media null"},
                {"Music", "android.intent.action.MUSIC_PLAYER null null"},
                {"Maps", "android.intent.action.VIEW http://www.google.com/maps null"},
                {"Weather", "android.intent.action.MAIN com.macropinch.swan"},
                {"Clock", "android.intent.action.MAIN com.android.deskclock"},
                {"Notes", "android.intent.action.MAIN com.android.calendar"},
                {"Reminders", "android.intent.action.MAIN com.android.calendar"},
                {"iTunes", "android.intent.action.MAIN com.android.vending"},
                {"Store", "android.intent.action.MAIN com.android.vending"},
                {"Settings", "android.settings.SETTINGS null null"}};
        for (String[] c : cases) {
            tap(cell(0, c[0]));
            assertEquals(c[0], c[1], opens(started()));
        }
        // No intent for these (Videos: no video app installed): an ad instead.
        for (String name : new String[] {"Videos", "Stocks", "Passbook", "Newsstand", "Game Center", "Compass"}) {
            int ads = ads();
            tap(cell(0, name));
            // No activity is started, but the ad log grows by exactly one.
            assertNull(name, started());
            assertEquals(name, ads + 1, ads());
        }
    }

    @Test
    public void appIconsLaunchTheirApps() {
        install("Alpha");
        String beta = install("Beta");
        start();
        tap(cell(1, "Alpha"));
        assertEquals("android.intent.action.MAIN com.example.alpha", opens(started()));
        // A saved cell whose app cannot be launched any more shows an ad.
        uninstall(beta);
        // Beta is gone from the package manager but its cell stays on the page, so the tap finds
        // nothing to launch.
        int ads = ads();
        tap(cell(1, "Beta"));
        assertNull(started());
        assertEquals(ads + 1, ads());
    }

    @Test
    public void dockStripOpensItsApps() {
        install("Gmail", 0, "com.google.android.gm");
        // The browser and camera buttons find their apps by these filters, an http VIEW filter and
        // an image-capture filter, and are expected to launch the matching app's MAIN entry.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        install("Web", 0, "com.example.web", web);
        install("Snap", 0, "com.example.snap", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        start();
        String[][] cases = {{"call", "android.intent.action.DIAL null null"},
                {"mail", "android.intent.action.MAIN com.google.android.gm"},
                {"browser", "android.intent.action.MAIN com.example.web"},
                {"cam", "android.intent.action.MAIN com.example.snap"},
                {"photos", "android.intent.action.VIEW content://media/internal/images/media null"}};
        for (String[] c : cases) {
            // The dock buttons are looked up by resource name, so each case name must match a
            // layout id.
            activity.findViewById(activity.getResources().getIdentifier(c[0], "id", "com.zallatra")).performClick();
            assertEquals(c[0], c[1], opens(started()));
        }
    }

    @Test
    public void noTelephonyLeavesOutTheCallButton() {
        // With no phone type the launcher leaves the call button out, while the other dock buttons
        // still work.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(
                android.content.Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        start();
        assertNull(activity.findViewById(R.id.call));
        activity.findViewById(R.id.photos).performClick();
        assertEquals(Intent.ACTION_VIEW, started().getAction());
    }
}
