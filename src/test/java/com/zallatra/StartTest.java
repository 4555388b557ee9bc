/*
 * Drives the launcher's start-up through the shared base class: installs fake apps, starts the
 * activity and checks the built-in page, the app pages, the grid that a first start measures and
 * saves, and what a later start reads back. Several tests stop the activity and call newProcess()
 * to start again over the same saved preferences and cells file, so what one start writes is what
 * the next one reads. Two tests call LauncherHelper directly, for the bitmap sample size and the
 * rotation check, without starting anything.
 */
package com.zallatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class StartTest extends LauncherTestBase {

    @Test
    public void firstStartLoadsBuiltInsAndApps() {
        install("Alpha");
        install("Beta");
        install("Gamma");
        start();
        // Start must return with loading finished, so the dialog is already gone.
        assertFalse(activity.loadingDialog.isShowing());
        // Page 0 holds the 18 built-in cells in this fixed order, whatever is installed.
        assertEquals(Arrays.asList("Messages", "Calendar", "Photos", "Music", "Videos", "Maps", "Weather",
                "Clock", "Stocks", "Passbook", "Notes", "Reminders", "Newsstand", "iTunes", "Game Center",
                "Store", "Settings", "Compass"), labels(0));
        // The launcher is a launcher app too, so it lists itself beside the installed ones.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma", "Zallatra Launcher"), labels(1));
    }

    @Test
    public void firstStartMeasuresSavesAndLocks() {
        start();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // On the default test screen a first start picks 5 rows by 4 columns, so 20 apps a page;
        // the key is spelled culmns as the launcher stores it.
        assertEquals(5, preferences.getInt("rows", 0));
        assertEquals(4, preferences.getInt("culmns", 0));
        assertEquals(20, preferences.getInt("appsPerScreen", 0));
        assertEquals(360, preferences.getInt("widthScreen", 0));
        // The pager height is not fixed here, so the saved value is checked against the static
        // that the activity measured.
        assertEquals(MainActivity.pagerHeight, preferences.getInt("heightPager", -1));
        assertTrue(preferences.getBoolean("portrait", false));
        // Each cell's size is the screen width and pager height split evenly: 360 / 4 gives 90
        // pixels wide.
        assertEquals(360 / 4, MainActivity.itemLayoutParams.width);
        assertEquals(MainActivity.pagerHeight / 5, MainActivity.itemLayoutParams.height);
        // After measuring, the activity has locked itself to portrait and has set a wallpaper
        // bitmap.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void screenSizesGiveTheirGrids() {
        // Each row is a screen qualifier, then the rows and the columns it should give: a
        // landscape tablet gets 4 rows by 5 columns, a portrait one 5 by 4.
        String[][] cases = {{"small", "3", "4"}, {"sw600dp-w600dp-h960dp-port", "5", "4"},
                {"sw600dp-w960dp-h600dp-land", "4", "5"}};
        for (String[] size : cases) {
            RuntimeEnvironment.setQualifiers(size[0]);
            // A tablet whose natural orientation is landscape: rotation 0.
            shadowOf(((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay()).setRotation(Surface.ROTATION_0);
            start();
            assertEquals(size[0], Integer.parseInt(size[1]), MainActivity.rows);
            assertEquals(size[0], Integer.parseInt(size[2]), MainActivity.columns);
            assertEquals(size[0], MainActivity.rows * MainActivity.columns, MainActivity.appsPerScreen);
            // Destroying the activity and clearing the saved grid makes the next case measure
            // afresh instead of reading this case's rows and columns.
            controller.pause().stop().destroy();
            PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        }
    }

    @Test
    public void laterStartReadsSettingsAndSavedPages() throws Exception {
        install("Alpha");
        String beta = install("Beta");
        String gamma = install("Gamma");
        start();
        // Renaming the first app cell and saving a different column count let the later start show
        // whether it reads saved data instead of rebuilding it.
        MainActivity.cellPages.get(0).get(0).labels.set(0, "First");
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("culmns", 3).commit();
        controller.pause().stop().destroy();
        newProcess();
        // Two neighbours uninstalled in between both go.
        uninstall(beta);
        uninstall(gamma);
        install("Delta");
        start();
        // Read back, not measured again.
        assertEquals(3, MainActivity.columns);
        // The renamed Alpha keeps its saved label, Beta and Gamma leave no gaps, and the new Delta
        // comes after the launcher's own cell.
        assertEquals(Arrays.asList("First", "Zallatra Launcher", "Delta"), labels(1));
        // A restored cell still has an icon, although only its label was saved and changed.
        assertNotNull(MainActivity.cellPages.get(0).get(0).icons.get(0));
    }

    @Test
    public void pagesFillInQueryOrderAtTheBoundary() throws Exception {
        // 19 apps and the launcher itself fill one page exactly.
        installApps(19);
        start();
        // With 20 apps and 20 cells a page there is exactly one app page, at pager index 1.
        assertEquals(1, MainActivity.cellPages.size());
        assertEquals(20, labels(1).size());
        controller.pause().stop().destroy();
        newProcess();
        // A new app finds the last page full and opens a page of its own.
        install("Zeta");
        start();
        assertEquals(Arrays.asList("Zeta"), labels(2));
        controller.pause().stop().destroy();
        // On a first start 25 apps give pages of 20 and 5.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        // Clearing the preferences and deleting the cells file makes the next start a first start,
        // which lays out all apps again in query order.
        activity.deleteFile("cells");
        for (int i = 0; i < 4; i++)
            install("More" + i);
        newProcess();
        start();
        assertEquals(20, labels(1).size());
        // The 25 apps split as 20 on page 1 and 5 on page 2, with the launcher last.
        assertEquals(Arrays.asList("More1", "More2", "More3", "Zeta", "Zallatra Launcher"), labels(2));
    }

    @Test
    public void resumeReturnsToPageZero() {
        install("Alpha");
        start();
        activity.viewPager.setCurrentItem(1);
        // A pause and resume alone sends the pager back to the first page.
        controller.pause().resume();
        assertEquals(0, activity.viewPager.getCurrentItem());
        // Re-created from saved state, it builds its views and pages afresh.
        activity.viewPager.setCurrentItem(1);
        controller.recreate();
        // recreate() builds a new activity instance, so the field must be read again from the
        // controller before use.
        activity = controller.get();
        idle(2000);
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(Arrays.asList("Alpha", "Zallatra Launcher"), labels(1));
    }

    @Test
    public void inSampleSizeCountsHalvings() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 1000;
        options.outHeight = 800;
        // The expected values are one more than the halvings needed for both sides to fit:
        // 1000x800 against 300x400 halves twice, to 250x200, giving 3; against 200x900 it halves
        // three times, to 125 wide, giving 4; 100x100 already fits, giving 1.
        assertEquals(3, LauncherHelper.calculateInSampleSize(options, 300, 400));
        assertEquals(4, LauncherHelper.calculateInSampleSize(options, 200, 900));
        options.outWidth = 100;
        options.outHeight = 100;
        assertEquals(1, LauncherHelper.calculateInSampleSize(options, 300, 400));
    }

    @Test
    public void orientationIsConsistentWithRotation() {
        Context context = RuntimeEnvironment.getApplication();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Each row sets a rotation and an orientation and says whether they should be judged
        // consistent (1) or not (0): rotation 0 passes with portrait, 90 with landscape, 270 fails
        // with portrait, and 180 passes with an undefined orientation.
        int[][] cases = {{Surface.ROTATION_0, Configuration.ORIENTATION_PORTRAIT, 1},
                {Surface.ROTATION_0, Configuration.ORIENTATION_LANDSCAPE, 0},
                {Surface.ROTATION_90, Configuration.ORIENTATION_LANDSCAPE, 1},
                {Surface.ROTATION_270, Configuration.ORIENTATION_PORTRAIT, 0},
                {Surface.ROTATION_180, Configuration.ORIENTATION_UNDEFINED, 1}};
        for (int[] c : cases) {
            shadowOf(windowManager.getDefaultDisplay()).setRotation(c[0]);
            // The configuration object is changed in place, so the helper sees the new orientation
            // without a new configuration being applied.
            context.getResources().getConfiguration().orientation = c[1];
            assertEquals(c[0] + "/" + c[1], c[2] == 1, LauncherHelper.isOrientationConsistent(context));
        }
    }
}
