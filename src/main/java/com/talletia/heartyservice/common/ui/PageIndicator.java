/*
 * Sets out a view that tracks a ViewPager's page changes. It is attached to a pager, optionally at
 * a given starting page, and refreshed when the data changes. Its current page can be set
 * directly, and page-change events can be passed on to another listener.
 */
package com.talletia.heartyservice.common.ui;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    
    public void setViewPager(ViewPager view);

    public void setViewPager(ViewPager view, int initialPosition);
    
    public void notifyDataSetChanged();
    
    public void setCurrentItem(int item);
    
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
