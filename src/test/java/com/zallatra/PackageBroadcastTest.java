/*
 * Robolectric tests of how the launcher's pages follow package broadcasts. Each change is first
 * made in the shadow package manager through install or uninstall, then announced with a package:
 * URI broadcast, after which the main looper is idled. Page 1 holds twenty cells, so adding or
 * removing apps around that count opens or drops page 2.
 */
package com.zallatra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class PackageBroadcastTest extends LauncherTestBase {

    private void broadcast(String action, String packageName) {
        // The data is "package:" plus the name, e.g. package:com.example.delta.
        broadcast(new Intent(action, Uri.parse("package:" + packageName)));
    }

    private void broadcast(Intent intent) {
        activity.sendBroadcast(intent);
        // Lets the receiver's work on the main looper finish before the asserts.
        idle(1000);
    }

    @Test
    public void anInstalledAppJoinsTheLastPageOrANewOne() {
        // 19 apps and the launcher fill page 1.
        installApps(19);
        startPastAbout();
        // install returns the package name, so the app is registered before the broadcast; Delta
        // is the 21st cell, opening page 2 and making 3 pager pages with page 0.
        broadcast(Intent.ACTION_PACKAGE_ADDED, install("Delta"));
        assertEquals(List.of("Delta"), labels(2));
        assertEquals(3, activity.viewPager.getAdapter().getCount());
        broadcast(Intent.ACTION_PACKAGE_ADDED, install("Echo"));
        assertEquals(List.of("Delta", "Echo"), labels(2));
        // An update, and a package with no launcher activity, leave the pages as they are.
        for (String action : new String[] {Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED})
            broadcast(new Intent(action, Uri.parse("package:com.example.appa")).putExtra(Intent.EXTRA_REPLACING, true));
        // Installed with no launcher activity, so the broadcast has no cell to add.
        PackageInfo service = new PackageInfo();
        service.packageName = "com.example.service";
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = service.packageName;
        shadowOf(activity.getPackageManager()).installPackage(service);
        broadcast(Intent.ACTION_PACKAGE_ADDED, service.packageName);
        assertEquals("AppA", labels(1).get(0));
        assertEquals(List.of("Delta", "Echo"), labels(2));
    }

    @Test
    public void aRemovedAppLeavesItsFolderCellAndPage() {
        installApps(19);
        startPastAbout();
        // After the merge page 1 holds 19 cells: the folder, AppC to AppS and the launcher.
        merge("AppB", "AppA");
        closeEditedFolder();
        uninstall("com.example.appb");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.appb");
        Cell folder = MainActivity.cellPages.get(0).get(0);
        assertEquals(List.of("AppA"), folder.labels);
        assertEquals(1, folder.icons.size());
        assertEquals("AppA", labels(1).get(0));
        uninstall("com.example.appc");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.appc");
        // Removing AppC leaves 18 cells, so Delta and Echo bring page 1 to 20 and Fox goes to page
        // 2.
        assertEquals(-1, labels(1).indexOf("AppC"));
        // Two fill page 1 again, the third opens page 2; its removal empties page 2, which goes.
        broadcast(Intent.ACTION_PACKAGE_ADDED, install("Delta"));
        broadcast(Intent.ACTION_PACKAGE_ADDED, install("Echo"));
        broadcast(Intent.ACTION_PACKAGE_ADDED, install("Fox"));
        assertEquals(List.of("Fox"), labels(2));
        uninstall("com.example.fox");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.fox");
        assertEquals(1, MainActivity.cellPages.size());
        assertEquals(2, activity.viewPager.getAdapter().getCount());
    }

    @Test
    public void folderMembersRemovedWhileStoppedOrBeforeTheFirstLayoutLeaveIt() throws Exception {
        folderOfTwo();
        merge("Gamma", "Alpha");
        closeEditedFolder();
        // The activity is destroyed before Alpha goes, so no receiver hears its removal; the
        // folder loses it when saved pages are read back.
        controller.pause().stop().destroy();
        newProcess();
        uninstall("com.example.alpha");
        // No visible() here, so Gamma's removal arrives before the first layout.
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        activity = controller.get();
        idle(1000);
        // cellPages index 0 holds pager page 1, page 0 being the built-in icons.
        Cell folder = MainActivity.cellPages.get(0).get(0);
        assertEquals(List.of("Beta", "Gamma"), folder.labels);
        uninstall("com.example.gamma");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.gamma");
        assertEquals(List.of("Beta"), folder.labels);
        controller.visible();
        idle(1000);
        assertEquals("Beta", labels(1).get(0));
    }
}
