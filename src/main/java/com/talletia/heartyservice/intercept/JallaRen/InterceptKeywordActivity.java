/*
 * Shows the anti-harassment keyword list held by AntiHarassHandler and lets the user add and
 * delete keywords. onCreate loads the keywords into mKeywordlistdata, which the inner
 * keywordAdapter reads directly for its count and rows. onCreate then calls initActionBar, whose
 * stored menu table onCreateOptionsMenu turns into a single add item. Choosing that item opens a
 * dialog that checks the entry against the handler's current keywords before inserting it, and
 * each row's delete button removes its keyword from both the handler and the list. After every
 * change the adapter is notified and changeEmptyView toggles the empty placeholder.
 */
package com.talletia.heartyservice.intercept.JallaRen;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.antispam.controller.AntiHarassHandler;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.ActivityZTE;

import java.util.ArrayList;
import java.util.List;

import com.talletia.heartyservice.common.ui.ThemeUtils;
public class InterceptKeywordActivity extends ActivityZTE{
	public static String EDITKEYWORD = "edit_keyword";
	private ListView mlistview;
	private keywordAdapter mkeywordAdapter;
	/**
	 * Shared by the activity and keywordAdapter, which keeps no list of its own, so mutating or
	 * replacing this reference changes what the ListView shows.
	 */
	private List<String> mKeywordlistdata = new ArrayList<String>();
	private Context mContext;
	private AntiHarassHandler mAntiHarassHandler;
	private View noRecordView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.black_white_activity);
    	noRecordView = findViewById(R.id.empty_keyword_view);
    	
    	mContext = this;
        mAntiHarassHandler = AntiHarassHandler.getInstance(mContext);
    	// Must be loaded before setAdapter and changeEmptyView, since both depend on this list's
    	// size.
    	mKeywordlistdata = mAntiHarassHandler.getAllKeyWords();
    	
    	mkeywordAdapter = new keywordAdapter(mContext);
    	
    	mlistview = (ListView) findViewById(R.id.black_white_list);
    	mlistview.setAdapter(mkeywordAdapter);
    	// initActionBar runs inside onCreate so mMenuData is already set when the framework later
    	// builds the options menu.
    	changeEmptyView();
    	initActionBar();
	}
    /**
     * Shows the placeholder only for an empty list, e.g. after the last keyword is deleted, and is
     * called after every add and delete.
     */
    private void changeEmptyView(){
    	if(mKeywordlistdata.size() == 0){
    		noRecordView.setVisibility(View.VISIBLE);
    	}else{
    		noRecordView.setVisibility(View.GONE);
    	}
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		
		
		try
	        {       //add the action bar menu items
	            // Each int[] is {groupId, itemId, order, titleRes, iconRes}, and only the first
	            // four go to menu.add. The entry from initActionBar therefore yields one item with
	            // id MENUITEM_MOVE_ID (0), which optionsItemSelectedHandler matches. A null
	            // mMenuData ends in the NullPointerException catch, and the menu is left without
	            // the item.
	            for(int i = 0; i < mMenuData.size(); i++)
	            {
	                MenuItem item = menu.add(mMenuData.get(i)[0], mMenuData.get(i)[1], mMenuData.get(i)[2], mMenuData.get(i)[3]);
	                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM); 
	                item.setTitle(R.string.add);
	            }
	        
	       
	           
	        }
	        catch(NullPointerException e)
	        {
	            e.printStackTrace();
	        }
        return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return optionsItemSelectedHandler(item);
	};
    /**
     * Returns false for every item, including the add item after its dialog is shown.
     */
    private boolean optionsItemSelectedHandler(MenuItem item){
    	switch(item.getItemId()) 
        { 
        	case MENUITEM_MOVE_ID: {
        		 // The keyboard is opened after show(), and every exit path hides it again.
        		 View layout = LayoutInflater.from(this).inflate(R.layout.intercept_add_keyword, null);
        	     final EditText edittext = (EditText)layout.findViewById(R.id.edittext);
        	    final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        		dialog.setTitle(R.string.input_keyword);
        		dialog.setView(layout);
        		dialog.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				AppUtils.hideInputMethod(InterceptKeywordActivity.this, edittext);
        				dialog.dismiss();
        			}
        		});
        		dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
        			
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				String newKeyword = edittext.getText().toString();
        				// Works on a fresh copy of the handler's keywords rather than on
        				// mKeywordlistdata, and on success this copy becomes the adapter's list.
        				List<String> templist = new ArrayList<String>();
        				templist.clear();
        				templist.addAll(mAntiHarassHandler.getAllKeyWords());
        				int size = templist.size();
        				// Only the exact empty string is refused, with keyword_not_null, so an
        				// entry made only of spaces is accepted.
        				if(newKeyword!=null && !"".equals(newKeyword)){
        					for(int i=0;i<size;i++){
        	                    // Matching uses String.equals and is therefore case-sensitive:
        	                    // with keywords [ad, loan], entering loan shows keyword_existed
        	                    // and returns, while Loan is added.
        	                    if(newKeyword.equals(templist.get(i))){
        	                    	Toast.makeText(mContext, mContext.getString(R.string.keyword_existed), Toast.LENGTH_LONG).show();
        	                    	AppUtils.hideInputMethod(InterceptKeywordActivity.this, edittext);
        	                        return;
        	                    }
        	                }
        					if (newKeyword != null) {
        						// Persists the keyword through the handler and appends it to the
        						// copy, so the new row appears last without a reload.
        						templist.add(newKeyword);
        						mAntiHarassHandler.insertKeyword(newKeyword);
        						mkeywordAdapter.setdata(templist);
        						mkeywordAdapter.notifyDataSetChanged();
        						changeEmptyView();
        						AppUtils.hideInputMethod(InterceptKeywordActivity.this, edittext);
        						dialog.dismiss();
        					}
        					
        				} else{
        					Toast.makeText(mContext, mContext.getString(R.string.keyword_not_null), Toast.LENGTH_SHORT).show();
        					AppUtils.hideInputMethod(InterceptKeywordActivity.this, edittext);
        				}
        				
        			}
        		});
				AlertDialog mDialog = dialog.create();
				mDialog.show();
				DialogActivity.setCustomAlertDialogStyle(mDialog);
				edittext.requestFocus();
				AppUtils.showInputMethod(this, edittext);
				}
            break; 
        	default: {
        		Log.e("<==>tsj","optionsItemSelectedHandler unexpected!");
        	}
        	break;
        } 
        return false; 
    }
    /*--------------- Customized Action Bar --------------*/
    private ArrayList<int[]> mMenuData;
    private int mGroupNumber;
    private int mVisibleGroup;
    private Menu mMenu;
    private View mCustomViewGroupNull = null;
    private final int MENUITEM_NULL_GROUPID = 0;
    private final int MENUITEM_MOVE_ID = 0;
    /**
     * Registers one add item in group MENUITEM_NULL_GROUPID and then sets up the bar: no default
     * title and the intercept icon. When config_mifavor_3_0_enable is set, the background comes
     * from ThemeUtils, falling back to green_mf_3_0 when that returns -1. The visible title comes
     * from changeCustomView.
     */
    private void initActionBar() {
        ArrayList<int[]> menuData1 = new ArrayList<int[]>();
        menuData1.add(new int[] {MENUITEM_NULL_GROUPID, MENUITEM_MOVE_ID, Menu.NONE, R.string.add, R.drawable.ic_add});
        setGroupMenuItemData(menuData1, 2, MENUITEM_NULL_GROUPID);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
       
        actionBar.setIcon(R.drawable.ic_intercept);
        if (getResources().getBoolean(R.bool.config_mifavor_3_0_enable)) {
        	HeartyServiceApp app = (HeartyServiceApp)getApplication();
			int colorId = ThemeUtils.getCurrentColorId(app);
			if (colorId != -1) {
				actionBar.setBackgroundDrawable(getResources().getDrawable(colorId));
			} else {
				actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green_mf_3_0));
			}
        }
       
        changeCustomView(MENUITEM_NULL_GROUPID);
    }
    
    /**
     * Inflates a new custom view titled intercept_keyword. The mask in setDisplayOptions turns on
     * DISPLAY_SHOW_CUSTOM without changing the other display flags.
     */
    protected void changeCustomView(int fromGroupId) {
    	ActionBar actionBar = getActionBar();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customMenuView = inflater.inflate(R.layout.default_actionbar_custom_unseleced, null);
        TextView title_text = (TextView) customMenuView.findViewById(R.id.titile_text);
        title_text.setText(mContext.getResources().getText(R.string.intercept_keyword));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
    	
    	mCustomViewGroupNull = customMenuView;
    	actionBar.setCustomView(customMenuView);
        
    }
    /**
     * Stores the table that onCreateOptionsMenu reads, so it must be called before the menu is
     * built.
     */
    protected void setGroupMenuItemData(ArrayList<int[]> menuData, int groupNumber, int visibleGroup) {
        mMenuData = menuData;
        mGroupNumber = groupNumber;
        mVisibleGroup = visibleGroup;
    }
	/**
	 * getItem and getItemId return placeholders, so rows can only be reached through the outer
	 * list.
	 */
	public class keywordAdapter extends BaseAdapter{
    	/**
    	 * Self-reference for the delete listener, where "this" would mean the listener rather than
    	 * the adapter.
    	 */
    	private keywordAdapter mInstanse;
    	private LayoutInflater mInflater;
    	public keywordAdapter (Context context){
    		mInflater = LayoutInflater.from(context);
    		mInstanse = this;
    	}
    	/**
    	 * Swaps the outer list reference instead of copying into it, so later deletes act on the
    	 * list passed here.
    	 */
    	public void setdata(List<String> Keywordlistdata){
    		mKeywordlistdata = Keywordlistdata;
    	}
    	@Override
    	public int getCount() {
    		return mKeywordlistdata.size();
    	}

    	@Override
    	public Object getItem(int position) {
    		return null;
    	}

    	@Override
    	public long getItemId(int position) {
    		return 0;
    	}

    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent) {
    	   ViewHolder holder;
	       // Recycled rows reuse the ViewHolder from the tag, and only new rows are inflated.
	       if (convertView==null){
	    	   holder=new ViewHolder(); 
	    	   convertView=mInflater.inflate(R.layout.list_item_keywordlist, null);
	           holder.title = (TextView)convertView.findViewById(R.id.item_keyword);
	           holder.viewBtn = (Button)convertView.findViewById(R.id.item_delete);
           	convertView.setTag(holder);
	       }else {
	    	   holder = (ViewHolder) convertView.getTag();
	       }
           holder.title.setText(mKeywordlistdata.get(position));
    	   // A new listener is set on each bind so that it captures this row's position. Delete
    	   // removes the keyword from the handler by value and from the list by index. For
    	   // example, deleting position 1 of [ad, loan, win] leaves [ad, win], and the notify
    	   // rebinds the remaining rows with their new positions.
    	   holder.viewBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mAntiHarassHandler.delKeyword(mKeywordlistdata.get(position));
					mKeywordlistdata.remove(position);
					mInstanse.notifyDataSetChanged();
					changeEmptyView();
				}
			});
    	   return convertView;
    	}

    	public final class ViewHolder{
    		public TextView title;
    		public Button viewBtn;
    	}

    }
}
