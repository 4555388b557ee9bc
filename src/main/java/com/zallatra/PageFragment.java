/*
 * Builds the cells for one pager page and shows them through an AnimatedCellAdapter in a GridView.
 * onCreateView reads the page index, runs loadCells, then inflates the grid and creates the
 * adapter over the same cells list. Later loadCells calls therefore replace entries in that list
 * and push the new count into the adapter. Page 0 is filled from two resource arrays, and its
 * cells are tagged with Strings. Other pages are filled from MainActivity.cellPages: entries with
 * one package become icon cells, and entries with several become folder grids.
 */
package com.zallatra;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.RoundedImageView;

import java.util.ArrayList;

/**
 * Page 0 shows built-in icons from resource arrays. Page n > 0 shows MainActivity.cellPages.get(n -
 * 1).
 */
public class PageFragment extends Fragment {

	/**
	 * Taken from the static MainActivity field when the fragment is constructed. It is later cast
	 * to Activity to find the pager.
	 */
	Context context = MainActivity.context;
	MyViewPager pager;

	/**
	 * Shared with the adapter and reused across loadCells calls. Positions are overwritten or
	 * appended but never removed, so the adapter's count decides how many are shown.
	 */
	ArrayList<RelativeLayout> cells = new ArrayList<RelativeLayout>();
	TypedArray iconsArray;
	TypedArray namesArray;
	GridView grid;
	int cellCount;

	final int visibilityGone = View.GONE;
	final int visibilityInvisible = View.INVISIBLE;
	final int visibilityVisible = View.VISIBLE;

	int savedPosition;
	int savedOffset;

	AnimatedCellAdapter adapter;

	int pageIndex;
	RelativeLayout previousCell;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if (savedInstanceState != null) {
			super.onCreateView(inflater, container, savedInstanceState);
		}
		
		// Set by PagesAdapter.getItem under the key "I".
		pageIndex = getArguments().getInt("I");

		pager = (MyViewPager) ((Activity) context).findViewById(R.id.pager);

		savedOffset = 0;
		savedPosition = 0;

			// This runs before this call assigns the new grid, so setShaking only reaches grids
			// that fragments already hold.
			if (MainActivity.editMode)
				MainActivity.pagerAdapter.setShaking(true);

			// On the first call the adapter is still null, so loadCells skips its notify step. The
			// delayed runnable reads grid only after it is assigned below.
			loadCells();

		View root = inflater.inflate(R.layout.grid_view, container, false);
		grid = ((GridView) root.findViewById(R.id.grid));

		// The column count is changed only when the default is not selected.
		if (!(MainActivity.defaultColumns))
			grid.setNumColumns(MainActivity.columns);

		
		// The adapter receives this fragment's own list and cell count, so it sees the cells built
		// by loadCells.
		adapter = new AnimatedCellAdapter(cells, cellCount);
		
		grid.setAdapter(adapter);
		grid.setTag(pageIndex);

		return root;
	}

	public void loadCells() {

		try {
			if (pageIndex == 0) {

				if (MainActivity.customGrid) {

					// Page 0 shows customCellCount or 18 cells. Index i is looked up in both
					// resource arrays, so the count must not exceed their lengths.
					cellCount = MainActivity.customCellCount;

				} else
					cellCount = 18;

			} else {
				// Page n reads cellPages entry n - 1; for example, page 2 uses cellPages.get(1).
				cellCount = MainActivity.cellPages.get(pageIndex - 1).size();

			}

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			for (int i = 0; i < cellCount; i++) {

				RelativeLayout cell = (RelativeLayout) inflater.inflate(
						R.layout.cell, grid, false);

				if (pageIndex == 0) {

					if (previousCell != null) {
						ImageView iconX = (ImageView) previousCell
								.findViewById(R.id.icon_x);
						iconX.setImageDrawable(null);
					}

					// The arrays are loaded once per fragment. The recycle calls act on separately
					// obtained arrays, so iconsArray and namesArray stay usable for later loads.
					if (iconsArray == null) {
						iconsArray = context.getResources().obtainTypedArray(
								R.array.icons_list);
						context.getResources().obtainTypedArray(R.array.icons_list)
								.recycle();

						namesArray = context.getResources().obtainTypedArray(
								R.array.icons_names);
						context.getResources().obtainTypedArray(
								R.array.icons_names).recycle();
					}

					RoundedImageView icon = (RoundedImageView) cell
							.findViewById(R.id.icon);
					TextView textView = (TextView) cell
							.findViewById(R.id.text);

					// If an entry has no resource id, -1 reaches getString and throws
					// Resources.NotFoundException, which the catch below does not handle.
					String textName = context.getResources().getString(
							namesArray.getResourceId(i, -1));

					textView.setText(textName);

					icon.setImageBitmap(LauncherHelper
							.drawableToBitmap(MainActivity.context.getResources()
									.getDrawable(iconsArray.getResourceId(i, -1))));

					ImageView iconX = (ImageView) cell
							.findViewById(R.id.icon_x);
					iconX.setImageDrawable(null);

					cell.findViewById(R.id.progress).setVisibility(
							visibilityGone);

					// Page 0 cells carry their display name as a String tag, while other pages
					// carry a Cell.
					cell.setTag(textName);

					// Id 0 marks a single icon cell; bindFolder uses 1 for folders.
					cell.setId(0);

					cell.setOnClickListener(new AppIconClickListener());

				} else {

					Cell downloadedCell = MainActivity.cellPages.get(pageIndex - 1).get(
							i);

					// A Cell with more than one package name is drawn as a folder.
					if (downloadedCell.packageNames.size() > 1)
						bindFolder(cell, downloadedCell);
					else
						bindCell(cell, downloadedCell);

					cell.setTag(downloadedCell);

				}

				cell.setOnTouchListener(MainActivity.iconTouchListener);
				cell.setLayoutParams(MainActivity.itemLayoutParams);

				// An index equal to the list size is appended; any lower index replaces the
				// existing entry.
				if (i == cells.size())
					cells.add(cell);
				else
					cells.set(i, cell);

			}

			if (this.pageIndex > 0){

				// Runs 100 ms later, for pages above 0 only, and reads grid when it runs.
				MainActivity.handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						LauncherHelper.updateCellPositions(grid);
					}
				}, 100);

			}

			// The count is not pushed while dragging or before the adapter exists, so the adapter
			// keeps its old count in those cases.
			if (adapter != null && !(MainActivity.dragging)) {

				adapter.count = cellCount;
				adapter.notifyDataSetChanged();

			}

		} catch (NullPointerException | IndexOutOfBoundsException e) {
			// Only null-pointer and index errors are caught here; they are logged and trigger
			// MainActivity.loadApps(false).
			e.printStackTrace();
			MainActivity.loadApps(false);
		}

	}

	void bindCell(RelativeLayout cell, Cell item) {

		RoundedImageView icon = (RoundedImageView) cell.findViewById(R.id.icon);
		icon.setVisibility(View.VISIBLE);
		TextView textView = (TextView) cell.findViewById(R.id.text);
		ImageView iconX = (ImageView) cell.findViewById(R.id.icon_x);
		cell.findViewById(R.id.icon_grid).setVisibility(View.GONE);

		textView.setText(item.labels.get(0));

		// The progress view is hidden only when the Cell has a bitmap; otherwise it stays as
		// inflated.
		if (item.icons != null && item.icons.size() > 0) {
			icon.setImageBitmap(item.icons.get(0));
			cell.findViewById(R.id.progress).setVisibility(visibilityGone);
		}

		icon.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.icon_bacground));

		// A true first flag removes the badge image. Otherwise the badge stays invisible but gets
		// the package name as its tag and a click listener, and setShaking makes it visible in
		// edit mode.
		if (item.flags.get(0)) {

			iconX.setImageDrawable(null);

		} else {

			iconX.setVisibility(visibilityInvisible);
			iconX.setOnTouchListener(MainActivity.iconTouchListener);

			iconX.setTag(item.packageNames.get(0));

			iconX.setOnClickListener(new AppIconClickListener());

			if (MainActivity.dragging)
				iconX.setVisibility(visibilityInvisible);

		}

		cell.setOnClickListener(new AppIconClickListener());
		cell.setId(0);
	}

	/**
	 * Turns a cell into a folder: the label comes from extraInfo, the single icon and badge are
	 * hidden, and the progress view is removed from the hierarchy. An inner grid then shows every
	 * entry through a CellAdapter.
	 */
	void bindFolder(RelativeLayout cell, Cell item) {

		TextView text = (TextView) cell.findViewById(R.id.text);
		text.setText(item.extraInfo);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		cell.findViewById(R.id.icon).setVisibility(visibilityGone);
		((ImageView) cell.findViewById(R.id.icon_x)).setImageDrawable(null);
		((ImageView) cell.findViewById(R.id.icon_x))
				.setVisibility(visibilityGone);

		cell.removeView(cell.findViewById(R.id.progress));

		GridView g = ((GridView) cell.findViewById(R.id.icon_grid));
		g.setVisibility(visibilityVisible);

		int padding = g.getPaddingBottom();

		// Each inner icon is a third of the folder's span minus the grid's bottom padding; for
		// example, spanX 300 with padding 6 gives a width of 94.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				item.spanX / 3 - padding, item.spanY / 3 - padding);

		// The view is never attached. It only produces the drawable used as the inner grid's
		// background.
		RoundedImageView img = new RoundedImageView(MainActivity.context);

		if (MainActivity.customGrid)
			img.setCornerRadius(5f);
		else
			img.setCornerRadius(15f);

		img.setImageDrawable(context.getResources().getDrawable(
				R.drawable.icon_bacground));

		g.setBackgroundDrawable(img.getDrawable());

		g.setAdapter(new CellAdapter(this, inflater, item.icons, item.flags,
				item.labels, item.packageNames, params));
		g.setSelector(new ColorDrawable(Color.TRANSPARENT));
		g.setOnTouchListener(MainActivity.iconTouchListener);
		// The inner grid carries the Cell so that the shared touch listener can find the folder's
		// data.
		g.setTag(item);

		cell.setId(1);

	}


	Runnable onDoneTask = new Runnable() {

		@Override
		public void run() {
			
		}
	};

	Runnable onEndTask = new Runnable() {

		@Override
		public void run() {

		}
	};

}
