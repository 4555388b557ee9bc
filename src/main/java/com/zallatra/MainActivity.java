/*
 * Runs a home-screen launcher activity that lays out the installed launcher apps as pages of grid
 * cells in a view pager. It also sets up an optional camera preview, a strip of shortcut buttons,
 * and ad and analytics SDKs. onCreate reads or measures the screen geometry, loads the saved cell
 * pages, builds the pager and starts LoadAppsTask, which fills or refreshes the pages and then
 * appends launcher activities missing from them. loadApps, PacReceiver and LoadAppsTask change
 * cellPages, and onStop saves it, all under the MainActivity.class lock. Page changes reach the
 * screen through refreshPagesTask, posted to the main-thread handler.
 */
package com.zallatra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.ironsource.mobilcore.MobileCore;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.model.AdPreferences;
import com.startapp.android.publish.splash.SplashConfig;
import com.startapp.android.publish.splash.SplashHideListener;
import com.upalytics.sdk.Upalytics;
import com.viewpagerindicator.CirclePageIndicator;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Most launcher state is static so that the static helpers below and refreshPagesTask can reach it
 * without an instance; context holds the latest activity created and is cast back to Activity to
 * find views.
 */
public class MainActivity extends FragmentActivity {

    boolean isScreenOn;
    CameraPreview cameraView;
    FrameLayout cameraContainer;
    MyViewPager viewPager;
    RelativeLayout aboutLayout;
    ProgressDialog loadingDialog;
    private PacReceiver packageReceiver;
    private BroadcastReceiver unusedReceiver ;
    /**
     * Cells per page, rows times columns, set in initScreenSettings; loadApps splits the app list
     * into pages by it.
     */
    static int appsPerScreen;
    // startApp Ad instance
    private StartAppAd startAppAd = new StartAppAd(this);
    static Context context;
    static boolean supportsCamera;
    static boolean isTablet;
    static boolean isSmallScreen;
    static boolean isAboveApi11;
    static boolean isPortrait;
    SharedPreferences preferences;
    static Display display;
    static int screenWidth;
    static int screenHeight;
    int statusBarHeight;
    static int pagerHeight;
    /**
     * Grid child index, on the current page, of the cell an open folder belongs to; read together
     * with currentPage when the folder closes.
     */
    static Integer folderPosition;
    /**
     * Used as an index into pagerAdapter.fragments to find the page on screen.
     */
    static Integer currentPage;
    /**
     * Set by loadApps to the number of launcher activities scanned plus appsPerScreen.
     */
    static int appCount;
    static PagesAdapter pagerAdapter;
    static IconDragListener iconTouchListener;
    static CirclePageIndicator pageIndicator;
    /**
     * One list of cells per pager page after the first, since the pager always has
     * cellPages.size() + 1 pages; saved and loaded under the name "cells".
     */
    static ArrayList<ArrayList<Cell>> cellPages;
    /**
     * Queried once and then reused by loadApps and LoadAppsTask; only a null value triggers a new
     * query.
     */
    private static List<ResolveInfo> launcherActivities;
    static PackageManager packageManager;
    static AbsListView.LayoutParams itemLayoutParams;
    static Handler handler;
    /**
     * True while icons shake for editing; back presses and onRestart clear it.
     */
    static boolean editMode;
    static boolean isCallEnabled;
    ListView itemList;
    /**
     * True while a folder overlays the pages; onResume closes any folder still open on return.
     */
    static boolean folderOpen;
    static int rows;
    static int columns;
    static boolean unusedFlag;
    static boolean dragging;
    static boolean keepLocked;
    static boolean defaultColumns;
    static boolean customGrid;
    static int customCellCount;
    static int spacingX;
    static int spacingY;
    String mobileCoreKey = "YOUR_MOBILECORE_DEV_HASH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Upalytics.start(this);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

        // On re-creation from saved state, the saved fragments are left out: the views and pages
        // below are built afresh, as on a first creation.
        if(savedInstanceState!=null){
            super.onCreate(null);
        }else {
            super.onCreate(savedInstanceState);
        }
        {

            Fabric.with(this, new Crashlytics());
            context = this;
            // Devices with telephony get the layout that has the call button; both branches show
            // the same splash ad, which opens an interstitial once hidden.
            isCallEnabled = LauncherHelper.hasTelephony(context);
            if (isCallEnabled) {
                setContentView(R.layout.view_pager_layout);

                StartAppAd.showSplash(this, savedInstanceState,
                        new SplashConfig()
                                .setTheme(SplashConfig.Theme.OCEAN)
                                .setLogo(R.drawable.ic_launcher)
                                .setOrientation(SplashConfig.Orientation.PORTRAIT), // customize your splash screen here
                        new AdPreferences(),
                        new SplashHideListener() {

                            @Override
                            public void splashHidden() {

                                MobileCore.showInterstitial(MainActivity.this, null);
                            }
                        });

                // The analytics session started here is ended in onStop.
                FlurryAgent.onStartSession(this);

            } else {
                setContentView(R.layout.view_pager_layout_no_call);
                FlurryAgent.onStartSession(this);
                StartAppAd.showSplash(this, savedInstanceState,
                        new SplashConfig()
                                .setTheme(SplashConfig.Theme.OCEAN)
                                .setLogo(R.drawable.ic_launcher)
                                .setOrientation(SplashConfig.Orientation.PORTRAIT), // customize your splash screen here
                        new AdPreferences(),
                        new SplashHideListener() {

                            @Override
                            public void splashHidden() {
                                MobileCore.showInterstitial(MainActivity.this, null);
                            }
                        });

            }


            cameraContainer = (FrameLayout) findViewById(R.id.camera_preview);
            viewPager = (MyViewPager) findViewById(R.id.pager);
            pageIndicator = (CirclePageIndicator) findViewById(R.id.titles);
            itemList = (ListView) findViewById(R.id.item_click);
            aboutLayout = (RelativeLayout) findViewById(R.id.about_text);
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            handler = new Handler();
            packageManager = getPackageManager();

            // Must run before the camera and grid code below, because it sets supportsCamera,
            // rows, columns, the screen size and pagerHeight.
            initScreenSettings();

            // Without a camera the preview container is removed from its parent and cameraView
            // stays null.
            if (supportsCamera) {
                cameraView = new CameraPreview(context);
                cameraView.setZOrderOnTop(false);

                cameraContainer.addView(cameraView);
            } else
                ((ViewGroup) cameraContainer.getParent()).removeView(cameraContainer);

            // Each grid item gets an equal share of the pager: a 1080 wide screen with 4 columns
            // and a 1482 high pager with 5 rows gives 270 by 296 pixel items.
            itemLayoutParams = new AbsListView.LayoutParams(screenWidth / columns, pagerHeight / rows);
            // A failed load falls back to no pages, which then takes the first-run path below.
            try {
                cellPages = LauncherHelper.loadCells("cells");
            } catch (ClassNotFoundException | IOException e) {
                cellPages = new ArrayList<ArrayList<Cell>>();
                e.printStackTrace();
            }

            // First run: the pager starts with a single page and a loading dialog that
            // LoadAppsTask dismisses once the apps are laid out. Otherwise it has one page per
            // saved cell page plus one.
            if (cellPages.size() == 0) {
                pagerAdapter = new PagesAdapter(context, getSupportFragmentManager(), 1);
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setTitle("Loading data from device");
                loadingDialog.setMessage("Please wait a while");
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();

            } else
                pagerAdapter = new PagesAdapter(context, getSupportFragmentManager(), cellPages.size() + 1);

            // The pages are new, so no folder of an earlier activity is open in them.
            folderOpen = false;
            iconTouchListener = new IconDragListener(pagerAdapter, context);
            viewPager.setAdapter(pagerAdapter);
            // Keeps every page alive off screen, so cell pages are not torn down while swiping.
            viewPager.setOffscreenPageLimit(pagerAdapter.pageCount - 1);
            // Posted rather than run here, so the receiver registration and ad SDK setup happen on
            // the main thread after onCreate returns.
            handler.post(registerReceiverTask);
            handler.post(initAdsTask);

            pageIndicator.setViewPager(viewPager);

            // Locks the orientation to the one the grid was measured for.
            if (isPortrait)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // The camera preview shows only while the "checkBox" preference is true; the null
            // check guards the branch that makes it visible.
            if (supportsCamera && !preferences.getBoolean("checkBox", false))
                cameraView.setVisibility(View.GONE);
            else if (supportsCamera && (cameraView != null) && (cameraView.getVisibility() != View.VISIBLE))
                cameraView.setVisibility(View.VISIBLE);


            // Until the user picks a wallpaper through the menu, which sets "belWallPaper" to
            // false, every creation sets the bundled logo as the wallpaper at screen size.
            if (preferences.getBoolean("belWallPaper", true)) {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = LauncherHelper.calculateInSampleSize(options, screenWidth, screenHeight);
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo, options);
                    wallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight);
                    wallpaperManager.setBitmap(bitmap);
                } catch (IOException | NullPointerException e1) {

                    e1.printStackTrace();

                }
            }
            // Fills or refreshes the pages in the background; see LoadAppsTask.
            new LoadAppsTask().execute();

        }

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        isScreenOn = powerManager.isScreenOn();

    }

    /**
     * Initialises the ad SDKs with their keys; posted from onCreate so it runs after creation.
     */
    Runnable initAdsTask = new Runnable() {
        @Override
        public void run() {
            StartAppSDK.init(MainActivity.this, "YOUR_STARTAPP_APP_ID", true);
            MobileCore.init(context, mobileCoreKey, MobileCore.LOG_TYPE.DEBUG, MobileCore.AD_UNITS.INTERSTITIAL);

        }
    };



    /**
     * Returning to the launcher jumps to the first page. If a folder was left open, it closes it
     * instead: hides the item menu, reveals the folder's cell on the current page and lets the
     * pager swipe again.
     */
    @Override
    public void onResume() {

        super.onResume();

        if (!folderOpen)
            viewPager.setCurrentItem(0);
        else {
            if (itemList.getVisibility() == View.VISIBLE)
                itemList.setVisibility(View.GONE);
            PageFragment page = pagerAdapter.fragments.get(currentPage);
            LauncherHelper.revealCell(page, folderPosition);
            viewPager.setPagingEnabled(true);
            folderOpen = false;
        }

        startAppAd.onResume();

    }

    /**
     * Reapplies the camera preference, which may have changed while the activity was stopped.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (supportsCamera && !preferences.getBoolean("checkBox", false))
            cameraView.setVisibility(View.GONE);
        else if (supportsCamera && (cameraView != null) && (cameraView.getVisibility() != View.VISIBLE))
            cameraView.setVisibility(View.VISIBLE);

        // editMode is cleared right after posting, and the runnable reads the static field when it
        // runs, so the call 800 ms later passes false and stops the shaking.
        if (editMode) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run ()
                {
                    pagerAdapter.setShaking(editMode);
                }
            }, 800);
            editMode = false;

        }

        // Registers the package receiver again only if none is held.
        if (packageReceiver == null)
            handler.post(registerReceiverTask);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the four menu actions; every case still returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_prefernces:
                startActivity(new Intent(context, PrefsActivity.class));
                break;

            case R.id.action_wallpaper:
                // Clearing "belWallPaper" keeps onCreate from replacing the wallpaper the user is
                // about to choose.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("belWallPaper", false);
                editor.commit();

                Intent wallpaperIntent = new Intent(Intent.ACTION_SET_WALLPAPER);
                Intent chooser = Intent.createChooser(wallpaperIntent, "Select Wallpaper");
                startActivity(chooser);

                if (preferences.getBoolean("belWallPaper", true)) {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = LauncherHelper.calculateInSampleSize(options, screenWidth, screenHeight);
                        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo, options);
                        wallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight);
                        wallpaperManager.setBitmap(bitmap);
                    } catch (IOException | NullPointerException e1) {

                        e1.printStackTrace();
                    }
                }
                break;

            case  R.id.rete_app:
                // Opens the store app's page for this package, falling back to the web page when
                // no app handles the market scheme.
                Uri uri = Uri.parse("market://details?id="+context.getPackageName());
                Intent shareIntent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(shareIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
                break;


            case R.id.action_Settings:
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Releases the preview's camera before the activity pauses.
     */
    @Override
    public void onPause() {

        if (supportsCamera) {
            cameraView.releaseCamera(true);
        }
        super.onPause();

        startAppAd.onPause();

    }

    /**
     * Saves the cell pages under the same lock as loadApps, LoadAppsTask and PacReceiver, so a
     * background change cannot interleave with the write; a failed save is only logged.
     */
    @Override
    public void onStop() {
        try {

            synchronized (MainActivity.class) {
                LauncherHelper.saveCells("cells", cellPages);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        super.onStop();
        FlurryAgent.onEndSession(this);

    }

    /**
     * Wraps registerPackageReceiver so it can be posted to the handler.
     */
    Runnable registerReceiverTask = new Runnable() {
        @Override
        public void run ()
        {
            registerPackageReceiver();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (packageReceiver != null)
            unregisterReceiver(packageReceiver);
        if (unusedReceiver != null)
            unregisterReceiver(unusedReceiver);
    }

    /**
     * Back undoes the topmost overlay in this order: the about text, then an open folder, then
     * edit mode on the pages. Failing those, it reloads the current page and stops shaking. Any
     * exception falls back to a full page refresh.
     */
    @Override
    public void onBackPressed() {
        try{
            if ((aboutLayout.getVisibility() == View.VISIBLE)){
                aboutLayout.setVisibility(View.GONE);
                findViewById(R.id.strip_bar).setClickable(true);
                findViewById(R.id.strip_bar).setEnabled(true);
                viewPager.setVisibility(View.VISIBLE);
            }
            else if (pageIndicator.getVisibility() == View.INVISIBLE && aboutLayout.getVisibility() != View.VISIBLE) {

                PageFragment page = pagerAdapter.fragments.get(currentPage);

                // In edit mode inside a folder, back first hides the item menu, then stops the
                // folder grid's icons shaking; the folder itself stays open.
                if (editMode) {


                    if (itemList.getVisibility() == View.VISIBLE)
                        itemList.setVisibility(View.GONE);
                    else {


                        View cell = page.grid.getChildAt(folderPosition);
                        CellAdapter adapter = ((CellAdapter) ((GridView) cell
                                .findViewById(R.id.icon_grid)).getAdapter());

                        adapter.setShaking(false);
                        editMode = false;
                    }
                } else {
                    // Closes the folder and lets the pager swipe, then rebuilds the pages once the
                    // platform's long animation time has passed.
                    LauncherHelper.revealCell(page, folderPosition);
                    viewPager.setPagingEnabled(true);
                    handler.postDelayed(refreshPagesTask, getResources()
                            .getInteger(android.R.integer.config_longAnimTime));
                }

            }
            else if (editMode) {

                // In edit mode on the pages, back hides the item menu if shown, otherwise stops
                // all icons shaking.
                if (itemList.getVisibility() == View.VISIBLE) {
                    itemList.setVisibility(View.GONE);
                    viewPager.setPagingEnabled(true);
                } else {
                    pagerAdapter.setShaking(false);
                }
            } else {
                PageFragment page = pagerAdapter.fragments.get(currentPage);
                page.loadCells();
                pagerAdapter.setShaking(false);

            }
        }catch (Exception e){

            handler.post(refreshPagesTask);
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the pager with one page per cell page plus one and keeps all of them off screen. If
     * a folder had hidden the indicator and strip, it shows them again. Does nothing before
     * pagerAdapter exists.
     */
    static Runnable refreshPagesTask = new Runnable() {
        @Override
        public void run ()
        {

            if (pagerAdapter != null) {

                pagerAdapter.setPageCount(cellPages.size()+1);
                pagerAdapter.refreshPages();
                ((MyViewPager) ((Activity) context).findViewById(R.id.pager)).setOffscreenPageLimit(pagerAdapter.pageCount - 1);
                if (pageIndicator.getVisibility() ==View.INVISIBLE) {
                    pageIndicator.setVisibility(View.VISIBLE);
                    ((Activity) context).findViewById(R.id.strip_bar).setVisibility(View.VISIBLE);
                }

            }
        }
    };

    /**
     * Holds the MainActivity.class lock, the same one as the synchronized blocks in this class,
     * while changing cellPages. With fromScratch, or when no pages exist, every launcher activity
     * is laid out in query order. Otherwise only activities whose package is in no cell are
     * appended.
     */
    public static synchronized void loadApps(boolean fromScratch) {

        try {
            int i;
            if (launcherActivities == null) {
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launcherActivities = packageManager.queryIntentActivities(mainIntent, 0);
            }

            ArrayList<Cell> packages = new ArrayList<Cell>();

            for (i = 0; i < launcherActivities.size(); i++) {
                ActivityInfo activity = launcherActivities.get(i).activityInfo;
                String packageName = activity.packageName;

                if (fromScratch || cellPages.size() == 0) {

                    // Counts as system only when installed on the system image and not updated
                    // since; the item menu offers no uninstall for these.
                    boolean isSystem = (((activity.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) && ((activity.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0));
                    String appLabel = launcherActivities.get(i).loadLabel(packageManager).toString();
                    // pageNo is the query index divided by appsPerScreen, rounded down.
                    int pageNo = (int) Math.floor(((double) i / appsPerScreen));
                    int cellNo = packages.size();

                    // A page closes when its last slot fills or at the last activity. With 20 per
                    // page and 45 activities, index 19 closes page 0 with 20 cells, 39 closes page
                    // 1, and 44, the last, closes page 2 with 5 cells.
                    if ((cellNo < appsPerScreen - 1) || i == launcherActivities.size() - 1) {
                        packages.add(new Cell(pageNo, cellNo, launcherActivities.get(i).loadIcon(packageManager), packageName, appLabel, isSystem));

                        if (i == launcherActivities.size() - 1) {
                            cellPages.add(packages);
                        }
                    } else {
                        packages.add(new Cell(pageNo, cellNo, launcherActivities.get(i).loadIcon(packageManager), packageName, appLabel, isSystem));
                        cellPages.add(packages);
                        packages = new ArrayList<Cell>();
                    }

                } else if (!LauncherHelper.containsPackage(cellPages, packageName)) {

                    // A package found in no cell goes at the end of the last page, or onto a new
                    // single-cell page when the last page is full.
                    boolean isSystem = (((activity.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) && ((activity.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0));
                    String appLabel = launcherActivities.get(i).loadLabel(packageManager).toString();

                    if (cellPages.get(cellPages.size() - 1).size() < appsPerScreen) {
                        cellPages.get(cellPages.size() - 1).add(new Cell(cellPages.size() - 1,
                                cellPages.get(cellPages.size() - 1).size(), launcherActivities.get(i).loadIcon(packageManager), packageName, appLabel, isSystem));
                    } else {
                        packages.add(new Cell(cellPages.size(),
                                0, launcherActivities.get(i).loadIcon(packageManager), packageName, appLabel, isSystem));
                        cellPages.add(packages);
                        packages = new ArrayList<Cell>();

                    }

                }

            }

            // After the loop i equals the number of activities, so 45 activities with 20 per page
            // give 65.
            appCount = i + appsPerScreen;
            // Posted so the pager changes on the main thread even when loadApps runs from
            // doInBackground.
            handler.post(refreshPagesTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps cellPages in step with package installs and removals while the receiver is registered.
     */
    public class PacReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The package name is the scheme-specific part of the package: data URI.
            String packageName = intent.getData().getSchemeSpecificPart();

            // An update removes and adds its package in replacing broadcasts: its cell stays as it is.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
                return;

            // LoadAppsTask may be changing the pages in the background: both hold this lock.
            synchronized (MainActivity.class) {
                if (intent.getAction() == Intent.ACTION_PACKAGE_ADDED) {

                    Intent appStartIntent = packageManager.getLaunchIntentForPackage(packageName);
                    // A package with no launcher activity gets no cell.
                    if (appStartIntent == null)
                        return;
                    ResolveInfo info = packageManager.resolveActivity(appStartIntent, 0);

                    ActivityInfo activity = info.activityInfo;
                    boolean isSystem = (((activity.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) && ((activity.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0));
                    String appLabel = info.loadLabel(packageManager).toString();


                    ArrayList<Cell> packages = new ArrayList<Cell>();

                    // The new app goes at the end of the last page if it has room. That page's
                    // fragment sits one index past it, at cellPages.size(), so it is reloaded
                    // directly when present; otherwise the whole pager is refreshed.
                    if (cellPages.get(cellPages.size() - 1).size() < appsPerScreen) {

                        cellPages.get(cellPages.size() - 1).add(new Cell(cellPages.size() - 1,
                                cellPages.get(cellPages.size() - 1).size(), info.loadIcon(packageManager), packageName, appLabel, isSystem));

                        if (pagerAdapter.fragments.size() > cellPages.size()) {
                            PageFragment page = pagerAdapter.fragments.get(cellPages.size());
                            page.loadCells();
                        } else
                            handler.post(refreshPagesTask);

                    } else {

                        // A full last page makes the app the first cell of a new page, which needs
                        // a pager refresh to appear.
                        packages.add(new Cell(cellPages.size(),
                                0, info.loadIcon(packageManager), packageName, appLabel, isSystem));
                        cellPages.add(packages);
                        handler.post(refreshPagesTask);

                    }

                } else if (intent.getAction() == Intent.ACTION_PACKAGE_REMOVED) {

                    // Removal drops the package from the cells; no refresh is posted here.
                    LauncherHelper.removePackageFromCells(cellPages, packageName);
                }
            }
        }
    }

    /**
     * Loads the pages off the main thread, then adds new apps on the main thread and closes the
     * loading dialog.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... args) {

            // A first run builds all pages in the background. Otherwise the saved pages get their
            // icons matched against the current launcher activities. The pages are held locked
            // meanwhile, as onStop and the package receiver hold them.
            synchronized (MainActivity.class) {
                if (cellPages.size() == 0) {
                    MainActivity.loadApps(true);

                } else {
                    if (launcherActivities == null) {
                        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        launcherActivities = packageManager.queryIntentActivities(mainIntent, 0);
                    }
                    LauncherHelper.loadCellIcons(cellPages, launcherActivities);
                    handler.post(refreshPagesTask);
                }
            }

            return null;

        }

        /**
         * Runs on the main thread after the background load; loadApps(false) appends any launcher
         * activity whose package is in no cell.
         */
        @Override
        protected void onPostExecute(Void result) {

            MainActivity.loadApps(false);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                Log.i("dialog", "dismiss");
            }

        }

    }

    /**
     * Orders Integers ascending by their natural order.
     */
    Comparator<Integer> comparator = new Comparator() {

        @Override
        public int compare(Object o1, Object o2) {

            return compareValues((Integer) o1, (Integer) o2);
        }

        public int compareValues(Integer o1, Integer o2) {
            return o1.compareTo(o2);
        }
    };

    /**
     * Shows the item menu for a cell over the pager and blocks swiping until a row is tapped. Mode
     * 100 picks the entry at index in the cell's lists; any other mode uses the first entry.
     */
    public static void showItemMenu(final Cell cell, final int mode, final int index) {

        String packageName;
        String appRemove;
        boolean isSystem;

        if (mode != 100) {
            packageName = cell.packageNames.get(0);
            appRemove = cell.labels.get(0);
            isSystem = cell.flags.get(0);
        } else {
            packageName = cell.packageNames.get(index);
            appRemove= cell.labels.get(index);
            isSystem= cell.flags.get(index);
        }

        final String itemLabel = appRemove;
        // Rows are the app's label, rename and, for non-system apps only, uninstall, so positions
        // 0 to 2 map to these in that order.
        ArrayList<String> strings = new ArrayList<String>();
        strings.add(appRemove);
        strings.add(context.getResources().getString(R.string.rename));

        if (!isSystem) {
            strings.add(context.getResources().getString(R.string.unInstall));
        }

        TextListAdapter adapter = new TextListAdapter(context, R.layout.row_list, strings, packageName);
        final ListView listView = (ListView) ((Activity) context).findViewById(R.id.item_click);
        final MyViewPager pager = (MyViewPager) ((Activity) context).findViewById(R.id.pager);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        listView.bringToFront();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Position 0, the label row, only closes the menu.
            if (position == 1) {
                    MainActivity.showRenameDialog(itemLabel, cell, index, mode);
                } else if (position == 2) {
                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    // The package to remove comes from the tapped row's tag.
                    intent.setData(Uri.parse("package:" + view.getTag()));
                    context.startActivity(intent);

                }

                listView.setVisibility(View.GONE);
                pager.setPagingEnabled(true);
            }
        });

        pager.setPagingEnabled(false);

    }

    /**
     * Asks for a new label, prefilled with the current one. Only the cell's label changes, and the
     * text is stored as typed, even when empty.
     */
    protected static void showRenameDialog(String appRemove, final Cell cell, final int index, final int mode) {

        final EditText input = new EditText(context);
        input.setText(appRemove);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("New name : ").setView(input)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Mode 100 renames the entry at index. Any other mode renames the first
                        // entry.
                        if (mode == 100)

                            cell.labels.set(index, input.getText().toString());
                        else
                            cell.labels.set(0, input.getText().toString());

                        // The refresh redraws the pages so the new label shows.
                        handler.post(refreshPagesTask);
                    }
                });
        builder.show();


    }

    /**
     * Launches the app behind the tapped strip button, looked up through the package manager.
     */
    public static void stripClicked(View v) {

        Intent i;
        switch (v.getId()) {
            case R.id.call:
                i = new Intent(Intent.ACTION_DIAL);
                context.startActivity(i);
                break;
            case R.id.mail:
                i = packageManager.getLaunchIntentForPackage("com.google.android.gm");
                context.startActivity(i);
                break;
            case R.id.browser:
                // Finds the activity that would open a web URL, then starts it by class name as a
                // plain main launch, so it opens without that URL.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
                ActivityInfo activityInfo = intent.resolveActivityInfo(packageManager, 0);
                i = new Intent(Intent.ACTION_MAIN);
                i.setClassName(activityInfo.packageName, activityInfo.name);
                context.startActivity(i);
                break;
            case R.id.cam:
                // Launches, through its launch intent, the app whose activity takes photos; any
                // failure is only logged.
                try {
                    i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    ResolveInfo info = packageManager.resolveActivity(i, 0);
                    i = packageManager.getLaunchIntentForPackage(info.activityInfo.packageName);
                    context.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.photos:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/internal/images/media"));
                context.startActivity(intent);
                break;

        }
    }

    /**
     * Measures the screen and picks the grid only while the default preferences are still empty,
     * then posts saveSettings to store the result. Later starts read the stored values back, so
     * the grid stays the same.
     */
    @SuppressLint("NewApi")
    private void initScreenSettings() {
        if (preferences.getAll().size() == 0) {

            statusBarHeight = getStatusBarHeight();
            supportsCamera = LauncherHelper.hasUsableCamera(packageManager);
            isTablet = this.getResources().getBoolean(R.bool.istablet);
            isSmallScreen = this.getResources().getBoolean(R.bool.isSmall);
            isPortrait = LauncherHelper.isOrientationConsistent(this);
            display = ((Activity) context).getWindowManager().getDefaultDisplay();

            // Display.getSize exists from Honeycomb on; older releases use the width and height
            // getters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Point size = new Point();
                display.getSize(size);
                screenWidth = size.x;
                screenHeight = size.y;
            } else {
                screenWidth = display.getWidth(); // deprecated
                screenHeight = display.getHeight(); // deprecated
            }

            isAboveApi11 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

            // As rows by columns, tablets get 5 by 4 in portrait and 4 by 5 in landscape, small
            // screens 3 by 4, and all others 5 by 4.
            if (isTablet) {
                if (isPortrait) {
                    rows = 5;
                    columns = 4;
                } else {
                    rows = 4;
                    columns = 5;
                }

                appsPerScreen = rows * columns;
            } else if (isSmallScreen) {
                rows = 3;
                columns = 4;
            } else {
                rows = 5;
                columns = 4;
            }

            appsPerScreen = rows * columns;

            // pagerHeight is the height below the status bar, scaled by 61/80 on small screens or
            // 98/122 otherwise, in integer math: 800 high with a 25 pixel bar gives 775 * 61 / 80
            // = 590.
            if (isSmallScreen)
                pagerHeight = (screenHeight - statusBarHeight) * 61 / 80;
            else
                pagerHeight = (screenHeight - statusBarHeight) * 98 / 122;

            // Posted so the save runs after onCreate; until it runs the preferences stay empty.
            handler.post(saveSettingsTask);

        } else {
            // The defaults here apply only to keys missing from the saved preferences.
            isTablet = preferences.getBoolean("tabletSize", false);
            isSmallScreen = preferences.getBoolean("smallScreen", false);
            isPortrait = preferences.getBoolean("portrait", true);
            isAboveApi11 = preferences.getBoolean("aboveApi11", true);
            screenWidth = preferences.getInt("widthScreen", 0);
            screenHeight = preferences.getInt("heightScreen", 0);
            statusBarHeight = preferences.getInt("heightStatus", 0);
            pagerHeight = preferences.getInt("heightPager", 0);
            rows = preferences.getInt("rows", 5);
            columns = preferences.getInt("culmns", 4);
            appsPerScreen = preferences.getInt("appsPerScreen", 20);
            supportsCamera = preferences.getBoolean("supportCamera", false);
        }
    }

    Runnable saveSettingsTask = new Runnable() {
        @Override
        public void run ()
        {
            saveSettings();
        }
    };

    /**
     * Stores every value initScreenSettings reads back; the keys, "culmns" included, must match
     * the ones read there.
     */
    private void saveSettings () {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("tabletSize", isTablet);
        editor.putBoolean("smallScreen", isSmallScreen);
        editor.putBoolean("portrait", isPortrait);
        editor.putBoolean("aboveApi11", isAboveApi11);
        editor.putInt("widthScreen", screenWidth);
        editor.putInt("heightScreen", screenHeight);
        editor.putInt("heightStatus", statusBarHeight);
        editor.putInt("heightPager", pagerHeight);
        editor.putInt("rows", rows);
        editor.putInt("culmns", columns);
        editor.putInt("appsPerScreen", appsPerScreen);
        editor.putBoolean("supportCamera", supportsCamera);
        editor.commit();
    }

    /**
     * Listens for package added, removed and changed broadcasts, which carry a package: data URI.
     * Each call makes and registers a new receiver and replaces the field.
     */
    protected void registerPackageReceiver() {
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addCategory(Intent.CATEGORY_HOME);
        packageFilter.addDataScheme("package");

        packageReceiver = new PacReceiver();
        registerReceiver(packageReceiver, packageFilter);

    }

    /**
     * Reads the platform's status bar height dimension in pixels, or 0 when the resource is not
     * found.
     */
    public int getStatusBarHeight () {
        int result = 0;
        int resourceId = getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Closes the about text and restores the strip and pager, as the first branch of onBackPressed
     * does.
     */
    public void hideView (View view) {
        aboutLayout.setVisibility(View.GONE);
        findViewById(R.id.strip_bar).setClickable(true);
        findViewById(R.id.strip_bar).setEnabled(true);
        viewPager.setVisibility(View.VISIBLE);

    }

}
