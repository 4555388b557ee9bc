/*
 * Supplies PageFragments to a ViewPager, creating each one once and caching it by index. The page
 * count is stored apart from that cache. setShaking switches edit mode across the cached pages'
 * attached cells, and refreshPages reloads every cached page after page 0.
 */
package com.zallatra;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class PagesAdapter extends FragmentPagerAdapter {

	int pageCount;
	Animation shakeAnimation;

	ArrayList<PageFragment> fragments;

	public PagesAdapter(Context context, FragmentManager fm, int count) {
		super(fm);

		pageCount = count;

		shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);

		fragments = new ArrayList<PageFragment>();

	}

	@Override
	public Fragment getItem(int index) {
		// A fragment is created only when index equals the cache size, so pages must be requested
		// in order. For example, asking for index 2 with one page cached throws
		// IndexOutOfBoundsException.
		if (index == fragments.size()) {

			PageFragment f = new PageFragment();
			Bundle b = new Bundle();
			b.putInt("I", index);
			f.setArguments(b);

			fragments.add(f);

		}

		return fragments.get(index);
	}

	public void setPageCount(int count) {
		// The pager is notified only when the count actually changes.
		if (getCount() != count) {
			pageCount = count;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE: pages are always recreated
		return POSITION_NONE;
	}

	public void setShaking(boolean set) {

		try {

			// The static flag is set first, so fragments created later start shaking in
			// onCreateView.
			MainActivity.editMode = set;

			for (int i = 0; i < getCount(); i++) {

				// When fewer fragments are cached than pages exist, this throws. The catch below
				// then ends the pass for all remaining pages.
				PageFragment f = fragments.get(i);
				GridView grid = f.grid;

				int visibility = set ? View.VISIBLE : View.INVISIBLE;

				if (grid == null)
					continue;

				// getChildAt covers only attached children, so positions past them return null and
				// are skipped.
				for (int h = 0; h < grid.getCount(); h++) {
					RelativeLayout v = (RelativeLayout) grid.getChildAt(h);

					if (v == null)
						continue;

					ImageView iconX = (ImageView) v
							.findViewById(R.id.icon_x);

					// Page 0 badges are left unchanged.
					if (i != 0) {
						iconX.setVisibility(visibility);
						iconX.bringToFront();
					}

					if (set) {

						v.startAnimation(shakeAnimation);

					} else {

						v.clearAnimation();

					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void refreshPages() {

		// Bounded by both the cache and the page count. The loop starts at 1, so page 0 is never
		// reloaded here.
		int size = Math.min(fragments.size(), pageCount);

		for (int i = 1; i < size; i++) {

			fragments.get(i).loadCells();

		}

	}

}
