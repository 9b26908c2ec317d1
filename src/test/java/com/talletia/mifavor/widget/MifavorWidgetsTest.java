/*
 * Checks that the PagerSecond tab strip and a ViewPager follow each other both ways. The strip
 * creates one child per adapter page and marks the current page's child as selected when the pager
 * moves. Clicking a child moves the pager to that page. A minimal in-test PagerAdapter supplies
 * three titled pages backed by empty Views.
 */
package com.talletia.mifavor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MifavorWidgetsTest {

    @Test
    public void pagerSecondFollowsItsViewPager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // Three pages titled "Page 0" to "Page 2". Each page is a bare View that is added to and
        // removed from the pager's container, and because the View itself is the key,
        // isViewFromObject compares by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "Page " + position;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        PagerSecond tabs = new PagerSecond(activity);
        LinearLayout root = new LinearLayout(activity);
        root.addView(tabs);
        root.addView(pager);
        // Both views are placed in a shown activity before setViewPager is called, so they are
        // attached to a window when bound.
        activity.setContentView(root);
        tabs.setViewPager(pager);
        // There is one tab per page, matching the adapter's count of 3.
        assertEquals(3, tabs.getChildCount());

        // Moving the pager to the last page must move the selection off the first tab onto the
        // third.
        pager.setCurrentItem(2);
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());

        // A click works the other way round: tapping the middle tab sets the pager to page 1 and
        // selects that tab.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
    }
}
