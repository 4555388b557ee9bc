package com.zallatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class FolderTest extends LauncherTestBase {

    private View folder() {
        return MainActivity.pagerAdapter.fragments.get(1).grid.getChildAt(MainActivity.folderPosition);
    }

    /** Whether the folder shows open: zoomed, strip bar and indicator hidden, paging off. */
    private boolean shownOpen() {
        boolean paging = ReflectionHelpers.getField(activity.viewPager, "pagingEnabled");
        int strip = activity.findViewById(R.id.strip_bar).getVisibility();
        assertEquals(strip, activity.findViewById(R.id.titles).getVisibility());
        assertEquals(strip == View.VISIBLE, paging);
        assertEquals(strip == View.VISIBLE, folder().getScaleX() == 1f);
        return strip == View.INVISIBLE;
    }

    @Test
    public void hoveringMergesIntoAFolderAndAnEmptiedPageGoes() {
        installApps(20);
        startPastAbout();
        merge("AppB", "AppA");
        Cell folder = MainActivity.cellPages.get(0).get(0);
        assertEquals(List.of("AppA", "AppB"), folder.labels);
        assertEquals("AppA", folder.extraInfo);
        assertEquals(19, MainActivity.cellPages.get(0).size());
        // Open: zoomed, strip bar and indicator hidden (the drop itself lets paging go on).
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.strip_bar).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.titles).getVisibility());
        assertEquals(5f, folder().getScaleX(), 0f);
        closeEditedFolder();
        // The launcher's own entry is alone on page 2: drag it to page 1 and hold it over AppC.
        activity.viewPager.setCurrentItem(2);
        idle(1000);
        View cell = cell(2, "Zallatra Launcher");
        longPress(cell);
        touch(cell, MotionEvent.ACTION_MOVE, 2, 300);
        idle(1000);
        Rect rect = new Rect();
        cell(1, "AppC").findViewById(R.id.icon).getGlobalVisibleRect(rect);
        touch(cell, MotionEvent.ACTION_MOVE, rect.centerX(), rect.centerY());
        idle(2000);
        touch(cell, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
        idle(1000);
        assertEquals(List.of("AppC", "Zallatra Launcher"), MainActivity.cellPages.get(0).get(1).labels);
        assertEquals(1, MainActivity.cellPages.size());
        assertEquals(2, MainActivity.pagerAdapter.getCount());
    }

    @Test
    public void tapOpensAndAnAppInsideStartsAndCloses() {
        folderOfTwo();
        assertFalse(shownOpen());
        tap(folder().findViewById(R.id.icon_grid));
        idle(1000);
        assertTrue(shownOpen());
        assertEquals(0f, cell(1, "Gamma").getTranslationX() + cell(1, "Gamma").getLeft() - 4 * MainActivity.spacingX, 0.5f);
        tap(folderItem(1));
        idle(1000);
        assertEquals("android.intent.action.MAIN com.example.beta", opens(started()));
        assertFalse(shownOpen());
    }

    @Test
    public void draggingOutMovesTheAppToAPage() {
        folderOfTwo();
        tap(folder().findViewById(R.id.icon_grid));
        idle(1000);
        View item = folderItem(0);
        longPress(item);
        touch(item, MotionEvent.ACTION_MOVE, 200, 400);
        idle(1500);
        touch(item, MotionEvent.ACTION_UP, 200, 400);
        idle(1000);
        // Alpha back at its old place, and the folder a plain cell of Beta again.
        assertEquals(List.of("Alpha", "Beta", "Gamma", "Zallatra Launcher"), labels(1));
        assertEquals(List.of("Beta"), MainActivity.cellPages.get(0).get(1).labels);
        assertEquals(null, MainActivity.cellPages.get(0).get(1).extraInfo);
        assertFalse(shownOpen());
    }

    @Test
    public void backAndResumeCloseTheFolder() {
        // An app named like the folder's first one comes back in place with the others.
        install("Alpha", 0, "com.example.twin");
        folderOfTwo();
        tap(folder().findViewById(R.id.icon_grid));
        idle(1000);
        activity.onBackPressed();
        idle(1000);
        assertFalse(shownOpen());
        tap(folder().findViewById(R.id.icon_grid));
        idle(1000);
        assertTrue(shownOpen());
        controller.pause().resume();
        idle(1000);
        assertFalse(shownOpen());
        assertFalse(MainActivity.folderOpen);
        for (int i = 0; i < labels(1).size(); i++)
            assertEquals(labels(1).get(i), 0f, MainActivity.pagerAdapter.fragments.get(1).cells.get(i).getTranslationX(), 0f);
        // Re-created from saved state with the folder open, it starts with the folder closed.
        tap(folder().findViewById(R.id.icon_grid));
        idle(1000);
        controller.recreate();
        activity = controller.get();
        idle(1000);
        assertFalse(shownOpen());
    }

    @Test
    public void aFolderBoundBeforeItsIconsAreMatchedCanShake() {
        start();
        // Saved pages are read back without icons; a folder bound then has none.
        CellAdapter adapter = new CellAdapter(null, activity.getLayoutInflater(), null, null, null, null, null);
        adapter.getView(0, null, new GridView(activity));
        adapter.setShaking(true);
        adapter.setShaking(false);
    }
}
