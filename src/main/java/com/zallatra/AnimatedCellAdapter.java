/*
 * Serves a fixed list of prebuilt RelativeLayout cells to a grid and moves those cells with
 * property animators. getView returns the cell stored at the position instead of inflating or
 * recycling a view, so the list handed to the constructor must hold at least count cells.
 * collapseOthers slides all cells but one toward a point near the top-left. selectGroup moves
 * cells back by comparing the first label of each cell's tag. Each animation uses the framework
 * animators or the nineoldandroids ones, depending on MainActivity.isAboveApi11.
 */
package com.zallatra;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class AnimatedCellAdapter extends BaseAdapter {

	/**
	 * The caller's own list is kept by reference, so cells the caller adds or replaces later are
	 * what getView returns.
	 */
	ArrayList<RelativeLayout> cells;
	/**
	 * Number of positions reported to the grid. It is kept apart from cells.size(), and
	 * PageFragment.loadCells writes it directly before calling notifyDataSetChanged.
	 */
	int count;
	int duration;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCellView(position, convertView, parent);
		
	}

	@SuppressLint("Recycle")
	public AnimatedCellAdapter(ArrayList<RelativeLayout> cells, int count) {

		this.cells = cells;
		this.count = count;
		
		// Read once, from the platform's long animation time, and shared by every animator set
		// built below.
		duration = MainActivity.context.getResources().getInteger(
				android.R.integer.config_longAnimTime);

	}


	@Override
	public int getCount() {
		return count;
	}

	/**
	 * Prebuilt cells are never recycled: a measure pass that scraps cell 0 would cancel its drag.
	 */
	@Override
	public int getItemViewType(int position) {
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public RelativeLayout getCellView(int position, View convertView,
			ViewGroup parent) {

		RelativeLayout row = null;

		// When position falls outside cells, the exception is logged and the view the grid offered
		// for reuse is returned in its place.
		try {
			row = cells.get(position);
		} catch (Exception e) {
			e.printStackTrace();
			row = (RelativeLayout) convertView;
		}

		return row;

	}

	void collapseOthers(View view) {
		// Bounded by getCount() rather than cells.size(), so count must not exceed the list length
		// here.
		for (int i = 0; i < getCount(); i++) {
		
			RelativeLayout cell = cells.get(i);

			// Compared by reference, so only the exact view passed in keeps its position.
			if (cell != view)
				collapseView(cell);

		}
	}

	@SuppressLint("NewApi")
	void collapseView(View view) {

		if (MainActivity.isAboveApi11) {

			// Both animations start from 0 and end where the cell's visual corner sits at four
			// spacings from the grid origin. For example, left 300 and spacingX 10 gives a
			// translation of -260, which puts the cell at x 40.
			ObjectAnimator moveX = ObjectAnimator.ofFloat(view, "translationX",
					0, -(view.getLeft() - MainActivity.spacingX * 4f));
			ObjectAnimator moveY = ObjectAnimator.ofFloat(view, "translationY",
					0, -(view.getTop() - MainActivity.spacingY * 4));

			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setDuration(duration);
			animatorSet.play(moveX).with(moveY);

			animatorSet.start();

		} else {

			// Same start and end values as above, using the nineoldandroids animators.
			com.nineoldandroids.animation.ObjectAnimator moveX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "translationX", 0,
					-(view.getLeft() - MainActivity.spacingX * 4f));
			com.nineoldandroids.animation.ObjectAnimator moveY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "translationY", 0,
					-(view.getTop() - MainActivity.spacingY * 4));

			com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();

			animatorSet.setDuration(duration);
			animatorSet.play(moveX).with(moveY);

			animatorSet.start();

		}

	}

	public void selectGroup(View clickedView) {

		// The clicked view's tag must be a Cell with at least one label. Grouping uses only its
		// first label.
		Cell selectedCell = (Cell) clickedView.getTag();

		String selectedLabel = selectedCell.labels.get(0);

		for (int i = 0; i < getCount(); i++) {

			View view = cells.get(i);

			// Every cell in the list needs a Cell tag as well, or the cast fails partway through
			// the loop.
			String label = ((Cell) cells.get(i).getTag()).labels.get(0);

			// Cells outside the group only have their translation undone. Cells in the group also
			// get their scale set back to 1.
			if (!selectedLabel.equals(label)) {

				resetPosition(view);

			} else {

				restoreView(view);

			}

		}

	}

	@SuppressLint("NewApi")
	private void resetPosition(View view) {

		if (MainActivity.isAboveApi11) {

			// With one value, ofFloat animates from the current translation to 0, so this undoes
			// collapseView from wherever the cell has moved.
			ObjectAnimator moveX = ObjectAnimator.ofFloat(view, "translationX",
					0);
			ObjectAnimator moveY = ObjectAnimator.ofFloat(view, "translationY",
					0);

			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setDuration(duration);
			animatorSet.play(moveX).with(moveY);

			animatorSet.start();

		} else {

			com.nineoldandroids.animation.ObjectAnimator moveX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "translationX", 0);
			com.nineoldandroids.animation.ObjectAnimator moveY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "translationY", 0);

			com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();

			animatorSet.setDuration(duration);
			animatorSet.play(moveX).with(moveY);

			animatorSet.start();

		}

	}

	@SuppressLint("NewApi")
	private void restoreView(View view) {

		if (MainActivity.isAboveApi11) {

			// Scale and translation animate together in one set, returning the cell to its
			// laid-out size and place.
			ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1);
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1);

			ObjectAnimator moveX = ObjectAnimator.ofFloat(view, "translationX",
					0);
			ObjectAnimator moveY = ObjectAnimator.ofFloat(view, "translationY",
					0);

			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setDuration(duration);
			animatorSet.play(scaleX).with(scaleY).with(moveX).with(moveY);

			animatorSet.start();

		} else {

			com.nineoldandroids.animation.ObjectAnimator scaleX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "scaleX", 1);
			com.nineoldandroids.animation.ObjectAnimator scaleY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "scaleY", 1);

			com.nineoldandroids.animation.ObjectAnimator moveX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "translationX", 0);
			com.nineoldandroids.animation.ObjectAnimator moveY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "translationY", 0);

			com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();

			animatorSet.setDuration(duration);
			animatorSet.play(scaleX).with(scaleY).with(moveX).with(moveY);

			animatorSet.start();

		}

	}


}
