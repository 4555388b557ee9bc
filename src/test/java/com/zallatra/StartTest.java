package com.zallatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.Arrays;

public class StartTest extends LauncherTestBase {

    @Test
    public void firstStartLoadsBuiltInsAndApps() {
        install("Alpha");
        install("Beta");
        install("Gamma");
        start();
        assertFalse(activity.loadingDialog.isShowing());
        assertEquals(Arrays.asList("Messages", "Calendar", "Photos", "Music", "Videos", "Maps", "Weather",
                "Clock", "Stocks", "Passbook", "Notes", "Reminders", "Newsstand", "iTunes", "Game Center",
                "Store", "Settings", "Compass"), labels(0));
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma", "Zallatra Launcher"), labels(1));
    }
}
