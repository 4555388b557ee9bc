package com.zallatra;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity on the Robolectric device as the host does, with launcher apps installed. */
@RunWith(RobolectricTestRunner.class)
public abstract class LauncherTestBase {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void newProcess() throws Exception {
        // A new process: MainActivity's static fields start afresh (its static Runnable is kept).
        for (Field field : MainActivity.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Runnable.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                Class<?> type = field.getType();
                field.set(null, type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : null);
            }
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static String install(String label) {
        return install(label, 0, "com.example." + label.toLowerCase().replace(" ", ""));
    }

    /**
     * Installs an app whose launcher activity shows label; flags are its ApplicationInfo flags,
     * filters what else the activity handles.
     */
    static String install(String label, int flags, String packageName, IntentFilter... filters) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ActivityInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(component);
        info.nonLocalizedLabel = label;
        info.applicationInfo.flags |= flags;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(component, filter);
        for (IntentFilter more : filters)
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addIntentFilterForActivity(component, more);
        return packageName;
    }

    static void uninstall(String packageName) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .clearIntentFilterForActivity(new ComponentName(packageName, packageName + ".Main"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(packageName);
    }

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(2000);
        return activity;
    }

    /** Starts and taps the about text away, as a user does first. */
    MainActivity startPastAbout() {
        start();
        activity.findViewById(R.id.about_text).performClick();
        idle(1000);
        return activity;
    }

    static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Nothing draws here, so the pager's smooth scroll is stepped as a drawn frame would.
        if (MainActivity.context != null)
            ((MainActivity) MainActivity.context).viewPager.computeScroll();
    }

    /** The cell that shows label on page. */
    static View cell(int page, String label) {
        return MainActivity.pagerAdapter.fragments.get(page).cells.get(labels(page).indexOf(label));
    }

    /** A finger's event at (x, y) on the screen, sent to view as the window would. */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses view at its centre until the long press starts a drag. */
    static void longPress(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        touch(view, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        idle(1000);
    }

    /** Drags the app dragged on page 1 over target and holds it there until both make a folder. */
    void merge(String dragged, String target) {
        activity.viewPager.setCurrentItem(1);
        idle(1000);
        View cell = cell(1, dragged);
        Rect rect = new Rect();
        View over = cell(1, target);
        over.findViewById(over.getId() == 1 ? R.id.icon_grid : R.id.icon).getGlobalVisibleRect(rect);
        longPress(cell);
        touch(cell, MotionEvent.ACTION_MOVE, rect.centerX(), rect.centerY());
        idle(2000);
        touch(cell, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
        idle(1000);
    }

    /** Installs AppA, AppB, ... count apps in all. */
    static void installApps(int count) {
        for (int i = 0; i < count; i++)
            install("App" + (char) ('A' + i));
    }

    /** In edit mode the first back stops the open folder shaking, the second closes it. */
    void closeEditedFolder() {
        activity.onBackPressed();
        activity.onBackPressed();
        idle(1000);
    }

    /** Installs Alpha, Beta and Gamma, makes a folder of Beta in Alpha on page 1 and closes it again. */
    void folderOfTwo() {
        install("Alpha");
        install("Beta");
        install("Gamma");
        startPastAbout();
        merge("Beta", "Alpha");
        closeEditedFolder();
    }

    /** The view of entry index in the open folder. */
    static View folderItem(int index) {
        View folder = MainActivity.pagerAdapter.fragments.get(MainActivity.currentPage).grid
                .getChildAt(MainActivity.folderPosition);
        return ((ViewGroup) folder.findViewById(R.id.icon_grid)).getChildAt(index);
    }

    /** A tap at the bottom right of view, away from its delete badge. */
    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() - 1, view.getHeight() - 1);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() - 1, view.getHeight() - 1);
    }

    /** What an intent opens: the package of its component, else its action, data and type. */
    static String opens(Intent intent) {
        if (intent == null)
            return null;
        if (intent.getComponent() != null)
            return intent.getAction() + " " + intent.getComponent().getPackageName();
        return intent.getAction() + " " + intent.getData() + " " + intent.getType();
    }

    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The labels page shows, page 0 holding the built-in icons. */
    static List<String> labels(int page) {
        PageFragment fragment = MainActivity.pagerAdapter.fragments.get(page);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < fragment.grid.getAdapter().getCount(); i++)
            labels.add(((TextView) fragment.cells.get(i).findViewById(R.id.text)).getText().toString());
        return labels;
    }
}
