/*
 * Base activity for list screens that share an action bar, a click listener and layout inflation.
 * The abstract handleItemClick is where subclasses react to clicks, and the shared
 * itemClickListener passes every list item click on to it. initActionBar sets the title, icon and
 * up arrow, and onOptionsItemSelected treats a tap on that arrow as a back press. layoutInit fills
 * a given RelativeLayout with a layout resource.
 */
package com.talletia.heartyservice.speedup;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;

public abstract class SpeedListActivity extends ZTEMiFavorActivity {
	
	//action bar
	protected ActionBar actionBar;
	
	/**
	 * Created along with the activity; each onItemClick call is handed unchanged to
	 * handleItemClick, so any list given this listener needs no click code of its own.
	 */
	protected AdapterView.OnItemClickListener itemClickListener = new ItemOnClickListener();
	protected abstract void handleItemClick(AdapterView<?> parent, View view,
			int position, long id);
	
	protected class ItemOnClickListener implements AdapterView.OnItemClickListener{
		
		/* (non-Javadoc)
		 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
		 */
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, final long id) {
			handleItemClick(parent, view, position, id);
		}
	}
	
	
	
	protected void initActionBar(String barText, Drawable barIcon){
		actionBar = getActionBar();
		
		actionBar.setTitle(barText);
		actionBar.setIcon(barIcon);
		// Passing the same flag as value and mask turns on just that flag and leaves the other
		// display options as they were, which is why title and up are set in two calls.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
	}
	
	/* 
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean retValue = false;
		switch (item.getItemId()) {
		    // The up arrow enabled in initActionBar arrives with this id; it acts like the back
		    // key and returns true so the event counts as handled.
		    case android.R.id.home:
		            onBackPressed();
		            retValue = true;
		        break;
			default:
				retValue = super.onOptionsItemSelected(item);
				break;
		}
		
		return retValue;
	}

	/* 
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	protected void layoutInit(RelativeLayout speedItemLayout,int id){
		LayoutInflater linflater =(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated views are added as children of speedItemLayout at
		// once.
		linflater.inflate(id, speedItemLayout, true);
		
	}
}
