/*
 * Robolectric tests of the launcher's edit mode, using LauncherTestBase's install, touch and idle
 * helpers with apps installed before start. A long press starts a drag and edit mode, moves steer
 * the floating overlay and turn pages at the screen edges, and back ends edit mode. Taps in edit
 * mode open a row menu of the label, Rename and, for non-system apps, Uninstall. State is read
 * from MainActivity's static fields and the pager's private pagingEnabled field.
 */
package com.zallatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class EditTest extends LauncherTestBase {

    /**
     * One entry per cell that labels(page) counts, holding the visibility of that cell's icon_x
     * badge, so tests can count the badges shown.
     */
    private List<Integer> badges(int page) {
        List<Integer> visibility = new ArrayList<Integer>();
        for (int i = 0; i < labels(page).size(); i++)
            visibility.add(MainActivity.pagerAdapter.fragments.get(page).cells.get(i).findViewById(R.id.icon_x).getVisibility());
        return visibility;
    }

    private boolean pagingEnabled() {
        return ReflectionHelpers.getField(activity.viewPager, "pagingEnabled");
    }

    private List<String> menu() {
        ListView list = (ListView) activity.findViewById(R.id.item_click);
        List<String> rows = new ArrayList<String>();
        // The visibility check sits in the loop condition, so a hidden list gives an empty result
        // even while its adapter still holds rows.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++)
            rows.add((String) list.getAdapter().getItem(i));
        return rows;
    }

    private void chooseRow(int position) {
        ListView list = (ListView) activity.findViewById(R.id.item_click);
        idle(100);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void longPressDragsWithPageTurnsAndBackEndsEditMode() {
        // Twenty apps fill page 1 with AppA to AppT, so page 1 has 20 cells.
        installApps(20);
        startPastAbout();
        activity.viewPager.setCurrentItem(1);
        idle(1000);
        View cell = cell(1, "AppB");
        longPress(cell);
        assertTrue(MainActivity.editMode);
        assertTrue(MainActivity.dragging);
        // The dragged cell hides with its badge; the others show theirs.
        assertEquals(19, java.util.Collections.frequency(badges(1), View.VISIBLE));
        // Cells other than the dragged one carry an animation while edit mode lasts; after back it
        // is gone.
        assertTrue(cell(1, "AppA").getAnimation() != null);
        assertFalse(badges(0).contains(View.VISIBLE));
        RelativeLayout overlay = (RelativeLayout) activity.findViewById(R.id.icon_move);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("AppB", ((TextView) overlay.findViewById(R.id.text)).getText().toString());
        touch(cell, MotionEvent.ACTION_MOVE, 150, 300);
        // The overlay is centred on the finger: at x = 150 its left margin is 150 minus half the
        // cell width.
        assertEquals(150 - cell.getWidth() / 2, ((RelativeLayout.LayoutParams) overlay.getLayoutParams()).leftMargin);
        // Once per visit to an edge.
        touch(cell, MotionEvent.ACTION_MOVE, 355, 300);
        assertEquals(2, activity.viewPager.getCurrentItem());
        touch(cell, MotionEvent.ACTION_MOVE, 150, 300);
        touch(cell, MotionEvent.ACTION_MOVE, 5, 300);
        // After the turn at x = 5, x = 2 is still at the left edge, so the page stays at 1; only
        // moving away to 150 and back lets it turn to 0.
        touch(cell, MotionEvent.ACTION_MOVE, 2, 300);
        assertEquals(1, activity.viewPager.getCurrentItem());
        touch(cell, MotionEvent.ACTION_MOVE, 150, 300);
        touch(cell, MotionEvent.ACTION_MOVE, 5, 300);
        assertEquals(0, activity.viewPager.getCurrentItem());
        touch(cell, MotionEvent.ACTION_UP, 150, 300);
        idle(1000);
        assertFalse(MainActivity.dragging);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, cell(1, "AppB").getVisibility());
        assertTrue(pagingEnabled());
        // Back leaves edit mode, hiding every badge on page 1 and clearing the cells' animations.
        activity.onBackPressed();
        assertFalse(MainActivity.editMode);
        assertFalse(badges(1).contains(View.VISIBLE));
        assertTrue(cell(1, "AppA").getAnimation() == null);
    }

    @Test
    public void editTapShowsTheMenuAndRenames() {
        install("Alpha");
        // Core carries the system flag, which is why its menu below has no Uninstall row.
        install("Core", ApplicationInfo.FLAG_SYSTEM, "com.example.core");
        startPastAbout();
        longPress(cell(1, "Alpha"));
        // Releasing without moving ends the drag but keeps edit mode, so the following taps open
        // the row menu.
        touch(cell(1, "Alpha"), MotionEvent.ACTION_UP, 100, 100);
        idle(1000);
        tap(cell(1, "Core"));
        assertEquals(List.of("Core", "Rename"), menu());
        assertFalse(pagingEnabled());
        activity.onBackPressed();
        tap(cell(1, "Alpha"));
        assertEquals(List.of("Alpha", "Rename", "Uninstall"), menu());
        chooseRow(1);
        assertTrue(pagingEnabled());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) org.robolectric.Shadows.shadowOf(dialog).getView();
        assertEquals("Alpha", input.getText().toString());
        input.setText("Omega");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        // Omega stays at index 0, ahead of Core, so a rename keeps the cell's place rather than
        // reordering by label.
        assertEquals("Omega", labels(1).get(0));
    }

    @Test
    public void renameInAFolderRenamesTheTappedEntry() {
        // folderOfTwo leaves Alpha and Beta in a folder; merging Gamma in leaves it open with
        // three entries, so index 2 is Gamma.
        folderOfTwo();
        merge("Gamma", "Alpha");
        Cell folder = MainActivity.cellPages.get(0).get(0);
        tap(folderItem(2));
        assertEquals(List.of("Gamma", "Rename", "Uninstall"), menu());
        chooseRow(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) org.robolectric.Shadows.shadowOf(dialog).getView()).setText("Delta");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(List.of("Alpha", "Beta", "Delta"), folder.labels);
    }

    @Test
    public void uninstallAndBadgeAskToDelete() {
        install("Alpha");
        startPastAbout();
        longPress(cell(1, "Alpha"));
        touch(cell(1, "Alpha"), MotionEvent.ACTION_UP, 100, 100);
        idle(1000);
        tap(cell(1, "Alpha"));
        chooseRow(2);
        Intent intent = started();
        assertEquals(Intent.ACTION_DELETE + " package:com.example.alpha", intent.getAction() + " " + intent.getData());
        // Tapping the cell's icon_x badge starts a second delete request with the same package
        // data.
        tap(cell(1, "Alpha").findViewById(R.id.icon_x));
        assertEquals("package:com.example.alpha", started().getData().toString());
    }
}
