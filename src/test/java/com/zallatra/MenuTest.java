/*
 * Robolectric tests of MainActivity's options menu and start-up screens. Menu clicks are checked
 * through the next started intent, and preference-driven features by writing default shared
 * preferences and cycling the activity through controller. Restarts call newProcess so static
 * fields reset as in a fresh process, which lets a test show what survives only in preferences,
 * the wallpaper manager or the package manager.
 */
package com.zallatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

public class MenuTest extends LauncherTestBase {

    @Test
    public void menuOpensPreferencesAndSettings() {
        start();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals(4, menu.size());
        assertEquals("Preferences", menu.getItem(0).getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.action_prefernces);
        assertEquals(PrefsActivity.class.getName(), started().getComponent().getClassName());
        // started() only records the intent, so PrefsActivity is built separately to check its
        // "checkBox" preference, the one the camera test turns on.
        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        assertEquals("Camera preview", prefs.findPreference("checkBox").getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.action_Settings);
        assertEquals(Settings.ACTION_SETTINGS, started().getAction());
    }

    @Test
    public void rateAppOpensTheStoreElseItsWebPage() {
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        install("Web", 0, "com.example.web", web);
        start();
        // With checkActivities on, Robolectric makes startActivity throw when no installed
        // activity resolves the intent, so only the web handler can take the first click.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.rete_app);
        assertEquals("http://play.google.com/store/apps/details?id=com.zallatra", started().getDataString());
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        install("Market", 0, "com.example.market", market);
        shadowOf(activity).clickMenuItem(R.id.rete_app);
        // Once a market handler exists the market URI is started instead, so it is tried before
        // the web page.
        assertEquals("market://details?id=com.zallatra", started().getDataString());
    }

    @Test
    public void chosenWallpaperIsLeftAloneNextStart() throws Exception {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_wallpaper);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The read defaults to true, so false proves the click wrote the flag.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("belWallPaper", true));
        Bitmap chosen = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        WallpaperManager.getInstance(activity).setBitmap(chosen);
        // Stop, destroy, reset statics and start again, as on a relaunch; the wallpaper manager
        // keeps the bitmap across this.
        controller.pause().stop().destroy();
        newProcess();
        start();
        // sameAs compares pixels, so a wallpaper set by the launcher at start would fail this.
        assertTrue(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM).sameAs(chosen));
    }

    @Test
    public void cameraPreviewFollowsThePreferenceAndIsReleasedOnPause() {
        // The camera feature plus a back-facing camera 0 give the device a usable camera, unlike
        // the about-text test.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        start();
        assertEquals(View.GONE, activity.cameraView.getVisibility());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("checkBox", true).commit();
        // The preference is written directly, then the activity goes from pause through restart to
        // resume before the preview shows.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, activity.cameraView.getVisibility());
        assertEquals(90, (int) ReflectionHelpers.getField(activity.cameraView, "orientation"));
        // The system creates the surface; the preview then holds the camera until the pause.
        SurfaceHolder holder = activity.cameraView.getHolder();
        // Robolectric creates no surface, so each registered callback is told by hand that it
        // exists.
        for (SurfaceHolder.Callback callback : shadowOf(activity.cameraView).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(holder);
        Camera camera = ReflectionHelpers.getField(activity.cameraView, "camera");
        assertEquals(holder, shadowOf(camera).getPreviewDisplay());
        // Pause alone releases the camera and hides the preview.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(View.GONE, activity.cameraView.getVisibility());
    }

    @Test
    public void aboutTextHidesOnTapOrBack() throws Exception {
        start();
        // No usable camera: its container is gone.
        assertNull(activity.findViewById(R.id.camera_preview));
        View about = activity.findViewById(R.id.about_text);
        // Until the about text goes, the pages are hidden and the strip bar takes no clicks.
        assertEquals(View.INVISIBLE, activity.viewPager.getVisibility());
        assertFalse(activity.findViewById(R.id.strip_bar).isClickable());
        about.performClick();
        assertEquals(View.GONE, about.getVisibility());
        assertEquals(View.VISIBLE, activity.viewPager.getVisibility());
        assertTrue(activity.findViewById(R.id.strip_bar).isClickable());
        controller.pause().stop().destroy();
        newProcess();
        start();
        // In a fresh process back only hides the about text: the pages show and pagerAdapter is
        // set.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.about_text).getVisibility());
        assertEquals(View.VISIBLE, activity.viewPager.getVisibility());
        assertNotNull(MainActivity.pagerAdapter);
    }
}
