/*
 * Handles touches on launcher cells and folder items. Every event first feeds a gesture detector
 * whose long press starts a drag. ACTION_DOWN then resolves the touched cell and its page,
 * ACTION_MOVE moves a floating overlay copy, and ACTION_UP or ACTION_CANCEL ends the drag or turns
 * the touch into a click or a folder opening. State is shared through MainActivity's static fields
 * such as dragging, folderOpen, currentPage and folderPosition. While dragging, two self-reposting
 * runnables poll every 200 ms: one merges the dragged cell into the hovered cell after 1.5 s, and
 * the other moves a folder item back onto a page after 1 s outside the folder grid.
 */
package com.zallatra;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class IconDragListener implements View.OnTouchListener
{
	private boolean dropPending;
	/**
	 * Start of the current hover timer, in uptime milliseconds, where 0 means no timer is running;
	 * the merge timer and the move-out timer share it.
	 */
	private long pressTime;
	/**
	 * Cell under the finger when the merge timer started; it gets the highlight and becomes the
	 * folder.
	 */
	private View pressedView;
	
	/**
	 * Fragment index of the page the touched cell came from; cellPages uses the index one lower,
	 * as mergeCellData shows.
	 */
	int sourcePage;
	/**
	 * The cell size is measured on the first touch and cached, with 0 meaning it has not been
	 * measured yet.
	 */
	int cellHeight;
	int cellWidth;
	/**
	 * Icon size of a plain cell, captured on its first drag and copied into a new folder's span
	 * fields.
	 */
	int iconWidth;
	int iconHeight;
	/**
	 * Cell being touched or dragged. It is null after a touch inside an open folder that hit no
	 * item, which keeps the long press from dragging.
	 */
	RelativeLayout draggedCell;
	TextView dragLabel;
	/**
	 * Shared floating view that follows the finger during a drag; startDrag fills it from the
	 * dragged cell.
	 */
	RelativeLayout dragOverlay;
	ImageView overlayIcon;
	TextView overlayTitle;
	Context context;
	RelativeLayout.LayoutParams dragParams;
	MyViewPager pager;
	PagesAdapter pageController;
	private boolean pageTouched;
	/**
	 * System long-animation duration, used for the folder zoom and as the delay before the
	 * folder's follow-up work.
	 */
	int animDuration;
	GestureDetectorCompat gestureDetector;

	Runnable longPressRunnable = new Runnable(){
		public void run() {
			onLongPressTimeout();			
		}
	};
	
	Runnable moveOutRunnable = new Runnable(){
		public void run() {
			onMoveOutTimeout();
		}
	};
	final int goneVisibility = View.GONE;
	final int invisibleVisibility = View.INVISIBLE;
	final int visibleVisibility = View.VISIBLE;

	public IconDragListener(PagesAdapter pageController, Context context) 
	{
		this.context = context;
		this.pageController = pageController;
		this.gestureDetector = new GestureDetectorCompat(context, new LongPressListener());
		// The overlay is prepared once: its progress view is removed from the layout and its x
		// image is cleared, so only the icon and title show while dragging.
		pager = (MyViewPager) ((Activity) context).findViewById(R.id.pager);
		dragOverlay = (RelativeLayout) ((Activity) MainActivity.context).findViewById(R.id.icon_move);
		dragOverlay.findViewById(R.id.progress).setVisibility(goneVisibility);
		((ImageView)dragOverlay.findViewById(R.id.icon_x)).setImageDrawable(null);
		overlayTitle = (TextView) dragOverlay.findViewById(R.id.text);
		overlayIcon = (ImageView) dragOverlay.findViewById(R.id.icon);
		// Zero sizes mean not yet measured; recordCellSize and startDrag fill them from the first
		// real cell.
		iconWidth = 0;
		cellWidth = 0;
		animDuration = context.getResources().getInteger(android.R.integer.config_longAnimTime);
		
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) 
	{
		// The detector sees every event before the switch, so it can time the long press that
		// calls startDrag.
		gestureDetector.onTouchEvent(event);
		switch(event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				// An open folder is detected by the strip bar being hidden, which is what
				// openFolder does.
				MainActivity.folderOpen = ((Activity) context).findViewById(R.id.strip_bar).getVisibility() == View.INVISIBLE;
				if(MainActivity.folderOpen)
				{
					pager.setPagingEnabled(false);
					// Inside a folder, the x image maps to its cell and an Integer-tagged view is
					// the folder item itself. Anything else clears draggedCell and skips the size
					// recording.
					if(view instanceof ImageView)
						draggedCell = (RelativeLayout) view.getParent();
					else if(view.getTag() instanceof Integer)
						draggedCell = (RelativeLayout) view;
					else
					{
						draggedCell = null;
						break;
					}
					
					// The folder item sits three levels below a view whose tag, when set, is the
					// page index.
					View scrollView = (View) draggedCell.getParent().getParent().getParent();
					if(scrollView.getTag() != null)
					{
						sourcePage = (Integer) scrollView.getTag();
					}
				}
				else
				{
					pager.setPagingEnabled(true);
					// On a page, a folder's icon grid maps to the folder cell above it, and a
					// folder item (Integer tag) maps to the folder cell two levels up. An x image
					// maps to the folder cell three levels up, or else to its own cell; any other
					// view is the cell itself.
					if(view instanceof GridView)
						draggedCell = (RelativeLayout) view.getParent();
					else if(view.getTag() instanceof Integer)
						draggedCell = (RelativeLayout) view.getParent().getParent();
					else if(view instanceof ImageView)
					{
						if(((View)view.getParent()).getTag() instanceof Integer)
							draggedCell = (RelativeLayout) view.getParent().getParent().getParent();
						else
							draggedCell = (RelativeLayout) view.getParent();
					}
					else
						draggedCell = (RelativeLayout) view;

					// The page grid holding the cell is tagged with the page index.
					sourcePage = (Integer) ((View) draggedCell.getParent()).getTag();
					pageTouched = true;
				}
				recordCellSize();
				break;
			case MotionEvent.ACTION_MOVE: 
				if(MainActivity.dragging)
				{
					int targetX = (int) event.getRawX();
					int targetY = (int) event.getRawY();
					moveDragOverlay(targetX, targetY);
					
					// Folders feature
					if(sourcePage > 0 && MainActivity.isAboveApi11)
					{
						// Folder timers run only for pages after the first and only when
						// isAboveApi11 holds. Inside an open folder, the grid's parents are kept
						// from taking over the move while the time spent outside the grid is
						// tracked.
						if(MainActivity.folderOpen)
						{
							disallowIntercept(((GridView) draggedCell.getParent()));
							checkOutsideFolder(event, targetX, targetY);
						}
						else
						{
							// Only plain cells (id 0) can be merged, and only on pages after the
							// first.
							if(draggedCell.getId() == 0)
							{
								if(MainActivity.currentPage > 0)
									checkLongPressTarget(event, targetX, targetY);
							}
						}
					}					
				}
				break;
			case MotionEvent.ACTION_UP:
				// Without a drag, the release acts as a tap. In an open folder it clicks the item
				// and calls revealCell on the folder unless edit mode is on. On a page, a folder
				// grid or folder item opens its folder at the folder's row, and anything else is
				// clicked.
				if(MainActivity.dragging)
					endDrag();
				else
				{
					if(MainActivity.folderOpen)
					{
						if(draggedCell != null)
						{
							view.performClick();
							if(!MainActivity.editMode)
								LauncherHelper.revealCell(pageController.fragments.get(MainActivity.currentPage), MainActivity.folderPosition);
						}
					}
					else
					{
						if(view instanceof GridView)
							openFolder(draggedCell, ((Cell)view.getTag()).rows.get(0));
						else if(view.getTag() instanceof Integer)
							openFolder(draggedCell,  ((Cell)draggedCell.getTag()).rows.get(0));
						else if(!(view instanceof GridView))
							view.performClick();
					}		
				}
				break;
			case MotionEvent.ACTION_CANCEL: 
				if(MainActivity.dragging)
					endDrag();
				break;
		}
		// Returning true consumes every event, so this listener keeps receiving the rest of the
		// gesture.
		return true;
	}
	
	private void recordCellSize() 
	{
		// Touching a cell also makes its page the current one. The cell size is read only once,
		// from the first touched cell, and is reused for every later drag.
		MainActivity.currentPage = sourcePage;
		if(cellWidth == 0)
		{
			cellWidth = draggedCell.getWidth();
			cellHeight = draggedCell.getHeight();
		}
		
	}

	/**
	 * Starts the merge timer the first time the finger rests on a cell. Once the finger is over no
	 * cell, it cancels the timer and clears the highlight.
	 */
	private void checkLongPressTarget(MotionEvent event, int targetX, int targetY) 
	{
		View cell = LauncherHelper.findCellViewAt(pageController.fragments.get(MainActivity.currentPage).grid, targetX, targetY);
		if(cell != null)
		{
			if(pressTime == 0)
			{
				pressTime = event.getEventTime();
				pressedView = cell;
				// Posting without a delay makes the first poll run at once; onLongPressTimeout
				// then reposts itself every 200 ms.
				MainActivity.handler.post(longPressRunnable);
			}
		}
		else
		{
			pressTime = 0;
			if(pressedView != null)
				pressedView.setBackgroundColor(Color.TRANSPARENT);
			MainActivity.handler.removeCallbacks(longPressRunnable);
		}
	}
	
	private void onLongPressTimeout()
	{
		long upTime = SystemClock.uptimeMillis();
		// For example, with pressTime 10000 the cell turns white from the poll at about 10800
		// (past 700 ms). The merge runs at the poll near 11600, the first one past 1500 ms.
		boolean isPressValid = upTime - pressTime > 1500;
		if(isPressValid)
		{
			pressTime = 0;
			String text = (String) ((TextView)pressedView.findViewById(R.id.text)).getText();
			pressedView.setId(3);
			pressedView.setBackgroundColor(Color.TRANSPARENT);
			// mergeCellData must run before bindFolder so that the pressed cell's Cell already
			// holds both entries; openFolder then zooms the new folder while the drag continues.
			mergeCellData(text);
			pageController.fragments.get(MainActivity.currentPage).bindFolder((RelativeLayout)pressedView, (Cell)pressedView.getTag());
			openFolder(pressedView, ((Cell)pressedView.getTag()).rows.get(0));
			MainActivity.handler.removeCallbacks(longPressRunnable);
		}
		else
		{
			if(upTime - pressTime > 700)
				pressedView.setBackgroundColor(Color.WHITE);
			MainActivity.handler.postDelayed(longPressRunnable, 200);
		}
	}
	
	/**
	 * Times how long the dragged folder item stays outside the open folder's icon grid: the timer
	 * starts on leaving the grid and is cancelled on coming back.
	 */
	private void checkOutsideFolder(MotionEvent event, int targetX, int targetY) 
	{
		boolean touchOutside = false;
		Rect gridRect = new Rect();
		// The folder is the page grid's child at folderPosition, and the on-screen rect of its
		// icon grid is compared with the raw touch point.
		pageController.fragments.get(MainActivity.currentPage).grid.getChildAt(MainActivity.folderPosition).findViewById(R.id.icon_grid).getGlobalVisibleRect(gridRect);
		touchOutside = !gridRect.contains(targetX, targetY);
		if(!touchOutside)
		{
			if(pressTime != 0)
			{
				pressTime = 0;
				MainActivity.handler.removeCallbacks(moveOutRunnable);
			}
		}
		else
		{
			if(pressTime == 0)
			{
				pressTime = event.getEventTime();
				MainActivity.handler.post(moveOutRunnable);
			}
		}
	}
	
	private void onMoveOutTimeout()
	{
		long upTime = SystemClock.uptimeMillis();
		// Uses the same 200 ms polling as the merge timer, but with a 1000 ms threshold; once it
		// fires it does not repost.
		boolean isPressValid = upTime - pressTime > 1000;
		if(isPressValid)
		{
			MainActivity.handler.removeCallbacks(moveOutRunnable);
			//get cell at position on page
			RelativeLayout pageFolderCell = (RelativeLayout) pageController.fragments.get(MainActivity.currentPage).grid.getChildAt(MainActivity.folderPosition);
			//get cell's Cell class
			Cell mergedCellData = (Cell) pageFolderCell.getTag();
			// A page cell merged earlier in this drag still carries its own Cell, so its index is
			// found by its first label. A folder item's Integer tag is its index directly.
			Object tag = draggedCell.getTag();
			//get dragged position
			int dragPosition = (tag instanceof Cell) ? mergedCellData.labels.indexOf(((Cell)tag).labels.get(0)) : (Integer) tag;
			
			//get row number of cell in main screen
			int rowIndex = mergedCellData.rows.get(0);
			// An out-of-range index leaves the folder unchanged, and polling stops.
			if(dragPosition < mergedCellData.rows.size())
			{
				// extract icon information from dragged cell
				int position = mergedCellData.rows.get(dragPosition);
				String packageName = mergedCellData.packageNames.get(dragPosition);
				String label = mergedCellData.labels.get(dragPosition);
				boolean canDelete = mergedCellData.flags.get(dragPosition);
				Bitmap icon = mergedCellData.icons.get(dragPosition);
				
				mergedCellData.packageNames.remove(dragPosition);
				mergedCellData.icons.remove(dragPosition);
				mergedCellData.flags.remove(dragPosition);
				mergedCellData.labels.remove(dragPosition);
				// rows[0] is the folder's position in the page grid, so removing the first item
				// drops rows[1] instead. With rows [4, 7] and labels [A, B], rows become [4]
				// whether A or B leaves, and rowIndex stays 4.
				if(dragPosition > 0)
					mergedCellData.rows.remove(dragPosition);
				else
					mergedCellData.rows.remove(1);
				
				if(mergedCellData.icons.size() == 1)
				{
					// a single icon is left: turn the folder back into a plain cell
					mergedCellData.extraInfo = null;
					RelativeLayout currentCell = (RelativeLayout) pageController.fragments.get(MainActivity.currentPage).grid.getChildAt(rowIndex);
					//bind new cell to folder cell view
					pageController.fragments.get(MainActivity.currentPage).bindCell(currentCell, mergedCellData);
					
				}
				
				boolean existingPage = false;
				// The item goes to the first cellPages page with room. The labelled block ends
				// after that page, leaving existingPage true.
				existingPage:
				{
					for(int index = 0; index < MainActivity.cellPages.size(); ++index)
					{
						int currentPageSize = MainActivity.cellPages.get(index).size();
						if(currentPageSize >= MainActivity.appsPerScreen)
							continue;
						
						// The old row is kept if it fits. For example, with a page of 12 cells and
						// position 15, the cell is appended at 12 and position becomes 12.
						if(position <= currentPageSize)
						{
							Cell cell = new Cell(index, position, icon, packageName, label, canDelete);
							MainActivity.cellPages.get(index).add(position, cell);
						}
						else
						{
							Cell cell = new Cell(index, currentPageSize, icon, packageName, label, canDelete);
							MainActivity.cellPages.get(index).add(cell);
							position = currentPageSize;
						}
						
						// When the item lands on a page other than the one shown and came from a
						// folder, that page's fragment (index + 1) reloads. After 50 ms its new
						// cell at position becomes draggedCell and is hidden, so the overlay keeps
						// dragging the placed cell.
						if(index != MainActivity.currentPage - 1 && !(draggedCell.getTag() instanceof Cell))
						{
							MainActivity.dragging = false;
							pageController.fragments.get(index + 1).loadCells();
							MainActivity.dragging = true;
							final int refDestPage = index;
							final int refDestCell = position;
							MainActivity.handler.postDelayed(new Runnable(){
								@Override
								public void run() {
									//turn shaking back
									pageController.setShaking(true);
									draggedCell = (RelativeLayout) pageController.fragments.get(refDestPage + 1).grid.getChildAt(refDestCell);
									setCellVisibility(draggedCell ,invisibleVisibility);
								}
							}, 50);
						}
						else if(draggedCell.getTag() instanceof Cell)
						{
							// A page cell merged in this drag is hidden again instead.
							setCellVisibility(draggedCell, invisibleVisibility);
						}
						existingPage = true;
						break existingPage;
					}
				}
				
				// If every page is full, a new page holding only this cell is appended and the
				// apps reload.
				if(!existingPage)
				{
					ArrayList<Cell> page = new ArrayList<Cell>();
					Cell cell = new Cell(MainActivity.cellPages.size(), 0, icon, packageName, label, canDelete);
					page.add(cell);
					MainActivity.cellPages.add(page);
					MainActivity.loadApps(false);
				}

				// Leaving the folder: paging resumes and revealCell runs on the folder. The source
				// page reloads if the finger moved to another page, and shaking resumes on all
				// pages.
				pager.setPagingEnabled(true);
				MainActivity.folderOpen = false;
				
				LauncherHelper.revealCell(pageController.fragments.get(MainActivity.currentPage), MainActivity.folderPosition);
				dropPending = true;
				
				if(sourcePage != MainActivity.currentPage)
				{
					PageFragment frag = pageController.fragments.get(sourcePage);
					frag.loadCells();
					((BaseAdapter)frag.grid.getAdapter()).notifyDataSetChanged();
				}
				
				pageController.setShaking(true);
			}
		}
		else
			MainActivity.handler.postDelayed(moveOutRunnable, 200);
	}

	/**
	 * Called from the long press. It centres the overlay on the finger at cell size, fills it from
	 * the dragged cell, then hides the cell and shows the overlay. For a 120 by 150 cell pressed
	 * at raw (300, 400), the overlay's margins are left 240 and top 325.
	 */
	public void startDrag(MotionEvent event)
	{
		pressTime = 0;
		MainActivity.dragging = true;
		dragParams = new RelativeLayout.LayoutParams(cellWidth, cellHeight);
		dragParams.leftMargin	= (int) event.getRawX() - cellWidth/2;
		dragParams.topMargin	= (int) event.getRawY() - cellHeight/2;
		dragLabel = (TextView) draggedCell.findViewById(R.id.text);
		dragLabel.setTag(((TextView) draggedCell.findViewById(R.id.text)).getTag());
		// Plain cells (id 0) show their icon. A folder item's bitmap comes from the folder's Cell
		// at the item's Integer index, while a page cell reuses its drawable and records the icon
		// size once. Any other cell is shown as a snapshot of its icon grid.
		if(draggedCell.getId() == 0)
		{
			if(MainActivity.folderOpen)
			{
				disallowIntercept((GridView) draggedCell.getParent());
				overlayIcon.setImageBitmap(((Cell)pageController.fragments.get(MainActivity.currentPage).grid.getChildAt(MainActivity.folderPosition).getTag()).icons.get((Integer)draggedCell.getTag()));
			}
			else
			{
				overlayIcon.setImageDrawable(((ImageView)draggedCell.findViewById(R.id.icon)).getDrawable());
				if(iconWidth == 0)
				{
					iconWidth = draggedCell.findViewById(R.id.icon).getWidth();
					iconHeight = draggedCell.findViewById(R.id.icon).getHeight();
				}
			}
		}
		else
			overlayIcon.setImageBitmap(LauncherHelper.captureViewBitmap(draggedCell.findViewById(R.id.icon_grid)));
		
		overlayTitle.setText(dragLabel.getText());
		dragOverlay.setLayoutParams(dragParams);
		dragOverlay.bringToFront();
		setCellVisibility(draggedCell, invisibleVisibility);
		setCellVisibility(dragOverlay, visibleVisibility);
		// moveDragOverlay switches pages itself while the pager's own paging stays off.
		pager.setPagingEnabled(false);
	}

	
	/**
	 * collapse a dragged overlay upon dropping it back
	 */
	public void endDrag()
	{
		// Clearing dragging first makes later move events stop moving the overlay.
		MainActivity.dragging = false;
		pager.setPagingEnabled(true);
		setCellVisibility(dragOverlay, invisibleVisibility);
		// In a folder, every item view is made visible again and its x image raised, since the
		// dragged item was hidden. The source page reloads if the drag crossed pages.
		if(MainActivity.folderOpen)
		{
			//get grid view of opened folder
			View selectedCell = pageController.fragments.get(MainActivity.currentPage).grid.getChildAt(MainActivity.folderPosition);
			GridView grid = (GridView) selectedCell.findViewById(R.id.icon_grid);
			for(int index = 0; index < grid.getChildCount(); ++index)
			{
				//allows scrollable
				View view = grid.getChildAt(index);
				disallowIntercept(view);
				setCellVisibility(view, visibleVisibility);
				view.findViewById(R.id.icon_x).bringToFront();
			}
			if(MainActivity.currentPage != sourcePage)
				pageController.fragments.get(sourcePage).loadCells();
		}
		else
		{
			// On a page, the hidden cell reappears, the pages refresh, and shaking restarts after
			// 50 ms.
			setCellVisibility(draggedCell, visibleVisibility);
			pageController.refreshPages();
			MainActivity.handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					pageController.setShaking(true);
				}
			}, 50);

			
		}
		
		// Both hover timers are cancelled, so no pending poll merges or moves a cell after the
		// drop.
		MainActivity.handler.removeCallbacks(longPressRunnable);
		MainActivity.handler.removeCallbacks(moveOutRunnable);
		
	}

	/**
	 * move dragged view
	 * @targetX destination view's horizontal center position
	 * @targetY destination view's vertical center position
	 */
	public void moveDragOverlay(int targetX, int targetY)
	{		
//		Horizontal scroll
		if(MainActivity.folderOpen)
		{
			// In an open folder, the overlay follows the finger freely and page switching is
			// re-armed.
			pager.setSwitchEnabled(true);
			dragParams.leftMargin	= targetX - cellWidth/2;
			dragParams.topMargin	= targetY - cellHeight/2;
			dragOverlay.setLayoutParams(dragParams);
			return;
		}
		 
		// Near the right edge the overlay stops following. Once its centre is within a third of a
		// cell from the edge, the pager moves one page right, and switching stays off until the
		// finger is back in the middle. With screenWidth 1080 and cellWidth 120, x above 1020
		// freezes the overlay and x above 1040 switches the page.
		if(targetX + (cellWidth/2) > MainActivity.screenWidth)
		{			
			if(targetX + (cellWidth/3) > MainActivity.screenWidth)
	    	{
	    		if(MainActivity.currentPage < (pageController.pageCount - 1) && pager.isSwitchEnabled())
	    		{
	    			pager.setCurrentItem(MainActivity.currentPage + 1, true);
	    			pager.setSwitchEnabled(false);
	    			MainActivity.currentPage++;
	    			// The merge timer is reset so that a hover begun on the old page does not
	    			// carry over.
	    			pressTime = 0;
					MainActivity.handler.removeCallbacks(longPressRunnable);
	    		}
	    	}
			return;
		}
		else if(targetX - (cellWidth/2) < 0)
        {
			 // The left edge mirrors this: with the same sizes, x below 60 freezes the overlay and
			 // x below 40 switches the page.
			 if(targetX - (cellWidth/3) < 0)
	    	{
	    		if(MainActivity.currentPage > 0 && pager.isSwitchEnabled())
	    		{
	    			pager.setCurrentItem(MainActivity.currentPage - 1, true);
	    			pager.setSwitchEnabled(false);
	    			MainActivity.currentPage--;
	    			pressTime = 0;
					MainActivity.handler.removeCallbacks(longPressRunnable);
	    		}
        	}
			 return;
		}
		else
			pager.setSwitchEnabled(true);
		 
	
		dragParams.leftMargin	= targetX - cellWidth/2;
		dragParams.topMargin	= targetY - cellHeight/2;
		dragOverlay.setLayoutParams(dragParams);
	}

	
	/**
	 * Appends the dragged cell's first entry from each parallel list to the pressed cell's Cell,
	 * stores the label as extraInfo and sets the spans to the recorded icon size. It then removes
	 * the dragged cell from its source page in cellPages at its row. An emptied page is dropped
	 * and a page refresh is posted.
	 */
	public void mergeCellData(String label)
	{
		Cell folderCellData = (Cell)pressedView.getTag();
		Cell mergedCellData = (Cell)draggedCell.getTag();

		folderCellData.spanX 				= iconWidth;
		folderCellData.spanY 				= iconHeight;
		
		folderCellData.extraInfo = label;
		
		folderCellData.packageNames.add(mergedCellData.packageNames.get(0));
		folderCellData.labels.add(mergedCellData.labels.get(0));
		folderCellData.flags.add(mergedCellData.flags.get(0));
		folderCellData.icons.add(mergedCellData.icons.get(0));
		folderCellData.rows.add(mergedCellData.rows.get(0));
		folderCellData.columns.add(mergedCellData.columns.get(0));
		
		int mergedRow = mergedCellData.rows.get(0);
		
		// cellPages is indexed one below the fragment index held in sourcePage.
		MainActivity.cellPages.get(sourcePage - 1).remove(mergedRow);
		if(MainActivity.cellPages.get(sourcePage - 1).size() == 0)
		{
			MainActivity.cellPages.remove(sourcePage - 1);
			MainActivity.handler.post(MainActivity.refreshPagesTask);
		}
	}
	
	/**
	 * Zooms the folder cell open and shows its contents.
	 */
	@SuppressLint("NewApi")
	private void openFolder(View selectedCell, int position)
	{
		// Hiding the strip bar is what later touches read as an open folder. position, the
		// folder's page row, becomes folderPosition, the page grid child index used by the other
		// methods.
		pager.setPagingEnabled(false);
		((Activity)context).findViewById(R.id.strip_bar).setVisibility(View.INVISIBLE);
		((Activity)context).findViewById(R.id.titles).setVisibility(View.INVISIBLE);
		MainActivity.folderPosition = position;
		final GridView grid = (GridView) selectedCell.findViewById(R.id.icon_grid);
		if(MainActivity.editMode)
			selectedCell.clearAnimation();
		pageController.fragments.get(MainActivity.currentPage).adapter.collapseOthers(selectedCell);
		// The cell is scaled 3.6 times on tablets and 5 times otherwise. It is moved so its centre
		// sits at the horizontal middle and its top lands at half the screen height on phones, or
		// a fifth on tablets.
		float ensureMinimumSpace = MainActivity.isTablet ? 3.6f : 5f; 
		int verticalDiv = MainActivity.isTablet ? 5 : 2;
		if(MainActivity.isAboveApi11)
		{
			ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(selectedCell, "scaleX", ensureMinimumSpace);
			ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(selectedCell, "scaleY", ensureMinimumSpace);
			// For left 600, screenWidth 1080 and cellWidth 120, translationX is -(600 - 540 + 60)
			// = -120, which moves the cell's centre from 660 to 540.
			ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(selectedCell, "translationX", 0, -(selectedCell.getLeft() - MainActivity.screenWidth/2f + cellWidth/2));
			ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(selectedCell, "translationY", 0, -(selectedCell.getTop() - MainActivity.screenHeight/verticalDiv));
			AnimatorSet set = new AnimatorSet(); 
			set.setDuration(animDuration);
			set.play(scaleXAnim).with(scaleYAnim).with(translationXAnim).with(translationYAnim);
			set.start();
		}
		else
		{
			// The path without isAboveApi11 uses the NineOldAndroids animators and also lowers the
			// target by half a cell height.
			com.nineoldandroids.animation.ObjectAnimator scaleXAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(selectedCell, "scaleX", ensureMinimumSpace);
			com.nineoldandroids.animation.ObjectAnimator scaleYAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(selectedCell, "scaleY", ensureMinimumSpace);
			com.nineoldandroids.animation.ObjectAnimator translationXAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(selectedCell, "translationX", 0, -(selectedCell.getLeft() - MainActivity.screenWidth/2f + cellWidth/2));
			com.nineoldandroids.animation.ObjectAnimator translationYAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(selectedCell, "translationY", 0, -(selectedCell.getTop() - MainActivity.screenHeight/verticalDiv - cellHeight/2));
			com.nineoldandroids.animation.AnimatorSet set = new com.nineoldandroids.animation.AnimatorSet(); 
			set.setDuration(animDuration);
			set.play(scaleXAnim).with(scaleYAnim).with(translationXAnim).with(translationYAnim);
	        set.start();
		}
		// After the zoom, edit mode starts the items shaking. During a drag, the last item, which
		// mergeCellData just appended, is hidden so that only the overlay shows it. Any failure
		// reloads the page.
		MainActivity.handler.postDelayed(new Runnable(){
			@Override
			public void run() 
			{
				try{
					if(MainActivity.editMode)
						((CellAdapter)grid.getAdapter()).setShaking(true);
					
					if(MainActivity.dragging)
						setCellVisibility((RelativeLayout) grid.getChildAt(((Cell)selectedCell.getTag()).packageNames.size() - 1), invisibleVisibility);
				}catch(Exception e)
				{
					e.printStackTrace();
					pageController.fragments.get(MainActivity.currentPage).loadCells();
				}
			}
		}, animDuration);
		MainActivity.folderOpen = true;
		dragOverlay.bringToFront();
	}

	/**
	 * Sets the visibility of a cell and of its icon, label and x views; views with id 1 have an
	 * icon grid in place of the icon. A null view is ignored.
	 */
	public void setCellVisibility(View view, int visibility)
	{
		if(view != null)
		{
			view.setVisibility(visibility);
			if(view.getId() != 1)
				view.findViewById(R.id.icon).setVisibility(visibility);
			else
				view.findViewById(R.id.icon_grid).setVisibility(visibility);
			view.findViewById(R.id.text).setVisibility(visibility);
			view.findViewById(R.id.icon_x).setVisibility(visibility);
		}
	}
	
	/**
	 * Stops the view's ancestors from intercepting the rest of the gesture; the view must be a
	 * ViewGroup.
	 */
	private void disallowIntercept(View view)
	{
		((ViewGroup) view).requestDisallowInterceptTouchEvent(true);
	}

	/**
	 * Starts the drag when the detector reports a long press on a resolved cell. On a page all
	 * pages start shaking; in a folder its items shake and edit mode begins. If anything throws,
	 * the pages are refreshed and shaking stops.
	 */
	class LongPressListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public void onLongPress(MotionEvent e)
		{
			if(draggedCell != null)
			{
				try{
					disallowIntercept(pageController.fragments.get(MainActivity.currentPage).grid);
					if(!MainActivity.folderOpen)
						MainActivity.pagerAdapter.setShaking(true);
					if(MainActivity.folderOpen)
					{
						((CellAdapter) ((GridView) pageController.fragments.get(MainActivity.currentPage).grid.getChildAt(MainActivity.folderPosition).findViewById(R.id.icon_grid)).getAdapter()).setShaking(true);
						MainActivity.editMode = true;
					}
					startDrag(e);
				}catch(Exception e1)
				{
					e1.printStackTrace();
					MainActivity.handler.post(MainActivity.refreshPagesTask);
					pageController.setShaking(false);
				}
			}
		}
	}
}
