/*
 * Static helpers for a launcher whose home screen is a list of pages, each a list of Cell objects
 * that keep parallel per-package lists (package names, labels, flags, icons, rows, columns) which
 * must stay index-aligned. Pages are written and read with Java serialization, pruned of packages
 * that no longer resolve, and given freshly drawn icon bitmaps, with pruning always run before
 * icons are rebuilt. Many helpers read static state on MainActivity (context, package manager,
 * pager adapter, handler), so that state must be set before they are called. The remaining helpers
 * handle device checks, hit testing on the grid, bitmap conversion and revealing a cell.
 */
package com.zallatra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.telephony.TelephonyManager;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class LauncherHelper {
	/**
	 * Package identifiers grouped by kind; some entries, such as the keep and genie packages,
	 * appear in more than one list.
	 */
	static String[] defaultApps = {"com.google.android.youtube",
		"com.android.calendar",
		"com.google.android.apps.genie.geniewidget", "com.android.deskclock",
		"com.google.android.apps.maps", "com.google.android.keep", "com.android.vending",
		"com.htc.calendar" }, noteApps = { "com.evernote",
			"com.socialnmobile.dictapps.notepad.color.note", "com.sec.android.app.memo",
			"com.ngarside.memo", "com.sec.android.widgetapp.diotek.smemo",
		"com.google.android.keep" }, weatherApps = { "com.droid27.transparentclockweather",
			"com.weather.Weather", "com.macropinch.swan", "com.accuweather.android",
			"com.yahoo.mobile.client.android.weather", "com.droid27.senseflipclockweather", "com.google.android.apps.genie.geniewidget" }, clockApps = { "com.htc.android.worldclock",
			"com.htc.android.worldclock.WorldClockTabControl", "com.android.deskclock",
			"com.android.deskclock.AlarmClock", "com.google.android.deskclock",
			"com.android.deskclock.DeskClock", "com.motorola.blur.alarmclock",
			"com.motorola.blur.alarmclock.AlarmClock", "com.sec.android.app.clockpackage",
		"com.sec.android.app.clockpackage.ClockPackage" };

	/* Check if orientation is consistent */
	public static boolean isOrientationConsistent(Context context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Configuration config = context.getResources().getConfiguration();
		int rotation = wm.getDefaultDisplay().getRotation();

		// False when the display rotation and the configuration disagree, for example rotation 0
		// or 180 while the configuration reports landscape, or rotation 90 or 270 while it reports
		// portrait.
		return !(((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
				config.orientation == Configuration.ORIENTATION_LANDSCAPE)
				|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
				config.orientation == Configuration.ORIENTATION_PORTRAIT));
	}

	static View findCellViewAt(GridView g, int x, int y) {
		Rect frame = new Rect(), iconFrame = new Rect();
		RelativeLayout rl;
		View iconView;

		// Every grid child is cast to RelativeLayout, so a child of another type throws here; x
		// and y are screen coordinates because both rectangles come from getGlobalVisibleRect.
		for (int i = 0; i < g.getChildCount(); i++) {
			rl = (RelativeLayout) g.getChildAt(i);
			rl.getGlobalVisibleRect(frame);
			if (frame.contains(x, y) && rl.isShown()) {
				// A child whose id is 1 holds its icon under icon_grid, every other child under
				// icon.
				if (rl.getId() != 1)
					iconView = rl.findViewById(R.id.icon); else
						iconView = rl.findViewById(R.id.icon_grid);

					iconView.getGlobalVisibleRect(iconFrame);
					// The point must fall inside the icon itself, not merely inside the cell; a
					// hit on the cell's label area gives null.
					if (iconFrame.contains(x, y)) {
						return rl;
					}
			}
		}
		return null;
	}

	static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
			// A BitmapDrawable hands back its own bitmap instead of drawing into a new one.
			return ((BitmapDrawable) drawable).getBitmap();
		} else {
			/* Handle other cases. */
			int width = Math.max(drawable.getIntrinsicWidth(), 1);
			// getIntrinsicWidth and getIntrinsicHeight return -1 when a drawable has no intrinsic
			// size, so such a drawable is drawn into a 1x1 bitmap.
			int height = Math.max(drawable.getIntrinsicHeight(), 1);

			try {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				drawable.draw(canvas);
			} catch (Exception e) {
				e.printStackTrace();
				// A failure to allocate or draw yields null, which callers then add as the icon.
				bitmap = null;
			}
		}

		return bitmap;
	}

	/* Check whether device has usable camera */
	static boolean hasUsableCamera(PackageManager p) {

		/* If device does not have in-built camera */
		if (!p.hasSystemFeature(PackageManager.FEATURE_CAMERA)
				/* Or a single front camera but not any back camera */
				|| (Camera.getNumberOfCameras() == 1 && 
				p.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))) {
			// No camera feature at all, or exactly one camera when a front camera is reported,
			// means that single camera faces the front.
			return false;
		}
		/* Else it does have a usable camera */
		return true;
	}

	public static Camera openCamera() {
		Camera c = null;
		try {
			// Camera.open opens the first back-facing camera and returns null when there is none;
			// any failure, such as the camera being held elsewhere, also gives null, and the
			// caller owns and must release a non-null result.
			c = android.hardware.Camera.open();
		} catch (Exception e) {
		}
		return c;
	}

	static boolean hasTelephony(Context context) {
		TelephonyManager telephony =
				(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int type = telephony.getPhoneType();
		if (type == TelephonyManager.PHONE_TYPE_NONE) {
			return false;
		}
		return true;
	}

	static boolean containsPackage(ArrayList<ArrayList<Cell>> pages, String packageName) {
		for (int i = 0; i < pages.size(); ++i) {
			ArrayList<Cell> cells = pages.get(i);
			// Returns at the first cell on any page whose package list contains the name.
			for (int j = 0; j < cells.size(); ++j)
				if (cells.get(j).packageNames.contains(packageName)) {
					return true;
				}
		}
		return false;
	}

	/* Remove app from pages if it is uninstalled */
	static void removeUninstalledApps(ArrayList<ArrayList<Cell>> pages) {
		ArrayList<Cell> cells;
		Cell c;
		String packageName = null;

		for (int i = 0; i < pages.size(); ++i) {
			cells = pages.get(i);

			for (int j = 0; j < cells.size(); ++j) {
				c = cells.get(j);

				for (int k = 0; k < c.packageNames.size(); ++k) {
					try {
						packageName = c.packageNames.get(k);
						// A package with no launch intent is treated as uninstalled, which also
						// covers packages that have no launcher activity.
						if ((MainActivity.packageManager.getLaunchIntentForPackage(packageName)) == null) {
							if (c.packageNames.size() == 1)
								pages.get(i).remove(j--);
							else {
								/* The icons are loaded afresh after this; every other parallel list loses entry k */
								c.packageNames.remove(k);
								c.labels.remove(k);
								c.flags.remove(k);
								c.rows.remove(k);
								// Each decrement steps the index back so the entry that slid into
								// the removed slot is still examined; icons are not touched here.
								c.columns.remove(k--);
							}
						}
					} catch (Exception e) {
						/* Package not found */
						if (c.packageNames.size() == 1)
							pages.get(i).remove(j);
						else pages.get(i).get(j).packageNames.remove(packageName);
						// After a failed lookup, the scan restarts over all pages with the updated
						// lists.
						removeUninstalledApps(pages);
					}
				}
			}
		}
	}

	static void removePackageFromCells(ArrayList<ArrayList<Cell>> pages, String packageName) {
		ArrayList<Cell> cells;
		Cell c;

		for (int i = 0; i < pages.size(); ++i) {
			cells = pages.get(i);

			for (int j = 0; j < cells.size(); ++j) {
				c = cells.get(j);

				for (int k = 0; k < c.packageNames.size(); ++k) {
					// Only the first matching entry is removed; every branch below returns.
					if (c.packageNames.get(k).equals(packageName)) {

						/* If cell has more than one package, remove package from each parallel list */
						if (c.packageNames.size() > 1) {
							pages.get(i).get(j).packageNames.remove(k);
							c.labels.remove(k);
							c.flags.remove(k);
							c.icons.remove(k);
							c.rows.remove(k);
							c.columns.remove(k);
							// The fragment at i + 1 shows page i, and the size check skips the
							// refresh until that fragment exists.
							if (MainActivity.pagerAdapter.fragments.size() > i + 1)
								MainActivity.pagerAdapter.fragments.get(i + 1).loadCells();
							return;
						}

						/* Else remove cell */   
						pages.get(i).remove(j);
						/* Remove the page if it became empty */
						if (pages.get(i).size() == 0) {
							pages.remove(i);
							// Removing a whole page shifts the page indexes, so a full page
							// refresh is posted to the handler instead of reloading one fragment.
							MainActivity.handler.post(MainActivity.refreshPagesTask);
						}
						else {
							// Before the page's fragment exists there is nothing to refresh.
							if (MainActivity.pagerAdapter.fragments.size() > i + 1)
								MainActivity.pagerAdapter.fragments.get(i + 1).loadCells();
						}
						return;
					}
				}
			}
		}
	}

	static void saveCells(String file, ArrayList<ArrayList<Cell>> cellArray)
			throws IOException {

		/* Save as file; the streams are closed on a failure too */
		try (FileOutputStream fos= MainActivity.context.openFileOutput(file, Context.MODE_PRIVATE);
				ObjectOutputStream os=new ObjectOutputStream(fos)) {
			// The whole page list is written as one object; MODE_PRIVATE replaces any earlier
			// contents, and every Cell in it must be serializable.
			os.writeObject(cellArray);
		}
	}


	@SuppressWarnings("unchecked")
	static ArrayList<ArrayList<Cell>> loadCells(String file)
			throws StreamCorruptedException, IOException, ClassNotFoundException {
		try (FileInputStream fis = MainActivity.context.openFileInput(file);
				ObjectInputStream is= new ObjectInputStream(fis)) {
			// The cast is unchecked; a file written by something other than saveCells fails later
			// when its elements are used as Cells.
			ArrayList<ArrayList<Cell>> cellArray = (ArrayList<ArrayList<Cell>>)is.readObject();
			return cellArray;
		}
	}

	static void loadCellIcons(ArrayList<ArrayList<Cell>> pages, List<ResolveInfo> apps) {

		try {
			// Pruning first means every package that remains has a launch intent before its icon
			// is looked up.
			removeUninstalledApps(pages);
			// labels is index-aligned with apps, so a label's position gives the matching
			// ResolveInfo; if two apps share a label, indexOf picks the first.
			ArrayList<String> labels = new ArrayList<String>();
			for (int i = 0; i < apps.size(); ++i)
				labels.add(apps.get(i).loadLabel(MainActivity.packageManager).toString());

			for (int i = 0; i < pages.size(); ++i) {
				ArrayList<Cell> cells = pages.get(i);
				Cell c;

				for (int j = 0; j < cells.size(); ++j) {
					c = cells.get(j);
					// A new list per cell, filled once for each package, keeps icons index-aligned
					// with packageNames.
					c.icons = new ArrayList<Bitmap>();

					for (int k = 0; k < c.packageNames.size(); ++k) {
						/* If current app is in list of installed apps, load icon */
						if (labels.contains(c.labels.get(k))) {
							c.icons.add(LauncherHelper.drawableToBitmap(
									apps.get(labels.indexOf(c.labels.get(k))).loadIcon(MainActivity.packageManager)));
						} else {
							/* Else load the icon from the package's application info */
							ApplicationInfo info = MainActivity.packageManager.getApplicationInfo( 
									c.packageNames.get(k), 0);
							c.icons.add(LauncherHelper.drawableToBitmap(
									MainActivity.packageManager.getApplicationIcon(info)));
						}
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A package missing from the package manager ends the whole pass, so the current cell
			// has only part of its icons and later cells keep their old lists.
			e.printStackTrace();
		}
	}

	static Bitmap captureViewBitmap(View v) {
		v.setDrawingCacheEnabled(true);
		// The copy is taken while the cache is on, since disabling the cache discards the cached
		// bitmap.
		Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
		v.setDrawingCacheEnabled(false);
		return b;
	}

	static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		int inSampleSizeW = 1, inSampleSizeH = 1;
		int h = height, w = width;


		// Each halving adds one, starting from 1: width 400 with reqWidth 100 gives 200, 100, 50
		// and a count of 4, height 300 with reqHeight 100 gives 150, 75 and a count of 3, so 4 is
		// returned; the requested sizes must be positive for the loops to end.
		while (w >= reqWidth) {
			w /= 2;
			++inSampleSizeW;
		}

		while (h >= reqHeight) {
			h /= 2;
			++inSampleSizeH;
		}

		inSampleSize = (inSampleSizeW > inSampleSizeH) ? inSampleSizeW : inSampleSizeH;

		return inSampleSize;
	}

	/* Reveal and animate a cell */
	@SuppressLint("NewApi")
	static void revealCell(PageFragment pageFragment, int index) {
		RelativeLayout cell = pageFragment.cells.get(index);

		// Duration of the system's long animation
		int duration = MainActivity.context.getResources().getInteger(android.R.integer.config_longAnimTime);

		// Reveal the cell with an animation
		AnimatedCellAdapter adapter = (AnimatedCellAdapter)MainActivity.pagerAdapter.fragments.get(MainActivity.currentPage).grid.getAdapter();
		adapter.selectGroup(cell);

		// Bars and paging come back only after the system's long animation time, once the reveal
		// has played.
		MainActivity.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				((Activity)MainActivity.context).findViewById(R.id.strip_bar).setVisibility(View.VISIBLE);
				MainActivity.pageIndicator.setVisibility(View.VISIBLE);

				// Paging stays off while keepLocked is set.
				if(!MainActivity.keepLocked)
					((MyViewPager) ((Activity) MainActivity.context).findViewById(R.id.pager)).setPagingEnabled(true);
			}
		}, duration);

	}

	static void updateCellPositions(GridView grid) {
		for (int i = 0; i < grid.getChildCount(); ++i) {
			((Cell)grid.getChildAt(i).getTag()).rows.set(0, i);
		}
	}
}
