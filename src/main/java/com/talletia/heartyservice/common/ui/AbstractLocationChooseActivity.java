/*
 * Base screen for picking an entry from a searchable two-level expandable list. Subclasses supply
 * rows through loadData and handle taps in onChildClick. onCreate builds the list and places the
 * group indicator near the right edge. It then attaches an adapter over the shared mGroupData and
 * mChildData lists and calls loadData(null) for the unfiltered list. Subclasses fill those lists
 * through addGroup, which keeps each group and its children at matching indexes. The options menu
 * opens its search view already expanded, every query change calls loadData again with the typed
 * text, and collapsing the search finishes the activity.
 */
package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.google.android.collect.Lists;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.common.utils.LoadMethodEx;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractLocationChooseActivity extends ZTEMiFavorActivity
    implements ExpandableListView.OnChildClickListener {
    protected BaseExpandableListAdapter mAdapter;
    protected ExpandableListView mList;
    /**
     * Group rows, one map per group holding its label under NAME; index i here pairs with index i
     * of mChildData.
     */
    protected final List<Map<String, String>> mGroupData = Lists.newArrayList();
    /**
     * Child rows per group, each child a map whose NAME value the base adapter binds into
     * R.id.title of region_list_item.
     */
    protected final List<List<Map<String, String>>> mChildData = Lists.newArrayList();

	/**
	 * Key under which every group and child map stores the text shown in R.id.title.
	 */
	public static final String NAME = "NAME";

    private static final String TAG="AbstractLocationChooseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.region_list);

        mList = (ExpandableListView)findViewById(R.id.list);
        // The activity itself receives child taps and passes them to the abstract onChildClick.
        mList.setOnChildClickListener(this);

        // Screen width in pixels (p.x) and the density are read so the indicator can be placed a
        // fixed number of dp from the right edge.
        Point p = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(p);

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        // reset the relative indicator bounds through reflection
		try {
			Class.forName("android.widget.ExpandableListView");
            	Object args[] = new Object[2];
            	args[0] = -1;
           		args[1] = -1;
            	// Arguments go as an Object array; any failure of the lookup or the call is
            	// ignored and setup continues.
            	LoadMethodEx.Load(null, mList, "setIndicatorBoundsRelative", args);
			} catch (Exception e1)
			{
			}

        	// The indicator spans from 35 dp to 10 dp short of the right edge. For example, 1080
        	// px wide at density 3 gives left 1080-105=975 and right 1080-30=1050.
        	mList.setIndicatorBounds( (int)(p.x - 35*dm.density), (int)(p.x - 10*dm.density));

	        // Groups are drawn by the custom getGroupView below, while children use the base
	        // adapter binding of NAME into R.id.title.
	        mAdapter = new MySimpleExpandableListAdapter(this,
	                mGroupData, R.layout.region_list_group_item,
	                new String[] { NAME }, new int[] { R.id.title },
	                mChildData, R.layout.region_list_item,
	                new String[] { NAME }, new int[] { R.id.title });
	        mList.setAdapter(mAdapter);

        // Runs last so the list and adapter exist before the subclass fills data; null means no
        // search filter.
        loadData(null);
    }

    /**
     * Appends a group labelled name and its empty child list at the same index, collapses that new
     * group, and returns the child list for the caller to fill with NAME maps.
     */
    protected List<Map<String, String>> addGroup(String name) {
        final Map<String, String> curGroupMap = new HashMap<String, String>();
        mGroupData.add(curGroupMap);
        curGroupMap.put(NAME, name);

        final List<Map<String, String>> children = Lists.newArrayList();
        mChildData.add(children);

        // size()-1 is the index of the group just added, for example 2 after the third call, so
        // each added group starts collapsed.
        mList.collapseGroup(mGroupData.size()-1);

        return children;
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu) {
    	// Theme type 0 selects region_choose_menu and any other value the white variant. Both must
    	// define R.id.search with a SearchView action view, as the cast below requires.
    	int type = ThemeUtils.getCurrentThemeType();
    	if(type == 0){
	    	getMenuInflater().inflate(R.menu.region_choose_menu, menu);
    	}else{
	    	getMenuInflater().inflate(R.menu.region_choose_menu_white, menu);
    	}

        MenuItem searchMenu = menu.findItem(R.id.search);
        // The search box is expanded before the expand listener is attached, so this first
        // expansion does not pass through mSearchExpandListener.
        searchMenu.expandActionView();

        SearchView searchView = (SearchView)(searchMenu.getActionView());
        searchView.setOnQueryTextListener(mQueryTextListener);

        searchMenu.setOnActionExpandListener(mSearchExpandListener);

        customizeSearchView(searchView);
        
        return super.onCreateOptionsMenu( menu );
    }
    
	/**
	 * Sets the hint, then finds the SearchView's internal search_plate and search_src_text views
	 * by resource name, null-checking each lookup so a missing view skips the rest. Theme type 0
	 * only recolors text and hint. Other types also swap the plate background and set the cursor
	 * drawable by reflection on TextView's private mCursorDrawableRes, ignoring any failure.
	 */
	private void customizeSearchView(SearchView searchView) {
		Log.i(TAG, "customizeSearchView");
		if (searchView != null) {
			searchView.setQueryHint(getString(R.string.traffic_city_search_hint));

			// These framework ids are not in the public android.R class, so they are resolved by
			// name at run time.
			int search_plate_id = searchView.getContext().getResources()
					.getIdentifier("android:id/search_plate", null, null);
			View search_plate = searchView
					.findViewById(search_plate_id);
			Log.i(TAG, "searchPlate=" + search_plate);
			if (search_plate != null) {
				int type = ThemeUtils.getCurrentThemeType();
				int src_text_id = search_plate.getContext().getResources()
						.getIdentifier("android:id/search_src_text", null, null);
				TextView search_src_text = (TextView) search_plate
						.findViewById(src_text_id);
				if (search_src_text != null) {
					if (type == 0) {
						search_src_text.setTextColor(getResources().getColor(
								R.color.black_90));
						search_src_text.setHintTextColor(getResources()
								.getColor(R.color.black_54));
					} else {
						search_plate
								.setBackgroundResource(R.drawable.searchview_hts_bg_white);
						search_src_text.setTextColor(getResources().getColor(
								R.color.white));
						search_src_text.setHintTextColor(getResources()
								.getColor(R.color.white70));
						try {
							Field f = TextView.class
									.getDeclaredField("mCursorDrawableRes");
							f.setAccessible(true);
							f.set(search_src_text, R.drawable.color_cursor);
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}
    
            

    /**
     * Keeps the base class binding for child rows but builds group rows itself so each one carries
     * an expand icon.
     */
    public class MySimpleExpandableListAdapter extends SimpleExpandableListAdapter
    {
        private LayoutInflater mPermGroupInflater;

        public MySimpleExpandableListAdapter(Context context,
                List<? extends Map<String, ?>> groupData, int groupLayout,
                String[] groupFrom, int[] groupTo,
                List<? extends List<? extends Map<String, ?>>> childData,
                int childLayout, String[] childFrom, int[] childTo) {

            super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);

            mPermGroupInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Reuses convertView and its GroupHolder when given, otherwise inflates
         * region_list_group_item and caches its icon and title. The label comes from mGroupData at
         * groupPosition; the icon is ic_down when expanded and ic_up when collapsed.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
        	View v;
        	GroupHolder holder;

            if (convertView == null) {
                v = mPermGroupInflater.inflate(R.layout.region_list_group_item, null);
                holder = new GroupHolder();
                holder.expandIcon = (ImageView)v.findViewById(R.id.expand_icon);
                holder.groupName = (TextView)v.findViewById(R.id.title);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (GroupHolder)convertView.getTag();
            }
            holder.groupName.setText(
                    mGroupData.get(groupPosition).get(NAME));

            if (isExpanded) {
                holder.expandIcon.setImageResource(R.drawable.ic_down);
            } else {
                holder.expandIcon.setImageResource(R.drawable.ic_up);
            }

            return v;
        }

        /**
         * Stored as the row's tag so recycled rows skip repeated findViewById calls.
         */
        class GroupHolder {
        	ImageView expandIcon;
        	TextView groupName;
        }
    }

   
    /**
     * Returning true lets the search expand. Collapsing it closes the whole screen through finish,
     * and returning false keeps the item from collapsing while the activity closes.
     */
    private final MenuItem.OnActionExpandListener mSearchExpandListener = new MenuItem.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            return true;
        }
        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            finish();
            return false;
        }
    };

    /**
     * Submitting adds nothing beyond the default behavior, each text change reloads through
     * loadData with the current text, and returning false leaves the SearchView's default handling
     * in place.
     */
    private final SearchView.OnQueryTextListener mQueryTextListener =
        new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
           loadData(newText);
            return false;
        }
    };


    /**
     * Subclasses rebuild mGroupData and mChildData here. filter is null on the first load and
     * otherwise the current search text, which is empty once the box is cleared.
     */
    protected abstract void loadData(String filter);
    /**
     * Receives taps on child rows; groupPosition and childPosition index mGroupData and
     * mChildData.
     */
    public abstract boolean onChildClick(
            ExpandableListView parent, View v, int groupPosition, 
            int childPosition, long id);
}
