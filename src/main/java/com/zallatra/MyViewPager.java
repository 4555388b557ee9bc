package com.zallatra;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

    private boolean pagingEnabled;
    private boolean switchEnabled;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pagingEnabled = true;
        this.switchEnabled = true;
    }
	
    /**
     * While switching is disabled through setSwitchEnabled(false), the drag's page turns through this
     * setter are ignored; the one-argument setter, which onResume uses to return to page 0, is not
     * held back. Touch swiping is controlled separately by pagingEnabled.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if(switchEnabled){
        	super.setCurrentItem(item, smoothScroll);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
        	// Exceptions from the pager's own touch handling are printed, and the event is
        	// reported as not handled.
        	try {
        		return super.onTouchEvent(event);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }

        return false;
    }
    
	@Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Swipes are intercepted only when paging is enabled and there is more than one page, so a
        // single page leaves touches to its children.
        return this.pagingEnabled ? MainActivity.pagerAdapter.pageCount > 1 && super.onInterceptTouchEvent(event) : false;
    }

    public void setPagingEnabled(boolean b) {
        this.pagingEnabled = b;
    }
    public void setSwitchEnabled(boolean b) {
        this.switchEnabled = b;
    }
    public boolean isSwitchEnabled() {
        return this.switchEnabled;
    }
    
}
