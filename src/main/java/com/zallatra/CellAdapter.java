/*
 * Builds one cell view per entry of four parallel lists (icon, label, tag, placeholder flag) and
 * hands the cells to a GridView. On the first getView call every cell is inflated at once into
 * cellViews, so later calls return the same instances by position. IconDragListener reads these
 * cells through the Integer tags and ids set here. With icons null nothing is kept, and each call
 * inflates a fresh blank cell. setShaking starts or stops the edit animation on the kept cells.
 */
package com.zallatra;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.RoundedImageView;

import java.util.ArrayList;

class CellAdapter extends BaseAdapter
{
	    /**
	     * Parallel lists read by the same index in inflateCells, so labels, tags and placeholders
	     * need at least as many entries as icons.
	     */
	    ArrayList<Bitmap> icons = new ArrayList<Bitmap>();
	    ArrayList<String> labels = new ArrayList<String>();
	    ArrayList<String> tags = new ArrayList<String>();
	    ArrayList<Boolean> placeholders = new ArrayList<Boolean>();
	    
	    LayoutInflater inflater;
	    PageFragment folderPage;
	    AbsListView.LayoutParams cellParams;
	    ArrayList<RelativeLayout> cellViews;
	    
	    /**
	     * Shared by every non-placeholder x view and built once in the constructor.
	     */
	    RelativeLayout.LayoutParams iconParams;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			return getCellView(position, convertView, parent);
		}
	    
	    public CellAdapter(PageFragment folderPage, LayoutInflater inflater, ArrayList<Bitmap> icons, ArrayList<Boolean> placeholders, ArrayList<String> labels, ArrayList<String> tags, AbsListView.LayoutParams cellParams)
	    {
	    	this.icons = icons;
	    	this.labels = labels;
	    	this.tags = tags;
	    	this.placeholders = placeholders;
	    	this.cellParams = cellParams;
	    	this.inflater = inflater;
	    	this.folderPage = folderPage;
	    	iconParams = new RelativeLayout.LayoutParams(9, 9);
	    }
	    
	    @Override
	    public int getCount() {
	    	// A null icon list still reports two items, and each is served by the fresh-inflate
	    	// path of getCellView.
	    	return ((icons != null) ? icons.size() : 2);
	    }
	    
	    /**
	     * The inflated views are never recycled: a measure pass that scraps item 0 would cancel its
	     * drag.
	     */
	    @Override
	    public int getItemViewType(int i) {
	    	return IGNORE_ITEM_VIEW_TYPE;
	    }

	    @Override
	    public Object getItem(int i) {
	        return cellViews.get(i);
	    }

	    @Override
	    public long getItemId(int i) {
	        // Every item reports id 0.
	        return 0;
	    }

	    public RelativeLayout getCellView(int index, View convertView, ViewGroup parent) 
	    {
	        RelativeLayout cellViewLayout;
	        
	        // Cells are built on the first call, when the GridView parent is known, and the list
	        // is then reused for every later call.
	        if(cellViews == null)
	        {
		        if(icons == null)
		        	return (RelativeLayout) inflater.inflate(R.layout.cell, parent, false);
		        
		        cellViews = new ArrayList<RelativeLayout>();
		        inflateCells(parent);
	        }
	        
	        // With no items, the first kept cell is stretched to fill the grid in a single column
	        // and its label is hidden.
	        if(getCount() == 0)
	        {
	        	cellViewLayout = cellViews.get(0);
        		((TextView)cellViewLayout.findViewById(R.id.text)).setVisibility(View.INVISIBLE);
	        	((GridView)parent).setNumColumns(1);
        		cellViewLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
	        }
	        else
	        	cellViewLayout = cellViews.get(index);
	        
	        return cellViewLayout;			
	    }

		private void inflateCells(ViewGroup parent) 
		{
			AppIconClickListener appIconClickListener = new AppIconClickListener();
			for(int index = 0; index < icons.size(); ++index)
			{
				RelativeLayout cellView = (RelativeLayout) inflater.inflate(R.layout.cell, parent, false);
				cellView.findViewById(R.id.progress).setVisibility(View.GONE);
				cellView.setPadding(0, 0, 0, 0);
				RoundedImageView iconView = ((RoundedImageView)cellView.findViewById(R.id.icon));
				iconView.setCornerRadius(5f);
				iconView.setPadding(0, 0, 0, 0);
				TextView labelView = (TextView)cellView.findViewById(R.id.text);

				iconView.setImageBitmap(icons.get(index));
				labelView.setText(labels.get(index));
				labelView.setTextSize(2.5f);
				ImageView xIconView = (ImageView) cellView.findViewById(R.id.icon_x);
				// The x view carries the entry's tag, while the cell itself is tagged below with
				// its Integer position; IconDragListener tells folder items apart by that Integer
				// tag.
				xIconView.setTag(tags.get(index));
				// Placeholder entries lose the x image and get no listeners on it. Other entries
				// get the shared small params, start hidden until setShaking shows them, and
				// respond to touch and click.
				if(placeholders.get(index))
				{
					xIconView.setImageDrawable(null);
				}
				else
				{
					xIconView.setLayoutParams(iconParams);
					xIconView.setVisibility(View.INVISIBLE);
	        		xIconView.setOnTouchListener(MainActivity.iconTouchListener);
	        		xIconView.setOnClickListener(appIconClickListener);
				}
				
				cellView.setOnTouchListener(MainActivity.iconTouchListener);
				cellView.setOnClickListener(appIconClickListener);
				cellView.setTag(index);
				// Id 0 marks a plain icon cell, so IconDragListener.startDrag takes the overlay
				// bitmap from the folder's Cell at this cell's Integer tag.
				cellView.setId(0);
				cellView.setLayoutParams(cellParams);
				cellViews.add(cellView);
	        	((GridView)parent).setNumColumns(3);
			}
		}
		
		public void setShaking(boolean shaking)
		{
			// Only the views built by getView and kept shake; none are kept without icons.
			for(int i = 0; cellViews != null && i < getCount(); ++i)
			{
				// Each view gets its own loaded animation for the icon, x and label. Shaking also
				// shows the x view and raises it above the icon; stopping hides it with GONE
				// rather than INVISIBLE.
				if(shaking)
				{
					cellViews.get(i).findViewById(R.id.icon).startAnimation(AnimationUtils.loadAnimation(MainActivity.context, R.anim.shake_inside_folder));
					cellViews.get(i).findViewById(R.id.icon_x).startAnimation(AnimationUtils.loadAnimation(MainActivity.context, R.anim.shake_inside_folder));
					cellViews.get(i).findViewById(R.id.text).startAnimation(AnimationUtils.loadAnimation(MainActivity.context, R.anim.shake_inside_folder));
					cellViews.get(i).findViewById(R.id.icon_x).setVisibility(View.VISIBLE);
					((ImageView)cellViews.get(i).findViewById(R.id.icon_x)).bringToFront();
				}
				else
				{
					cellViews.get(i).findViewById(R.id.icon).clearAnimation();
					cellViews.get(i).findViewById(R.id.icon_x).clearAnimation();
					cellViews.get(i).findViewById(R.id.text).clearAnimation();
					cellViews.get(i).findViewById(R.id.icon_x).setVisibility(View.GONE);
				}
			}
		}
	}
