package com.talletia.mifavor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MifavorWidgetsTest {

    @Test
    public void pagerSecondFollowsItsViewPager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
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
        activity.setContentView(root);
        tabs.setViewPager(pager);
        assertEquals(3, tabs.getChildCount());

        pager.setCurrentItem(2);
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());

        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
    }

    /** A list of 100 px rows scrolled 250 px in five steps gives its spring a scroll offset of 250 px. */
    @Test
    public void listScrollOffsetIsThePixelsMoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(com.talletia.heartyservice.R.layout.clear_wechat_qq_filelist_activity);
        ListView list = activity.findViewById(com.talletia.heartyservice.R.id.listview);
        list.setDividerHeight(0);
        list.setAdapter(new ArrayAdapter<String>(activity, 0, new String[20]) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return row;
            }
        });
        ShadowLooper.idleMainLooper();

        for (int i = 0; i < 5; i++) {
            list.scrollListBy(50);
        }
        Object spring = ReflectionHelpers.getField(list, "mSpringAnimationCommon");
        assertEquals(250, (int) ReflectionHelpers.getField(spring, "mScrollOffsetY"));
    }
}
